package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ApproveRecordDialog;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

//采集属性
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ScrollLayout scrollLayout;
    private TextView wyTitle, tab2Tv, tab1Tv, tabChildTv;
    private LinearLayout tab2, tabScreenshot, wjbsJbxxDetail, wySnapDetail, tabChid;
    private ImageView ivSync;
    private ImageView snapDetailIvFocus;
    private View dikuaiImg;
    private View viewResetDetail;
    private FrameLayout frameLayout;

    //地块相关实体类
    ConfigTaskInfo taskInfo;
    ConfigTaskTuban configTaskTuban;
    private boolean isNewAdd = false;
    private boolean isChild = false;//是否有父任务
    private boolean isParent = false;//是否有子任务
    private boolean mIsOnlinePreview = false;//是否在线预览
    private LinearLayout task_2_task;
    private List<Media> onlineMedias;//图片证据，在线预览使用的

    private BasePhotoFragment photoFragment;

    ProgressDialog mProgressDialog;

    private AudioRecordButton audioRecordBt;
    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    ConfigTaskDataManager dataManager;
    private String dbPath;
    private boolean drawChange;
    private ConfigTaskGroupHelper groupHelper;
    private boolean isNeedSave;
    private Marker playingVideoMaker;
    private boolean plotAreaChange;
    private boolean showChild;
    private ViewGroup snapDetailLayout;
    private List<TaskField> taskFields;
    private List<Media> medias = new ArrayList<>();
    LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    StringBuffer error = new StringBuffer();
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();
    private StringBuffer strErr = new StringBuffer();
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private Map<String, View> nameTabView = new HashMap<>();
    private String showAudioTabName = "";
    private String showWktTabName = "";
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    /**
     * Resolved when the object is built, so mContext must be a MainActivity or construction fails
     * with a ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, String dbPath, boolean isNewAdd, boolean mIsOnlinePreview) {
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = mIsOnlinePreview;
        //记录一下页面是在哪个tab
        showAudioTabName = "";
        showWktTabName = "";
        //记录数据库路径
        this.dbPath = dbPath;
        //获取数据库管理类
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, configTaskTuban.getTaskFields());
        //判断字段外部字段是否存在
        if (!dataManager.isFieldExist("f_altitude", new StringBuffer())) {
            dataManager.addFieldtoTable("f_altitude", "DOUBLE", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_yuntai", new StringBuffer())) {
            dataManager.addFieldtoTable("f_yuntai", "DOUBLE", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_jym", new StringBuffer())) {
            dataManager.addFieldtoTable("f_jym", "TEXT", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_sm3", new StringBuffer())) {
            dataManager.addFieldtoTable("f_sm3", "NVARCHAR2", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_roll", new StringBuffer())) {
            dataManager.addFieldtoTable("f_roll", "NVARCHAR2", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_jdgd", new StringBuffer())) {
            dataManager.addFieldtoTable("f_jdgd", "DOUBLE", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_35mmfocal", new StringBuffer())) {
            dataManager.addFieldtoTable("f_35mmfocal", "DOUBLE", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_zsdm", new StringBuffer())) {
            dataManager.addFieldtoTable("f_zsdm", "NVARCHAR2", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_psfyj", new StringBuffer())) {
            dataManager.addFieldtoTable("f_psfyj", "NVARCHAR2", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_psry", new StringBuffer())) {
            dataManager.addFieldtoTable("f_psry", "NVARCHAR2", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_psgd", new StringBuffer())) {
            dataManager.addFieldtoTable("f_psgd", "NVARCHAR2", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_dimwidth", new StringBuffer())) {
            dataManager.addFieldtoTable("f_dimwidth", "INTEGER", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_dimheight", new StringBuffer())) {
            dataManager.addFieldtoTable("f_dimheight", "INTEGER", new StringBuffer());
        }
        //字段赋值
        List<TaskField> fields = configTaskTuban.getTaskFields();
        // Cleared so that keys from a previously shown plot cannot leak into this one.
        tuBanKeyValue.clear();
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_id")) {
                // The value must already be a String here, or the cast throws a
                // ClassCastException. Fields read through String.valueOf below accept any type.
                tuBanKeyValue.put("f_id", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_lon")) {
                // There is no null guard, so a null longitude is stored as the text "null".
                tuBanKeyValue.put("f_lon", String.valueOf(field.getValue()));
            } else if (field.f_fieldname.equals("f_ismycreate")) {
                tuBanKeyValue.put("f_ismycreate", String.valueOf(field.getValue()));
            } else if (field.f_fieldname.equals("f_tbbh")) {
                tuBanKeyValue.put("f_tbbh", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_qlr")) {
                tuBanKeyValue.put("f_qlr", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_sfydjzl")) {
                tuBanKeyValue.put("f_sfydjzl", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_zdwz")) {
                tuBanKeyValue.put("f_zdwz", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_djid")) {
                tuBanKeyValue.put("f_djid", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            }
        }
        // Local mode loads the photos whose f_galleryid matches this plot's f_id. Online preview
        // copies onlineMedias instead, and stays empty when that list is null or empty.
        medias.clear();
        if (!mIsOnlinePreview) {
            List<Media> medias_ = dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get("f_id")}, null, null, error);
            medias.addAll(medias_);
        } else {
            //在线预览
            if (CollectionUtil.isNotEmpty(onlineMedias)) {
                medias.addAll(onlineMedias);
            }
        }

        showLayout();

        //展示分类信息
        groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        List<TabTaskInfo> tabInfos = groupHelper.getTabInfos();

        //先初始化每个分类对应的布局和显示名称
        initTabInfos(tabInfos);
        if (CollectionUtil.isNotEmpty(tabInfos)) {
            // Every tab gets a fragment, keyed by tab name, so two tabs with the same name keep
            // only the last one. Only the first three tabs get a header view: index 0 shows the
            // first header and hides the other two, and indexes 1 and 2 reveal theirs. With one
            // tab, only the first header is visible.
            for (int i = 0; i < tabInfos.size(); i++) {
                TabTaskInfo tabInfo = tabInfos.get(i);
                ConfigTaskTab3Fragment cf = new ConfigTaskTab3Fragment(this.taskInfo, tabInfo, configTaskTuban,
                        isNewAdd, scrollLayout, mIsOnlinePreview
                );
                tabFragments.put(tabInfo.tabName, cf);
                //取前3个tab的名称显示在界面上方
                if (i == 0) {
                    nameTabView.put(tabInfo.tabName, wjbsJbxxDetail);
                    tab1Tv.setText(tabInfo.tabName);
                    wjbsJbxxDetail.setVisibility(View.VISIBLE);
                    tab2.setVisibility(View.GONE);
                    wySnapDetail.setVisibility(View.GONE);
                } else if (i == 1) {
                    nameTabView.put(tabInfo.tabName, tab2);
                    tab2Tv.setText(tabInfo.tabName);
                    tab2.setVisibility(View.VISIBLE);
                    wySnapDetail.setVisibility(View.GONE);
                } else if (i == 2) {
                    nameTabView.put(tabInfo.tabName, wySnapDetail);
                    wyTitle.setText(tabInfo.tabName);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
            }
        }

        // A task counts as a child whenever it has a parent object id.
        isChild = !TextUtils.isEmpty(taskInfo.f_parentobjid);

        if ("gzlq".equals(taskInfo.f_remark)) {
            snapDetailIvFocus.setImageResource(R.mipmap.icon_focus_locate_translucent);
        }

        //图片证据
        photoFragment = new ConfigTaskAutoUiGroupPhotoFragment(mApp, scrollLayout, this.taskInfo, configTaskTuban, dbPath, mIsOnlinePreview, onlineMedias);

        // A single transaction covers every fragment change made below.
        FragmentTransaction mFragmentTransaction = supportFragmentManager.m();

        mFragmentTransaction.b(R.id.frame, photoFragment);
        if (tabFragments.size() != 0) {
            for (String key : tabFragments.keySet()) {
                // This check runs for each tab fragment before it is placed in the frame.
                if (tabFragments.get(key).isAdded()) {
                    mFragmentTransaction.p(tabFragments.get(key));
                }
                mFragmentTransaction.b(R.id.frame, tabFragments.get(key));
                tabFragments.get(key).setOnKeyBoardLister(this);
            }
        }

        //判断是不是有子任务
        isParent = false;
        tabChid.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(taskInfo.f_tableid)) {
            List<LownerConfigInfo> lowerConfigInfoList = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByParentId(taskInfo.f_tableid);
            if (!CollectionUtil.isEmpty(lowerConfigInfoList)) {
                tabChid.setVisibility(View.VISIBLE);
                isParent = true;
                // One lower-level task shows its own name on the child tab. Two or more share a
                // generic label.
                if (lowerConfigInfoList.size() == 1) {
                    tabChildTv.setText(lowerConfigInfoList.get(0).configTaskName);
                } else {
                    tabChildTv.setText("地块信息");
                }
            }
        }

        childTaskTubenFragment = new ConfigChildTaskTubenFragment(taskInfo, configTaskTuban, isParent);
        childTaskTubenFragment.setOnKeyBoardLister(this);
        // Tapping a child plot re-enters showLayout on the shared detail manager as an existing,
        // offline plot. The polygon source and arrow markers are cleared first so the parent's
        // shapes don't remain on the map. m_vdsPolygon must already be set by then, since it
        // starts null.
        childTaskTubenFragment.setOnChildTubanClickListener(new ConfigChildTaskTubenFragment.OnChildTubanClickListener() {
            @Override
            public void onTubanClick(ConfigTaskInfo taskInfo, ConfigTaskTuban taskTuban) {
                showChild = true;
                hiddenLayout();
                mUiContainer.removeView(snapDetailLayout);
                m_vdsPolygon.clear();
                arrowMarkers.clear();
                playingVideoMaker = null;
                mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, taskTuban, dbPath, false, false);
            }
        });
        mFragmentTransaction.b(R.id.frame, childTaskTubenFragment);

        tabScreenshot.setVisibility(View.GONE);

        // The photo, tab and child fragments are all staged in this single transaction and
        // committed together.
        mFragmentTransaction.i();//提交
        supportFragmentManager.e0();

        // A new plot opens straight on the first attribute tab so the user can fill it in.
        // Existing plots open on the photo evidence.
        if (isNewAdd) {
            //直接显示分组属性
            showTabFragment(tab1Tv.getText().toString());
        } else {
            showPhotoFG(true);
        }

        // The change flags start false on every call, so edits from a previous plot aren't counted
        // against this one.
        isNeedSave = true;

        //记录是否修改过
        plotAreaChange = false;
        drawChange = false;


        this.showLayerData();
        resetCloudIcon();
        resetVideoIcon();
        //刷新导航图标
        refreshNavIcon();
        refreshDikuaiView();
        refreshDrawView();

        // When the plot shape can't be focused and zoomed to, the map falls back to a general
        // location.
        if (!focusAndZoomToGalleryShape()) {
            locate(false);
        }

        // f_ismycreate is stored through String.valueOf with no null check, so a null value
        // becomes the text "null" and shows the sync icon. A task whose fields lack f_ismycreate
        // entirely leaves the key unmapped, and this call then throws. The icon is hidden only for
        // plots created here whose status is neither 4 nor 5.
        if (tuBanKeyValue.get("f_ismycreate").equals("1") && !String.valueOf(4).equals(tuBanKeyValue.get("f_status")) && !String.valueOf(5).equals(tuBanKeyValue.get("f_status"))) {
            ivSync.setVisibility(View.GONE);
        } else {
            ivSync.setVisibility(View.VISIBLE);
        }

        // Tasks with remark zjd or xsjb never show the task-link control.
        if (taskInfo != null && ("zjd".equals(taskInfo.f_remark) || "xsjb".equals(taskInfo.f_remark))) {
            task_2_task.setVisibility(View.GONE);
        }

        if (taskInfo != null && taskInfo.configWorkArea()) {
            refreshAndChooseWorkArea();
        }

        // A task with f_isapprove 1 and status 8 locks the form: the frame intercepts touches, the
        // plot, audio and task-link controls are disabled, and the scroll layout intercepts too.
        // Any other state unlocks all four, so a reused layout never keeps an earlier lock.
        // f_status must be present, or equals throws.
        if (this.taskInfo.f_isapprove == 1 && tuBanKeyValue.get("f_status").equals(String.valueOf(8))) {
            ((OnInterceptFramLayout) frameLayout).setIntercept(true);
            dikuaiImg.setEnabled(false);
            audioRecordBt.setEnabled(false);
            task_2_task.setEnabled(false);
            scrollLayout.needIntercepted = true;
        } else {
            ((OnInterceptFramLayout) frameLayout).setIntercept(false);
            dikuaiImg.setEnabled(true);
            audioRecordBt.setEnabled(true);
            task_2_task.setEnabled(true);
            scrollLayout.needIntercepted = false;
        }

        // This view is only ever made visible here, for approval tasks with status 7. Nothing in
        // this method hides it again.
        if (this.taskInfo.f_isapprove == 1 && tuBanKeyValue.get("f_status").equals(String.valueOf(7))) {
            viewResetDetail.setVisibility(View.VISIBLE);
        }
        viewResetDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One progress dialog is created lazily and reused on later clicks.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                mProgressDialog.setTitle("数据获取中");
                mProgressDialog.show();
                // The approval record request runs off the UI thread. The dialog is dismissed and
                // the result shown back on the UI thread, and the dismissal is guarded in case the
                // dialog is already gone.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        List records = new ArrayList<>();
                        String sydjId = tuBanKeyValue.get("f_id");
                        // The request is keyed by the task's f_bizid and this plot's f_id. strErr
                        // is shared across clicks and is never cleared here.
                        boolean res = mApp.getSurveyLogic().getApproveRecord2(taskInfo.f_bizid, sydjId, records, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if (res) {
                                    ApproveRecordDialog dialog = new ApproveRecordDialog(mContext, records);
                                    dialog.show();
                                    dialog.setWidthRatio(0.9);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取详情失败：" + strErr.toString());
                                }
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * The field list and region filter are stored before delegating, so they are already set while
     * the main overload runs.
     */
    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, String dbPath, boolean isNewAdd, boolean mIsOnlinePreview,
                           List<TaskField> taskFields, List<RegionEntity> regionFilterList) {

        this.taskFields = taskFields;
        this.regionFilterList = regionFilterList;

        this.showLayout(taskInfo, configTaskTuban, dbPath, isNewAdd, mIsOnlinePreview);
    }
}
