package styles;

import me.freecall.indiacall.R;

/**
 * The attributes SideAlphabetBar reads, in resource id order as obtainStyledAttributes needs:
 * 0 normal colour, 1 highlight text size, 2 highlight colour, 3 text size (styleable
 * SideAlphabetBar in res/values/attrs.xml).
 */
public final class AlphabetBarStyle {

    public static final int[] attrs = R.styleable.SideAlphabetBar;

    private AlphabetBarStyle() {
    }
}
