package tracking;

/**
 * Told of the taps on the spin area (screen x, y); nothing reads them, so none are kept.
 */
public class TouchTracker {

    private static TouchTracker instance = null;

    public static synchronized TouchTracker getInstance() {
        if (instance == null) {
            instance = new TouchTracker();
        }
        return instance;
    }

    public void recordTap(int x, int y) {
    }
}
