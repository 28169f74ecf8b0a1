// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads.nativead;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.StandInAd;

/**
 * A loaded native ad. The app renders it itself, so its impression and click are raised by the
 * app through recordImpression and performClick, which reach the load's AdListener.
 */
public class NativeAd {

    private final AdListener adListener;
    private OnPaidEventListener paidListener;

    /** Built by the stand-in's AdLoader; the real SDK builds it internally. */
    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return StandInAd.FILLED;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /** The impression is paid. */
    public boolean recordImpression(Bundle impressionData) {
        adListener.onAdImpression();
        if (paidListener != null) {
            paidListener.onPaidEvent(new AdValue(StandInAd.PAID_MICROS));
        }
        return true;
    }

    public void performClick(Bundle clickData) {
        adListener.onAdClicked();
    }

    /** The stand-in's native ad holds nothing to release. */
    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
