package app.ads.admob;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import ads.AdWrapper;
import ads.BaseAdWrapper;
import ads.NativeAdHolder;
import adunits.AdInstance;
import config.AdConfig;

/**
 * Base of an ad network's loader: holds the context and the placement config and the last failure
 * per placement. The network's loader does the loading and showing.
 */
public abstract class BaseAdAdapter {

    private final Context context;
    private final AdConfig config;
    private final HashMap<String, Failure> failures = new HashMap<>();

    /**
     * Events of a placement's ad. The ad argument may be null where no ad exists for a request.
     */
    public interface AdEventListener {

        /** A load for the placement is already in flight; its outcome goes to that load's listener. */
        void onAdLoading(AdInstance ad);

        /** A loaded ad was already waiting; no request was made. */
        void onAdAvailable(AdInstance ad);

        void onAdLoaded(AdInstance ad);

        void onAdLoadFailed(AdInstance ad, int code, String message);

        void onAdShown(AdInstance ad);

        void onAdShowFailed(AdInstance ad, int code, String message);

        void onAdClicked(AdInstance ad);

        void onAdClosed(AdInstance ad);

        /** revenue: the paid value in micros / 1000. */
        void onAdRevenue(AdInstance ad, float revenue);
    }

    /** A failure: the code and its message. */
    public static final class Failure {

        private final int code;
        private final String message;

        public Failure(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int code() {
            return code;
        }

        public String message() {
            return message;
        }
    }

    protected BaseAdAdapter(Context context, AdConfig config) {
        this.context = context;
        this.config = config;
    }

    public Context getContext() {
        return context;
    }

    public AdConfig getConfig() {
        return config;
    }

    public abstract void initialize();

    public abstract boolean isAdReady(String placeId);

    public abstract void loadAd(Activity activity, String placeId, AdEventListener listener);

    public abstract void setRewardVerification(String placeId, String customData, String userId);

    public abstract void showAd(Activity activity, String placeId, AdEventListener listener);

    public abstract NativeAdHolder getNativeAd(String placeId, AdEventListener listener);

    /** An ad-less wrapper of the placement, for reporting a request that has no ad. */
    protected BaseAdWrapper createWrapper(String placeId) {
        AdWrapper<Object> wrapper = new AdWrapper<>(null);
        wrapper.setPlaceId(placeId);
        wrapper.setPlacement(config.getPlacement(placeId));
        wrapper.setState(BaseAdWrapper.STATE_FAILED);
        return wrapper;
    }

    /** The last failure recorded for the placement, or null. */
    protected Failure getFailure(String placeId) {
        synchronized (failures) {
            return failures.get(placeId);
        }
    }

    /** Records the placement's last failure; a later show with nothing to show reports it. */
    public void reportFailure(String placeId, int code, String message) {
        synchronized (failures) {
            failures.put(placeId, new Failure(code, message));
        }
    }

    protected boolean initialized;

    /** The network's loader reports its SDK's start. */
    protected void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
