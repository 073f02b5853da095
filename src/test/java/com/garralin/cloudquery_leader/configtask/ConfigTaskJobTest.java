package com.garralin.cloudquery_leader.configtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Configured tasks from the app's start: 我的 → 任务数据下载 fetches a task the server hands out into the user's tasks
 * (confirmed, and verified by texted code); a parcel of it, photographed, is uploaded as the upload page does it: the
 * photo reaches the object store, the parcel is marked submitted and its photo is listed back. 巡查 opens the patrol
 * task once it is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskJobTest {
  private final StringBuffer err = new StringBuffer();
  private AppHarness h;
  private MainActivity main;

  @Before
  public void signIn() throws Exception {
    h = AppHarness.start();
    main = h.signIn();
  }

  @After
  public void stop() {
    h.stop();
    AllConfigTaskInfoHelper.clear(); // a new process: the registry of the next test's user
  }

  private static Dialog shownWith(int id) {
    for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
      if (d.isShowing() && d.findViewById(id) != null) return d;
    }
    throw new AssertionError("no dialog shows view " + id);
  }

  /** The task's full sync on the data-load page; returns the user's task it made. */
  private LownerConfigInfo download(String name, String lowerId) throws Exception {
    main.findViewById(R.id.map_iv_user).performClick();
    main.findViewById(R.id.user_task_dataload).performClick();
    Activity load = h.follow();
    RecyclerView list = load.findViewById(R.id.task_load_recyclerview);
    assertTrue(AppHarness.settle(() -> {
      list.measure(0, 0);
      list.layout(0, 0, 1000, 2000);
      return AppHarness.shows(list, name);
    }));
    for (int i = 0; i < list.getChildCount(); i++) {
      if (AppHarness.shows(list.getChildAt(i), name)) list.getChildAt(i).performClick();
    }
    shownWith(R.id.dlg_logoff_btn_ok).findViewById(R.id.dlg_logoff_btn_ok).performClick(); // 确认 the full sync
    Dialog verify = shownWith(R.id.et_verify_code);
    ((EditText) verify.findViewById(R.id.et_phone)).setText("13800000001");
    verify.findViewById(R.id.tv_send_code).performClick();
    assertTrue(AppHarness.settle(() -> h.server.lastSmsCode("13800000001") != null));
    ((EditText) verify.findViewById(R.id.et_verify_code)).setText(h.server.lastSmsCode("13800000001"));
    verify.findViewById(R.id.btn_ok).performClick();
    assertTrue(AppHarness.settle(() -> {
      LownerConfigInfo task = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(lowerId);
      return task != null && task.locaDbpath != null && new File(task.locaDbpath).exists();
    }));
    load.finish();
    main.onBackPressed(); // the user page
    AppHarness.settle(() -> true);
    return AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(lowerId);
  }

  @Test
  public void aDownloadedTasksParcelIsPhotographedAndUploaded() throws Exception {
    LownerConfigInfo task = download("耕地保护核查", "ct1");
    ConfigTaskDao dao = new ConfigTaskHelper(task.locaDbpath);
    ConfigTaskInfo info = dao.getConfigTaskInfos(ConfigTaskInfo.class).get(0);
    List<TaskField> fields = dao.getTaskFieldsByTableName(TaskField.class, info.f_tablename);
    ConfigTaskDataManager data = ConfigTaskDataManagerFactory.getConfigTaskDataManager(h.app, task.locaDbpath, info.f_tablename, fields);
    List<ConfigTaskTuban> parcels = data.selectDatas("select * from " + info.f_tablename, err);
    assertEquals(1, parcels.size()); // the server's parcel of the task, opened
    String fid = parcels.get(0).getFid();
    assertEquals("ct1-1", fid);

    // a photo of the parcel, recorded as the parcel's page records what the camera took
    File photo = new File(h.app.getCacheDir(), "parcel.jpg");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    Media media = new Media();
    media.setId("photo-1");
    media.setType(1);
    media.setTime(String.valueOf(System.currentTimeMillis()));
    media.setLocalPath(photo.getPath());
    media.setGalleryOrDailyTaskId(fid);
    media.setServerpath("media/u1/" + fid + "/" + media.getTime() + "/1/" + photo.getName());
    assertTrue(err.toString(), data.insertMedia(media, err));

    // the upload page's steps: the upload database, the chosen parcel, then the upload on a worker thread
    ConfigTaskUploadManager upload = ConfigTaskUploadManager.getInstance(h.app);
    assertTrue(err.toString(), upload.initUploadDb(task.locaDbpath, SurveyApp.CONFIG_TASK_PATH, err));
    assertTrue(err.toString(), upload.initUploadDbDatas(parcels, err));
    int[] outcome = {0};
    Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(android.os.Message msg) {
        if (msg.what == 111 || msg.what == 112) outcome[0] = msg.what;
      }
    };
    new Thread(() -> upload.uploadGallery(h.app, "ct1", 1, false, parcels, handler, err)).start();
    assertTrue(AppHarness.settle(() -> outcome[0] != 0));
    assertEquals(err.toString(), 111, outcome[0]);
    assertEquals(4, h.server.one("tb", "id", fid).getIntValue("status")); // submitted

    List<com.garralin.cloudquery_leader.gallery.bean.Media> listed = new ArrayList<>();
    boolean[] fetched = {false};
    new Thread(() -> fetched[0] = h.app.getSurveyLogic().getCloudMediaByTbId(fid, listed, new StringBuffer())).start();
    assertTrue(AppHarness.settle(() -> fetched[0]));
    assertEquals(1, listed.size()); // the photo, listed back where the object store serves it
    String key = listed.get(0).getDownloadUrl().substring(listed.get(0).getDownloadUrl().indexOf("/files/") + 7);
    assertEquals(photo.length(), h.server.files.get(key).length);
  }

  @Test
  public void patrolOpensThePatrolTaskOnceDownloaded() throws Exception {
    download("动态巡查", "ct2");
    main.findViewById(R.id.map_patrol).performClick();
    main.findViewById(R.id.view_filter_year).performClick();
    AppHarness.settle(() -> true);
    View years = org.robolectric.Shadows.shadowOf(h.app).getLatestPopupWindow().getContentView();
    View year = AppHarness.find(years, "2024");
    while (!year.hasOnClickListeners()) year = (View) year.getParent();
    year.performClick();
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "一月巡查")));
    RecyclerView tasks = main.findViewById(R.id.recycler_view);
    tasks.measure(0, 0);
    tasks.layout(0, 0, 1000, 2000);
    tasks.getChildAt(0).performClick();
    AppHarness.settle(() -> true);
    assertTrue(main.pageManager.getPatrolQuickSnapMgr().isLayoutInStack()); // the task's page
  }

  @Test
  public void problemHandlingListsItsGroupsTaskOnceDownloadedAndOpensIt() throws Exception {
    download("问题图斑处置", "ct3"); // the server's task of group 18
    main.findViewById(R.id.map_question).performClick();
    RecyclerView list = main.findViewById(R.id.task_list_recyclerview);
    assertTrue(AppHarness.settle(() -> AppHarness.shows(main, "问题图斑处置")));
    list.getChildAt(0).performClick();
    assertTrue(AppHarness.settle(() -> main.pageManager.getConfigTaskAutoListMgr().isLayoutInStack()));
  }
}
