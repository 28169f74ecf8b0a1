// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads.mediation;

/** A mediated native ad mapped to the SDK's native ad. No adapter of this app maps one. */
public abstract class UnifiedNativeAdMapper {
}
