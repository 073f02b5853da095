package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter0;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.PopConfigFilterValueAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.DefaultValueBean;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.util.FileUtil2;
import io.reactivex.disposables.CompositeDisposable;
import app.recycler.LoadMoreAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task list screen for a configurable task: list refresh on broadcasts, filtering and sorting,
 * adding a new record, and sharing an archive built from one record and its media.
 */
public class ConfigTaskAutoListMgr extends BaseLayout{

    ConfigTaskInfo taskInfo;

    private String XZQDM;

    private View title_layout;
    private View config_new_msg_tv;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView configTaskListRecycler;
    private LinearLayout configTaskFilter;
    private ImageView configTaskFilterIv;

    private LinearLayout configTaskSortTime;
    private ImageView configTaskSortTimeIv;
    private TextView configTaskSortTimeTv;
    private LinearLayout configTaskListBottomLayout;

    private GwEditText configTaskListEtKey;
    private TextView configTaskListTvSearch;

    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;

    private LinearLayout configTaskListBottomAdd,configTaskListBottomUpload;
    private TextView configTaskListBottomAddTv;
    private TextView configTaskListBottomUploadTv;

    private LinearLayout configTaskListManageDel, configTaskListManageReceive,configTaskListManageUav;
    private LinearLayout configTaskListManageLayout;

    private FilterBean mFilterBean;

    com.wenld.multitypeadapter.CommonAdapter adapter;
    private FrameLayout filterFrame;
    private PopupWindow filterPopupWindow;
    private RecyclerView filterRv;

    private ConfigFilterAdapter configFilterAdapter;
    private ConfigFilterAdapter0 configFilterAdapter0;
    private RecyclerView configFilterRv;

    private TextView ok, reset;
    private List<TaskField> taskFields;

    private ConfigNewMsgReceiver configTaskNewMsgReceiver;

    private LoadMoreAdapter loadMoreAdapter;

    private ConfigTuBanAutoListAdapter commomAdapter;

    private PopConfigFilterValueAdapter filterValueAdapter;

    private ConfigTaskAutoListPresenter presenter;
    private ConfigTaskDataManager dataManager;

    private AddBroadcastReceiver mAddBroadcastReceiver;
    private UploadBroadcastReceiver mUploadBroadcastReceiver;

    private TextView titleTv;
    private LinearLayout titleBack;
    private ImageView iv_title_right;
    private TextView tv_title_right;
    private View view_title_right;

    private View ly_title_area;

    private ViewGroup rootView;
    private View popView;
    private View iv_manage;

    private Runnable mRunnable;
    private Handler mHandler = new Handler();

    private RegionEntity chosenRegion;

    private ImageView iv_filter_area;
    private ImageView iv_level_area;
    private boolean bAreaSysFilter;
    private AreaFilterExpandAdapter expandAdapter;
    private RecyclerView recycler_filter_area;

    private com.wenld.multitypeadapter.CommonAdapter areaFilterAdapter;
    private RecyclerView recycler_filter_area1;
    private LinearLayout lyTitleStatus,lyContentStatus;
    private LinearLayout lyTitleStatusTj,lyContentStatusTj;
    private ImageView ivLevelStatusTj;

    private PopupWindow areaPopupWindow;
    private com.wenld.multitypeadapter.CommonAdapter areaSysAdapter;
    private ImageView iv_chosen_area;
    private TextView tv_chosen_area;
    private View view_chosen_area;
    private ConfirmDialog reqAreaDlg;

    private TextView tvAllSelect;
    private ImageView ivAllSelect;

    private TextView tvFilter,tv_sel_num,tv_filter_num;
    private View viewAllSelect;

    /**
     * These share the message "what" space with 111 and 112 in shareHandler, so they must stay
     * distinct from those two values.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;

    private ProgressDialog mProgress;
    private CompositeDisposable compositeDisposable;

    private ConfigTaskTuban archiveTuban;

    private TextView tv_task_tb_my,tv_task_tb_all;
    private RelativeLayout view_task_tb_my,view_task_tb_all;
    private View task_tb_my_divider,task_tb_all_divider;
    private LinearLayout lyFilter;
    private ImageView ivLevelStatus;
    private View view_work_area,sfdh;
    private View sfdhTitle;
    private TextView tvWtj,tvYtj,tvYdc,tvWdh,tvDh,tvYtb,tvBcdc,tvWdc;
    private View view_ytb;
    private View view_mangage_tips;
    private View view_filter_area,view_filter_area_sys;
    private TextView tv_filter_area;
    private View view_search;
    private View tv_start_search,tv_cancel_search;
    private View tv_rest_state;
    private LinearLayout bottomLayout;

    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private SortType timeSortType = SortType.Desc;
    private List<View> filterViews = new ArrayList<>();
    private List<String> filterStr = new ArrayList<>();
    private List<RegionEntity> choseRegionList = new ArrayList<>();
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private CopyOnWriteArrayList<RegionEntity> regionFilterList = new CopyOnWriteArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private Set<String> areaHasChecked = new ArraySet<>();
    /**
     * 30000 ms, i.e. 30 seconds.
     */
    private final int delayTime = 30000;
    private boolean canShareDirect = true;

    class ConfigNewMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only while this layout is on the stack; broadcasts arriving at other times
            // are dropped.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    class AddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String reCode = intent.getStringExtra("bizid");
                // Refreshes only when the broadcast names this screen's task by bizid; a missing
                // extra or a missing task bizid is ignored.
                if (null != reCode) {
                    if (null != taskInfo && null != taskInfo.f_bizid && taskInfo.f_bizid.equals(reCode)) {
                        refreshData();
                    }
                }
            }
        }

    }

    class UploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                // 直接刷新界面
                refreshData();
            }
        }

    }

    private String archiveTemplateId;

    private PopupWindow popupWindow;
    private Map<String, String> tuBanKeyValue = new HashMap<String, String>();


    StringBuffer strErr = new StringBuffer();

    private File archiveFile;

    private List<Media> mediaList = new ArrayList<Media>();

    private boolean isArchiveSharing = false;

    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    boolean hasCloud = false;
    boolean hasShape = false;

    PopupWindow popupShareWindow;
    /**
     * Built with no looper argument, so it handles messages on the thread that creates it. The
     * worker thread in case 111 reports back through it, which keeps the progress dialog, toasts
     * and share dialog on that thread.
     */
    private Handler shareHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Starts building the archive off the handler thread. It only does so while a share is
            // in progress, and it ends by posting GALLERY_ARCHIVE_SUCCESS or GALLERY_ARCHIVE_FAIL.
            if (msg.what == 111) {
                if (isArchiveSharing) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {

                        public void run() {

                            try {

                                JSONObject object = new JSONObject();
                                object.put("info", taskInfo.getShareJson());

                                // 图斑资料
                                JSONObject job = archiveTuban.getShareJson();
                                JSONArray jarr = new JSONArray();
                                for (Media media : mediaList) {

                                    // Only media of type 1 go into the archive list.
                                    if (media.getType() != 1) {
                                        continue;
                                    }

                                    if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http") && mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                        String url = String.format(Locale.getDefault(), "http://%s.%s/%s", mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint, media.getServerpath());
                                        media.setServerpath(url);
                                    }

                                    jarr.put(media.getShareJson());
                                }

                                job.put("list", jarr);
                                object.put("tb", job);

                                Log.i("haha", "run: " + job.toString());

                                // 调用下载方法
                                boolean result;
                                {
                                    result = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, object.toString(),
                                            archiveTemplateId, strErr);
                                }
                                if (result) {
                                    Message msg = new Message();
                                    msg.what = GALLERY_ARCHIVE_SUCCESS;
                                    shareHandler.sendMessage(msg);
                                } else {
                                    shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A JSON error is reported the same way as a failed download, so
                                // the progress dialog is always dismissed.
                                shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                            }
                        }
                    });

                }
            } else if (msg.what == 112) {

                // Ignored unless a share is in progress, so a late message cannot show a failure
                // toast after the share has ended.
                if (!isArchiveSharing) {
                    return;
                }

                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // Every terminal message clears this flag, which lets the next share request
                // start.
                isArchiveSharing = false;

                ToastUtil.showMsgInCenterLong(mContext, "分享失败："
                        + strErr.toString());
            } else if (msg.what == GALLERY_ARCHIVE_FAIL) {

                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;

                ToastUtil.showMsgInCenterLong(mContext, "下载失败！"
                        + strErr.toString());
            } else if (msg.what == GALLERY_ARCHIVE_SUCCESS) {

                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                isArchiveSharing = false;

                // A download reported as successful but leaving an empty file shows a toast
                // instead of the share dialog.
                if (archiveFile.length() == 0) {
                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                    return;
                }

                // 加载到分享窗口
                ShareFileDialog dialog = new ShareFileDialog(mContext,
                        archiveFile.getPath());
                dialog.show();
            }
        }

    };

    private List<String> processIds = new ArrayList<>();

    public ConfigTaskAutoListMgr(Context context, ViewGroup group, MgrRegistry uiMgr) {
        super(context, group, uiMgr);
    }

    // 选项超过4个时，在第4位插入"更多"项；被收起的选项中有选中的，则"更多"项也标为选中
    private void addMoreToFilter(FilterFieldEntity fieldEntity) {

        if (fieldEntity == null) {
            return;
        }
        List<SelectEnumDomain> values = fieldEntity.getValues();
        if (values == null) {
            return;
        }
        boolean hasSel = false;

        // With dictionary level 0 and max level below 2, or with dictionary level 1, "more" is
        // added only when there are over 4 values. In the other two cases, a list of 4 or fewer
        // gets an unselected "more" appended at the end.
        if (fieldEntity.getFieldDicLevel() == 0) {
            if (fieldEntity.getMaxLevel() < 2) {
                if (values.size() > 4) {
                    SelectEnumDomain addDomain = getMoreSelectEnumDomain();
                    SelectEnumDomain sel;
                    // This scan runs before the insert, so index 3 onward are the options that
                    // will be folded away. Example: with 6 values, indices 3 to 5 are scanned.
                    // After the insert the list has 7 items: 3 visible options, "more" at index 3,
                    // then the 3 folded options.
                    for (int i = 3; i < values.size(); i++) {
                        sel = values.get(i);
                        if (sel.isSel()
                                || (sel.getSeledEnumDomains() != null && sel.getSeledEnumDomains().size() > 0)) {
                            hasSel = true;
                            break;
                        }
                    }
                    addDomain.setSel(hasSel);
                    values.add(3, addDomain);
                }
            } else {
                SelectEnumDomain addDomain = getMoreSelectEnumDomain();
                if (values.size() > 4) {
                    SelectEnumDomain sel;
                    for (int i = 3; i < values.size(); i++) {
                        sel = values.get(i);
                        if (sel.isSel()
                                || (sel.getSeledEnumDomains() != null && sel.getSeledEnumDomains().size() > 0)) {
                            hasSel = true;
                            break;
                        }
                    }
                    addDomain.setSel(hasSel);
                    values.add(3, addDomain);
                } else {
                    values.add(addDomain);
                }
            }
        } else {
            if (fieldEntity.getFieldDicLevel() == 1) {
                if (values.size() > 4) {
                    SelectEnumDomain addDomain = getMoreSelectEnumDomain();
                    SelectEnumDomain sel;
                    for (int i = 3; i < values.size(); i++) {
                        sel = values.get(i);
                        if (sel.isSel()
                                || (sel.getSeledEnumDomains() != null && sel.getSeledEnumDomains().size() > 0)) {
                            hasSel = true;
                            break;
                        }
                    }
                    addDomain.setSel(hasSel);
                    values.add(3, addDomain);
                }
            } else {
                SelectEnumDomain addDomain = getMoreSelectEnumDomain();
                if (values.size() > 4) {
                    SelectEnumDomain sel;
                    for (int i = 3; i < values.size(); i++) {
                        sel = values.get(i);
                        if (sel.isSel()
                                || (sel.getSeledEnumDomains() != null && sel.getSeledEnumDomains().size() > 0)) {
                            hasSel = true;
                            break;
                        }
                    }
                    addDomain.setSel(hasSel);
                    values.add(3, addDomain);
                } else {
                    values.add(addDomain);
                }
            }
        }
    }


    /**
     * Builds a new record from the presenter's empty field list, creates its file directory, hides
     * this screen and opens the detail screen in add mode.
     */
    private void addTuban(String tbbh) {
        ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();

        List<TaskField> taskFields = presenter.getNoValueFields();
        // A null or empty field list aborts with a toast, and no directory is created.
        if (taskFields == null || taskFields.size() == 0) {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
            return;
        }

        String tbId = null;

        Iterator<TaskField> iterator = taskFields.iterator();
        while (iterator.hasNext()) {
            TaskField taskField = iterator.next();
            // Fields are matched by name before type, so these system fields never receive type
            // defaults. The random f_id also names the record's directory below.
            if (taskField.f_fieldname.equals("f_id")) {
                tbId = UUID.randomUUID().toString();
                taskField.setValue(tbId);
                continue;
            }
            if (taskField.f_fieldname.equals("f_ismycreate")) {
                taskField.setValue(1);
                continue;
            }
            if (taskField.f_fieldname.equals("f_status")) {
                int status = 2;
                taskField.setValue(status);
                continue;
            }
            if (taskField.f_fieldname.equals("f_createtime")) {
                // Creation time is stored as epoch milliseconds in string form. f_cjsj holds the
                // same moment formatted in the device's default time zone.
                taskField.setValue(System.currentTimeMillis() + "");
                continue;
            }
            if (taskField.f_fieldname.equals("f_cjsj")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                taskField.setValue(format.format(new Date(System.currentTimeMillis())));
                continue;
            }

            if (taskField.f_fieldname.equals("f_tbbh")) {
                taskField.setValue(tbbh);
                continue;
            }

            if (taskField.f_fieldname.equals("f_tbmc")) {
                // The display name is the current record count plus one. Example: with 12 records
                // the new one is named "13号".
                String name = (presenter.getTubanSize() + 1) + "号";
                taskField.setValue(name);
                continue;
            }

            if (taskField.f_fieldname.equals("f_lon") || taskField.f_fieldname.equals("f_lat")) {
                taskField.setValue(0.0d);
                continue;
            }

            // A numeric default is applied only when it depends on no other fields. Such a
            // dependent field is left unset here. A field with no default gets 0, and a string
            // field with no default gets an empty string.
            if (Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(taskField.f_fieldtype) || Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(taskField.f_fieldtype)) {
                DefaultValueBean defaultValueBean = taskField.getDefaultValue();
                if (defaultValueBean != null) {
                    // 默认值依赖其他字段时，此处不赋值
                    if (TextUtils.isEmpty(defaultValueBean.getFields())) {
                        taskField.value = defaultValueBean.getValue();
                    }
                } else {
                    taskField.setValue(0);
                }
                continue;
            }
            if (Arrays.asList(TaskFieldTypeEnum.STRINGTYPES).contains(taskField.f_fieldtype)) {
                DefaultValueBean defaultValueBean = taskField.getDefaultValue();
                if (defaultValueBean != null) {
                    if (TextUtils.isEmpty(defaultValueBean.getFields())) {
                        taskField.value = defaultValueBean.getValue();
                    }
                } else {
                    taskField.setValue("");
                }
                continue;
            }

        }

        // gzlq 任务自动生成业务编号
        if ("gzlq".equals(taskInfo.f_remark)) {
            // Only the first f_ywbh field receives the generated id.
            Iterator<TaskField> iteratorywbh = taskFields.iterator();
            while (iteratorywbh.hasNext()) {
                TaskField taskField = iteratorywbh.next();
                if (taskField.f_fieldname.equals("f_ywbh")) {
                    taskField.setValue(UUID.randomUUID().toString());
                    break;
                }
            }
        }

        configTaskTuban.setTaskFields(taskFields);

        File dir = new File(SurveyApp.CONFIG_TASK_PATH);
        // The directory is CONFIG_TASK_PATH/<task bizid>/<new f_id>. It is created before the
        // detail screen opens so that files for the new record have a place to go.
        File configTaskTubanDir = new File(dir.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + tbId);
        if (!configTaskTubanDir.exists()) {
            configTaskTubanDir.mkdirs();
        }

        FileUtil2.prepareDir(configTaskTubanDir.getAbsolutePath());

        // This screen is hidden before the detail screen is shown.
        hiddenLayout();

        // The database file is named after the task's table name and sits directly under
        // CONFIG_TASK_PATH.
        String sqlitePath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        if (taskInfo.isUseNewDetail()) {
            // this.taskFields is the class field and is not the local list filled above. Only the
            // new detail screen also receives the region filter list.
            mUiMgr.getNewDetailMgr().showLayout(taskInfo, configTaskTuban, sqlitePath, true,false, this.taskFields,regionFilterList);
        } else {
            mUiMgr.getDetailMgr().showLayout(taskInfo, configTaskTuban, sqlitePath, true,false);
        }
    }


}
