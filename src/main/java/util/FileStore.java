package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import me.freecall.callindia.CallIndiaApplication;

/**
 * Keeps finished recordings, opens links in a browser and reads the app's data files shipped as
 * assets.
 */
public class FileStore {

    private final Context context;

    public FileStore(Context context) {
        this.context = context;
    }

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

    /**
     * The asset's bytes, or null when there is none of that name.
     */
    public byte[] read(String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
