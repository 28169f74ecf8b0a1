// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): the shared machinery of the
// stand-in's full-screen ads (load delivery, the show sequence, server-side verification).
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The base of the stand-in's full-screen ads. A show runs, each step posted on the main looper:
 * shown, impression and paid event at once; after SHOW_TIME_MS the ad has been watched: a rewarded
 * ad with verification options first POSTs them to the app's server (background thread), then
 * reports the reward; last the ad is dismissed.
 */
public abstract class StandInAd {

    public static final long LOAD_DELAY_MS = 100;
    public static final long SHOW_TIME_MS = 500;
    public static final long PAID_MICROS = 1500;

    /** What every filled request of the stand-in reports: the ad network's own adapter. */
    public static final ResponseInfo FILLED = new ResponseInfo(
            new AdapterResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", "AdMob Network"));

    private static final String TAG = "GmaStandIn";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Hands the loaded ad (or no fill, for an empty unit id) to the callback after a short delay. */
    public static <T> void deliver(String adUnitId, final AdLoadCallback<T> callback, final T ad) {
        final boolean fill = !adUnitId.isEmpty();
        MAIN.postDelayed(() -> {
            if (fill) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", new ResponseInfo(null)));
            }
        }, LOAD_DELAY_MS);
    }

    public ResponseInfo getResponseInfo() {
        return FILLED;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * rewardListener is null for ads without a reward; verification is null when no options were
     * set.
     */
    protected void show(final Activity activity, final OnUserEarnedRewardListener rewardListener,
                        final ServerSideVerificationOptions verification) {
        post(() -> {
            contentCallback.onAdShowedFullScreenContent();
            contentCallback.onAdImpression();
            if (paidListener != null) {
                paidListener.onPaidEvent(new AdValue(PAID_MICROS));
            }
        });
        MAIN.postDelayed(() -> {
            if (rewardListener == null) {
                contentCallback.onAdDismissedFullScreenContent();
            } else if (verification == null) {
                reward(rewardListener);
            } else {
                new Thread(() -> {
                    verify(activity, verification);
                    post(() -> reward(rewardListener));
                }, "gma-ssv").start();
            }
        }, SHOW_TIME_MS);
    }

    private void reward(OnUserEarnedRewardListener rewardListener) {
        rewardListener.onUserEarnedReward(new RewardItem() {
        });
        post(contentCallback::onAdDismissedFullScreenContent);
    }

    /** The ad network's server-side verification: tells the app's server who earned the reward. */
    private static void verify(Context context, ServerSideVerificationOptions options) {
        try {
            JSONObject body = new JSONObject().put("custom_data", options.getCustomData())
                    .put("user_id", options.getUserId());
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(context) + "ad_verify").openConnection();
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            Log.d(TAG, "ad_verify answered HTTP " + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            Log.w(TAG, "ad_verify failed: " + e);
        }
    }

    /** The app's callback URL: prefs "config" key server_url, else the string resource server_url. */
    private static String serverUrl(Context context) {
        String url = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("server_url", "");
        if (url.isEmpty()) {
            url = context.getString(context.getResources().getIdentifier("server_url", "string", context.getPackageName()));
        }
        return url;
    }
}
