package me.freecall.callindia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import account.AccountManager;
import me.freecall.callindia.ui.MainActivity;

/** Starts the main screen with the microphone granted and the server's account and session loaded. */
public abstract class CallTestCase extends AppTestCase {

    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    /** Waits for the end of the start-up thread (its last step makes sessionTimer), so the session token is final. */
    protected void launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        Field started = MainActivity.class.getDeclaredField("sessionTimer");
        started.setAccessible(true);
        waitFor(() -> AccountManager.getInstance().getCredits() > 0 && started.get(main) != null);
        shadowOf(main).clearNextStartedActivities();
    }

    /** Lets the account worker finish this test's requests, so no reply lands in the next test's preferences. */
    @After
    public void drainAccountWorker() throws Exception {
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Field worker = AccountManager.class.getDeclaredField("worker");
            worker.setAccessible(true);
            ExecutorService executor = (ExecutorService) worker.get(instance.get(null));
            executor.shutdown();
            executor.awaitTermination(30, TimeUnit.SECONDS);
        }
    }

    /** The dialpad's call key hands the number to MainActivity; the activity it started, or null. */
    protected Intent dial(String number) {
        main.onDialNumber(number);
        return shadowOf(main).getNextStartedActivity();
    }

    /** A call screen intent's extras: number, ccode, cname, call_rate, balance, from. */
    protected static String extras(Intent call) {
        return call.getStringExtra("number") + " " + call.getStringExtra("ccode") + " " + call.getStringExtra("cname")
                + " " + call.getIntExtra("call_rate", 0) + " " + call.getIntExtra("balance", 0) + " "
                + call.getIntExtra("from", 0);
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Sets a static flag of CallIndiaApplication (appMode, callRateHidden). */
    protected static void flag(String name, Object value) throws Exception {
        Field field = CallIndiaApplication.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
