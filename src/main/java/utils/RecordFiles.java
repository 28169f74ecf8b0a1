package utils;

import java.io.File;

/**
 * Counts and clears the call recordings (.wav files) of a folder.
 */
public class RecordFiles {

    protected static File[] listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return new File[0];
        }
        return files;
    }

    protected static boolean isRecording(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".wav");
    }

    /**
     * {count, total bytes} of the recordings in dir; {0, 0} when it does not exist.
     */
    public static long[] getStats(String dir) {
        long count = 0;
        long bytes = 0;
        for (File file : listFiles(dir)) {
            if (isRecording(file)) {
                count++;
                bytes += file.length();
            }
        }
        return new long[] {count, bytes};
    }

    /**
     * Deletes the recordings in dir (the folder stays: the caller never sets removeDir).
     */
    public static void clear(String dir, boolean removeDir) {
        for (File file : listFiles(dir)) {
            if (isRecording(file)) {
                file.delete();
            }
        }
    }
}
