package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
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

import overlay.NewPolygonOverlay;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    /**
     * Distinct markers for POINTIN, which records where the selected vertex lives. DEFAULT means
     * nothing is selected.
     */
    private static int DEFAULT = 113;
    static int POINT_IN_POINTLIST = 112;
    static int POINT_IN_POLYGONS = 111;
    private View ToolView;
    private ImageView deleteShapeIv;
    private ImageView drawMouldIv;
    private ImageView drawSelfIv;
    private boolean hasZs;
    private boolean isGoneTipView;
    private boolean isShape1;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_whole;
    private ImageView iv_map_pan;
    private ImageView iv_rotate_whole;
    private PointStyle lastPointStyle;
    LineStyle lineStyle;
    private View mouldView;
    private View moveView;
    private int needStep;
    private ImageView new_plot_point_center_iv;
    private ImageView plotAreaIvLayer;
    private ImageView plotAreaIvRevoke;
    private LinearLayout plotAreaOperate;
    private CardView plotAreaTip;
    private View plotAreaTipStep2Tv;
    private TextView plotAreaTipTv;
    private ImageView plotToolIv;
    private Button plot_area_back_step;
    private Button plot_area_next_step;
    private PointStyle pointStyle;
    String polygonKey;
    private PolygonStyle polygonStyle;
    Map<String, GWMultiPolygon> polygons;
    private View rotateView;
    private MapPos selectMapPos;
    private Point selectPoint;
    private Polygon selectPolygon;
    private SignResultReceiver signResultReciver;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    ArrayList<MapPos> m_pointList = null;
    ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    private boolean mIsDrawMould = false;
    private int selectPosIndex = -1;
    int POINTIN = ConfigZjdCompPlotAreaMgr.DEFAULT;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;
    private int step = 1;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();
    private Projection m_proj;

    /**
     * Leaves every adjust mode and clears the vertex selection. When showTool is true, it also
     * collapses the tool panel back to its button.
     */
    private void quitAdjust(boolean showTool) {
        if(selectPolygon != null){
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

        if(showTool){
            plotToolIv.setVisibility(View.VISIBLE);
            ToolView.setVisibility(View.GONE);
        }
        if(!isGoneTipView){
            plotAreaTip.setVisibility(View.VISIBLE);
        }

        // The selected vertex gets its style back. The tail vertex of the list it came from uses
        // lastPointStyle, and every other vertex uses pointStyle. Selection is cleared only when
        // an index was set, and POINTIN then returns to DEFAULT.
        if (POINTIN == POINT_IN_POINTLIST) {
            if(selectPosIndex != -1){
                if(m_points.size() > 0 && selectPosIndex == m_points.size() - 1){
                    selectPoint.setStyle(lastPointStyle);
                }else{
                    selectPoint.setStyle(pointStyle);
                }
                selectPosIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {
            if(selectPosIndex != -1){
                // Vertices come from the polygon under polygonKey, not from the outline being
                // drawn.
                List<Point> points = polygons.get(polygonKey).getPoints();
                if(points.size() > 0 && selectPosIndex == points.size() - 1){
                    selectPoint.setStyle(lastPointStyle);
                }else{
                    selectPoint.setStyle(pointStyle);
                }
                selectPosIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
        }
        // Puts back the default listeners: a pass-through for lines and delete-on-click for
        // polygons.
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener(){
            @Override
            public boolean onVectorElementClicked(
                    VectorElementClickInfo vectorElementClickInfo) {
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });
        m_layerPolygon.setVectorElementEventListener(new PolygonDeleteClickListener());

        // Overlay clicks stay off while drawing from a mould.
        if(!mIsDrawMould){
            mNewPolygonOverlay.setClickEnabled(true);
        }else{
            mNewPolygonOverlay.setClickEnabled(false);
        }
    }
    private class PolygonDeleteClickListener extends VectorElementEventListener
    {
        @Override
        public boolean onVectorElementClicked(
                VectorElementClickInfo vectorElementClickInfo) {
            // Deletion by click only happens when no vertex is selected. While adjusting a point,
            // the click is left unhandled.
            if(POINTIN != DEFAULT){
                return false;
            }
            String k = vectorElementClickInfo.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
            if(polygons != null){
                GWMultiPolygon polygon = polygons.get(k);
                if(polygon != null){
                    delGwMultiPolygon(polygon);
                    // Returns true only after a polygon was actually deleted.
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * isShape1 picks which stored shape field is sent. Longitude and latitude are parsed with 0.0
     * passed as the fallback.
     */
    private void refreshShape() {
        String shapeKey = "";
        if(isShape1){
            shapeKey = tuBanKeyValue.get("f_shape1");
        }else{
            shapeKey = tuBanKeyValue.get("f_shape");
        }
        mUiMgr.getMainUi().refreshZjdLayerDatas(
                StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0.0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0.0),
                shapeKey,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
        mUiMgr.getMainUi().refreshNavIcon();
        mUiMgr.getMainUi().resetCloudIcon();
    }

    /**
     * Step 1 shows only the center marker and layer control. Step 2 shows the drawing tools. Step
     * 3 hides the tools and opens the info popup.
     */
    private void refreshStepView() {
        if (step == 1) {
            plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
            plotAreaTipTv.setVisibility(View.VISIBLE);
            plotAreaTipStep2Tv.setVisibility(View.GONE);
            plot_area_back_step.setVisibility(View.GONE);
            plot_area_next_step.setVisibility(View.VISIBLE);
            plot_area_next_step.setText("下一步");

            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            plotAreaIvLayer.setVisibility(View.VISIBLE);

            plotToolIv.setVisibility(View.GONE);
            iv_map_pan.setVisibility(View.GONE);
            ToolView.setVisibility(View.GONE);
            moveView.setVisibility(View.GONE);
            rotateView.setVisibility(View.GONE);
            mouldView.setVisibility(View.GONE);
            plotAreaOperate.setVisibility(View.GONE);
        } else if (step == 2) {
            plotAreaTipTv.setVisibility(View.GONE);
            plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
            plot_area_back_step.setVisibility(View.VISIBLE);
            plot_area_next_step.setVisibility(View.VISIBLE);
            // On step 2 the button reads "完成" only when step 2 is the final step required.
            if(step == needStep){
                plot_area_next_step.setText("完成");
            }else{
                plot_area_next_step.setText("下一步");
            }


            plotAreaIvLayer.setVisibility(View.INVISIBLE);
            new_plot_point_center_iv.setVisibility(View.GONE);
            plotToolIv.setVisibility(View.VISIBLE);
            iv_map_pan.setVisibility(View.VISIBLE);
            ToolView.setVisibility(View.GONE);
            moveView.setVisibility(View.GONE);
            rotateView.setVisibility(View.GONE);
            mouldView.setVisibility(View.GONE);

            plotAreaOperate.setVisibility(View.VISIBLE);
            // Entering step 2 always resets to free drawing with overlay clicks on, whatever mode
            // was left earlier.
            mIsDrawMould = false;
            mNewPolygonOverlay.setClickEnabled(true);
            drawSelfIv.setVisibility(View.GONE);
            deleteShapeIv.setVisibility(View.GONE);
            drawMouldIv.setVisibility(View.VISIBLE);
            plotAreaIvRevoke.setVisibility(View.VISIBLE);

        } else if (step == 3) {
            if(hasZs){
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_zs));
            }else{
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_kz));
            }
            plotAreaTipTv.setVisibility(View.VISIBLE);
            plotAreaTipStep2Tv.setVisibility(View.GONE);
            plot_area_back_step.setVisibility(View.VISIBLE);
            plot_area_next_step.setVisibility(View.VISIBLE);
            plot_area_next_step.setText("下一步");

            new_plot_point_center_iv.setVisibility(View.GONE);
            plotAreaIvLayer.setVisibility(View.INVISIBLE);
            plotToolIv.setVisibility(View.GONE);

            iv_map_pan.setVisibility(View.GONE);
            ToolView.setVisibility(View.GONE);
            moveView.setVisibility(View.GONE);
            rotateView.setVisibility(View.GONE);
            mouldView.setVisibility(View.GONE);
            plotAreaOperate.setVisibility(View.GONE);
            showInfoPop();
        }
    }

    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        IntentFilter intentFilter = new IntentFilter("com.leader.sign_result");
        // The flags argument exists only from API 33. RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(signResultReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(signResultReciver, intentFilter);
        }
    }
    class SignResultReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                // -1 is the default used when REQUESTCODE is absent, so such broadcasts are
                // ignored.
                if(requestCode == -1){
                    return;
                }

                // Results that arrive while no info popup exists are dropped.
                if(infoPop != null){
                    infoPop.onSignResult(requestCode, sign);
                }
            }
        }

    }
    /**
     * Undoes the last vertex. With a closed outline of n points, the last point touches two edges:
     * the one coming in from point n-2 and the closing edge back to point 0. It also touches three
     * angles: at itself, at point n-2 and at point 0. All of these are removed, and then the
     * closing edge and the two end angles are rebuilt for the shorter outline.
     */
    private void revoke() {
        if(m_pointList != null && m_pointList.size() > 0){
            m_pointList.remove(m_pointList.size() - 1);
        }

        if(m_points != null && m_points.size() > 0){
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);

            changeNormalPointToLast();

        }
        if(m_tps_point != null && m_tps_point.size() > 0){
            m_vdsLine.remove(m_tps_point.get(m_tps_point.size() - 1));
            m_tps_point.remove(m_tps_point.size() - 1);
        }

        if(m_lines != null && m_lines.size() > 0){
            int size = m_lines.size();
            m_vdsLine.remove(m_lines.get(size - 1));
            m_lines.remove(size - 1);
            // The second-to-last line is the closing edge. It is removed after the last line, so
            // the higher index is taken out first and the lower one stays valid.
            if(size >= 2){
                m_vdsLine.remove(m_lines.get(size - 2));
                m_lines.remove(size - 2);
            }
        }

        if(m_texts_dist != null && m_texts_dist.size() > 0){
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }
        // Removed a second time because two edges, and so two distance labels, went with the
        // point.
        if(m_texts_dist != null && m_texts_dist.size() > 0){
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }

        if(m_texts_angle != null && m_texts_angle.size() > 0){
            // Removal runs from the highest index down so that no index shifts before it is used.
            // This block assumes at least three angle labels are present.
            int size = m_texts_angle.size();
            m_vdsLine.remove(m_texts_angle.get(size - 1));
            m_vdsLine.remove(m_texts_angle.get(size - 2));
            m_vdsLine.remove(m_texts_angle.get(size - 3));
            m_texts_angle.remove(size - 1);
            m_texts_angle.remove(size - 2);
            m_texts_angle.remove(size - 3);
        }

        // rebuild the closing edge and the angles at its two ends
        if(m_pointList != null && m_pointList.size() > 2){
            MapPos startPs = m_pointList.get(m_pointList.size() - 1);
            MapPos endPs = m_pointList.get(0);

            Line line = MapUtil.getLine(m_proj, startPs, endPs, lineStyle);
            Text dist = getDistText(startPs, endPs);

            if(((MainActivity)mContext).getMapType() == 3) {
                line.attachTerrain(true);
            }else{
                line.attachTerrain(false);
            }
            m_lines.add(line);
            m_texts_dist.add(dist);
            m_vdsLine.add(line);
            m_vdsLine.add(dist);

            // Example with 4 points left: i = 2 gives the angle at point 3 between points 2 and 0.
            // i = 3 then wraps to the angle at point 0 between points 3 and 1. Angles at middle
            // vertices did not change and are kept.
            int i = m_pointList.size() - 2;
            MapPos secondMapPos = m_pointList.get((i + 1) % m_pointList.size());
            MapPos firstMapPos = m_pointList.get(i);
            MapPos thirdMapPos = m_pointList.get((i + 2) % m_pointList.size());
            Text angleText = getAngleText(new EPSG4326(), secondMapPos, firstMapPos, thirdMapPos, i);
            m_texts_angle.add(angleText);
            m_vdsLine.add(angleText);

            i = m_pointList.size() - 1;
            secondMapPos = m_pointList.get((i + 1) % m_pointList.size());
            firstMapPos = m_pointList.get(i);
            thirdMapPos = m_pointList.get((i + 2) % m_pointList.size());
            angleText = getAngleText(new EPSG4326(), secondMapPos, firstMapPos, thirdMapPos, i);
            m_texts_angle.add(angleText);
            m_vdsLine.add(angleText);
        }

        if(m_polygon != null){
            // Below three points there is no area, so the fill and its area label are dropped and
            // nulled. A later step then has to create them again.
            if(m_pointList.size() >= 3){
                MapPosVector posOnMap = new MapPosVector();
                for(MapPos pos : m_pointList){
                    posOnMap.add(PubDef.getPosOnMapFrom84(m_proj, pos));
                }
                m_polygon.setPoses(posOnMap);

                m_text_area.setPos(PubDef.getPosOnMapFrom84(m_proj,getAreaTextPos(m_pointList)));
                m_text_area.setText(getAreaTextStr(m_pointList));
            }else{
                m_vdsPolygon.remove(m_polygon);
                m_vdsPolygon.remove(m_text_area);
                m_polygon = null;
                m_text_area = null;
            }
        }
    }
}
