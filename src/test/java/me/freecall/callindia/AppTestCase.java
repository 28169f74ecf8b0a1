package me.freecall.callindia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import account.AccountManager;
import account.PrefsManager;
import me.freecall.callindia.ui.MainActivity;
import server.BackendServer;

/**
 * Runs the server stand-in for each test and points the app at it. The app's singletons are
 * dropped after each test, so the next test's application starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    protected static final String[] SINGLETONS = { "account.AccountManager", "account.PrefsManager",
            "account.ReferrerTracker", "app.config.RemoteConfigManager", "call.CallService",
            "util.KeyTonePlayer", "z5.CallRecordStore", "ads.AdManager", "billing.BillingManager",
            "tracking.FeatureFlags", "tracking.TouchTracker", "core.AppConfig",
            "me.freecall.callindia.ui.MainActivity", "com.xcall.sipsdk.SipSdk",
            "com.google.firebase.FirebaseApp", "com.google.firebase.remoteconfig.FirebaseRemoteConfig",
            "com.google.firebase.analytics.FirebaseAnalytics", "com.google.android.ump.UserMessagingPlatform",
            "com.android.billingclient.api.BillingClient" };

    protected BackendServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start();
        PrefsManager.getInstance().putString("server_url", server.getUrl()).commit();
    }

    @After
    public void stopServer() throws Exception {
        // the app's own threads (start-up, account worker) finish before their singletons go
        long end = System.currentTimeMillis() + 5000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        ExecutorService executor = (ExecutorService) field(AccountManager.getInstance(), "worker");
        executor.shutdown();
        executor.awaitTermination(30, TimeUnit.SECONDS);
        server.stop();
        setField(CallIndiaApplication.class, "currentActivity", new WeakReference<Activity>(null));
        setField(CallIndiaApplication.class, "topActivity", new WeakReference<Activity>(null));
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }

    /**
     * Starts the main screen with the microphone granted and waits until its start-up thread and
     * the account requests it made are done, so none lands after a step of the test.
     */
    protected MainActivity startMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor(() -> field(main, "noticeManager") != null);
        ((ExecutorService) field(AccountManager.getInstance(), "worker")).submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Builds the activity of the given class that the app started last from the given one. */
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        for (Intent it; (it = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (it.getComponent() != null && it.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, it).setup().get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** A field of an object, or a static field when the owner is a class. */
    protected static Object field(Object owner, String name) throws Exception {
        return reflect(owner, name).get(owner instanceof Class ? null : owner);
    }

    protected static void setField(Object owner, String name, Object value) throws Exception {
        reflect(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    private static Field reflect(Object owner, String name) throws Exception {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Sets a static flag of CallIndiaApplication (appMode, callRateHidden); the test sets it back. */
    protected static void flag(String name, Object value) throws Exception {
        setField(CallIndiaApplication.class, name, value);
    }

    /** Runs the main looper (50 ms of its clock per turn) until the condition holds, while the app's threads work. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
