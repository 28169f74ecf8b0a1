package config;

import android.content.Context;
import android.util.Log;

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

    private static final String TAG = "AdConfig";
    /** How long a loaded ad may wait to be shown. */
    public static final long DEFAULT_TIMEOUT = 60 * 60 * 1000L;

    protected final Context context;
    protected ConfigReader reader;
    protected final HashMap<String, AdPlacement> defaults = new HashMap<>();
    protected volatile HashMap<String, AdPlacement> placements = new HashMap<>();
    protected volatile long timeout = DEFAULT_TIMEOUT;

    public AdConfig(Context context) {
        this.context = context;
        // the SDK's published test unit ids
        addDefault("AppOpen", AdPlacement.TYPE_APP_OPEN, "ca-app-pub-3940256099942544/9257395921");
        addDefault("WatchVideoRewarded", AdPlacement.TYPE_REWARDED, "ca-app-pub-3940256099942544/5224354917");
        addDefault(AdUnits.PLACEMENT, AdPlacement.TYPE_INTERSTITIAL, "ca-app-pub-3940256099942544/1033173712");
        addDefault(AdUnits.CHECKIN, AdPlacement.TYPE_INTERSTITIAL, "ca-app-pub-3940256099942544/1033173712");
        addDefault(ads.AdPlacement.DEFAULT, AdPlacement.TYPE_INTERSTITIAL, "ca-app-pub-3940256099942544/1033173712");
        placements = new HashMap<>(defaults);
        attachReader();
        parse();
    }

    private void addDefault(String id, int type, String unitId) {
        defaults.put(id, new AdPlacement(id, type, unitId));
    }

    /**
     * The reader needs the remote config manager; where it does not exist yet the built-in
     * placements stand until a later prepare finds it.
     */
    private synchronized boolean attachReader() {
        if (reader != null) {
            return false;
        }
        if (RemoteConfigManager.peekInstance() == null) {
            return false;
        }
        reader = new ConfigReader(context, RemoteConfigManager.ConfigKey.ID_AdPosCfg);
        reader.addListener(this::parse);
        return true;
    }

    /** Rebuilds the placements from the built-in ones and the AdPosCfg value. */
    protected void parse() {
        HashMap<String, AdPlacement> map = new HashMap<>(defaults);
        long newTimeout = DEFAULT_TIMEOUT;
        ConfigReader r = reader;
        if (r != null) {
            try {
                JSONObject common = r.getObject("common");
                if (common != null && common.optLong("timeout", 0) > 0) {
                    newTimeout = common.optLong("timeout");
                }
                JSONObject list = r.getObject("placements");
                if (list != null) {
                    Iterator<String> ids = list.keys();
                    while (ids.hasNext()) {
                        String id = ids.next();
                        JSONObject item = list.optJSONObject(id);
                        if (item == null) {
                            continue;
                        }
                        AdPlacement base = defaults.get(id);
                        int type = item.optInt("type", base != null ? base.getType() : 0);
                        String unitId = item.optString("unit_id", base != null ? base.getUnitId() : "");
                        map.put(id, new AdPlacement(id, type, unitId));
                    }
                }
            } catch (Exception e) {
                // an unreadable config leaves the built-in placements
                Log.w(TAG, "AdPosCfg not read: " + e);
            }
        }
        timeout = newTimeout;
        placements = map;
    }

    /** Runs before a load: picks up the remote config if it became available since. */
    public void prepare(String placeId) {
        if (attachReader()) {
            parse();
        }
    }

    /** Never null: an unknown id gives a placement of type 0, which no loader handles. */
    public AdPlacement getPlacement(String placeId) {
        AdPlacement placement = placements.get(placeId);
        return placement != null ? placement : new AdPlacement(placeId, 0, "");
    }

    /** Expiry of a loaded ad, in ms. */
    public long getTimeout() {
        return timeout;
    }
}
