package admodel;

import adunits.AdInstance;

/**
 * The outcome of a shown ad, as the UI reads it after the ad closed.
 */
public interface AdResult extends AdInstance {

    /** ms from shown to closed. */
    long getElapsed();

    boolean isClicked();

    boolean isRewarded();

    /** 1 app open, 2 interstitial, 4 native, 8 rewarded, 16 rewarded interstitial. */
    int getAdType();
}
