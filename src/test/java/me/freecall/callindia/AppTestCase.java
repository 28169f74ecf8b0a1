package me.freecall.callindia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account.AccountManager;
import account.PrefsManager;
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
            "com.google.android.gms.ads.internal.StandInAd", "com.android.billingclient.api.BillingClient" };

    protected BackendServer server;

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
        Field worker = AccountManager.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ExecutorService executor = (ExecutorService) worker.get(AccountManager.getInstance());
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        server.stop();
        for (String name : new String[] { "currentActivity", "topActivity" }) {
            Field field = CallIndiaApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, new WeakReference<Activity>(null));
        }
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
