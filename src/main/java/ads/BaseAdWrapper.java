package ads;

import android.os.SystemClock;

import admodel.AdResult;
import config.AdPlacement;

/**
 * The state of one ad of a placement, from its load to its close. The loader sets the load
 * fields; the show callbacks record what happened (shown, clicked, rewarded, closed), which the UI
 * reads through AdResult. The loader also names the ad's source and the mediation adapter that
 * filled it.
 */
public abstract class BaseAdWrapper implements AdResult {

    // states
    public static final int STATE_LOADED = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_FAILED = 3;

    protected String placeId;
    protected AdPlacement placement;
    protected int state;
    protected long loadTime;
    /** How long after loadTime the ad stays showable, in ms. */
    protected long expireTime;
    /** SystemClock.elapsedRealtime() when shown / closed; 0 when not yet. */
    protected long showTime;
    protected long closeTime;
    protected boolean clicked;
    protected boolean rewarded;
    protected String source;
    protected String adapterClassName;
    protected String adapterName;

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPlacement(AdPlacement placement) {
        this.placement = placement;
    }

    public String getUnitId() {
        return placement.getUnitId();
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setAdapterClassName(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public void setAdapterName(String adapterName) {
        this.adapterName = adapterName;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    /** The expiry as a duration from the load time (the config's timeout). */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    public boolean isExpired() {
        return state == STATE_LOADED && System.currentTimeMillis() - loadTime >= expireTime;
    }

    /** Loaded (the ad is set before the state), not expired and not yet shown. */
    public boolean isAvailable() {
        return state == STATE_LOADED && !isExpired() && showTime == 0 && closeTime == 0;
    }

    /**
     * The loader calls this from the ad's click callbacks: the user acted on the shown ad, so it
     * records the click.
     */
    public void markClicked() {
        clicked = true;
    }

    /** The ad went on screen (shown / impression): the elapsed time counts from the first call. */
    public void markShowing() {
        if (showTime == 0) {
            showTime = SystemClock.elapsedRealtime();
        }
    }

    /** The ad left the screen (dismissed, or failed to show). */
    public void markClosed() {
        if (closeTime == 0) {
            closeTime = SystemClock.elapsedRealtime();
        }
    }

    public void markRewarded() {
        rewarded = true;
    }

    @Override
    public long getElapsed() {
        if (showTime == 0) {
            return 0;
        }
        return (closeTime != 0 ? closeTime : SystemClock.elapsedRealtime()) - showTime;
    }

    @Override
    public boolean isClicked() {
        return clicked;
    }

    @Override
    public boolean isRewarded() {
        return rewarded;
    }

    @Override
    public int getAdType() {
        return placement.getType();
    }
}
