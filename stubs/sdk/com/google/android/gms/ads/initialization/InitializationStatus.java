// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads.initialization;

/** Status of the SDK's initialisation. The stand-in's adapters have nothing to report. */
public interface InitializationStatus {
}
