/*
 * Sends an error line through Orhanobut Logger to a DiskLogAdapter that uses a newly made
 * LogFileStrategy. The test then polls the day's log file until the line appears, because the file
 * is written on another thread.
 */
package app.logging;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Log lines reach the day's file under <external storage>/<package>/logs, written on the logger's thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogFileStrategyTest {

    @Test
    public void aLoggedLineIsWrittenToTheDaysFile() throws Exception {
        // the strategy is a process-wide singleton: an app started by an earlier test made it for its own folder
        java.lang.reflect.Field instance = LogFileStrategy.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new strategy for this test's
        // folder.
        instance.set(null, null);
        LogFileStrategy strategy = LogFileStrategy.getInstance().create(RuntimeEnvironment.getApplication(), "logtest");
        // Only the disk adapter remains, so the line goes to the file alone.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new DiskLogAdapter(strategy));
        Logger.t("ZipEncipherUtils").e("资源文件解压失败");

        // The file name is the current date as HandlerLogger formats it, followed by _0.txt.
        File file = new File(Environment.getExternalStorageDirectory(), "logtest/logs/"
                + HandlerLogger.formatDate(System.currentTimeMillis()) + "_0.txt");
        String text = "";
        // Polls up to 100 times, 20 ms apart, since the write happens on the logger's own thread.
        for (int i = 0; i < 100 && !text.contains("解压失败"); i++) {
            Thread.sleep(20);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        }
        // The adapters are removed before the assertion, so a failure does not leave this adapter
        // in place for later tests.
        Logger.clearLogAdapters();
        // The file's text is the failure message. The line must carry the error level, the tag and
        // the message.
        assertTrue(text, text.contains("E/") && text.contains("ZipEncipherUtils") && text.contains("资源文件解压失败"));
    }
}
