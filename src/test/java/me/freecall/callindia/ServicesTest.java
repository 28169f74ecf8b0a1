/*
 * Checks behaviour the app drives from server data: notices shown as dialogs with their buttons
 * and display rules, remote config replacing the bundled cloud.dat values, and the daily-active
 * report made by NotificationService's periodic check. Server-side effects are counted by
 * searching the text of the test server's event log with count. Dialog buttons are pressed through
 * click, which idles the main looper so the button's posted work has run before the test asserts.
 */
package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import account.AccountManager;
import account.PrefsManager;
import app.config.ConfigReader;
import app.config.NoticeManager;
import app.config.RemoteConfigManager;
import config.AdConfig;
import me.freecall.callindia.core.NotificationService;
import me.freecall.callindia.ui.FeedbackFinishActivity;
import me.freecall.callindia.ui.MainActivity;

/** Server notices, remote config and the daily-active report. */
public class ServicesTest extends AppTestCase {

    private int count(String event) {
        synchronized (server) {
            // With limit -1, trailing empty pieces are kept, so a match at the very end still
            // counts: "axx" split by "x" gives three pieces, or 2 matches. The event text is used
            // as a regex.
            return server.events.toString().split(event, -1).length - 1;
        }
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's notice (event 27) shows; its button opens the market, logs the click, exits in 1.5 s. */
    @Test
    public void serverNoticeShowsAndItsButtonActs() throws Exception {
        // The notice targets versions 12 only ((11, 12]), opens the market for action_param on the
        // positive button, and asks for a forced exit.
        server.notice = new JSONObject("{nid:5,title:'News',msg:'Version 2 is out',ver:[11,12],neg_btn:'Later',"
                + "pos_btn:'Update',action:2,action_param:'com.example.next',force_exit:1,pop_fre:30}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notice comes from the server after start-up, so the test waits for its dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Version 2 is out", message.getText().toString());

        NoticeManager notices = (NoticeManager) field(main, "noticeManager");
        Field handler = NoticeManager.class.getDeclaredField("handler");
        handler.setAccessible(true);
        final long[] exit = { -1 };
        // Replaces NoticeManager's private handler, so the delayed exit is recorded but never
        // runs. exit[0] stays -1 if nothing was sent and becomes -2 for any other message.
        handler.set(notices, new Handler(Looper.getMainLooper()) { // records the exit, never runs it
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                exit[0] = msg.what == 1372162 ? uptimeMillis - SystemClock.uptimeMillis() : -2;
                return true;
            }
        });
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.example.next", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getData().getQueryParameter("id"));
        // The exit is scheduled 1500 ms ahead of the time it was sent.
        assertEquals(1500, exit[0]);
        waitFor(() -> count("\"nid\":5,\"button\":\"positive") == 1);
    }

    private static boolean shows(NoticeManager notices, String json) {
        // Compares the count of shown dialogs before and after parsing, so it is true only if this
        // notice opened a new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        notices.parseNotice(json);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size() > shown;
    }

    /** Notice rules: versions in (ver[0], ver[1]], invalid notices, pop_fre per nid; link and negative buttons. */
    @Test
    public void noticeRules() throws Exception {
        // A live activity is set as the current one so the notice dialogs have a screen to appear
        // on.
        Activity activity = Robolectric.buildActivity(FeedbackFinishActivity.class).setup().get();
        CallIndiaApplication.setCurrentActivity(activity);
        NoticeManager notices = new NoticeManager();
        String link = "{nid:7,msg:'Read this',ver:[11,12],pos_btn:'Open',neg_btn:'No',action:1,"
                + "action_param:'https://example.com/news',pop_fre:30";
        // With the app at version 12, [12,20] fails because 12 is not above 12, and [10,11] fails
        // because 12 is above 11.
        assertFalse(shows(notices, link.replace("[11,12]", "[12,20]") + "}"));
        assertFalse(shows(notices, link.replace("[11,12]", "[10,11]") + "}"));
        // A one-element ver, nid 0, an empty message, an empty link, no button labels and the
        // unterminated JSON are each rejected.
        assertFalse(shows(notices, link.replace("[11,12]", "[12]") + "}"));
        assertFalse(shows(notices, link.replace("nid:7", "nid:0") + "}"));
        assertFalse(shows(notices, link.replace("Read this", "") + "}"));
        assertFalse(shows(notices, link.replace("https://example.com/news", "") + "}"));
        assertFalse(shows(notices, link.replace("Open", "").replace("'No'", "''") + "}"));
        assertFalse(shows(notices, link));

        assertTrue(shows(notices, link + "}"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        // The same nid within its pop_fre of 30 minutes is not shown again; moving clcpti back 31
        // minutes lets it show.
        assertFalse(shows(notices, link + "}"));
        PrefsManager.getInstance().putLong("clcpti", System.currentTimeMillis() - 31 * 60000L).commit();
        assertTrue(shows(notices, link + "}"));
        // A different nid is not held back by nid 7's recent display.
        assertTrue(shows(notices, link.replace("nid:7", "nid:8") + "}"));
        click(DialogInterface.BUTTON_NEGATIVE);
        // Both button presses are reported to the server asynchronously, so the test polls the
        // event log.
        waitFor(() -> count("\"nid\":7,\"button\":\"positive") == 1 && count("\"nid\":8,\"button\":\"negative") == 1);
    }

    /** The cached cloud.dat serves until a fetch; fetched values replace it, readers re-parse and tell listeners. */
    @Test
    public void remoteConfigReplacesCachedValues() throws Exception {
        Context context = CallIndiaApplication.getContext();
        RemoteConfigManager manager = RemoteConfigManager.peekInstance(); // initialised by the application
        // The "\\A" delimiter makes next() return the whole asset as one string.
        JSONObject cloud = new JSONObject(new Scanner(context.getAssets().open("cloud.dat")).useDelimiter("\\A").next());
        assertEquals(cloud.getJSONObject("AdPosCfg").toString(), manager.getConfig(RemoteConfigManager.ConfigKey.ID_AdPosCfg));
        AdConfig ads = new AdConfig(context);
        ConfigReader reader = new ConfigReader(context, RemoteConfigManager.ConfigKey.ID_AdPosCfg);
        AtomicInteger told = new AtomicInteger();
        reader.addListener(told::incrementAndGet);
        // Before any fetch, the reader parses the cached values from cloud.dat, where this
        // placement has type 8.
        assertEquals(8, reader.getObject("placements").getJSONObject("WatchVideoRewarded").getInt("type"));

        // Writes the new AdPosCfg and AdEvent values as remote_config.json in the files directory
        // before initialize() runs again.
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "remote_config.json"));
        out.write(("{\"AdPosCfg\":{\"common\":{\"timeout\":600000},\"placements\":{\"WatchVideoRewarded\":"
                + "{\"type\":16,\"unit_id\":\"rv-2\"}}},\"AdEvent\":{\"clicks\":3}}").getBytes("UTF-8"));
        out.close();
        manager.initialize(); // the next start fetches again
        // The listener has to fire exactly once, and AdConfig has to see the new timeout, before
        // the placement values are read.
        waitFor(() -> told.get() == 1 && ads.getTimeout() == 600000);
        assertEquals(16, ads.getPlacement("WatchVideoRewarded").getType());
        assertEquals("rv-2", ads.getPlacement("WatchVideoRewarded").getUnitId());
        // AppOpen is absent from the written config, yet it still reads type 1.
        assertEquals(1, ads.getPlacement("AppOpen").getType());
        assertEquals("{\"clicks\":3}", manager.getConfig(RemoteConfigManager.ConfigKey.ID_AdEvent));
    }

    /** MainActivity starts the service; its check reports daily-active once per calendar day. */
    @Test
    public void dailyActiveOncePerDay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
        NotificationService service = Robolectric.buildService(NotificationService.class, intent).create().get();
        ((Timer) field(service, "timer")).cancel(); // its first run would come 30 s later

        // The timer was cancelled above, so the checks run only when called here; two checks on
        // the same day produce one report.
        service.runPeriodicCheck();
        service.runPeriodicCheck();
        // Moving rpsra back by 24 hours makes the next check count as a new day, giving a second
        // report.
        PrefsManager.getInstance().putLong("rpsra", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
        service.runPeriodicCheck();
        AccountManager.getInstance().post("event", new JSONObject().put("name", "mark")); // queued after them
        // Once the later mark event appears, the daily_active posts made before it have been
        // counted, so the total of 2 is final.
        waitFor(() -> count("\"mark\"") == 1);
        assertEquals(2, count("\"daily_active\""));
    }
}
