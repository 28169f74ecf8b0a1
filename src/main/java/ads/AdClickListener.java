package ads;

/**
 * Told by a native ad holder when the app closes the native ad it shows.
 */
public interface AdClickListener {
    void onAdClosed();
}
