package com.garralin.cloudquery_gansu.cloud;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.MainActivity;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.Spatialcalculate;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_gansu.cloud.bean.CloudTag;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.cloud.util.CloudUtil;
import com.garralin.cloudquery_gansu.gallery.record.GalleryRecordHelper;
import com.garralin.cloudquery_gansu.util.BitmapUtils;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.GCJ02Util;
import com.garralin.cloudquery_gansu.util.MapUtil;
import com.garralin.cloudquery_gansu.util.RxJavaUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.view.SegmentControl;
import com.garralin.cloudquery_gansu.view.ArchiveFileListDialog;
import com.garralin.cloudquery_gansu.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_gansu.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.i;
import io.reactivex.k;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailMgr extends BaseLayoutMgr {

    private View bottom_oper_view;
    private ViewPager detailViewPager;
    private RelativeLayout captureView;
    private CloudServiceRoot mCloudServiceRoot;
    private ViewGroup cloudServiceDetailLayout;
    private ProgressDialog mProgressDialog;
    private StringBuffer strErr;
    private View view_analyze_type;
    private int selAnalyzeModelIndex;
    private CloudService mBasicCloudService;
    private SegmentControl map_cloud_detail_segcontrol;
    private TextView tv_cloud_num;
    private boolean mCanAccept;
    private Projection mProj;
    private LocalVectorDataSource m_vdsPolygon;

    private Button btn_share_oper;

    Handler mHandler;

    Runnable timeout_Runnable;

    private void cloudAnalyseBtnClick() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        List<CloudTag> tags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
        // Only null blocks here. An empty tag list still reaches the popup.
        if (tags == null) {
            ToastUtil.showMsgInCenterLong(mContext, "没有云分析权限，无法进行云分析");
            return;
        }

        // While the share can still be accepted, analysis is refused. It runs only on data already
        // received.
        if (mCanAccept) {
            ToastUtil.showMsgInCenterLong(mContext, "接收下载后，才能支持云分析！");
            return;
        }

        CloudServiceRoot cloudAnalyseRoot = new CloudServiceRoot();
        cloudAnalyseRoot.setRequestId(mCloudServiceRoot.getRequestId());

        CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudAnalyseRoot, strErr);
        // No analysis record yet, so the user picks analysis types.
        if (cloudAnalyseRoot.getCloudServices().size() == 0) {
            //没有分析记录，弹出选择框
            showAnalysePopupWindow(cloudAnalyseRoot, tags, cloudServiceDetailLayout);
        } else {
            List<CloudTag> finishedTags = new ArrayList<>();
            List<CloudTag> requestTags = new ArrayList<>();
            // Only states 1 and 3 are counted. Any other state counts toward neither list, so the
            // user gets the "analysing" toast.
            for (CloudService cloudService : cloudAnalyseRoot.getCloudServices()) {
                if (cloudService.state == 1) {
                    finishedTags.add(cloudService.tag);
                } else if (cloudService.state == 3) {
                    requestTags.add(cloudService.tag);
                }
            }
            // A single finished result is enough to open the results view, even if other types are
            // still pending.
            if (finishedTags.size() > 0) {
                mUiMgr.getCloudAnalyseMgr().showLayout();
                mUiMgr.getCloudAnalyseMgr().setData(cloudAnalyseRoot, false, false, null, null);
            } else if (requestTags.size() == cloudAnalyseRoot.getCloudServices().size()) {
                showAnalysePopupWindow(cloudAnalyseRoot, tags, cloudServiceDetailLayout);
            } else {
                ToastUtil.showMsgInCenterLong(mContext, "正在分析中，请等待……");
            }
        }
    }

    private void addPolygonOverlay(CloudService cloudService, int color, int width) {
        // Cleared before the null check, so an empty shape still removes whatever was drawn
        // before.
        m_vdsPolygon.clear();
        if (cloudService.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }

        //先进行从wkb到geometry的转换
        List<Polygon> plygon = null;
        // Type 2 and type 1 without isCoorTrans both carry WKB in shape. Any other combination
        // leaves plygon null, and nothing is drawn or reported.
        if (cloudService.type == 2) {
            WKBReader wkbReader = new WKBReader();
            Geometry geometry;
            try {
                geometry = wkbReader.read(cloudService.shape);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }
            if (mApp.is_gcj02) {
                plygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geometry, null, color, width);
            } else {
                plygon = MapUtil.getPolygonListFromGeom(mProj, geometry, null, color, width);
            }
        } else if (cloudService.type == 1 && cloudService.isCoorTrans == 0) {

            WKBReader wkbReader = new WKBReader();
            Geometry geometry;
            try {
                geometry = wkbReader.read(cloudService.shape);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }
            if (mApp.is_gcj02) {
                plygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geometry, null, color, width);
            } else {
                plygon = MapUtil.getPolygonListFromGeom(mProj, geometry, null, color, width);
            }
        } else if (cloudService.type == 1 && cloudService.isCoorTrans == 1) {//绘制圆形
            // Degrees are scaled to integer microdegrees and truncated, e.g. 36.0611234 becomes
            // 36061123.
            GeoPoint geoPoint = new GeoPoint((int) (cloudService.centerLat * 1E6), (int) (cloudService.centerLon * 1E6));
            MapPos point = PubDef.GeoPointToMapPos84(geoPoint);
            point = mProj.fromWgs84(point);
            // Radius is 200, converted by getDistOnMap into a distance at this point's position on
            // the map.
            float calcDist = Spatialcalculate.getDistOnMap(mProj, geoPoint,
                    200.0f);
            List<MapPos> ml = new ArrayList<MapPos>();
            // Circle vertices step by π/20 in projected map units, sin for x and cos for y, so
            // they run clockwise from north. That gives about 40 points; accumulated floating
            // error decides whether the last one at 2π is included.
            for (double i = Math.PI / 20; i <= Math.PI * 2; i += Math.PI / 20) {
                double dx = calcDist * Math.sin(i);
                double dy = calcDist * Math.cos(i);
                // Each vertex is projected back to WGS84 and passed through GeoPoint, so it is
                // truncated to microdegrees like the centre.
                ml.add(PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(mProj.toWgs84(new MapPos(point.getX() + dx, point.getY()
                        + dy)))));

            }
            Coordinate[] coordinates = new Coordinate[ml.size() + 1];
            for (int i = 0; i < ml.size(); i++) {
                Coordinate coordinate = new Coordinate(ml.get(i).getX(), ml.get(i).getY());
                coordinates[i] = coordinate;
            }
            // A JTS LinearRing must be closed, so the first coordinate is repeated as the last.
            coordinates[ml.size()] = coordinates[0];
            GeometryFactory geometryFactory = new GeometryFactory();

            LinearRing shell = geometryFactory.createLinearRing(coordinates);

            String wktCircle = geometryFactory.createPolygon(shell, null).toText();
            WKTReader reader = new WKTReader();

            Geometry geometry;
            try {
                geometry = reader.read(wktCircle);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }
            if (mApp.is_gcj02) {
                plygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geometry, null, color, width);
            } else {
                plygon = MapUtil.getPolygonListFromGeom(mProj, geometry, null, color, width);
            }

        }
        if (plygon != null) {
            if (plygon.size() > 0) {
                for (Polygon polygon : plygon) {
                    m_vdsPolygon.add(polygon);
                    Variant vartId = new Variant(cloudService.id);
                    // Every part gets the service id as "cloud" metadata so it can be matched back
                    // to its service, but only the first part is kept as the overlay.
                    polygon.setMetaDataElement("cloud", vartId);
                }
                cloudService.overlay = plygon.get(0);
            }
        }

    }

    private void focusAndZoomToCloud() {
        ArrayList<GeoPoint> listPoint = MapUtil.getGeoPointList(mBasicCloudService);
        // A shape with a point list gets fitted to its bounds. Otherwise the map only centres on
        // the stored centre point without changing zoom.
        if (listPoint != null) {
            zoomToBound(listPoint);
        } else if (mBasicCloudService != null) {
            if (mApp.is_gcj02) {
                // In GCJ-02 mode the WGS84 centre is shifted before projecting, to line up with
                // the base map.
                MapPos geo = mProj.fromWgs84(GCJ02Util.gps84ToGcj02(mBasicCloudService.centerLat, mBasicCloudService.centerLon));
                ((MainActivity) mContext).getMapView().setFocusPos(geo, 0);
            } else {
                PubDef.GwPoint chosegwmap = new PubDef.GwPoint();
                chosegwmap.dLat = mBasicCloudService.centerLat;
                chosegwmap.dLon = mBasicCloudService.centerLon;
                MapPos geo = mProj.fromWgs84(PubDef.GwPointToMapPos84(chosegwmap));
                ((MainActivity) mContext).getMapView().setFocusPos(geo, 0);
            }

        }
    }

    private void creatSnapDir(String strName) {
        File folder = new File(SurveyApp.GALLERY_DIR_PATH);
        File jpgFilePath = new File(folder.getAbsolutePath() + File.separator + "media" + File.separator + strName);
        // The mkdirs result is ignored. The gallery directory is set even if creation failed.
        if (!jpgFilePath.exists()) {
            jpgFilePath.mkdirs();
        }
        GalleryRecordHelper.setDirectory(jpgFilePath.getAbsolutePath());
    }

    private void createLinkFailed(String msg) {
        // Shows the segment control again. Capture presumably hid it.
        map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
        mProgressDialog.dismiss();
        // Removing the timeout keeps it from firing after the failure has already been reported.
        // This assumes mProgressDialog was already created.
        mHandler.removeCallbacks(timeout_Runnable);
        ToastUtil.showMsg(mContext, msg);
        Log.i("haha","createLinkFailed: ");
    }

    //创建图片使用
    private Bitmap createScreenBitmap(Bitmap bitmap) {
        // With a map bitmap, the result is stacked top to bottom: map, analysis type bar, detail
        // pager, bottom buttons. Without one, only captureView is captured.
        if (bitmap != null) {
            Bitmap updateBmp = loadBitmapFromView(view_analyze_type);
            Bitmap surveyDBmp = loadBitmapFromView(detailViewPager);
            Bitmap updateandSurveyBmp = BitmapUtils.mergeBitmap_TB(updateBmp, surveyDBmp, true);
            Bitmap bottom_oper_viewBMP = loadBitmapFromView(bottom_oper_view);
            Bitmap updateandSurveyandButtonBmp = BitmapUtils.mergeBitmap_TB(updateandSurveyBmp, bottom_oper_viewBMP, true);
            Bitmap screenBitmap = BitmapUtils.mergeBitmap_TB(bitmap, updateandSurveyandButtonBmp, true);
            return screenBitmap;
        } else {
            return loadBitmapFromView(captureView);
        }
    }

    private void downloadCloudPdf(ArchiveTemplateBean template) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }

        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        mProgressDialog.show();

        final StringBuilder initialPdfName = new StringBuilder();
        final StringBuilder cityPdfName = new StringBuilder();
        // With no cloud number shown, fixed default names are used, so every such request's
        // archive shares the same two names inside its requestId folder.
        if (TextUtils.isEmpty(tv_cloud_num.getText().toString())) {
            initialPdfName.append("陇上国土云云查询结果_省级").append(".pdf");
            cityPdfName.append("陇上国土云云查询结果_国家").append(".pdf");

        } else {
            initialPdfName.append(tv_cloud_num.getText().toString()).append("_省级.pdf");
            cityPdfName.append(tv_cloud_num.getText().toString()).append("_国家.pdf");
        }
        final List<String> filePaths = new ArrayList<>();
        final List<File> files = new ArrayList<>();
        String dir = SurveyApp.CLOUD_PATH + File.separator + "archive" + File.separator + mBasicCloudService.requestId + File.separator;
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // Old files are deleted first, so the zero-length check afterwards reflects this download
        // only.
        File cityFile = new File(dir + cityPdfName.toString());
        if (cityFile.exists()) {
            cityFile.delete();
        }
        // files and filePaths are filled in the same order, national then provincial, and must
        // stay parallel.
        files.add(cityFile);
        filePaths.add(dir + cityPdfName.toString());

        File initialFile = new File(dir + initialPdfName.toString());
        if (initialFile.exists()) {
            initialFile.delete();
        }
        files.add(initialFile);
        filePaths.add(dir + initialPdfName.toString());
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean downRlt = mApp.getSurveyLogic().downloadCloudArchiveListByRequestId(files, mBasicCloudService.requestId, template.getId(), strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (downRlt) {
                            for (int i = 0; i < files.size(); i++) {
                                File login = files.get(i);
                                // Any one empty file aborts the list. The other file is not shown
                                // either.
                                if (login.length() == 0) {
                                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                    return;
                                }
                            }
                            ArchiveFileListDialog listDialog = new ArchiveFileListDialog(mContext, filePaths);
                            listDialog.show();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
                        }
                    }
                });
            }
        });

    }

    private void cancelMyShareCloud(final String shareId, final String msgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            // Common.SetProgressDialog is applied only when the dialog is first created. A dialog
            // already built by downloadCloudPdf keeps its own settings.
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        i.a((k<String>) emitter -> {
            // A failed cancel is emitted as an error carrying strErr's text, which the error
            // branch shows as a toast.
            boolean rlt = mApp.getSurveyLogic().cancelShareCloud(shareId, strErr);
            if (rlt) {
                emitter.a("取消成功！");
            } else {
                emitter.a(new Throwable(strErr.toString()));
            }
        }).a(RxJavaUtil.transformerToMain())
                .a(result -> {
                            // The dialog is dismissed in both branches, since either may end the
                            // request.
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            afterCancelShare(msgId);

                        }, error -> {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                );
    }

    private void afterCancelShare(String msgId) {
        // Disabled before the database update, so the button stays off even when saving the status
        // fails.
        btn_share_oper.setEnabled(false);
        //更新聊天信息中的分享状态
        boolean updateRlt = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr);
        if (updateRlt) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);//取消
            // The "share.oper" broadcast is sent only when the message row was updated, with
            // shareoper 2 for cancel.
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + strErr);
        }
        // Refreshes whether or not the message update succeeded.
        refreshCloudServiceRoot();
    }

    private void afterAcceptShare(String msgId, String shareAcceptedId) {
        btn_share_oper.setEnabled(false);
        //保存到聊天信息中
        boolean updateRlt = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, shareAcceptedId, msgId, strErr);
        if (updateRlt) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            // shareoper 1 marks accept. Receivers also get shareAcceptedId.
            intent.putExtra("shareoper", 1);//接收
            intent.putExtra("shareAcceptedId", shareAcceptedId);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }
        // Refreshes whether or not the message update succeeded.
        refreshCloudServiceRoot();

    }

    private void createLink(Bitmap bitmap) {
        Bitmap screenBitmap = createScreenBitmap(bitmap);
        if (screenBitmap == null) {
            createLinkFailed("图片生成失败");
            return;
        }
        // The image is built and saved before the login and network checks. A failure in those
        // checks still leaves the file under SHARE_PATH.
        File shareFile = new File(SurveyApp.SHARE_PATH);
        if (!shareFile.exists()) {
            shareFile.mkdirs();
        }
        // Named by service id, so each share overwrites the previous image of the same service.
        String imagePath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        boolean saveScreenBitmap = saveScreenBitmap(screenBitmap, imagePath, strErr);
        if (!saveScreenBitmap) {
            createLinkFailed("图片保存失败：" + strErr);
            return;
        }
        File screenBitmapFile = new File(imagePath);
        // Checked again after saveScreenBitmap, which may report success without leaving a file.
        if (!screenBitmapFile.exists()) {
            createLinkFailed("图片保存失败");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            createLinkFailed("离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            createLinkFailed("当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        getLink(imagePath);

    }

    private Boolean createPicture(Bitmap bitmap, StringBuffer strErr) {
        if (bitmap != null) {
            try {
                String showFile = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
                File file = new File(showFile);
                FileOutputStream out = new FileOutputStream(file);
                // Written as JPEG at quality 70. Returns false on a null bitmap without adding to
                // strErr.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
                out.close();
            } catch (Exception ex) {
                strErr.append(ex.toString());
                return false;
            }
            return true;
        }
        return false;

    }

    private Boolean createScreenCapture(Bitmap bitmap, StringBuffer strErr) {
        //创建本地文件夹
        File file = new File(SurveyApp.SHARE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        Bitmap screenBitmap = null;
        // Only index 2 uses the passed bitmap. Any other index captures captureView alone and
        // ignores it.
        if (selAnalyzeModelIndex == 2) {
            screenBitmap = BitmapUtils.mergeBitmap_TB(bitmap,
                    BitmapUtils.mergeBitmap_TB(BitmapUtils.mergeBitmap_TB(loadBitmapFromView(view_analyze_type),
                            loadBitmapFromView(detailViewPager), true), loadBitmapFromView(bottom_oper_view), true), true);
        } else {
            screenBitmap = loadBitmapFromView(captureView);   //全屏截图
        }
        Boolean rlt = createPicture(screenBitmap, strErr);
        return rlt;
    }
}
