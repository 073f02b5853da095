/*
 * Screen that lists the user's patrol tasks, with paged loading, a year filter, sign-in to start a
 * patrol, ending a patrol with a track upload, zero reports, and entry into the quick-snap screen.
 * Network work runs on worker threads through the Runnable helpers in this package. Those helpers
 * write to the shared taskList, errorMsg, isSignedIn and progressDialog fields and post back to
 * the UI thread, where refreshItem and updateLoadState redraw the RecyclerView. The signed-in flag
 * is mirrored in shared preferences under the user ID plus a suffix. Sign-in, ending a patrol,
 * zero reports and the add-photo button act only on the first row.
 */
package com.garralin.cloudquery_leader.patrol;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.patrol.bean.TrackPointEntity;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.SimpleMessageDialog;
import com.wenld.multitypeadapter.CommonAdapter;

import io.reactivex.disposables.CompositeDisposable;
import app.db2.TaskDao;
import app.recycler.ItemViewHolder;
import app.trackdb.TrackDatabase;
import app.recycler.LoadMoreAdapter;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PatrolTaskListMgr extends BaseLayout {
    /**
     * Null until initUI runs and again after destroyLayout; the callbacks test it to tell whether
     * the screen still exists.
     */
    ViewGroup layoutRoot;
    private LinearLayout titleBackLayout;
    private TextView titleText;
    private TextView titleRightText;
    /**
     * Loading indicator that loadTasks shows on a refresh and PatrolTaskListLoadCallback hides.
     */
    View refreshLayout;
    private View filterYearView;
    private TextView filterYearText;

    private RecyclerView recyclerView;
    private CommonAdapter<PatrolTaskNetBean> taskAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private final static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy",Locale.getDefault());

    /**
     * Rows shown by taskAdapter. PatrolTaskListLoader also reads its size to pick the next page.
     */
    List<PatrolTaskNetBean> taskList = new ArrayList<>();
    /**
     * Single buffer shared by every request in this screen: each request writes its failure text
     * here, and the UI callbacks read it back.
     */
    StringBuffer errorMsg = new StringBuffer();
    /**
     * True while a patrol is running; it turns row 0's button into the end-patrol action and is
     * loaded from and saved to preferences.
     */
    boolean isSignedIn;
    private PopupWindow yearPopup;
    private CommonAdapter<String> yearAdapter;
    private List<String> yearList=new ArrayList<>();
    /**
     * Year string sent with each page request; initData sets it to the current year.
     */
    String selectedYear;
    /**
     * Created lazily and reused by endPatrol and ZeroReportConfirmListener.
     */
    ProgressDialog progressDialog;

    private CompositeDisposable disposables;


    public PatrolTaskListMgr(Context context, ViewGroup container, MgrRegistry registry) {
        super(context, container, registry);
    }

    /**
     * 将轨迹点写入一个临时的db文件，并上传到服务器
     */
    private boolean uploadTrackData(StringBuffer errorMsg) {
        // Clears old text so the caller sees only this run's messages; every failure branch below
        // appends one message and sets success to false.
        errorMsg.setLength(0);
        boolean success = true;

        //创建目标文件 拷贝轨迹点的经纬度到该db
        String dbPath = SurveyApp.USER_PATH + File.separator + "uploadTrack.db";
        //上传用的db
        if(SurveyApp.USER_PATH != null) {
            // dbPath is built before the null check, so it is used only once USER_PATH is known to
            // be non-null.
            File dbFile = new File(dbPath);
            // A previous upload file is removed first so the table starts empty; if the delete
            // fails, the upload stops.
            if(dbFile.exists() && !dbFile.delete()){
                errorMsg.append("上传失败：删除失败");
                success = false;
            }else {
                // openOrCreateDatabase creates the file on disk, which the exists check below
                // confirms.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath,null);
                if(db != null) {
                    if (dbFile.exists()) {
                        //建表语句
                        String CreateTable = "create table if not exists track("
                                + "f_id NVARCHAR2 PRIMARY KEY , "
                                + "f_tbid NVARCHAR2, "
                                + "f_userid NVARCHAR2, "
                                + "f_bizid NVARCHAR2, "
                                + "f_lon DOUBLE, "
                                + "f_lat DOUBLE, "
                                + "f_createtime INTEGER(4), "
                                + "f_batch INTEGER(4), "
                                + "f_isapply INTEGER(1) DEFAULT 0 ,"
                                + "f_time  NVARCHAR2) ";
                        db.execSQL(CreateTable);

                        // Source of the recorded points; getNotUploadTrackPoints fills trackList
                        // and returns false if the read fails.
                        TrackDatabase trackDb = TrackDatabase.getInstance();
                        if(trackDb != null) {
                            List<TrackPointEntity> trackList=new ArrayList<>();
                            if(trackDb.getNotUploadTrackPoints(trackList,errorMsg)) {
                                if(CollectionUtil.isNotEmpty(trackList)) {
                                    try {
                                        ContentValues values;
                                        // Only id, lon, lat, createtime and batch are copied; the
                                        // other columns stay null or take their defaults, such as
                                        // f_isapply = 0.
                                        for(TrackPointEntity trackPoint : trackList){
                                            values = new ContentValues();
                                            values.put("f_id", trackPoint.getId());
                                            values.put("f_lon", trackPoint.getLon());
                                            values.put("f_lat", trackPoint.getLat());
                                            values.put("f_createtime", trackPoint.getCreatetime());
                                            values.put("f_batch", trackPoint.getBatch());
                                            // SQLiteDatabase.insert reports a failed row by
                                            // returning -1 rather than throwing, so the catch only
                                            // sees other exceptions.
                                            db.insert("track", null, values);
                                        }
                                    } catch (Exception ex) {
                                        errorMsg.append("上传失败：写入轨迹失败");
                                        success = false;
                                    } finally {
                                        // Closing in finally ensures the file is complete before
                                        // it is uploaded below.
                                        db.close();
                                    }

                                    if(success) {
                                        File uploadDb = new File(dbPath);
                                        if (uploadDb.exists()) {
                                            // uploadTrackDb may write its own text to errorMsg
                                            // before this message is appended.
                                            if (!mApp.getSurveyLogic().uploadTrackDb(uploadDb, errorMsg)) {
                                                errorMsg.append("上传失败：提交给后台失败");
                                                success = false;
                                            }

                                        }else{
                                            success = false;
                                            errorMsg.append("上传失败：上传db不存在");
                                        }
                                    }
                                }else{
                                    // An empty point list counts as a failure, so the UI shows
                                    // this message instead of a success toast.
                                    db.close();
                                    errorMsg.append("没有需要上传的轨迹");
                                    success = false;
                                }
                            }else{
                                errorMsg.append("上传失败：获取轨迹数据失败");
                                db.close();
                                success = false;
                            }
                        }else{
                            errorMsg.append("上传失败：打开轨迹记录db失败");
                            db.close();
                            success = false;
                        }
                    }else{
                        success = false;
                        errorMsg.append("上传失败：创建db文件失败");
                    }
                }else{
                    success = false;
                    errorMsg.append("上传失败：创建db失败");
                }
            }
        }else{
            success = false;
            errorMsg.append("上传失败：路径为空");
        }

        return success;
    }

    /**
     * Both checks return before any state changes, so a refused refresh keeps the current list. A
     * refresh clears taskList before the loader runs, which makes the loader request page 1.
     */
    private void loadTasks(boolean isRefresh){
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        // 判断网络状态
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if(isRefresh) {
            taskList.clear();
            refreshLayout.setVisibility(View.VISIBLE);
        }

        ThreadUtil.runOnSubThreadC(new PatrolTaskListLoader(this, isRefresh));
    }


    /**
     * Notifies through loadMoreAdapter, the adapter the RecyclerView actually holds. Notify calls
     * aren't allowed while the layout is being computed, so the update is posted to run
     * afterwards. The posted code re-checks for null because destroyLayout may have cleared the
     * adapter by then.
     */
    final void refreshItem(int position){
        if(taskAdapter != null && loadMoreAdapter != null) {
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(loadMoreAdapter != null) {
                            loadMoreAdapter.notifyItemChanged(position);
                        }
                    }
                });
            }else{
                loadMoreAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * PatrolTaskListLoadCallback passes isRefresh as true for every non-empty page, so each page
     * gets a full notifyDataSetChanged. loadingComplete ends the footer's loading state, and
     * loadMore decides whether the footer asks for another page. Posting follows the same rule as
     * refreshItem.
     */
    final void updateLoadState(boolean isRefresh, boolean loadMore){
        if(taskAdapter != null && loadMoreAdapter != null){
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(loadMoreAdapter == null) {
                            return;
                        }
                        if (isRefresh){
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(loadMore);
                    }
                });
            }else{
                if (isRefresh){
                    loadMoreAdapter.notifyDataSetChanged();
                }
                loadMoreAdapter.loadingComplete();
                loadMoreAdapter.setLoadMore(loadMore);
            }
        }
    }

    /**
     * Counts local gallery records between the task's start and end times to choose the warning
     * text. A parse error or an out-of-range position leaves count at 0, which picks the plain
     * message. ZeroReportConfirmListener performs the actual submission.
     */
    private void confirmZeroReport(final int position){
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        // 判断网络状态
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        int count = 0;
        if(taskList.size() > position) {
            try {
                // dateToStamp throws ParseException on a malformed time string; the catch leaves
                // count at 0.
                long startTime = TimeUtil.dateToStamp(taskList.get(position).getStarttime());
                long endTime = TimeUtil.dateToStamp(taskList.get(position).getEndtime());
                ArrayList<Gallery> galleryList = new ArrayList<>();
                count = TaskDao.getInstance(mContext)
                        .getGalleryListFromDb(1009,
                                galleryList, startTime, endTime,
                                null, "", false,
                                0, errorMsg);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        String content;
        if(count > 0){
            content = "您本地有未提交的线索，提交零报告后，线索则无法提交，请确认提交是否提交零报告";
        }else{
            content = "提交零报告后，本周期不再允许新增巡查拍照，请确认是否提交零报告";
        }

        SimpleMessageDialog messageDialog = new SimpleMessageDialog(mContext, content, "巡查零报告", 2);
        messageDialog.setButtonTexts("取消", "确认");
        messageDialog.setListener(new ZeroReportConfirmListener(this, position));
        messageDialog.show();
        messageDialog.setWidthRatio(0.85);
    }

    /**
     * Finds the downloaded patrol config (remark DTXC or classId 17), reads every table and its
     * fields from that config's local db, and opens the quick-snap screen with the first table. It
     * returns without a message when that table has no groups or is a gdzldj or gdhc table.
     */
    private void enterPatrolTask(PatrolTaskNetBean task,boolean isEnterSignLayout){
        List<LownerConfigInfo> infoList = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        LownerConfigInfo info = null;
        if(CollectionUtil.isEmpty(infoList)){
            ToastUtil.showMsgInCenterLong(mContext,"没有获取到任务");
            return;
        }
        for (LownerConfigInfo info1 : infoList) {
            if ("DTXC".equals(info1.remark)|| "17".equals(info1.classId)) {
                info = info1;
                break;
            }
        }
        if (info == null) {
            ToastUtil.showMsgInCenterLong(mContext,"巡查任务未下载完成");
            return;
        }

        // Fields are keyed by table info so that the chosen table's fields can be looked up with
        // map.get below.
        ConfigTaskDao dao = new ConfigTaskHelper(info.locaDbpath);
        List<ConfigTaskInfo> configTaskInfos = dao.getConfigTaskInfos(ConfigTaskInfo.class);
        Map<ConfigTaskInfo,List<TaskField>> map = new HashMap<>();
        if(configTaskInfos != null && configTaskInfos.size() > 0){
            for(ConfigTaskInfo configTaskInfo : configTaskInfos){
                List<TaskField> taskFields = dao.getTaskFieldsByTableName(TaskField.class,configTaskInfo.f_tablename);
                map.put(configTaskInfo,taskFields);
            }
        }
        // The map is empty whenever configTaskInfos is null or empty, so the iterator below never
        // runs on null.
        if(map.size() == 0){
            ToastUtil.showMsg(mContext,"获取下发的任务错误");
            return;
        }
        // Only one table is used: the first one read from the database.
        Iterator<ConfigTaskInfo> iterator = configTaskInfos.iterator();
        if(iterator.hasNext()){
            ConfigTaskInfo configTaskInfo = iterator.next();
            //父分类id与下载的不一致时，改为下载的父类id
            if(!info.lowerId.equals(configTaskInfo.f_bizid)) {
                configTaskInfo.f_bizid = info.lowerId;
                configTaskInfo.f_bizname = info.configTaskName;
            }

            // The group helper is looked up by config db path and table name; a null helper or
            // missing groups means the table isn't shown.
            ConfigTaskGroupHelper taskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(info.locaDbpath,configTaskInfo.f_tablename);
            //没有分组的表不显示
            if(taskGroupHelper == null || !taskGroupHelper.checkGroupExist()){
                return;
            }
            if(configTaskInfo.isGdzldj() || configTaskInfo.isGdhc()){
                return;
            }

            List<TaskGroupInfo> listTaskGroupInfos = taskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
            List<TaskGroupInfo> searchTaskGroupInfos = taskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
            List<TaskGroupInfo> filterTaskGroupInfos = taskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);

            // This screen is hidden before the quick-snap screen is shown and given its data.
            hiddenLayout();
            mUiMgr.getPatrolQuickSnapMgr().showLayout();
            mUiMgr.getPatrolQuickSnapMgr().setTaskData(task,configTaskInfo,listTaskGroupInfos,searchTaskGroupInfos,filterTaskGroupInfos,map.get(configTaskInfo),null);
            // Entry from the sign view opens tab index 1 instead of the default tab.
            if(isEnterSignLayout){
                mUiMgr.getPatrolQuickSnapMgr().switchSignTab(1);
            }
        }
    }

    @Permission(value = "android.permission.ACCESS_FINE_LOCATION",requestCode = 233)
    private void signIn(int position){

        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        // 判断网络状态
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The location is captured before the dialog, so sign-in uses the point from the moment of
        // the tap, not the moment of confirmation.
        final GeoPoint pt = mApp.getMyLocationOverlay().getCurrentPoint();
        if (pt == null) {
            Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
            return;
        }

        SimpleMessageDialog messageDialog = new SimpleMessageDialog(mContext, "确认在当前地点签到吗？", null, 2);
        messageDialog.setButtonTexts("取消", "确认");
        messageDialog.setListener(new SimpleMessageDialog.SimpleDialogListener() {
            @Override
            public void onPositiveClick(SimpleMessageDialog dialog) {
                dialog.dismiss();
                // Dismisses first, then starts the worker job; the position goes with it so the
                // callback can redraw that row.
                startSignIn(position,pt);
            }

            @Override
            public void onNegativeClick(SimpleMessageDialog dialog) {
                dialog.dismiss();
            }
        });
        messageDialog.show();
        messageDialog.setWidthRatio(0.85);
    }

    private void startSignIn(int position,GeoPoint pt){
        ThreadUtil.runOnSubThreadS(new PatrolSignInTask(this,pt,position));
    }

    /**
     * Queues the upload on a worker thread but stops the track service and clears the signed-in
     * flag immediately, without waiting, so the patrol ends even if the upload fails.
     */
    private void endPatrol(int position){
        // The dialog is shared with the zero-report flow and is created only once.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("正在上传...");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //根据程序运行的结果改变Flag,true是成功，false是失败
                boolean success = uploadTrackData(errorMsg);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses only when the dialog is still showing.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if(success){
                            if(TrackDatabase.getInstance() != null){
                                // Points are marked applied only after a confirmed upload, so a
                                // failed upload doesn't mark them.
                                TrackDatabase.getInstance().markAllApplied();
                            }
                            ToastUtil.showMsgInCenterLong(mContext,"上传成功");
                        }else{
                            ToastUtil.showMsgInCenterLong(mContext,errorMsg.toString());
                        }
                    }
                });
            }
        });


        //关闭服务
        Intent intent = new Intent(mContext, PatrolTrackService.class);
        mContext.stopService(intent);

        isSignedIn = false;
        SharedPrefrencesUtil.saveData(mContext,"user",mApp.getUserID() + "is_sign_in",isSignedIn);
        // Redraws the row so its button switches back to start-patrol now that isSignedIn is
        // false.
        refreshItem(position);
    }

    private void initClick(){
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查找巡查任务对应的lowerId
                String lowerId = null;
                // Same config lookup as enterPatrolTask, but only the lowerId is needed to open
                // the task draw overlay.
                List<LownerConfigInfo> infoList = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                if(CollectionUtil.isNotEmpty(infoList)){
                    for(LownerConfigInfo info : infoList){
                        if ("DTXC".equals(info.remark) || "17".equals(info.classId)) {
                            lowerId = info.lowerId;
                            break;
                        }
                    }
                }
                if(TextUtils.isEmpty(lowerId)){
                    ToastUtil.showMsgInCenterLong(mContext,"巡查任务未下载完成");
                }else{
                    hiddenLayout();
                    mUiMgr.getTaskDrawOverlay().showLayoutForTask(lowerId);
                }
            }
        });

        filterYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No popup when the year list is empty, which happens if building it in initData
                // threw.
                if(CollectionUtil.isNotEmpty(yearList)) {
                    showPopupWindow(filterYearView);
                }
            }
        });
    }

    /**
     * Runs on every showLayout. It recreates the disposable container if needed, restores the
     * signed-in state and restarts tracking, sets the right title button by user level, builds the
     * year list, and finally refreshes the list.
     */
    private void initData(){
        if(disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }

		// Defaults to false when the user has no saved flag.
		isSignedIn= (boolean) SharedPrefrencesUtil.getData(mContext,"user",mApp.getUserID() + "is_sign_in",false);
        if(isSignedIn) {
            //已签到时启动轨迹记录服务
            Intent trackIntent = new Intent(mContext, PatrolTrackService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(trackIntent);
            } else {
                mContext.startService(trackIntent);
            }
        }

        // Levels below 6 get the all-clues button.
        int userLevel= (int) SharedPrefrencesUtil.getData(mContext,"user","userLevel",0);
        if(userLevel < 6){
            titleRightText.setVisibility(View.VISIBLE);
        }else{
            titleRightText.setVisibility(View.GONE);
        }

        try {
            selectedYear = TimeUtil.stampToDate(System.currentTimeMillis(), yearFormat);
            filterYearText.setText(selectedYear);
            yearList.clear();
            // Offset from the fixed base year: when the current year is two past it, the loop adds
            // three entries, starting with the base year.
            int currentYear = Integer.parseInt(selectedYear) - 2022;
            for (int i = 0; i <= currentYear ; i++) {
                yearList.add(String.valueOf(i + 2022));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        loadTasks(true);
    }

    private void initRecycler(){
        taskAdapter = new CommonAdapter<PatrolTaskNetBean>(mContext, PatrolTaskNetBean.class, R.layout.item_patrol_task_list_layout) {
            @Override
            @SuppressLint("SetTextI18n")
            protected void convert(ItemViewHolder holder, final PatrolTaskNetBean taskItem, final int position) {
                TextView nameTV = (TextView) holder.getView(R.id.tv_task_name);
                TextView viewTrack = (TextView) holder.getView(R.id.tv_view_track);
                TextView timeTV = (TextView) holder.getView(R.id.tv_data);
                TextView sendZeroReportTV = (TextView) holder.getView(R.id.tv_send_zero_report);
                TextView isZeroReportTV = (TextView) holder.getView(R.id.tv_is_zero_report);
                TextView signNumTV = (TextView) holder.getView(R.id.tv_signNum);
                TextView signUnitTV = (TextView) holder.getView(R.id.tv_sign_unit);
                View sign = holder.getView(R.id.view_sign);
                View signIn = holder.getView(R.id.view_sign_in);
                TextView signTxt = (TextView) holder.getView(R.id.tv_sign);
                TextView picNumTV = (TextView) holder.getView(R.id.tv_picNum);
                View picBtn = holder.getView(R.id.view_pic);
                View picBranch = holder.getView(R.id.view_pic_add);
                TextView hasRejectTV = (TextView) holder.getView(R.id.tv_reject_num);
                TextView progressTV = (TextView) holder.getView(R.id.tv_progress);
                ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progress_bar);

                nameTV.setText(taskItem.getTaskname());
                // Shows the task period as start and end text, exactly as returned.
                timeTV.setText("("+taskItem.getStarttime()+"至"+taskItem.getEndtime()+")");
                // Progress is a fraction; 0.456 becomes 45 because the int cast truncates.
                int value = (int) (taskItem.getProgress() * 100);
                progressTV.setText("巡查完成度 " + value + "%");
                progressBar.setProgress(value);
                picNumTV.setText(String.valueOf(taskItem.getTaskNum()));
                hasRejectTV.setText("已驳回"+taskItem.getReject()+"个");

                // The rejected-count label is shown only when there is at least one rejection.
                if(taskItem.getReject() > 0){
                    hasRejectTV.setVisibility(View.VISIBLE);
                }else{
                    hasRejectTV.setVisibility(View.GONE);
                }
                // Only row 0 can show the running-patrol state.
                if(position == 0 && isSignedIn){
                    signTxt.setText("结束巡田");
                    signNumTV.setText("您正在巡查中");
                    signUnitTV.setVisibility(View.GONE);
                    signIn.setBackgroundResource(R.drawable.bg_red_r5);
                }else{
                    signTxt.setText("开始巡田");
                    signNumTV.setText(String.valueOf(taskItem.getSignNum()));
                    signUnitTV.setVisibility(View.VISIBLE);
                    signIn.setBackgroundResource(R.drawable.selector_blue_to_light);
                }

                // Hides this screen and replays the track recorded between the task's start and
                // end times.
                viewTrack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hiddenLayout();
                        mUiMgr.getHolder().startTrack(taskItem.getStarttime(),taskItem.getEndtime());
                    }
                });

                sendZeroReportTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A zero report needs row 0, no photos and at least one sign-in; when
                        // photos exist, the tap does nothing.
                        if(position == 0){
                            if(taskItem.getTaskNum() != 0){
                                return;
                            }
                            if(taskItem.getSignNum() == 0){
                                ToastUtil.showMsgInCenterLong(mContext,"您尚未打卡，请打卡后再提交零报告！");
                                return;
                            }
                            confirmZeroReport(position);
                        }else{
                            ToastUtil.showMsgInCenterLong(mContext,"任务已过期");
                        }
                    }
                });

                signIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On row 0 the button toggles: it signs in when not signed in and ends the
                        // patrol otherwise.
                        if(position == 0) {
                            if (!isSignedIn) {
                                signIn(position);
                            } else {
                                endPatrol(position);
                            }
                        }else{
                            ToastUtil.showMsgInCenterLong(mContext,"任务已过期");
                        }
                    }
                });

                picBranch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(position == 0) {
                            enterPatrolTask(taskItem,false);
                        }else{
                            ToastUtil.showMsgInCenterLong(mContext,"任务已过期");
                        }
                    }
                });

                // The photo button, the sign view and the row itself open the task on any row;
                // only picBranch is restricted to row 0.
                picBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterPatrolTask(taskItem,false);
                    }
                });

                sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterPatrolTask(taskItem,true);
                    }
                });

                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterPatrolTask(taskItem,false);
                    }
                });
            }
        };
        taskAdapter.setItems(taskList);

        loadMoreAdapter = new LoadMoreAdapter(taskAdapter);
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        // Load-more stays off until a page arrives with 20 items.
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // loadTasks(false) keeps the current rows, so the loader requests the page after
                // them.
                loadTasks(false);
            }
        });

        recyclerView.setAdapter(loadMoreAdapter);
    }

    @SuppressLint("InflateParams")
    private void initUI() {
        // Inflated without a parent; addLayout supplies match-parent params when it adds the view.
        layoutRoot = (ViewGroup) mInflater.inflate(R.layout.layout_patrol_task_list,null);
        titleBackLayout = layoutRoot.findViewById(R.id.title_back);

        titleText = layoutRoot.findViewById(R.id.title_tv);
        titleText.setText("我的巡查");
        titleRightText = layoutRoot.findViewById(R.id.title_right_tv);
        titleRightText.setText("全部线索");

        refreshLayout = layoutRoot.findViewById(R.id.ly_refresh);
        filterYearView = layoutRoot.findViewById(R.id.view_filter_year);
        filterYearText = layoutRoot.findViewById(R.id.tv_filter_year);

        recyclerView = layoutRoot.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // initClick and initRecycler use the views found above, so they run last.
        initClick();
        initRecycler();
    }

    /**
     * Builds the popup once and reuses it, so later calls only reset the items. The height is 50dp
     * per year, fixed when the popup is first built.
     */
    private void showPopupWindow(View anchor){
        if(yearPopup != null && yearAdapter != null){
            yearAdapter.setItems(yearList);
        }else{
            View popView = LayoutInflater.from(mContext).inflate(R.layout.simple_pop_layout, null);
            RecyclerView popRecycler = popView.findViewById(R.id.pop_recycler);
            popRecycler.setLayoutManager(new LinearLayoutManager(mContext));
            yearAdapter = new CommonAdapter<String>(mContext, String.class, R.layout.item_simple_text) {
                @Override
                protected void convert(ItemViewHolder holder, final String year, int position) {
                    ((TextView) holder.getView(com.garralin.mobile.R.id.text)).setText(year);
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            yearPopup.dismiss();
                            // Picking the already selected year only closes the popup; a different
                            // year reloads from page 1.
                            if(!year.equals(selectedYear)){
                                selectedYear = year;
                                filterYearText.setText(selectedYear);
                                loadTasks(true);
                            }
                        }
                    });
                }
            };
            // The popup is as wide as the filter view.
            yearPopup = new PopupWindow(popView, filterYearView.getWidth(), DensityUtil.dip2px(mContext, 50f) * yearList.size(), true);
            yearAdapter.setItems(yearList);
            popRecycler.setAdapter(yearAdapter);
            yearPopup.setFocusable(true);
        }
        PopupWindowUtil.showAsDropDown(yearPopup, anchor, 0, 2, 80);
    }

    @Override
    protected void addLayout() {
        // If layoutRoot isn't in the container, the UI is built when needed and added at full
        // size; otherwise it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, layoutRoot)) {
            if(layoutRoot == null){
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(layoutRoot, params);
        }else{
            layoutRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tears down this screen before the main activity shows its default layout.
        destroyLayout();
        ((MainActivity)mContext).showDefaultLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Nulling the adapters turns refreshItem and updateLoadState into no-ops, and nulling
        // layoutRoot makes pending callbacks return early.
        taskList.clear();
        taskAdapter = null;
        loadMoreAdapter = null;

        if(disposables != null) {
            disposables.dispose();
        }
        if (layoutRoot != null) {
            mUiContainer.removeView(layoutRoot);
            layoutRoot = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (layoutRoot != null) {
            layoutRoot.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Visible only when the layout exists and isn't hidden; the sign-in and load-more
        // callbacks check this.
        return layoutRoot != null && layoutRoot.getVisibility() == View.VISIBLE;
    }

    public void refreshData(){
        // Public entry point that reloads the list from page 1.
        loadTasks(true);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideBottomBar();
        // initData runs last, after addLayout, because it sets views and starts the first load.
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, it keeps the existing list without reloading; it only restores the
        // signed-in state, the tracking service and the load-more flag.
        addLayout();
        isSignedIn= (boolean) SharedPrefrencesUtil.getData(mContext,"user",mApp.getUserID() + "is_sign_in",false);
        if(isSignedIn) {
            //已签到时启动轨迹记录服务
            Intent intent = new Intent(mContext, PatrolTrackService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }
        }
        // A non-zero multiple of 20 means the last page may have been full: 40 items keeps
        // load-more on, while 35 or 0 turns it off.
        updateLoadState(true,taskList.size() > 0 && taskList.size() % 20 == 0);
    }

    /**
     * Annotated as the cancel handler for request code 122; it shows a generic refusal toast.
     */
    @PermissionCancel(rquestCode = 122)
    public  void testCancel() {
        Toast.makeText(mContext, "权限被拒绝,无法使用该功能", Toast.LENGTH_SHORT).show();
    }

    /**
     * Annotated as the cancel handler for request code 12.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext,"请打开该权限,否则无法进行录制视频!");
    }
}
