package config;

/**
 * One ad placement: the id the app asks for, the ad type and the ad unit id it loads from.
 */
public class AdPlacement {

    // ad types
    public static final int TYPE_APP_OPEN = 1;
    public static final int TYPE_INTERSTITIAL = 2;
    public static final int TYPE_NATIVE = 4;
    public static final int TYPE_REWARDED = 8;
    public static final int TYPE_REWARDED_INTERSTITIAL = 16;

    protected final String id;
    protected final int type;
    protected final String unitId;

    public AdPlacement(String id, int type, String unitId) {
        this.id = id;
        this.type = type;
        this.unitId = unitId == null ? "" : unitId;
    }

    public String getId() {
        return id;
    }

    /** 0 for a placement nobody configured. */
    public int getType() {
        return type;
    }

    public String getUnitId() {
        return unitId;
    }
}
