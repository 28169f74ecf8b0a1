package core;

import org.json.JSONObject;

import app.config.ConfigReader;
import app.config.RemoteConfigManager;
import me.freecall.callindia.CallIndiaApplication;

/**
 * App switches read from the remote config: the app-open ad is on unless the AdPosCfg gives its
 * placement type 0. refresh() reads it again for the next start.
 */
public class AppConfig {

    private static AppConfig instance = null;

    protected final ConfigReader reader = new ConfigReader(CallIndiaApplication.getContext(),
            RemoteConfigManager.ConfigKey.ID_AdPosCfg);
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
        JSONObject placements = reader.getObject("placements");
        JSONObject appOpen = placements == null ? null : placements.optJSONObject("AppOpen");
        adEnabled = appOpen == null || appOpen.optInt("type", 1) != 0;
    }
}
