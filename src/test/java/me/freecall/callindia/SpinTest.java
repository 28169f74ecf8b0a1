/*
 * Exercises the Score tab's reels on the main screen that start opens. The tests read and change
 * the server's account fields (credits, spinsToday, earnedToday) and its limits (dailyLimit,
 * spinsPerDay). Every result arrives later, through the main looper or server requests, so each
 * click is followed by a waitFor on screen text, a dialog, a toast or a server record rather than
 * an immediate check. The tests cover a spin followed by the placement ad, a failed ad, the three
 * refusals, the ad-click cooldown, and the five-star prompt after long calls.
 */
package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import account.AccountManager;
import account.PrefsManager;
import ads.AdManager;
import ads.AdUnits;
import me.freecall.callindia.ui.AddCreditDialog;
import me.freecall.callindia.ui.MainActivity;
import me.freecall.indiacall.R;

public class SpinTest extends CreditsTestCase {

    /**
     * The reels view; clicking it asks for a spin, and the tests read its isClickable state to
     * tell whether it takes spins again.
     */
    private View reels() {
        return main.findViewById(R.id.scrollNumberCotainer);
    }

    /** The reels stop on the score, the server adds it, the credit dialog shows it, closing it shows the ad. */
    @Test
    public void spinAddsScoreThenShowsPlacementAd() throws Exception {
        start(AdUnits.PLACEMENT);
        waitFor(() -> text(R.id.remaining_count).equals("Spins left today: 10"));
        reels().performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddCreditDialog);
        // A new account holds 500 credits, so the score is whatever was added on top. For example,
        // 655 credits gives a score of 155, which lies inside the asserted range 150–159.
        int score = account().credits - 500;
        assertTrue("a new user's first spin: " + score, score >= 150 && score < 160);
        assertEquals(1, account().spinsToday);
        assertEquals("You got " + score + " credits!", dialogText(R.id.text_congratulation_desc));
        // The daily count drops from 10 to 9 once the spin is recorded.
        assertEquals("Spins left today: 9", text(R.id.remaining_count));
        assertEquals("My credits: " + (500 + score), text(R.id.text_my_credit));

        ShadowDialog.getLatestDialog().findViewById(R.id.text_congratulation_btn).performClick();
        // Right after the dialog closes, the ad is being shown and so is not ready. The wait then
        // expects a fresh one to be loaded and the reels to be clickable again.
        assertFalse("the placement ad is on screen", AdManager.getInstance().isAdReady(AdUnits.PLACEMENT));
        waitFor(() -> reels().isClickable() && AdManager.getInstance().isAdReady(AdUnits.PLACEMENT));
    }

    /** When the placement ad can't be had after the credit dialog, the reels take spins again. */
    @Test
    public void failedPlacementAdFreesReels() throws Exception {
        start(AdUnits.PLACEMENT);
        waitFor(() -> text(R.id.remaining_count).equals("Spins left today: 10"));
        reels().performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddCreditDialog);
        // Pushes a config whose placement type is 0. The wait that follows makes sure AdManager
        // has applied it before the dialog is closed, so closing finds no ad to show.
        appFetches("{\"AdPosCfg\":{\"placements\":{\"" + AdUnits.PLACEMENT + "\":{\"type\":0}}}}"); // switched off
        waitFor(() -> AdManager.getInstance().getConfig().getPlacement(AdUnits.PLACEMENT).getType() == 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_congratulation_btn).performClick();
        waitFor(() -> reels().isClickable());
    }

    /** The daily balance limit, no spins left, and no ad to show each stop the spin. */
    @Test
    public void spinRefusals() throws Exception {
        // An empty unit_id for the placement makes its ad loads fail, which the last refusal
        // needs.
        remoteConfig("{\"AdPosCfg\":{\"placements\":{\"" + AdUnits.PLACEMENT + "\":{\"unit_id\":\"\"}}}}"); // no fill
        start(null);
        waitFor(() -> text(R.id.remaining_count).equals("Spins left today: 10"));
        // Setting earnedToday to the server's dailyLimit makes the next refresh report the limit
        // reached; the message names that limit, 5000.
        account().earnedToday = server.dailyLimit;
        AccountManager.getInstance().requestRefresh();
        waitFor(() -> AccountManager.getInstance().isBalanceLimitReached());
        reels().performClick();
        assertEquals("You reached the daily limit of 5000 credits. Come back tomorrow.", dialogText(android.R.id.message));

        // Each refusal is set up by first undoing the cause of the previous one, so only one cause
        // is active at a time.
        account().earnedToday = 0;
        server.spinsPerDay = 0;
        AccountManager.getInstance().requestRefresh();
        waitFor(() -> text(R.id.remaining_count).equals("Spins left today: 0"));
        reels().performClick();
        assertEquals("No spins left today. Come back tomorrow.", dialogText(android.R.id.message));

        server.spinsPerDay = 10;
        AccountManager.getInstance().requestRefresh();
        waitFor(() -> text(R.id.remaining_count).equals("Spins left today: 10"));
        // Counts AdManager log lines before the click; a larger count afterwards shows that
        // pressing the reels started a new load attempt.
        int loads = ShadowLog.getLogsForTag("AdManager").size();
        reels().performClick();
        waitFor(() -> "No ad is available right now. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> ShadowLog.getLogsForTag("AdManager").size() > loads); // a new load, failed again
        // A refused spin records nothing and leaves the reels usable.
        assertEquals(0, account().spinsToday);
        assertTrue(reels().isClickable());
    }

    /** Ad statistics past the click threshold start the cooldown; its countdown replaces the count. */
    @Test
    public void clickyAdStatsStartCooldown() throws Exception {
        // Stored counts of 6 under both keys are enough to cross the click threshold once the
        // spin's ad closes.
        PrefsManager.getInstance().putInt("adscs", 6).putInt("adccs", 6).commit();
        start(AdUnits.PLACEMENT);
        waitFor(() -> text(R.id.remaining_count).equals("Spins left today: 10"));
        reels().performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddCreditDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_congratulation_btn).performClick();
        waitFor(() -> dialogText(android.R.id.message).equals("Too many ad clicks. Please take a short break."));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The count is replaced by a countdown of the form 14[0-3]d:dd, for example 1439:59.
        waitFor(() -> text(R.id.remaining_count).matches("14[0-3]\\d:\\d\\d"));
        assertFalse(main.findViewById(R.id.remain_count_container).isEnabled());
        // During the cooldown a click on the reels must not spin: after 3 idle seconds the day's
        // count is still the 1 from the first spin.
        reels().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, account().spinsToday);
    }

    /** After long calls: yes opens the app's market page and reports 1; no reports -1; both close. */
    @Test
    public void fiveStarYesOpensMarketPageNoDeclines() throws Exception {
        // Built directly rather than through start, because this test needs no ad setup.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A 60000 callTime counts as a long call.
        Intent call = new Intent().putExtra("callTime", 60000);
        main.onCallResult(call); // the first long call asks for invites, the next two for five stars
        main.onCallResult(call);
        Dialog yes = ShadowDialog.getLatestDialog();
        yes.findViewById(R.id.five_star_btn_yes).performClick();
        assertFalse(yes.isShowing());
        Intent market = shadowOf(main).getNextStartedActivity();
        // Skips earlier started activities, such as the splash, until the ACTION_VIEW intent for
        // the market page.
        while (!Intent.ACTION_VIEW.equals(market.getAction())) {
            market = shadowOf(main).getNextStartedActivity(); // past the splash
        }
        // The market link's id parameter must be this app's own package name.
        assertEquals(main.getPackageName(), market.getData().getQueryParameter("id"));

        main.onCallResult(call);
        Dialog no = ShadowDialog.getLatestDialog();
        no.findViewById(R.id.five_star_btn_no).performClick();
        assertFalse(no.isShowing());
        // Both answers are sent to the server as events, so the test waits for them instead of
        // checking at once.
        waitFor(() -> reported(1) && reported(-1));
    }

    /**
     * Holds the server's lock while scanning, since events are added from server threads. Returns
     * true if any TipGpFiveStar event carries the given value.
     */
    private boolean reported(int value) {
        synchronized (server) {
            for (JSONObject e : server.events) {
                if (e.optString("name").equals("TipGpFiveStar") && e.optInt("value") == value) {
                    return true;
                }
            }
            return false;
        }
    }
}
