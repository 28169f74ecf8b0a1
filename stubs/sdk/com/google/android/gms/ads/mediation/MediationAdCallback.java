// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads.mediation;

/** Events an adapter reports for a mediated ad. */
public interface MediationAdCallback {

    void reportAdClicked();

    void reportAdImpression();

    void onAdOpened();

    void onAdClosed();
}
