package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import app.videocache.VideoDb;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Detail layout for one task project and its gallery. Projects with bizId "-7" use the LZGD
 * fragment, bizId "7" uses the JFLZ fragment, and the view_fg_fz overlay shows which of those is
 * active. All other projects use photoFragment.
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements BaseFragment.OnKeyBoardLister, View.OnClickListener {
    private BasePhotoFragment photoFragment;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;

    private LinearLayout task_detail_video_ll;
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();

    private boolean isDrawShap = false;

    private TaskPrj taskPrj;
    private Gallery gallery;
    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    private boolean mIsOnlinePreview;

    private Marker playingVideoMaker;
    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private LinearLayout backPhotoReal;
    private ImageView snapDetailIvNav;
    private View view_fg_fz;
    private View view_fz_back;
    private View view_fz_del;
    private View view_draw_zd;
    private TextView tv_fz_sxxx;
    private TextView tv_fz_sdzp;

    @Override
    public void onClick(View v){
        // One click handler for every button on the layout. Each case either breaks or returns.
        // Nothing runs after the switch, so the two exits behave the same here.
        switch (v.getId()) {
            case R.id.back_snap_detail: {
                Activity ca = (Activity) mContext;
                ca.onBackPressed();
                break;
            }
            case R.id.view_fz_back:{
                // The fz buttons only act for bizId "-7" or "7". For any other bizId the click
                // does nothing.
                if("-7".equals(taskPrj.getBizId())){
                    hideLzgdFzFG(false);
                }else if("7".equals(taskPrj.getBizId())){
                    hideJflzFzFG(false);
                }
                break;
            }
            case R.id.view_fz_del:{
                if("-7".equals(taskPrj.getBizId())){
                    deleteLzgdFzDialog();
                }else if("7".equals(taskPrj.getBizId())){
                    deleteJflzFzDialog();
                }
                break;
            }
            case R.id.tv_fz_sdzp:{
                if("-7".equals(taskPrj.getBizId())){
                    if (lzgdWyxxFzFragment != null) {
                        lzgdWyxxFzFragment.setInfoVisible(false);
                    }
                }else if("7".equals(taskPrj.getBizId())){
                    if (jflzWyxxFzFragment != null) {
                        jflzWyxxFzFragment.setInfoVisible(false);
                    }
                }
                // Tab switch: the sdzp tab hides the info panel and view_draw_zd, then colours
                // itself as the selected tab. The sxxx case below does the reverse.
                view_draw_zd.setVisibility(View.GONE);
                tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.blue4));
                tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.black4));
                break;
            }
            case R.id.tv_fz_sxxx:{
                if("-7".equals(taskPrj.getBizId())){
                    if (lzgdWyxxFzFragment != null) {
                        lzgdWyxxFzFragment.setInfoVisible(true);
                    }
                }else if("7".equals(taskPrj.getBizId())){
                    if (jflzWyxxFzFragment != null) {
                        jflzWyxxFzFragment.setInfoVisible(true);
                    }
                }
                view_draw_zd.setVisibility(View.VISIBLE);
                tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
                tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
                break;
            }
            case R.id.wy_snap_detail: {
                showSituationFG(false);
                // Fires the back_photo_real case below. That case decides where to go from
                // view_fg_fz visibility at the moment it runs, after showSituationFG has already
                // been called.
                backPhotoReal.callOnClick();
                break;
            }
            case R.id.wjbs_jbxx_detail: {
                showWjbsJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            }
            case R.id.photo_snap_detail:
                showPhotoFG(false);
                break;
            case R.id.snap_detail_iv_locate: {
                locate(true);
                break;
            }
            case R.id.snap_detail_iv_nav: {
                // A selected nav icon blocks navigation: the warning is shown and navToGallery is
                // skipped.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar snackbar = TSnackbar.u(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0);
                        snackbar.z(0, DensityUtil.dip2px(mContext, 50.0F));
                        snackbar.A(Prompt.WARNING);
                        snackbar.D();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                    return;
                }
                navToGallery();
                break;
            }
            case R.id.task_detail_video_ll:
                if(gallery.isApply()){
                    if(!gallery.isApply()){
                        ToastUtil.showMsg(mContext,"新增任务未提交，无法发送视频请求！");
                        return;
                    }else{
                        ToastUtil.showMsg(mContext,"已发送视频请求，无需重复发送！");
                        return;
                    }
                }else {
                    // Only for a gallery that is not applied. The local VideoDb, keyed by bizId
                    // and gallery id, stops the same video request from being sent twice.
                    Boolean existsVideo = VideoDb.getInstance(mContext).existsVideo(taskPrj.getBizId(),gallery.getId());
                    if(existsVideo){
                        ToastUtil.showMsg(mContext,"已发送视频请求，无需重复发送！");
                        return;
                    }else {
                        sendVideo();
                        return;
                    }
                }
            case R.id.back_photo_real:
                // While the overlay is visible, the photo buttons go to the bizId-specific
                // fragment. Otherwise they go to photoFragment.
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null) {
                            lzgdWyxxFzFragment.onBackPhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null) {
                            jflzWyxxFzFragment.onBackPhotoClick();
                        }
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onBackPhotoClick();
                        // Clearing the field after removing the marker means a second back press
                        // will not try to remove it again.
                        if(playingVideoMaker!=null){
                            m_vdsPolygon.remove(playingVideoMaker);
                            playingVideoMaker = null;
                        }
                    }
                }
                break;
            case R.id.del_photo_real:
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null) {
                            lzgdWyxxFzFragment.onDelPhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null) {
                            jflzWyxxFzFragment.onDelPhotoClick();
                        }
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onDelPhotoClick();
                    }
                }
                break;
            case R.id.save_photo_real:
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null) {
                            lzgdWyxxFzFragment.onSavePhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null) {
                            jflzWyxxFzFragment.onSavePhotoClick();
                        }
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onSavePhotoClick();
                    }
                }
                break;
            case R.id.dikuai_img:
                // Gallery type 908 is refused before anything is hidden, so the detail layout
                // stays on screen.
                if(gallery.getGalleryType() == 908){
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no shape in either field, drawing starts at once. If a shape exists, the
                // user must confirm in the dialog first. Both paths pass true as the third setData
                // argument only for bizId "-7" or "7".
                if(TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())){
                    hiddenLayout();
                    isDrawShap = false;
                    mUiMgr.getShapeDrawMgr().showLayout();
                    mUiMgr.getShapeDrawMgr().setData(gallery, true,"-7".equals(taskPrj.getBizId()) || "7".equals(taskPrj.getBizId()), false);
                }else {
                    HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "当前项目区已有图形存在，是否确认重新调整项目区位置范围？", 2);
                    dialog.setButtonTexts("取消", "确认调整");
                    dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onNegativeClick(HighlightMessageDialog source) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick(HighlightMessageDialog source) {
                            dialog.dismiss();
                            hiddenLayout();
                            // isDrawShap is reset on both paths before the draw layout opens.
                            isDrawShap = false;
                            mUiMgr.getShapeDrawMgr().showLayout();
                            mUiMgr.getShapeDrawMgr().setData(gallery, true,"-7".equals(taskPrj.getBizId()) || "7".equals(taskPrj.getBizId()), false);
                        }
                    });
                    dialog.show();
                    dialog.setSize(0.91,0.24);
                }

                break;
            case R.id.snap_detail_iv_cloud:
                // An online preview cannot start a cloud query. The gallery must be received and
                // downloaded first.
                if(mIsOnlinePreview)
                {
                    ToastUtil.showMsg(mContext,"接收下载后，才能支持云查询！");
                    return;
                }
                // shape1 is preferred whenever it is non-empty. shape is the fallback.
                String shape = TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1();
                if(TextUtils.isEmpty(shape)){
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A shape with no requestId means no query has been made yet, so a new one is
                // sent.
                if(TextUtils.isEmpty(gallery.getRequestId())){
                    //有图形，无云查询
                    sendNewCloudQuery(gallery);
                    return;
                }else{
                    CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                    cloudServiceRoot.setRequestId(gallery.getRequestId());
                    // If the root record cannot be loaded, the handler returns without a toast.
                    // The reason is left in strErr.
                    if (!CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot,strErr)) {
                        return;
                    }
                    //有图形，有云查询
                    List<String> cloudTags_process = new ArrayList<>();
                    List<String> cloudTags_failed = new ArrayList<>();
                    List<CloudService> cloudServices = cloudServiceRoot.getCloudServices();
                    // Services with state 1 go to the in-progress list and state 3 to the failed
                    // list. Any other state is counted in neither list.
                    for (BaseCloudService cloudService: cloudServices) {
                        CloudService service = (CloudService) cloudService;
                        if(service.state == 1){
                            cloudTags_process.add(service.tag);
                        }else if (service.state == 3){
                            cloudTags_failed.add(service.tag);
                        }
                    }
                    // At most one tag family is opened, in this priority: 基础查询, then 专题, then
                    // 高级查询, then 时序查询. Within the chosen family, every service whose tag contains
                    // that text is loaded, whatever its state.
                    if(cloudTags_process.size() > 0){
                        //生成中
                        m_vdsPolygon.clear();
                        arrowMarkers.clear();
                        hiddenLayout();
                        if(cloudTags_process.contains("基础查询")){
                            for (BaseCloudService cloudService: cloudServiceRoot.getCloudServices()) {
                                CloudService cs = (CloudService) cloudService;
                                if(cs.tag.contains("基础查询")){
                                    CloudService cloudService1 = new CloudService();
                                    cloudService1.id = cs.id;
                                    // A failed load stops the whole click, including any matching
                                    // services still left in the loop.
                                    if(!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService1,strErr)){
                                        ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                        return;
                                    }
                                    mUiMgr.getCloudResultMgr().showLayout();
                                    // bh starts as the project name. TaskXfjbPrj replaces it with
                                    // the code, and TaskDczfPrj with the address. The bizId "1"
                                    // check runs last, so gallery.getTbbh() wins over both.
                                    String bh =  taskPrj.getPrjName();
                                    if(taskPrj instanceof TaskXfjbPrj){
                                        bh = ((TaskXfjbPrj) taskPrj).getCode();
                                    }
                                    if(taskPrj instanceof TaskDczfPrj){
                                        bh = ((TaskDczfPrj) taskPrj).getAddress();
                                    }
                                    if("1".equals(taskPrj.getBizId())){
                                        bh = gallery.getTbbh();
                                    }
                                    cloudService1.bh = bh;
                                    // bh is written to the stored record as well as being passed
                                    // to setData below.
                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService1,error);
                                    mUiMgr.getCloudResultMgr().setData(cloudServiceRoot, cloudService1, CloudMod.Gallery, null, false, false, null,null);
                                }
                            }
                        }else if(cloudTags_process.contains("专题")){
                            for (BaseCloudService cloudService: cloudServiceRoot.getCloudServices()) {
                                CloudService cs = (CloudService) cloudService;
                                if(cs.tag.contains("专题")){
                                    CloudService cloudService1 = new CloudService();
                                    cloudService1.id = cs.id;
                                    if(!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService1,strErr)){
                                        ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                        return;
                                    }
                                    mUiMgr.getCloudResultMgr().showLayout();
                                    String bh =  taskPrj.getPrjName();
                                    if(taskPrj instanceof TaskXfjbPrj){
                                        bh = ((TaskXfjbPrj) taskPrj).getCode();
                                    }
                                    if(taskPrj instanceof TaskDczfPrj){
                                        bh = ((TaskDczfPrj) taskPrj).getAddress();
                                    }
                                    if("1".equals(taskPrj.getBizId())){
                                        bh = gallery.getTbbh();
                                    }
                                    cloudService1.bh = bh;
                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService1,error);
                                    mUiMgr.getCloudResultMgr().setData(cloudServiceRoot, cloudService1, CloudMod.Gallery, null, false, false, null,null);
                                }
                            }
                        }else if(cloudTags_process.contains("高级查询")){
                            for (BaseCloudService cloudService: cloudServiceRoot.getCloudServices()) {
                                CloudService cs = (CloudService) cloudService;
                                if(cs.tag.contains("高级查询")){
                                    CloudService cloudService1 = new CloudService();
                                    cloudService1.id = cs.id;
                                    if(!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService1,strErr)){
                                        ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                        return;
                                    }
                                    // The multi-year layout is shown before the items are checked.
                                    // If no item matches, the plain result layout is shown after
                                    // it.
                                    mUiMgr.getCloudMultiYearMgr().showLayout();
                                    String bh =  taskPrj.getPrjName();
                                    if(taskPrj instanceof TaskXfjbPrj){
                                        bh = ((TaskXfjbPrj) taskPrj).getCode();
                                    }
                                    if(taskPrj instanceof TaskDczfPrj){
                                        bh = ((TaskDczfPrj) taskPrj).getAddress();
                                    }
                                    if("1".equals(taskPrj.getBizId())){
                                        bh = gallery.getTbbh();
                                    }
                                    cloudService1.bh = bh;
                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService1,error);
                                    // Items are built from analyzeType_exchange and the service
                                    // tag. The first item whose display name contains 多年 sends the
                                    // result to the multi-year manager and returns, so later
                                    // matching services are not processed.
                                    List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService1.analyzeType_exchange, cs.tag,mApp.getCloudNodeList());
                                    if(CollectionUtil.isNotEmpty(cloudQueryItems)){
                                        for (CloudQueryItem item: cloudQueryItems){
                                            if(item.getDisplayname().contains("多年")){
                                                mUiMgr.getCloudMultiYearMgr().showLayout();
                                                mUiMgr.getCloudMultiYearMgr().setData(cloudServiceRoot, cloudService1, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);
                                                return;
                                            }
                                        }
                                    }

                                    // No multi-year item was found, so the service opens in the
                                    // plain result layout, titled with the root name.
                                    mUiMgr.getCloudResultMgr().showLayout();
                                    mUiMgr.getCloudResultMgr().setData(cloudServiceRoot, cloudService1, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);
                                }
                            }
                        }else if(cloudTags_process.contains("时序查询")){
                            for (BaseCloudService cloudService: cloudServiceRoot.getCloudServices()) {
                                CloudService cs = (CloudService) cloudService;
                                if(cs.tag.contains("时序查询")){
                                    CloudService cloudService1 = new CloudService();
                                    cloudService1.id = cs.id;
                                    if(!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService1,strErr)){
                                        ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                        return;
                                    }
                                    mUiMgr.getCloudMultiYearMgr().showLayout();
                                    String bh =  taskPrj.getPrjName();
                                    if(taskPrj instanceof TaskXfjbPrj){
                                        bh = ((TaskXfjbPrj) taskPrj).getCode();
                                    }
                                    if(taskPrj instanceof TaskDczfPrj){
                                        bh = ((TaskDczfPrj) taskPrj).getAddress();
                                    }
                                    if("1".equals(taskPrj.getBizId())){
                                        bh = gallery.getTbbh();
                                    }
                                    cloudService1.bh = bh;
                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService1,error);
                                    List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService1.analyzeType_exchange, cs.tag,mApp.getCloudNodeList());
                                    if(CollectionUtil.isNotEmpty(cloudQueryItems)){
                                        for (CloudQueryItem item: cloudQueryItems){
                                            if(item.getDisplayname().contains("多年")){
                                                mUiMgr.getCloudMultiYearMgr().showLayout();
                                                mUiMgr.getCloudMultiYearMgr().setData(cloudServiceRoot, cloudService1, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);
                                                return;
                                            }
                                        }
                                    }

                                    mUiMgr.getCloudResultMgr().showLayout();
                                    mUiMgr.getCloudResultMgr().setData(cloudServiceRoot, cloudService1, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);
                                }
                            }
                        }
                    }else if(cloudServices.size() == cloudTags_failed.size()){
                        //全部失败之后，重新发起查询
                        sendNewCloudQuery(gallery);
                        return;
                    }else{
                        // Reached when nothing is in state 1 and not all services failed. For
                        // example, 3 services with 1 in state 3 and 2 in other states end up here.
                        ToastUtil.showMsg(mContext,"正在分析中，请等待……");
                    }
                }
                break;
            case R.id.snap_detail_iv_focus: {
                // For a JFLZ project the project extent is tried first. Its fw shapes are tried
                // only when the gallery has no shape of its own. If the gallery does have a shape,
                // the code falls through to focusAndZoomToGalleryShape at the end.
                if("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj){
                    if(focusAndZoomToJflzPrj((TaskJflzPrj) taskPrj)){
                        return;
                    }else if(TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())){
                        boolean b = false;
                        // Zooms to the first fw that succeeds. The toast is shown only if none of
                        // them does.
                        for (TaskJflzFw jflzFw: jflzFwList) {
                            if(focusAndZoomToGalleryShapeWithoutMedia(jflzFw)){
                                b = true;
                                break;
                            }
                        }
                        if(b){
                            return;
                        }
                        // nothing to zoom to
                        Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }else if(TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())){
                    if("-7".equals(taskPrj.getBizId())){
                        boolean b = false;
                        for (TaskLzgdTb lzgdTb: lzgdTbList) {
                            if(focusAndZoomToGalleryShapeWithoutMedia(lzgdTb)){
                                b = true;
                                break;
                            }
                        }

                        if(b){
                            return;
                        }
                    }
                    // nothing to zoom to
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Reached only when the gallery has a shape in shape or shape1.
                focusAndZoomToGalleryShape(gallery);
                break;
            }
        }

    }
}
