package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import me.freecall.callindia.CallIndiaApplication;

/**
 * Keeps finished recordings and opens links in a browser.
 */
public class FileStore {

    /**
     * Moves the finished recording dir/name into the recordings folder (AppStorage.getSavePath),
     * where Settings counts it; one made there already stays.
     */
    public static void save(String dir, String name) {
        File target = new File(AppStorage.getSavePath(CallIndiaApplication.getContext()), name);
        new File(dir, name).renameTo(target);
    }

    /**
     * Opens the url in a browser.
     */
    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
