/*
 * Runs quick checks under Robolectric on a set of small helpers: Chinese numerals, digests, an
 * encryption round trip, the offline-map list callback, WKB to WKT, an input filter, click
 * throttling, shared preferences, polygon cutting, coordinate transforms and zip extraction. Each
 * test builds its input in place and asserts on return values or on callbacks collected into local
 * lists and builders.
 */
package com.garralin.cloudquery_leader.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.SpannableStringBuilder;
import android.text.InputFilter;
import android.view.View;

import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKBWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmallUtilsTest {

    @Test
    public void smallChineseNumerals() {
        assertEquals("三", IntToSmallChineseNumber.ToCH(3));
        // Numbers from 10 to 19 start with 十, not 一十, while 20 ends on 十 with no trailing digit.
        assertEquals("十二", IntToSmallChineseNumber.ToCH(12));
        assertEquals("二十", IntToSmallChineseNumber.ToCH(20));
        // An empty tens place is read as one 零 between 二百 and 五; in 1010 the tens keep 一十 after
        // the 零.
        assertEquals("二百零五", IntToSmallChineseNumber.ToCH(205));
        assertEquals("一千零一十", IntToSmallChineseNumber.ToCH(1010));
        assertEquals("零", IntToSmallChineseNumber.ToCH(0));
    }

    @Test
    public void md5OfTextAndMissingFile() {
        // The 16-character form of the digest is expected for the single character a.
        assertEquals("c0f1b6a831c399e2", Md5Util.getMd5_16("a"));
        // A missing file gives null from the byte form and an empty string from the text form, not
        // an exception.
        assertNull(Md5Util.getFileMD5Byte("/no/such/file"));
        assertEquals("", Md5Util.getFileMD5("/no/such/file"));
    }

    @Test
    public void encryptedTextDecryptsBackToTheText() {
        // encrypt and decrypt write their result into the third buffer and any error text into
        // err, which serves as the assertion message.
        StringBuffer secret = new StringBuffer(), back = new StringBuffer(), err = new StringBuffer();
        // Mixed Chinese and ASCII text checks that multi-byte characters survive the round trip.
        assertTrue(err.toString(), DencryptUtil.encrypt("巡查记录 2024", "key", secret, err));
        assertTrue(err.toString(), DencryptUtil.decrypt(secret.toString(), "key", back, err));
        assertEquals("巡查记录 2024", back.toString());
    }

    @Test
    public void aReopenedMapScreenGetsTheMapListItAsksFor() {
        // A first activity registers a listener through getInstance and is then destroyed, so the
        // later call must use the new activity's listener rather than the first one.
        ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
        OfflineMapUtil.getInstance(closed.get(), (sets, code) -> {});
        closed.destroy();
        List<Integer> codes = new ArrayList<>();
        Activity reopened = Robolectric.buildActivity(Activity.class).setup().get();
        OfflineMapUtil.getInstance(reopened, (sets, code) -> codes.add(code)).getOfflineMapList();
        // Pending main-looper work is run so that a posted result arrives before counting; exactly
        // one callback on the new listener is expected.
        ShadowLooper.idleMainLooper();
        assertEquals(1, codes.size());
    }

    @Test
    public void wkbGivesWktAndEmptyGivesEmpty() {
        byte[] wkb = new WKBWriter().write(new GeometryFactory().createPoint(new Coordinate(103.5, 36.0)));
        assertEquals("POINT (103.5 36)", JtsUtil.wkbToWkt(wkb));
        // An empty byte array gives an empty string rather than an exception.
        assertEquals("", JtsUtil.wkbToWkt(new byte[0]));
    }

    @Test
    public void inputFilterDropsTextOutsideThePattern() {
        InputFilter filter = FilterUtil.getInputFilter(RuntimeEnvironment.getApplication(), "输入了非法字符", "[A-Za-z0-9_]+");
        SpannableStringBuilder dest = new SpannableStringBuilder();
        // Under the InputFilter contract, null means the source is accepted unchanged; abc_1
        // matches the pattern in full.
        assertNull(filter.filter("abc_1", 0, 5, dest, 0, 0));
        // The # falls outside the pattern, so the whole input a# is replaced by an empty string,
        // not just the bad character.
        assertEquals("", filter.filter("a#", 0, 2, dest, 0, 0).toString());
    }

    @Test
    public void clickCallbackLetsOneClickThroughPerHalfSecond() {
        final int[] clicks = {0};
        ClickCallback callback = new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                clicks[0]++;
            }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        // Two clicks at the same clock time count once; moving Robolectric's clock 600 ms, past
        // the half-second window, lets the third through, giving 2.
        callback.onClick(view);
        callback.onClick(view);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        callback.onClick(view);
        assertEquals(2, clicks[0]);
    }

    @Test
    public void sharedPrefUtilReadsEmptyForUnsetKeys() {
        Application app = RuntimeEnvironment.getApplication();
        // init must run before any get or put.
        SharedPrefUtil.init(app);
        // An unset key reads as an empty string, not null.
        assertEquals("", SharedPrefUtil.getString("tbStatusSync"));
        SharedPrefUtil.putString("tbStatusSync", "3");
        assertEquals("3", SharedPrefUtil.getString("tbStatusSync"));
    }

    @Test
    public void polygonCutKeepsItsHoleWhenAOnePointCutterFollows() {
        List<List<MapPos>> cutters = new ArrayList<>();
        cutters.add(new ArrayList<>(Arrays.asList(new MapPos(2, 2), new MapPos(4, 2), new MapPos(4, 4), new MapPos(2, 4))));
        // This cutter has one point and cannot form a polygon; the expected result shows it is
        // skipped without undoing the first cut.
        cutters.add(new ArrayList<>(Arrays.asList(new MapPos(7, 7))));
        List<String> pieces = new ArrayList<>();
        assertTrue(GeometryUtil.cutGeometryByPolygon("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))", cutters, pieces));
        // The cut gives the inner square as one piece and the outer square with that square as a
        // hole as the next, in that order.
        assertEquals(Arrays.asList("POLYGON ((2 2, 4 2, 4 4, 2 4, 2 2))",
                "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 4 2, 4 4, 2 4, 2 2))"), pieces);
    }

    @Test
    public void pointsOutsideChinaKeepTheirCoordinates() {
        // These coordinates lie outside China, so both directions must return the input exactly,
        // with zero tolerance.
        assertArrayEquals(new double[]{48.85, 2.35}, TransformUtil.gps84ToGcj02(48.85, 2.35), 0);
        assertArrayEquals(new double[]{48.85, 2.35}, TransformUtil.gcj02ToGps84(48.85, 2.35), 0);
    }

    @Test
    public void aCutOffZipIsReportedFailedAndNeverUnzipped() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("tiles/a.txt"));
            // 2000 lines make the entry big enough that cutting the bytes in half ends inside the
            // entry's data, before the end of the archive.
            for (int i = 0; i < 2000; i++) zip.write(("line " + i + "\n").getBytes());
        }
        File dir = Files.createTempDirectory("unzip").toFile();
        File zipFile = new File(dir, "model.zip");
        byte[] whole = bytes.toByteArray();
        Files.write(zipFile.toPath(), Arrays.copyOf(whole, whole.length / 2)); // a download cut off halfway
        final StringBuilder calls = new StringBuilder();
        ZipUtils.UnZipFolder(zipFile.getPath(), new File(dir, "out").getPath(), new IUnZipProgress() {
            public void onSuccess() { calls.append("success "); }
            public void onStart(long totalSize) { }
            public void onProgress(long readSize, long totalSize) { }
            public void onFail(Exception e) { calls.append("fail "); }
        });
        // onFail is expected exactly once, and onSuccess never.
        assertEquals("fail ", calls.toString());
    }
}
