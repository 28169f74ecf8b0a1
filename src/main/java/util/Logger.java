package util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

import me.freecall.callindia.CallIndiaApplication;

/**
 * App log: each line goes to logcat, to an in-memory ring of recent lines and to a log file in
 * the files dir (kept under MAX_FILE_BYTES). Feedback sends the recent text.
 */
public class Logger {

    private static final String TAG = "CallIndia";
    private static final String LOG_FILE = "app.log";
    private static final int MAX_LINES = 500;
    private static final long MAX_FILE_BYTES = 256 * 1024;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final ArrayDeque<String> ring = new ArrayDeque<String>();

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + msg + "\n";
        synchronized (ring) {
            ring.addLast(line);
            while (ring.size() > MAX_LINES) {
                ring.removeFirst();
            }
            appendToFile(CallIndiaApplication.getContext(), line);
        }
    }

    /**
     * The most recent log text, at most maxBytes of it: the log file's tail, or the in-memory
     * lines when the file cannot be read.
     */
    public static byte[] collectLogs(Context context, int maxBytes) {
        if (maxBytes <= 0) {
            return new byte[0];
        }
        synchronized (ring) {
            byte[] data = readFileTail(context, maxBytes);
            if (data == null) {
                StringBuilder sb = new StringBuilder();
                for (String line : ring) {
                    sb.append(line);
                }
                data = tail(sb.toString().getBytes(UTF8), maxBytes);
            }
            return data;
        }
    }

    private static File logFile(Context context) {
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), LOG_FILE);
    }

    private static void appendToFile(Context context, String line) {
        File file = logFile(context);
        if (file == null) {
            return;
        }
        try {
            if (file.length() > MAX_FILE_BYTES) {
                // Keeps the newer half.
                byte[] keep = readFileTail(context, (int) (MAX_FILE_BYTES / 2));
                FileOutputStream out = new FileOutputStream(file, false);
                try {
                    if (keep != null) {
                        out.write(keep);
                    }
                } finally {
                    out.close();
                }
            }
            FileOutputStream out = new FileOutputStream(file, true);
            try {
                out.write(line.getBytes(UTF8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }
    }

    private static byte[] readFileTail(Context context, int maxBytes) {
        File file = logFile(context);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                long len = raf.length();
                int count = (int) Math.min(len, maxBytes);
                byte[] data = new byte[count];
                raf.seek(len - count);
                raf.readFully(data);
                return data;
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] tail(byte[] data, int maxBytes) {
        if (data.length <= maxBytes) {
            return data;
        }
        byte[] out = new byte[maxBytes];
        System.arraycopy(data, data.length - maxBytes, out, 0, maxBytes);
        return out;
    }
}
