package adunits;

/**
 * A loaded ad as the ad layer's listeners see it.
 */
public interface AdInstance {

    /** ms from shown to closed (to now while it is showing); 0 when never shown. */
    long getElapsed();

    boolean isClicked();

    boolean isRewarded();

    /** The placement's ad type: 1 app open, 2 interstitial, 4 native, 8 rewarded, 16 rewarded interstitial. */
    int getAdType();
}
