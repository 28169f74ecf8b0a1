package util;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks and formats shared by the screens.
 */
public class Strings {

    // Something before "@", a domain with at least one dot after it, no spaces.
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isValidEmail(CharSequence email) {
        return EMAIL.matcher(email).matches();
    }

    /**
     * A user id is 6 to 11 decimal digits: "123456" is valid, "12345" and "123456789012" are not.
     */
    public static boolean isValidUserId(CharSequence id) {
        return id.toString().matches("[0-9]{6,11}");
    }

    /**
     * For example 512 gives "512 B", 1536 gives "1.5 KB" and 5242880 gives "5.0 MB".
     */
    public static String formatSize(double bytes) {
        if (bytes < 1024) {
            return String.format(Locale.US, "%d B", (long) bytes);
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
