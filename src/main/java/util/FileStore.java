package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import me.freecall.callindia.CallIndiaApplication;

/**
 * Hands finished recordings to the recordings folder and opens links in a browser.
 */
public class FileStore {

    /**
     * Moves the finished recording dir/name into the recordings folder (AppStorage.getSavePath)
     * unless it is there already; an empty file (a recording that got no audio header) is
     * dropped. Returns whether the recording is now kept there.
     */
    public static boolean save(String dir, String name) {
        if (dir == null || name == null || name.length() == 0) {
            return false;
        }
        File source = new File(dir, name);
        if (!source.isFile()) {
            return false;
        }
        if (source.length() == 0) {
            source.delete();
            return false;
        }
        File saveDir = new File(AppStorage.getSavePath(CallIndiaApplication.getContext()));
        File target = new File(saveDir, name);
        if (target.getAbsoluteFile().equals(source.getAbsoluteFile())) {
            return true;
        }
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        return source.renameTo(target);
    }

    /**
     * Opens the url in a browser; without an activity it starts a new task from the application.
     * Returns false when no app can open it.
     */
    public static boolean openUrl(Activity activity, String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Context context = activity;
        if (context == null) {
            context = CallIndiaApplication.getContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
