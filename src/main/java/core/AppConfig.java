package core;

/**
 * App switches. The app-open ad is always enabled: no server feature turns it off, so there is
 * nothing to refresh.
 */
public class AppConfig {

    private static AppConfig instance = null;

    public static synchronized AppConfig get() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public boolean isAdEnabled() {
        return true;
    }

    public void refresh() {
    }
}
