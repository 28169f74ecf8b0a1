// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads.mediation;

import android.content.Context;

/** A mediated interstitial ad the SDK shows through its adapter. */
public interface MediationInterstitialAd {
    void showAd(Context context);
}
