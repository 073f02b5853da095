/*
 * Starts the NettyServer singleton, fetches files over HTTP on local port 34510, and stops the
 * server in a finally block. The finally block keeps a failed assertion from leaving the port
 * bound for the next test. One test serves a page written into the h5 folder of external storage;
 * the other asks for a file that is absent.
 */
package app.server;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NettyServerTest {

    @Test
    public void servesAFileOfExternalStorageWithItsType() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "h5");
        dir.mkdirs();
        Files.write(new File(dir, "index.html").toPath(), "<p>hi</p>".getBytes(StandardCharsets.UTF_8));
        NettyServer.getInstance().start();
        try {
            // The ?v=1 query still finds index.html, so the lookup uses only the path part of the
            // URL.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:34510/h5/index.html?v=1").openConnection();
            assertEquals(200, c.getResponseCode());
            assertEquals("text/html;charset=utf-8", c.getContentType());
            try (InputStream in = c.getInputStream()) {
                assertEquals("<p>hi</p>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            NettyServer.getInstance().stop();
        }
    }

    @Test
    public void answersAMissingFileWithNotFound() throws Exception {
        NettyServer.getInstance().start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:34510/h5/missing.html").openConnection();
            // The read timeout makes the test fail rather than hang if no response arrives.
            c.setReadTimeout(5000);
            assertEquals(404, c.getResponseCode());
        } finally {
            NettyServer.getInstance().stop();
        }
    }
}
