package com.garralin.cloudquery_leader.configtask.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;

import app.base64.MissionUtil;
import map.tools.TapDetector;

import java.util.ArrayList;
import java.util.Map;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    // 点
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    // 线
    LineStyle lineStyle;
    LineStyle selLineStyle;
    // 面
    private PolygonStyle polygonStyle;
    private PolygonStyle selPolygonStyle;
    private TextStyle textStyle;
    private TextStyleBuilder angleTextStyleBuilder;


    private int mType = 2; //1画点  2画线
    private TapDetector mNewPolygonOverlay = null;

    private ImageView plotAreaBack;
    private ImageView plotAreaIvLayer;
    private ImageView plotAreaIvRevoke;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvOk;
    private Button plotAreaFinishBtn;
    private ImageView iv_input_coord_group;
    private ImageView iv_switch_point;
    private ImageView drawMouldIv;
    private ImageView drawSelfIv;
    private ImageView deleteShapeIv;
    private ImageView iv_multipolygon;
    private ImageView map_iv_locate_work_area;

    private CardView plotAreaTip;
    private ImageView plotAreaTipCloseIv;
    private View plotAreaTip2;
    private ImageView plotAreaTipCloseIv2;
    // 地块地图图层
    Map<String, GWMultiPolygon> polygons;
    private LocalVectorDataSource m_vdsCenter = null;
    private View mouldView;

    ArrayList<MapPos> m_pointList = null;

    private Marker centerMarker = null;
    private MapPos centerPos = null;

    private boolean mIsDrawMould = false;
    int mShapeType = 0;

    // 底部操作按钮集合
    private Button plot_area_back_step, plot_area_next_step;
    /**
     * Steps count from 1, and needStep is the last one. Next-step checks the center point on step
     * 1, takes the shape on step 2 and shows the info popup on step 3.
     */
    private int step = 1;
    private int needStep; // 需要标注的总步数
    private boolean isGoneTipView = false;
    private boolean isGoneTipView2 = false;

    /**
     * Wires every button of the plot screen. It dereferences each view field, so all of them must
     * be bound before this runs.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Layers can be switched only on step 1.
                if (step != 1) {
                    ToastUtil.showMsgInCenterLong(mContext, "请在第一步切换图层");
                    return;
                }
                showPopLayer(v);
            }
        });
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the second tip acts exactly like the coordinate-input button, including
                // its adjustment-mode check and the clear.
                iv_input_coord_group.callOnClick();
            }
        });

        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
                // The flag records that the user closed this tip.
                isGoneTipView = true;
            }
        });

        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });

        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other editing buttons, undo is refused while adjustment mode is on.
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });

        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                addPlotAreaWKT();
            }
        });

        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                finishAndSendCloud();
            }
        });

        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Coordinate input replaces the current sketch, so the sketch is cleared first.
                clear();
                inputCoor();
            }
        });

        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Switching to point mode also starts from an empty sketch.
                clear();
                setData(1);
            }
        });

        drawMouldIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // The template and multipolygon tools act only in line mode (mType 2); in point
                // mode the tap does nothing.
                if (mType != 2) return;
                // An unsaved sketch is saved before switching to template mode. If checkIsPolygon
                // rejects it, the switch is cancelled and the sketch stays as it is.
                if (CollectionUtil.isNotEmpty(m_pointList)) {
                    if (!checkIsPolygon()) return;
                    savePolygon();
                }
                drawMouldIv.setVisibility(View.GONE);
                plotAreaIvRevoke.setVisibility(View.GONE);
                drawSelfIv.setVisibility(View.VISIBLE);
                deleteShapeIv.setVisibility(View.VISIBLE);
                mouldView.setVisibility(View.VISIBLE);
                mIsDrawMould = true;
                // Taps on the drawing overlay are turned off in template mode and turned back on
                // by drawSelfIv's handler.
                mNewPolygonOverlay.setClickEnabled(false);
            }
        });
        drawSelfIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != 2) return;
                // Same save-before-switch rule as drawMouldIv, in the other direction.
                if (CollectionUtil.isNotEmpty(m_pointList)) {
                    if (!checkIsPolygon()) return;
                    savePolygon();
                }
                drawMouldIv.setVisibility(View.VISIBLE);
                plotAreaIvRevoke.setVisibility(View.VISIBLE);
                drawSelfIv.setVisibility(View.GONE);
                deleteShapeIv.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);
                mIsDrawMould = false;
                mNewPolygonOverlay.setClickEnabled(true);
                // Going back to free drawing resets the chosen template shape to 0.
                mShapeType = 0;
            }
        });
        deleteShapeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                delCurShape();
            }
        });
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != 2) return;
                // An empty sketch is rejected only when no polygon has been saved yet. Once
                // polygons exist, checkIsPolygon decides.
                if (polygons == null || polygons.size() == 0) {
                    if (CollectionUtil.isEmpty(m_pointList)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                        return;
                    }
                }

                if (!checkIsPolygon()) return;
                savePolygon();
            }
        });

        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false return only shows a toast.
                boolean success = mUiMgr.getMapMgr().locateToMyWorkArea();
                if (!success) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Going back from step 2 drops the sketch and the center marker, so step 1 starts
                // again with no center placed. centerPos is cleared together with the marker so
                // the two stay in step.
                if (step == 2) {
                    clear();
                    if (centerMarker != null) {
                        m_vdsCenter.remove(centerMarker);
                        centerMarker = null;
                        centerPos = null;
                    }
                }
                // On step 1 the back-step button leaves the whole plot screen through
                // backBtnClick.
                if (step > 1) {
                    step--;
                    refreshStepView();
                } else {
                    backBtnClick();
                }
            }
        });

        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (step == 1) {
                    checkCenterPointInWorkArea();
                } else if (step == 2) {
                    // This reads as (at least three points and
                    // MissionUtil.isNonIntersectingFromStart accepts them) or (at least one saved
                    // polygon). Either case sends the result to the cloud right away instead of
                    // moving on.
                    if (m_pointList.size() >= 3 && MissionUtil.isNonIntersectingFromStart(m_pointList) || polygons != null && polygons.size() > 0) {
                        finishAndSendCloud();
                    } else {
                        // This is reached only when step 2 has no usable shape. If step 2 is the
                        // last step, stepFinish runs; otherwise the flow goes on to step 3.
                        if (step == needStep) {
                            stepFinish();
                        } else {
                            step++;
                            refreshStepView();
                        }
                    }
                } else if (step == 3) {
                    showInfoPop();
                }
            }
        });

        initToolClick();
        initMoveClick();
        initMouldClick();
    }

    /**
     * Builds the map styles. Colors are ARGB; for example 0x660066cc is 0x0066cc at alpha 0x66,
     * which is 102/255, about 40% opaque. The selected polygon uses the same alpha.
     */
    private void initGeometryStyle() {
        PointStyleBuilder redBuilder = new PointStyleBuilder();
        redBuilder.setColor(new Color(0xffbd2828));
        redBuilder.setSize(10);
        pointStyle = redBuilder.buildStyle();

        PointStyleBuilder selectBuilder = new PointStyleBuilder();
        selectBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectBuilder.setSize(30);
        selectPointStyle = selectBuilder.buildStyle();

        PointStyleBuilder clearBuilder = new PointStyleBuilder();
        clearBuilder.setColor(new Color(0xff1afa29));
        clearBuilder.setSize(10);
        lastPointStyle = clearBuilder.buildStyle();

        LineStyleBuilder builder = new LineStyleBuilder();
        builder.setWidth(2);
        builder.setColor(new Color(0xff0000ff));
        lineStyle = builder.buildStyle();

        LineStyleBuilder greenBuilder = new LineStyleBuilder();
        greenBuilder.setWidth(2);
        greenBuilder.setColor(new Color(0xff00ff00));
        selLineStyle = greenBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x660066cc));
        polygonStyle = polygonStyleBuilder.buildStyle();

        PolygonStyleBuilder selPolygonStyleBuilder = new PolygonStyleBuilder();
        selPolygonStyleBuilder.setColor(new Color(0x66b1d85c));
        selPolygonStyle = selPolygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        // Text sizes go through DensityUtil.dip2px as dp values rather than raw pixels.
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6f));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xffff0000));
        textStyleBuilder.setColor(new Color(0xffff0000));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();

        // Only the builder is kept for angle labels; this method builds no angle TextStyle.
        angleTextStyleBuilder = new TextStyleBuilder();
        angleTextStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4f));
        angleTextStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        angleTextStyleBuilder.setStrokeColor(new Color(0xffffffff));
        angleTextStyleBuilder.setColor(new Color(0xffffffff));
        angleTextStyleBuilder.setHideIfOverlapped(false);
    }

}
