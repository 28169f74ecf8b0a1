package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Keeps finished recordings and opens links in a browser.
 */
public class FileStore {

    /**
     * Recordings are made in the recordings folder itself (AppStorage.getRecordDir is
     * AppStorage.getSavePath), so a finished one dir/name is already kept there.
     */
    public static void save(String dir, String name) {
    }

    /**
     * Opens the url in a browser.
     */
    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
