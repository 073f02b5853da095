package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.garralin.cloudquery_gansu.R;
import com.mitavan.onemap.multimedia.MultiMediaActivity;
import com.mitavan.zxjg.h5task.H5Activity;
import com.mitavan.zxjg.h5task.jsapi.H5TaskBaseJsApi;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 业务 -> "2023年度全国国土变更调查举证": the land-cloud module signs in to its server's stand-in at the main
 * screen's start, fetches and unzips the H5 package, and opens the business's page. Robolectric's WebView runs
 * no JavaScript, so the page's bridge calls are made as the page (stubs/h5/index.html) makes them: a JSON
 * message to the "kingoapp" object, answered by callback("{code, message, data}").
 */
@RunWith(RobolectricTestRunner.class)
public class LandCloudModuleTest {
  private static final String BUSINESS = "2023年度全国国土变更调查举证";
  private AppHarness harness;
  private WebView webView;
  private int calls;

  @After
  public void stop() {
    harness.stop();
  }

  @Test
  public void theBusinessOpensTheModulePageWhoseBridgeStoresRowsAndFilesAndTakesPhotos() throws Exception {
    harness = AppHarness.start();
    MainActivity main = harness.signIn();
    SharedPreferences user = main.getSharedPreferences("user", Context.MODE_PRIVATE);
    assertTrue(AppHarness.settle(() -> user.getBoolean("initJinAoSdk", false))); // start-up initSdk

    main.findViewById(R.id.map_business).performClick();
    AppHarness.click(main, BUSINESS);
    Activity page = harness.follow();
    assertTrue(page instanceof H5Activity);
    webView = (WebView) ((ViewGroup) page.findViewById(R.id.h5_root_view)).getChildAt(0);
    String url = shadowOf(webView).getLastLoadedUrl();
    assertTrue(url, url.endsWith("/h5/index.html")); // the package the stand-in zipped, unzipped
    assertTrue(new String(Files.readAllBytes(new File(url.substring(8)).toPath()), StandardCharsets.UTF_8)
        .contains("kingoapp.takeNativeAction"));

    // the page's start: the token and the business ModuleManager left for it, its database
    assertEquals(user.getString("access_token", ""), call("JsFileApi", "readString", "UserToken").getString("data"));
    JSONObject jump = new JSONObject(call("JsFileApi", "readString", "JUMP").getString("data"));
    assertEquals("GTBGDC2023JZ", jump.getString("bizCode")); // from the module server's statistics
    assertEquals("620102-zhangsan", jump.getString("userTag"));
    String db = "jz_GTBGDC2023JZ.db";
    assertTrue(call("JsDbApi", "createDb", db, "").getBoolean("data"));
    call("JsDbApi", "dbExecuteNonQuery", db, sql("create table if not exists TB (BSM text primary key, DLMC text, ZT text)"));
    // 新增图斑, then the list
    call("JsDbApi", "dbExecuteNonQuery", db, sql("insert into TB (BSM, DLMC, ZT) values (?, ?, ?)", "0001", "水田", "未举证"));
    JSONArray rows = call("JsDbApi", "dbQuery", db, sql("select BSM, DLMC from TB")).getJSONArray("data");
    assertEquals(1, rows.length());
    assertEquals("水田", rows.getJSONObject(0).getString("DLMC"));
    // 保存备注, read back
    assertTrue(call("JsFileApi", "writeTxt", "jz/GTBGDC2023JZ.txt", "东侧已核实", "false").getBoolean("data"));
    assertEquals("东侧已核实", call("JsFileApi", "readTxt", "jz/GTBGDC2023JZ.txt").getString("data"));
    // 拍照 opens the capture screen for the parcel (the answer comes once a photo is taken)
    String takeParams = "{\"UUID\":\"0001-1\",\"UserName\":\"620102-zhangsan\",\"Shape\":\"\",\"Values\":{\"TBBSM\":\"0001\"},"
        + "\"Fields\":{\"FJKEY\":\"FJKEY\",\"FJBLOB\":\"FJBLOB\"}}";
    bridge().takeNativeAction(message("JsToolApi", "toolTakePhoto", db, "FJ", takeParams).toString());
    Intent[] capture = new Intent[1];
    assertTrue(AppHarness.settle(() -> (capture[0] = shadowOf(harness.app).getNextStartedActivity()) != null));
    assertEquals(MultiMediaActivity.class.getName(), capture[0].getComponent().getClassName());
    assertEquals("0001-1", capture[0].getStringExtra("UUID"));
  }

  @Test
  public void withTheModuleServerDownTheBusinessSaysTheModuleDidNotStart() throws Exception {
    harness = AppHarness.start();
    harness.moduleServer.stop();
    MainActivity main = harness.signIn();
    SharedPreferences user = main.getSharedPreferences("user", Context.MODE_PRIVATE);
    assertTrue(AppHarness.settle(() -> user.contains("initJinAoSdk")));
    assertFalse(user.getBoolean("initJinAoSdk", true));

    main.findViewById(R.id.map_business).performClick();
    AppHarness.click(main, BUSINESS); // tries to start the module again
    assertTrue(AppHarness.settle(() -> "今奥SDK初始化失败".equals(ShadowToast.getTextOfLatestToast())));
  }

  private H5TaskBaseJsApi bridge() {
    return (H5TaskBaseJsApi) shadowOf(webView).getJavascriptInterface("kingoapp");
  }

  private JSONObject message(String api, String method, String... params) throws Exception {
    return new JSONObject().put("api", api).put("method", method).put("callback", "cb" + (++calls))
        .put("param", new JSONArray(params));
  }

  /** A bridge call as the page makes it; the answer the app evaluates as callback("..."). */
  private JSONObject call(String api, String method, String... params) throws Exception {
    JSONObject message = message(api, method, params);
    bridge().takeNativeAction(message.toString());
    String prefix = "javascript:" + message.getString("callback") + "(";
    String[] js = new String[1];
    assertTrue(method, AppHarness.settle(() -> (js[0] = shadowOf(webView).getLastEvaluatedJavascript()) != null
        && js[0].startsWith(prefix)));
    JSONObject result = new JSONObject((String) new JSONTokener(js[0].substring(prefix.length(), js[0].length() - 1)).nextValue());
    assertEquals(result.optString("message"), 200, result.getInt("code"));
    return result;
  }

  private static String sql(String text, String... params) throws Exception {
    return new JSONObject().put("sql", text).put("params", new JSONArray(params)).toString();
  }
}
