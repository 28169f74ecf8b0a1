package ads;

/**
 * The placement the main screen preloads: the spin ad, so that the first spin finds it ready.
 */
public final class AdPlacement {

    public static final String DEFAULT = AdUnits.PLACEMENT;

    private AdPlacement() {
    }
}
