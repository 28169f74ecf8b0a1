/*
 * Extends AppTestCase with the main-activity steps that the login and phone tests share. startMain
 * keeps the drawer menu and drops the splash intent, so later next() calls read the activity the
 * test itself triggered. The other helpers read drawer header fields, look up or add accounts on
 * the test server, fill and click views, and hand a finished activity's result back. Clicks and
 * delivered results idle the main looper, so the UI work they post has run before a test asserts.
 */
package me.freecall.callindia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;

import account.AccountManager;
import me.freecall.callindia.ui.MainActivity;
import me.freecall.indiacall.R;
import server.BackendServer;

/** Starts the main screen with its account and offers the steps the account tests share. */
public abstract class MainTestCase extends AppTestCase {

    /**
     * Drawer menu of the navigation view; it stays null until startMain has run.
     */
    protected Menu menu;

    @Override
    protected MainActivity startMain() throws Exception {
        super.startMain();
        menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // The main activity starts a splash on launch; taking it off the queue here keeps next()
        // from finding it.
        shadowOf(main).getNextStartedActivity(); // the splash
        return main;
    }

    protected String header(int id) {
        TextView view = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(id);
        // A hidden header field reads as "", so tests can assert "" for a value that is not shown.
        return view.getVisibility() == android.view.View.VISIBLE ? view.getText().toString() : "";
    }

    protected BackendServer.Account me() {
        // Looks up the server account under the user id the app currently holds; it returns null
        // if the server has no such account.
        return server.accounts.get(AccountManager.getInstance().getUserId());
    }

    /**
     * Every account added here has the password "secret2" and 3100 credits; put replaces any
     * account already stored under the same id.
     */
    protected BackendServer.Account other(String id, String email, String phone) {
        BackendServer.Account a = new BackendServer.Account();
        a.userId = id;
        a.email = email;
        a.password = "secret2";
        a.phone = phone;
        a.credits = 3100;
        server.accounts.put(id, a);
        return a;
    }

    /** Builds the activity started last. */
    protected <T extends Activity> T next(Class<T> cls) {
        Intent started = shadowOf(main).getNextStartedActivity();
        // Fails unless the next started activity is of the expected class; if nothing was started,
        // started is null and the call throws.
        org.junit.Assert.assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    protected static Object form(Activity login) {
        // Returns whichever fragment sits in login_fragment_content, so tests can tell which form
        // is showing.
        return login.getFragmentManager().findFragmentById(R.id.login_fragment_content);
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper, such as toasts and fragment
        // switches, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished activity's result back to its starter. */
    protected void deliver(Activity from, Activity done) {
        // Passes the original intent, result code and result data, as if the finished activity had
        // returned to its starter.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

}
