package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import account.AccountManager;
import admodel.AdResult;
import adunits.AdInstance;
import app.ads.admob.AdMobLoader;
import config.AdConfig;
import me.freecall.callindia.CallIndiaApplication;

/**
 * The app's ads, by placement id, over the AdMob loader. Calls may come from any thread; the work
 * runs on the main thread, as the ad SDK needs. After a show ends (closed or failed) the
 * placement is loaded again, so the next request finds an ad.
 */
public class AdManager {

    private static final String TAG = "AdManager";
    private static AdManager instance;

    protected final AdConfig config;
    protected final AdMobLoader loader;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Callbacks of loadAd waiting for their placement's ad, to show it. Main thread only. */
    protected final HashMap<String, ArrayList<PendingShow>> pending = new HashMap<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    protected AdManager() {
        Context context = CallIndiaApplication.getContext();
        config = new AdConfig(context);
        loader = new AdMobLoader(context, config);
        loader.initialize();
    }

    /** The placements as the remote config gives them. */
    public AdConfig getConfig() {
        return config;
    }

    /** A loaded, unexpired ad of the placement is waiting. */
    public boolean isAdReady(String placeId) {
        return loader.isAdReady(placeId);
    }

    /**
     * Loads the placement's ad. With a callback the ad is shown as soon as it is available (at
     * once when one is waiting) and the callback hears the outcome: onAdCompleted after it closed,
     * onAdFailed when it could not be loaded or shown. With null it only loads.
     */
    public void loadAd(final Activity activity, final String placeId, final AdCallback callback) {
        runOnMain(() -> {
            if (callback != null) {
                ArrayList<PendingShow> list = pending.get(placeId);
                if (list == null) {
                    list = new ArrayList<>();
                    pending.put(placeId, list);
                }
                list.add(new PendingShow(activity, callback));
            }
            loader.loadAd(activity, placeId, new LoadListener(placeId));
        });
    }

    /** Shows the placement's waiting ad; without one the callback hears onAdFailed. */
    public void showAd(final Activity activity, final String placeId, final AdCallback callback) {
        runOnMain(() -> show(activity, placeId, callback));
    }

    /**
     * Shows a rewarded placement's ad, first giving the loaded ad its server-side verification:
     * the custom data (the order) and the user id, which the ad network passes to the server when
     * the reward is earned. placement (the ad unit the reward is for) is not needed here.
     */
    public void showRewarded(final Activity activity, final String placeId, final AdCallback callback,
                             final String customData, final String placement) {
        runOnMain(() -> {
            loader.setRewardVerification(placeId, customData, AccountManager.getInstance().getUserId());
            show(activity, placeId, callback);
        });
    }

    protected void show(Activity activity, String placeId, AdCallback callback) {
        loader.showAd(activity, placeId, new ShowListener(activity, placeId, callback));
    }

    protected void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private ArrayList<PendingShow> takePending(String placeId) {
        ArrayList<PendingShow> list = pending.remove(placeId);
        return list != null ? list : new ArrayList<PendingShow>();
    }

    protected static final class PendingShow {

        final Activity activity;
        final AdCallback callback;

        PendingShow(Activity activity, AdCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }
    }

    /** Every load goes through one of these: its outcome serves the callbacks waiting for it. */
    protected class LoadListener extends AdCallback {

        private final String placeId;

        LoadListener(String placeId) {
            this.placeId = placeId;
        }

        @Override
        public void onAdAvailable(AdInstance ad) {
            onAdLoaded(ad);
        }

        @Override
        public void onAdLoaded(AdInstance ad) {
            for (PendingShow p : takePending(placeId)) {
                show(p.activity, placeId, p.callback);
            }
        }

        @Override
        public void onAdLoadFailed(AdInstance ad, int code, String message) {
            Log.d(TAG, "load failed " + placeId + ": " + code + " " + message);
            for (PendingShow p : takePending(placeId)) {
                p.callback.onAdFailed(ad, code, message);
            }
        }
    }

    /**
     * Passes a shown ad's close or failure to the caller's callback (the only events the app's
     * callbacks take), then loads the placement again.
     */
    protected class ShowListener extends AdCallback {

        private final Activity activity;
        private final String placeId;
        private final AdCallback callback;

        ShowListener(Activity activity, String placeId, AdCallback callback) {
            this.activity = activity;
            this.placeId = placeId;
            this.callback = callback;
        }

        @Override
        public void onAdClosed(AdInstance ad) {
            if (callback != null) {
                callback.onAdClosed(ad);
                callback.onAdCompleted((AdResult) ad);
            }
            reload();
        }

        @Override
        public void onAdShowFailed(AdInstance ad, int code, String message) {
            if (callback != null) {
                callback.onAdFailed(ad, code, message);
            }
            reload();
        }

        private void reload() {
            loader.loadAd(activity, placeId, new LoadListener(placeId));
        }
    }
}
