/*
 * Walks the sign-in screen's registration from the account step to the user row the server stores,
 * once for a unit user and once for a public user. fillAccount fills the first two steps and reads
 * the texted code back from the harness's server. choose taps a row in a selection dialog, and
 * pickRegions walks the region picker screen and hands its result back by hand. register submits
 * and waits for the screen to close with the review-pending toast, after which each test reads the
 * new user from the server.
 */
package com.garralin.cloudquery_leader.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.LoginActivity;
import com.garralin.cloudquery_leader.regist.activity.RegistActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 注册 on the sign-in screen: a new account with its unit, or a public one with its communities, as the server keeps it. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
  private AppHarness h;

  @Before
  public void start() throws Exception {
    h = AppHarness.start();
  }

  @After
  public void stop() {
    h.stop();
  }

  /** Chooses the option at index in the choice list that is showing. */
  private static void choose(int index) throws InterruptedException {
    // The dialog must be showing and hold the type-selection list, so a closed earlier dialog is
    // not taken for it.
    AppHarness.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_typesel_content) != null);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ListView options = dialog.findViewById(R.id.dlg_typesel_content);
    // performItemClick needs a row view, so one is built from the adapter for the same index; the
    // index also serves as the id.
    options.performItemClick(options.getAdapter().getView(index, null, options), index, index);
    // Waits for the dialog to close so the next tap reaches the screen.
    AppHarness.settle(() -> !dialog.isShowing());
  }

  /** The first row of a list, laid out as on the screen. */
  private static View firstRow(RecyclerView list) {
    // Exact 480 by 800 specs give room for rows. The list is measured again on every call, so this
    // returns the current first row after the data changes.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    return list.getChildAt(0);
  }

  /** 注册's first two steps: the account, then the person with the code texted to the phone. */
  private Activity fillAccount(String user, String tel) throws Exception {
    // The login screen is built directly, without signing in, since registration starts there.
    Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.findViewById(R.id.activity_login_tv_regist).performClick();
    Activity reg = h.follow();
    assertTrue(reg instanceof RegistActivity);
    ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // the privacy statement, agreed
    AppHarness.settle(() -> true);
    assertTrue(AppHarness.shows(reg, "下一步"));
    ((EditText) reg.findViewById(R.id.activity_regist_et_username)).setText(user);
    ((EditText) reg.findViewById(R.id.activity_regist_et_pwd)).setText("abc12345");
    ((EditText) reg.findViewById(R.id.activity_regist_et_repwd)).setText("abc12345");
    reg.findViewById(R.id.activity_regist_btn_next).performClick();
    // Step 2 is only shown when the account fields are accepted, so this fails if the passwords
    // were rejected.
    assertTrue(reg.findViewById(R.id.view_step2).isShown());

    ((EditText) reg.findViewById(R.id.activity_regist_et_rname)).setText("赵六");
    ((EditText) reg.findViewById(R.id.activity_regist_et_tel)).setText(tel);
    reg.findViewById(R.id.activity_regist_btn_get_verify_code).performClick();
    // The harness's server keeps the last code sent to each phone, and the test reads the code
    // from there.
    assertTrue(AppHarness.settle(() -> h.server.lastSmsCode(tel) != null));
    ((EditText) reg.findViewById(R.id.activity_regist_verify_code)).setText(h.server.lastSmsCode(tel));
    return reg;
  }

  /** Opens the region list that the view starts, taps the named rows in turn, and hands its answer back. */
  private void pickRegions(Activity reg, int view, String... names) throws Exception {
    reg.findViewById(view).performClick();
    // peek, not get, leaves the started intent queued so h.follow() can still open it. The test
    // keeps the intent to answer later.
    Intent asked = shadowOf(reg).peekNextStartedActivityForResult().intent;
    Activity regions = h.follow();
    RecyclerView list = regions.findViewById(R.id.recycler_organiza);
    for (String name : names) {
      // Each level loads asynchronously; the wait ends once the adapter is set and the first row
      // shows the name.
      assertTrue(name, AppHarness.settle(() -> list.getAdapter() != null && AppHarness.shows(firstRow(list), name)));
      // The row to tap is then found by its text, wherever it sits in the list.
      AppHarness.find(list, name).performClick();
      AppHarness.settle(() -> true);
    }
    // The picker may close itself after the last level; otherwise its title button confirms the
    // choice.
    if (!regions.isFinishing()) regions.findViewById(R.id.title_right_tv).performClick(); // 确定 the choice
    assertTrue(AppHarness.settle(regions::isFinishing));
    // The picker's result intent is handed to the registration screen by hand, paired with the
    // intent it was started with.
    shadowOf(reg).receiveResult(asked, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
  }

  private void register(Activity reg) throws InterruptedException {
    reg.findViewById(R.id.activity_regist_btn_regist).performClick();
    // The assertion message is the latest toast, so a rejected registration reports the server's
    // reason.
    assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), AppHarness.settle(reg::isFinishing));
    assertEquals("正在审核中，请等待。。。", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aNewUserRegistersWithTheUnitChosenInTheRegion() throws Exception {
    Activity reg = fillAccount("zhaoliu", "13800000009");
    reg.findViewById(R.id.chosse_user_type).performClick();
    choose(0); // 自然资源部门, from the server
    reg.findViewById(R.id.choose_district).performClick();
    choose(1); // 省级
    // With the provincial level chosen, one tap on the province completes the pick.
    pickRegions(reg, R.id.activity_regist_tv_region_name, "甘肃省");
    assertTrue(AppHarness.shows(reg, "甘肃省"));

    reg.findViewById(R.id.activity_regist_institution).performClick();
    RecyclerView units = reg.findViewById(R.id.search_result);
    // The unit search lists the units of the chosen region. The latest toast is the failure
    // message if no such row appears.
    assertTrue(ShadowToast.getTextOfLatestToast(), AppHarness.settle(() -> units.isShown() && AppHarness.shows(firstRow(units), "甘肃省自然资源厅")));
    firstRow(units).performClick();
    assertTrue(AppHarness.shows(reg, "甘肃省自然资源厅"));
    reg.findViewById(R.id.is_liaisons).performClick();
    choose(0); // 普通用户

    register(reg);
    JSONObject user = h.server.one("user", "loginName", "zhaoliu");
    assertEquals("赵六", user.getString("rname"));
    assertEquals("甘肃省自然资源厅", user.getString("institution"));
    // 620000 is the province's code, stored with the user.
    assertEquals("620000", user.getString("regionCode"));
    assertEquals("甘肃省", user.getString("regionName")); // named from its code, as the app shows it
  }

  @Test
  public void aPublicUserRegistersWithTheCommunitiesChosenInTheCounty() throws Exception {
    Activity reg = fillAccount("qianqi", "13800000010");
    reg.findViewById(R.id.chosse_user_type).performClick();
    choose(2); // 公众用户
    // A public user picks down to the county: first the city, then the district.
    pickRegions(reg, R.id.activity_regist_tv_region_name, "兰州市", "城关区");
    // The second picker, for communities, starts under the chosen county and goes to a street,
    // then a community.
    pickRegions(reg, R.id.activity_regist_tv_village_name, "张掖路街道", "金塔社区");
    assertTrue(AppHarness.shows(reg, "金塔社区"));
    ((EditText) reg.findViewById(R.id.activity_regist_et_institution)).setText("金塔社区居委会");

    register(reg);
    JSONObject user = h.server.one("user", "loginName", "qianqi");
    assertEquals("城关区", user.getString("regionName"));
    assertEquals("620102001001", user.getString("bizRegion")); // the chosen community
    assertEquals("金塔社区居委会", user.getString("institution"));
  }
}
