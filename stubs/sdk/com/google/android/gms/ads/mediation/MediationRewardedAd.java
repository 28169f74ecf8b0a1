// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads.mediation;

import android.content.Context;

/** A mediated rewarded ad the SDK shows through its adapter. */
public interface MediationRewardedAd {
    void showAd(Context context);
}
