// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads;

/** Which adapter (ad source) filled a request. */
public final class AdapterResponseInfo {

    private final String adapterClassName;
    private final String adSourceName;

    /** Built by the stand-in's loads; the real SDK builds it internally. */
    public AdapterResponseInfo(String adapterClassName, String adSourceName) {
        this.adapterClassName = adapterClassName;
        this.adSourceName = adSourceName;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public String getAdSourceName() {
        return adSourceName;
    }
}
