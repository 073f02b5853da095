package com.garralin.cloudquery_leader.configtask.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;

/**
 * Drawing screen for a parcel boundary area, built on ConfigZjdPlotAreaMgr. It inflates
 * zjd_comp_plot_area_layout and wires the adjust tool bar, the move arrows, the rotate buttons and
 * the preset-shape panel.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    private ViewGroup mPlotAreaLayout;//绘制界址点面的layout
    private ImageView plotAreaBack;
    private CardView plotAreaTip;//绘制的文字提示
    private TextView plotAreaTipTv;//绘制的文字提示
    private ImageView plotAreaTipCloseIv;//绘制提示关闭图标
    private View plotAreaTipStep2Tv;//绘制第二步的提示
    private ImageView plotAreaIvLayer;//绘制图层图标
    private ImageView new_plot_point_center_iv;//绘制时屏幕中心的点
    private LinearLayout plotAreaOperate;//绘制操作底部工具栏
    private ImageView plotAreaIvMultipolygon;//绘制多边形图标
    private ImageView plotAreaIvRevoke;//绘制撤销图标
    private ImageView plotAreaIvOk;//绘制完成图标
    ImageView plotAreaIvClear;//绘制清空图标
    private Button plotAreaFinishBtn;//绘制完成按钮

    private ImageView drawMouldIv;
    private ImageView drawSelfIv;
    private ImageView deleteShapeIv;
    /**
     * When true, the preset-shape panel is hidden and shown together with the step bar as adjust
     * modes are entered and left.
     */
    private boolean mIsDrawMould = false;
    private View plotAreaTip2; // 绘制提示条
    private TextView plotAreaTipTv2;
    private ImageView plotAreaTipCloseIv2;
    private ImageView iv_switch_point;
    private ImageView iv_input_coord_group;
    private ImageView map_iv_locate_work_area; // 中心点绘制定位键
    private View stepView;//绘制界址面是，左下角的第几步，以及回退下一步
    private Button plot_area_back_step;
    private Button plot_area_next_step;
    private ImageView plotToolIv;//绘制调整界址面按钮
    private View ToolView;//绘制调整界址面工具栏
    private View closeAdjustView;//关闭绘制调整界址点面工具栏
    private ImageView iv_adjust_point;//绘制调整点位
    private ImageView iv_adjust_len;//绘制调整边长
    private ImageView iv_adjust_angle;//绘制调整角度
    private ImageView iv_adjust_whole;//绘制调整平移
    private ImageView iv_rotate_whole;//绘制调整旋转
    private ImageView iv_multipolygon;//绘制调整多边形图标

    //绘制移动界址面
    private View moveView;
    private View moveUpView;
    private View moveDownView;
    private View moveLeftView;
    private View moveRightView;

    //绘制旋转界址面
    private View rotateView;
    private View rotateClockwiseView;
    private View rotateAntiClockwiseView;

    //绘制生成界址面（预设）
    private View mouldView;
    private View mouldRectangleView;
    private View mouldConvexView;
    private View mouldSpillView;
    private View mouldCornerView;

    private ImageView iv_map_pan;//绘制时拖动地图视图
    /**
     * Starts false. initUI copies it into iv_map_pan's selected state, and each tap on that button
     * flips both.
     */
    private boolean canPanMap = false;//绘制时可以拖动地图视图

    //地图切换
    private void initLayerSwitch(final PopupWindow window, View view) {
        final RelativeLayout vectorLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineImageLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_google);
        final RelativeLayout googleStreetLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_google_street);

        ImageView userShowWPSwitchImage = (ImageView) view.findViewById(R.id.user_showwp_switch);
        // Map types 2, 1, 4, 6 and 7 select the vector, image, offline image, google and google
        // street entries. Any other value leaves every entry unselected.
        if (((MainActivity) mContext).getMapType() == 2) {
            vectorLayer.setSelected(true);
            imageLayer.setSelected(false);
            offlineImageLayer.setSelected(false);
            googleLayer.setSelected(false);
            googleStreetLayer.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            vectorLayer.setSelected(false);
            imageLayer.setSelected(true);
            offlineImageLayer.setSelected(false);
            googleLayer.setSelected(false);
            googleStreetLayer.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            vectorLayer.setSelected(false);
            imageLayer.setSelected(false);
            offlineImageLayer.setSelected(true);
            googleLayer.setSelected(false);
            googleStreetLayer.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            vectorLayer.setSelected(false);
            imageLayer.setSelected(false);
            offlineImageLayer.setSelected(false);
            googleLayer.setSelected(true);
            googleStreetLayer.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 7) {
            vectorLayer.setSelected(false);
            imageLayer.setSelected(false);
            offlineImageLayer.setSelected(false);
            googleLayer.setSelected(false);
            googleStreetLayer.setSelected(true);
        }

        vectorLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() runs only when the user picks a different layer. Tapping the entry that
                // is already selected keeps the current drawing.
                if (vectorLayer.isSelected() == false) {
                    clear();
                }
                // This must be read before the selected states are reset below, or it would always
                // see the new state. Here the layer data is reloaded only when leaving one of the
                // two google layers.
                boolean refresh = false;
                if (googleLayer.isSelected() || googleStreetLayer.isSelected()) {
                    refresh = true;
                }

                vectorLayer.setSelected(true);
                imageLayer.setSelected(false);
                offlineImageLayer.setSelected(false);
                googleLayer.setSelected(false);
                googleStreetLayer.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                window.dismiss();

                // The reload happens after the popup is dismissed, and only while the layer
                // manager's layout is in the stack.
                if (refresh && mUiMgr.getLayerMgr().isLayoutInStack()) {
                    mUiMgr.getLayerMgr().refreshLayerDatas(false);
                }
            }
        });
        imageLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageLayer.isSelected() == false) {
                    clear();
                }
                boolean refresh = false;
                if (googleLayer.isSelected() || googleStreetLayer.isSelected()) {
                    refresh = true;
                }
                vectorLayer.setSelected(false);
                imageLayer.setSelected(true);
                offlineImageLayer.setSelected(false);
                googleLayer.setSelected(false);
                googleStreetLayer.setSelected(false);
                ((MainActivity) mContext).showOnlineMap();
                window.dismiss();
                if (refresh && mUiMgr.getLayerMgr().isLayoutInStack()) {
                    mUiMgr.getLayerMgr().refreshLayerDatas(false);
                }
            }
        });
        offlineImageLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offlineImageLayer.isSelected() == false) {
                    clear();
                }
                boolean refresh = false;
                if (googleLayer.isSelected() || googleStreetLayer.isSelected()) {
                    refresh = true;
                }
                vectorLayer.setSelected(false);
                imageLayer.setSelected(false);
                offlineImageLayer.setSelected(true);
                googleLayer.setSelected(false);
                googleStreetLayer.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                window.dismiss();
                if (refresh && mUiMgr.getLayerMgr().isLayoutInStack()) {
                    mUiMgr.getLayerMgr().refreshLayerDatas(false);
                }
            }
        });
        googleLayer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (googleLayer.isSelected() == false) {
                    clear();
                }
                boolean refresh = false;
                // The rule is the reverse of the non-google entries: reload only when coming from
                // a non-google layer. Switching between google and google street never reloads.
                if (!googleLayer.isSelected() && !googleStreetLayer.isSelected()) {
                    refresh = true;
                }
                vectorLayer.setSelected(false);
                imageLayer.setSelected(false);
                offlineImageLayer.setSelected(false);
                googleLayer.setSelected(true);
                googleStreetLayer.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImage();
                window.dismiss();
                if (refresh && mUiMgr.getLayerMgr().isLayoutInStack()) {
                    mUiMgr.getLayerMgr().refreshLayerDatas(false);
                }
            }
        });

        googleStreetLayer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (googleStreetLayer.isSelected() == false) {
                    clear();
                }
                boolean refresh = false;
                // Same rule as the google entry. A move from google to google street does not
                // reload.
                if (!googleLayer.isSelected() && !googleStreetLayer.isSelected()) {
                    refresh = true;
                }
                vectorLayer.setSelected(false);
                imageLayer.setSelected(false);
                offlineImageLayer.setSelected(false);
                googleLayer.setSelected(false);
                googleStreetLayer.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                window.dismiss();
                if (refresh && mUiMgr.getLayerMgr().isLayoutInStack()) {
                    mUiMgr.getLayerMgr().refreshLayerDatas(false);
                }
            }
        });
    }
    /**
     * Wires the adjust tool bar. Entering an adjust mode hides the step bar, and leaving it shows
     * the bar again.
     */
    private void initToolClick(){
        plotToolIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tool icon and the tool bar take each other's place. Closing the bar goes
                // through quitAdjust instead of swapping them back here.
                plotToolIv.setVisibility(View.GONE);
                ToolView.setVisibility(View.VISIBLE);
            }
        });

        closeAdjustView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitAdjust(true);
                // Visibility is read back from isAdusting() after quitAdjust(true), instead of
                // being set to visible outright.
                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
            }
        });
        iv_map_pan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPanMap = canPanMap ? false : true;
                iv_map_pan.setSelected(canPanMap);
                Log.i("haha", "canPan: "+canPanMap);
            }
        });
        iv_adjust_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustPoint();
                // adjustPoint() may enter or leave the mode, so the result is read afterwards. The
                // step bar is hidden while adjusting. The preset-shape panel follows it only in
                // mould mode, otherwise it keeps its own visibility.
                int visibility = isAdusting() ? View.GONE : View.VISIBLE;
                stepView.setVisibility(visibility);
                if (mIsDrawMould) {
                    mouldView.setVisibility(visibility);
                }
            }
        });
        iv_adjust_len.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustLen();
                int visibility = isAdusting() ? View.GONE : View.VISIBLE;
                stepView.setVisibility(visibility);
                if (mIsDrawMould) {
                    mouldView.setVisibility(visibility);
                }
            }
        });
        iv_adjust_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustAngle();
                int visibility = isAdusting() ? View.GONE : View.VISIBLE;
                stepView.setVisibility(visibility);
                if (mIsDrawMould) {
                    mouldView.setVisibility(visibility);
                }
            }
        });
        iv_adjust_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustWhole();
                int visibility = isAdusting() ? View.GONE : View.VISIBLE;
                stepView.setVisibility(visibility);
                if (mIsDrawMould) {
                    mouldView.setVisibility(visibility);
                }
            }
        });
        iv_rotate_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateWhole();
                int visibility = isAdusting() ? View.GONE : View.VISIBLE;
                stepView.setVisibility(visibility);
                if (mIsDrawMould) {
                    mouldView.setVisibility(visibility);
                }
            }
        });
        //旋转按钮
        rotateClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap rotates by a fixed step of 5.1. The sign picks the direction: positive
                // for the clockwise button, negative for the anticlockwise one.
                rotateWhole(5.1f);
            }
        });
        rotateAntiClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateWhole(-5.1f);
            }
        });
    }

    //预设图形（矩形，凸多边形，l型，收边）
    private void initMouldClick(){
        mouldRectangleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndNewMould(1);
            }
        });
        mouldConvexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndNewMould(3);
            }
        });
        mouldSpillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndNewMould(4);
            }
        });
        mouldCornerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndNewMould(2);
            }
        });
    }
    //移动界址面的4个箭头
    private void initMoveClick(){
        // Returning true consumes every touch on the arrow panel's background, so touches between
        // the arrows don't fall through to the views underneath.
        moveView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        moveUpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // onTouch gets the raw touch events rather than clicks, and what onTouchMove
                // returns decides whether the event is consumed.
                return onTouchMove(view, motionEvent, 1);
            }
        });
        moveDownView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 2);
            }
        });
        moveLeftView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 3);
            }
        });
        moveRightView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 4);
            }
        });
    }

    //界址面初始化
    private void initUI(){
        // With a null root, the layout parameters of the layout's top element are not applied
        // until the view is added to a parent.
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_comp_plot_area_layout, null);
        plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaTipStep2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_tv);
        plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        drawMouldIv = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_draw_mould);
        drawSelfIv = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_draw_self);
        deleteShapeIv = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_delete);
        plotAreaTip2=mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2=mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2=mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);
        iv_switch_point = mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        iv_input_coord_group = mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        map_iv_locate_work_area = mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        // The locate button is forced visible whatever the layout sets.
        map_iv_locate_work_area.setVisibility(View.VISIBLE);

        stepView = mPlotAreaLayout.findViewById(R.id.plot_step);
        plot_area_back_step =  mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step =  mPlotAreaLayout.findViewById(R.id.plot_area_next_step);
        plotToolIv = mPlotAreaLayout.findViewById(R.id.plot_area_iv_tool);
        iv_map_pan = mPlotAreaLayout.findViewById(R.id.iv_map_pan);
        // Brings the pan button's selected state in line with canPanMap, which starts false.
        iv_map_pan.setSelected(canPanMap);
        ToolView = mPlotAreaLayout.findViewById(R.id.plot_tool);
        // The tool bar children are looked up inside ToolView, so these ids only need to be unique
        // within that bar.
        closeAdjustView = ToolView.findViewById(R.id.iv_close);
        iv_adjust_point = ToolView.findViewById(R.id.iv_pan_point);
        iv_adjust_len = ToolView.findViewById(R.id.iv_adjust_len);
        iv_adjust_angle = ToolView.findViewById(R.id.iv_adjust_angle);
        iv_adjust_whole = ToolView.findViewById(R.id.iv_pan_whole);
        iv_rotate_whole = ToolView.findViewById(R.id.iv_rotate_whole);
        iv_multipolygon = ToolView.findViewById(R.id.iv_multipolygon);

        moveView = mPlotAreaLayout.findViewById(R.id.plot_move);
        moveUpView = mPlotAreaLayout.findViewById(R.id.iv_move_top);
        moveDownView = mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        moveLeftView = mPlotAreaLayout.findViewById(R.id.iv_move_left);
        moveRightView = mPlotAreaLayout.findViewById(R.id.iv_move_right);

        rotateView = mPlotAreaLayout.findViewById(R.id.plot_rotate);
        rotateClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_clockwise);
        rotateAntiClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_anti_clockwise);

        mouldView = mPlotAreaLayout.findViewById(R.id.plot_mould);
        // Looked up inside mouldView for the same reason.
        mouldRectangleView = mouldView.findViewById(R.id.mould_rectangle);
        mouldConvexView= mouldView.findViewById(R.id.mould_convex);
        mouldSpillView = mouldView.findViewById(R.id.mould_spill);
        mouldCornerView = mouldView.findViewById(R.id.mould_L);

        // Called last, so that every view field above is already assigned.
        initClick();
        registReciver();

    }
}
