// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.StandInAd;

/** Entry point of the SDK. */
public class MobileAds {

    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    /** The listener hears of completion on the main looper. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        StandInAd.post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }
}
