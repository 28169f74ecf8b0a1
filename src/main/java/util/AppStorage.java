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
     * The recordings folder, in the app's external files area. Settings counts and clears
     * recordings here.
     */
    public static String getSavePath(Context context) {
        return new File(context.getExternalFilesDir(null), RECORD_DIR).getAbsolutePath();
    }

    /**
     * Recordings are made in the same folder they are kept in.
     */
    public static String getRecordDir(Context context) {
        return getSavePath(context);
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    protected static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
            throw new IllegalStateException(e);
        }
    }
}
