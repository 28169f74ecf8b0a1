package core;

import account.PrefsManager;

/**
 * App switches that come from the server's features and are kept in the prefs. Read once and
 * re-read on refresh().
 */
public class AppConfig {

    /** Prefs key of the app-open ad switch; absent means enabled. */
    public static final String KEY_AD_ENABLED = "app_open_ad_enabled";

    private static AppConfig instance = null;

    private volatile boolean adEnabled = true;

    private AppConfig() {
        refresh();
    }

    public static synchronized AppConfig get() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public void refresh() {
        adEnabled = PrefsManager.getInstance().getBoolean(KEY_AD_ENABLED, true);
    }
}
