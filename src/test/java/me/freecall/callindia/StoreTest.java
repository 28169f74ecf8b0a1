/*
 * Drives BuyCreditsActivity against the BillingClient on the test classpath and the server's
 * account and purchaseOrders records. A purchase flow ends as USER_CANCELED unless
 * setPaidForTest(true) is called, and setUnavailableForTest(true) makes the connection fail.
 * Buying needs a bound email, so most tests call bindEmail, and select waits until the four
 * products are listed before clicking one. The owned-items map is static and outlives each test,
 * so forgetOwnedItems clears it after every test.
 */
package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import account.AccountManager;
import billing.BillingManager;
import me.freecall.callindia.ui.BuyCreditsActivity;
import me.freecall.callindia.ui.LoginActivity;
import me.freecall.indiacall.R;

public class StoreTest extends AppTestCase {

    /** The Score tab's credit area opens the store; a product bought with an email ends unpaid. */
    @Test
    public void buyFromScoreTabEndsUnpaid() throws Exception {
        startMain();
        bindEmail();
        main.findViewById(R.id.scoreCreditCotainer).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        // Skips the other activities the main screen started until the store's own intent.
        while (!it.getComponent().getClassName().equals(BuyCreditsActivity.class.getName())) {
            it = shadowOf(main).getNextStartedActivity();
        }
        BuyCreditsActivity buy = Robolectric.buildActivity(BuyCreditsActivity.class, it).setup().get();
        // The loading dialog is shown while products load; select waits for them, by which time it
        // must be gone.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        select(buy, 0);
        assertFalse(loading.isShowing());
        assertEquals("My credits: 500", ((TextView) buy.findViewById(R.id.text_my_credit)).getText().toString());
        // Code 1 is USER_CANCELED: the flow ends unpaid, yet the server has already taken the
        // order and the credits stay at 500.
        waitFor(() -> "Purchase failed (code 1).".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.purchaseOrders.size());
        assertEquals(500, server.accounts.values().iterator().next().credits);
    }

    @Test
    public void withoutEmailRegistersFirst() throws Exception {
        BuyCreditsActivity buy = open();
        // With no email bound, the screen first asks to register; the positive button then starts
        // LoginActivity for a result with type 2.
        select(buy, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("type", 0));
        // A cancelled login must create no order, even when an email gets bound afterwards; only
        // RESULT_OK goes on to order.
        shadowOf(buy).receiveResult(login, Activity.RESULT_CANCELED, null);
        bindEmail();
        assertTrue(server.purchaseOrders.isEmpty());
        shadowOf(buy).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> server.purchaseOrders.size() == 1);
    }

    /** Opened while billing still connects, the screen waits for it and then lists the products. */
    @Test
    public void openedWhileConnectingListsProducts() throws Exception {
        // Connecting before the screen opens means the setup result is still queued on the main
        // looper when the screen asks for products.
        BillingManager.getInstance().connect();
        BuyCreditsActivity buy = open();
        Dialog loading = ShadowDialog.getLatestDialog();
        select(buy, 0);
        assertFalse(loading.isShowing());
    }

    @Test
    public void orderErrorShowsServerReason() throws Exception {
        BuyCreditsActivity buy = open();
        bindEmail();
        // An expired token makes the server refuse the order, and the reason it returns is shown
        // as the toast.
        server.accounts.values().iterator().next().token = "expired";
        select(buy, 0);
        waitFor(() -> "The session has expired.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void billingUnavailableShowsToast() throws Exception {
        // The connection then answers BILLING_UNAVAILABLE.
        BillingClient.setUnavailableForTest(true);
        open();
        waitFor(() -> "Google Play billing is not available on this device.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Paid only by the test's own switch: verified on the server, credited once; an unconsumed item stays owned. */
    @Test
    public void paidPurchaseAddsCreditsAndOwnedItemIsRefused() throws Exception {
        BuyCreditsActivity buy = open();
        bindEmail();
        BillingClient.setPaidForTest(true);
        // The 500 starting credits plus this product come to 3000, so index 1 is the 2500-credit
        // product.
        select(buy, 1);
        waitFor(() -> "Purchase complete. Your credits have been added.".equals(alertText()));
        assertEquals(3000, server.accounts.values().iterator().next().credits);
        assertEquals("My credits: 3000", ((TextView) buy.findViewById(R.id.text_my_credit)).getText().toString());
        // the server loses the next order: the paid item is not credited and stays owned
        select(buy, 0);
        // Polls for up to 500 × 20 ms, that is 10 s, for the second order and then clears the
        // orders. Verification fails, so the paid item is never consumed and stays owned.
        for (int i = 0; i < 500 && server.purchaseOrders.size() < 2; i++) {
            Thread.sleep(20);
        }
        server.purchaseOrders.clear();
        waitFor(() -> alertText().startsWith("Your payment went through, but the credits could not"));
        assertEquals(3000, server.accounts.values().iterator().next().credits);
        // launchBillingFlow refuses the owned item at once with ITEM_ALREADY_OWNED, which shows as
        // the toast.
        select(buy, 0);
        waitFor(() -> "You already own this item.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @After
    public void forgetOwnedItems() throws Exception {
        // The owned map is a private static field with no reset method, so it is reached by
        // reflection.
        Field owned = BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((Map<?, ?>) owned.get(null)).clear();
    }

    private BuyCreditsActivity open() {
        // Starts the account session before building the screen.
        AccountManager.getInstance().initSession();
        return Robolectric.buildActivity(BuyCreditsActivity.class).setup().get();
    }

    private void bindEmail() throws Exception {
        AccountManager.getInstance().bindEmail("a@b.co", "secret1");
        // Binding finishes through the server, so wait until the email is stored.
        waitFor(() -> AccountManager.getInstance().getEmail().length() > 0);
    }

    private void select(BuyCreditsActivity buy, int index) throws Exception {
        RecyclerView grid = buy.findViewById(R.id.product_list);
        // Four is the catalogue's size. The view holder at the index must also be laid out before
        // it can be clicked.
        waitFor(() -> grid.getAdapter().getItemCount() == 4 && grid.findViewHolderForAdapterPosition(index) != null);
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    private static String alertText() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Returns an empty string when the latest dialog has no message view, so waits can call
        // startsWith on it safely.
        return message == null ? "" : message.getText().toString();
    }
}
