/*
 * Tests binding a phone number through LoginActivity's bind-phone form, where the number comes
 * back from a PhoneVerifyActivity that the verify helper runs and feeds back. One test starts from
 * the drawer and follows the bound number to the form, the server account, CallService and the
 * drawer item. The other opens My phone for an account that already has a number. It checks that a
 * number of 8 characters and one bound to another account both leave that number unchanged.
 */
package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.ui.BindPhoneFragment;
import call.CallService;
import me.freecall.callindia.ui.LoginActivity;
import me.freecall.indiacall.R;
import phoneverify.PhoneVerifyActivity;

public class PhoneTest extends MainTestCase {

    /** Runs the verification stand-in that the bind-phone screen started and feeds its result back. */
    protected void verify(LoginActivity login, String number) {
        // Reads the activity most recently started by the login screen, so verify must come after
        // the form has started verification.
        Intent intent = shadowOf(login).getNextStartedActivity();
        PhoneVerifyActivity verify = Robolectric.buildActivity(PhoneVerifyActivity.class, intent).setup().get();
        // The number may contain spaces: "+91 98000 00002" comes back as "+919800000002" on the
        // form, the server and CallService.
        verify.getNumberEdit().setText(number);
        verify.getVerifyButton().performClick();
        deliver(login, verify);
    }

    /** Drawer bind phone, verification, server bind; the number reaches the screen, CallService and the drawer. */
    @Test
    public void bindPhoneFromDrawer() throws Exception {
        startMain();
        main.findViewById(R.id.set_phone_container).performClick(); // the Score tab's entry
        // The Score tab's entry starts an activity whose "type" extra is 3; the test checks only
        // that extra and does not follow the activity.
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
        main.onNavigationItemSelected(menu.findItem(R.id.navigation_bind_phone));
        LoginActivity login = next(LoginActivity.class);
        assertTrue(form(login) instanceof BindPhoneFragment);
        // The form starts verification on its own once shown, so the test waits until some
        // activity has been started before calling verify.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null); // verification opens by itself
        verify(login, "+91 98000 00002");
        assertEquals("My phone: +919800000002", ((TextView) login.findViewById(R.id.my_phone)).getText().toString());
        waitFor(login::isFinishing);
        // Reached only after the form finished, which happens once the server has accepted the
        // bind.
        assertEquals("+919800000002", me().phone);
        assertEquals("+919800000002", field(CallService.getInstance(), "phone"));
        waitFor(() -> menu.findItem(R.id.navigation_my_phone).isVisible());
        assertEquals("My phone: +919800000002", menu.findItem(R.id.navigation_my_phone).getTitle().toString());
    }

    /** My phone: a number of 8 characters is dropped; one bound to another account shows the server's message. */
    @Test
    public void shortNumberDroppedAndTakenNumberShowsServerMessage() throws Exception {
        // This second account already owns "+919800000001", so binding that number later must be
        // refused by the server.
        other("20000001", "two@mail.com", "+919800000001");
        startMain();
        // Changes the phone on the server and then syncs, so the app only shows the number once it
        // has fetched it; the wait below covers that fetch.
        me().phone = "+919800000003";
        account.AccountManager.getInstance().syncAccount();
        waitFor(() -> menu.findItem(R.id.navigation_my_phone).isVisible());
        main.onNavigationItemSelected(menu.findItem(R.id.navigation_my_phone));
        LoginActivity login = next(LoginActivity.class);
        // Each confirm click starts a new verification, which the following verify call consumes.
        click(login, R.id.bind_phone_confirm);
        verify(login, "12345678");
        click(login, R.id.bind_phone_confirm);
        verify(login, "+919800000001");
        waitFor(() -> "This phone number is bound to another account.".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the dropped 8-character number nor the refused one changed the stored phone.
        assertEquals("+919800000003", me().phone);
        assertEquals("My phone: +919800000003", ((TextView) login.findViewById(R.id.my_phone)).getText().toString());
    }
}
