/*
 * Drives the signed-in user page of the main screen through Robolectric against the harness's
 * server. Each test checks a screen the page opens and what that screen changes in the server's
 * tables or in the "user" shared preferences. Every test starts its own harness in the @Before
 * method and stops it in the @After method. signInToUserPage signs in, taps the user button and
 * waits for the login name, and open taps a view and returns the activity that h.follow() yields.
 * The update tests first run a splash start that stores an offered 1.1 installer record, and only
 * then sign in.
 */
package com.garralin.cloudquery_leader.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AboutActivity;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.FilePdfActivity;
import com.garralin.cloudquery_leader.ForgetPasswordActivity;
import com.garralin.cloudquery_leader.LoginActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.PersonInfoActivity;
import com.garralin.cloudquery_leader.PersonQRActivity;
import com.garralin.cloudquery_leader.SettingActivity;
import com.garralin.cloudquery_leader.SplashActivity;
import com.garralin.cloudquery_leader.SyncActivity;
import com.garralin.cloudquery_leader.VersionActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.view.UpdateDialog;
import com.garralin.cloudquery_leader.message.MessageActivity;
import com.garralin.cloudquery_leader.repository.RepositoryActivity;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 我的: the user page opened from the main screen, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
  private AppHarness h;
  /**
   * Only assigned by signInToUserPage, so any test that reads it must call that first.
   */
  private MainActivity main;

  @Before
  public void openUserPage() throws Exception {
    // Starts the harness without signing in, so the update tests can run a splash start before the
    // sign-in.
    h = AppHarness.start();
  }

  @After
  public void stop() {
    h.stop();
  }

  private void signInToUserPage() throws Exception {
    main = h.signIn();
    // Opens the user page inside the main activity rather than a new activity, so main stays the
    // page that later taps go to.
    main.findViewById(R.id.map_iv_user).performClick();
    // The page counts as open once the signed-in login name appears. The result of settle is not
    // asserted here, so a page that never shows the name fails at the first later check that needs
    // it.
    AppHarness.settle(() -> AppHarness.shows(main, "zhangsan"));
  }

  private Activity open(Activity from, int id) throws Exception {
    // The tapped view must start an activity, since each caller checks the result of h.follow()
    // with instanceof.
    from.findViewById(id).performClick();
    return h.follow();
  }

  @Test
  public void personInfoShowsTheSignedInAccount() throws Exception {
    signInToUserPage();
    Activity info = open(main, R.id.user_viewpager);
    assertTrue(info instanceof PersonInfoActivity);
    assertTrue(AppHarness.shows(info, "张三"));
    assertTrue(AppHarness.shows(info, "城关区自然资源局"));
    assertTrue(AppHarness.shows(info, "13800000001"));
  }

  @Test
  public void theQrRowOpensTheUsersQrCard() throws Exception {
    signInToUserPage();
    Activity card = open(main, R.id.user_top_qr);
    assertTrue(card instanceof PersonQRActivity);
    assertTrue(AppHarness.shows(card, h.app.getUserID()));
    assertNotNull(((ImageView) card.findViewById(R.id.activity_qr_iv)).getDrawable());
  }

  private void typePassword(Activity page, String password) throws Exception {
    ((EditText) page.findViewById(R.id.et_newpwd)).setText(password);
    ((EditText) page.findViewById(R.id.et_renewpwd)).setText(password);
    // Both fields get the same text, so only the 8-16 letters-and-digits rule decides whether the
    // change is accepted.
    page.findViewById(R.id.btn_ok).performClick();
  }

  @Test
  public void modifyPasswordKeepsTheRulesAndSignsOutAfterTheChange() throws Exception {
    signInToUserPage();
    Activity page = open(main, R.id.user_modifypwd);
    assertTrue(page instanceof ForgetPasswordActivity);
    typePassword(page, "abcdefgh"); // letters only
    assertEquals("请设置8-16位的数字和字母组合", ShadowToast.getTextOfLatestToast());
    typePassword(page, "abc1234"); // too short
    assertEquals("请设置8-16位的数字和字母组合", ShadowToast.getTextOfLatestToast());
    // The two rejected inputs must not reach the server, so the stored password is still the
    // harness's 123456.
    assertEquals("123456", h.server.one("user", "loginName", "zhangsan").getString("password"));
    typePassword(page, "abc12345");
    // An accepted change ends the session, so the next activity is the login screen and not the
    // user page.
    assertTrue(h.follow() instanceof LoginActivity);
    assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
    assertEquals("abc12345", h.server.one("user", "loginName", "zhangsan").getString("password"));
  }

  @Test
  public void signOutReturnsToTheLoginScreen() throws Exception {
    signInToUserPage();
    main.findViewById(R.id.user_logoff_btn).performClick();
    // Signing out asks first, and only the dialog's OK button goes on.
    ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
    assertTrue(h.follow() instanceof LoginActivity);
    // The main screen finishes, so going back does not return to the signed-in map.
    assertTrue(main.isFinishing());
    // The stored password is overwritten with an empty string rather than removed. A removed key
    // would read as the null default and fail.
    assertEquals("", h.app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", null));
  }

  /** The server offers version 1.1; the splash asks it for the newest installer, as at every start. */
  private void serverOffersANewerVersion() throws Exception {
    // The record's version 1.1 is above the 1.0 the app reports, and isForce "0" leaves the update
    // optional, so its dialog has a later button.
    h.server.insert("apk", JSONObject.parseObject("{\"productId\":\"gansu-gzpt01\",\"version\":\"1.1\",\"vname\":\"1.1\","
        + "\"path\":\"apk/landcloud-1.1.apk\",\"createTime\":\"1706745600000\",\"log\":\"修复巡查上传\",\"isForce\":\"0\"}"));
    // A new splash activity, built and set up in full, runs the same version check as a real
    // start.
    Robolectric.buildActivity(SplashActivity.class).setup();
    // Every showing dialog that has an ok button is accepted, since the installer request waits
    // for the privacy statement.
    for (android.app.Dialog d : ShadowDialog.getShownDialogs()) { // the privacy statement, agreed
      if (d.isShowing() && d.findViewById(R.id.ok) != null) d.findViewById(R.id.ok).performClick();
    }
    // The installer record is held on the application object, which the about screens and the
    // update buttons read later.
    assertTrue(AppHarness.settle(() -> h.app.getApkInfo() != null));
  }

  @Test
  public void aboutShowsTheNewerVersionTheServerOffers() throws Exception {
    serverOffersANewerVersion();
    // The record is also cached in preferences under apkinfo. Waiting for it before the sign-in
    // keeps the splash's write from overlapping the screens below.
    assertTrue(AppHarness.settle(() -> h.app.getSharedPreferences("user", Context.MODE_PRIVATE).contains("apkinfo")));
    signInToUserPage();
    Activity about = open(main, R.id.user_about);
    assertTrue(about instanceof AboutActivity);
    Activity version = open(about, R.id.activity_about_version);
    assertTrue(version instanceof VersionActivity);
    assertTrue(AppHarness.shows(version, "当前版本：1.0"));
    assertTrue(AppHarness.shows(version, "更新内容：\n修复巡查上传"));
    // The update row shows because the server's version is newer than the installed one.
    assertEquals(View.VISIBLE, version.findViewById(R.id.ll_detection_update).getVisibility());
  }

  @Test
  public void theUpdateGoesOnOnceTheInstallPermissionIsGrantedInSettings() throws Exception {
    serverOffersANewerVersion();
    signInToUserPage();
    Activity version = open(open(main, R.id.user_about), R.id.activity_about_version);
    version.findViewById(R.id.activity_version_checkupdate).performClick();
    // the app may not install yet: the system's page for it opens, the user allows it and comes back
    Intent settings = shadowOf(version).getNextStartedActivityForResult().intent;
    // Without the install permission, the update does not start a download. It opens the system
    // page for that permission, for a result.
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
    shadowOf(h.app.getPackageManager()).setCanRequestPackageInstalls(true);
    // The result code handed back is RESULT_CANCELED. The update dialog therefore appears because
    // the permission is granted now, not because of the code.
    shadowOf(version).receiveResult(settings, Activity.RESULT_CANCELED, null);
    android.app.Dialog update = ShadowDialog.getLatestDialog();
    assertTrue(update instanceof UpdateDialog && update.isShowing());
    update.findViewById(R.id.positiveButton).performClick(); // 稍后更新: the dialog is app-wide, the next start checks again
  }

  @Test
  public void aFailedDownloadLetsTheNextStartOfferTheUpdateAgain() throws Exception {
    serverOffersANewerVersion();
    signInToUserPage();
    Activity version = open(open(main, R.id.user_about), R.id.activity_about_version);
    // Granting the permission up front skips the system page, so the tap goes straight to the
    // update dialog.
    shadowOf(h.app.getPackageManager()).setCanRequestPackageInstalls(true);
    // Nothing listens on port 1 of the loopback address, so the download fails. The path is
    // changed on the shared record that the screen reads.
    h.app.getApkInfo().path = "http://127.0.0.1:1/landcloud-1.1.apk"; // nothing answers there
    version.findViewById(R.id.activity_version_checkupdate).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // 立即更新
    // After 立即更新, the newest dialog is the download progress bar.
    android.app.Dialog bar = ShadowDialog.getLatestDialog();
    // The failed download must close the bar.
    assertTrue(AppHarness.settle(() -> !bar.isShowing()));
    serverOffersANewerVersion(); // the next start checks again
    // A second splash start reads the server again and shows the update dialog again, so the
    // failure did not settle the offer.
    assertTrue(AppHarness.settle(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing()));
    // The new dialog is not stacked over the old bar, which stays closed.
    assertFalse(bar.isShowing());
    ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 稍后更新
  }

  @Test
  public void messagesArePulledFromTheServer() throws Exception {
    signInToUserPage();
    Activity messages = open(main, R.id.user_message);
    assertTrue(messages instanceof MessageActivity);
    pullWhileTheServerIsBusy(messages);
  }

  @Test
  public void theSingleListMessageScreenPullsFromTheServer() throws Exception {
    signInToUserPage();
    // A second message screen class, outside the message package, uses the same refresh layout id,
    // so the same check applies to it.
    pullWhileTheServerIsBusy(Robolectric.buildActivity(com.garralin.cloudquery_leader.MessageActivity.class).setup().get());
  }

  /** Pulls to refresh while the server holds its answer: the screen stays free and keeps spinning, then shows it. */
  private void pullWhileTheServerIsBusy(Activity messages) throws Exception {
    // The refresh layout is driven directly rather than by a swipe gesture.
    SwipeRefreshLayout pull = messages.findViewById(R.id.activity_message_refresh);
    pull.setRefreshing(true); // as the pull gesture does before it calls the listener
    synchronized (h.server) { // the server's tables: no request is answered until the pull returns
      ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
      // Checked while the lock is still held, before any answer can come back. This only passes if
      // onRefresh returned without waiting for the server and left the spinner running.
      assertTrue(pull.isRefreshing());
    }
    // Once the lock is released, the answer arrives, the welcome message is listed and the spinner
    // stops.
    assertTrue(AppHarness.settle(() -> AppHarness.shows(messages, "欢迎") && !pull.isRefreshing()));
    // Loading the messages also marks message m1 as confirmed on the server.
    assertTrue(h.server.one("message", "id", "m1").getBooleanValue("confirmed"));
  }

  @Test
  public void theManualListsTheServersDocumentAndOpensItsPdf() throws Exception {
    signInToUserPage();
    Activity manual = open(main, R.id.user_manual);
    assertTrue(manual instanceof RepositoryActivity);
    manual.findViewById(R.id.ll_czsc).performClick(); // 操作手册
    assertTrue(AppHarness.settle(() -> AppHarness.shows(manual, "外业调查App使用手册")));
    RecyclerView list = manual.findViewById(R.id.activity_repository_recyclerview);
    // Robolectric only creates RecyclerView rows after a measure and layout pass; without them
    // getChildAt(0) is null.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    list.getChildAt(0).findViewById(R.id.item_repository_download_iv).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_right).performClick(); // 确定: download
    // The row's action changes to 查看 once the file is stored.
    assertTrue(AppHarness.settle(() -> AppHarness.shows(manual, "查看")));
    list.getChildAt(0).findViewById(R.id.item_repository_seedetail_tv).performClick();
    // Tapping 查看 opens the PDF viewer with the stored file's path as an extra.
    Activity pdf = h.follow();
    assertTrue(pdf instanceof FilePdfActivity);
    byte[] file = Files.readAllBytes(new File((String) pdf.getIntent().getSerializableExtra("path")).toPath());
    // ISO-8859-1 maps each byte to exactly one char, so the binary file can be searched as text.
    // %PDF- is the PDF header.
    assertTrue(new String(file, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
    assertTrue(new String(file, StandardCharsets.ISO_8859_1).contains("5916")); // 外 (U+5916) of its title, kept as text
  }

  @Test
  public void queryConfigListsTheServersAnalysisTypesAndKeepsAChoice() throws Exception {
    signInToUserPage();
    assertTrue(AppHarness.settle(() -> !h.app.getCloudNodeList().isEmpty())); // the query items, fetched at start
    assertTrue(AppHarness.shows(main.findViewById(R.id.user_config), "查询配置")); // the row says what it opens
    Activity config = open(main, R.id.user_config);
    RecyclerView types = config.findViewById(R.id.activity_queryconfig_recyclerview);
    // Same measure and layout step as the manual list, so the rows exist before they are counted.
    types.measure(0, 0);
    types.layout(0, 0, 1000, 2000);
    assertEquals(4, types.getChildCount()); // the four analysis types, each a query item of the server
    assertTrue(AppHarness.shows(types.getChildAt(1), "权属分析"));
    types.getChildAt(1).performClick(); // 权属分析 left out
    config.findViewById(R.id.activity_queryconfig_ok).performClick();
    assertEquals("查询配置修改成功！", ShadowToast.getTextOfLatestToast());
    // The saved choice is the remaining three types joined with 、 in list order, read back from
    // the application.
    assertEquals("地类分析、基本农田分析、规划分析", h.app.getAnalyzeTypes());
  }

  @Test
  public void settingsKeepTheIndoorLocationChoice() throws Exception {
    signInToUserPage();
    // Settings are reached through the work-group screen, not straight from the user page.
    Activity contacts = open(main, R.id.ll_myworkgroup);
    assertTrue(contacts instanceof ContactsActivity);
    Activity settings = open(contacts, R.id.user_setting);
    assertTrue(settings instanceof SettingActivity);
    // The setting is read from the static Common field before the toggle, so the check holds
    // whichever way the switch started.
    boolean before = Common.IS_LOCATE_BY_CELL;
    settings.findViewById(R.id.user_indoorloc_toggle).performClick();
    // The default is the old value, so a preference that was never written fails the check just as
    // an unchanged one would.
    assertEquals(!before, h.app.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isLocByCell", before));
  }

  @Test
  public void theGallerySyncChoiceStaysWhenConfirmedUntouched() throws Exception {
    signInToUserPage();
    Activity settings = open(open(main, R.id.ll_myworkgroup), R.id.user_setting);
    Activity sync = open(settings, R.id.activity_setting_gallery_sync);
    assertTrue(sync instanceof SyncActivity);
    sync.findViewById(R.id.ly_sync_snap_all).performClick(); // 全部
    sync.findViewById(R.id.btn_confirm).performClick();
    // Reopening from settings builds a new sync screen, which must show the saved choice.
    Activity again = open(settings, R.id.activity_setting_gallery_sync);
    assertTrue(again.findViewById(R.id.iv_sync_snap_all).isSelected());
    again.findViewById(R.id.btn_confirm).performClick(); // seen and kept
    // 全部 is stored as 2 under SP_SNAP. Confirming untouched kept that 2 rather than the default of
    // 1.
    assertEquals(2, h.app.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("SP_SNAP", 1));
  }
}
