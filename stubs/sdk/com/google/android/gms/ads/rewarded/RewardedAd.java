// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.StandInAd;

/**
 * A rewarded ad. With verification options set, the reward is verified with the app's server
 * before it is reported to the app.
 */
public class RewardedAd extends StandInAd {

    private ServerSideVerificationOptions verificationOptions;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        deliver(adUnitId, loadCallback, new RewardedAd());
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.verificationOptions = options;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        show(activity, listener, verificationOptions);
    }
}
