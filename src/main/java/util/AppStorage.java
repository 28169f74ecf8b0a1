package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Where the app keeps its files, and its version from the PackageManager.
 */
public class AppStorage {

    protected static final String RECORD_DIR = "Recordings";

    /**
     * The recordings folder: in the app's external files area when there is one, else in its
     * internal files. Settings counts and clears recordings here.
     */
    public static String getSavePath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, RECORD_DIR).getAbsolutePath();
    }

    /**
     * Recordings are made in the same folder they are kept in.
     */
    public static String getRecordDir(Context context) {
        return getSavePath(context);
    }

    /**
     * Null when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * 0 when the package cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    protected static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
