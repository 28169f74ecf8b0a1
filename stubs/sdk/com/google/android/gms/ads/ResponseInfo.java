// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads;

/** Information about a finished ad request. */
public final class ResponseInfo {

    private final AdapterResponseInfo loadedAdapterResponseInfo;

    /** Built by the stand-in's loads; the real SDK builds it internally. */
    public ResponseInfo(AdapterResponseInfo loadedAdapterResponseInfo) {
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
    }

    /** Null when no adapter filled the request. */
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
