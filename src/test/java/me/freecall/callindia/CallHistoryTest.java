/*
 * Stores a finished call straight into CallRecordStore and starts the app again, so the Phone tab
 * lists it. Tapping or long-pressing the row then either starts the call screen, checked through
 * its extras, or opens a rate popup. Which of the two happens depends on the callRateHidden flag.
 * The popup tests change the server's rate and address to cover a failed load and a balance that
 * is too low.
 */
package me.freecall.callindia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import account.AccountManager;
import account.PrefsManager;
import z5.CallRecord;
import z5.CallRecordStore;
import me.freecall.indiacall.R;

public class CallHistoryTest extends CallTestCase {

    /** A 65 s call to a UK number is stored, then the app is started again. */
    void launchWithRecord() throws Exception {
        // The first launch gives the account whose user id the record is stored under; the second
        // makes the list read the stored row.
        launch();
        CallRecord record = new CallRecord();
        record.accountId = AccountManager.getInstance().getUserId();
        record.phoneNumber = "2071234567";
        record.countryCode = "44";
        record.countryName = "United Kingdom";
        record.state = 3;
        // 65000 ms is 65 s, which the row shows as "1:05".
        record.duration = 65000;
        record.startTime = System.currentTimeMillis();
        CallRecordStore.getInstance().add(record);
        launch();
    }

    /** Taps (or long-presses) the first record; the activity then started, or null. */
    Intent callRecord(boolean longPress) {
        idle(100);
        View item = ((RecyclerView) main.findViewById(R.id.call_record_list)).getChildAt(0);
        if (longPress) {
            item.findViewById(R.id.call_record_content).performLongClick();
        } else {
            item.findViewById(R.id.call_record_content).performClick();
        }
        // Null when the tap opened no activity, as happens when the rate popup is used instead.
        return shadowOf(main).getNextStartedActivity();
    }

    PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @After
    public void showRate() throws Exception {
        // The flag is a static field of CallIndiaApplication, which the test base does not reset,
        // so each test sets it back here.
        flag("callRateHidden", false);
    }

    /** The Phone tab's empty state before any call; then the record shows and a tap or long press calls it. */
    @Test
    public void historyShowsCallsAndCallsAgain() throws Exception {
        launch();
        // Before any call is stored, the empty state shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.call_empty_container).getVisibility());
        launchWithRecord();
        assertEquals(View.GONE, main.findViewById(R.id.call_empty_container).getVisibility());
        View item = ((RecyclerView) main.findViewById(R.id.call_record_list)).getChildAt(0);
        assertEquals("+44 2071234567 United Kingdom 1:05", text(item, R.id.call_record_number) + " "
                + text(item, R.id.call_record_country) + " " + text(item, R.id.call_record_duration));
        assertTrue(text(item, R.id.call_record_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // the record covers its redial button until the row is swiped
        assertTrue(item.findViewById(R.id.call_record_content).getZ() >= item.findViewById(R.id.call_record_redial).getZ());
        // A tap and a long press start the call with the same extras.
        assertEquals("2071234567 44 United Kingdom 30 500 2", extras(callRecord(false)));
        assertEquals("2071234567 44 United Kingdom 30 500 2", extras(callRecord(true)));
    }

    /** With the rate hidden the popup shows the server's rate, time, credits and minutes; its call button calls. */
    @Test
    public void ratePopupLoadsRateAndCalls() throws Exception {
        flag("callRateHidden", true);
        launchWithRecord();
        // With the rate hidden, the tap opens the popup instead of an activity.
        assertNull(callRecord(false));
        View view = popup().getContentView();
        // The call button is enabled only once the rate has loaded.
        waitFor(() -> view.findViewById(R.id.call_phone).isEnabled());
        assertEquals("Call (25 credits/min)", text(view, R.id.call_phone));
        assertEquals("+44 2071234567", text(view, R.id.call_number));
        assertEquals("My credits: 500", text(view, R.id.call_my_credit));
        // 500 credits at 25 credits per minute give 500 / 25 = 20 minutes.
        assertEquals("About 20 minutes of calling", text(view, R.id.call_time_remain));
        assertTrue(text(view, R.id.current_time).matches("\\d\\d:\\d\\d"));
        view.findViewById(R.id.call_phone).performClick();
        assertTrue(extras(shadowOf(main).getNextStartedActivity()).startsWith("2071234567 44 United Kingdom"));
        assertFalse(popup().isShowing());
    }

    /** The popup: a failed load dismisses it with the network toast; too few credits toast; close dismisses. */
    @Test
    public void ratePopupFailedLoadTooFewCreditsAndClose() throws Exception {
        flag("callRateHidden", true);
        // A UK rate of 600 per minute is more than the 500 credits.
        server.rates.put("44", 600);
        launchWithRecord();
        // Nothing answers on port 1, so the rate request fails.
        PrefsManager.getInstance().putString("server_url", "http://localhost:1/").commit();
        callRecord(false);
        PopupWindow failed = popup();
        waitFor(() -> !failed.isShowing());
        assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        // The real address is put back before the second tap.
        PrefsManager.getInstance().putString("server_url", server.getUrl()).commit();
        callRecord(false);
        View view = popup().getContentView();
        waitFor(() -> view.findViewById(R.id.call_phone).isEnabled());
        view.findViewById(R.id.call_phone).performClick();
        assertEquals(String.format(main.getString(R.string.get_points_message), 600), ShadowToast.getTextOfLatestToast());
        // With too few credits, no call screen starts.
        assertNull(shadowOf(main).getNextStartedActivity());
        view.findViewById(R.id.close_icon).performClick();
        assertFalse(popup().isShowing());
    }
}
