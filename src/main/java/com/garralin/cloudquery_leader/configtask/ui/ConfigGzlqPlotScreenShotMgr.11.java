package com.garralin.cloudquery_leader.configtask.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LengthAngleDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;
import java.util.ArrayList;
import java.util.List;
import map.tools.TapDetector;

/**
 * Wires the drawing panel's edit toolbar. While any adjust mode is on, the back, next and skip
 * step buttons are hidden. Otherwise back and next are shown, and skip is shown only when hasZs is
 * set and step is 2.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseLayout
{
    //绘制面板相关
    private Button plot_area_back_step;
    private Button plot_area_next_step;
    private Button plot_area_skip;

    private ImageView plotToolIv;        //地域工具图标
    private View ToolView;               //地域编辑工具view
    private View mouldView;
    private ImageView iv_map_pan;        //地图平移
    private ImageView iv_adjust_point;     //调整点
    private ImageView iv_adjust_len;          //调整边长
    private ImageView iv_adjust_angle;    //调整角度
    private ImageView iv_adjust_whole;    //调整整体
    private ImageView iv_two_length;       //两点边长
    private ImageView iv_length_angle;    //边长和角度定点
    private ImageView iv_rotate_whole;     //整体旋转
    private ImageView iv_turn_direction;   //转变方向
    private ImageView iv_redraw;           //重新绘制
    private View rotateClockwiseView;      //顺时针旋转固定角度
    private View rotateAntiClockwiseView;  //逆时针旋转固定角度

    private View closeAdjustView;            // 关闭调整
    private TapDetector mNewPolygonOverlay = null;
    public VectorLayer m_layerPoint = null;
    ArrayList<MapPos> m_pointList = null;

    private List<MapPos> twoLengthPoses = new ArrayList<MapPos>();
    private List<Point> twoLengthPoints = new ArrayList<Point>();
    private List<Line> twoLengthLines = new ArrayList<Line>();

    private Projection m_proj;
    private boolean mIsDrawMould = false;//是否绘制模版
    private boolean canPanMap=false;      //地图能否平移
    private boolean hasZs = false;
    private int step = 1;//当前步骤，默认为1

    /**********************************初始化地域编辑工具条**********************************/
    private void initToolClick() {
        plotToolIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tool icon and the expanded toolbar replace each other on screen.
                plotToolIv.setVisibility(View.GONE);
                ToolView.setVisibility(View.VISIBLE);
            }
        });

        closeAdjustView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //所有调整关闭
                quitAdjust(true);
                // Button visibility is decided from isAdusting() after quitAdjust(true) rather
                // than assumed.
                if (isAdusting()) {
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                }
                else {
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    // Skip is only offered when hasZs is set and the flow is on step 2. The same
                    // rule is repeated in every handler below.
                    if(hasZs && step == 2) {
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }
                    else {
                        plot_area_skip.setVisibility(View.GONE);
                    }
                }
            }
        });

        //地图平移
        iv_map_pan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-length picking is ended before another tool takes over map clicks.
                quitTwoLength();
                // Each click flips panning, and the icon's selected state mirrors the flag.
                canPanMap = !canPanMap;
                iv_map_pan.setSelected(canPanMap);
                Log.i("haha", "canPan: " + canPanMap);
            }
        });

        //调整点
        iv_adjust_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // adjustPoint() can leave adjust mode either on or off, so the buttons follow
                // isAdusting() afterwards instead of assuming a state.
                adjustPoint();
                if (isAdusting()) {
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    // The template overlay is hidden during an adjustment only when a template is
                    // being drawn.
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.GONE);
                }
                else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step == 2) {
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }
                    else {
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.VISIBLE);
                }
            }
        });

        //调整边长
        iv_adjust_len.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustLen();
                if (isAdusting()) {
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.GONE);
                }
                else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step == 2) {
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }
                    else {
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.VISIBLE);
                }
            }
        });

        //调整角度
        iv_adjust_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustAngle();
                if (isAdusting()) {
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.GONE);
                }
                else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step == 2) {
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }
                    else {
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.VISIBLE);
                }
            }
        });

        //调整整体
        iv_adjust_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustWhole();
                if (isAdusting()) {
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.GONE);
                }
                else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step == 2) {
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }
                    else {
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.VISIBLE);
                }
            }
        });

        //整体旋转
        iv_rotate_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole();
                if (isAdusting()) {
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.GONE);
                }
                else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step == 2) {
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }
                    else {
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.VISIBLE);
                }
            }
        });

        //顺时针旋转5.1度
        rotateClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // Fixed step of 5.1 degrees per click. The anticlockwise button passes the same
                // value negated.
                rotateWhole((float) 5.1);
            }
        });
        //逆时针旋转5.1度
        rotateAntiClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole((float) -5.1);
            }
        });

        //重新绘制
        iv_redraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // Adjust mode is left before redrawing, and the step buttons are restored without
                // checking isAdusting().
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step == 2) {
                    plot_area_skip.setVisibility(View.VISIBLE);
                }
                else {
                    plot_area_skip.setVisibility(View.GONE);
                }
                redraw();
            }
        });

        //固定边长和角度
        iv_length_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // Any active adjustment is ended before the dialog adds a point, so the step
                // buttons return.
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step == 2) {
                    plot_area_skip.setVisibility(View.VISIBLE);
                }
                else {
                    plot_area_skip.setVisibility(View.GONE);
                }
                // onConfirm reads the last two entries, so fewer than two points would make those
                // get() calls fail.
                if(!CollectionUtil.isEmpty(m_pointList) && m_pointList.size() >= 2) {
                    LengthAngleDialog dialog = new LengthAngleDialog(mContext);
                    dialog.setListener(new LengthAngleDialog.LengthAngleListener() {
                        @Override
                        public void onConfirm(float width, float angle) {
                            // The new point extends from the second-to-last point (pos2) through
                            // the last point (pos1), using the entered angle and length in
                            // EPSG:4326. Swapping the arguments would measure from the wrong end.
                            MapPos pos1 = m_pointList.get(m_pointList.size() - 1);
                            MapPos pos2 = m_pointList.get(m_pointList.size() - 2);
                            MapPos changePos = CalculateUtil.twoPosAndAngleInDeg(pos2, pos1, angle, width, new EPSG4326());
                            // A null result adds nothing, so an invalid input leaves the point
                            // list unchanged.
                            if(changePos != null) {
                                clickMap(changePos, false, width, -1, angle, false);
                            }
                        }
                    });
                    dialog.show();
                    dialog.setDialogWidth(0.95);
                }
                else {
                    ToastUtil.showMsg(mContext, "请先生成至少两个点");
                }
            }
        });

        //两点边长
        iv_two_length.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No quitTwoLength() here, because this tool restarts two-length mode itself by
                // clearing its lists below.
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step == 2) {
                    plot_area_skip.setVisibility(View.VISIBLE);
                }
                else {
                    plot_area_skip.setVisibility(View.GONE);
                }
                ToastUtil.showMsgInCenterLong(mContext, "请绘制三点，前后为起始点，中间为方向参考点");
                // Each use of the tool starts with no picks, points or lines from an earlier
                // session.
                twoLengthPoses.clear();
                twoLengthPoints.clear();
                twoLengthLines.clear();
                // Map taps must be enabled so the user can place the three reference points.
                mNewPolygonOverlay.setSingleTap(true);
                mNewPolygonOverlay.setClickEnabled(true);
                // This replaces any listener already on m_layerPoint with one that records the
                // two-length picks.
                m_layerPoint.setVectorElementEventListener(
                        new VectorElementEventListener(){
                            @Override
                            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                                Log.i("layerTest", "onVectorElementClicked222: ");
                                // Only three picks are collected: start, direction reference, end.
                                // Later clicks are ignored until the tool is chosen again.
                                if(twoLengthPoints.size() < 3) {
                                    VectorElement ele = info.getVectorElement();
                                    if(ele instanceof Point) {
                                        Point tmpPnt = (Point)ele;
                                        // Every Point clicked on this layer must carry the
                                        // "key_point_index" metadata, or this lookup has nothing
                                        // to read.
                                        long index = tmpPnt.getMetaDataElement("key_point_index").getLong();
                                        // Picks are stored as WGS84 positions converted from map
                                        // coordinates through m_proj.
                                        addTwoLengthPos(PubDef.getPos84FromPosOnMap(m_proj, tmpPnt.getPos()), index);
                                    }
                                }
                                // The click is still handed to the default handling after being
                                // recorded.
                                return super.onVectorElementClicked(info);
                            }
                        }
                );
            }
        });

        //旋转方向
        iv_turn_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step == 2) {
                    plot_area_skip.setVisibility(View.VISIBLE);
                }
                else {
                    plot_area_skip.setVisibility(View.GONE);
                }
                // turnDirection() is only called with at least two points. With fewer, a toast is
                // shown and nothing changes.
                if(CollectionUtil.isEmpty(m_pointList) || m_pointList.size() < 2) {
                    ToastUtil.showMsg(mContext, "请先生成至少两个点");
                    return;
                }
                turnDirection();
            }
        });
    }
}
