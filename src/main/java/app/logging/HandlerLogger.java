/*
 * Moves log writes off the calling thread by posting each message to a Handler, so the file I/O
 * runs on that handler's looper. log puts the priority in the Message's what and the text in its
 * obj. FileLogHandler picks a file named by today's date and an index, and appends the text to it.
 * A file is reused while it is smaller than maxFileSize, and after that the next index starts a
 * new file.
 */
package app.logging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.orhanobut.logger.LogStrategy;

public class HandlerLogger implements LogStrategy {

    private final Handler handler;

    public HandlerLogger(Handler handler) {
        this.handler = handler;
    }

    /**
     * Uses the default time zone and gives a date only, so file names roll over at local midnight.
     */
    public static String formatDate(long logTime) {
        Date data = new Date(logTime);
        return new SimpleDateFormat("yyyy-MM-dd").format(data);
    }

    @Override
    public void log(int priority, String tag, String msg) {
        // Only queues the message and returns at once; the tag is dropped, and FileLogHandler
        // never reads what.
        handler.sendMessage(handler.obtainMessage(priority, msg));
    }

    /**
     * log handler
     */
    static class FileLogHandler extends Handler {

        private final String directory;

        private final int maxFileSize;

        FileLogHandler(Looper looper, String directory, int maxFileSize, Context context) {
            super(looper);
            this.directory = directory;
            this.maxFileSize = maxFileSize;
        }


        /**
         * Tries date_0.txt, then date_1.txt and so on until a name does not exist. For example,
         * with a limit of 500, if date_0 and date_1 exist and date_1 is 300 bytes, date_1 is
         * returned; if it is 600 bytes, date_2.txt is returned, and FileWriter creates it.
         */
        private File resolveLogFile(String directory, String tag) {
            File dirFile = new File(directory);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            int index = 0;
            File logFile = new File(dirFile, String.format("%s_%s.txt", formatDate(System.currentTimeMillis()), index));
            File lastFile = null;
            while (logFile.exists()) {
                index += 1;
                if (TextUtils.isEmpty(tag)) {
                    tag = formatDate(System.currentTimeMillis());
                }
                lastFile = logFile;
                logFile = new File(dirFile, String.format("%s_%s.txt", tag, index));
            }
            if (lastFile != null) {
                if (lastFile.length() < this.maxFileSize) {
                    return lastFile;
                }
            }
            return logFile;

        }

        private void writeLine(FileWriter writer, String message) throws IOException {
            writer.append(message);
        }

        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            File file = resolveLogFile(directory, "");
            FileWriter writer = null;
            try {
                writer = new FileWriter(file, true);

                writeLine(writer, message);

                writer.flush();
                writer.close();
            } catch (IOException e) {

                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (IOException e1) { /* fail silently */ }
                }
            }
        }
    }
}
