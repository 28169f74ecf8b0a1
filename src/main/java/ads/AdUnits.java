package ads;

/**
 * Placement ids of the score screen.
 */
public final class AdUnits {

    /** The ad shown after a spin's credit. */
    public static final String PLACEMENT = "SpinInterstitial";
    /** The ad a daily check-in needs. */
    public static final String CHECKIN = "CheckinInterstitial";

    private AdUnits() {
    }
}
