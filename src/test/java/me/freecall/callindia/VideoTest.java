package me.freecall.callindia;

import static org.junit.Assert.assertEquals;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import account.AccountManager;
import account.PrefsManager;
import me.freecall.callindia.ui.AddCreditDialog;
import me.freecall.callindia.ui.MainActivity;
import me.freecall.indiacall.R;
import server.BackendServer;

public class VideoTest extends CreditsTestCase {

    private static final String VIDEO = "WatchVideoRewarded";

    /** The rewarded ad carries the order; the network verifies it; polling credits it. */
    @Test
    public void watchedVideoIsVerifiedAndCredited() throws Exception {
        start(VIDEO);
        String order = AccountManager.getInstance().getCustomData();
        main.findViewById(R.id.watch_video_container).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddCreditDialog);
        assertEquals("You got 100 credits!", dialogText(R.id.text_congratulation_desc));
        assertEquals(2, server.rewardOrders.get(order).status); // verified by the network, then credited
        assertEquals(600, account().credits);
        assertEquals("My credits: 600", text(R.id.text_my_credit));
        waitFor(() -> account().customData.equals(AccountManager.getInstance().getCustomData())
                && !account().customData.equals(order)); // the next order is open
    }

    /** An order still unverified after its polls is stored, and settled on a later start. */
    @Test
    public void unverifiedOrderIsStoredAndSettledLater() throws Exception {
        start(VIDEO);
        String order = AccountManager.getInstance().getCustomData();
        BackendServer.RewardOrder stored = server.rewardOrders.get(order);
        main.findViewById(R.id.watch_video_container).performClick();
        waitFor(() -> stored.status == 1);
        stored.status = 0; // the network's verification is late
        waitFor(() -> dialogText(android.R.id.message).startsWith("The video credits could not be added yet."));
        assertEquals(order, PrefsManager.getInstance().getPendingCustomData());
        assertEquals(500, account().credits);

        stored.status = 1; // it arrives; the app is started again
        controller.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        waitFor(() -> dialogText(android.R.id.message).equals("Your video credits have been added."));
        assertEquals(600, account().credits);
        assertEquals("", PrefsManager.getInstance().getPendingCustomData());
    }

    /** A stored pending credit is restored (event 7, type 12) when watch-video is pressed. */
    @Test
    public void pendingCreditIsRestored() throws Exception {
        PrefsManager.getInstance().setPendingCredit(100).commit();
        start(null);
        main.findViewById(R.id.watch_video_container).performClick();
        waitFor(() -> dialogText(android.R.id.message).equals("100 credits have been added."));
        assertEquals(600, account().credits);
        assertEquals(0, PrefsManager.getInstance().getPendingCredit());
    }
}
