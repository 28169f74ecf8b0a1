// Plain stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads.rewarded;

/** The reward a user earned. The app reads nothing of it. */
public interface RewardItem {
}
