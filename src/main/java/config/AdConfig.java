package config;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import ads.AdUnits;
import app.config.ConfigReader;
import app.config.RemoteConfigManager;

/**
 * The ad placements, from the remote config key AdPosCfg:
 * <pre>
 * {"common": {"timeout": 3600000},
 *  "placements": {"AppOpen": {"type": 1, "unit_id": "ca-app-pub-.../..."}, ...}}
 * </pre>
 * A placement in the config replaces the built-in one of the same id (a missing field keeps the
 * built-in value); ids the config does not name keep their built-in placement. The config is
 * parsed again whenever the remote config changes.
 */
public class AdConfig {

    /** How long a loaded ad may wait to be shown. */
    public static final long DEFAULT_TIMEOUT = 60 * 60 * 1000L;

    protected final ConfigReader reader;
    protected final HashMap<String, AdPlacement> defaults = new HashMap<>();
    protected volatile HashMap<String, AdPlacement> placements = new HashMap<>();
    protected volatile long timeout = DEFAULT_TIMEOUT;

    /**
     * The remote config manager exists from the application's start on, so the reader is made
     * here.
     */
    public AdConfig(Context context) {
        // the SDK's published test unit ids
        addDefault("AppOpen", AdPlacement.TYPE_APP_OPEN, "ca-app-pub-3940256099942544/9257395921");
        addDefault("WatchVideoRewarded", AdPlacement.TYPE_REWARDED, "ca-app-pub-3940256099942544/5224354917");
        addDefault(AdUnits.PLACEMENT, AdPlacement.TYPE_INTERSTITIAL, "ca-app-pub-3940256099942544/1033173712");
        addDefault(AdUnits.CHECKIN, AdPlacement.TYPE_INTERSTITIAL, "ca-app-pub-3940256099942544/1033173712");
        reader = new ConfigReader(context, RemoteConfigManager.ConfigKey.ID_AdPosCfg);
        reader.addListener(this::parse);
        parse();
    }

    private void addDefault(String id, int type, String unitId) {
        defaults.put(id, new AdPlacement(type, unitId));
    }

    /** Rebuilds the placements from the built-in ones and the AdPosCfg value. */
    protected void parse() {
        HashMap<String, AdPlacement> map = new HashMap<>(defaults);
        long newTimeout = DEFAULT_TIMEOUT;
        JSONObject common = reader.getObject("common");
        if (common != null && common.optLong("timeout", 0) > 0) {
            newTimeout = common.optLong("timeout");
        }
        JSONObject list = reader.getObject("placements");
        if (list != null) {
            Iterator<String> ids = list.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject item = list.optJSONObject(id);
                AdPlacement base = defaults.get(id);
                int type = item.optInt("type", base != null ? base.getType() : 0);
                String unitId = item.optString("unit_id", base != null ? base.getUnitId() : "");
                map.put(id, new AdPlacement(type, unitId));
            }
        }
        timeout = newTimeout;
        placements = map;
    }

    /** Runs before a load: the placements are read again from the current config. */
    public void prepare(String placeId) {
        parse();
    }

    /** Never null: an unknown id gives a placement of type 0, which no loader handles. */
    public AdPlacement getPlacement(String placeId) {
        AdPlacement placement = placements.get(placeId);
        return placement != null ? placement : new AdPlacement(0, "");
    }

    /** Expiry of a loaded ad, in ms. */
    public long getTimeout() {
        return timeout;
    }
}
