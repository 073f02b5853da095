package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import app.db2.TaskDao;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Detail screen for one gallery record. It handles saving, deleting, navigation and cloud queries
 * from a single click handler, and keeps the gallery's map overlays in m_vdsPolygon.
 */
public class SnapDetailMgr extends BaseLayout implements View.OnClickListener,
        BaseFragment.OnKeyBoardLister {

    private ViewGroup snapDetailLayout;

    private List<Media> medias = new ArrayList<Media>();

    private ImageView snapDetailIvNav;
    private ImageView snapToTask;
    private View dikuaiImg;

    Gallery gallery;

    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Arrow markers keyed by string. They are cleared together with m_vdsPolygon whenever the map
     * overlay is reset.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    /**
     * Marker added for the video being played. It is removed from m_vdsPolygon and nulled when the
     * photo viewer is closed through back_photo_real.
     */
    private Marker playingVideoMaker;

    private RealPhotoFragment photoFragment;
    private ExternalSituationFragment situationFragment;
    private LinearLayout backPhotoReal;

    private CloudResultReceiver cloudResultReciver;

    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private GpsUtils mGpsUtils;

    /**
     * Set true after a successful save and false after a delete.
     */
    private boolean isNeedSave;
    /**
     * Set only by GalleryDelReceiver and reset in destroyLayout, so it reflects deletions seen
     * while this layout was alive.
     */
    private boolean mIsDeleted = false;
    private GalleryDelReceiver mGalleryDelReceiver;
    private boolean fromPhoto;
    private boolean mIsOnlinePreview;
    /**
     * A pending drawn shape. While true, a save runs even if neither fragment reports a change.
     */
    private boolean isDrawShap = false;

    /**
     * Receives the DAO error text that is shown in toasts after a failed save, apply-flag update
     * or delete.
     */
    StringBuffer error = new StringBuffer();

    // Marks the shown gallery as deleted when a removal broadcast lists its id
    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isAdd extra defaults to true, so only broadcasts that explicitly carry
            // false are treated as removals.
            if (!intent.getBooleanExtra("isAdd", true)) {
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null && gallery != null
                        && gallery.getId() != null
                        && taskIds.contains(gallery.getId())) {
                    mIsDeleted = true;
                }
            }
        }
    }

    @Override
    public void destroyLayout() {
        // Reset first so the next gallery opened in this layout does not inherit a deleted flag.
        mIsDeleted = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            // This runs only while snapDetailLayout exists, which assumes m_vdsPolygon has been
            // created whenever the layout has.
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        // Detach this screen's satellite listener before stopping satellite updates in general.
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }

        if (cloudResultReciver != null) {
            // The field is nulled after unregistering, so a second destroyLayout skips it;
            // unregistering a receiver twice throws IllegalArgumentException.
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        // Exceptions from stopping audio are swallowed so that teardown still reaches its end.
        try{
            AudioPlayer.stop();
        }catch (Exception ex){

        }

    }

    public void focusAndZoomToGallery() {
        if (gallery != null) {
            focusAndZoomToGalleryShape(gallery);
        }
    }

    public String getGalleryId() {
        if (gallery != null) {
            return gallery.getId();
        }
        return null;
    }

    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            // Only hides the view; the layout, overlays and receivers stay until destroyLayout,
            // and isVisible turns false.
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dikuai_img:
                // Galleries of type 908 cannot have a boundary drawn. The cloud button also lands
                // here through dikuaiImg.callOnClick when there is no shape.
                if(gallery.getGalleryType()==908){
                    Toast.makeText(mContext,"任务不支持绘制地块范围！",Toast.LENGTH_SHORT).show();
                }else{
                    hiddenLayout();
                    // Cleared before handing the gallery to the draw manager.
                    this.isDrawShap = false;
                    mUiMgr.getGalleryDrawMgr().showLayout();
                    mUiMgr.getGalleryDrawMgr().setData(gallery);
                }
                break;
            case R.id.back_snap_detail:
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.snap_detail_save:
                boolean isSave = false;

                // Short-circuit: when isDrawShap is true, neither checkChange is evaluated.
                if (isDrawShap || situationFragment.checkChange()
                        || photoFragment.checkChange()) {
                    // Copies the situation fragment's fields into gallery before it is persisted.
                    situationFragment.save(gallery);
                    // Type 908 records get task state 1 on every save.
                    if(gallery.getGalleryType()==908){
                        gallery.setTaskState(1);
                    }

                    // On failure the handler returns, so no "unchanged" or "saved" toast follows
                    // and the list is not refreshed.
                    if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(
                            gallery, true, error)) {
                        Toast.makeText(mContext, error.toString(),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        isSave = true;
                        this.isDrawShap = false;
                        Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT)
                                .show();
                        // These steps mark the current gallery as the new baseline, so later
                        // checkChange calls compare against what was just saved.
                        isNeedSave = true;
                        situationFragment.setOrginGallery(gallery);
                        photoFragment.resetChange();
                        situationFragment.saveOk();
                        // A failure here only shows a toast; the save still counts as done.
                        if (!TaskDao.getInstance(mContext).updateIsApplyById(
                                gallery.getId(), false, error)) {
                            Toast.makeText(mContext, error.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // When opened from a photo, a click with no changes still reports the information
                // as saved.
                if (!isSave) {
                    if (fromPhoto) {
                        Toast.makeText(mContext, "信息已保存！",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "信息未更改，无需保存！",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The list screen is refreshed only when the detail screen was not opened from
                    // a photo.
                    if (!fromPhoto) {
                        refreshListDatas();
                    }
                }

                break;
            case R.id.snap_detail_back:
                snapBackBtnClick();
                break;
            case R.id.snap_detail_del:
                final HighlightMessageDialog delQueryDialog = new HighlightMessageDialog(mContext, null, "确定删除吗？", 2);
                delQueryDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onNegativeClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(HighlightMessageDialog dialog) {
                        delQueryDialog.dismiss();

                        // The record is removed by id. On success, isNeedSave is cleared before
                        // leaving the screen, so nothing is saved afterwards.
                        if (TaskDao.getInstance(mContext).processInTransaction(gallery.getId(), error)) {
                            Toast.makeText(mContext, "删除成功",
                                    Toast.LENGTH_SHORT).show();
                            isNeedSave = false;
                            backBtnClick();
                            if (!fromPhoto) {
                                refreshListDatas();
                            }
                        } else {
                            Toast.makeText(mContext, error.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                delQueryDialog.show();
                // Sized as fractions (0.85, 0.22); the call comes after show().
                delQueryDialog.setSize(0.85, 0.22);
                break;
            case R.id.photo_snap_detail:
                showPhotoFG(false);
                break;
            case R.id.wy_snap_detail:
                showSituationFG(false);
                // Switching tabs also runs the photo viewer's back action, which closes it and
                // removes any playing-video marker.
                backPhotoReal.callOnClick();
                break;
            case R.id.wy_jbxx_detail:
                showWyJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.save_photo_real:
                if (photoFragment != null) {
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.back_photo_real:
                if (photoFragment != null) {
                    photoFragment.onBackPhotoClick();
                    // The video marker is removed only when photoFragment exists.
                    if (playingVideoMaker != null) {
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.del_photo_real:
                if (photoFragment != null) {
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.snap_detail_iv_nav:
                // A selected nav icon means the gallery has neither a boundary nor a photo, so a
                // warning is shown instead of navigating.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        // Uses the snackbar, offset by 50 dp converted to pixels, when a content
                        // view exists; otherwise a centred toast is shown.
                        TSnackbar.u(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0).z(0, DensityUtil.dip2px(this.mContext, 50.0f)).A(Prompt.WARNING).D();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else {
                    navToGallery();
                }
                break;
            case R.id.snap_detail_iv_locate:
                locate(true);
                break;
            case R.id.snap_detail_iv_focus:
                // Both a null shape and an empty shape count as "not drawn".
                if (gallery.getShape() != null && !gallery.getShape().equals("")) {
                    focusAndZoomToGalleryShape(gallery);
                } else {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_task_detail_sync:
                sync();
                break;
            case R.id.snap_detail_iv_cloud:
                // Cloud queries need a downloaded record; online previews stop here.
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                    return;
                }
                if (gallery.getShape() == null || gallery.getShape().equals("")) {
                    ToastUtil.showMsgInCenterLong(mContext, "请绘制地块后查询");
                    dikuaiImg.callOnClick();
                } else {
                    CloudServiceRoot root;
                    // With no request id, the gallery has never been queried, so a new query is
                    // sent.
                    if (TextUtils.isEmpty(gallery.getRequestId())) {
                        sendNewCloudQuery(gallery);
                        return;
                    } else {
                        root = new CloudServiceRoot();
                        root.setRequestId(gallery.getRequestId());
                        // The root is loaded by request id. If that load fails, the handler ends
                        // without any message.
                        if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(
                                root, strErr)) {
                            List<String> noOkTags = new ArrayList<String>();
                            List<String> okTags = new ArrayList<String>();
                            // State 1 services go to noOkTags and state 3 to okTags. Services in
                            // any other state are in neither list.
                            for (BaseCloudService item : root.getCloudServices()) {
                                if (item.state == 1) {
                                    noOkTags.add(item.tag);
                                } else if (item.state == 3) {
                                    okTags.add(item.tag);
                                }
                            }
                            // If any service is in state 1, its result is opened. Tags are checked
                            // in a fixed priority: 基础查询, then 专题, then 高级查询, then 时序查询. Only the
                            // first matching category is used.
                            if (noOkTags.size() > 0) {
                                // The current overlays are cleared and this screen is hidden
                                // before the result screen takes over.
                                m_vdsPolygon.clear();
                                arrowMarkers.clear();

                                hiddenLayout();
                                if (noOkTags.contains("基础查询")) {
                                    for (BaseCloudService item : root.getCloudServices()) {
                                        // Matched with contains, while noOkTags was checked with
                                        // exact equality. Every service whose tag contains the
                                        // text is passed to setData in turn, so the last one stays
                                        // shown.
                                        if (item.tag.contains("基础查询")) {
                                            CloudService tempCloudService = new CloudService();
                                            tempCloudService.id = item.id;
                                            if (!CloudDbManager.getInstance(
                                                    mContext)
                                                    .getCloudQuerysFromDbById(
                                                            tempCloudService,
                                                            strErr)) {
                                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                return;
                                            }

                                            mUiMgr.getCloudResultMgr()
                                                    .showLayout();
                                            String placeName = "";
                                            // The place name typed in the situation fragment is
                                            // passed on, or an empty string if that field is not
                                            // available.
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            }
                                            mUiMgr.getCloudResultMgr()
                                                    .setData(
                                                            root,
                                                            tempCloudService,
                                                            CloudMod.Gallery,
                                                            placeName, false, false, null, null);
                                        }
                                    }
                                } else if (noOkTags.contains("专题")) {
                                    for (BaseCloudService item : root.getCloudServices()) {
                                        if (item.tag.contains("专题")) {
                                            CloudService tempCloudService = new CloudService();
                                            tempCloudService.id = item.id;
                                            if (!CloudDbManager.getInstance(
                                                    mContext)
                                                    .getCloudQuerysFromDbById(
                                                            tempCloudService,
                                                            strErr)) {
                                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                return;
                                            }

                                            mUiMgr.getCloudResultMgr()
                                                    .showLayout();
                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            }
                                            mUiMgr.getCloudResultMgr()
                                                    .setData(
                                                            root,
                                                            tempCloudService,
                                                            CloudMod.Gallery,
                                                            placeName, false, false, null, null);
                                        }
                                    }
                                } else if (noOkTags.contains("高级查询")) {
                                    for (BaseCloudService item : root.getCloudServices()) {
                                        if (item.tag.contains("高级查询")) {
                                            CloudService tempCloudService = new CloudService();
                                            tempCloudService.id = item.id;
                                            if (!CloudDbManager.getInstance(
                                                    mContext)
                                                    .getCloudQuerysFromDbById(
                                                            tempCloudService,
                                                            strErr)) {
                                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                return;
                                            }

                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            }

                                            // Any query item whose display name contains "多年"
                                            // switches to the multi-year result screen.
                                            boolean isDuoNian = false;
                                            // Uses the analyzeType_exchange value filled in by
                                            // getCloudQuerysFromDbById above.
                                            List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(tempCloudService.analyzeType_exchange,
                                                    item.tag, mApp.getCloudNodeList());
                                            if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                                for (CloudQueryItem cloudQueryItem : cloudQueryItems) {
                                                    if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                        isDuoNian = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (isDuoNian) {
                                                mUiMgr.getMultiYearCloudResultMgr()
                                                        .showLayout();
                                                mUiMgr.getMultiYearCloudResultMgr()
                                                        .setData(
                                                                root,
                                                                tempCloudService,
                                                                CloudMod.Gallery,
                                                                placeName, false, false, null, null);
                                                // The multi-year path returns after the first match,
                                                // unlike the single-year path, which keeps looping.
                                                return;
                                            } else {
                                                mUiMgr.getCloudResultMgr()
                                                        .showLayout();
                                                mUiMgr.getCloudResultMgr()
                                                        .setData(
                                                                root,
                                                                tempCloudService,
                                                                CloudMod.Gallery,
                                                                placeName, false, false, null, null);
                                            }
                                        }
                                    }
                                } else if (noOkTags.contains("时序查询")) {
                                    for (BaseCloudService item : root.getCloudServices()) {
                                        if (item.tag.contains("时序查询")) {
                                            CloudService tempCloudService = new CloudService();
                                            tempCloudService.id = item.id;
                                            if (!CloudDbManager.getInstance(
                                                    mContext)
                                                    .getCloudQuerysFromDbById(
                                                            tempCloudService,
                                                            strErr)) {
                                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                return;
                                            }

                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            }
                                            boolean isDuoNian = false;
                                            List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(tempCloudService.analyzeType_exchange,
                                                    item.tag, mApp.getCloudNodeList());
                                            if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                                for (CloudQueryItem cloudQueryItem : cloudQueryItems) {
                                                    if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                        isDuoNian = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (isDuoNian) {
                                                mUiMgr.getMultiYearCloudResultMgr()
                                                        .showLayout();
                                                mUiMgr.getMultiYearCloudResultMgr()
                                                        .setData(
                                                                root,
                                                                tempCloudService,
                                                                CloudMod.Gallery,
                                                                placeName, false, false, null, null);
                                                return;
                                            } else {
                                                mUiMgr.getCloudResultMgr()
                                                        .showLayout();
                                                mUiMgr.getCloudResultMgr()
                                                        .setData(
                                                                root,
                                                                tempCloudService,
                                                                CloudMod.Gallery,
                                                                placeName, false, false, null, null);
                                            }
                                        }
                                    }
                                }
                            } else if (okTags.size() == root.getCloudServices().size()) {
                                sendNewCloudQuery(gallery);
                            } else {
                                // Reached when no service is in state 1 and not all are in state
                                // 3, for example a mix of state 3 and other states.
                                ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                            }
                        }
                    }
                }
                break;
            case R.id.snap_to_task:
                snapToTask();
                break;
            default:
                return;
        }
    }

    /**
     * Error buffer for the cloud database calls, kept separate from error.
     */
    private StringBuffer strErr = new StringBuffer();

}
