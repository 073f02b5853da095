/*
 * Tests TOfflineMapManager downloads against one local HttpServer shared by the class, serving a
 * 70000-byte package at two Lanzhou paths, one with a Content-Length and one without. Each test
 * first points the user serverurl preference at that server, reports mounted external storage with
 * free space, and copies offline.xml into a map folder. It then starts downloads and polls the
 * main looper until a finish callback, a finished file or a paused state appears. The cases are a
 * listed finished download, a chunked package, a resume from a part file, and a full disk pausing
 * both downloads of a city.
 */
package garralin.tdtlibrary.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.garralin.mobile.AssetCopy;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TOfflineMapManagerTest {
  private static HttpServer server;
  /**
   * The package is all zeros; only its length is ever checked.
   */
  private static final byte[] pack = new byte[70000];

  @BeforeClass
  public static void serveAPackage() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // This route answers with the exact length, and the next one sends chunked. The tests wait for
    // type 1 to produce 20240101_lanzhou_w.map and type 2 to produce 20240101_lanzhou.map.
    server.createContext("/offlinemap/lanzhou_w.map", exchange -> {
      exchange.sendResponseHeaders(200, pack.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(pack);
      }
    });
    server.createContext("/offlinemap/lanzhou.map", exchange -> {
      exchange.sendResponseHeaders(200, 0); // no Content-Length
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(pack);
      }
    });
    // A cached pool lets the blocking baiyin_w handler hold its exchange open while others are
    // served; without an executor, handlers would run one at a time on the server's own thread.
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  @Test
  public void aDownloadedPackageIsListed() throws Exception {
    File dir = mapDir();
    final List<String> over = new ArrayList<>();
    TOfflineMapManager manager = new TOfflineMapManager(RuntimeEnvironment.getApplication(), null);
    // The trailing separator matters: getMapPath and getMapName are joined below with nothing in
    // between.
    manager.setMapPath(dir.getPath() + File.separator);
    manager.setOnDownLoadListener(new TOfflineMapManager.OnDownLoadResult() {
      public void onDownLoadStart(String mapName, int downloadType, int downloadCode) {
      }

      public void onDownLoadStop(String mapName, int downloadType, int downloadCode) {
      }

      public void onDownLoadData(String mapName, int downloadType, int downloadCode) {
      }

      public void onDownLoadDelete(String mapName, int downloadType, int downloadCode) {
      }

      public void onDownLoadOver(String mapName, int downloadType, int downloadCode) {
        over.add(mapName);
      }
    });
    // Before the download there are no local maps, and the city's type 1 state is 0.
    assertEquals(0, manager.searchLocalMaps().size());
    assertEquals(0, manager.getDownloadInfo("兰州市", 1).getState());

    assertTrue(manager.startDownload("兰州市", 1));
    // Polls up to 200 times at 50 ms, about 10 s, pumping the main looper so an over callback
    // posted there can run.
    for (int i = 0; i < 200 && over.isEmpty(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }

    List<TOfflineMapInfo> local = manager.searchLocalMaps();
    assertEquals(1, local.size());
    assertEquals("兰州市", local.get(0).getCity());
    assertEquals(1, local.get(0).getType());
    assertEquals(pack.length, new File(local.get(0).getMapPath() + local.get(0).getMapName()).length());
    // 3 is the state the manager reports for the finished package.
    assertEquals(3, manager.getDownloadInfo("兰州市", 1).getState());
  }

  /** A package sent without a Content-Length is downloaded whole. */
  @Test
  public void aPackageSentWithoutLengthIsDownloaded() throws Exception {
    assertEquals(pack.length, download(mapDir(), 2, "20240101_lanzhou.map").length());
  }

  /** A download resumed from a part file, from a server that answers the range with the whole file, ends as that file. */
  @Test
  public void aResumedPackageIsTheServersFile() throws Exception {
    File dir = mapDir();
    // An empty .dinf and a 500-byte .tmp under the dated name look like an interrupted type 1
    // download. The handler ignores any Range header and sends all 70000 bytes, so a resume that
    // appended them to the 500 bytes would end at 70500 instead of the package's length.
    new File(dir, "20240101_lanzhou_w.dinf").createNewFile();
    Files.write(new File(dir, "20240101_lanzhou_w.tmp").toPath(), new byte[500]);
    assertEquals(pack.length, download(dir, 1, "20240101_lanzhou_w.map").length());
  }

  /** The disk filling up under one of two downloads pauses both. */
  @Test
  public void aFullDiskPausesEveryDownload() throws Exception {
    final CountDownLatch end = new CountDownLatch(1);
    // Sends headers promising the full length, then holds the exchange open with no data until end
    // is counted down or 5 s pass, keeping the type 1 download running.
    server.createContext("/offlinemap/baiyin_w.map", exchange -> { // still downloading
      exchange.sendResponseHeaders(200, pack.length);
      try {
        end.await(5, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
      }
      exchange.close();
    });
    // Sends 1000 of the 70000 bytes, waits 500 ms and closes, so the type 2 download ends short.
    server.createContext("/offlinemap/baiyin.map", exchange -> { // breaks off
      exchange.sendResponseHeaders(200, pack.length);
      exchange.getResponseBody().write(pack, 0, 1000);
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
      }
      exchange.close();
    });
    File dir = mapDir();
    TOfflineMapManager manager = new TOfflineMapManager(RuntimeEnvironment.getApplication(), null);
    manager.setMapPath(dir.getPath() + File.separator);
    assertTrue(manager.startDownload("白银市", 1));
    assertTrue(manager.startDownload("白银市", 2));
    // Once both downloads are under way, the storage is re-registered with 0 free and 0 available
    // blocks, while the 1000000 total blocks stay as in mapDir.
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 0, 0);
    // Waits up to about 5 s for type 1 to reach STATE_PAUSE.
    for (int i = 0; i < 100 && manager.getDownloadInfo("白银市", 1).getState() != TOfflineMapInfo.STATE_PAUSE; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Released before the assertions, so the held handler returns whether or not the wait above
    // succeeded.
    end.countDown();
    assertEquals(TOfflineMapInfo.STATE_PAUSE, manager.getDownloadInfo("白银市", 1).getState());
    assertEquals(TOfflineMapInfo.STATE_PAUSE, manager.getDownloadInfo("白银市", 2).getState());
  }

  private File mapDir() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // commit writes synchronously, so a manager built right after reads the local server's URL.
    context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
        .putString("serverurl", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Total, free and available blocks are all 1000000, so a download sees room; the full-disk
    // test later drops free and available to 0.
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
    File dir = new File(context.getFilesDir(), "offlineMap");
    // Runs before each test, placing offline.xml from the assets in the map folder that the
    // manager is then pointed at.
    AssetCopy.copyAssetToSDCard(context.getAssets(), "offline.xml", dir.getPath());
    return dir;
  }

  private File download(File dir, int type, String name) throws Exception {
    TOfflineMapManager manager = new TOfflineMapManager(RuntimeEnvironment.getApplication(), null);
    manager.setMapPath(dir.getPath() + File.separator);
    assertTrue(manager.startDownload("兰州市", type));
    File done = new File(dir, name);
    // Polls for the finished file by name for up to about 10 s. The file is returned even if it
    // never appeared; its length is then 0, which fails the caller's length check.
    for (int i = 0; i < 200 && !done.exists(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return done;
  }
}
