package tracking;

/**
 * Keeps the last tap on the spin area (screen x, y).
 */
public class TouchTracker {

    private static TouchTracker instance = null;

    public static synchronized TouchTracker getInstance() {
        if (instance == null) {
            instance = new TouchTracker();
        }
        return instance;
    }

    protected int lastX;
    protected int lastY;

    public void recordTap(int x, int y) {
        lastX = x;
        lastY = y;
    }
}
