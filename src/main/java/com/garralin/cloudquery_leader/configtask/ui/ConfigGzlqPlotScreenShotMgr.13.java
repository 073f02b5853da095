package com.garralin.cloudquery_leader.configtask.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PlotConfig;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.InputTwoLengthDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import map.tools.TapDetector;

public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {
    private static int DEFAULT = 113;//初始状态
    //地图上点击状态，现在是点击图斑了还是点击了非图斑区域
    static int POINT_IN_POLYGONS = 111;//点击了图班了
    static int POINT_IN_POINTLIST = 112;//点击了图斑外的区域
    private TapDetector mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    private Projection m_proj;

    private List<MapPos> twoLengthPoses = new ArrayList<>();
    private List<Point> twoLengthPoints = new ArrayList<>();
    private List<Line> twoLengthLines = new ArrayList<>();

    private boolean mIsDrawMould = false;
    private PolygonStyle polygonStyle;
    private PointStyle pointStyle;
    private LineStyle lastLineStyle;
    private PointStyle lastPointStyle;
    private Polygon selectPolygon;
    private Point selectPoint;
    private MapPos selectMapPos;
    private int selectPosIndex = -1;
    /**
     * Holds one of DEFAULT, POINT_IN_POLYGONS or POINT_IN_POINTLIST. The three values must stay
     * distinct.
     */
    int POINTIN = DEFAULT; // 可能点到的位置,POINTIN = POINT_IN_POLYGONS 或者 POINT_IN_POINTLIST 或者 DEFAULT

    private boolean hasZs; // 是否有指示点
    private boolean isShape1; // 是否是shape1，
    String polygonKey; // 图斑Id

    Map<String, GWMultiPolygon> polygons;


    private ImageView plotToolIv; // 拖动
    private ImageView drawSelfIv; // 自由画图
    private Button plot_area_back_step;//上一步
    private ImageView plotAreaIvRevoke; // 回退
    private Button plot_area_next_step;//下一步
    private Button plot_area_skip;//跳过
    private ImageView plotAreaIvLayer; // 落脚点

    private CardView plotAreaTip; // 图斑提示
    private TextView plotAreaTipTv; // 步骤提示
    private View plotAreaTipStep2Tv; // 步骤2 提示
    private LinearLayout plotAreaOperate; // 绘制、回退、下一步、跳过
    private ImageView new_plot_point_center_iv; // 绘图阶段的 中心点按钮

    private ImageView drawMouldIv; //绘制模板和规则图斑
    private ImageView deleteShapeIv; //删除图斑
    private ImageView iv_map_pan; //地图平移
    private View mouldView; //绘制模板视图-规则图斑
    private View rotateView;//转动按钮视图
    private View moveView;//整体平移视图
    private View ToolView;//更改图斑的大小、旋转、平移等工具视图；
    private ImageView iv_adjust_point; //调整坐标
    private ImageView iv_adjust_len; //调整边长
    private ImageView iv_adjust_angle; //摇动定边角
    private ImageView iv_adjust_whole; //图斑平移按钮
    private ImageView iv_rotate_whole; //图斑旋转按钮
    private boolean isGoneTipView = false;//是否隐藏tip
    private boolean canPanWhole = false;
    private boolean canPanPoint = false;
    private int needStep;
    private int step = 1;//步骤
    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();
    private String mj;
    private String kzxx;

    private class PolygonDeleteClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo info) {
            // Deletion by tap works only when no vertex or polygon is selected for adjustment.
            if (POINTIN != DEFAULT) return false;

            // The polygon key is read from the clicked element's "key_polygon_delete_id" metadata
            // and must match a key in polygons.
            String guid = info.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();

            if (polygons != null) {
                GWMultiPolygon polygon = polygons.get(guid);
                if (polygon != null) {
                    delGwMultiPolygon(polygon);
                    // Consuming the click keeps it from also reaching the map tap handling.
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Types 1 and 5 build a rectangle, 5 using the square variant of the dialog. Types 2, 3 and 4
     * build the other templates. Any other type does nothing.
     */
    private void newMould(int type) {
        if (type == 1) {
            if (PlotConfig.need_input_rectangle_length) {
                InputTwoLengthDialog twoLengthDialog = new InputTwoLengthDialog(mContext);
                twoLengthDialog.setListener(new InputTwoLengthDialog.LengthInputListener() {
                    @Override
                    public void onLengthsConfirmed(float length, float width) {
                        addNewRectangle(length, width);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                twoLengthDialog.show();
                // The width ratio is applied after show().
                twoLengthDialog.setWidthRatio(0.95);
            } else {
                addNewRectangle();
            }

        } else if (type == 2) {
            addNewCorner();
        } else if (type == 3) {
            addNewConvex();
        } else if (type == 4) {
            addNewSpill();
        } else if (type == 5) {
            if (PlotConfig.need_input_square_length) {
                InputTwoLengthDialog twoLengthDialog = new InputTwoLengthDialog(mContext, true);
                twoLengthDialog.setListener(new InputTwoLengthDialog.LengthInputListener() {
                    @Override
                    public void onLengthsConfirmed(float length, float width) {
                        addNewRectangle(length, width);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                twoLengthDialog.show();
                twoLengthDialog.setWidthRatio(0.95);
            } else {
                addNewRectangle();
            }
        }
    }

    // 按下时立即移动一次，按住超过500毫秒后持续移动
    private boolean onTouchMove(View v, MotionEvent e, int type) {
        long downTime = e.getDownTime();
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                movePoint(type);
                if (!v.isSelected()) {
                    v.setSelected(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Repeats are driven only by incoming ACTION_MOVE events after 500 ms, not by a
                // timer. A finger held perfectly still may not repeat.
                if (e.getEventTime() - downTime > 500) {
                    movePoint(type);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setSelected(false);
                break;
            default:
        }
        // Always consumes the event, so the view keeps getting MOVE and UP for the whole gesture.
        return true;
    }

    //退出调整
    private void quitAdjust(boolean isShowDrawTools) {
        if (selectPolygon != null) {
            selectPolygon.setStyle(polygonStyle);
        }
        canPanWhole = false;
        canPanPoint = false;
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        rotateView.setVisibility(View.GONE);
        moveView.setVisibility(View.GONE);
        if (isShowDrawTools) {
            plotToolIv.setVisibility(View.VISIBLE);
            ToolView.setVisibility(View.GONE);
        }
        if (!isGoneTipView) {
            plotAreaTip.setVisibility(View.VISIBLE);
        }
        // Restores the normal style of the selected vertex. The last vertex of the list gets
        // lastPointStyle instead. The selection state is reset only if a vertex index was actually
        // selected.
        if (POINTIN == POINT_IN_POINTLIST) {
            if (selectPosIndex != -1) {
                if (m_points.size() > 0 && selectPosIndex == m_points.size() - 1)
                    selectPoint.setStyle(lastPointStyle);
                else
                    selectPoint.setStyle(pointStyle);
                selectPosIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {
            if (selectPosIndex != -1) {
                // The selected vertex then belongs to the GWMultiPolygon stored under polygonKey,
                // so that entry must exist here.
                List<Point> points = polygons.get(polygonKey).getPoints();
                if (points.size() > 0 && selectPosIndex == points.size() - 1)
                    selectPoint.setStyle(lastPointStyle);
                else
                    selectPoint.setStyle(pointStyle);
                selectPosIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
        }
        // Swaps in pass-through listeners so taps on points and lines stop triggering adjustment.
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return super.onVectorElementClicked(info);
            }
        });
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return super.onVectorElementClicked(info);
            }
        });
        // The polygon layer goes back to tap-to-delete.
        m_layerPolygon.setVectorElementEventListener(new PolygonDeleteClickListener());
        // Map taps stay disabled while in template drawing mode.
        if (mIsDrawMould) {
            mNewPolygonOverlay.setClickEnabled(false);
        } else {
            mNewPolygonOverlay.setClickEnabled(true);
        }
    }

    private void quitTwoLength() {
        if (CollectionUtil.isNotEmpty(twoLengthPoints)) {
            for (Point p : twoLengthPoints) {
                m_vdsPoint.remove(p);
            }
            twoLengthPoints.clear();
        }
        if (CollectionUtil.isNotEmpty(twoLengthLines)) {
            for (Line line : twoLengthLines) {
                // Helper lines are removed from the point data source, the same one the helper
                // points use.
                m_vdsPoint.remove(line);
            }
            twoLengthLines.clear();
        }
        twoLengthPoses.clear();
        // Turns single-tap mode off on the tap overlay when leaving the two-length input.
        if (mNewPolygonOverlay.getSingleTap()) {
            mNewPolygonOverlay.setSingleTap(false);
        }
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return super.onVectorElementClicked(info);
            }
        });
    }


    /**
     * Redrawing currently just clears.
     */
    private void redraw() {
        clear();
    }

    private void refreshNextStepText() {
        // With three or more vertices the button offers to close the shape; otherwise it advances.
        if (CollectionUtil.isNotEmpty(m_pointList) && m_pointList.size() >= 3) {
            plot_area_next_step.setText("确认闭合");
        } else {
            plot_area_next_step.setText("下一步");
        }
    }

    private void refreshShape() {
        // isShape1 selects which stored shape field is sent. Missing or unparsable lon/lat fall
        // back to 0.0.
        String shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        // 刷新图斑信息
        mUiMgr.getMainLayoutMgr().refreshGzlqLayerDatas(
                StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0), StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0),
                shape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString(), mj, kzxx);
        mUiMgr.getMainLayoutMgr().refreshNavIcon();
        mUiMgr.getMainLayoutMgr().resetCloudIcon();
    }

    private void refreshStepView() {
        switch (step) {
            case 1:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.GONE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plot_area_skip.setVisibility(View.GONE);
                new_plot_point_center_iv.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                plotToolIv.setVisibility(View.GONE);
                iv_map_pan.setVisibility(View.GONE);
                ToolView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
                rotateView.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);
                plotAreaOperate.setVisibility(View.GONE);
                break;
            case 2:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step2));
                plotAreaTipTv.setVisibility(View.GONE);
                plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                // When step 2 is the last needed step the button reads "完成"; otherwise its text
                // depends on the vertex count.
                if (step == needStep) {
                    plot_area_next_step.setText("完成");
                } else {
                    refreshNextStepText();
                }
                // Skipping is offered only when indicator points exist.
                plot_area_skip.setVisibility(hasZs ? View.VISIBLE : View.GONE);

                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                new_plot_point_center_iv.setVisibility(View.GONE);

                plotToolIv.setVisibility(View.VISIBLE);
                iv_map_pan.setVisibility(View.VISIBLE);
                ToolView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
                rotateView.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);
                plotAreaOperate.setVisibility(View.VISIBLE);
                // Entering step 2 always leaves template mode and re-enables map taps.
                mIsDrawMould = false;
                mNewPolygonOverlay.setClickEnabled(true);
                drawSelfIv.setVisibility(View.GONE);
                deleteShapeIv.setVisibility(View.GONE);
                if (PlotConfig.need_mould) {
                    drawMouldIv.setVisibility(View.VISIBLE);
                } else {
                    drawMouldIv.setVisibility(View.GONE);
                }
                plotAreaIvRevoke.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Step 3 shows a different tip depending on whether indicator points exist, then
                // opens the info popup.
                plotAreaTipTv.setText(hasZs ? mContext.getString(R.string.tips_zjd_area_step3_zs) : mContext.getString(R.string.tips_zjd_area_step3_kz));
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plot_area_skip.setVisibility(View.GONE);

                new_plot_point_center_iv.setVisibility(View.GONE);
                plotToolIv.setVisibility(View.GONE);
                iv_map_pan.setVisibility(View.GONE);
                ToolView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
                rotateView.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);
                plotAreaOperate.setVisibility(View.GONE);

                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                showInfoPop();

                break;

        }
    }


    /**
     * Undoes the last tapped vertex. It drops the point, its marker, edges, distance labels and
     * angle labels. If three or more vertices remain, it redraws the closing edge and the angle
     * labels around the seam, then reshapes or removes the polygon.
     */
    final void revoke() {
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }
        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            changeNormalPointToLast();
        }
        if (m_tps_point != null && m_tps_point.size() > 0) {
            m_vdsLine.remove(m_tps_point.get(m_tps_point.size() - 1));
            m_tps_point.remove(m_tps_point.size() - 1);
        }
        // The newest edge and the closing edge back to the first vertex are both removed. The
        // closing edge is rebuilt further down if the shape stays closed.
        if (m_lines != null && m_lines.size() > 0) {
            int last = m_lines.size() - 1;
            m_vdsLine.remove(m_lines.get(last));
            m_lines.remove(last);
            if (last - 1 >= 0) {
                m_vdsLine.remove(m_lines.get(last - 1));
                m_lines.remove(last - 1);
            }
        }
        // Two distance labels go, one for each removed edge, so this block runs twice.
        if (m_texts_dist != null && m_texts_dist.size() > 0) {
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }
        if (m_texts_dist != null && m_texts_dist.size() > 0) {
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }
        // Three angle labels are dropped: the ones at the removed vertex and at its two
        // neighbours. The two that still exist are rebuilt below with their new neighbours.
        if (m_texts_angle != null && m_texts_angle.size() > 0) {
            int last = m_texts_angle.size() - 1;
            m_vdsLine.remove(m_texts_angle.get(last));
            m_vdsLine.remove(m_texts_angle.get(last - 1));
            m_vdsLine.remove(m_texts_angle.get(last - 2));
            m_texts_angle.remove(last);
            m_texts_angle.remove(last - 1);
            m_texts_angle.remove(last - 2);
        }
        // Re-closes the ring from the new last vertex to vertex 0 only when it still has at least
        // three vertices.
        if (m_pointList != null && m_pointList.size() > 2) {
            MapPos start = m_pointList.get(m_pointList.size() - 1);
            MapPos end = m_pointList.get(0);
            VectorElement line = MapUtil.getLine(m_proj, start, end, lastLineStyle);
            Text text_dist = getDistText(start, end);
            // Map type 3 drapes the line on terrain; every other type keeps it flat.
            if (((MainActivity) mContext).getMapType() == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }
            ((ArrayList) m_lines).add(line);
            m_texts_dist.add(text_dist);
            m_vdsLine.add(line);
            m_vdsLine.add(text_dist);

            // The indices wrap with modulo. With 4 vertices, last = 2 gives posi = 3, posc = 2,
            // posj = 0, the angle at vertex 2.
            int last = m_pointList.size() - 2;
            MapPos posi = m_pointList.get((last + 1) % m_pointList.size());
            MapPos posc = m_pointList.get(last);
            MapPos posj = m_pointList.get((last + 2) % m_pointList.size());
            Text text_angle = getAngleText(new EPSG4326(), posi, posc, posj, last);
            m_texts_angle.add(text_angle);
            m_vdsLine.add(text_angle);

            // Same as above for the new last vertex. With 4 vertices, last = 3 gives posi = 0,
            // posc = 3, posj = 1.
            last = m_pointList.size() - 1;
            posi = m_pointList.get((last + 1) % m_pointList.size());
            posc = m_pointList.get(last);
            posj = m_pointList.get((last + 2) % m_pointList.size());
            text_angle = getAngleText(new EPSG4326(), posi, posc, posj, last);
            m_texts_angle.add(text_angle);
            m_vdsLine.add(text_angle);
        }
        if (m_polygon != null) {
            // Polygon poses are converted from WGS84 to map coordinates. Below three vertices the
            // polygon and its area label are removed and nulled, so later code must null-check
            // m_polygon.
            if (m_pointList.size() >= 3) {
                MapPosVector listPos = new MapPosVector();
                for (MapPos point : m_pointList) {
                    listPos.add(PubDef.getPosOnMapFrom84(m_proj, point));
                }
                m_polygon.setPoses(listPos);
                m_text_area.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(m_pointList)));
                m_text_area.setText(getAreaTextStr(m_pointList));
            } else {
                m_vdsPolygon.remove(m_polygon);
                m_vdsPolygon.remove(m_text_area);
                m_polygon = null;
                m_text_area = null;
            }
        }
        refreshNextStepText();
    }

}
