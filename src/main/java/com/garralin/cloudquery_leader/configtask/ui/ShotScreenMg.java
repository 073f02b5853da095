/*
 * Lets the user frame a parcel on the map, label it, capture the map rendering, crop it to an
 * on-screen frame, stamp header and footer text on it, save it as a JPEG and record it as a media
 * row. showLayout with arguments must run first: it fills the header texts, sets the save
 * directory and data manager, turns the shape into points (converted to GCJ-02 when the app uses
 * it), zooms the map and calls initLayer to add area, edge and vertex labels. The shot button
 * shows a progress dialog, starts a timeout and requests a capture. The render callback crops and
 * writes the file, then hands the path to the main thread, where saveMedia stores the row and
 * closes the page. The capture callback and the main-thread consumer share isSuccess, strErr,
 * picName and saveDir.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.utils.BitmapUtils;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ShotScreenMg extends BaseLayout {

    /**
     * Timeout for the progress dialog in milliseconds: 30 * 1000 = 30000.
     */
    private static final long MAX_TIME = 30 * 1000;

    private ViewGroup shotScreenView;
    private View backView;
    private View tipView;
    private View closeTip;

    private TextView shot;
    private RelativeLayout shotBound;

    private TextView tv_title;
    private TextView tv_xzqmc;
    private TextView tv_bh;
    private TextView tv_qlr;
    private TextView tv_map;
    private TextView tv_dcr;
    private TextView tv_time;
    private TextView tv_tips;

    /**
     * Written in the render callback and read later on the main thread to choose between saving
     * and showing an error.
     */
    private boolean isSuccess;
    private String saveDir;
    private String picName;
    /**
     * Cleared and refilled with the exception message when a capture fails, and also passed to
     * insertMedia when the row is saved.
     */
    private StringBuffer strErr = new StringBuffer();

    private ConfigTaskInfo taskInfo;
    private String tubanId;
    private String shape;

    private LocalVectorDataSource m_vdsLine = null;
    private VectorLayer m_layerLine = null;
    private Projection m_proj;
    private ArrayList<Text> m_texts = null;
    private TextStyleBuilder textStyleBuilder;

    /**
     * Chooses the tip text and decides whether initLayer may use the stored area and edge lengths
     * from zdkzxx.
     */
    private boolean hasDjzl;

    /**
     * Default header texts. showLayout replaces xzqmc, bh, dcr, time and tip, while title and
     * mapType keep these values.
     */
    private String xzqmc = "宗地位置：";
    private String title = "调查草图";
    private String bh = "宗地代码:0000122";
    private String qlr = "权利人: 小龙女";
    private String tip = "此图根据登记资料基于在线影像实地勾绘形成";
    private String dcr = "调查人:杨过";
    private String time = "时间:";
    private String mapType = "国土调查云";

    /**
     * Gives the eight-digit year-month-day stamp that showLayout puts into the time text.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    private ProgressDialog progressDialog;

    private double mLon;
    private double mLat;

    /**
     * WGS84 center of the shape's bounding box, set only by zoomToBound. initLayer reads it only
     * in branches that need a non-empty point list, which is exactly when zoomToBound has run.
     */
    private MapPos centerBounds;
    private MapView mMapView;
    private LineStyle lineStyle;

    private ConfigTaskDataManager dataManager;

    public ShotScreenMg(Context context,
                        ViewGroup uiContainer, MgrRegistry uiMgrRegistry) {
        // The context must be a MainActivity, because the map view and projection are taken from
        // it.
        super(context, uiContainer, uiMgrRegistry);
        mMapView = ((MainActivity) context).getMapView();
        m_proj = ((MainActivity) mContext).getBaseProjection2();
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2f);
        lineStyleBuilder.setColor(new Color(0xff0000ff));
        lineStyle = lineStyleBuilder.buildStyle();
    }

    /**
     * Wires the back, close-tip and shot buttons. It runs once per inflation of the layout.
     */
    private void bindClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        closeTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipView.setVisibility(View.INVISIBLE);
            }
        });
        shot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is created once and reused across shots.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(mContext);
                }
                progressDialog.setTitle(mContext.getResources().getString(R.string.shot_screen_wait_tips));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // Reset so that the timeout reports a failure only when this attempt does not
                // reach a successful saveMedia.
                isDrawSuccess = false;
                // The Handler is created on the click thread. After 30000 ms it acts only if the
                // dialog is still showing, that is, if the result path never dismissed it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            if (!isDrawSuccess) {
                                ToastUtil.showMsgInCenterLong(mContext, "绘制草图失败");
                            }
                        }

                    }
                }, MAX_TIME);
                // The listener turns the rendered frame into the saved picture. Its result is
                // moved to the main thread before any UI is touched.
                mMapView.getMapRenderer().captureRendering(new RendererCaptureListener() {
                    @Override
                    public void onMapRendered(Bitmap bitmap) {
                        File file = null;
                        try {
                            super.onMapRendered(bitmap);
                            // Converts the SDK bitmap to an Android bitmap, then crops it and
                            // draws the texts onto it.
                            android.graphics.Bitmap rawBitmap = BitmapUtils.createAndroidBitmapFromBitmap(bitmap);
                            android.graphics.Bitmap newBitmap = createLastBitmap(rawBitmap);
                            // The file name is tubanId, an underscore and the current millisecond
                            // count, with a .jpg extension, so repeated shots get distinct files.
                            picName = tubanId + "_" + System.currentTimeMillis() + ".jpg";
                            File dirFile = new File(saveDir);
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                            }
                            file = new File(saveDir + File.separator + picName);
                            // A file left over with the same name is removed before writing.
                            if (file.exists()) {
                                file.delete();
                            }
                            // The finally block closes the stream even when compress throws. The
                            // exception then reaches the outer catch.
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                newBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            if (!newBitmap.isRecycled()) {
                                newBitmap.recycle();
                            }
                            isSuccess = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            isSuccess = false;
                            strErr.setLength(0);
                            strErr.append(e.getMessage());
                        }
                        File finalFile = file;
                        // An empty string stands for "no file created". The consumer below tells
                        // this case apart from a failed attempt.
                        Observable.just(finalFile != null ? finalFile.getAbsolutePath() : "")
                                .compose(RxJavaUtil.<String>transformerToMain())
                                .subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String filePath) throws Exception {
                                        // Dismissing here means the pending timeout finds the
                                        // dialog closed and shows nothing.
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // If the page was hidden or destroyed meanwhile, the
                                        // result is dropped without saving or toasting.
                                        if (isVisible()) {
                                            if (isSuccess && !TextUtils.isEmpty(filePath)) {
                                                saveMedia();
                                            } else if (!isSuccess) {
                                                ToastUtil.showMsgInCenterLong(mContext, "生成草图失败：" + strErr.toString());
                                            } else if (TextUtils.isEmpty(filePath)) {
                                                ToastUtil.showMsgInCenterLong(mContext, "文件路径为空");
                                            }
                                        }
                                    }
                                });
                    }
                }, true);
            }
        });
    }

    /**
     * Crops the capture to shotBound's position and size within its parent, in pixels. If that
     * rectangle falls outside the bitmap, createBitmap throws and the caller's catch records the
     * failure. The crop is copied as mutable because Canvas needs a writable bitmap.
     */
    private android.graphics.Bitmap createLastBitmap(android.graphics.Bitmap rawBitmap) {
        int boundWidth = shotBound.getWidth();
        int boundHeight = shotBound.getHeight();
        int x = (int) shotBound.getX();
        int y = (int) shotBound.getY();
        android.graphics.Bitmap croppedBitmap = android.graphics.Bitmap.createBitmap(rawBitmap, x, y, boundWidth, boundHeight);
        android.graphics.Bitmap newBitmap = croppedBitmap.copy(croppedBitmap.getConfig(), true);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setColor(mContext.getResources().getColor(com.garroto.vmssdk.R.color.white));
        paint.setTextSize(DensityUtil.dip2px(mContext, 20));
        //标题
        float titleWidth = paint.measureText(title);
        // Centers the title horizontally. For a canvas 1000 px wide and a title 200 px wide, x =
        // (1000 - 200) / 2 = 400. The y value is the text baseline.
        float titleStartX = (canvas.getWidth() - titleWidth) / 2;
        int titleY = DensityUtil.dip2px(mContext, 25);
        canvas.drawText(title, titleStartX, titleY, paint);

        // 宗地位置
        paint.setTextSize(DensityUtil.dip2px(mContext, 14));
        // Location and code lines are drawn at 20 px from the left, on baselines 50 dp and 70 dp
        // from the top.
        int textY = DensityUtil.dip2px(mContext, 50);
        canvas.drawText(xzqmc, 20, textY, paint);

        int bhY = DensityUtil.dip2px(mContext, 70);
        canvas.drawText(bh, 20, bhY, paint);

        //提示
        paint.setColor(mContext.getResources().getColor(com.garroto.vmssdk.R.color.white));
        paint.setTextSize(DensityUtil.dip2px(mContext, 14));
        float tipWidth = paint.measureText(tip);
        float tipStartX = (canvas.getWidth() - tipWidth) / 2;
        // The tip is centered on a baseline 80 px above the bottom of the crop.
        int tipY = boundHeight - 80;
        canvas.drawText(tip, tipStartX, tipY, paint);

        //右下
        paint.setColor(mContext.getResources().getColor(com.garroto.vmssdk.R.color.white));
        paint.setTextSize(DensityUtil.dip2px(mContext, 12));

        float timeWidth = paint.measureText(time);
        // Right-aligns the time with a 20 px margin: width 1000 and text width 150 give x = 830.
        // The surveyor text shares the same baseline at the left edge.
        float timeX = boundWidth - 20 - timeWidth;
        int timeY = boundHeight - 30;
        canvas.drawText(time, timeX, timeY, paint);
        //调查人
        canvas.drawText(dcr, 20, timeY, paint);

        // newBitmap is a separate copy, so the cropped bitmap can be released before returning.
        if (!croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Set true only after a media row is inserted. The shot timeout reads it to decide whether to
     * report a failure.
     */
    private boolean isDrawSuccess;

    /**
     * Keeps at most one type-6 media record per tuban: earlier ones are deleted before the new
     * record is inserted. A failed insert shows a failure toast and keeps the page open.
     */
    private void saveMedia() {
        // Deletes earlier type-6 rows for this gallery id, so each tuban keeps a single sketch
        // record.
        String[] whereArgs = {tubanId, String.valueOf(6)};
        dataManager.deleteMedia("f_galleryid=? and f_type = ?", whereArgs);
        Media media = new Media();
        media.setId(UUID.randomUUID().toString());
        media.setGalleryOrDailyTaskId(tubanId);
        media.setLocalPath(saveDir + File.separator + picName);
        media.setTime(String.valueOf(System.currentTimeMillis()));
        media.setType(6);
        // The server path has the form media/userId/tubanId/time/type/id.jpg, using the same time,
        // type and id stored on the record.
        media.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                mApp.getUserID(),
                tubanId,
                media.getTime(),
                media.getType(),
                media.getId(),
                "jpg")
        );
        // On failure the dialog is already closed, so the timeout shows no second message and the
        // page stays open.
        if (!dataManager.insertMedia(media, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, "保存失败");
            return;
        }
        ToastUtil.showMsgInCenterLong(mContext, "保存成功!");
        isDrawSuccess = true;
        // The detail page is refreshed only when it is on the layout stack.
        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshDrawView();
            mUiMgr.getConfigTaskTubanDetailMgr().showDrawPopupView();
            mUiMgr.getConfigTaskTubanDetailMgr().setDrawChange(true);
        }
        // Closes this page, which also removes its map layer.
        backBtnClick();
    }

    /**
     * Builds an edge-length label at the midpoint of p1 and p2, with one decimal place. Lengths
     * above 1000 m switch to kilometres: 1534.2 m gives "1.5千米", while 820.37 m gives "820.4米".
     */
    private Text getText(MapPos p1, MapPos p2) {
        TextStyleBuilder labelStyleBuilder = new TextStyleBuilder();
        labelStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        labelStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        labelStyleBuilder.setStrokeColor(new Color(0xff24ff00));
        labelStyleBuilder.setColor(new Color(0xff24ff00));
        labelStyleBuilder.setHideIfOverlapped(false);
        labelStyleBuilder.buildStyle();

        DecimalFormat df = new DecimalFormat("##0.0");
        float mm = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(p1), PubDef.MapPos84ToGeoPoint(p2));
        String length;
        if (mm > 1000) {
            length = df.format(mm / 1000) + "千米";
        } else {
            length = df.format(mm) + "米";
        }
        // The midpoint is the plain average of the WGS84 coordinates, then projected onto the map.
        MapPos pPos = new MapPos((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);
        return new Text(PubDef.getPosOnMapFrom84(m_proj, pPos),
                labelStyleBuilder.buildStyle(), length);
    }

    /**
     * Labels a vertex "T" plus idx + 1, so idx 0 gives "T1". It changes the anchor on the shared
     * textStyleBuilder before building, so each label keeps the anchor it was built with.
     */
    private Text getPointText(MapPos p, MapPos prevPos, int idx) {
        setAnchor(p, prevPos, textStyleBuilder);

        return new Text(PubDef.getPosOnMapFrom84(m_proj, p),
                textStyleBuilder.buildStyle(), "T" + (idx + 1));
    }

    /**
     * Places a given length string, with a metre suffix, at the edge midpoint, anchored relative
     * to prevPos.
     */
    private Text getInfoBeanText(MapPos p1, MapPos p2, MapPos prevPos, String info) {
        TextStyleBuilder labelStyleBuilder = new TextStyleBuilder();
        labelStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        labelStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        labelStyleBuilder.setStrokeColor(new Color(0xff24ff00));
        labelStyleBuilder.setColor(new Color(0xff24ff00));
        labelStyleBuilder.setHideIfOverlapped(false);
        labelStyleBuilder.buildStyle();

        MapPos pPos = new MapPos((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);
        setAnchor(pPos, prevPos, labelStyleBuilder);

        return new Text(PubDef.getPosOnMapFrom84(m_proj, pPos),
                labelStyleBuilder.buildStyle(), info + "米");
    }

    /**
     * Sets the x anchor to -1 when the reference point lies left of p, otherwise 1, and the y
     * anchor the same way for below. For reference (100, 50) and p (120, 60) the anchor is (-1,
     * -1). With a null reference the builder keeps its previous anchor.
     */
    private void setAnchor(MapPos p, MapPos prevPos, TextStyleBuilder builder) {
        if (prevPos != null) {
            boolean isLeft = prevPos.getX() < p.getX();
            boolean isBottom = prevPos.getY() < p.getY();
            builder.setAnchorPoint(isLeft ? -1 : 1, isBottom ? -1 : 1);
        }
    }

    /**
     * JSON for KZInfoBean, parsed in initLayer for the stored area and edge lengths.
     */
    private String zdkzxx;

    /**
     * Creates a new data source and layer on each call and adds the layer to the map. The scale
     * bar and compass settings changed here are restored in destroyLayout.
     */
    private void initLayer(List<GeoPoint> list) {
        m_texts = new ArrayList<>();
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerLine = new VectorLayer(m_vdsLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);

        //比例尺位置
        mMapView.getOptions().setScaleBarAlignment(-1, -1);
        mMapView.getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 25), DensityUtil.dip2px(mContext, 110)));
        mMapView.getOptions().setCompassEnble(true);
        mMapView.getOptions().setCompassAlignment(1, 1);
        mMapView.getOptions().setCompassPadding(new ScreenPos(20, 130));

        textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 5));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(0xFFFFFFFF));
        textStyleBuilder.setColor(new Color(0xFFFFFFFF));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyleBuilder.buildStyle();

        Text text = null;
        //计算面积
        DecimalFormat df = new DecimalFormat("##0.00");
        KZInfoBean kzInfoBean = null;
        // A parse failure leaves kzInfoBean null, which sends control to the computed-area branch.
        if (!TextUtils.isEmpty(zdkzxx)) {
            try {
                kzInfoBean = JSON.parseObject(zdkzxx, KZInfoBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stored values are used only without djzl and when there is one stored length per edge.
        // For example, 5 points need exactly 4 entries. Otherwise the area is computed from the
        // points.
        if (!hasDjzl && list != null && list.size() > 0 && kzInfoBean != null && kzInfoBean.getBeen() != null && kzInfoBean.getBeen().size() == list.size() - 1) {
            textStyleBuilder.setAnchorPoint(0, 0);
            // A missing or unparsable area becomes 0.0.
            double mj = StringUtil.getDouble(kzInfoBean.getMj(), 0.0);

            text = new Text(PubDef.getPosOnMapFrom84(m_proj, centerBounds),
                    textStyleBuilder.buildStyle(), df.format(mj) + "平方米");
            m_vdsLine.add(text);
            for (int i = 0; i < list.size() - 1; i++) {
                if (i < kzInfoBean.getBeen().size()) {
                    text = getInfoBeanText(PubDef.GeoPointToMapPos84(list.get(i)), PubDef.GeoPointToMapPos84(list.get(i + 1)), centerBounds, df.format(kzInfoBean.getBeen().get(i).getLength()));
                    m_vdsLine.add(text);
                }
            }
        } else if (list != null && list.size() >= 2) {
            textStyleBuilder.setAnchorPoint(0, 0);
            text = new Text(PubDef.getPosOnMapFrom84(m_proj, centerBounds),
                    textStyleBuilder.buildStyle(), df.format(Spatialcalculate.toArea(list)) + "平方米");
            m_vdsLine.add(text);
        }

        // Vertex labels appear only for more than two points, and the loop skips the last point: 5
        // points give T1 to T4.
        if (list != null && list.size() > 2) {
            for (int i = 0; i < list.size() - 1; i++) {
                text = getPointText(PubDef.GeoPointToMapPos84(list.get(i)), centerBounds, i);
                m_vdsLine.add(text);
            }
        }
    }

    /**
     * Inflates the layout and looks up its views. addLayout calls this only when shotScreenView is
     * null, so click listeners are bound once per inflation.
     */
    private void initUI() {
        shotScreenView = (ViewGroup) mInflater.inflate(R.layout.shot_screen_layout, null);
        backView = shotScreenView.findViewById(R.id.back);
        tipView = shotScreenView.findViewById(R.id.tip);
        closeTip = shotScreenView.findViewById(R.id.tip_close_iv);
        shot = (TextView) shotScreenView.findViewById(R.id.shot);
        shotBound = (RelativeLayout) shotScreenView.findViewById(R.id.shot_bound);

        tv_title = (TextView) shotScreenView.findViewById(R.id.tv_title);
        tv_xzqmc = (TextView) shotScreenView.findViewById(R.id.tv_xzqmc);
        tv_bh = (TextView) shotScreenView.findViewById(R.id.tv_bh);
        tv_qlr = (TextView) shotScreenView.findViewById(R.id.tv_qlr);
        tv_map = (TextView) shotScreenView.findViewById(R.id.tv_map);
        tv_dcr = (TextView) shotScreenView.findViewById(R.id.tv_dcr);
        tv_time = (TextView) shotScreenView.findViewById(R.id.tv_time);
        tv_tips = (TextView) shotScreenView.findViewById(R.id.tv_tips);
        bindClick();
    }

    @Override
    protected void addLayout() {
        // When the view is not in the container, it is inflated if needed and added full-size.
        // When it is already attached, it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, shotScreenView)) {
            if (shotScreenView == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(shotScreenView, lp);
        } else {
            shotScreenView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls showLayout() first so the views exist before their texts are set. It must run before a
     * shot, because tubanId, saveDir and dataManager are assigned here.
     */
    public void showLayout(ConfigTaskInfo info, String tuBanId, String shape, double mLon, double mLat,
                           boolean hasDjzl, String xzqmc, String bh, String dcr, String zdkzxx) {
        showLayout();
        this.taskInfo = info;
        this.tubanId = tuBanId;
        this.shape = shape;
        this.mLon = mLon;
        this.mLat = mLat;
        this.hasDjzl = hasDjzl;
        this.xzqmc = "宗地位置：" + StringUtil.getString(xzqmc, "null", "");
        this.bh = "宗地代码：" + StringUtil.getString(bh, "null", "");
        this.dcr = "调查人：" + StringUtil.getString(dcr, "null", "");
        this.time = "时间：  " + format.format(new Date(System.currentTimeMillis()));
        this.tip = hasDjzl ? mContext.getResources().getString(R.string.tips_screen_shot_djzl_has) :
                mContext.getResources().getString(R.string.tips_screen_shot_djzl_no);

        this.zdkzxx = zdkzxx;
        tv_title.setText(title);
        tv_xzqmc.setText(this.xzqmc);
        tv_bh.setText(this.bh);
        tv_map.setText(mapType);
        tv_dcr.setText(this.dcr);
        tv_time.setText(this.time);
        tv_tips.setText(tip);

        // Media files go under CONFIG_TASK_PATH/media/tubanId. The database file is named after
        // the task's f_tablename.
        saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanId;
        dataManager = new ConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + info.f_tablename + ".db", info.f_tablename);
        // A null point list is treated as empty, so the later branches need no null checks.
        List<GeoPoint> list = MapUtil.getGeoPointList(shape);
        if (list == null) {
            list = new ArrayList<>();
        }
        // Points are converted into a new list, so the shape's own list is not altered.
        if (mApp.is_gcj02) {
            List<GeoPoint> tmpCurPoint = new ArrayList<>();
            for (GeoPoint geoPoint : list) {
                geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                tmpCurPoint.add(geoPoint);
            }
            list = tmpCurPoint;
        }
        // A non-empty list fits the map to the shape and sets centerBounds. Otherwise the map
        // focuses on the given longitude and latitude.
        if (CollectionUtil.isNotEmpty(list)) {
            zoomToBound((ArrayList<GeoPoint>) list);
        } else {
            MapPos wcPoint = new MapPos(mLon, mLat);
            if (mApp.is_gcj02) {
                wcPoint = GCJ02Util.gps84ToGcj02(wcPoint);
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(m_proj, wcPoint), 0.5f);
        }
        // Must follow the zoom step, because the labels are placed using centerBounds.
        initLayer(list);
    }

    /**
     * Fits the shape into the screen area between a top band (status bar plus 116 dp) and a bottom
     * band of 80 dp. It then stores the bounds center converted back to WGS84.
     */
    private void zoomToBound(ArrayList<GeoPoint> list) {
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, list);
        ScreenPos leftTop = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext) + DensityUtil.dip2px(mContext, 65 + 51));
        ScreenPos rightBottom = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 48 + 32));
        ScreenBounds screenBounds = new ScreenBounds(leftTop, rightBottom);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
        centerBounds = PubDef.getPos84FromPosOnMap(m_proj, mapBounds.getCenter());
    }

    @Override
    public void backBtnClick() {
        // The base back handling runs before this page's view and layer are torn down.
        super.backBtnClick();
        destroyLayout();
    }

    @Override
    public void destroyLayout() {
        // Null checks let this run more than once. The map option reset below runs every time.
        if (shotScreenView != null) {
            mUiContainer.removeView(shotScreenView);
            shotScreenView = null;
        }
        if (m_texts != null) {
            m_texts.clear();
            m_texts = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        // Turns the compass off and puts the scale bar back at 10 dp and 60 dp padding.
        mMapView.getOptions().setCompassEnble(false);
        mMapView.getOptions().setScaleBarAlignment(-1, -1);
        mMapView.getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    @Override
    public void hiddenLayout() {
        if (shotScreenView != null) {
            // Uses GONE, so isVisible turns false and a capture that finishes later is ignored.
            shotScreenView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return shotScreenView != null && shotScreenView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Re-attaches or re-shows the view without calling the base showLayout.
        addLayout();
    }
}
