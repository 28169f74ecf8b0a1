package tracking;

import account.PrefsManager;

/**
 * The server's feature flag for the install-apps entry (account event 22). AccountManager sets
 * it; the value is kept in the prefs so it holds across starts. Off until the server turns it on.
 */
public class FeatureFlags {

    private static final String KEY = "feature_install_entry";

    private static FeatureFlags instance = null;

    public static synchronized FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    public boolean isEnabled() {
        return PrefsManager.getInstance().getBoolean(KEY, false);
    }

    public void setEnabled(boolean enabled) {
        PrefsManager.getInstance().putBoolean(KEY, enabled);
    }
}
