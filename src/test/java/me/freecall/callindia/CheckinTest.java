/*
 * Exercises the daily check-in screen against the backend server's account. Tests set the
 * account's lastCheckin and checkinStreak directly, wait for the app's account refresh, and open
 * DailyCheckinActivity from main. They then check the seven-day strip, the ad that gates the
 * check-in and the credits the server grants. The button needs the CHECKIN ad loaded: without it a
 * press only toasts, and the test then waits for the ad before pressing again.
 */
package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import account.PrefsManager;
import ads.AdManager;
import ads.AdUnits;
import me.freecall.callindia.ui.AddCreditDialog;
import me.freecall.callindia.ui.DailyCheckinActivity;
import me.freecall.indiacall.R;
import server.BackendServer;

public class CheckinTest extends CreditsTestCase {

    /**
     * Compares icons by the resource id their drawable was built from, not by pixels.
     */
    private static int icon(DailyCheckinActivity c, int id) {
        return shadowOf(((ImageView) c.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Day 4 of a streak: the strip, then a check-in with the ad loaded adds day 4's points. */
    @Test
    public void checkinAddsTodaysPointsThenShowsAd() throws Exception {
        start(null);
        // Checked in yesterday with a streak of 3, so today is day 4.
        account().lastCheckin = LocalDate.now().minusDays(1);
        account().checkinStreak = 3;
        waitFor(() -> PrefsManager.getInstance().getCheckinDay() == 3); // the account refresh
        main.findViewById(R.id.check_in_container).performClick();
        DailyCheckinActivity c = started(main, DailyCheckinActivity.class);
        for (int i = 0; i < 7; i++) {
            // Ids day_point_1 to day_point_7 are found by name, matching the strip's order.
            int id = c.getResources().getIdentifier("day_point_" + (i + 1), "id", c.getPackageName());
            assertEquals(String.valueOf(BackendServer.CHECKIN_POINTS[i]), ((TextView) c.findViewById(id)).getText());
        }
        // Today's container is the blue one.
        assertEquals(c.getResources().getColor(R.color.day_container_bg_blue),
                ((ColorDrawable) c.findViewById(R.id.day_container_4).getBackground()).getColor());
        // Day 3 shows as done and day 4 as not yet taken.
        assertEquals(R.drawable.checkin_ok_yellow, icon(c, R.id.day_icon_3));
        assertEquals(R.drawable.checkin_not_get_white, icon(c, R.id.day_icon_4));

        c.findViewById(R.id.daily_checkin_btn).performClick(); // nothing preloaded the ad
        assertEquals("Check-in is not ready yet. Please try again in a moment.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> AdManager.getInstance().isAdReady(AdUnits.CHECKIN));
        c.findViewById(R.id.daily_checkin_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddCreditDialog);
        assertEquals("You got 200 credits!", dialogText(R.id.text_congratulation_desc));
        // The account starts at 500, as the other test's unchanged balance shows; day 4 adds 200.
        assertEquals(700, account().credits);
        assertEquals(R.drawable.checkin_ok_white, icon(c, R.id.day_icon_4));
        // One check-in a day, so the button turns off at once.
        assertFalse(c.findViewById(R.id.daily_checkin_btn).isEnabled());

        ShadowDialog.getLatestDialog().findViewById(R.id.text_congratulation_btn).performClick();
        // Closing the dialog shows the ad, which uses it up.
        assertFalse("the check-in ad is on screen", AdManager.getInstance().isAdReady(AdUnits.CHECKIN));
    }

    /** The server refuses a second check-in on the same day. */
    @Test
    public void secondCheckinSameDayFails() throws Exception {
        start(null);
        // Waiting for the refresh first means the app still holds the earlier state when the
        // server's account changes below.
        waitFor(() -> text(R.id.remaining_count).equals("Spins left today: 10")); // the start's account refresh
        account().lastCheckin = LocalDate.now(); // checked in today on another device
        account().checkinStreak = 1;
        main.findViewById(R.id.check_in_container).performClick();
        DailyCheckinActivity c = started(main, DailyCheckinActivity.class);
        // The app doesn't know of the other device's check-in, so the button stays open and only
        // the server can refuse.
        assertTrue(c.findViewById(R.id.daily_checkin_btn).isEnabled());
        c.findViewById(R.id.daily_checkin_btn).performClick();
        waitFor(() -> AdManager.getInstance().isAdReady(AdUnits.CHECKIN));
        c.findViewById(R.id.daily_checkin_btn).performClick();
        waitFor(() -> "Check-in failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal grants nothing.
        assertEquals(500, account().credits);
    }
}
