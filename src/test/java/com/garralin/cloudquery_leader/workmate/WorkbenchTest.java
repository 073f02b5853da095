/*
 * Drives the workmate screens end to end on a signed-in harness. It covers person and contact
 * search, pulling the message list online and offline, and reporting a person with a picture. It
 * also covers sharing a query and a work platform item, each with a note, and following a group
 * from its conversation to its details, notices and a new notice. Results are checked on screen
 * through AppHarness settle and shows, and on the fake server through its stored records and
 * files.
 */
package com.garralin.cloudquery_leader.workmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.alibaba.fastjson.JSONObject;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import app.dialog.ConfirmDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 工作台: the work platform lists the server's contacts and work groups and shares to a group; the user page's work
 * groups entry then lists that conversation, which leads to the group chat, the group's details, its notices and one
 * notice's detail; the note typed with the share reaches the server after it. A new notice's picture is uploaded, and
 * 工作圈's work-group tab lists the group's conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {
  /**
   * Harness for the running test, started in start and stopped in stop.
   */
  private AppHarness h;

  @Before
  public void start() throws Exception {
    h = AppHarness.start();
  }

  @After
  public void stop() {
    h.stop();
  }

  /**
   * Measuring with zero specs and laying out a 1000 by 2000 frame makes the RecyclerView create
   * its rows off screen; position indexes the created children, and a view id of 0 clicks the row
   * itself.
   */
  private static void clickItem(Activity a, int recycler, int position, int view) {
    RecyclerView list = a.findViewById(recycler);
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    View item = list.getChildAt(position);
    (view == 0 ? item : item.findViewById(view)).performClick();
  }

  /** 我的 → 我的工作组: its message list. */
  private Activity workGroups(MainActivity main) throws Exception {
    main.findViewById(R.id.map_iv_user).performClick();
    main.findViewById(R.id.ll_myworkgroup).performClick();
    return h.follow();
  }

  /** The contacts' person search (工作台's user page, 我的工作组, add person), searching name. */
  private Activity searchFor(String name) throws Exception {
    // Signs in with the harness's default account.
    MainActivity main = h.signIn();
    Activity contacts = workGroups(main);
    contacts.findViewById(R.id.ll_add_person).performClick();
    Activity search = h.follow();
    assertTrue(search instanceof SearchPersonalActivity);
    // Opens the search panel, types the name and taps the search row, which either starts a person
    // page or shows the not-found row.
    search.findViewById(R.id.ll_search_main_personal).performClick();
    ((EditText) search.findViewById(R.id.et_search)).setText(name);
    search.findViewById(R.id.ll_search_edit_personal).performClick();
    return search;
  }

  @Test
  public void aFriendSearchFindsANameAndShowsItsOwnRowForAnUnknownOne() throws Exception {
    Activity search = searchFor("赵六"); // nobody of that name
    // An unknown name shows its own row and raises no toast.
    assertTrue(AppHarness.settle(() -> search.findViewById(R.id.ll_search_edit_personal_no_name).getVisibility() == View.VISIBLE));
    assertNull(ShadowToast.getTextOfLatestToast());
    ((EditText) search.findViewById(R.id.et_search)).setText("李四"); // a colleague by real name
    search.findViewById(R.id.ll_search_edit_personal).performClick();
    // A known name opens that colleague's detail screen.
    Activity found = h.follow();
    assertTrue(found instanceof PersonalDetailActivity);
    // Back only returns from the search panel to the main panel here, and the volume key is
    // ignored, so the screen must not be finishing.
    search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // to the main panel
    search.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
    assertFalse(search.isFinishing()); // only back closes it
  }

  @Test
  public void theContactsTabListsColleaguesWorkGroupsAndFriendsAndItsSearchFindsAColleague() throws Exception {
    MainActivity main = h.signIn();
    Activity contacts = workGroups(main);
    AppHarness.click(contacts, "通讯录");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(contacts, "城关区自然资源局") && AppHarness.shows(contacts, "李四")));
    AppHarness.click(contacts, "工作组");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(contacts, "城关区执法组")));
    AppHarness.click(contacts, "好友");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(contacts, "李四")));
    contacts.findViewById(R.id.ll_search).performClick();
    EditText search = contacts.findViewById(R.id.searchtitle_et_search);
    search.setText("赵六");
    assertEquals(View.GONE, contacts.findViewById(R.id.ly_search_dep).getVisibility());
    search.setText("李四");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(contacts.findViewById(R.id.recycler_search_dep), "李四")));
  }

  @Test
  public void aPullOnTheMessagesListsTheNewTaskMessagesWhichOpen() throws Exception {
    MainActivity main = h.signIn();
    Activity contacts = workGroups(main);
    SwipeRefreshLayout pull = contacts.findViewById(R.id.msg_srl);
    ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
    // The server marks message m3 confirmed once the app has fetched it, which shows the pull
    // reached the server.
    assertTrue(AppHarness.settle(() -> h.server.one("message", "id", "m3").getBooleanValue("confirmed"))); // fetched
    contacts.findViewById(R.id.msg_task).performClick(); // 任务消息
    Activity tasks = h.follow();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(tasks, "耕地保护核查已下发") && AppHarness.shows(tasks, "问题图斑处置已下发")));
    // The survey message is excluded from the task list even though the server holds it.
    assertFalse(AppHarness.shows(tasks, "城关区2024年度变更调查已下发")); // 调查执法's own message is left out
    AppHarness.click(tasks, "动态巡查已下发");
    Activity message = h.follow();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(message, "动态巡查已下发")));
  }

  @Test
  public void aPullOnTheMessagesWithoutNetworkStopsSpinning() throws Exception {
    MainActivity main = h.signIn();
    Activity contacts = workGroups(main);
    SwipeRefreshLayout pull = contacts.findViewById(R.id.msg_srl);
    // Without an active network the pull cannot fetch anything.
    shadowOf((ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    // The spinner is switched on first so the assertion sees the app turn it off again.
    pull.setRefreshing(true);
    ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
    assertTrue(AppHarness.settle(() -> !pull.isRefreshing()));
  }

  /** A picture chosen in the album picker that the add-picture item (first of recycler) opens. */
  private File choosePicture(Activity page, int recycler) throws Exception {
    // Writes an 8 by 8 JPEG to the cache so the upload has a real file of known length.
    File photo = new File(h.app.getCacheDir(), "evidence.jpg");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    ArrayList<Media> chosen = new ArrayList<>();
    chosen.add(new Media(photo.getPath(), photo.getName(), photo.lastModified(), 1, photo.length(), 1, photo.getParent()));
    clickItem(page, recycler, 0, R.id.item_img);
    // getNextStartedActivity consumes the started intent, which is checked to be the picker before
    // its result is fed back.
    Intent picker = shadowOf(page).getNextStartedActivity();
    assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
    shadowOf(page).receiveResult(picker, 19901026, new Intent().putParcelableArrayListExtra("select_result", chosen));
    return photo;
  }

  @Test
  public void aReportsPictureReachesTheObjectStoreAndIsListedWithTheReport() throws Exception {
    searchFor("李四");
    Activity person = h.follow();
    person.findViewById(R.id.iv_more).performClick();
    Activity more = h.follow();
    more.findViewById(R.id.ly_report).performClick();
    Activity report = h.follow();
    assertTrue(report instanceof PersonReportActivity);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(report, "发布不实信息")));
    // Picks the first report reason from the list the server supplied.
    clickItem(report, R.id.recycler_dic, 0, 0);
    File photo = choosePicture(report, R.id.recycler_pic);
    report.findViewById(R.id.btn_commit).performClick();
    assertTrue(AppHarness.settle(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast())));
    String served = h.server.one("prosecute", "targetId", "u2").getString("picUrls");
    // The stored URL must hold the reporter, the target, a number and the photo's media type
    // segment 1.
    assertTrue(served, served.matches(".*/files/media/u1/u2/\\d+/1/.*")); // stored under the key the app chose, a photo's
    // The seven characters of "/files/" are skipped to get the key into the server's file map,
    // whose bytes must match the photo's length.
    assertEquals(photo.length(), h.server.files.get(served.substring(served.indexOf("/files/") + 7)).length);
  }

  /** The chat that a row of 我的工作组's message list opens. */
  private ChatActivity chatFromMessages(MainActivity main, String row) throws Exception {
    AppHarness.click(workGroups(main), row);
    return (ChatActivity) h.follow();
  }

  @Test
  public void aQuerySharedWithANoteShowsTheNoteInTheChatsOfSenderAndReceiver() throws Exception {
    MainActivity main = h.signIn();
    // Waits for startup to finish before using the map.
    h.awaitStartup();
    main.findViewById(R.id.map_cloud).performClick(); // 云查询: a new query over a drawn triangle
    main.findViewById(R.id.tv_add).performClick();
    AppHarness.click(main, "基础查询");
    AppHarness.drawTriangle(main.getMapView());
    main.findViewById(R.id.new_cloud_btn_send).performClick();
    // A confirm dialog appearing marks the query as sent.
    assertTrue(AppHarness.settle(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog)); // sent
    main.onBackPressed();
    main.findViewById(R.id.type_query).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "完成")));
    AppHarness.click(main, "NO.1");
    main.findViewById(R.id.title_cloud_detail_pic_share).performClick(); // 分享 → to a workmate
    shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.ly_share_gallery).performClick();
    Activity share = h.follow();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(share, "城关区自然资源局")));
    share.findViewById(R.id.ll_search).performClick();
    ((EditText) share.findViewById(R.id.searchtitle_et_search)).setText("L"); // 李四's letter heading is no one to share with
    assertEquals(View.GONE, share.findViewById(R.id.ly_search_dep).getVisibility());
    ((EditText) share.findViewById(R.id.searchtitle_et_search)).setText("李四");
    View found = share.findViewById(R.id.recycler_search_dep);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(found, "李四")));
    AppHarness.clickable(AppHarness.find(found, "李四")).performClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    ((EditText) confirm.findViewById(R.id.et_content)).setText("这块地请复核");
    confirm.findViewById(R.id.dlg_logoff_btn_ok).performClick();
    // Exactly one chat record carries the note, so it is sent once.
    assertTrue(AppHarness.settle(() -> h.server.where("chat", m -> "这块地请复核".equals(m.getString("content"))).size() == 1));

    ChatActivity sent = chatFromMessages(main, "李四");
    assertTrue(AppHarness.settle(() -> AppHarness.shows(sent, "这块地请复核")));
    h.signOut();
    ChatActivity received = chatFromMessages(h.signIn("lisi", "abc123"), "张三");
    ListView rows = received.findViewById(R.id.chatting_history_lv);
    // Selecting the last row brings the note under the query card into view so it can be shown.
    rows.setSelection(rows.getCount() - 1); // scrolled down under the query's card
    assertTrue(AppHarness.settle(() -> AppHarness.shows(received, "这块地请复核")));
  }

  @Test
  public void shareToAWorkGroupThenItsChatDetailsAndNotices() throws Exception {
    MainActivity main = h.signIn();
    main.findViewById(R.id.map_iv_platform).performClick();
    main.findViewById(R.id.iv_friend_circle).performClick();
    Activity share = h.follow();
    assertTrue(share instanceof ShareActivity);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(share, "城关区执法组")));
    assertTrue(AppHarness.shows(share, "城关区自然资源局")); // the user's unit, whose members are the contacts
    // Shares to the first work group row, which opens the note dialog.
    clickItem(share, R.id.recyclerview_workgroup, 0, 0);
    Dialog confirm = ShadowDialog.getLatestDialog();
    ((EditText) confirm.findViewById(R.id.et_content)).setText("请今天核查");
    confirm.findViewById(R.id.dlg_logoff_btn_ok).performClick();
    // Two records go to the group: the share itself and then the note.
    assertTrue(AppHarness.settle(() -> h.server.where("chat", m -> "wg1".equals(m.getString("to"))).size() == 2));
    List<JSONObject> sent = h.server.where("chat", m -> "wg1".equals(m.getString("to")));
    // The share is recorded with share type 4.
    assertEquals(4, sent.get(0).getIntValue("shareType"));
    assertEquals("请今天核查", sent.get(1).getString("content")); // the note typed with the share, after it

    // the group's conversation is listed among the messages of the user page's work groups entry
    Activity contacts = workGroups(main);
    assertTrue(contacts instanceof ContactsActivity);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(contacts, "城关区执法组")));
    // Opens the group's conversation from the first message row.
    clickItem(contacts, R.id.recycler_instant_msg, 0, R.id.ly_item_workmate_msg);
    Activity chat = h.follow();
    assertTrue(chat instanceof ChatActivity);
    // the group's details (from the server) and its notices
    chat.findViewById(R.id.title_group_iv).performClick();
    Activity detail = h.follow();
    assertTrue(detail instanceof WorkGroupDetailActivity);
    // The details come from the server, listing two members.
    assertTrue(AppHarness.shows(detail, "共2人"));
    assertTrue(AppHarness.shows(detail, "李四"));
    detail.findViewById(R.id.ly_notice).performClick();
    Activity notices = h.follow();
    assertTrue(notices instanceof NoticeListActivity);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(notices, "本周巡查安排")));
    clickItem(notices, R.id.recycler_notice_list, 0, R.id.view_notice_item);
    Activity notice = h.follow();
    assertTrue(notice instanceof NoticeDetailActivity);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(notice, "周五集中巡查张掖路片区")));
    // a new notice with a picture: the picture is stored under a photo's key
    notices.findViewById(R.id.btn_create_notice).performClick();
    Activity create = h.follow();
    assertTrue(create instanceof CreateNoticeActivity);
    ((EditText) create.findViewById(R.id.tv_notice_title)).setText("现场照片");
    ((EditText) create.findViewById(R.id.ets_content)).setText("张掖路片区");
    choosePicture(create, R.id.phote_recycler);
    AppHarness.click(create, "发布");
    // Confirms the publish dialog before the notice is sent.
    ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
    assertTrue(AppHarness.settle(() -> "发布成功！".equals(ShadowToast.getTextOfLatestToast())));
    // The uploaded picture is stored under a key naming the user and the group; on failure the
    // message lists the stored keys.
    assertTrue(h.server.files.keySet().toString(), h.server.files.keySet().stream().anyMatch(k -> k.matches("media/u1/wg1/\\d+/1/.*")));

    // 工作圈's work-group tab lists the group's conversation, which opens the group's chat
    Activity circle = Robolectric.buildActivity(WorkMessagesActivity.class).setup().get();
    circle.findViewById(R.id.tv_system_notice).performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(circle.findViewById(R.id.recycler_system_notice), "城关区执法组")));
    clickItem(circle, R.id.recycler_system_notice, 0, R.id.ly_item_workmate_msg);
    Activity groupChat = h.follow();
    // The group chat opened from this tab shows the note sent with the share.
    assertTrue(AppHarness.settle(() -> AppHarness.shows(groupChat, "请今天核查")));
  }
}
