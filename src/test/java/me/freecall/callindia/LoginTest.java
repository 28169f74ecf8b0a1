/*
 * Drives the login screen opened from the main activity's drawer header through three account
 * flows: registering an email on the current account, field checks followed by a rejected
 * password, and logging in as a second account. Each test starts the main screen, clicks the
 * header's login link and builds the LoginActivity it started. It then fills and clicks fields
 * through the MainTestCase helpers and checks the test server's accounts, the drawer header and
 * menu, the latest toast and CallService.
 */
package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ui.BindEmailFragment;
import call.CallService;
import app.ui.LoginFragment;
import me.freecall.callindia.ui.LoginActivity;
import me.freecall.indiacall.R;

public class LoginTest extends MainTestCase {

    /** The header's login link opens the register form, which binds the email to this account. */
    @Test
    public void registerFromHeaderLinkBindsEmail() throws Exception {
        // startMain also removes the splash intent, so the next() call below reads the login
        // activity that the header click started.
        startMain();
        main.findViewById(R.id.login).performClick();
        LoginActivity login = next(LoginActivity.class);
        // The register (bind email) form is what opens first; the other tests reach the login form
        // through link_login.
        assertTrue(form(login) instanceof BindEmailFragment);
        type(login, R.id.bind_email, "me@mail.com");
        type(login, R.id.bind_email_password, "secret1");
        type(login, R.id.bind_email_password_confirm, "secret1");
        click(login, R.id.bind_email_confirm);
        // The bind request is answered off the main thread, so the server account is read only
        // after the activity has finished.
        waitFor(login::isFinishing);
        assertEquals("me@mail.com", me().email);
        // MainActivity refreshes its header only after it receives LoginActivity's result, which
        // Robolectric does not pass back by itself.
        deliver(main, login);
        assertEquals("me@mail.com", header(R.id.email));
        assertEquals("Bind email success!", ShadowToast.getTextOfLatestToast());
    }

    /** Email without text before "@", a short password, an unequal confirmation: toasts, nothing sent. */
    @Test
    public void fieldChecksSendNothingAndWrongPasswordShowsServerMessage() throws Exception {
        // The second account has the password "secret2" set by other(), so "secret9" below is
        // rejected by the server, not by the form.
        other("20000001", "two@mail.com", "");
        startMain();
        main.findViewById(R.id.login).performClick();
        LoginActivity login = next(LoginActivity.class);
        // Each row holds the email, password, confirmation and expected toast; click() idles the
        // main looper, so each toast can be read right after its click.
        String[][] bad = { { "@mail.com", "secret1", "secret1", "The email is invalide." },
                { "a@mail.com", "12345", "12345", "The password length should not less 6." },
                { "a@mail.com", "secret1", "secret9", "The password not equal confirm password." } };
        for (String[] b : bad) {
            type(login, R.id.bind_email, b[0]);
            type(login, R.id.bind_email_password, b[1]);
            type(login, R.id.bind_email_password_confirm, b[2]);
            click(login, R.id.bind_email_confirm);
            assertEquals(b[3], ShadowToast.getTextOfLatestToast());
        }
        // Switches the same activity to the login form; the fields typed above belong to the
        // register form.
        click(login, R.id.link_login);
        assertTrue(form(login) instanceof LoginFragment);
        type(login, R.id.login_email, "two@mail.com");
        type(login, R.id.login_password, "secret9");
        click(login, R.id.login_confirm);
        // The server's rejection arrives asynchronously, so the test polls for its toast text
        // instead of reading it once.
        waitFor(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
        // the requests run in order, so a bind sent above would have been served by now
        assertEquals("", me().email);
        // A failed login leaves the screen open, and the register link still switches back.
        assertTrue(!login.isFinishing());
        click(login, R.id.link_register);
        assertTrue(form(login) instanceof BindEmailFragment);
    }

    /** Login with another account's email: MainActivity switches to it everywhere. */
    @Test
    public void loginSwitchesAccountAndRefreshesMain() throws Exception {
        // other() gives this account 3100 credits and a phone number, which the menu assertions
        // below expect to see after the switch.
        other("20000001", "two@mail.com", "+919800000001");
        startMain();
        main.findViewById(R.id.login).performClick();
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.link_login);
        type(login, R.id.login_email, "two@mail.com");
        type(login, R.id.login_password, "secret2");
        click(login, R.id.login_confirm);
        waitFor(login::isFinishing);
        deliver(main, login);
        assertEquals("Login success.", ShadowToast.getTextOfLatestToast());
        assertEquals("User ID: 20000001", header(R.id.uid));
        assertEquals("two@mail.com", header(R.id.email));
        assertEquals("Credits: 3100", menu.findItem(R.id.navigation_balance).getTitle().toString());
        assertEquals("My phone: +919800000001", menu.findItem(R.id.navigation_my_phone).getTitle().toString());
        assertTrue(menu.findItem(R.id.navigation_my_phone).isVisible() && menu.findItem(R.id.navigation_logout).isVisible());
        // CallService has to carry the new account's phone and token too, not only the visible
        // drawer.
        assertEquals("+919800000001", field(CallService.getInstance(), "phone"));
        assertEquals(server.accounts.get("20000001").token, field(CallService.getInstance(), "token"));
    }
}
