/*
 * Tests the navigation drawer's account actions on main. select sends a menu item through
 * onNavigationItemSelected and returns the latest dialog. press clicks its positive button and
 * runs the main looper, so the action and its dialogs have happened before the checks. Server
 * accounts are made with other before startMain; myAccount marks one with this device's id.
 */
package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import account.AccountManager;
import account.PrefsManager;
import call.CallService;
import me.freecall.callindia.ui.FeedbackActivity;
import me.freecall.callindia.ui.SettingActivity;
import me.freecall.indiacall.R;

public class DrawerTest extends MainTestCase {

    /** This device's account, known to the server before the app starts. */
    protected void myAccount() {
        // The prefs' device id ties this server account to the app's device.
        other("20000009", "me@mail.com", "+919800000009").deviceId = PrefsManager.getInstance().getDeviceId();
    }

    protected AlertDialog select(int item) {
        // Goes through the same handler a drawer tap uses, with the drawer's own menu item.
        main.onNavigationItemSelected(menu.findItem(item));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted, so its effects are visible when press returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Logout asks, then resets the account state; privacy opens the browser at its URL; feedback, settings open. */
    @Test
    public void logoutResetsStateAndPrivacyOpensBrowser() throws Exception {
        myAccount();
        startMain();
        press(select(R.id.navigation_logout));
        // Logout empties the user id, header and credits, hides the phone item and clears
        // CallService's phone and token.
        assertEquals("", AccountManager.getInstance().getUserId());
        assertEquals("User ID: ", header(R.id.uid));
        assertEquals("Credits: 0", menu.findItem(R.id.navigation_balance).getTitle().toString());
        assertFalse(menu.findItem(R.id.navigation_my_phone).isVisible());
        assertEquals("", field(CallService.getInstance(), "phone"));
        assertEquals("", field(CallService.getInstance(), "token"));

        select(R.id.navigation_privacy);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser opens at the privacy_url string.
        assertEquals(main.getString(R.string.privacy_url), browser.getDataString());
        select(R.id.navigation_feedback);
        next(FeedbackActivity.class);
        select(R.id.navigation_setting);
        next(SettingActivity.class);
    }

    /** A malformed id toasts and sends nothing, an unknown one shows its error, a valid one binds the inviter. */
    @Test
    public void setInviterChecksIdAndBindsWithTag() throws Exception {
        // This account exists so that the third try can bind to it.
        other("20000001", "two@mail.com", "");
        startMain();
        // A five-digit id is turned down with a toast before sending; an eight-digit unknown id
        // gets the server's error.
        String[][] tries = { { "12345", "Invalid user ID." }, { "99999999", "This user ID does not exist." },
                { "20000001", "Inviter set." } };
        for (String[] t : tries) {
            AlertDialog dialog = select(R.id.navigation_set_invitation_code);
            ((EditText) dialog.findViewById(R.id.editTextInviterUserID)).setText(t[0]);
            press(dialog);
            // Replies come back asynchronously, so the test polls for each expected toast.
            waitFor(() -> t[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals("20000001", me().inviter);
        // the inviter earns the 5000 credits a friend that the invite texts promise
        assertEquals(5000, server.accounts.get("20000001").inviteCredit);
        assertEquals("Your inviter: 20000001", menu.findItem(R.id.navigation_set_invitation_code).getTitle().toString());
    }

    /** Above 2000 credits delete asks twice; the server deletes (event 28), the state resets; then the empty toast. */
    @Test
    public void deleteAccountAsksTwiceAboveLimit() throws Exception {
        myAccount();
        startMain();
        // The first confirmation; 3100 credits, above 2000, bring a second.
        press(select(R.id.navigation_delete));
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You still have 3100 credits. Delete the account anyway?", message(second));
        press(second);
        // Waits for the server's reply to replace the second dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != second);
        assertEquals("Your account has been deleted.", message((AlertDialog) ShadowDialog.getLatestDialog()));
        // The server has removed the account.
        assertNull(server.accounts.get("20000009"));
        assertEquals("User ID: ", header(R.id.uid));
        select(R.id.navigation_delete);
        // With no account left, delete only toasts.
        assertEquals("There is no account to delete.", ShadowToast.getTextOfLatestToast());
    }
}
