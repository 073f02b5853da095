/*
 * Calls the H5 bridge registered as kingoapp with JSON messages and reads each reply from the last
 * JavaScript the web view evaluated. The calls cover the database, tool, location and file APIs,
 * and a camera permission request that the page makes. setUp sets the current activity before the
 * web view is built, and tearDown closes the test database after every test.
 */
package app.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.webkit.PermissionRequest;

import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.h5task.jsapi.H5TaskBaseJsApi;
import com.mitavan.zxjg.h5task.widget.MitavanWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The H5 page's native calls, as the page makes them: a JSON message to the "kingoapp" bridge, the
 * reply evaluated as callback("{code, message, data}").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsApiTest {
    private MitavanWebView webView;
    private H5TaskBaseJsApi bridge;
    /**
     * Counts calls so that each one gets its own callback name and an older reply cannot be taken
     * for a newer one.
     */
    private int calls;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the web view is built so that whatever the view or bridge looks up through
        // ActivityTracker finds this activity.
        ActivityTracker.currentActivity = activity;
        webView = new MitavanWebView(activity);
        bridge = (H5TaskBaseJsApi) shadowOf(webView).getJavascriptInterface("kingoapp");
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including tests that never opened h5test.db.
        call("JsDbApi", "closeDb", "h5test.db");
    }

    /**
     * Sends one bridge message and waits up to 250 rounds of 20 ms for the reply, draining the
     * main looper each round. The reply looks like javascript:cbN("…"). After the prefix and the
     * closing bracket are cut off, a quoted JSON string remains, such as "{\"code\":200}".
     * JSONTokener unquotes it to {"code":200}, which is then parsed as an object. If no reply
     * arrives in time, an AssertionError names the method.
     */
    private JSONObject call(String api, String method, String... params) throws Exception {
        String callback = "cb" + (++calls);
        JSONObject message = new JSONObject().put("api", api).put("method", method).put("callback", callback)
                .put("param", new JSONArray(params));
        bridge.takeNativeAction(message.toString());
        String prefix = "javascript:" + callback + "(";
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                String quoted = js.substring(prefix.length(), js.length() - 1);
                return new JSONObject((String) new JSONTokener(quoted).nextValue());
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply to " + method);
    }

    @Test
    public void databaseCallsTakeSqlJsonAndAnswerRows() throws Exception {
        assertTrue(call("JsDbApi", "createDb", "h5test.db", "pwd").getBoolean("data"));
        assertEquals(200, call("JsDbApi", "dbExecuteNonQuery", "h5test.db",
                "{\"sql\":\"create table if not exists T (A text, B integer)\"}").getInt("code"));
        // Both inserts are sent as one transaction, with every parameter bound as a string.
        assertEquals(200, call("JsDbApi", "dbDoTransaction", "h5test.db",
                "[{\"sql\":\"insert into T values (?, ?)\",\"params\":[\"x\",\"1\"]},"
                        + "{\"sql\":\"insert into T values (?, ?)\",\"params\":[\"y\",\"0\"]}]").getInt("code"));
        // Only the row with B = 1 passes B > '0'. B comes back as the integer 1 even though it was
        // bound as "1", because SQLite stores text that looks like a number in an integer column
        // as an integer.
        JSONArray rows = call("JsDbApi", "dbQuery", "h5test.db",
                "{\"sql\":\"select A, B from T where B > ?\",\"params\":[\"0\"]}").getJSONArray("data");
        assertEquals(1, rows.length());
        assertEquals("x", rows.getJSONObject(0).getString("A"));
        assertEquals(1, rows.getJSONObject(0).getInt("B"));
        // The scalar is answered as a string.
        assertEquals("1", call("JsDbApi", "dbExecuteScalar", "h5test.db",
                "{\"sql\":\"select count(*) from T where A = ?\",\"params\":[\"y\"]}").getString("data"));

        // A failing statement answers code 500, and its message names the table it could not find.
        JSONObject failed = call("JsDbApi", "dbQuery", "h5test.db", "{\"sql\":\"select * from Missing\"}");
        assertEquals(500, failed.getInt("code"));
        assertTrue(failed.getString("message").contains("Missing"));
    }

    @Test
    public void toolAndLocationCallsAnswerTheirResults() throws Exception {
        // A method name that the tool API does not know gets code 500 and this exact message.
        JSONObject unknown = call("JsToolApi", "noSuchMethod");
        assertEquals(500, unknown.getInt("code"));
        assertEquals("method name error", unknown.getString("message"));
        assertTrue(call("JsToolApi", "openBrightenScreen", "true").getBoolean("data"));

        // reporting to a port on this machine starts, is reported running, and stops
        assertTrue(call("JsLocationApi", "startLocationReporting", "user1", "batch1", "5", "127.0.0.1", "50999").getBoolean("data"));
        assertTrue(call("JsLocationApi", "isLocationReporting").getBoolean("data"));
        assertTrue(call("JsLocationApi", "closeLocationReporting").getBoolean("data"));
        assertEquals(false, call("JsLocationApi", "isLocationReporting").getBoolean("data"));
    }

    @Test
    public void attachmentsAlreadySavedAnswerTheDownloadAtOnce() throws Exception {
        String saved = call("JsFileApi", "saveSignImg", "data:image/png;base64,iVBORw0KGgo=", "sign.png", "att/")
                .getString("data");
        assertTrue(new File(saved).exists());
        // The file name and folder match the file just saved, so the download is answered with
        // true.
        assertTrue(call("JsFileApi", "downloadFile", "sign.png", "http://127.0.0.1:9/sign.png", "att/")
                .getBoolean("data"));
    }

    @Test
    public void theTrackRecorderStartsWithThePermissionsTheManifestAsksFor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted, and the app is exempted from battery
        // optimisation, before the recorder is started.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions); // background location among them
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // A successful start answers with the record's id as a string.
        assertTrue(call("JsLocationApi", "startLocusRecord", "user1", "5").get("data") instanceof String); // the record's id
        assertTrue(call("JsLocationApi", "isLocusRecord").getBoolean("data"));
        assertTrue(call("JsLocationApi", "closeLocusRecord").getBoolean("data"));
    }

    @Test
    public void theUserDecidesWhetherAPageGetsTheCamera() {
        List<String> answers = new ArrayList<>();
        PermissionRequest request = new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("http://example.com/"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { answers.add("grant"); }
            @Override public void deny() { answers.add("deny"); }
        };
        // The request must not be answered while the dialog is still open. Only the negative
        // button answers it, and that answer arrives after the looper is drained.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        assertTrue(answers.isEmpty());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("deny"), answers);
    }
}
