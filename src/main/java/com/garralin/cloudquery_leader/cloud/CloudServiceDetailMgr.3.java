package com.garralin.cloudquery_leader.cloud;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.EvidenceBankListAdapter;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.EvidenceBankBean;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.FileUtil2;

public class CloudServiceDetailMgr extends BaseLayout {

    ProgressDialog mProgressDialog;
    private View bottom_oper_view;
    private RelativeLayout captureView;
    private ViewGroup cloudServiceDetailLayout;
    private StringBuffer strHtml;
    StringBuffer strErr;
    private int selAnalyzeModelIndex;
    Handler mHandler;
    Runnable timeout_Runnable;
    private View view_analyze_type;
    private Projection mProj;
    CloudService mBasicCloudService;
    private boolean mIsNeedVipQuery;
    private SegmentControl map_cloud_detail_segcontrol;
    private CloudServiceRoot mCloudServiceRoot;
    private boolean mCanAccept;
    private RecyclerView rv_evidence_points;
    private RelativeLayout ll_vp_points;
    private HorizontalScrollView ll_rv_list;
    private TextView tv_back;
    private TextView tv_cloud_num;
    private ViewPager detailViewPager;
    private AnalyzeTypeChangeReceiver mAnalyzeTypeChangeBroadcastReceiver;
    private NewCloudResultReceiver mNewCloudResultBroadcast;
    private HighQueryReceiver mNewVipCloudQueryBroadcastReceiver;
    private List<EvidenceBankBean> evidenceBankBeans;

    private class HighQueryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Records that a new query arrived; the flag stays true while the layout is hidden, so
            // the update is still pending when it is next shown.
            mHasNewVipQuery = true;
            // When visible, the refresh happens at once and the pending flag is cleared.
            if (isVisible()) {
                refreshHighQuery();
                mHasNewVipQuery = false;
            }
        }
    }

    /**
     * Checks run in a fixed order (network, online login, analyse permission, accept state) and
     * only the first failing one is reported.
     */
    private void cloudAnalyseBtnClick() {
        if (!ConnectUtil.isNetworkConnected(this.mContext)) {
            ToastUtil.showMsg(this.mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else if (!this.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(this.mContext, "离线登录状态，不支持使用该功能!");
        } else {
            List<CloudTag> cloudTagsFromNodes = CloudUtil.getCloudTagsFromNodes(this.mApp.getAnalyseNodeList());
            // Only a null result means no permission here; an empty list passes this check.
            if (cloudTagsFromNodes == null) {
                ToastUtil.showMsgInCenterLong(this.mContext, "没有云分析权限，无法进行云分析");
            } else if (this.mCanAccept) {
                ToastUtil.showMsgInCenterLong(this.mContext, "接收下载后，才能支持云分析！");
            } else {
                // A fresh root is filled from the database by request id, so the decision below
                // uses stored states rather than the in-memory mCloudServiceRoot.
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(mCloudServiceRoot.getRequestId());
                CloudDbManager.getInstance(this.mContext).getRootCloudAnalyseFromDbByRequestId(cloudServiceRoot, this.strErr);
                // No stored services yet means analysis was never requested, so the choice popup
                // is offered.
                if (cloudServiceRoot.getCloudServices().size() == 0) {
                    showAnalysePopupWindow(cloudServiceRoot, cloudTagsFromNodes, this.cloudServiceDetailLayout);
                    return;
                }
                // state 1: analysed, state 3: analysis not started
                List arrayList = new ArrayList();
                List arrayList2 = new ArrayList();
                for (BaseCloudService baseCloudService : cloudServiceRoot.getCloudServices()) {
                    if (baseCloudService.state == 1) {
                        arrayList.add(baseCloudService.tag);
                    } else if (baseCloudService.state == 3) {
                        arrayList2.add(baseCloudService.tag);
                    }
                }
                // One analysed service is enough to open the results, even if others are
                // unfinished. If every service is in state 3, the popup is offered again. Any
                // other mix, e.g. states 3, 3 and 2, falls through to the "analysing" toast.
                if (arrayList.size() > 0) {
                    this.mUiMgr.getCloudAnalyseResultMgr().showLayout();
                    this.mUiMgr.getCloudAnalyseResultMgr().setData(cloudServiceRoot, false, false, null, null);
                } else if (arrayList2.size() == cloudServiceRoot.getCloudServices().size()) {
                    showAnalysePopupWindow(cloudServiceRoot, cloudTagsFromNodes, this.cloudServiceDetailLayout);
                } else {
                    ToastUtil.showMsgInCenterLong(this.mContext, "正在分析中，请等待……");
                }
            }
        }
    }

    private void creatSnapDir(String str) {
        File absoluteFile = new File(SurveyApp.GALLERY_DIR_PATH).getAbsoluteFile();
        // Resulting folder: GALLERY_DIR_PATH/media/<str>.
        File file = new File(absoluteFile.getAbsolutePath() + File.separator + "media" + File.separator + str);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileUtil2.createDir(file.getAbsolutePath());
    }

    /**
     * The image is built and saved before the login and network checks, so a failure there still
     * leaves the file on disk. Every failure goes through createLinkFailed. Success hands off to
     * the async upload, which reports back through mHandler.
     */
    private void createLink(final Bitmap bitmap) {
        String str = "图片生成失败";
        Bitmap createScreenBitmap = createScreenBitmap(bitmap);
        if (createScreenBitmap == null) {
            createLinkFailed(str);
            return;
        }
        File file = new File(SurveyApp.SHARE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // One file per cloud id, the same path createPicture and getLink(Bitmap) use, so each new
        // share overwrites the previous image.
        String str2 = SurveyApp.SHARE_PATH + File.separator + this.mBasicCloudService.id + ".png";
        if (!saveScreenBitmap(createScreenBitmap, str2, this.strErr)) {
            str = "图片保存失败：" + this.strErr;
            createLinkFailed(str);
        } else if (!new File(str2).exists()) {
            str = "图片保存失败";
            createLinkFailed(str);
        } else if (!mApp.isOnlineLogin()) {
            str = "离线登录状态，不支持使用该功能!";
            createLinkFailed(str);
        } else if (!ConnectUtil.isNetworkConnected(this.mContext)) {
            str = "当前网络连接不可用，请打开网络后再重试！";
            createLinkFailed(str);
        } else {
            getLink(str2);
        }
    }

    /**
     * Expects mProgressDialog and mHandler to be set already. It restores the segment control,
     * closes the dialog and cancels the pending timeout, so the timeout cannot fire after this
     * failure.
     */
    private void createLinkFailed(String str) {
        this.map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
        this.mProgressDialog.dismiss();
        this.mHandler.removeCallbacks(this.timeout_Runnable);
        ToastUtil.showMsg(this.mContext, str);
        Log.i("haha", "createLinkFailed: ");
    }

    /**
     * Returns false for a null bitmap without writing to stringBuffer. Any I/O exception text is
     * appended to stringBuffer instead of being thrown.
     */
    private Boolean createPicture(Bitmap bitmap, StringBuffer stringBuffer) {
        Boolean valueOf = Boolean.valueOf(false);
        if (bitmap == null) {
            return valueOf;
        }
        try {
            String str = SurveyApp.SHARE_PATH + File.separator + this.mBasicCloudService.id + ".png";
            File file = new File(str);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            return Boolean.valueOf(true);
        } catch (Exception e) {
            stringBuffer.append(e.toString());
            return valueOf;
        }
    }

    /**
     * With a bitmap, the parts are stacked top to bottom: bitmap, analyse-type view, view pager,
     * bottom bar. Without one, only captureView is captured.
     */
    private Bitmap createScreenBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap mergeBitmap_TB = BitmapUtils.mergeBitmap_TB(loadBitmapFromView(this.view_analyze_type), loadBitmapFromView(this.detailViewPager), true);
            Bitmap loadBitmapFromView = loadBitmapFromView(this.bottom_oper_view);
            return BitmapUtils.mergeBitmap_TB(bitmap, BitmapUtils.mergeBitmap_TB(mergeBitmap_TB, loadBitmapFromView, true), true);
        }
        return loadBitmapFromView(captureView);
    }

    private Boolean createScreenCapture(Bitmap bitmap, StringBuffer stringBuffer) {
        File file = new File(SurveyApp.SHARE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Only model index 2 uses the stacked layout; any other index ignores the bitmap and
        // captures captureView alone.
        if (!createPicture(this.selAnalyzeModelIndex == 2
                ? BitmapUtils.mergeBitmap_TB(bitmap,
                BitmapUtils.mergeBitmap_TB(BitmapUtils.mergeBitmap_TB(loadBitmapFromView(this.view_analyze_type),
                loadBitmapFromView(this.detailViewPager), true), loadBitmapFromView(this.bottom_oper_view), true), true)
                : loadBitmapFromView(captureView), stringBuffer).booleanValue()) {
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    final void downloadCloudPdf(final ArchiveTemplateBean archiveTemplateBean) {
        if (this.mProgressDialog == null) {
            this.mProgressDialog = new ProgressDialog(this.mContext);
        }
        // The dialog cannot be dismissed by the user; it stays up until the background download
        // returns.
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.setCanceledOnTouchOutside(false);
        this.mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        this.mProgressDialog.show();
        // The file name comes from the cloud number text, or the fixed default when that text is
        // empty, plus ".pdf".
        String stringBuilder = new StringBuilder().append(TextUtils.isEmpty(tv_cloud_num.getText().toString()) ?
                "陇上国土云云查询结果" : tv_cloud_num.getText().toString()).append(".pdf").toString();
        // Layout: CLOUD_PATH/archive/<requestId>/<millis>/<name>.pdf, e.g. requestId r1 at millis
        // 123 gives .../archive/r1/123/<name>.pdf.
        final String str = SurveyApp.CLOUD_PATH + File.separator + "archive" + File.separator
                + mBasicCloudService.requestId + File.separator;
        File file = new File(str);
        // Runs before the timestamped folder is created, so that new folder is never among what it
        // deletes.
        FileUtil.deleteAllFilesOfDir(file, false);
        if (!file.exists()) {
            file.mkdirs();
        }
        String str2 = str + new Date().getTime() + File.separator;
        File file2 = new File(str2);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        final File file3 = new File(str2 + stringBuilder);
        if (file3.exists()) {
            file3.delete();
        }
        final String str3 = str2;
        final String str4 = stringBuilder;
        ThreadUtil.runOnSubThreadS(new Runnable() {
            public void run() {
                // The download blocks, so it runs off the UI thread. Its result and strErr are
                // read back on the UI thread.
                final boolean downloadCloudArchiveByRequestId = CloudServiceDetailMgr.this.mApp.getSurveyLogic().downloadCloudArchiveByRequestId(file3, CloudServiceDetailMgr.this.mBasicCloudService.requestId, archiveTemplateBean.getId(), CloudServiceDetailMgr.this.strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        if (CloudServiceDetailMgr.this.mProgressDialog != null && CloudServiceDetailMgr.this.mProgressDialog.isShowing()) {
                            CloudServiceDetailMgr.this.mProgressDialog.dismiss();
                        }
                        if (downloadCloudArchiveByRequestId) {
                            // A successful call that produced an empty file is reported as a
                            // failure and not shared.
                            if (file3.length() == 0) {
                                ToastUtil.showMsgInCenterLong(CloudServiceDetailMgr.this.mContext, "下载文件为空");
                                return;
                            }
                            new ShareFileDialog(CloudServiceDetailMgr.this.mContext, str3 + str4).show();
                        } else {
                            ToastUtil.showMsgInCenterLong(CloudServiceDetailMgr.this.mContext, "下载失败！" + CloudServiceDetailMgr.this.strErr.toString());
                        }
                    }
                });
            }
        });
    }

    private void focusAndZoomToCloud() {
        // Bounds from the geometry take priority. The center point is the fallback, and nothing
        // happens when both are unavailable.
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(this.mBasicCloudService);
        if (geoPointList != null) {
            zoomToBound(geoPointList);
        } else if (this.mBasicCloudService != null) {
            // In GCJ-02 mode the WGS84 center is converted before projecting, so the focus matches
            // the offset base map.
            if (this.mApp.is_gcj02) {
                MapView mapView = ((MainActivity) this.mContext).getMapView();
                mapView.setFocusPos(PubDef.getPosOnMapFrom84(this.mProj,
                        GCJ02Util.gps84ToGcj02(this.mBasicCloudService.centerLat, this.mBasicCloudService.centerLon)), 0.0f);
                return;
            }
            PubDef.GwPoint pt = new PubDef.GwPoint();
            pt.dLat = this.mBasicCloudService.centerLat;
            pt.dLon = this.mBasicCloudService.centerLon;

            MapView mapView2 = ((MainActivity) this.mContext).getMapView();
            mapView2.setFocusPos(PubDef.getPosOnMapFrom84(this.mProj, PubDef.GwPointToMapPos84(pt)), 0.0f);
        }
    }

    /**
     * Returns the first image of the given type, or null when the entity is null, has no images,
     * or has no match.
     */
    private ImageEntity getAnalyzeImg(CloudAnalyseEntity cloudAnalyseEntity, int i) {
        if (cloudAnalyseEntity == null || CollectionUtil.isEmpty(cloudAnalyseEntity.imageList)) {
            return null;
        }
        for (ImageEntity imageEntity : cloudAnalyseEntity.imageList) {
            if (imageEntity.imageType == i) {
                return imageEntity;
            }
        }
        return null;
    }

    /**
     * Splits on the Chinese enumeration comma and drops empty pieces, e.g. "A、、B" gives ["A",
     * "B"]. A null str throws NullPointerException.
     */
    private String[] getAnalyzeType(String str) {
        List<String> arrayList = new ArrayList();
        String[] split = str.split("、");
        if (split != null && split.length > 0) {
            for (String str2 : split) {
                if (!TextUtils.isEmpty(str2)) {
                    arrayList.add(str2);
                }
            }
        }
        String[] strArr = new String[arrayList.size()];
        return (String[]) arrayList.toArray(strArr);
    }

    /**
     * Synchronous variant: it captures, then uploads on the calling thread. It returns false if
     * either step fails, with details in strErr.
     */
    private Boolean getLink(Bitmap bitmap) {
        Boolean valueOf = Boolean.valueOf(false);
        if (!createScreenCapture(bitmap, this.strErr).booleanValue()) {
            return valueOf;
        }

        Map hashMap = new HashMap();
        hashMap.put("cloudId", this.mBasicCloudService.id);
        if (!this.mApp.getSurveyLogic().uploadShareCloud(hashMap, new File(SurveyApp.SHARE_PATH + File.separator + this.mBasicCloudService.id + ".png"), null, this.strHtml, this.strErr)) {
            return valueOf;
        }
        return Boolean.valueOf(true);
    }

    /**
     * Async variant: the result is posted to mHandler as message 1 on success and 2 on failure.
     */
    private void getLink(final String str) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            public void run() {
                Map hashMap = new HashMap();
                hashMap.put("cloudId", CloudServiceDetailMgr.this.mBasicCloudService.id);
                if (!CloudServiceDetailMgr.this.mApp.getSurveyLogic().uploadShareCloud(hashMap, new File(str), null, CloudServiceDetailMgr.this.strHtml, CloudServiceDetailMgr.this.strErr)) {
                    CloudServiceDetailMgr.this.mHandler.sendEmptyMessage(2);
                } else {
                    CloudServiceDetailMgr.this.mHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    private List<List<EvidenceBankBean>> evidenceList;
    private List<EvidenceBankBean> photoBeans;
    private EvidenceBankListAdapter evidenceBankListAdapter;
    private void getPicsByDistance(final CloudService cloud) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            public void run() {
                // The shared list is cleared and refilled on the worker thread before the UI
                // thread reads it.
                evidenceBankBeans.clear();
                final boolean picsByDistance = mApp.getSurveyLogic().getPicsByDistance(evidenceBankBeans, 300,
                        GeometryUtil.getWktFromWkb(cloud.shape), cloud.centerLon, cloud.centerLat, cloud.regionCode, "", "", strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        // On failure, the previous groups, markers and adapter are left as they
                        // were.
                        if (picsByDistance) {
                            evidenceList.clear();
                            // Beans are grouped by "glid". Each group becomes one list item and
                            // one map marker.
                            Map<String, List<EvidenceBankBean>> map1 = CollectionUtil.groupByMode("glid", evidenceBankBeans);
                            for (Map.Entry<String, List<EvidenceBankBean>> entry : map1.entrySet()) {
                                evidenceList.add(entry.getValue());
                            }
                            for (int i = 0; i < evidenceList.size(); i++) {
                                addMarker(evidenceList.get(i));
                            }

                            // The adapter is rebuilt on every call, so the click listener always
                            // refers to the current groups.
                            evidenceBankListAdapter = new EvidenceBankListAdapter(mContext, evidenceList);
                            evidenceBankListAdapter.setDatas(evidenceList);
                            rv_evidence_points.setAdapter(evidenceBankListAdapter);

                            evidenceBankListAdapter.setOnItemClickListener(new EvidenceBankListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int pos) {
                                    ll_vp_points.setVisibility(View.VISIBLE);
                                    ll_rv_list.setVisibility(View.GONE);
                                    tv_back.setVisibility(View.VISIBLE);

                                    photoBeans.clear();
                                    // The pager shows the photos of the clicked group only.
                                    photoBeans.addAll(evidenceList.get(pos));
                                    initPhotoPager();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Marker style for the selected point: DPI-scaled, size 18.
     */
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder selectedBtyleBuilder = new MarkerStyleBuilder();
        selectedBtyleBuilder.setBitmap(PubDef.resIdToGwBitmap(this.mContext, R.drawable.sel_picture_arrow_0));
        selectedBtyleBuilder.setScaleWithDPI(true);
        selectedBtyleBuilder.setSize(18.0f);
        return selectedBtyleBuilder;
    }

    /**
     * The analyse-type receiver is always registered; the other two only when mIsNeedVipQuery is
     * set. Unregistering has to follow the same condition, because those fields stay null
     * otherwise.
     */
    private void initBroadcast() {
        mAnalyzeTypeChangeBroadcastReceiver = new AnalyzeTypeChangeReceiver();
        mContext.registerReceiver(this.mAnalyzeTypeChangeBroadcastReceiver, new IntentFilter("analyze.type.change"));
        if (this.mIsNeedVipQuery) {
            this.mNewVipCloudQueryBroadcastReceiver = new HighQueryReceiver();
            mContext.registerReceiver(this.mNewVipCloudQueryBroadcastReceiver, new IntentFilter("vip.cloud.add"));
            this.mNewCloudResultBroadcast = new NewCloudResultReceiver();
            mContext.registerReceiver(this.mNewCloudResultBroadcast, new IntentFilter("new.cloud.result"));
        }
    }
}
