/*
 * Formats log lines and hands them to a file-writing HandlerLogger running on its own
 * HandlerThread. getInstance returns one shared object. create must run before any logging; until
 * then, log drops every line. Each line is the time, level letter, tag and message.
 */
package app.logging;

import android.content.Context;
import android.os.Environment;
import android.os.HandlerThread;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats each log line (time, level, tag, message) and hands it to a HandlerLogger whose handler
 * writes it, on its own thread, into the day's files under &lt;external storage&gt;/&lt;package&gt;/logs.
 */
public class LogFileStrategy implements FormatStrategy {

    /**
     * File size limit of 500 KB, passed to FileLogHandler.
     */
    private static final int MAX_FILE_SIZE = 500 * 1024;
    /**
     * Indexed by priority: Android's VERBOSE(2) to ASSERT(7) map to V through A, and 0 and 1 give
     * an empty letter.
     */
    private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A"};

    private static LogFileStrategy instance;

    private LogStrategy logStrategy;

    public static synchronized LogFileStrategy getInstance() {
        if (instance == null) {
            instance = new LogFileStrategy();
        }
        return instance;
    }

    public LogFileStrategy create(Context context, String pkg) {
        // Only the first call builds the directory path and thread; later calls, even with another
        // package, return the same setup.
        if (logStrategy == null) {
            String directory = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + pkg + File.separator + "logs";
            HandlerThread thread = new HandlerThread("FileLogger." + pkg);
            thread.start();
            logStrategy = new HandlerLogger(
                    new HandlerLogger.FileLogHandler(thread.getLooper(), directory, MAX_FILE_SIZE, context));
        }
        return this;
    }

    @Override
    public void log(int priority, String tag, String message) {
        if (logStrategy == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        // A priority outside 0..7 is printed as its number, e.g. 9 gives "9/tag".
        String level = priority >= 0 && priority < LEVELS.length ? LEVELS[priority] : String.valueOf(priority);
        logStrategy.log(priority, tag, time + " " + level + "/" + tag + ": " + message + "\n");
    }
}
