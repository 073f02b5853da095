package com.garralin.cloudquery_leader.cloud;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.CoordinateInputFragment;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.location2.LocationOverlay;
import map.tools.TapDetector;

/**
 * This class drives the cloud query screen: stand point (mType 1), polygon drawing (mType 2) and
 * multi-point query (mType 3). It keeps the in-progress vertices, the saved polygons and a vertex
 * adjust mode that moves one selected vertex at a time.
 */
public class NewCloudMgr2 extends BaseLayout {
    private ViewGroup mNewCloudLayout;
    private View backView;
    private View tipView;
    private ImageView iv_tip_close;
    private View tipView2;
    private ImageView iv_tip_close2;
    private ImageView iv_tip_close4;
    private ImageView iv_multiple_tb_point;
    private ImageView iv_stand_point;
    private ImageView iv_layer;
    private ImageView iv_input_coord_group;
    private ImageView iv_revoke;
    private ImageView iv_adjust;
    private LinearLayout title_multiple_tb;
    private ImageView title_indoorloc_toggle;
    private View advCheckView;
    private ImageView iv_clear;
    private ImageView iv_multipolygon;
    private ImageView iv_auto_add_point;

    private boolean mIsSendLocatePoint = false;
    private TapDetector mNewPolygonOverlay = null; // 多边形标点图层

    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;

    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;

    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;

    // 多边形拐点选中需要使用的变量
    private MapPos selectMapPos; // 从地图上得到的位置
    private Point selectPoint; // 选中的拐点
    private PointStyle selectPointStyle; // 选中的拐点样式
    private PointStyle pointStyle; // 普通拐点图标
    private PointStyle lastPointStyle; // 最后一个拐点图标
    /**
     * A value of -1 means no vertex is selected. Otherwise it indexes either m_points or a saved
     * polygon's points, depending on POINTIN.
     */
    private int selectIndex = -1;
    private static int POINT_IN_POLYGONS = 111; // 点到多边形
    private static int POINT_IN_POINTLIST = 112; // 点到当前绘制中的点
    private static int DEFAULT = 113; // 默认
    private int POINTIN = DEFAULT;
    private View tipView4;
    private TextView tv_tip4;
    private View ly_view_move;
    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private boolean isCover; // 判断新绘制的多边形是否相交
    private boolean isIllegal; // 判断新绘制的多边形是否合法
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isGoneTipView3;
    private boolean isMultiple; // 是否多点查询
    private List<GeoPoint> geoPoints;
    private Button btn_analyse;
    private Button btn_result;
    private Button btn_send;
    private boolean mNeedAdv = true;
    private ImageView pointView;

    private Handler mHandler;
    private Map<String, CloudPolygon> polygons;
    private String polygonKey;
    private Projection m_proj;
    private MapView mMapView;
    private LocationOverlay myLocationOverlay;

    private int mFromTag;

    /**
     * setData changes this value. The stand-point, drawing and multi-point branches check it
     * before they act.
     */
    private int mType; // 1--标点  2--绘制  3--多点查询
    private View operateView;

    /**
     * This method dereferences every view field, so all of them must already be assigned when it
     * runs.
     */
    private void initClick() {
        // 返回
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // 关闭标点提示
        iv_tip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });
        iv_tip_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });
        // 关闭多点查询提示
        iv_tip_close4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView4.setVisibility(View.GONE);
                iv_multiple_tb_point.setVisibility(View.GONE);
            }
        });
        // 图层切换
        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        // 输入坐标绘制
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adjust mode replaces the map and vertex listeners. Every editing action is
                // refused until the user leaves it through iv_move_close.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    clear();
                    isMultiple = false;
                    geoPoints.clear();
                    FragmentManager fragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
                    CoordinateInputFragment coordinateInputFragment = new CoordinateInputFragment();
                    coordinateInputFragment.setContext(mContext);
                    coordinateInputFragment.show(fragmentManager, "");
                    coordinateInputFragment.setListener(new CoordinateInputFragment.DrawClickListener() {
                        @Override
                        public void onDrawClicked(String coor) {
                            // Either an ASCII or a full-width semicolon separates polygons. For
                            // example "a;b" gives two segments, each drawn as its own polygon.
                            // Text with no semicolon takes the single-polygon branch.
                            String[] coors = coor.split(";|；");
                            if (coors.length > 1) { // 识别到多个多边形
                                for (int i = 0; i < coors.length; i++) {
                                    List<MapPos> list = new ArrayList<>();
                                    boolean formatCoor = formatCoor(coors[i], list);
                                    // A segment that fails to parse ends all processing right
                                    // away. The dialog stays open because dismiss() is never
                                    // reached.
                                    if (!formatCoor) return;
                                    // Stand-point mode is switched to drawing mode before vertices
                                    // are fed in, because clickMap adds points to the current
                                    // drawing.
                                    if (mType == 1) {
                                        setData(2, mFromTag);
                                    }
                                    boolean isBreak = false;
                                    for (int j = 0; j < list.size(); j++) {
                                        clickMap(list.get(j));
                                        // Adding stops at the first vertex that sets isCover or
                                        // isIllegal. isBreak also skips every remaining segment.
                                        // Control then reaches dismiss and the delayed warning.
                                        if (isCover || isIllegal) {
                                            isBreak = true;
                                            break;
                                        }
                                    }
                                    if (isBreak) break;
                                    if (m_pointList.size() > 0) zoomToBound(m_pointList);
                                    // A segment that does not form a polygon stops the loop
                                    // without closing the dialog, unless it is the last segment.
                                    // The last segment is left as an unfinished drawing.
                                    if (!checkIsPolygon()) {
                                        if (i != coors.length - 1) return;
                                    } else {
                                        // The finished polygon is saved before the next segment's
                                        // vertices are added.
                                        savePolygon();
                                    }
                                }
                            } else {
                                List<MapPos> list = new ArrayList<>();
                                boolean formatCoor = formatCoor(coor, list);
                                if (!formatCoor) return;
                                // 仅有一个点时，默认为标点
                                if (list.size() == 1) {
                                    mIsSendLocatePoint = false;
                                    if (mType == 2) {
                                        setData(1, mFromTag);
                                    }
                                    ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(m_proj, list.get(0)), 0.5f);
                                } else {
                                    if (mType == 1) {
                                        setData(2, mFromTag);
                                    }
                                    for (int i = 0; i < list.size(); i++) {
                                        clickMap(list.get(i));
                                        // In the single-polygon case only isIllegal stops adding
                                        // vertices. isCover still produces its warning afterwards.
                                        if (isIllegal) {
                                            break;
                                        }
                                    }
                                    if (m_pointList.size() > 0) zoomToBound(m_pointList);
                                }
                            }
                            coordinateInputFragment.dismiss();
                            // The flags are read 500 ms later, after the dialog has been
                            // dismissed, and a warning appears for each one that is set.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCover) {
                                        ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形相交");
                                    }
                                    if (isIllegal) {
                                        ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形不合法");
                                    }
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
        // 点击坐标输入提示
        tipView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });
        // 撤销上一个点
        iv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    revoke();
                }
            }
        });
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_stand_point.callOnClick();
            }
        });
        // 标点
        iv_stand_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    // Both entry points are disabled so the locate flow cannot start twice. Each
                    // early return below enables them again.
                    iv_stand_point.setEnabled(false);
                    tipView.setEnabled(false);
                    clear();
                    isMultiple = false;
                    geoPoints.clear();
                    mIsSendLocatePoint = true;
                    if (mIsSendLocatePoint) { // 手动标点
                        mType = 1;
                        isGoneTipView = false;
                        isGoneTipView2 = false;
                        isGoneTipView3 = false;
                        operateView.setVisibility(View.GONE);
                        iv_adjust.setVisibility(View.GONE);
                        pointView.setVisibility(View.GONE);
                        // 查询前获取一次MyLocationOverlay
                        if (myLocationOverlay == null) {
                            myLocationOverlay = mApp.getMyLocationOverlay();
                        }
                        //获取定位点
                        GeoPoint geoPoint;
                        if (myLocationOverlay != null) {
                            geoPoint = myLocationOverlay.getCurrentPoint();
                        } else {
                            geoPoint = null;
                        }
                        // A latitude or longitude of exactly 0 in E6 units counts as "no fix yet".
                        if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
                            ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            return;
                        } else if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60 * 1000) {
                            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            return;
                        }
                        pointView.setVisibility(View.VISIBLE);
                        // The zoom and the focus animation both take 1.5 s. The 1500 ms delay
                        // below makes newAddCloudInfos run once the camera has settled on the
                        // location.
                        mMapView.setZoom(16,1.5f);
                        mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,geoPoint), 1.5f);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                newAddCloudInfos();
                            }
                        }, 1500);
                    } else {
                        setData(1, mFromTag); // 切换到标点（手动标点）
                        iv_stand_point.setEnabled(true);
                        tipView.setEnabled(true);
                    }
                }
            }
        });
        iv_multiple_tb_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multi-point query needs an online login and a network connection. Both are
                // checked before the adjust-mode guard.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                // 先判断网络连接状态
                boolean right = ConnectUtil.isNetworkConnected(mContext);
                if(!right) {
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    ToastUtil.showMsgLongTime(mContext,"请选择单个或多个位置并发送图斑查询！");
                    isMultiple = true;
                    geoPoints.clear();
                    clear();
                    setData(3, mFromTag); // 切换到多点查询
                }
            }
        });
        tv_tip4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_multiple_tb_point.callOnClick();
            }
        });
        title_multiple_tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                // 先判断网络连接状态
                boolean right = ConnectUtil.isNetworkConnected(mContext);
                if(!right) {
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    // isMultiple is flipped here. Leaving multi-point returns to drawing (mType
                    // 2), and entering it switches to mType 3. In both directions the selection
                    // and the drawing are cleared first.
                    if (isMultiple) {// 单点
                        isMultiple = false;
                        title_indoorloc_toggle.setImageResource(R.drawable.toggle_off);
                        geoPoints.clear();
                        clear();
                        setData(2, mFromTag); // 切换到绘制
                        ToastUtil.showMsgLongTime(mContext,"请绘制图形进行图斑查询！");
                    } else { // 多点
                        isMultiple = true;
                        title_indoorloc_toggle.setImageResource(R.drawable.toggle_on);
                        geoPoints.clear();
                        clear();
                        setData(3, mFromTag);
                        // Only entry into multi-point mode fetches the polygons from the network.
                        getNetPolygons();
                        ToastUtil.showMsgLongTime(mContext,"请选择单个或多个位置进行图斑查询！");
                    }
                }
            }
        });
        // 清除
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        // 云查询发送操作
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    if (isMultiple) { // 多点
                        // Multi-point sending needs at least one selected location. The send
                        // starts from the first entry of geoPoints.
                        if (geoPoints.size() == 0) {
                            ToastUtil.showMsgLongTime(mContext,"请选择多个位置并发送图斑查询！");
                        } else {
                            sendMultipleTbCloudInfos(geoPoints.get(0), 0, 1);
                        }
                    } else {
                        newAddCloudInfos();
                    }
                }
            }
        });
        // 结果
        btn_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    // Showing results tears the drawing down completely. The tap overlay is
                    // disabled before its reference is dropped, and the three vector layers are
                    // removed from the map and nulled with their data sources. Anything that draws
                    // afterwards must build them again.
                    hiddenLayout();
                    if (mNewPolygonOverlay != null) {
                        mNewPolygonOverlay.setClickEnabled(false);
                        mNewPolygonOverlay = null;
                    }
                    m_pointList = null;
                    m_points = null;
                    m_lines = null;
                    m_texts_distance = null;
                    m_polygon = null;
                    m_text = null;
                    geoPoints.clear();

                    iv_adjust.setSelected(false);
                    selectIndex = -1;
                    selectPoint = null;
                    selectMapPos = null;

                    if (null != m_layerPoint) {
                        ((MainActivity) mContext).getMapView().getLayers()
                                .remove(m_layerPoint);
                        m_layerPoint = null;
                        m_vdsPoint = null;
                    }
                    if (null != m_layerLine) {
                        ((MainActivity) mContext).getMapView().getLayers()
                                .remove(m_layerLine);
                        m_layerLine = null;
                        m_vdsLine = null;
                    }
                    if (null != m_layerPolygon) {
                        ((MainActivity) mContext).getMapView().getLayers()
                                .remove(m_layerPolygon);
                        m_layerPolygon = null;
                        m_vdsPolygon = null;
                    }
                    if (polygons != null) {
                        polygons.clear();
                    }
                    mUiMgr.getCloudResultMgr().showLayout();
                }
            }
        });
        // 图斑查询分析
        btn_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    showAnalysePopuoWindow(mNewCloudLayout);
                }
            }
        });
        advCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNeedAdv = !mNeedAdv;
                refreshAdvCheck(mNeedAdv);
            }
        });
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!iv_adjust.isSelected()) {
                    // Adjusting needs either a saved polygon or at least one vertex of the polygon
                    // being drawn.
                    if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
                        ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                    } else {
                        iv_adjust.setSelected(true);
                        ly_view_move.setVisibility(View.VISIBLE);
                        // Entering adjust mode hides the mode and layer buttons, so the only way
                        // back is the close button of the move panel.
                        iv_adjust.setVisibility(View.GONE);
                        tipView.setVisibility(View.GONE);
                        iv_stand_point.setVisibility(View.GONE);
                        if (mType == 2) {
                            iv_stand_point.setVisibility(View.GONE);
                            tipView2.setVisibility(View.GONE);
                            iv_input_coord_group.setVisibility(View.GONE);
                        }
                        iv_layer.setVisibility(View.GONE);

                        // 将之前对点的大小缩放改回来
                        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                            @Override
                            public boolean onVectorElementClicked(VectorElementClickInfo vectorclickInfo) {
                                VectorElement vectorElement = vectorclickInfo.getVectorElement();
                                Geometry geometry = vectorElement.getGeometry();
                                MapPos mapPos = geometry.getCenterPos();
                                MapPos tempPos = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
                                // POINTIN records where the previous selection came from.
                                // POINT_IN_POINTLIST means the polygon being drawn,
                                // POINT_IN_POLYGONS means a saved polygon under polygonKey. It
                                // decides which list gets the restored point.
                                if (POINTIN == POINT_IN_POINTLIST) {
                                    if (selectIndex != -1) {
                                        MapPos selectPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                                        // 判断是点还是多边形的线点
                                        Point point;
                                        // The last vertex of the sequence keeps lastPointStyle so
                                        // that it still looks different from the others after
                                        // deselection.
                                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                            point = new Point(selectPos, lastPointStyle);
                                        } else {
                                            point = new Point(selectPos, pointStyle);
                                        }
                                        // The point is swapped in both the data source and the
                                        // list at the same index, so that m_points stays aligned
                                        // position by position with m_pointList.
                                        m_vdsPoint.remove(selectPoint);
                                        m_points.remove(selectIndex);
                                        m_vdsPoint.add(point);
                                        m_points.add(selectIndex, point);
                                    }
                                } else if (POINTIN == POINT_IN_POLYGONS) {
                                    if (polygons != null && polygons.size() > 0) {
                                        CloudPolygon cloudPolygon = polygons.get(polygonKey);
                                        if (selectIndex != -1) {
                                            MapPos selectPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                                            // 判断是点还是多边形的线点
                                            Point point;
                                            if (cloudPolygon.getPoints().size() > 0 && selectIndex == cloudPolygon.getPoints().size() - 1) {
                                                point = new Point(selectPos, lastPointStyle);
                                            } else {
                                                point = new Point(selectPos, pointStyle);
                                            }
                                            m_vdsPoint.remove(selectPoint);
                                            cloudPolygon.getPoints().remove(selectIndex);
                                            m_vdsPoint.add(point);
                                            cloudPolygon.getPoints().add(selectIndex, point);
                                        }
                                    }
                                }
                                // Reset before searching, so that a tap that matches no vertex
                                // leaves nothing marked as selected.
                                POINTIN = DEFAULT;
                                for (int i = 0; i < m_pointList.size(); i++) {
                                    if (tempPos.toString().equals(m_pointList.get(i).toString())) {
                                        POINTIN = POINT_IN_POINTLIST;
                                        selectIndex = i;
                                        selectMapPos = m_pointList.get(selectIndex);
                                        selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                        m_vdsPoint.remove(vectorElement);
                                        m_points.remove(selectIndex);
                                        m_vdsPoint.add(selectPoint);
                                        m_points.add(selectIndex, selectPoint);
                                        break;
                                    }
                                }
                                // Saved polygons are searched only when the tap did not hit a
                                // vertex of the polygon being drawn. Vertices being drawn take
                                // precedence.
                                if (POINTIN != POINT_IN_POINTLIST || selectPoint == null) {
                                    if (polygons != null && polygons.size() != 0) {
                                        for (String key : polygons.keySet()) {
                                            CloudPolygon cloudPolygon = polygons.get(key);
                                            List<MapPos> mapPointList = cloudPolygon.getPositions();
                                            for (int i = 0; i < mapPointList.size(); i++) {
                                                if (tempPos.toString().equals(mapPointList.get(i).toString())) {
                                                    POINTIN = POINT_IN_POLYGONS;
                                                    // polygonKey is what the later restore and movePoint
                                                    // calls use to find which saved polygon the selected
                                                    // vertex belongs to.
                                                    polygonKey = key; // 记录此处的图斑key
                                                    selectIndex = i;
                                                    selectMapPos = mapPointList.get(selectIndex);
                                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                                    m_vdsPoint.remove(vectorElement);
                                                    cloudPolygon.getPoints().remove(selectIndex);
                                                    m_vdsPoint.add(selectPoint);
                                                    cloudPolygon.getPoints().add(selectIndex, selectPoint);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                return super.onVectorElementClicked(vectorclickInfo);
                            }
                        });
                        // 消除上一次的点击监听
                        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                            @Override
                            public void onTap(MapPos mapPos) {

                            }
                        });
                    }
                }
            }
        });
        // 操作四周，以点为单位操作，屏蔽滑动事件
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Leaving adjust mode gives the selected vertex its normal or last-point style back. It
        // clears selectIndex, selectMapPos, selectPoint and POINTIN, resets the vertex click
        // listener, and restores tap-to-add on the map.
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if (!isGoneTipView) tipView.setVisibility(View.GONE);
                iv_stand_point.setVisibility(View.GONE);
                if (mType == 2) {
                    if (!isGoneTipView2) tipView2.setVisibility(View.VISIBLE);
                    iv_input_coord_group.setVisibility(View.VISIBLE);
                    iv_stand_point.setVisibility(View.GONE);
                }
                iv_layer.setVisibility(View.VISIBLE);

                // 将之前对点的大小缩放改回来
                if (POINTIN == POINT_IN_POINTLIST) {
                    if (selectIndex != -1) {
                        MapPos selectPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                        // 判断是点还是多边形的线点
                        Point point;
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                            point = new Point(selectPos, lastPointStyle);
                        } else {
                            point = new Point(selectPos, pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(point);
                        m_points.add(selectIndex, point);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                } else if (POINTIN == POINT_IN_POLYGONS) {
                    if (selectIndex != -1) {
                        // polygonKey must still name an entry of polygons whenever POINTIN is
                        // POINT_IN_POLYGONS and selectIndex is not -1.
                        CloudPolygon cloudPolygon = polygons.get(polygonKey);
                        List<Point> ppoints = cloudPolygon.getPoints();
                        MapPos selectPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                        // 判断是点还是多边形的线点
                        Point point;
                        if (ppoints.size() > 0 && selectIndex == ppoints.size() - 1) {
                            point = new Point(selectPos, lastPointStyle);
                        } else {
                            point = new Point(selectPos, pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(point);
                        ppoints.remove(selectIndex);
                        ppoints.add(selectIndex, point);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                }
                // 消除上一次的拖动监听
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorclickInfo) {
                        return super.onVectorElementClicked(vectorclickInfo);
                    }
                });
                // 恢复地图点击加点
                mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                    @Override
                    public void onTap(MapPos mapPos) {
                        // A manual tap turns off automatic point adding before the point is added.
                        iv_auto_add_point.setSelected(false);
                        clickMap(mapPos);
                    }
                });
            }
        });
        // Press and hold moves the selected vertex one step on ACTION_DOWN. Every ACTION_MOVE that
        // arrives more than 500 ms after the press moves it one more step. The direction codes are
        // 1 up, 2 down, 3 left and 4 right. Returning true is required to receive the MOVE and UP
        // events.
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downtime = event.getDownTime(); // 按下时的系统时间毫秒值
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long eventTime = event.getEventTime(); // 事件时间（自系统启动以来已过去的毫秒数）
                        movePoint(1);
                        if (!iv_move_top.isSelected()) iv_move_top.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long currentTimeMillis = event.getEventTime();
                        if (currentTimeMillis - downtime > 500) {
                            movePoint(1);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold handling as the up arrow, using direction 2.
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downtime = event.getDownTime(); // 按下时的系统时间毫秒值
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long eventTime = event.getEventTime(); // 事件时间（自系统启动以来已过去的毫秒数）
                        movePoint(2);
                        if (!iv_move_bottom.isSelected()) iv_move_bottom.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long currentTimeMillis = event.getEventTime();
                        if (currentTimeMillis - downtime > 500) {
                            movePoint(2);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold handling as the up arrow, using direction 3.
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downtime = event.getDownTime(); // 按下时的系统时间毫秒值
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long eventTime = event.getEventTime(); // 事件时间（自系统启动以来已过去的毫秒数）
                        movePoint(3);
                        if (!iv_move_left.isSelected()) iv_move_left.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long currentTimeMillis = event.getEventTime();
                        if (currentTimeMillis - downtime > 500) {
                            movePoint(3);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold handling as the up arrow, using direction 4.
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downtime = event.getDownTime(); // 按下时的系统时间毫秒值
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long eventTime = event.getEventTime(); // 事件时间（自系统启动以来已过去的毫秒数）
                        movePoint(4);
                        if (!iv_move_right.isSelected()) iv_move_right.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long currentTimeMillis = event.getEventTime();
                        if (currentTimeMillis - downtime > 500) {
                            movePoint(4);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                }
                return true;
            }
        });
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    // The button acts only in drawing mode. It saves the current drawing as one
                    // more polygon, and only when the drawing forms a polygon.
                    if (mType == 2) { // 绘制多边形
                        if ((polygons == null || polygons.size() == 0) && CollectionUtil.isEmpty(m_pointList)) {
                            ToastUtil.showMsgInCenterShort(mContext,"请先勾绘地块");
                        } else {
                            if (!checkIsPolygon()) return;
                            savePolygon();
                        }
                    }
                }
            }
        });
        iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only arms automatic adding. A tap while it is armed runs
                // locateManage.
                if (iv_auto_add_point.isSelected()) {
                    locateManage();
                } else {
                    iv_auto_add_point.setSelected(true);
                }
            }
        });
    }
}
