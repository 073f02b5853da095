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
import com.garralin.cloudquery_leader.regist.activity.RegionSelectActivity;
import com.garralin.cloudquery_leader.regist.activity.RegistActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 注册 on the sign-in screen: a new account with its unit, as the server keeps it. */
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
    AppHarness.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_typesel_content) != null);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ListView options = dialog.findViewById(R.id.dlg_typesel_content);
    options.performItemClick(options.getAdapter().getView(index, null, options), index, index);
    AppHarness.settle(() -> !dialog.isShowing());
  }

  /** The first row of a list, laid out as on the screen. */
  private static View firstRow(RecyclerView list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    return list.getChildAt(0);
  }

  @Test
  public void aNewUserRegistersWithTheUnitChosenInTheRegion() throws Exception {
    Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.findViewById(R.id.activity_login_tv_regist).performClick();
    Activity reg = h.follow();
    assertTrue(reg instanceof RegistActivity);
    ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // the privacy statement, agreed
    AppHarness.settle(() -> true);
    assertTrue(AppHarness.shows(reg, "下一步"));
    ((EditText) reg.findViewById(R.id.activity_regist_et_username)).setText("zhaoliu");
    ((EditText) reg.findViewById(R.id.activity_regist_et_pwd)).setText("abc12345");
    ((EditText) reg.findViewById(R.id.activity_regist_et_repwd)).setText("abc12345");
    reg.findViewById(R.id.activity_regist_btn_next).performClick();
    assertTrue(reg.findViewById(R.id.view_step2).isShown());

    ((EditText) reg.findViewById(R.id.activity_regist_et_rname)).setText("赵六");
    ((EditText) reg.findViewById(R.id.activity_regist_et_tel)).setText("13800000009");
    reg.findViewById(R.id.activity_regist_btn_get_verify_code).performClick();
    assertTrue(AppHarness.settle(() -> h.server.lastSmsCode("13800000009") != null));
    ((EditText) reg.findViewById(R.id.activity_regist_verify_code)).setText(h.server.lastSmsCode("13800000009"));

    reg.findViewById(R.id.chosse_user_type).performClick();
    choose(0); // 自然资源部门, from the server
    reg.findViewById(R.id.choose_district).performClick();
    choose(1); // 省级
    reg.findViewById(R.id.activity_regist_tv_region_name).performClick();
    Intent asked = shadowOf(reg).peekNextStartedActivityForResult().intent;
    Activity regions = h.follow();
    assertTrue(regions instanceof RegionSelectActivity);
    RecyclerView regionList = regions.findViewById(R.id.recycler_organiza);
    assertTrue(AppHarness.settle(() -> regionList.getAdapter().getItemCount() > 0));
    firstRow(regionList).findViewById(R.id.tv_name).performClick(); // 甘肃省
    assertTrue(AppHarness.settle(regions::isFinishing));
    shadowOf(reg).receiveResult(asked, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
    assertTrue(AppHarness.shows(reg, "甘肃省"));

    reg.findViewById(R.id.activity_regist_institution).performClick();
    RecyclerView units = reg.findViewById(R.id.search_result);
    assertTrue(ShadowToast.getTextOfLatestToast(), AppHarness.settle(() -> units.isShown() && AppHarness.shows(firstRow(units), "甘肃省自然资源厅")));
    firstRow(units).performClick();
    assertTrue(AppHarness.shows(reg, "甘肃省自然资源厅"));
    reg.findViewById(R.id.is_liaisons).performClick();
    choose(0); // 普通用户

    reg.findViewById(R.id.activity_regist_btn_regist).performClick();
    assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), AppHarness.settle(reg::isFinishing));
    assertEquals("正在审核中，请等待。。。", ShadowToast.getTextOfLatestToast());
    JSONObject user = h.server.one("user", "loginName", "zhaoliu");
    assertEquals("赵六", user.getString("rname"));
    assertEquals("甘肃省自然资源厅", user.getString("institution"));
    assertEquals("620000", user.getString("regionCode"));
  }
}
