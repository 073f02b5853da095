package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.DCZFWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

import app.db2.TaskDao;

import garralin.tdtlibrary.util.GeoPoint;

import rx.ObservableEmitter2;
import rx.ObservableOnSubscribe2;
import rx.RxObservable;
import java.util.ArrayList;
import java.util.List;

import rxfunc.Consumer2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日常任务管理界面
 */

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private String mChatMsgId;

    private ProgressDialog mProgressDialog;

    // 业务
    private Gallery gallery;//地块
    // 地块所在项目的业务
    private TaskPrj taskPrj;

    // fragment
    private BaseJbxxFragment jbxxFragment;// 项目基本信息
    // 核实情况
    private BaseWithAudioFragment situationFragment;
    private List<Media> medias = new ArrayList<>();//用于存放影像

    private TaskDczfTb taskDczfTb;
    /**
     * This buffer is shared by the share-cancel and cloud-fetch calls.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * This buffer is shared by the background lookups in checkXzqdmsys.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * This is updated by the focus methods from the map focus position after each zoom.
     */
    private GeoPoint lastLoca;

    /**
     * Used to convert the map focus position into lastLoca.
     */
    private Projection m_proj;

    private void cancelMyShareTask(final String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");
            return;
        }
        // The dialog is created once and reused by later calls; only its message is reset.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        RxObservable.create(new ObservableOnSubscribe2<String>() {
            @Override
            public void subscribe(ObservableEmitter2<String> subscriber) throws Exception {
                // The logic call fills error on failure, and that text becomes the error message
                // shown in the toast.
                if (mApp.getSurveyLogic().cancelMyShareTask(shareId, error)) {
                    subscriber.onNext("取消成功！");
                } else {
                    subscriber.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer2<String>() {
            @Override
            public void accept(String data) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The follow-up uses the mChatMsgId field, not shareId; the emitted text is not
                // used.
                afterCancelShareGallery(mChatMsgId);
            }
        }, new Consumer2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void checkXzqdmsys() {
        // Both lookups need a network connection and an online login; otherwise the method does
        // nothing.
        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
            if (taskPrj instanceof TaskLzgdPrj) {
                TaskLzgdPrj taskLzgdPrj = (TaskLzgdPrj) taskPrj;
                // The lookup runs only when the code is still empty and both coordinates are
                // strictly positive, so a point with zero or negative longitude or latitude is
                // never queried.
                if (TextUtils.isEmpty(taskLzgdPrj.getXzqdmsys()) && gallery.getLon() > 0 && gallery.getLat() > 0) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer xzqdmsys = new StringBuffer();
                            StringBuffer fwzl = new StringBuffer();
                            if (mApp.getSurveyLogic().getVillageInfo(xzqdmsys, fwzl, gallery.getLon(), gallery.getLat(), strErr)) {

                                if (!TextUtils.isEmpty(xzqdmsys.toString())) {
                                    TaskLzgdPrj taskLzgdPrj = (TaskLzgdPrj) taskPrj;
                                    taskLzgdPrj.setXzqdmsys(xzqdmsys.toString());
                                }
                                // The database write happens whenever getVillageInfo returns true.
                                // The in-memory project is changed only when the returned code is
                                // non-empty.
                                TaskDao.getInstance(mContext.getApplicationContext()).updateLzgdXzqdmsys(taskPrj.getId(), xzqdmsys.toString(), strErr);
                            }
                        }
                    });
                }
            } else if (taskPrj instanceof TaskJflzPrj) {
                TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
                if (TextUtils.isEmpty(taskJflzPrj.getXzqdmsys()) && gallery.getLon() > 0 && gallery.getLat() > 0) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer xzqdmsys = new StringBuffer();
                            StringBuffer fwzl = new StringBuffer();
                            if (mApp.getSurveyLogic().getVillageInfo(xzqdmsys, fwzl, gallery.getLon(), gallery.getLat(), strErr)) {
                                if (!TextUtils.isEmpty(xzqdmsys.toString())) {
                                    TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
                                    taskJflzPrj.setXzqdmsys(xzqdmsys.toString());
                                }
                                if (!TextUtils.isEmpty(fwzl.toString())) {
                                    TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
                                    taskJflzPrj.setFwzl(fwzl.toString());
                                }
                            }

                            // The region lookup runs even when the village lookup failed. Its
                            // result is applied only when both name and code are non-empty.
                            RegionEntity region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr);
                            if (region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())) {
                                TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
                                taskJflzPrj.setXzqdm(region.getCode());
                                taskJflzPrj.setXzqmc(region.getName());
                            }

                            // This saves whatever the project holds now, new or old values. The
                            // fragment is refreshed on the UI thread, and only after the save
                            // succeeds.
                            if (TaskDao.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(taskPrj.getId(), ((TaskJflzPrj) taskPrj).getXzqdm(), ((TaskJflzPrj) taskPrj).getXzqmc(), ((TaskJflzPrj) taskPrj).getXzqdmsys(), ((TaskJflzPrj) taskPrj).getFwzl(), strErr)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (jbxxFragment != null) {
                                            jbxxFragment.setOriginPrj(taskPrj);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    private void deleteJflzFzDialog() {
        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "是否确认删除？",
                2);
        dialog.setButtonTexts("否", "是");
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                // Both answers call hideJflzFzFG; the flag carries whether the user confirmed the
                // deletion.
                hideJflzFzFG(true);
            }

            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                hideJflzFzFG(false);
            }
        });
        dialog.show();
        dialog.setSize(0.91, 0.24);
    }

    private void deleteLzgdFzDialog() {
        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "是否确认删除？",
                2);
        dialog.setButtonTexts("否", "是");
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                // Both answers call hideLzgdFzFG; the flag carries whether the user confirmed the
                // deletion.
                hideLzgdFzFG(true);
            }

            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                hideLzgdFzFG(false);
            }
        });
        dialog.show();
        dialog.setSize(0.91, 0.24);
    }

    private boolean focusAndZoomToGalleryShape(Gallery gallery) {
        List<GeoPoint> list = new ArrayList<>();
        // shape1 takes priority; shape is read only when shape1 gives no points.
        List<GeoPoint> jzjdList = MapUtil.getGeoPointList(gallery.getShape1());
        if (jzjdList != null && jzjdList.size() > 0) {
            list.addAll(jzjdList);
        } else {
            List<GeoPoint> jzdList = MapUtil.getGeoPointList(gallery.getShape());
            if (jzdList != null && jzdList.size() > 0) {
                list.addAll(jzdList);
            }
        }

        for (Media media : medias) {
            // Only media of type 1 contribute a location.
            if (media.getType() == 1) {
                // GeoPoint takes latitude first, in integer millionths of a degree. For example,
                // 39.123456 becomes 39123456. The cast truncates toward zero.
                GeoPoint point = new GeoPoint((int) (media.getLat() * 1e6),
                        (int) (media.getLon() * 1e6));
                // 有点时插入到末点之前，否则直接添加
                if (CollectionUtil.isNotEmpty(list)) {
                    // Inserting before the last element keeps the existing last point at the end.
                    // For example, [A, B, C] plus media point M becomes [A, B, M, C]. When the
                    // shapes gave no points, the first media point is appended and later ones go
                    // in front of it: M1, M2 gives [M2, M1].
                    list.add(list.size() - 1, point);
                    continue;
                }
                list.add(point);
            }
        }

        if (CollectionUtil.isNotEmpty(list)) {
            zoomToBound((ArrayList<GeoPoint>) list);
            // After zooming, the map focus is read back into lastLoca. This requires mContext to
            // be a MainActivity.
            MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();

            lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);

            return true;
        }

        // With no shape points and no type 1 media, the map is not moved and lastLoca keeps its
        // old value.
        return false;
    }

    /**
     * Unlike the other focus methods, both shapes are merged. Media points are used only when
     * neither shape gives any point, and lastLoca is not updated.
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        if (gallery == null) {
            return false;
        }
        List<GeoPoint> list = new ArrayList<>();
        List<GeoPoint> jzdList = MapUtil.getGeoPointList(gallery.getShape());
        List<GeoPoint> jzjdList = MapUtil.getGeoPointList(gallery.getShape1());

        if (jzdList != null) {
            list.addAll(jzdList);
        }

        if (jzjdList != null) {
            list.addAll(jzjdList);
        }

        if (CollectionUtil.isNotEmpty(list)) {
            zoomToBound((ArrayList<GeoPoint>) list);
            return true;
        }

        List<GeoPoint> mediaList = new ArrayList<>();
        for (Media media : medias) {
            if (media.getType() == 1) {
                mediaList.add(new GeoPoint((int) (media.getLat() * 1e6),
                        (int) (media.getLon() * 1e6)));
            }
        }

        if (CollectionUtil.isNotEmpty(mediaList)) {
            zoomToBound((ArrayList<GeoPoint>) mediaList);
            return true;
        }
        return false;
    }

    private boolean focusAndZoomToGalleryShapeWithoutMedia(Gallery gallery) {
        if (this.gallery == null) {
            return false;
        }

        List<GeoPoint> list = new ArrayList<>();
        // The choice is made on the raw strings. If shape1 is non-empty but yields no points,
        // shape is not tried and the method returns false.
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            list = MapUtil.getGeoPointList(gallery.getShape1());
        } else if (!TextUtils.isEmpty(gallery.getShape())) {
            list = MapUtil.getGeoPointList(gallery.getShape());
        }

        if (CollectionUtil.isNotEmpty(list)) {
            // The cast requires MapUtil.getGeoPointList to return an ArrayList. At the other
            // zoomToBound calls, the list is built here as an ArrayList.
            zoomToBound((ArrayList<GeoPoint>) list);

            MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);

            return true;
        }

        return false;
    }

    // 聚焦并缩放到项目范围
    private boolean focusAndZoomToJflzPrj(TaskJflzPrj jflzPrj) {
        if (jflzPrj == null) {
            return false;
        }

        List<GeoPoint> list = new ArrayList<>();
        if (!TextUtils.isEmpty(jflzPrj.getShape())) {
            list = MapUtil.getGeoPointList(jflzPrj.getShape());
        }

        if (CollectionUtil.isNotEmpty(list)) {
            zoomToBound((ArrayList<GeoPoint>) list);

            MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);

            return true;
        }
        return false;
    }

    private void getCloudTaskInfo() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // A fresh object receives the cloud data on the worker thread; the UI callback
                // reads it after getCloudTaskInfo returns.
                taskDczfTb = new TaskDczfTb();
                boolean success = mApp.getSurveyLogic().getCloudTaskInfo("6", gallery.getId(), taskDczfTb, null, error);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        String msg = "";
                        if (success) {
                            if (taskDczfTb != null) {
                                // When all four outdoor fields come back empty, nothing is saved.
                                // The toast is shown here because the return skips the shared
                                // toast at the end.
                                if (TextUtils.isEmpty(taskDczfTb.getOutDescBefore()) &&
                                        TextUtils.isEmpty(taskDczfTb.getOutDateBefore()) &&
                                        TextUtils.isEmpty(taskDczfTb.getOutDescAfter()) &&
                                        TextUtils.isEmpty(taskDczfTb.getOutDateAfter())) {
                                    ToastUtil.showMsgInCenterLong(mContext, "云端无外业信息数据");
                                    return;
                                } else {
                                    gallery.setCreatTime(taskDczfTb.getCreatTime());
                                    ((TaskDczfTb) gallery).setOutDescBefore(taskDczfTb.getOutDescBefore());
                                    ((TaskDczfTb) gallery).setOutDateBefore(taskDczfTb.getOutDateBefore());
                                    ((TaskDczfTb) gallery).setOutDescAfter(taskDczfTb.getOutDescAfter());
                                    ((TaskDczfTb) gallery).setOutDateAfter(taskDczfTb.getOutDateAfter());

                                    // The state is recomputed after the four outdoor fields are
                                    // copied and before the insert, so the stored record carries
                                    // the state that matches the new info.
                                    Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj , medias);

                                    boolean result = TaskDao.getInstance(mContext).insertDczfTb(((TaskDczfTb) gallery), true, error);
                                    if (result) {
                                        // The last-modify time is a millisecond timestamp string,
                                        // and it is written only after the insert succeeded.
                                        TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                                        refreshListDatas();
                                        ((DCZFWyxxFragment) situationFragment).initDatas(((TaskDczfTb) gallery));
                                        msg = "外业信息同步成功";
                                    } else {
                                        msg = "更新本地数据库失败：" + error.toString();
                                    }
                                }
                            } else {
                                msg = "云端无外业信息数据";
                            }
                        } else {
                            msg = "获取外业信息失败：" + error.toString();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, msg);
                    }
                });
            }
        });
    }

    /**
     * Builds a one-entry object keyed by the display name of analyze mode 1, for example {"<mode
     * name>": "<analyzeType>"}. If put throws, the exception is printed and "{}" is returned.
     */
    private String getDistplayAnalyzeTypeJson(String analyzeType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), analyzeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
