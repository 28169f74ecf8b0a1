// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads;

/** The value an impression earned, in micros of the currency. */
public final class AdValue {

    private final long valueMicros;

    /** The stand-in's ads build their values with this; the real SDK builds them internally. */
    public AdValue(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
