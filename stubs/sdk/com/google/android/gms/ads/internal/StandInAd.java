// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): the shared machinery of the
// stand-in's full-screen ads (load delivery, the show sequence, server-side verification).
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One full-screen ad of the stand-in. A show runs, each step posted on the main looper: shown,
 * impression and paid event at once; after SHOW_TIME_MS the ad has been watched: a rewarded ad
 * with verification options first POSTs them to the app's server (background thread), then
 * reports the reward; last the ad is dismissed.
 */
public final class StandInAd {

    public static final long LOAD_DELAY_MS = 100;
    public static final long SHOW_TIME_MS = 500;
    public static final long PAID_MICROS = 1500;

    private static final String TAG = "GmaStandIn";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger RESPONSE_IDS = new AtomicInteger();
    private static volatile Context appContext;

    private final ResponseInfo responseInfo;
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    public StandInAd() {
        this.responseInfo = newResponseInfo(true);
    }

    public static void setContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        MAIN.postDelayed(runnable, delayMs);
    }

    /** Any non-empty unit id fills. */
    public static boolean canFill(String adUnitId) {
        return adUnitId != null && !adUnitId.isEmpty();
    }

    public static ResponseInfo newResponseInfo(boolean filled) {
        AdapterResponseInfo adapter = filled
                ? new AdapterResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", "AdMob Network")
                : null;
        return new ResponseInfo("standin-" + RESPONSE_IDS.incrementAndGet(), adapter);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN, null,
                newResponseInfo(false));
    }

    /** Hands the loaded ad (or no fill, for an empty unit id) to the callback after a short delay. */
    public static <T> void deliver(Context context, String adUnitId, final AdLoadCallback<T> callback, final T ad) {
        setContext(context);
        final boolean fill = canFill(adUnitId);
        postDelayed(() -> {
            if (callback == null) {
                return;
            }
            if (fill) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(noFill());
            }
        }, LOAD_DELAY_MS);
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * Shows the ad once; a second show fails with "ad reused". rewardListener is null for ads
     * without a reward; verification is null when no options were set.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener,
                     final ServerSideVerificationOptions verification) {
        if (shown || activity == null) {
            final AdError error = shown
                    ? new AdError(FullScreenContentCallback.ERROR_CODE_AD_REUSED, "The ad has already been shown.", MobileAds.ERROR_DOMAIN)
                    : new AdError(FullScreenContentCallback.ERROR_CODE_APP_NOT_FOREGROUND, "No activity to show the ad in.", MobileAds.ERROR_DOMAIN);
            post(() -> {
                if (contentCallback != null) {
                    contentCallback.onAdFailedToShowFullScreenContent(error);
                }
            });
            return;
        }
        shown = true;
        setContext(activity);
        post(() -> {
            if (contentCallback != null) {
                contentCallback.onAdShowedFullScreenContent();
                contentCallback.onAdImpression();
            }
            if (paidListener != null) {
                paidListener.onPaidEvent(new AdValue(AdValue.PRECISION_PRECISE, "USD", PAID_MICROS));
            }
        });
        postDelayed(() -> {
            if (rewardListener == null) {
                dismiss();
            } else if (verification == null) {
                reward(rewardListener);
            } else {
                new Thread(() -> {
                    verify(verification);
                    post(() -> reward(rewardListener));
                }, "gma-ssv").start();
            }
        }, SHOW_TIME_MS);
    }

    private void reward(OnUserEarnedRewardListener rewardListener) {
        rewardListener.onUserEarnedReward(new Reward("reward", 1));
        post(this::dismiss);
    }

    private void dismiss() {
        if (contentCallback != null) {
            contentCallback.onAdDismissedFullScreenContent();
        }
    }

    /** The ad network's server-side verification: tells the app's server who earned the reward. */
    private static void verify(ServerSideVerificationOptions options) {
        String base = serverUrl();
        if (base.isEmpty()) {
            Log.w(TAG, "no server_url: reward not verified");
            return;
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("custom_data", options.getCustomData());
            body.put("user_id", options.getUserId());
            byte[] data = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + "ad_verify").openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                while (in.read(buf) >= 0) {
                    // drain the reply
                }
                in.close();
            }
            Log.d(TAG, "ad_verify answered HTTP " + code);
        } catch (Exception e) {
            Log.w(TAG, "ad_verify failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The app's callback URL: prefs "config" key server_url, else the string resource server_url. */
    private static String serverUrl() {
        Context context = appContext;
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String url = prefs.getString("server_url", "");
        if (url == null || url.isEmpty()) {
            int id = context.getResources().getIdentifier("server_url", "string", context.getPackageName());
            url = id != 0 ? context.getString(id) : "";
        }
        return url;
    }

    private static final class Reward implements RewardItem {

        private final String type;
        private final int amount;

        Reward(String type, int amount) {
            this.type = type;
            this.amount = amount;
        }

        @Override
        public int getAmount() {
            return amount;
        }

        @Override
        public String getType() {
            return type;
        }
    }
}
