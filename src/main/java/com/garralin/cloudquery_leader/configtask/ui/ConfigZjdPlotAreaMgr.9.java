package com.garralin.cloudquery_leader.configtask.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import help.PicSourceDialog;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog.MeasurePopup;
import overlay.NewPolygonOverlay;
import app.base64.MissionUtil;

public class ConfigZjdPlotAreaMgr extends BaseLayout {
    ConfigTaskDataManager dataManager;
    private MapView mMapView;
    private ViewGroup mPlotAreaLayout;
    private Projection m_proj;
    private PopupWindow popupWindowGroup;
    private View popViewGroup;
    private View backGroup;
    private View confirmGroup;
    private EditText et_group;


    private MeasurePopup infoPop;
    StringBuffer strErr = new StringBuffer();
    private Map<String, PlotPolygon> polygons;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private int who;
    ConfigTaskInfo taskInfo;
    private boolean isShape1;
    private MapPos selectMapPos;

    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    private ImageView iv_adjust;
    private MapPos mCenterPos;
    private float mZoomLevel;
    private Point selectPoint;
    private SignResultReceiver signResultReciver;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Text> m_tps = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;
    private int selectIndex = -1;

    private void showPopViewGroup(View view) {
        // The popup and its listeners are built once and reused. Later calls only show it again.
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group,
                    null);
            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            et_group = popViewGroup.findViewById(R.id.et_group);
            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowGroup.dismiss();
                }
            });
            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }
                    List<Double> groupLngLats = new ArrayList<>();
                    String str = et_group.getText().toString().trim();
                    // Only unsigned decimals are picked out, so any separator works and minus
                    // signs are dropped. For example, "116.3,39.9;116.4,39.9" yields the four
                    // values 116.3, 39.9, 116.4 and 39.9.
                    Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
                    Matcher matcher = pattern.matcher(str);
                    while (matcher.find()) {
                        groupLngLats.add(Double.parseDouble(matcher.group(0)));
                    }
                    // Values must come in longitude/latitude pairs. An empty result or an odd
                    // count leaves one coordinate without its partner.
                    if (groupLngLats.size() == 0 || groupLngLats.size() % 2 == 1) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    // A closing pair equal to the first pair is removed, so the ring is not drawn
                    // with a duplicate vertex. This needs at least two pairs. Two identical pairs
                    // shrink to one.
                    if (groupLngLats.size() > 3) {
                        if (groupLngLats.get(0).equals(groupLngLats.get(groupLngLats.size() - 2)) && groupLngLats.get(1).equals(groupLngLats.get(groupLngLats.size() - 1))) {
                            groupLngLats.remove(groupLngLats.size() - 1);
                            groupLngLats.remove(groupLngLats.size() - 1);
                        }
                    }
                    List<MapPos> mapPosList = new ArrayList<>();
                    for (int i = 0; i < groupLngLats.size(); i += 2) {
                        // Each pair must lie in longitude 70–140 and latitude 0–60, bounds
                        // inclusive. One pair outside the box rejects the whole string before any
                        // point is added.
                        if (groupLngLats.get(i) < 70 || groupLngLats.get(i) > 140 || groupLngLats.get(i + 1) < 0 || groupLngLats.get(i + 1) > 60) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        mapPosList.add(new MapPos(groupLngLats.get(i), groupLngLats.get(i + 1)));
                    }
                    // The intersection check runs on the whole list before any clickMap call. A
                    // rejected string therefore leaves the drawing untouched.
                    boolean res = MissionUtil.isNonIntersectingToEnd(mapPosList);
                    if (!res) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    // Each typed point goes through clickMap in input order, the same path a map
                    // tap takes.
                    for (int i = 0; i < mapPosList.size(); i++) {
                        clickMap(mapPosList.get(i));
                    }
                    // The view is fitted to m_pointList, not to mapPosList.
                    zoomToBound(m_pointList);
                    popupWindowGroup.dismiss();
                }
            });
            popupWindowGroup = new PopupWindow(popViewGroup, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The input is cleared on dismiss, so the next opening starts empty. The
                    // keyboard is hidden now and again after 333 ms.
                    et_group.getText().clear();
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    Timer timer = new Timer();
                    // TimerTask.run executes on the Timer's own thread, not the main thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 333);
                }
            });
            popupWindowGroup.setFocusable(true);// 获取焦点
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The keyboard request is delayed by 333 ms so that it runs after showAtLocation. The
        // popup is focusable, as set when it is created.
        popupWindowGroup.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et_group, 0);
            }
        }, 333);
    }

    private void stepFinish() {
        // isShape1 chooses between the f_shape1 and f_shape keys. Missing or unparsable
        // f_lon/f_lat values fall back to the 0.0 passed as default.
        String shapePath = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        mUiMgr.getTaskLayerMgr().refreshZjdLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0), StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0),
                shapePath, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
        mUiMgr.getTaskLayerMgr().refreshNavIcon();
        mUiMgr.getTaskLayerMgr().resetCloudIcon();
        // backBtnClick runs last because it tears down this layout through destroyLayout. The
        // refresh calls above still read tuBanKeyValue and the xzqdm/xzqmc buffers.
        backBtnClick();
    }

    /**
     * A typeType of 0 means no f_type_type extra is sent. Request code 10003 is put in the extras
     * and also used for startActivityForResult.
     */
    private void takeCamera(int typeType) {
        Intent intent = new Intent(mContext, ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
        intent.putExtra("map_type", ((MainActivity) mContext).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("drone_num", 0);
        intent.putExtra("request_code", 10003);
        if (typeType != 0) {
            intent.putExtra("f_type_type", typeType);
        }
        ((MainActivity) mContext).startActivityForResult(intent, 10003);
    }

    //获取拍照权限
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias(int typeType) {
        getAudioPermission(typeType);
    }

    /**
     * Points are WGS84 MapPos values converted to GeoPoint for the bounds. The screen area runs
     * from below the status bar down to 90 dp above the bottom edge.
     */
    private void zoomToBound(List<MapPos> ponitMapListTemp) {
        ArrayList<GeoPoint> ponitList = new ArrayList<>();
        for (int i = 0; i < ponitMapListTemp.size(); i++) {
            ponitList.add(PubDef.MapPos84ToGeoPoint(ponitMapListTemp.get(i)));
        }
        MapBounds planBound = MapUtil.getMapBounds(m_proj, ponitList);

        ScreenPos point1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos point2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight
                (mContext) - DensityUtil.dip2px(mContext, 90));//底下的控制按钮栏+安全距离
        ScreenBounds screenBound = new ScreenBounds(point1, point2);

        mMapView.moveToFitBounds(planBound, screenBound, false, 0);
    }

    /**
     * initUI runs only when the layout is null, that is, on first use or after destroyLayout. A
     * layout that is still attached is only made visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (null == mPlotAreaLayout) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false,
                false, false, false, false, false, false, false);
        super.backBtnClick();

        if (mUiMgr.getLayoutStack().size() != 0) {
            List<BaseLayout> layoutList = mUiMgr.getLayoutStack();
            BaseLayout layout = layoutList.get(layoutList.size() - 1);
            if (layout instanceof SnapDetailMgr) {
                ((SnapDetailMgr) layout).focusAndZoomToGallery();
            } else if (layout instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getTaskLayerMgr().focusAndZoomToShapeWithoutMedia();
            }
        }
    }

    /**
     * Both image slots are reloaded: slot 0 for type 202 and slot 1 for type 203. A type change
     * can move a media item from one slot to the other. A null query result becomes an empty list,
     * so the slot is cleared.
     */
    public void changeMedia(Media media) {
        if (media != null) {
            this.dataManager.updateMediaTypetype(media.getTypeType(), " f_id = ? ",
                    new String[]{media.getId()});
            if (infoPop != null) {
                String[] args2 = {tuBanKeyValue.get("f_id"), String.valueOf(202)};
                List<Media> medias2 =  dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",
                        args2, "order by f_time desc", null, this.strErr);
                if(medias2==null)medias2=new ArrayList<>();
                infoPop.setScanImages(0, medias2);

                String[] args1 = {tuBanKeyValue.get("f_id"), String.valueOf(203)};
                List<Media> medias1 =  dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",
                        args1, "order by f_time desc", null, this.strErr);
                if(medias1==null)medias1=new ArrayList<>();
                infoPop.setScanImages(1, medias1);
            }
        }
    }

    /**
     * The delete is limited to the current tuban's f_id. Only the slot given by who is reloaded: 0
     * maps to 202, anything else to 203.
     */
    public void deleteMedia(Media media) {
        if (media != null) {
            this.dataManager.deleteMedia("f_id = ? and f_galleryid = ?",
                    new String[]{media.getId(), tuBanKeyValue.get("f_id")});
            if (infoPop != null) {
                String[] args2 = {tuBanKeyValue.get("f_id"), String.valueOf(who == 0 ?
                        202 : 203)};
                List<Media> medias2 =  dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",
                        args2, "order by f_time desc", null, this.strErr);
                if(medias2==null)medias2=new ArrayList<>();
                infoPop.setScanImages(who, medias2);
            }
        }
    }

    /**
     * Unlike hiddenLayout, this drops every layer, data source and geometry reference. The next
     * addLayout then starts with no drawn points.
     */
    @Override
    public void destroyLayout() {
        if (null != mPlotAreaLayout) {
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
        m_texts = null;
        m_tps = null;
        m_polygon = null;
        m_text = null;
        centerMarker = null;
        centerPos = null;

        iv_adjust.setSelected(false);
        selectIndex = -1;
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
        if (polygons != null) {
            polygons.clear();
        }
        // The receiver is set to null after unregistering, so a second destroyLayout does not
        // unregister it again. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (signResultReciver != null) {
            this.mContext.unregisterReceiver(signResultReciver);
            signResultReciver = null;
        }
        if (this.infoPop != null) {
            this.infoPop = null;
        }
    }

    //获取权限，照片，录音

    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(int typeType) {
        PicSourceDialog dialog = new PicSourceDialog(mContext, 0);
        dialog.setListener(new PicSourceDialog.OnPicSourceListener() {
            @Override
            public void onTakePhoto(int id) {
                takeCamera(typeType);
                dialog.dismiss();
            }

            @Override
            public void onChoosePhoto(int id) {
                select();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Layers are removed from the map, but their references and data sources are kept. The drawn
     * geometry therefore survives while hidden. The current map focus and zoom are saved.
     */
    @Override
    public void hiddenLayout() {
        if (null != mPlotAreaLayout) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }

        iv_adjust.setSelected(false);
        selectIndex = -1;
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

        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Each existing source file is copied into media/<f_id> under the config task path. A file
     * already there with the same name is not copied again, but it still gets a new Media record.
     */
    public void pickPhoto(ArrayList<String> paths) {
        if (paths != null && paths.size() > 0) {
            // 生成图斑图片目录
            String picOutputDir = SurveyApp.CONFIG_TASK_PATH + File.separator +
                    "media" + File.separator + tuBanKeyValue.get("f_id");
            // 遍历处理照片文件
            File sourceFile = null;
            File newFile = null;
            for (String sourcePath : paths) {
                sourceFile = new File(sourcePath);

                if (sourceFile.exists()) {
                    if (!new File(picOutputDir).exists()) {
                        new File(picOutputDir).mkdirs();
                    }
                    String destPath = picOutputDir + File.separator + sourceFile.getName();
                    newFile = new File(destPath);
                    if (!newFile.exists()) {
                        try {
                            newFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        FileUtil.copyFile(sourcePath, destPath);
                    }
                    //大于10M的图片进行压缩
                    while (newFile.length() >= 10 * 1024 * 1024) {
                        ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(destPath), newFile, 40);
                    }
                    Media media = new Media();
                    media.setId(UUID.randomUUID().toString());
                    media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                    media.setLocalPath(destPath);
                    media.setTime(String.valueOf(System.currentTimeMillis()));
                    media.setType(1);
                    // Gives media/<userId>/<f_id>/<time millis>/1/<uuid>.jpg, since the type is
                    // always 1 here.
                    media.setServerpath(String.format(Locale.getDefault(),
                            "media/%s/%s/%s/%s/%s.%s",
                            ((SurveyApp) mContext.getApplicationContext()).getUserID(),
                            tuBanKeyValue.get("f_id"), media.getTime(), media.getType(),
                            media.getId(), "jpg"));
                    // who selects the slot: 0 stores type 202, anything else stores type 203,
                    // matching the queries in changeMedia and deleteMedia.
                    if (who == 0) {
                        media.setTypeType(202);
                    } else {
                        media.setTypeType(203);
                    }
                    this.dataManager.insertMedia(media, this.strErr);
                }
            }
        }
        if (infoPop != null) {
            String[] args1 = {tuBanKeyValue.get("f_id"), who == 0 ? String.valueOf(202) : String.valueOf(203)};
            List<Media> medias1 =  dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",
                    args1, "order by f_time desc", null, this.strErr);
            // Unlike changeMedia and deleteMedia, an empty or null result leaves the slot's
            // current images unchanged.
            if(CollectionUtil.isNotEmpty(medias1)) {
                infoPop.setScanImages(who, medias1);
            }
        }
    }

    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing REQUESTCODE reads as -1, and such broadcasts are ignored. A null sign
                // is still forwarded.
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                if (requestCode != -1 && infoPop != null) {
                    infoPop.onSignResult(requestCode, sign);
                }
            }
        }
    }
}
