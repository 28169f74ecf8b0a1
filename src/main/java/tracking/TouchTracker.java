package tracking;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last few taps on the spin area (screen x, y and time).
 */
public class TouchTracker {

    private static final int MAX_TAPS = 10;

    private static TouchTracker instance = null;

    private final ArrayDeque<long[]> taps = new ArrayDeque<long[]>();

    public static synchronized TouchTracker getInstance() {
        if (instance == null) {
            instance = new TouchTracker();
        }
        return instance;
    }

    public synchronized void recordTap(int x, int y) {
        taps.addLast(new long[] {x, y, System.currentTimeMillis()});
        while (taps.size() > MAX_TAPS) {
            taps.removeFirst();
        }
    }

    /** Oldest first; each entry is {x, y, timeMillis}. */
    public synchronized List<long[]> getTaps() {
        return new ArrayList<long[]>(taps);
    }
}
