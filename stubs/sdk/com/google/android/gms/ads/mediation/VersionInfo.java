// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads.mediation;

/** A version number major.minor.micro; nothing in the stand-in reads it. */
public class VersionInfo {

    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
    }
}
