package me.freecall.callindia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.lang.ref.WeakReference;

import app.config.RemoteConfigManager;

/**
 * The app's Application: starts Firebase and the remote config, and keeps the application
 * context and the activity that dialogs are shown on.
 */
public class CallIndiaApplication extends Application {

    protected static int appMode = 1;
    protected static boolean showCountryCode = true;
    protected static boolean callRateHidden = false;

    private static Context context = null;
    // The main screen, and an activity shown above it (e.g. the check-in screen). Weak, so a
    // finished activity is not kept alive.
    private static WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
    private static WeakReference<Activity> topActivity = new WeakReference<Activity>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        FirebaseApp.initializeApp(this);
        RemoteConfigManager.getInstance(this).initialize();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The top activity if one is set, else the current (main) activity; null when none.
     */
    public static Activity getActivity() {
        Activity top = topActivity.get();
        if (top != null) {
            return top;
        }
        return currentActivity.get();
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    public static void setTopActivity(Activity activity) {
        topActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Clears the top activity only if it is the given one.
     */
    public static void removeTopActivity(Activity activity) {
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<Activity>(null);
        }
    }

    public static int getAppMode() {
        return appMode;
    }

    public static boolean isShowCountryCode() {
        return showCountryCode;
    }

    public static boolean isCallRateHidden() {
        return callRateHidden;
    }
}
