package errors;

/**
 * Error codes the ad layer reports itself (the ad SDK's own codes are below 1000).
 */
public final class AdErrorCodes {

    /** No ad loaded for the placement (no fill). */
    public static final int NO_AD = 1000;
    /** The placement has no known ad type. */
    public static final int UNKNOWN_TYPE = 1018;
    /** The loaded ad expired before it was shown. */
    public static final int EXPIRED = 1019;

    private AdErrorCodes() {
    }

    public static String message(int code) {
        switch (code) {
            case NO_AD:
                return "no ad loaded (no fill)";
            case UNKNOWN_TYPE:
                return "unknown ad type";
            case EXPIRED:
                return "ad expired";
            default:
                return "ad error " + code;
        }
    }
}
