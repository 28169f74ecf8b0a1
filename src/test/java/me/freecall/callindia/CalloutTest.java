/*
 * Drives CalloutActivity through whole calls on Robolectric's main looper. Each test builds the
 * activity from an intent, then advances time with idle so the SIP binder moves through dialing,
 * ringing and connected. It then checks the screen texts, the binder's state, the stored
 * CallRecord and the server's account. talk shifts the activity's private connectTime back by
 * reflection, so minutes of talking pass without waiting. start(String, int) fixes country 91 and
 * rate 30, so each expected balance and minute count follows from the balance and 30.
 */
package me.freecall.callindia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.xcall.sipsdk.SipCallImpl;
import com.xcall.sipsdk.SipSdk;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import account.AccountManager;
import account.PrefsManager;
import app.ui.FiveStarDialog;
import me.freecall.callindia.ui.CalloutActivity;
import sipcall.SipCallListener;
import util.AppStorage;
import z5.CallRecord;
import z5.CallRecordStore;
import me.freecall.indiacall.R;

public class CalloutTest extends CallTestCase {

    /**
     * The call screen under test; each start replaces it, so every helper below acts on the latest
     * one.
     */
    CalloutActivity call;

    void start(Intent intent) {
        // setup() runs the whole create-to-resume sequence, so the call starts as it would on a
        // real launch.
        call = Robolectric.buildActivity(CalloutActivity.class, intent).setup().get();
    }

    void start(String number, int balance) {
        // With rate 30, a balance of 90 means 3 minutes, as the per-minute test checks; 500 leaves
        // room for the other tests.
        start(new Intent(RuntimeEnvironment.getApplication(), CalloutActivity.class).putExtra("number", number)
                .putExtra("ccode", "91").putExtra("cname", "India").putExtra("call_rate", 30).putExtra("balance", balance));
    }

    String text(int id) {
        // Searching from the decor view finds any view in the activity's window.
        return text(call.getWindow().getDecorView(), id);
    }

    void click(int... ids) {
        for (int id : ids) {
            // Clicks run in the order given, so the keyboard is opened before the five key is
            // pressed.
            call.findViewById(id).performClick();
        }
    }

    SipCallImpl sip() {
        // Cast so the tests can read mute, speaker and sent tones, and can end the call from the
        // remote side.
        return (SipCallImpl) SipSdk.getCallBinder(call);
    }

    File[] recordings() {
        File[] files = new File(AppStorage.getSavePath(call)).listFiles();
        // listFiles gives null while the save directory doesn't exist yet; that counts as no
        // recordings.
        return files == null ? new File[0] : files;
    }

    /** Moves the connect time back, as if the call had been talking ms longer. */
    void talk(long ms) throws Exception {
        Field field = CalloutActivity.class.getDeclaredField("connectTime");
        field.setAccessible(true);
        // Subtracting makes the next duration computed ms larger; talk(30000) just after
        // connecting makes hang-up show "Call ended 00:3x".
        field.setLong(call, field.getLong(call) - ms);
    }

    /** Dialing, ringing, connected; mute, speaker, DTMF, auto-record; hang-up stores, reports, charges, returns. */
    @Test
    public void callRunsAndEnds() throws Exception {
        // A running main screen is needed so dial can start the call and later receive its result.
        launch();
        // Auto-record on, so the hang-up below leaves exactly one file.
        PrefsManager.getInstance().setSaveEnabled(true).commit();
        // The same intent starts the call screen and later routes its result back to main.
        Intent intent = dial("9876543210");
        start(intent);
        // Going by the checks below, dialing shows after 1 s, ringing after 2 s and connected
        // after 4 s.
        idle(1000);
        assertTrue(text(R.id.callout_state).startsWith("Dialing"));
        idle(1000);
        assertTrue(text(R.id.callout_state).startsWith("Ringing"));
        idle(2000);
        assertTrue(text(R.id.callout_state).startsWith("In call 00:0"));
        // Connecting charges the first started minute: 500 − 30 = 470, and 470 / 30 gives 15 whole
        // minutes left.
        assertEquals("470 15 min", text(R.id.callout_balance_value) + " " + text(R.id.callout_remain_time_value));
        click(R.id.callout_mute, R.id.callout_speaker, R.id.keyboard, R.id.number_five);
        assertTrue(sip().isActive() && sip().isMuted() && sip().isSpeakerOn());
        assertEquals(Arrays.asList("5"), sip().getSentTones());

        talk(30000);
        click(R.id.callout_hangup);
        idle(500);
        assertFalse(sip().isActive());
        assertTrue(text(R.id.callout_state).startsWith("Call ended 00:3"));
        idle(3000);
        assertTrue(call.isFinishing());
        assertEquals(1, recordings().length);
        CallRecord record = AccountManager.getInstance().getCallRecords().get(0);
        assertEquals("9876543210 91 3", record.phoneNumber + " " + record.countryCode + " " + record.state);
        // The charge reaches the server asynchronously, so the test polls until the account also
        // shows 470.
        waitFor(() -> server.calls.size() == 1 && server.accounts.values().iterator().next().credits == 470);
        // Hands the call screen's result to main, as a real return would; main then lists the new
        // record.
        shadowOf(main).receiveResult(intent, 0, shadowOf(call).getResultIntent());
        idle(100);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.call_record_list)).getAdapter().getItemCount());
    }

    /** Balance and minutes fall per started minute; an exhausted balance hangs the call up. */
    @Test
    public void balanceFallsPerMinuteUntilExhausted() throws Exception {
        start("9876543210", 90);
        assertEquals("3 min", text(R.id.callout_remain_time_value));
        // After connecting, the first minute is charged: 90 − 30 = 60, which is 2 minutes.
        idle(4000);
        for (String step : new String[] { "60 2 min", "30 1 min", "0 Less than 1 min left" }) {
            assertEquals(step, text(R.id.callout_balance_value) + " " + text(R.id.callout_remain_time_value));
            assertTrue(sip().isActive());
            // Each simulated minute starts a new charged minute: 60 → 30 → 0.
            talk(60000);
            idle(500);
        }
        // With 0 left, the next minute can't be paid, so the call hangs itself up at about 3
        // minutes.
        idle(500);
        assertFalse(sip().isActive());
        assertTrue(text(R.id.callout_state).startsWith("Call ended 03:0"));
    }

    /** A remote end ends with code 200; a number the stand-in can't call shows the failed state. */
    @Test
    public void remoteEndAndUncallableNumber() throws Exception {
        start("9876543210", 500);
        idle(4000);
        sip().endFromRemote();
        idle(500);
        assertTrue(text(R.id.callout_state).startsWith("Call ended"));
        idle(3000);
        // idle(3000) lets the screen finish and store its record; index 0 holds the newest record,
        // as the second lookup here relies on.
        assertEquals(200, CallRecordStore.getInstance().getRecords("").get(0).endCode);

        // 12345 can't be reached here; its record keeps state 1 and end code 404.
        start("12345", 500);
        idle(1000);
        assertEquals("Call failed", text(R.id.callout_state));
        idle(3000);
        assertTrue(call.isFinishing());
        CallRecord record = CallRecordStore.getInstance().getRecords("").get(0);
        assertEquals("12345 1 404", record.phoneNumber + " " + record.state + " " + record.endCode);
    }

    /** A connected call that the SDK then fails keeps the time it talked. */
    @Test
    public void connectedCallThatFailsKeepsItsDuration() throws Exception {
        start("9876543210", 500);
        idle(4000);
        // Thirty seconds of talk, then the private listener is fetched and fed an SDK error
        // directly, as a failure after connecting.
        talk(30000);
        ((SipCallListener) field(sip(), "listener")).onError("500 Server error");
        idle(4000);
        assertTrue(call.isFinishing());
        CallRecord record = CallRecordStore.getInstance().getRecords("").get(0);
        assertEquals("3 500", record.state + " " + record.endCode);
        // 30 s from talk plus the short connected time before it, with a 2 s margin.
        assertTrue("duration " + record.duration, record.duration >= 30000 && record.duration < 32000);
    }

    /** With auto-record off nothing is recorded until the record button; pressing it again keeps a WAV file. */
    @Test
    public void recordButtonWritesFile() throws Exception {
        start("9876543210", 500);
        idle(4000);
        // Auto-record is off by default, so connecting alone writes nothing.
        assertEquals(0, recordings().length);
        click(R.id.callout_recording);
        // Real time, not looper time, so the recorder gets some audio to write before it stops.
        Thread.sleep(400);
        click(R.id.callout_recording);
        assertEquals(1, recordings().length);
        // A WAV file starts with the RIFF header.
        assertEquals("RIFF", new String(Files.readAllBytes(recordings()[0].toPath()), 0, 4, "US-ASCII"));
    }

    /** After the first call of 60 s or more the invite dialog shows, after the next the five-star prompt. */
    @Test
    public void promptsAfterLongCalls() throws Exception {
        launch();
        Dialog[] shown = new Dialog[3];
        int[] times = { 30000, 60000, 60000 };
        for (int i = 0; i < 3; i++) {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Counting the dialogs first lets each round pick up only the one its result showed.
            int before = dialogs.size();
            // Only 60 s or more counts, so the first 30 s result shows nothing.
            Intent result = new Intent().putExtra("callTime", times[i]).putExtra("endState", 3);
            shadowOf(main).receiveResult(dial("9876543210"), 0, result);
            idle(300);
            shown[i] = dialogs.size() > before ? dialogs.get(before) : null;
        }
        assertNull(shown[0]);
        assertTrue(shown[1] instanceof AlertDialog);
        assertTrue(text(shown[1].getWindow().getDecorView(), android.R.id.message).startsWith("Invite"));
        assertTrue(shown[2] instanceof FiveStarDialog);
    }
}
