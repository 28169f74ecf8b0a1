// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads.mediation;

/** One ad source's settings for an adapter's initialisation. */
public class MediationConfiguration {

    /** The key of a custom event's server parameter. */
    public static final String CUSTOM_EVENT_SERVER_PARAMETER_FIELD = "parameter";
}
