package core;

import ads.AdManager;

/**
 * App switches read from the ad config: the app-open ad is on unless the AdPosCfg gives its
 * placement type 0. refresh() reads it again for the next start.
 */
public class AppConfig {

    private static AppConfig instance = null;

    protected boolean adEnabled = true;

    public static synchronized AppConfig get() {
        if (instance == null) {
            instance = new AppConfig();
            instance.refresh();
        }
        return instance;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public void refresh() {
        adEnabled = AdManager.getInstance().getConfig().getPlacement("AppOpen").getType() != 0;
    }
}
