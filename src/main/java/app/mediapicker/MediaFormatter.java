package app.mediapicker;

import java.util.Locale;

/**
 * Text for the media picker's cells: a duration as m:ss and a byte count in B, KB or MB.
 */
public class MediaFormatter {

    /** milliseconds as m:ss, e.g. 65000 gives "1:05". */
    public String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    /** e.g. 512 gives "512B", 2048 "2.0KB", 3145728 "3.0MB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fKB", bytes / 1024.0);
        }
        return String.format(Locale.getDefault(), "%.1fMB", bytes / 1024.0 / 1024.0);
    }
}
