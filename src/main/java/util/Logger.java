package util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.freecall.callindia.CallIndiaApplication;

/**
 * App log: each line goes to logcat and to a log file in the files dir. Feedback sends the
 * recent text.
 */
public class Logger {

    private static final String TAG = "CallIndia";
    private static final String LOG_FILE = "app.log";

    public static synchronized void log(String msg) {
        Log.d(TAG, msg);
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + msg + "\n";
        try {
            FileOutputStream out = new FileOutputStream(logFile(CallIndiaApplication.getContext()), true);
            out.write(line.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The most recent log text, at most maxBytes of it; empty when nothing was logged yet.
     */
    public static synchronized byte[] collectLogs(Context context, int maxBytes) {
        try {
            RandomAccessFile raf = new RandomAccessFile(logFile(context), "r");
            long len = raf.length();
            byte[] data = new byte[(int) Math.min(len, maxBytes)];
            raf.seek(len - data.length);
            raf.readFully(data);
            raf.close();
            return data;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static File logFile(Context context) {
        return new File(context.getFilesDir(), LOG_FILE);
    }
}
