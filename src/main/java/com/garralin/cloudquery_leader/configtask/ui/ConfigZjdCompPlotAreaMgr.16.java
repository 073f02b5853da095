package com.garralin.cloudquery_leader.configtask.ui;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import help.PicSourceDialog;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Billboard;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;

import map.tools.TapDetector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.dialog.MeasurePopup;

import app.base64.MissionUtil;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    private ViewGroup mPlotAreaLayout;
    private TapDetector mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;//点层
    public LocalVectorDataSource m_vdsLine = null;//线层
    private LocalVectorDataSource m_vdsPolygon = null;//区层
    private LocalVectorDataSource m_vdsCenter = null;//中心点层
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    ArrayList<MapPos> m_pointList = null;
    ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;
    StringBuffer strErr = new StringBuffer();

    private Projection m_proj;
    private MeasurePopup infoPop;
    private SignResultReceiver signResultReciver;
    /**
     * Editing mode for updatePos; it starts at DEFAULT.
     */
    int POINTIN = DEFAULT;
    private boolean isCover;
    private boolean isIllegal;
    static int POINT_IN_POINTLIST = 112;// 判断这个点是否与现有图斑分离
    static int POINT_IN_POLYGONS = 111;// 判断这个点是否与现有图斑分离
    private static int DEFAULT = 113;
    ConfigTaskDataManager dataManager;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private int who;
    String polygonKey;
    private MapPos mCenterPos;
    private float mZoomLevel;
    private ImageView iv_adjust_point;
    private Point selectPoint;
    /**
     * -1 means no vertex is selected; the hide and destroy paths reset it to -1.
     */
    private int selectPosIndex = -1;
    private MapPos selectMapPos;
    private MapView mMapView;
    Map<String, GWMultiPolygon> polygons;

    /**
     * Forwards a signature result to the open popup. Intents without REQUESTCODE (read as -1), or
     * arriving while no popup is open, are ignored.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int request = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                if (request != -1 && infoPop != null)
                    infoPop.onSignResult(request, sign);

            }
        }
    }

    /**
     * Moves vertex ptIndex to loc, given in WGS84. Each coordinate is first rounded to seven
     * decimals by formatting it and parsing it back.
     */
    final void updatePos(int ptIndex, MapPos loc) {
        double x = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", loc.getX()), loc.getX());
        double y = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", loc.getY()), loc.getY());
        loc = new MapPos(x, y);
        List<MapPos> pointList = null;
        List<Point> pointsList = null;
        List<Text> tps_pointList = null;
        List<Line> linesList = null;
        List<Text> texts_distList = null;
        List<Text> texts_angleList = null;
        Polygon polygonTemp = null;
        Text text_areaTemp = null;
        Billboard delelteMarker = null;
        // Both flags are reset first, so after a call they describe only this move.
        isCover = false;
        isIllegal = false;
        // 开始判断当前移动的顶点是否与已存在的图斑有重合，如有，则拦截。
        if (POINTIN == POINT_IN_POLYGONS) {// 判断这个点是否与现有图斑分离（多图斑）
            GWMultiPolygon multiPolygon = polygons.get(polygonKey);
            pointList = multiPolygon.getPosList();
            pointsList = multiPolygon.getPoints();
            linesList = multiPolygon.getLines();
            texts_distList = multiPolygon.getDistTexts();
            texts_angleList = multiPolygon.getAngleTexts();
            polygonTemp = multiPolygon.getPolygon();
            text_areaTemp = multiPolygon.getAreaTx();
            delelteMarker = multiPolygon.getDelelteMarker();
        } else {// 多边形
            pointList = m_pointList;
            pointsList = m_points;
            tps_pointList = m_tps_point;
            linesList = m_lines;
            texts_distList = m_texts_dist;
            texts_angleList = m_texts_angle;
            polygonTemp = m_polygon;
            text_areaTemp = m_text_area;
        }
        // The candidate vertex goes into a copy, so every check below runs before anything is
        // changed; a rejected move returns with the outline, labels and map objects exactly as
        // they were.
        List<MapPos> temp_pointList = new ArrayList<MapPos>();
        for (int i = 0; i < pointList.size(); i++) {
            if (i == ptIndex) {
                temp_pointList.add(loc);
            } else {
                temp_pointList.add(pointList.get(i));
            }
        }
        // DEFAULT is handled the same as POINT_IN_POINTLIST: the edited outline must not overlap
        // any stored polygon, and all entries in polygons are checked.
        if (POINTIN == POINT_IN_POINTLIST || POINTIN == DEFAULT) {// 判断这个点是否与现有图斑分离（单图斑）
            if (polygons != null && polygons.size() > 0) {
                for (Map.Entry<String, GWMultiPolygon> item : polygons.entrySet()) {
                    GWMultiPolygon multiPolygon = item.getValue();
                    isCover = !isUpdatePosLegal(ptIndex, loc, multiPolygon, temp_pointList);
                    if (isCover) {
                        // The toast is posted through runOnUiThread, so it shows on the UI thread
                        // whichever thread calls updatePos.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "绘制的多边形相交");
                            }
                        });
                        return;
                    }
                }
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {// 判断这个点是否与现有图斑分离（多图斑）
            // In multi mode the polygon under polygonKey is the one being edited, so it is skipped
            // by equals(). With one entry or fewer there is nothing else to compare against.
            if (polygons != null && polygons.size() > 1) {
                for (Map.Entry<String, GWMultiPolygon> item : polygons.entrySet()) {
                    GWMultiPolygon multiPolygon = item.getValue();
                    if (!multiPolygon.equals(polygons.get(polygonKey))) {
                        isCover = !isUpdatePosLegal(ptIndex, loc, multiPolygon, pointList);
                        if (isCover) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            return;
                        }
                    }
                }
            }
            // Multi mode also checks the candidate against the working outline in m_pointList,
            // then checks that the candidate does not cross itself.
            isCover = !GeoCheckUtil.isLegal(m_pointList, temp_pointList);
            if (isCover) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                    }
                });
                return;
            }
            isIllegal = !MissionUtil.isNonIntersectingToEnd(temp_pointList);
            if (isIllegal) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                isIllegal = true;
                return;
            }
        }
        // Commit point: only moves that passed every check get here. Map objects take projected
        // positions, so every WGS84 position goes through getPosOnMapFrom84.
        pointList.set(ptIndex, loc);
        pointsList.get(ptIndex).setPos(PubDef.getPosOnMapFrom84(m_proj, loc));
        if (CollectionUtil.isNotEmpty(tps_pointList)) {
            tps_pointList.get(ptIndex).setPos(PubDef.getPosOnMapFrom84(m_proj, loc));
            tps_pointList.get(ptIndex).setStyle(getTextPointStyle(loc));
        }
        int ptCount = pointList.size();
        if (ptCount >= 2) {
            boolean first = false;
            int orgIndex;
            // With two points there is one segment, index 0. The first flag is true only when that
            // segment's start point is the one moving.
            if (ptCount == 2) {
                orgIndex = 0;
                first = (ptIndex == orgIndex);
            } else {
                this.updateLineAndDist(ptIndex, true, pointList, linesList, texts_distList);
                // With three or more points, the moved vertex touches the segment that starts at
                // it and the one that ends at it. Adding the size keeps the index non-negative,
                // because Java's % keeps the sign of the dividend. Example: size 4, ptIndex 0
                // gives orgIndex 3, so segments 3→0 and 0→1 are redrawn.
                orgIndex = (ptIndex - 1 + pointList.size()) % pointList.size();
            }
            this.updateLineAndDist(orgIndex, first, pointList, linesList, texts_distList);
        }
        // The area text, the polygon fill and the angle labels exist only for three or more
        // points.
        if (ptCount >= 3) {
            MapPosVector poses = new MapPosVector();
            for (MapPos pt : pointList) {
                poses.add(PubDef.getPosOnMapFrom84(m_proj, pt));
            }
            polygonTemp.setPoses(poses);
            text_areaTemp.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            text_areaTemp.setText(this.getAreaTextStr(pointList));
            if (delelteMarker != null)
                delelteMarker.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            if (CollectionUtil.isNotEmpty(texts_angleList)) {
                // Three angle entries are refreshed: ptIndex-2, ptIndex-1 and ptIndex, wrapped.
                // Example: size 5, ptIndex 1 gives 4, 0, 1.
                updateAngle((ptIndex - 2 + pointList.size()) % pointList.size(), pointList, texts_angleList);
                updateAngle((ptIndex - 1 + pointList.size()) % pointList.size(), pointList, texts_angleList);
                updateAngle(ptIndex, pointList, texts_angleList);
            }
        }

        mMapView.invalidate();
    }

    /**
     * Fits the points into the screen area below the status bar and above a 90 dp bottom strip.
     */
    private void zoomToBound(List<MapPos> list) {
        ArrayList<GeoPoint> geopointList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(list.get(i));
            geopointList.add(geoPoint);
        }
        MapBounds bounds = MapUtil.getMapBounds(m_proj, geopointList);
        ScreenPos leftTop = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightBottom = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(leftTop, rightBottom);
        mMapView.moveToFitBounds(bounds, screenBounds, false, 0);
    }

    @Override
    protected void addLayout() {
        // The UI is built on first show and again after destroyLayout, which nulls
        // mPlotAreaLayout; otherwise the attached view is only made visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null)
                initUI();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        super.backBtnClick();
        // The layout on top of the stack after super.backBtnClick() decides which view refocuses
        // the map.
        if (mUiMgr.getLayoutStack().size() != 0) {
            List<BaseLayout> taskDetailMgrs = mUiMgr.getLayoutStack();
            BaseLayout baseLayout = taskDetailMgrs.get(taskDetailMgrs.size() - 1);
            if (baseLayout instanceof SnapDetailMgr) {
                SnapDetailMgr snapDetailMgr = (SnapDetailMgr) baseLayout;
                snapDetailMgr.focusAndZoomToGallery();
            } else if (baseLayout instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getTubanDetailMgr().focusAndZoomToShapeWithoutMedia();
            }
        }
    }


    @Override
    public void changeMedia(Media m) {
        // The typetype change can move a media item between the 202 and 203 lists, so both popup
        // slots are reloaded. A null result becomes an empty list, so the slot is cleared.
        if (m != null) {
            dataManager.updateMediaTypetype(m.getTypeType(), " f_id = ? ", new String[]{m.getId()});
            if (infoPop != null) {
                List<Media> medialist = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", new String[]{tuBanKeyValue.get("f_id"), String.valueOf(202)}, "order by f_time desc", null, strErr);
                if (medialist == null) {
                    medialist = new ArrayList<>();
                }
                infoPop.setScanImages(0, medialist);
                medialist = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", new String[]{tuBanKeyValue.get("f_id"), String.valueOf(203)}, "order by f_time desc", null, strErr);
                if (medialist == null) {
                    medialist = new ArrayList<>();
                }
                infoPop.setScanImages(1, medialist);
            }
        }
    }

    @Override
    public void deleteMedia(Media m) {
        if (m != null) {
            // Deletion is limited to the current plot's f_id, so a matching id from another
            // gallery is not removed.
            dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{m.getId(), tuBanKeyValue.get("f_id")});
            if (infoPop != null) {
                List<Media> medialist = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", new String[]{tuBanKeyValue.get("f_id"), String.valueOf(who == 0 ? 202 : 203)}, "order by f_time desc", null, strErr);
                if (medialist == null) {
                    medialist = new ArrayList<>();
                }
                infoPop.setScanImages(who, medialist);
            }
        }
    }

    @Override
    public void destroyLayout() {
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }
        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickEnabled(false);
            mNewPolygonOverlay = null;
        }
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts_dist = null;
        m_tps_point = null;
        m_texts_angle = null;
        m_polygon = null;
        m_text_area = null;
        centerMarker = null;
        centerPos = null;
        iv_adjust_point.setSelected(false);
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
            m_layerCenter = null;
            m_vdsCenter = null;
        }
        // The shared map is cleared in place rather than replaced, so other holders of the same
        // reference see it empty.
        if (polygons != null) {
            polygons.clear();
        }
        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // unregisterReceiver throws for a receiver that is not registered, so it is called only
        // when one exists; the field is then cleared so a second destroy skips it.
        if (signResultReciver != null)
            mContext.unregisterReceiver(signResultReciver);
        signResultReciver = null;
        infoPop = null;
    }

    @Override
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(final int requestCode) {
        final PicSourceDialog picSourceDialog = new PicSourceDialog(mContext, 0);
        picSourceDialog.setListener(new PicSourceDialog.OnPicSourceListener() {

            @Override
            public void onTakePhoto(int sourcetype) {
                takeCamera(requestCode);
                picSourceDialog.dismiss();
            }

            @Override
            public void onChoosePhoto(int sourcetype) {
                select();
                picSourceDialog.dismiss();
            }
        });
        picSourceDialog.show();
    }

    /**
     * Unlike destroyLayout, this keeps the layer and data-source fields, so the drawing survives
     * hiding; only the layers are taken off the map and the vertex selection is reset.
     */
    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }
        iv_adjust_point.setSelected(false);
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
        }
        // Stores the map view as it was when hidden.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @Override
    public void pickPhoto(ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            String mediaPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get("f_id");
            for (String s : list) {
                File file = new File(s);
                if (file.exists()) {
                    File mediaFile = new File(mediaPath);
                    if (!mediaFile.exists()) {
                        mediaFile.mkdirs();
                    }
                    String newFilePath = mediaPath + File.separator + file.getName();
                    File newFile = new File(newFilePath);
                    // A file with the same name already in the media folder is kept as it is, not
                    // overwritten. A new Media record is still inserted for it.
                    if (!newFile.exists()) {
                        try {
                            newFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // 文件复制
                        FileUtil.copyFile(s, newFilePath);
                    }
                    // Recompresses at quality 40 while the copy is 10 MiB or larger, that is 10 ×
                    // 1,048,576 = 10,485,760 bytes.
                    while (newFile.length() >= 10 * 1048576) {
                        ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(newFilePath), newFile, 40);
                    }
                    Media media = new Media();
                    media.setId(UUID.randomUUID().toString());
                    media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                    media.setLocalPath(newFilePath);
                    long time = System.currentTimeMillis();
                    media.setTime(String.valueOf(time));
                    media.setType(1);
                    // Example server path: media/<userId>/<f_id>/<millis>/1/<uuid>.jpg. The type
                    // is always 1 here, and the extension is always jpg.
                    String remotePath = String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                            ((SurveyApp) mContext.getApplicationContext()).getUserID(), tuBanKeyValue.get("f_id"), media.getTime(), media.getType(),
                            media.getId(), "jpg");
                    media.setServerpath(remotePath);
                    // who selects the media list: 0 stores typetype 202 and fills popup slot 0;
                    // any other value stores 203 and fills slot 1.
                    if (who == 0) {
                        media.setTypeType(202);
                    } else {
                        media.setTypeType(203);
                    }
                    dataManager.insertMedia(media, strErr);
                }
            }
        }
        if (infoPop != null) {
            List<Media> medialist = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", new String[]{tuBanKeyValue.get("f_id"), who == 0 ? String.valueOf(202) : String.valueOf(203)}, "order by f_time desc", null, strErr);
            // The popup is refreshed only when the query returns rows; an empty or null result
            // leaves the shown images unchanged.
            if (CollectionUtil.isNotEmpty(medialist)) {
                infoPop.setScanImages(who, medialist);
            }
        }
    }

    @Override
    public void select() {
        // Opens the picker with its camera entry hidden, select_mode 1 and request code 1112.
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        ((MainActivity) mContext).startActivityForResult(intent, 1112);
    }
}
