/*
 * Runs FileDownloader against a local HttpServer that serves a 5000-byte body without a
 * Content-Length at /file and nothing at other paths, and records which listener callbacks fire. A
 * served file must give exactly one finished call and a file of the body's length; a missing one
 * must give exactly one error.
 */
package download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
  private HttpServer server;
  private final byte[] body = new byte[5000];
  private final List<String> calls = new ArrayList<>();
  private File dir;

  @Before
  public void serveAFile() throws Exception {
    // Port 0 lets the system pick a free port, read back through getAddress when the URL is built.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/file", exchange -> {
      // A length of 0 makes HttpServer send the body chunked, so the downloader cannot learn the
      // size up front.
      exchange.sendResponseHeaders(200, 0); // no Content-Length
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    // Only the path is fixed here; the downloader is handed it and the file name f.bin.
    dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "down");
  }

  @After
  public void stop() {
    server.stop(0);
  }

  @Test
  public void aFileSentWithoutLengthIsSaved() throws Exception {
    download("/file");
    // Exactly one callback is expected; an extra finished or a later error would fail the list
    // comparison.
    assertEquals(Arrays.asList("finished"), calls);
    assertEquals(body.length, new File(dir, "f.bin").length());
  }

  @Test
  public void aMissingFileIsReported() throws Exception {
    download("/missing");
    // No context matches /missing, so HttpServer answers 404, and only an error callback may
    // follow.
    assertEquals(Arrays.asList("error"), calls);
  }

  /**
   * Starts the downloader's thread and joins it for up to 10 s. It then idles the main looper so
   * callbacks posted there are recorded before the caller reads calls.
   */
  private void download(String path) throws Exception {
    FileDownloader downloader = new FileDownloader("http://127.0.0.1:" + server.getAddress().getPort() + path,
        dir.getPath(), "f.bin", new DownloadListener() {
          public void updateProgress(int percent, long totalLength, long downloadedBytes) {
          }

          public void onFinished() {
            calls.add("finished");
          }

          public void onError(String error) {
            calls.add("error");
          }
        });
    downloader.start();
    downloader.join(10000);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
