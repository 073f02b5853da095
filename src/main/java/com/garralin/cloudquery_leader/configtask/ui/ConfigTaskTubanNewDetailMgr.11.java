package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import app.videocache.VideoDb;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 地块管理类(处理地块的系统调用和显示)
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * This is the marker for the video currently playing. It lives in m_vdsPolygon and is removed
     * and cleared when the photo view is closed.
     */
    private Marker playingVideoMaker;
    LocalVectorDataSource m_vdsPolygon = null;
    ConfigTaskInfo taskInfo;
    ConfigTaskTuban configTaskTuban;
    private BasePhotoFragment photoFragment;
    private LinearLayout backPhotoReal,task_detail_video_ll;
    private ImageView iv_task_operate;

    private TextView tab1Tv, tab2Tv,wyTitle;

    /**
     * These markers are cleared together with m_vdsPolygon before cloud results are shown, so the
     * two stay in step.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * This buffer collects errors from updateCloud, which are never shown. strErr holds read
     * errors, and those are shown to the user.
     */
    StringBuffer error = new StringBuffer();
    private ImageView snapDetailIvNav;
    private boolean isDrawShap = false;
    private StringBuffer strErr = new StringBuffer();

    /**
     * Keys read here include f_shape, f_shape1, f_lon, f_lat, f_status, f_id, f_requestid,
     * f_sfydjzl and f_ismycreate.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();//保存图斑详情
    private boolean mIsOnlinePreview;//是否是在线预览（未接受下载）


    /**
     * Handles every click on the detail page: tab switching, shape drawing, photo actions, map
     * focus, location and navigation, video requests and cloud queries.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wjbs_jbxx_detail://基础信息
                // Switching tabs also clicks the photo back button. That closes any open photo
                // view and removes the marker of a video that is playing, so neither stays visible
                // on top of the new tab.
                showTabFragment(tab1Tv.getText().toString());
                backPhotoReal.callOnClick();
                break;
            case R.id.tab_2:
                showTabFragment(tab2Tv.getText().toString());
                backPhotoReal.callOnClick();
                break;
            case R.id.back_config_task_detail:
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.tab_child:
                showChildFG();
                backPhotoReal.callOnClick();
                break;
            case R.id.tab_screenshot:
                showScreenshotFragment();
                backPhotoReal.callOnClick();
                break;
            case R.id.wy_snap_detail:
                showTabFragment(wyTitle.getText().toString());
                backPhotoReal.callOnClick();
                break;
            case R.id.dikuai_img://绘制地块范围按钮
                // gzlq tasks need the rights type and the registration-data choice before a shape
                // can be drawn. The other checks below apply to every task.
                if ("gzlq".equals(taskInfo.f_remark)) {
                    // String.valueOf turns a null field value into the text "null", so that text
                    // is also treated as "not chosen".
                    String qllx = String.valueOf(getTabField("f_qllx"));
                    if (TextUtils.isEmpty(qllx) || "null".equals(qllx)) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先选择权利类型");
                        return;
                    }
                    String f_sfydjzl = tuBanKeyValue.get("f_sfydjzl");
                    if (TextUtils.isEmpty(f_sfydjzl)) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先选择是否有登记资料");
                        return;
                    }
                }

                // Drawing needs both an online login and a live network connection. Each one is
                // checked separately so the user sees the specific reason it failed.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                // Drawing is allowed only when the task permits edits (f_allownedit is 1) or the
                // record was created by this user (f_ismycreate is "1").
                if (taskInfo.f_allownedit != 1 && !tuBanKeyValue.get("f_ismycreate").equals("1")) {
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Finding a shape in either f_shape or f_shape1 only adds a confirmation step.
                // Both branches then open the same drawing layout with the same data.
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                    final HighlightMessageDialog infoDialog = new HighlightMessageDialog(mContext, null, "当前项目区已有图形存在，是否确认重新调整项目区位置范围？", 2);
                    infoDialog.setButtonTexts("取消", "确认调整");
                    infoDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onNegativeClick(HighlightMessageDialog dialog) {
                            infoDialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick(HighlightMessageDialog dialog) {
                            infoDialog.dismiss();

                            hiddenLayout();
                            // The detail layout is hidden before the drawing layout is shown, so
                            // only one of the two is visible at a time.
                            isDrawShap = false;
                            if ("gzlq".equals(taskInfo.f_remark)) {
                                mUiMgr.getGzlqDrawShapeMgr().showLayout();
                                // The last argument is true only when f_sfydjzl is "1" or "2". Any
                                // other value, or none, passes false.
                                mUiMgr.getGzlqDrawShapeMgr().setData(taskInfo, configTaskTuban, false,1, 3,("1".equals(tuBanKeyValue.get("f_sfydjzl")) || "2".equals(tuBanKeyValue.get("f_sfydjzl"))));
                            } else {
                                mUiMgr.getDrawShapeMgr().showLayout();
                                mUiMgr.getDrawShapeMgr().setData(taskInfo, configTaskTuban, false, 0);
                            }

                        }
                    });
                    infoDialog.show();
                    infoDialog.setSize(0.91,0.24);
                }else {
                    hiddenLayout();
                    isDrawShap = false;
                    if ("gzlq".equals(taskInfo.f_remark)) {
                        mUiMgr.getGzlqDrawShapeMgr().showLayout();
                        mUiMgr.getGzlqDrawShapeMgr().setData(taskInfo, configTaskTuban, false,1, 3,("1".equals(tuBanKeyValue.get("f_sfydjzl")) || "2".equals(tuBanKeyValue.get("f_sfydjzl"))));
                    } else {
                        mUiMgr.getDrawShapeMgr().showLayout();
                        mUiMgr.getDrawShapeMgr().setData(taskInfo, configTaskTuban, false, 0);
                    }
                }


                break;

            case R.id.del_photo_real:
                if (photoFragment != null) {
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.save_photo_real:
                if (photoFragment != null) {
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.back_photo_real:
                if (photoFragment != null) {
                    // The video marker is removed only while a photo fragment exists. Without one,
                    // the marker stays in m_vdsPolygon.
                    photoFragment.onBackPhotoClick();
                    if (playingVideoMaker != null) {
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.photo_snap_detail:
                showPhotoFG(false);
                break;

            case R.id.snap_detail_iv_focus://显示地块范围（聚焦）
                // The && binds tighter than ||, so this reads "has a shape, or both lon and lat
                // are positive". A value of zero, a negative value or text that does not parse
                // (read as 0) counts as having no position.
                if ((!TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) || (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0) && (StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0)) {
                    focusAndZoomToGalleryShape();
                } else {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.snap_detail_iv_locate:
                locate(true);
                break;
            case R.id.snap_detail_iv_nav:
                // A selected nav icon marks that there is no boundary or photo to navigate to. The
                // warning goes in a snackbar 50dp from the top when a content view is available,
                // and in a toast otherwise.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.u(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0)
                                .z(0, DensityUtil.dip2px(mContext,50))
                                .A(Prompt.WARNING)
                                .D();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else {
                    navToGallery();
                }
                break;
            case R.id.iv_task_operate:
                showOperateDialog();
                break;
            case R.id.task_detail_video_ll://发送视频请求按钮
                // An f_status of "1" is treated as not yet submitted. Each task and record pair
                // (f_bizid, f_id) can have only one video request, and a second tap is refused.
                if (tuBanKeyValue.get("f_status").equals("1")){
                    ToastUtil.showMsg(mContext,"任务未提交，无法发送视频请求！");
                }else if (Boolean.valueOf(VideoDb.getInstance(mContext).existsVideo(taskInfo.f_bizid,tuBanKeyValue.get("f_id")))){
                    ToastUtil.showMsg(mContext,"已发送视频请求，无需重复发送！");
                }else {
                    sendVideo();
                }
                break;
            case R.id.snap_detail_iv_cloud:
                // Online previews are not accepted or downloaded, so cloud queries are blocked for
                // them.
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                } else {
                    String location = "";
                    // f_shape1 takes priority over f_shape as the shape sent with the cloud query.
                    // f_shape is used only when f_shape1 is empty.
                    if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                        location = tuBanKeyValue.get("f_shape1");
                    }else {
                        location = tuBanKeyValue.get("f_shape");
                    }
                    if (!TextUtils.isEmpty(location)) {
                        // Without a stored request id there is nothing to look up, so a new query
                        // is sent right away.
                        String requestId = tuBanKeyValue.get("f_requestid");
                        if (TextUtils.isEmpty(requestId)) {
                            sendNewCloudQuery(configTaskTuban);
                        } else {
                            CloudServiceRoot cloudRoot = new CloudServiceRoot();
                            cloudRoot.setRequestId(requestId);
                            // A stored request id is resolved from the local database. If it
                            // cannot be read, the click has no further effect.
                            boolean bGetRoot = CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudRoot, strErr);

                            if (bGetRoot) {
                                // State 1 means analysed, as the existing comment says. State 3 is
                                // collected separately because a root whose services are all in
                                // state 3 gets a new query below. Any other state counts as still
                                // running.
                                List<String> statue3 = new ArrayList<>();
                                List<String> succeedStatue = new ArrayList<>();//已分析
                                for (CloudService service : cloudRoot.getCloudServices()){
                                    if (service.state == 1){//已分析
                                        succeedStatue.add(service.tag);
                                    }else if (service.state == 3){
                                        statue3.add(service.tag);
                                    }
                                }
                                // At least one finished result exists, so the map layers are
                                // cleared and a result page opens instead of a new query. Only the
                                // first matching tag in this order is used: 省级基础, 省级高级, 基础查询, 专题,
                                // 高级查询, 时序查询. The check here is exact list membership, but the
                                // inner loops below match any service whose tag contains the text,
                                // whatever its state. When several services match, each one opens
                                // the result page in turn and the last one shown stays.
                                if (succeedStatue.size() > 0){//存在已经分析完成的结果
                                    m_vdsPolygon.clear();
                                    arrowMarkers.clear();
                                    hiddenLayout();
                                    // A read failure in any branch shows the error held in strErr
                                    // and stops. Services that were already handled keep the bh
                                    // value written for them.
                                    if (succeedStatue.contains("省级基础")) {
                                        for (CloudService service : cloudRoot.getCloudServices()){
                                            if (service.tag.contains("省级基础")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                boolean bGetService = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                                                if (bGetService) {
                                                    mUiMgr.getCloudResultMgr().showLayout();
                                                    // 待确定 is kept as the name when the record has no
                                                    // f_tbmc field. The name is written into bh and
                                                    // saved with updateCloud before the result page
                                                    // reads the service.
                                                    String f_tbmc = "待确定";
                                                    for (TaskField taskField : configTaskTuban.getTaskFields()){
                                                        if (taskField.f_fieldname.equals("f_tbmc")) {
                                                            f_tbmc = (String) taskField.getValue();
                                                            break;
                                                        }
                                                    }
                                                    cloudService.bh = f_tbmc;
                                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                                    mUiMgr.getCloudResultMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, null, false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }
                                    } else if (succeedStatue.contains("省级高级")) {
                                        for (CloudService service : cloudRoot.getCloudServices()){
                                            if (service.tag.contains("省级高级")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                boolean bGetService = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                                                if (bGetService) {
                                                    mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                                    String f_tbmc = "待确定";
                                                    for (TaskField taskField : configTaskTuban.getTaskFields()){
                                                        if (taskField.f_fieldname.equals("f_tbmc")) {
                                                            f_tbmc = (String) taskField.getValue();
                                                            break;
                                                        }
                                                    }
                                                    cloudService.bh = f_tbmc;
                                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                                    mUiMgr.getCloudAdvancedResultMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, cloudRoot.getName(), false, false, null, null);

                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }
                                    } else if (succeedStatue.contains("基础查询")) {
                                        for (CloudService service : cloudRoot.getCloudServices()){
                                            if (service.tag.contains("基础查询")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                boolean bGetService = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                                                if (bGetService) {
                                                    mUiMgr.getCloudResultMgr().showLayout();
                                                    String f_tbmc = "待确定";
                                                    for (TaskField taskField : configTaskTuban.getTaskFields()){
                                                        if (taskField.f_fieldname.equals("f_tbmc")) {
                                                            f_tbmc = (String) taskField.getValue();
                                                            break;
                                                        }
                                                    }
                                                    cloudService.bh = f_tbmc;
                                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                                    mUiMgr.getCloudResultMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, null, false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }

                                    } else if (succeedStatue.contains("专题")) {
                                        for (CloudService service : cloudRoot.getCloudServices()){
                                            if (service.tag.contains("专题")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                boolean bGetService = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                                                if (bGetService) {
                                                    mUiMgr.getCloudResultMgr().showLayout();
                                                    String f_tbmc = "待确定";
                                                    for (TaskField taskField : configTaskTuban.getTaskFields()){
                                                        if (taskField.f_fieldname.equals("f_tbmc")) {
                                                            f_tbmc = (String) taskField.getValue();
                                                            break;
                                                        }
                                                    }
                                                    cloudService.bh = f_tbmc;
                                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                                    mUiMgr.getCloudResultMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, null, false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }

                                    } else if (succeedStatue.contains("高级查询")) {
                                        for (CloudService service : cloudRoot.getCloudServices()){
                                            if (service.tag.contains("高级查询")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                boolean bGetService = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                                                if (bGetService) {
                                                    mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                                    String f_tbmc = "待确定";
                                                    for (TaskField taskField : configTaskTuban.getTaskFields()){
                                                        if (taskField.f_fieldname.equals("f_tbmc")) {
                                                            f_tbmc = (String) taskField.getValue();
                                                            break;
                                                        }
                                                    }
                                                    cloudService.bh = f_tbmc;
                                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                                    //判断是否使用多年高级查询UI
                                                    List<CloudQueryItem> cloudOnlineItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                                    if (CollectionUtil.isNotEmpty(cloudOnlineItems)) {
                                                        String displayName;
                                                        boolean bMYService = false;
                                                        for (CloudQueryItem item : cloudOnlineItems) {
                                                            displayName = item.getDisplayname();
                                                            if (displayName.contains("多年")) {
                                                                bMYService = true;
                                                                break;
                                                            }
                                                        }
                                                        if (bMYService){
                                                            mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                                            mUiMgr.getCloudAdvancedResultMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, cloudRoot.getName(), false, false, null, null);
                                                            return;
                                                        }else {
                                                            mUiMgr.getCloudResultMgr().showLayout();
                                                            mUiMgr.getCloudResultMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, cloudRoot.getName(), false, false, null, null);
                                                        }

                                                    }else {
                                                        mUiMgr.getCloudResultMgr().showLayout();
                                                        mUiMgr.getCloudResultMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, cloudRoot.getName(), false, false, null, null);
                                                    }
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }

                                    } else if (succeedStatue.contains("时序查询")) {
                                        for (CloudService service : cloudRoot.getCloudServices()){
                                            if (service.tag.contains("时序查询")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                boolean bGetService = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                                                if (bGetService) {
                                                    mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                                    String f_tbmc = "待确定";
                                                    for (TaskField taskField : configTaskTuban.getTaskFields()){
                                                        if (taskField.f_fieldname.equals("f_tbmc")) {
                                                            f_tbmc = (String) taskField.getValue();
                                                            break;
                                                        }
                                                    }
                                                    cloudService.bh = f_tbmc;
                                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);

                                                    //判断是否使用多年高级查询UI
                                                    List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                                    if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                                        String displayName;
                                                        boolean bOnlyADVAnalysis = false;
                                                        for (CloudQueryItem item : cloudQueryItems) {
                                                            displayName = item.getDisplayname();
                                                            if (displayName.contains("多年")) {
                                                                bOnlyADVAnalysis = true;
                                                                break;
                                                            }
                                                        }

                                                        if (bOnlyADVAnalysis) {
                                                            mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                                            mUiMgr.getCloudAdvancedResultMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, cloudRoot.getName(), false, false, null, null);
                                                            return;
                                                        }
                                                    }

                                                    mUiMgr.getCloudResultMgr().showLayout();
                                                    mUiMgr.getCloudResultMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, cloudRoot.getName(), false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    // Returning here stops the state-3 check below from running
                                    // after results are shown. Without it, a new query could be
                                    // sent or the "still analysing" message could appear on top of
                                    // the result page.
                                    return;
                                }

                                // This is reached only when nothing is analysed yet. If every
                                // service is in state 3, the query is sent again. A root with no
                                // services also gets here, since 0 equals 0, and it sends a new
                                // query as well. In every other case the analysis is taken as
                                // still in progress.
                                if (statue3.size() == cloudRoot.getCloudServices().size()) {
                                    sendNewCloudQuery(configTaskTuban);
                                }else {
                                    ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                                }
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

}
