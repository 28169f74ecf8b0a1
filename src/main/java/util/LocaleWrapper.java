package util;

import android.content.Context;

/**
 * The app keeps the system locale, so the base context is used as it is.
 */
public class LocaleWrapper {

    public static Context wrap(Context base) {
        return base;
    }
}
