package app.download;

import static org.junit.Assert.assertArrayEquals;

import com.garralin.cloudquery_leader.AppHarness;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

  /** A download resumed from a part file, from a server that answers the range with the whole file, ends as that file. */
  @Test
  public void aResumedDownloadEndsAsTheServersFile() throws Exception {
    AppHarness h = AppHarness.start();
    try {
      byte[] model = new byte[5000];
      new Random(1).nextBytes(model);
      h.server.files.put("m1.rar", model);
      File dir = new File(h.app.getCacheDir(), "3d");
      dir.mkdirs();
      File dest = new File(dir, "m1.rar");
      Files.write(dest.toPath(), Arrays.copyOf(model, 2000)); // an earlier download stopped part way
      FileDownloader.getInstance().download(h.server.url() + "/files/m1.rar", dir.getPath(), "m1.rar", new DownloadCallback() {
        @Override public void onSuccess() {}
        @Override public void onError(Throwable t) {}
        @Override public void onProgress(int progress, long downloadByteLength, long totalByteLength) {}
        @Override public void onCancel() {}
      });
      assertArrayEquals(model, Files.readAllBytes(dest.toPath()));
    } finally {
      h.stop();
    }
  }
}
