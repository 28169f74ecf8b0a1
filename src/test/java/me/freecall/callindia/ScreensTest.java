/*
 * Exercises four standalone screens and MainActivity's entry points against the test server:
 * invite totals and share targets, the feedback form with its log upload and input checks,
 * settings with recordings and the save switch, and the recommended-apps list. Most tests build
 * the activity with Robolectric, act on its views, and poll with waitFor where the screen loads
 * over the network or on another thread. The text and write helpers are shared between tests, and
 * feedback builds a filled-in FeedbackActivity and submits it at once.
 */
package me.freecall.callindia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import account.AccountManager;
import account.PrefsManager;
import me.freecall.callindia.ui.FeedbackActivity;
import me.freecall.callindia.ui.FeedbackFinishActivity;
import me.freecall.callindia.ui.InstallRecommandActivity;
import me.freecall.callindia.ui.InviteActivity;
import me.freecall.callindia.ui.MainActivity;
import me.freecall.callindia.ui.SettingActivity;
import me.freecall.indiacall.R;
import util.AppStorage;

/** The invite, feedback, settings and recommended-apps screens. */
public class ScreensTest extends AppTestCase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes the whole array and returns the file, so a test can keep it for later exists()
     * checks.
     */
    private static File write(File file, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** Cached totals, then the server's (event 11); installed channel shares, missing one toasts. */
    @Test
    public void inviteShowsTotalsAndShares() throws Exception {
        // Opening a session first gives AccountManager a user id that matches an account on the
        // server.
        AccountManager.getInstance().initSession();
        String uid = AccountManager.getInstance().getUserId();
        server.accounts.get(uid).inviteCount = 1;
        // The second session start runs after inviteCount became 1, so the app's cached totals
        // hold 1 while the server now holds 3.
        AccountManager.getInstance().initSession(); // cached: 1
        server.accounts.get(uid).inviteCount = 3;
        server.accounts.get(uid).inviteCredit = 15000;
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only WhatsApp is installed, so its share entry starts an activity while the Telegram
        // entry finds no app.
        shadowOf(CallIndiaApplication.getContext().getPackageManager()).installPackage(whatsapp);

        InviteActivity activity;
        // While this thread holds the server's lock, the refreshed totals cannot arrive, so the
        // first read shows the cached 1; once the lock is released, the wait below sees 3.
        synchronized (server) { // the server answers after the cached totals are seen
            activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
            assertEquals("Friends invited: 1", text(activity, R.id.invite_count));
        }
        waitFor(() -> text(activity, R.id.invite_count).equals("Friends invited: 3"));
        assertEquals("Credits earned: 15000", text(activity, R.id.invite_credit));
        assertTrue(text(activity, R.id.invite_desc).contains("5000"));

        ListView list = activity.findViewById(R.id.invite_list);
        // The list has five share channels; position 0 is WhatsApp and position 2 is Telegram.
        assertEquals(5, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " com.whatsapp", share.getAction() + " " + share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("My user ID: " + uid));
        shadowOf(list).performItemClick(2);
        assertEquals("You don't install Telegram", ShadowToast.getTextOfLatestToast());
        // A channel whose app is missing only shows a toast and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private FeedbackActivity feedback(String content, String email) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(content);
        ((EditText) activity.findViewById(R.id.feedback_email)).setText(email);
        // Focus starts on the email field, so a later assertion that content is focused shows that
        // the form moved focus to the field it rejected.
        activity.findViewById(R.id.feedback_email).requestFocus();
        activity.findViewById(R.id.feedback_submit).performClick();
        return activity;
    }

    /** Texts and the newest 200 KB of logs reach the server (event 12); finish screen, form closes. */
    @Test
    public void feedbackSendsTextsAndLogs() throws Exception {
        AccountManager.getInstance().initSession();
        // 300 * 1024 = 307200 bytes: the first 102400 stay zero and the last 204800 are 'b'. Only
        // an upload of the newest 200 KB decodes to the all-'b' tail.
        byte[] log = new byte[300 * 1024];
        Arrays.fill(log, 100 * 1024, log.length, (byte) 'b');
        write(new File(CallIndiaApplication.getContext().getFilesDir(), "app.log"), log);

        FeedbackActivity activity = feedback("No sound", "me@example.com");
        waitFor(activity::isFinishing);
        JSONObject sent = server.feedbacks.get(0);
        assertEquals("No sound me@example.com", sent.getString("content") + " " + sent.getString("email"));
        // Base64 flag 0 is DEFAULT; the decoded upload must equal bytes 102400 to 307200 of the
        // log.
        assertArrayEquals(Arrays.copyOfRange(log, 100 * 1024, log.length), Base64.decode(sent.getString("logs"), 0));
        // the loading dialog shown while sending sits in the middle of its window
        View loading = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(loading.getLeft() > 0);
        // Centred within one pixel: for a parent 1080 wide and a dialog 301 wide, left is 389 or
        // 390, so 2 * left is 778 or 780 against 779.
        assertEquals(((View) loading.getParent()).getWidth() - loading.getWidth(), loading.getLeft() * 2, 1);
        assertEquals(FeedbackFinishActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Feedback errors: empty content or a bad email toast and focus their field; a failed send toasts. */
    @Test
    public void feedbackRejectsBadInputAndFailedSend() throws Exception {
        FeedbackActivity activity = feedback("", "me@example.com");
        EditText content = activity.findViewById(R.id.feedback_content);
        EditText email = activity.findViewById(R.id.feedback_email);
        assertEquals(activity.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(content.isFocused());

        content.setText("No sound");
        email.setText("me@example");
        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals(activity.getString(R.string.feedback_email_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(email.isFocused());

        // Points server_url at localhost port 1, where nothing is expected to listen, so the next
        // send fails with the network error.
        PrefsManager.getInstance().putString("server_url", "http://localhost:1/").commit();
        email.setText("me@example.com");
        activity.findViewById(R.id.feedback_submit).performClick();
        waitFor(() -> activity.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // A failed send keeps the form open, and no feedback reached the server.
        assertTrue(!activity.isFinishing() && server.feedbacks.isEmpty());
    }

    /** Version, save path, recordings counted and cleared after asking, save switch stored on close. */
    @Test
    public void settingsShowAndClearRecordingsAndKeepSwitch() throws Exception {
        File dir = new File(AppStorage.getSavePath(CallIndiaApplication.getContext()));
        dir.mkdirs();
        File wav = write(new File(dir, "call1.wav"), new byte[1024]);
        write(new File(dir, "call2.wav"), new byte[2048]);
        // A non-.wav file in the same folder is neither counted nor deleted.
        File other = write(new File(dir, "notes.txt"), new byte[10]);

        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        assertEquals("Version 1.2.12", text(activity, R.id.version));
        assertEquals(dir.getAbsolutePath(), text(activity, R.id.save_path));
        // Two .wav files of 1024 + 2048 = 3072 bytes are shown as 3.0 KB; the count is computed
        // off the main thread, hence the wait.
        waitFor(() -> text(activity, R.id.recording_size).equals("Recordings: 2 Files, 3.0 KB"));

        activity.findViewById(R.id.clear_data).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing first asks for confirmation; the recording is still on disk while the dialog is
        // open.
        assertTrue(confirm.isShowing() && wav.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(activity, R.id.recording_size).equals("Recordings: 0 Files, 0 B"));
        assertTrue(!wav.exists() && other.exists());

        Switch save = activity.findViewById(R.id.save_switch);
        assertFalse(save.isChecked());
        save.performClick();
        // Toggling the switch does not store the setting yet; it is written only when the activity
        // is torn down below.
        assertFalse(PrefsManager.getInstance().isSaveEnabled());
        controller.pause().stop().destroy();
        assertTrue(PrefsManager.getInstance().isSaveEnabled());
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A newly built settings screen reads the stored value back, so the switch shows as on.
        assertTrue(((Switch) again.findViewById(R.id.save_switch)).isChecked());
    }

    /** The recommended apps are listed; a tap opens the market page of the app's package. */
    @Test
    public void recommendedAppsOpenMarket() throws Exception {
        InstallRecommandActivity activity = Robolectric.buildActivity(InstallRecommandActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.install_list);
        assertEquals(4, list.getAdapter().getItemCount());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Example Weather", ((TextView) second.findViewById(R.id.install_app_name)).getText().toString());
        second.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The market intent carries the package name as the id query parameter of its data URI.
        assertEquals(Intent.ACTION_VIEW + " com.example.weather", market.getAction() + " " + market.getData().getQueryParameter("id"));
    }

    /** Recommended-app entries: mode 1 shows the drawer entry and the Score entry per the server's flag; mode 2 feedback. */
    @Test
    public void installEntriesFollowAppModeAndFlag() throws Exception {
        // The mode is reset in finally, so the mode-1 checks below run in mode 1 even if an
        // assertion in mode 2 fails.
        flag("appMode", 2);
        try {
            MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(View.GONE, other.findViewById(R.id.install_container).getVisibility());
            assertEquals(View.VISIBLE, other.findViewById(R.id.feedback_container).getVisibility());
        } finally {
            flag("appMode", 1);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.feedback_container).getVisibility());
        main.findViewById(R.id.install_container).performClick();
        assertEquals(InstallRecommandActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        waitFor(() -> main.findViewById(R.id.install_app_container).getVisibility() == View.VISIBLE);
        // With installEntry off on the server, updateStatus fetches the status again and the Score
        // entry hides.
        server.installEntry = false;
        AccountManager.getInstance().updateStatus();
        waitFor(() -> main.findViewById(R.id.install_app_container).getVisibility() == View.GONE);
    }
}
