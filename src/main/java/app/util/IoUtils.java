package app.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IoUtils {

    /** closes each stream that is there, ignoring errors on close */
    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // a failed close leaves nothing to do
                }
            }
        }
    }

    public static void closeQuietly(Closeable... closeables) {
        close(closeables);
    }
}
