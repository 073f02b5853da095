package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import com.garralin.cloudquery_leader.util.ListUtils;

import app.dialog.SuccessDialog;

/**
 * 新增云查询：点选标注
 */
public class NewCloudMgr2 extends BaseLayout {

    private final String TAG = "@--->" + getClass().getSimpleName();

    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;

    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;
    private ArrayList<Point> m_points = null;//为编辑时地图上显示的覆盖物（点）集合
    private Polygon m_polygon = null;

    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private ProgressDialog mProgressDialog;
    private int mNeedQueryTime = 0;

    private ImageView iv_stand_point;
    private View tipView;
    //多图斑查询
    private boolean isMultiple;
    private List<GeoPoint> geoPoints;
    private Map<String, CloudPolygon> polygons;//多个多边形集合
    private List<CloudService> cloudServices;//点查询返回的查询集合
    private Projection m_proj;

  
    //此方法用于绘制添加点点击添加的多边形
    private void refreshAllPolygons() {
        // The current drawing is rebuilt from m_pointList. All three data sources are cleared
        // first so no old overlay is left behind.
        m_points.clear();
        m_points.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();
        m_vdsPolygon.clear();
        if (ListUtils.isNotEmpty(m_pointList)) {
            //绘制点
            for (int i = 0; i < m_pointList.size(); i++) {
                MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, m_pointList.get(i));
                // The newest vertex uses lastPointStyle so it stands apart from earlier vertices.
                Point point = new Point(mapPos, i == m_pointList.size() - 1 ? lastPointStyle : pointStyle);
                m_vdsPoint.add(point);
                m_points.add(point);
            }

            // n points give n-1 consecutive segments, each with a distance label. No closing edge
            // is drawn here.
            if (m_pointList.size() >= 2) {
                m_lines.clear();
                m_texts_distance.clear();
                m_vdsLine.clear();
                for (int i = 0; i < m_pointList.size() - 1; i++) {
                    Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);//绘制线路
                    // Map type 3 drapes lines on the terrain. All other types draw them flat.
                    if(((MainActivity) mContext).getMapType() == 3){
                        line.attachTerrain(true);
                    }else {
                        line.attachTerrain(false);
                    }
                    m_lines.add(line);
                    Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    m_texts_distance.add(text);
                    m_vdsLine.add(line);
                    m_vdsLine.add(text);
                }
            }
            //绘制多边形
            m_vdsPolygon.clear();
            // A polygon needs at least 3 vertices. Below that, only points and lines are shown.
            if (m_pointList.size() >= 3) {
                Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                m_polygon = polygon;
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();//动态添加选取的点的文本覆盖物
            }
        }
        // Saved polygons are redrawn on every refresh, even when the current point list is empty.
        refreashGWMultiPolygons(polygons);//多图斑绘制
    }

    //此方法用于点击单个绘制后绘制的单多边形
    private void savePolygon() {
        // New MapPos objects are made because m_pointList is cleared below, while the saved
        // polygon must keep its vertices.
        List<MapPos> p = new ArrayList<>();
        for (MapPos mapPos : m_pointList) {
            p.add(new MapPos(mapPos.getX(), mapPos.getY()));
        }
        Polygon polygon = MapUtil.getPolygon(m_proj, p, polygonStyle);
        if (polygons == null) {
            polygons = new Hashtable<>();//创建集合
        }
        // The overlay lists are copied for the same reason: the member lists are cleared once the
        // polygon is stored.
        List<Line> lineList = new ArrayList<>();
        for (Line l : m_lines) {
            lineList.add(l);
        }
        List<Text> textList = new ArrayList<>();
        for (Text text : m_texts_distance) {
            textList.add(text);
        }
        List<Point> pointList = new ArrayList<>();
        for (Point t : m_points) {
            pointList.add(t);
        }
        Text textOverlay = getTextOverlay(p);//获取多边形中心点文本标注
        // The same uuid is the map key and the delete marker's "ID" metadata, so a tap on the
        // marker finds the polygon to remove.
        String uuid = UUID.randomUUID().toString(); //实例化每个多边形的ID，删除时使用
        Marker marker = addPolygonDeleteIv();//添加删除多边形按钮
        marker.setMetaDataElement("ID", new Variant(uuid));
        polygons.put(uuid, new CloudPolygon(uuid, polygon, lineList, textList, pointList, textOverlay, p, marker));
        // The drawing state is reset so the next polygon starts empty. Stored polygons come back
        // through refreashGWMultiPolygons.
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_distance.clear();
        refreashGWMultiPolygons(polygons);
    }


    //撤销操作
    private void revoke() {
        // In multi-point mode only the last point marker and its geoPoints entry are dropped. No
        // lines or polygon are drawn in this mode.
        if (isMultiple) {
            if (m_pointList != null && m_pointList.size() > 0) {
                //删除绘制点
                m_pointList.remove(m_pointList.size() - 1);
            }
            if (geoPoints != null && geoPoints.size() > 0) {
                //撤销时，删除点查询的经纬度集合中撤销的点
                geoPoints.remove(geoPoints.size() - 1);
            }
            if (m_points != null && m_points.size() > 0) {
                //删除绘制覆盖物（点）
                m_vdsPoint.remove(m_points.get(m_points.size() - 1));
                m_points.remove(m_points.size() - 1);
                changeNormalPointToLast();
            }
        } else {
            if (m_pointList != null && m_pointList.size() > 0) {
                //删除绘制点
                m_pointList.remove(m_pointList.size() - 1);
            }
            if (m_points != null && m_points.size() > 0) {
                //删除绘制覆盖物
                m_vdsPoint.remove(m_points.get(m_points.size() - 1));
                m_points.remove(m_points.size() - 1);
                changeNormalPointToLast();
            }
            // Two segments and two distance texts are removed: the one leading to the removed
            // point and the closing edge. The closing edge is rebuilt below from the new first and
            // last points.
            if (m_lines != null && m_lines.size() > 0) {
                m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
                m_lines.remove(m_lines.size() - 1);
            }
            //删除线路
            if (m_lines != null && m_lines.size() > 0) {
                m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
                m_lines.remove(m_lines.size() - 1);
            }
            //删除线路距离
            if (m_texts_distance != null && m_texts_distance.size() > 0) {
                m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
                m_texts_distance.remove(m_texts_distance.size() - 1);
            }
            if (m_texts_distance != null && m_texts_distance.size() > 0) {
                m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
                m_texts_distance.remove(m_texts_distance.size() - 1);
            }
            //补上首尾点之间的闭合线
            if (m_pointList != null && m_pointList.size() > 2) {
                MapPos start = m_pointList.get(0);
                MapPos end = m_pointList.get(m_pointList.size() - 1);
                Line line = MapUtil.getLine(m_proj, start, end, lineStyle);//绘制线路
                Text text = getText(start, end);
                if(((MainActivity) mContext).getMapType() == 3){
                    line.attachTerrain(true);
                }else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts_distance.add(text);
            }
            //清空后重新绘制
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();
            refreashGWMultiPolygons(polygons);
            //绘制点
            for (Point point : m_points) {
                m_vdsPoint.add(point);
            }
            //绘制线路
            for (Line line : m_lines) {
                m_vdsLine.add(line);
            }
            //绘制线路距离文本
            for (Text text : m_texts_distance) {
                m_vdsLine.add(text);
            }

            if (m_pointList.size() >= 3) {
                Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                m_polygon = polygon;
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();//动态添加选取的点的文本覆盖物
            }
        }
    }

    /**
     * 发送单个点查询，并保存查询数据到数据库中
     *
     * @param point      查询点
     * @param pointIndex 当前为第几个图斑查询新云任务
     * @param flag       传给下一次请求的参数
     */

    private void sendMultipleTbCloudInfos(final GeoPoint point, final int pointIndex, int flag) {
        // The service list is rebuilt from the node list on every call. If it is empty, the
        // buttons are re-enabled and the chain stops here without a request.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            iv_stand_point.setEnabled(true);
            tipView.setEnabled(true);
            return;
        }

        final StringBuffer wkt = new StringBuffer();
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("多图斑查询中,请稍后...");
        mProgressDialog.show();
        mNeedQueryTime = 0;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The worker thread gets its own Looper. Each exit path below calls Looper.loop()
                // before it returns.
                Looper.prepare();
                // E6 values are integer micro-degrees. For example, 116397000 / 1E6 gives 116.397
                // degrees. On success, wkt holds the tile found at this point.
                if (!mApp.getSurveyLogic().queryByPoint(point.getLongitudeE6() * 1.0 / 1E6, point.getLatitudeE6() * 1.0 / 1E6, wkt, strErr)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "获取图斑查询wkt失败：" + strErr.toString(), 4000L);
                        }
                    });
                    // A failed tile lookup still moves on to pointIndex + 1, so one bad point does
                    // not stop the rest of the multi-point query.
                    sendRequestMessage(pointIndex + 1, flag);
                } else {
                    if (!TextUtils.isEmpty(wkt.toString())) {
                        WKTReader reader = new WKTReader();
                        Geometry g = null;
                        // If the WKT cannot be parsed, shape stays an empty array and the request
                        // still goes out.
                        byte[] shape = new byte[0];
                        try {
                            g = reader.read(wkt.toString());
                            WKBWriter writer = new WKBWriter();
                            shape = writer.write(g);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // One requestId, bh and requestTime are shared by all services of this
                        // point, while each service gets its own id.
                        final String requestId = UUID.randomUUID().toString();//获取请求查询ID
                        final String newBh = getNewCloudBh() + ""; //获取新增时云查询编号
                        final String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        for (CloudService cloudService : cloudServices) {//设置第一次请求部分数据信息
                            //云查询任务ID
                            cloudService.id = UUID.randomUUID().toString();
                            //云查询请求ID
                            cloudService.requestId = requestId;
                            //业务流水号
                            cloudService.bh = newBh;
                            // On tablets the picture size is fixed at 530x426. On phones the
                            // values from the node list are kept.
                            if (PhoneUtil.isPad(mContext)) {
                                cloudService.picWidth = 530;
                                cloudService.picHeight = 426;

                            }
                            cloudService.type = 2;
                            cloudService.wkt = wkt.toString();
                            cloudService.shape = shape;
                            // Area divided by 666.66 turns square metres into mu, for example
                            // 6666.6 m² becomes 10 mu. It is computed from the raw WKT even when
                            // parsing to WKB failed.
                            cloudService.mj = (float) (MapUtil.getArea(wkt.toString()) / 666.66); //获取面积亩为单位
                            cloudService.centerLat = point.getLatitudeE6() * 1.0 / 1E6;
                            cloudService.centerLon = point.getLongitudeE6() * 1.0 / 1E6;
                            cloudService.requestTime = requestTime;

                            cloudService.mod = CloudMod.Normal.getValue();

                            cloudService.typeMark = 0;
                        }
                        for (CloudService cloudService : cloudServices) {
                            String parameter = CloudUtil.changeNotArrayDateToJson(cloudService);
                            m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId,
                                    cloudService.requestId, cloudService.tag, cloudService.typeMark,
                                    cloudService.bh, parameter, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod),
                                    strCloudAreaCode, strLocationName, returnId, strErr);
                            if (!m_bResult) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsg(mContext, "新增图斑查询请求失败：" + String.valueOf(strErr), 4000L);
                                    }
                                });
                                // A failed add for one service skips the remaining services of
                                // this point and the local DB save. The chain still moves on to
                                // the next point.
                                sendRequestMessage(pointIndex + 1, flag);
                                Looper.loop();
                                return;
                            }
                            PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                            if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                                cloudService.regionName = countyInfo.name;
                            }
                            cloudService.regionCode = strCloudAreaCode.toString();
                            cloudService.locationName = strLocationName.toString();

                            if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                            }
                            // After the server accepts the query, any local row stored under the
                            // generated id is removed and the service takes the id the server
                            // returned.
                            cloudService.id = returnId.toString();
                        }
                        // DB rows are written on the UI thread only after every service of this
                        // point was accepted. Each row is saved with state 0.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (CloudService cloudService : cloudServices) {
                                    cloudService.state = 0;

                                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                }
                                mProgressDialog.dismiss();
                            }
                        });
                        LogUtils.i(TAG, "查询完成,广播加载本地云查询结果");
                        // This broadcast tells listeners to reload local cloud query results. It
                        // is sent once per successfully added point.
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        // pointIndex is zero-based into geoPoints, so only the last point ends the
                        // chain: it clears geoPoints, re-enables the buttons and shows the success
                        // dialog. Any other index asks for the next point.
                        if (pointIndex == geoPoints.size() - 1) {//最后一个点查询完成时恢复按钮可用
                            geoPoints.clear();
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            mProgressDialog.dismiss();
                            final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15), 2);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            // 2秒后关闭提示框
                            l_2.H(2000L, TimeUnit.MILLISECONDS)
                                    .x(j8.a_2.a())
                                    .C(new l8.g_2<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            dialog.dismiss();
                                        }
                                    });
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_vdsPoint.clear();
                                    m_points.clear();
                                    changeNormalPointToLast();
                                }
                            });
                        } else {
                            sendRequestMessage(pointIndex + 1, flag);
                        }
                        Looper.loop();
                        return;
                    }
                    // The query succeeded but returned no WKT. The user is told and the chain
                    // moves on to the next point.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "获取图斑查询wkt为空,请换个位置进行查询！", 4000L);
                        }
                    });
                    sendRequestMessage(pointIndex + 1, flag);
                }
                Looper.loop();
            }
        });
    }
}
