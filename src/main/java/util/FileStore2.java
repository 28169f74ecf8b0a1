package util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's cached data files: the copy in the files dir wins, the asset of the same name
 * is the shipped fallback.
 */
public class FileStore2 {

    private final Context context;

    public FileStore2(Context context) {
        this.context = context;
    }

    /**
     * The file's bytes, or null when neither the files dir nor the assets have it.
     */
    public byte[] read(String name) {
        File file = new File(context.getFilesDir(), name);
        if (file.isFile()) {
            try {
                return readAll(new FileInputStream(file));
            } catch (IOException e) {
            }
        }
        try {
            return readAll(context.getAssets().open(name));
        } catch (IOException e) {
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
