package config;

/**
 * One ad placement (by the id the app asks for): the ad type and the ad unit id it loads from.
 */
public class AdPlacement {

    // ad types
    public static final int TYPE_APP_OPEN = 1;
    public static final int TYPE_INTERSTITIAL = 2;
    public static final int TYPE_REWARDED = 8;

    protected final int type;
    protected final String unitId;

    public AdPlacement(int type, String unitId) {
        this.type = type;
        this.unitId = unitId;
    }

    /** 0 for a placement nobody configured. */
    public int getType() {
        return type;
    }

    public String getUnitId() {
        return unitId;
    }
}
