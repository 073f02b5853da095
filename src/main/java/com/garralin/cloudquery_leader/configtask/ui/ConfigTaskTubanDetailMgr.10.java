package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdPhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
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

// Manages the detail view of a task plot. Handles clicks on the detail toolbar:
// photo, cloud query, video, drawing and navigation.
public class ConfigTaskTubanDetailMgr  extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    ConfigTaskInfo taskInfo;
    ConfigTaskTuban configTaskTuban;
    /**
     * Holds this plot's polygons and the video marker. Cleared when a cloud query result is
     * opened.
     */
    LocalVectorDataSource m_vdsPolygon = null;

    private LinearLayout backPhotoReal;
    private LinearLayout task_detail_video_ll;
    private ImageView snapDetailIvNav;
    private Media drawMedia;//临时媒体目标
    private View view_draw;
    /**
     * Arrow markers keyed by string. They are cleared together with the polygon source when a
     * cloud query result is opened.
     */
    private Hashtable<String,Marker> arrowMarkers = new Hashtable();
    /**
     * Collects error text from updateCloud calls. It is never read or reset in this class.
     */
    StringBuffer error= new StringBuffer();
    private BasePhotoFragment photoFragment;
    private boolean mIsOnlinePreview;//是否是在线预览
    private boolean isDrawShap = false;//是否是绘制图斑
    /**
     * Dispatches every toolbar and tab click by view id. Some cases return early instead of
     * breaking, which has the same effect because nothing follows the switch.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.save_photo_real:
                if (photoFragment != null) {
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.change_photo_real:
                // Changing a photo is supported only by ConfigZjdPhotoFragment; other photo
                // fragments ignore this button.
                if (photoFragment != null && photoFragment instanceof ConfigZjdPhotoFragment) {
                   ((ConfigZjdPhotoFragment)photoFragment).onChangePhotoClick();
                }
                break;
            case R.id.del_photo_real:
                if (photoFragment != null) {
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.back_photo_real:
                if (photoFragment != null) {
                    photoFragment.onBackPhotoClick();
                    // Leaving photo view also removes the playing-video marker from the polygon
                    // source. This happens only when a photo fragment exists.
                    if (playingVideoMaker != null){
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.task_detail_video_ll:
                // f_status must be present in the map, since equals is called on the looked-up
                // value. Status "1" blocks the video request.
                if(tuBanKeyValue.get("f_status").equals("1")){
                    ToastUtil.showMsg(mContext, "任务未提交，无法发送视频请求！");
                }else {
                    // A request already stored for this task biz id and plot id is not sent again.
                    if(VideoDb.getInstance(mContext).existsVideo(taskInfo.f_bizid,tuBanKeyValue.get("f_id"))){
                        ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
                    }else {
                        sendVideo();
                    }
                }
                break;
            case R.id.view_draw:
                // With no drawn media file yet, this opens parcel drawing. Once a local file
                // exists, it shows the draw popup instead.
                if(drawMedia == null || TextUtils.isEmpty(drawMedia.getLocalPath())) {
                    // A missing or unparsable coordinate becomes 0. Below, a plot counts as
                    // located only when both lon and lat are greater than 0, or a shape exists.
                    double longitude = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
                    double latitude = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
                    String shape = tuBanKeyValue.get("f_shape");
                    if (taskInfo == null || tuBanKeyValue == null || tuBanKeyValue.get("f_id") == null || TextUtils.isEmpty(tuBanKeyValue.get("f_id")) ||
                            (!(longitude > 0 && latitude > 0) && TextUtils.isEmpty(shape))) {
                        ToastUtil.showMsgInCenterLong(mContext, "未勾绘宗地范围");
                    } else {
                        String rname = ((String) SharedPrefrencesUtil.getData(mContext,
                                "user", "rname", ""));
                        String f_sfydjzl = "";
                        String tbbh = "";
                        String zdkzxx = "";
                        String address = "";
                        // Values from the basic-info fragment win. The task fields below only fill
                        // tbbh and f_sfydjzl when the fragment gave an empty value. zdkzxx and
                        // address always come from the task fields.
                        if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                            f_sfydjzl = ((ConfigZjdJbxxFragment)jbxxFragment).getSfydjzl();
                        }
                        if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                            tbbh = ((ConfigZjdJbxxFragment)jbxxFragment).getValue("f_tbbh");
                        }
                        // Counts how many of the four wanted fields were seen, so the loop can
                        // stop early. A repeated field name is counted again, which can end the
                        // loop before all four are read.
                        int j = 0;
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_zdkzxx")) {
                                // String.valueOf turns a null field value into the text "null",
                                // not an empty string.
                                zdkzxx = String.valueOf(taskField.getValue());
                                j++;
                            } else if (taskField.f_fieldname.equals("f_tbbh")) {
                                if (TextUtils.isEmpty(tbbh)) {
                                    tbbh =String.valueOf(taskField.getValue());
                                }
                                j++;
                            } else if (taskField.f_fieldname.equals("f_sfydjzl")) {
                                if (TextUtils.isEmpty(f_sfydjzl)) {
                                    f_sfydjzl = String.valueOf(taskField.getValue());
                                }
                                j++;
                            } else if (taskField.f_fieldname.equals("f_zdwz")) {
                                address = String.valueOf(taskField.getValue());
                                j++;
                            }
                            if (j == 4) {
                                break;
                            }
                        }
                        // Only the exact text "1" counts as true; empty or "null" count as false.
                        boolean isSfydjzl = "1".equals(f_sfydjzl);

                        // This layout is hidden before the drawing layout is shown over it.
                        hiddenLayout();
                        mUiMgr.getZongdiDrawMgr().showLayout(taskInfo, tuBanKeyValue.get("f_id"),
                                shape, longitude, latitude, isSfydjzl, address, tbbh, rname,zdkzxx);
                    }
                }else {
                    showDrawPopupView();
                }
                break;
            case R.id.snap_detail_iv_focus:
                // Focus needs either shape, or both coordinates greater than 0; otherwise it shows
                // a toast.
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) ||
                        !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ||
                        (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0)) {
                    focusAndZoomToGalleryShape();
                } else {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.snap_detail_iv_locate:
                locate(true);
                break;
            case R.id.snap_detail_iv_nav:
                // The selected state of the nav icon marks a plot with no boundary or photo, so
                // navigation is refused.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null){
                        TSnackbar.u(mApp.getContentView(),"无地块边界或照片，无法设置目的地！",0,0)
                                .z(0,DensityUtil.dip2px(mContext,50)).A(Prompt.WARNING).D();
                    }else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                    return;
                }
                navToGallery();
                break;
            case R.id.snap_detail_iv_cloud:
                // Cloud query is refused while the plot is only previewed online.
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                    return;
                }
                //判断过去是否有发送云查询
                String shape = !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
                if (TextUtils.isEmpty(shape)) {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A plot with no stored request id has never been queried, so a new query is sent
                // at once.
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))){
                    sendNewCloudQuery(configTaskTuban);
                }else {
                    //是否已发送云查询
                    CloudServiceRoot root = new CloudServiceRoot();
                    root.setRequestId(tuBanKeyValue.get("f_requestid"));
                    // Fills root and its services from the local database by request id. If that
                    // fails, the click does nothing and no toast is shown.
                    if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
                        List<String> analyzingTagList = new ArrayList<>();
                        List<String> errorTagList = new ArrayList<>();
                        for (CloudService cloudService : root.getCloudServices()){
                            // State 1 goes to the analyzing list and state 3 to the error list.
                            // Any other state goes to neither, which affects the all-failed check
                            // further down.
                            if (cloudService.state == 1) {
                                analyzingTagList.add(cloudService.tag);
                            }else if (cloudService.state == 3) {
                                errorTagList.add(cloudService.tag);
                            }
                        }
                        // At most one branch below runs, picked in this fixed order: "省级基础",
                        // "省级高级", "基础查询", "专题", "高级查询", "时序查询". The branch is chosen by an exact
                        // tag match among state-1 services. The loop inside it then opens every
                        // service whose tag contains that text, whatever its state.
                        if (analyzingTagList.size() > 0){
                            // Polygons and arrow markers drawn for this plot are dropped before
                            // the cloud query layout takes over the map.
                            m_vdsPolygon.clear();
                            arrowMarkers.clear();
                            hiddenLayout();
                            if (analyzingTagList.contains("省级基础")){
                                for (CloudService cs : root.getCloudServices()) {
                                    if (cs.tag.contains("省级基础")){
                                        CloudService cloudServiceFromDb = new CloudService();
                                        cloudServiceFromDb.id = cs.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceFromDb, strErr)){
                                            mUiMgr.getCloudQueryDetailMgr().showLayout();
                                            // Used when no f_tbmc field exists. The cast needs the
                                            // field value to be a String or null.
                                            String tbmc = "待确定";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbmc = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            ((CloudService)cloudServiceFromDb).bh=tbmc;
                                            // The plot name is written back to the database before
                                            // setData, so the shown layout and the stored record
                                            // both carry it.
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud((CloudService)cloudServiceFromDb, error);
                                            mUiMgr.getCloudQueryDetailMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, null, false, false, null, null);
                                        }else {
                                            ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                            return;
                                        }
                                    }
                                }
                            }else if (analyzingTagList.contains("省级高级")) {
                                for (CloudService cs : root.getCloudServices()){
                                    if (cs.tag.contains("省级高级")){
                                        CloudService cloudServiceFromDb = new CloudService();
                                        cloudServiceFromDb.id = cs.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceFromDb, strErr)){
                                            mUiMgr.getCloudQueryAdvancedMgr().showLayout();
                                            String tbmc = "待确定";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbmc = (String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudServiceFromDb.bh=tbmc;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudServiceFromDb, error);
                                            mUiMgr.getCloudQueryAdvancedMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, root.getName(), false, false, null, null);
                                        }else {
                                            ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                            return;
                                        }
                                    }
                                }
                            }else if (analyzingTagList.contains("基础查询")) {
                                for (CloudService cs : root.getCloudServices()){
                                    if (cs.tag.contains("基础查询")){
                                        CloudService cloudServiceFromDb = new CloudService();
                                        cloudServiceFromDb.id = cs.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceFromDb, strErr)){

                                            mUiMgr.getCloudQueryDetailMgr().showLayout();
                                            String tbmc = "待确定";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbmc = (String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudServiceFromDb.bh=tbmc;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudServiceFromDb, error);
                                            mUiMgr.getCloudQueryDetailMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, null, false, false, null, null);
                                        }else {
                                            ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                            return;
                                        }
                                    }
                                }
                            }else if (analyzingTagList.contains("专题")) {
                                for (CloudService cs : root.getCloudServices()){
                                    if (cs.tag.contains("专题")){
                                        CloudService cloudServiceFromDb = new CloudService();
                                        cloudServiceFromDb.id = cs.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceFromDb, strErr)){
                                            mUiMgr.getCloudQueryDetailMgr().showLayout();
                                            String tbmc = "待确定";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbmc = (String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            ((CloudService)cloudServiceFromDb).bh=tbmc;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud((CloudService)cloudServiceFromDb, error);
                                            mUiMgr.getCloudQueryDetailMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, null, false, false, null, null);
                                            }else {
                                            ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                            return;
                                        }
                                    }
                                }
                            }else if (analyzingTagList.contains("高级查询")) {
                                for (CloudService cs : root.getCloudServices()){
                                    if (cs.tag.contains("高级查询")){
                                        CloudService cloudServiceFromDb = new CloudService();
                                        cloudServiceFromDb.id = cs.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceFromDb, strErr)){
                                            mUiMgr.getCloudQueryAdvancedMgr().showLayout();
                                            String tbmc = "待确定";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbmc = (String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            ((CloudService)cloudServiceFromDb).bh=tbmc;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud((CloudService)cloudServiceFromDb, error);
                                            //多年多期
                                            boolean isMore = false;
                                            List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(
                                                    cloudServiceFromDb.analyzeType_exchange, cs.tag, mApp.getCloudNodeList());
                                            if (CollectionUtil.isNotEmpty(cloudQueryItems)){
                                                for (CloudQueryItem cloudQueryItem : cloudQueryItems){
                                                    if (cloudQueryItem.getDisplayname().contains("多年")){
                                                        isMore = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (isMore){
                                                mUiMgr.getCloudQueryAdvancedMgr().showLayout();
                                                mUiMgr.getCloudQueryAdvancedMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, root.getName(), false, false, null, null);
                                                // Returns after the first matching service. Branches
                                                // without this return keep looping, so the last
                                                // matching service's data is what ends up shown.
                                                return;
                                            }else {
                                                mUiMgr.getCloudQueryDetailMgr().showLayout();
                                                mUiMgr.getCloudQueryDetailMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, root.getName(), false, false, null, null);
                                            }
                                        }else {
                                            ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                            return;
                                        }
                                    }
                                }
                            }else if (analyzingTagList.contains("时序查询")) {
                                for (CloudService cs : root.getCloudServices()){
                                    if (cs.tag.contains("时序查询")){
                                        CloudService cloudServiceFromDb = new CloudService();
                                        cloudServiceFromDb.id = cs.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceFromDb, strErr)){
                                            mUiMgr.getCloudQueryAdvancedMgr().showLayout();
                                            String tbmc = "待确定";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbmc = (String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            ((CloudService)cloudServiceFromDb).bh=tbmc;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud((CloudService)cloudServiceFromDb, error);
                                            //多年多期
                                            boolean isMore = false;
                                            List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(
                                                    cloudServiceFromDb.analyzeType_exchange, cs.tag, mApp.getCloudNodeList());
                                            if (CollectionUtil.isNotEmpty(cloudQueryItems)){
                                                for (CloudQueryItem cloudQueryItem : cloudQueryItems){
                                                    if (cloudQueryItem.getDisplayname().contains("多年")){
                                                        isMore = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (isMore){
                                                mUiMgr.getCloudQueryAdvancedMgr().showLayout();
                                                mUiMgr.getCloudQueryAdvancedMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, root.getName(), false, false, null, null);
                                                return;
                                            }else {
                                                mUiMgr.getCloudQueryDetailMgr().showLayout();
                                                mUiMgr.getCloudQueryDetailMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, root.getName(), false, false, null, null);
                                            }
                                        }else {
                                            ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                            return;
                                        }
                                    }
                                }
                            }
                            // Skips the error/waiting handling below once an analyzing service has
                            // been handled, or when none matched any tag.
                            return;
                        }else {
                            // Reached only when no service is in state 1. If every service is in
                            // state 3 a fresh query is sent. That includes a root with no
                            // services, since 0 equals 0. Any other mix, such as finished
                            // services, only shows the waiting toast.
                            if (errorTagList.size() == root.getCloudServices().size()) {
                                sendNewCloudQuery(configTaskTuban);
                                return;
                            }else {
                                ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                            }
                        }
                    }
                }
                break;
            case R.id.dikuai_img:
                // Checks run in order: online login, then network, then edit permission. Editing
                // is allowed when the task has f_allownedit 1 or the plot has f_ismycreate "1".
                // f_ismycreate must be present whenever f_allownedit is not 1.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }else if (!(taskInfo.f_allownedit == 1 || tuBanKeyValue.get("f_ismycreate").equals("1"))) {
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
                    break;
                }else {
                    BaseJbxxFragment baseJbxxFragment = jbxxFragment;
                    String f_sfydjzl = "";
                    // Same precedence as the draw button: the fragment value first, then the
                    // f_sfydjzl task field only if that is empty.
                    if (baseJbxxFragment != null && baseJbxxFragment instanceof ConfigZjdJbxxFragment) {
                        f_sfydjzl = ((ConfigZjdJbxxFragment)baseJbxxFragment).getSfydjzl();
                    }
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals("f_sfydjzl")) {
                            if (TextUtils.isEmpty(f_sfydjzl)) {
                                f_sfydjzl = String.valueOf(taskField.getValue());
                            }
                            break;
                        }
                    }
                    boolean isSfydjzl = "1".equals(f_sfydjzl);
                    String shape1 = tuBanKeyValue.get("f_shape1");
                    // With no shape yet, drawing opens directly. With an existing f_shape or
                    // f_shape1 the user must confirm first, because redrawing replaces it.
                    if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(shape1)) {
                        hiddenLayout();
                        // Cleared each time a drawing layout is opened from this button.
                        isDrawShap = false;
                        // "zjd" is checked before the sample-point task types, so a task matching
                        // both uses the zjd drawing layout.
                        if ("zjd".equals(taskInfo.f_remark)) {
                            mUiMgr.getZjdDrawMgr().showLayout();
                            mUiMgr.getZjdDrawMgr().setData(taskInfo, configTaskTuban, false, 1,3, isSfydjzl);
                        }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()){
                            mUiMgr.getSamplePointDrawMgr().showLayout();
                            mUiMgr.getSamplePointDrawMgr().setData(taskInfo, configTaskTuban, false, 1);
                        }else {
                            mUiMgr.getConfigTaskDrawMgr().showLayout();
                            mUiMgr.getConfigTaskDrawMgr().setData(taskInfo, configTaskTuban, false, 0);
                        }
                    }else {
                        String msg = "当前项目区已有图形存在，是否确认重新调整项目区位置范围？";
                        // Sample-point task types get their own confirmation text.
                        if (taskInfo.isGdzldj() || taskInfo.isGdhc()){
                            msg = "当前项目已确定样点位置，是否确认调整样点位置？";
                        }
                        HighlightMessageDialog messageDialog = new HighlightMessageDialog(mContext,null,msg, 2);
                        messageDialog.setButtonTexts("取消","确认调整");
                        messageDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                messageDialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                // The confirm path repeats the same layout choice as drawing
                                // without an existing shape.
                                messageDialog.dismiss();
                                hiddenLayout();
                                isDrawShap = false;
                                if ("zjd".equals(taskInfo.f_remark)) {
                                    mUiMgr.getZjdDrawMgr().showLayout();
                                    mUiMgr.getZjdDrawMgr().setData(taskInfo, configTaskTuban, false, 1, 3, isSfydjzl);
                                }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()){
                                    mUiMgr.getSamplePointDrawMgr().showLayout();
                                    mUiMgr.getSamplePointDrawMgr().setData(taskInfo, configTaskTuban, false, 1);
                                }else {
                                    mUiMgr.getConfigTaskDrawMgr().showLayout();
                                    mUiMgr.getConfigTaskDrawMgr().setData(taskInfo, configTaskTuban, false, 0);
                                }
                            }
                        });
                        // 显示对话框
                        messageDialog.show();
                        messageDialog.setSize(0.91,0.24);
                    }

                }
                return;
            case R.id.wjbs_jbxx_detail://基础信息
                showWjbsJbxxFG(false);
                // Switching to a non-photo tab replays the back-photo click. This leaves photo
                // preview and removes any playing-video marker.
                backPhotoReal.callOnClick();
                break;
            case R.id.photo_snap_detail://照片
                showPhotoFG(false);
                break;
            case R.id.wy_snap_detail://外业情况
                showSituationFG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.tab_2:
                showSituation2FG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.back_config_task_detail:
                ((Activity) mContext).onBackPressed();
                break;
        }
    }
    /**
     * May be null or a type other than ConfigZjdJbxxFragment. Callers check with instanceof before
     * using zjd-specific getters.
     */
    BaseJbxxFragment jbxxFragment;
    /**
     * Set while a video marker is shown on the polygon source. Cleared when photo view is left.
     */
    private Marker playingVideoMaker;
    /**
     * Shared error buffer for database reads. It is not cleared in this class, so a failure toast
     * shows all text appended to it so far.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Field values of the current plot keyed by field name, such as f_id, f_shape, f_shape1,
     * f_lon, f_lat, f_status and f_requestid. A missing key yields null.
     */
    Map<String,String> tuBanKeyValue = new HashMap<>();

}
