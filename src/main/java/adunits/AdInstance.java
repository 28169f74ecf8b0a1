package adunits;

/**
 * A loaded ad as the ad layer's listeners see it; its outcome is read through AdResult.
 */
public interface AdInstance {
}
