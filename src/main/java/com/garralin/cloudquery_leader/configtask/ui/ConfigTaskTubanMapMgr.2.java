package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TuBanStatusBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Draws the tuban polygons, lines and text labels on the map.
public class ConfigTaskTubanMapMgr extends BaseLayout {

    private Projection mProj = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPolygon1 = null;
    private LocalVectorDataSource m_vdsText = null;
    private LocalVectorDataSource m_vdsLine = null;

    private int fillColor = 16711680;
    private int redstorkColor = 0xffff0000;
    private int yellowStorkColor = 0xfff7b51c;
    private int blueFillColor = 0x662f86fa;
    private int blueStorkColor = 0xff2f86fa;

    ConfigTaskInfo taskInfo;
    private List<TaskField> taskFields;
    private MarkerStyleBuilder centetBuilder;
    private List<ConfigTaskTuban> tubanList = new ArrayList<>();
    /**
     * Keyed by f_id and holds the first tuban seen for each id. This map is not cleared by
     * addOverlaysOnMoved.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private Map<String, List<Polygon>> polygonsMap = new HashMap<>();
    private Map<String, Integer> colorMap = new HashMap<>();

    private ConfigTaskDataManager taskDataManager;

    /**
     * From this many tubans upward, shapes and labels give way to line overlays.
     */
    private int MAX_NUM=200;

    private TextStyle textStyle1;

    private StringBuffer strErr = new StringBuffer();

    private void addPolygonByGallery(ConfigTaskTuban tuban, GeoPoint point, LocalVectorDataSource polygonLayer) {
        if (tuban == null) {
            return;
        }

        String f_shape = null;
        String f_shape1 = null;
        String f_shape_g = null;
        String tbid = null;
        boolean isMyTb = false;
        // isMyTb becomes true if any one of these holds: f_ismy is 1 in mode 2, f_ismycreate is 1,
        // or f_status is not 2. It is never reset, so field order does not matter. These three
        // fields are cast to int, so their values must be Integers.
        for (TaskField item : tuban.getTaskFields()) {
            if (item.f_fieldname.equals("f_shape")) {
                if (item.getValue() == null) {
                    f_shape = null;
                } else {
                    f_shape = (String) item.getValue();
                }
            } else if (item.f_fieldname.equals("f_shape1")) {
                if (item.getValue() == null) {
                    f_shape1 = null;
                } else {
                    f_shape1 = (String) item.getValue();
                }
            } else if (item.f_fieldname.equals("f_id")) {
                if (item.getValue() == null) {
                    tbid = null;
                } else {
                    tbid = (String) item.getValue();
                }
            } else if (item.f_fieldname.equals("f_shape_g")) {
                if (item.getValue() == null) {
                    f_shape_g = null;
                } else {
                    f_shape_g = (String) item.getValue();
                }
            }else if (item.f_fieldname.equals("f_ismy")) {
                if(taskInfo.f_mode == 2 && (int)item.getValue() == 1){
                    isMyTb = true;
                }
            }else if (item.f_fieldname.equals("f_ismycreate")) {
                if ( (int)item.getValue() == 1) {
                    isMyTb = true;
                }
            }else if (item.f_fieldname.equals("f_status") ) {

                if((int) item.getValue() != 2){
                    isMyTb = true;
                }
            }
        }
        boolean isSelect = false;
        // tubanMap keeps the first tuban stored for each f_id. A later tuban with the same id
        // inherits its chosen state instead of replacing it, and that state is what turns the
        // shape blue.
        if (!TextUtils.isEmpty(tbid)) {
            if (tubanMap.containsKey(tbid)) {
                ConfigTaskTuban selectedTuban = tubanMap.get(tbid);
                if (selectedTuban != null && selectedTuban.isChose()) {
                    isSelect = true;
                    tuban.setChose(true);
                }
            } else {
                tubanMap.put(tbid, tuban);
            }
        }

        // true when the shape is already in GCJ-02 coordinates and needs no conversion
        boolean is_mgcj02 = false;

        // Geometry source precedence: f_shape, then a non-empty f_shape1. In GCJ-02 mode a
        // non-empty f_shape_g wins over both and is drawn without conversion. Otherwise the shape
        // is converted to GCJ-02 when the app is in that mode.
        String wkb = f_shape;
        if (f_shape1 != null && !f_shape1.equals("")) {
            wkb = f_shape1;
        }
        if (this.mApp.is_gcj02) {
            if (!TextUtils.isEmpty(f_shape_g)) {
                wkb = f_shape_g;
                is_mgcj02 = true;
            }
        }
        if (wkb != null && !wkb.equals("")) {
            Geometry geom = null;

            // WKT that starts with POINT is not parsed. A centre marker is drawn at the given
            // point instead.
            if (wkb.startsWith("POINT")) {
                Marker market = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj, point),
                        centetBuilder.buildStyle());
                polygonLayer.add(market);
                market.setMetaDataElement("GRALLER_KEY", new Variant(tbid));
                return;
            }
            byte[] geo = GeometryUtil.getWkbFromWkt(wkb);
            WKBReader reader = new WKBReader();
            try {
                // If the geometry cannot be parsed, nothing is drawn for this tuban, but its
                // tubanMap entry has already been made.
                geom = reader.read(geo);
            } catch (Exception e) {
                return;
            }

            // Selection wins and uses blue fill and stroke. Otherwise the stroke is yellow for the
            // user's own tubans and red for the rest. For unselected tubans, a non-zero colour
            // stored in colorMap for the tuban's table replaces the stroke.
            int thisFill = this.fillColor;
            int thisStork ;
            if (isSelect) {
                thisStork = this.blueStorkColor;
                thisFill = blueFillColor;
            } else if(isMyTb){
                thisStork = yellowStorkColor;
            }else{
                thisStork = redstorkColor;
            }
            if (!isSelect && !TextUtils.isEmpty(tuban.getTablename())) {
                int tablecolor = colorMap.get(tuban.getTablename());
                if (tablecolor != 0) {
                    thisStork = tablecolor;
                }
            }
            List<Polygon> polygons = null;
            if (this.mApp.is_gcj02 && !is_mgcj02) {
                polygons = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null, thisFill, thisStork );
            } else {
                polygons = MapUtil.getPolygonListFromGeom(mProj, geom, null, thisFill, thisStork );
            }
            // polygonsMap only records tubans that have an id. When the geometry yields no
            // polygons, a centre marker is used as a fallback, but only for Gdzldj or Gdhc tasks.
            if (polygons != null && polygons.size() > 0) {
                for (Polygon pol : polygons) {
                    polygonLayer.add(pol);
                    pol.setMetaDataElement("GRALLER_KEY", new Variant(tbid));
                }
                if (!TextUtils.isEmpty(tbid)) {
                    polygonsMap.put(tbid, polygons);
                }
            } else {
                if ((taskInfo.isGdzldj() || taskInfo.isGdhc()) && point != null) {
                    Marker market = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj, point),
                            centetBuilder.buildStyle());
                    polygonLayer.add(market);
                    market.setMetaDataElement("GRALLER_KEY", new Variant(tbid));
                }
            }
        } else if ("zjd".equals(taskInfo.f_remark)) {
            if (point != null) {
                Marker market = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj, point),
                        centetBuilder.buildStyle());
                polygonLayer.add(market);
                market.setMetaDataElement("GRALLER_KEY", new Variant(tbid));
            }

        }
    }

    /**
     * The style is built lazily on first use. The point is given in WGS84 and projected onto the
     * map. Each text is also kept in textList.
     */
    private void addPolygonText(MapPos pt, String text) {
        if (textStyle1 == null) {
            initGeometryStyle();
        }
        MapPos geopt = PubDef.getPosOnMapFrom84(mProj, pt);
        m_text = new Text(geopt, textStyle1, text);
        textList.add(m_text);
        m_vdsPolygon1.add(m_text);
    }

    private Text m_text = null;
    private List<Text> textList=new ArrayList<>();

    private void addTextOverlay(ConfigTaskTuban tb, GeoPoint point, LocalVectorDataSource textLayer, int status) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();

        if (status == 2) {
            textStyleBuilder.setStrokeColor(new Color(redstorkColor));

        } else {
            textStyleBuilder.setStrokeColor(new Color(yellowStorkColor));
        }
        if (status == 2) {
            textStyleBuilder.setColor(new Color(redstorkColor));

        } else {
            textStyleBuilder.setColor(new Color(yellowStorkColor));
        }

        // When MainActivity.launchCount is above 350, a smaller label is used: 6dp font with a
        // 0.2dp stroke instead of 10dp with 0.6dp.
        if (MainActivity.launchCount>350){
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.2f));
        }else {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,10));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.6f));
        }
        textStyleBuilder.setHideIfOverlapped(false);

        MapPos pt1 = PubDef.getPosOnMapFromGeoPoint(mProj, point);
        // The placeholder text is always replaced before the label is added. Every path that adds
        // the label calls setText first, and the other paths return without adding it.
        Text text = new Text(pt1, textStyleBuilder.buildStyle(), "hh_yk");
        text.autoNotifyElementChanged(false);

        List<TaskField> fieldList = tb.getTaskFields();
        String tbid=null;
        for (TaskField item : fieldList) {
            if (("f_id").equals(item.f_fieldname)) {
                if (item.getValue() == null) {
                     break;
                }
                tbid = (String) item.getValue();
                 break;
            }
        }

        String groupName = taskInfo.f_tablename;
        // The group database lives at CONFIG_TASK_PATH/<f_tablename>.db. For example, table "abc"
        // gives ".../abc.db".
        String dbPath=SurveyApp.CONFIG_TASK_PATH + File.separator + groupName + ".db";
        ConfigTaskGroupHelper taskGroupHelper = ConfigTaskGroupFactory.getFactory()
                .getConfigTaskGroupHelper(dbPath, groupName);

        String showText="";

        if (taskGroupHelper != null && taskGroupHelper.checkGroupExist()) {
            List<TaskGroupInfo> groups = taskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
            if (CollectionUtil.isNotEmpty(groups)) {
                // groups at even positions are tried first, then those at odd positions
                for(int i=0;i< groups.size();i+=2){
                    TaskGroupInfo taskGroupInfo= groups.get(i);
                    for(TaskField item:fieldList){
                        if (item.f_fieldname.equals(taskGroupInfo.f_filedname)) {
                            showText = item.getShowText();
                            if(!TextUtils.isEmpty(showText)){
                                text.setText(showText);
                                textLayer.add(text);
                                text.setMetaDataElement("GRALLER_KEY", new Variant(tbid));
                                return;
                            }
                            break;
                        }
                    }
                }
                if(groups.size()>1){
                    for(int i=1;i< groups.size();i+=2){
                        TaskGroupInfo taskGroupInfo= groups.get(i);
                        for(TaskField item:fieldList){
                            if (item.f_fieldname.equals(taskGroupInfo.f_filedname)) {
                                showText = item.getShowText();
                                if(!TextUtils.isEmpty(showText)){
                                    text.setText(showText);
                                    textLayer.add(text);
                                    text.setMetaDataElement("GRALLER_KEY", new Variant(tbid));
                                    return;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Without a group label, the field named by the list entry in f_configinfo is tried next.
        // A parse failure is logged and ignored.
        String textkey=null;
        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
            try {
                ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                if (configInfo != null && configInfo.getList() != null) {
                    textkey = configInfo.getList().getFieldname();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        String tbmc = null;
        String tbbh = null;
        String ywbh = null;
        for (TaskField item : fieldList) {
            if (item.f_fieldname.equals("f_tbmc")) {
                if (item.getValue() == null) {
                    tbmc = null;
                } else {
                    tbmc = (String) item.getValue();
                }
            } else if (item.f_fieldname.equals("f_tbbh")) {
                if (item.getValue() == null) {
                    tbbh = null;
                } else {
                    tbbh = (String) item.getValue();
                }
            } else if (item.f_fieldname.equals("f_ywbh")) {
                if (item.getValue() == null) {
                    ywbh = null;
                } else {
                    ywbh = (String) item.getValue();
                }
            }else if (("f_id").equals(item.f_fieldname)) {
                if (item.getValue() == null) {
                    tbid = null;
                } else {
                    tbid = (String) item.getValue();
                }
            }
            if(!TextUtils.isEmpty(textkey) && item.f_fieldname.equals(textkey)){
                showText= String.valueOf(item.getValue());
            }
        }

        // For zjd tasks the label is tbbh without its first 12 characters, so a 19-character value
        // shows its last 7. If tbbh is empty, ywbh is used, and with neither there is no label.
        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
            if (tbbh != null && tbbh.length() > 12) {
                tbbh = tbbh.substring(12);
            }
            if (!TextUtils.isEmpty(tbbh)) {
                text.setText(tbbh);
            } else if (!TextUtils.isEmpty(ywbh)) {
                text.setText(ywbh);
            } else {
                return;
            }

        } else {
            if(!TextUtils.isEmpty(showText)){
                text.setText(showText);
            } else{
                // Otherwise the label falls back from tbmc to tbbh. If both are empty, no label is
                // added.
                if (TextUtils.isEmpty(tbmc)) {
                    tbmc = tbbh;
                }
                if (TextUtils.isEmpty(tbmc)) {
                    return;
                }
                text.setText(tbmc);
            }

        }
        textLayer.add(text);
        text.setMetaDataElement("GRALLER_KEY", new Variant(tbid));

    }

    /**
     * Synchronized so that two redraws cannot clear and refill the same layers at once. It returns
     * early while the layer is hidden or before m_vdsPolygon is set. Every call clears the
     * polygon, text and line layers and polygonsMap, then redraws from tubanList.
     */
    private synchronized void addOverlaysOnMoved() {
        if (!this.isVisible() || this.m_vdsPolygon == null)
            return;
        polygonsMap.clear();
        m_vdsPolygon.clear();
        m_vdsText.clear();
        m_vdsLine.clear();
        try {
            if (tubanList == null || tubanList.size() <= 0) {
                return;
            }
            StringBuffer ids = new StringBuffer();
            List<String> ids5=new ArrayList<>();

            // Status sync is only attempted for lists of 1 to 50 tubans. Only each tuban's f_id
            // field is read; the trailing break stops the field loop once f_id is reached. With
            // tbStatusSync "2", only tubans with status 2 are collected. With "3", all tubans are
            // collected, and those with status 5 also go into ids5. Any other value collects
            // nothing. The ids are comma-joined, for example "a,b,c".
            if (tubanList.size() > 0 && tubanList.size() <= 50) {
                for (int i=0;i<tubanList.size();i++) {
                    for (TaskField item : tubanList.get(i).getTaskFields()) {
                        if (!item.f_fieldname.equals("f_id")) {
                            continue;
                        }
                        if (SharedPrefUtil.getString("tbStatusSync").equals("2")) {
                            if(tubanList.get(i).getStatus()!=2){
                                break;
                            }
                            if (TextUtils.isEmpty(ids.toString())) {
                                ids.append((String) item.getValue());
                            } else {
                                ids.append(",");
                                ids.append((String) item.getValue());
                            }

                        }else if (SharedPrefUtil.getString("tbStatusSync").equals("3")){
                            if(tubanList.get(i).getStatus()==5){
                                ids5.add((String) item.getValue());
                            }
                            if (TextUtils.isEmpty(ids.toString())) {
                                ids.append((String) item.getValue());
                            } else {
                                ids.append(",");
                                ids.append((String) item.getValue());
                            }
                        }else{
                            break;
                        }
                    break;}

                }
            }

            // The status query runs off the UI thread and drawing is posted back to it. The
            // surrounding catch only sees exceptions thrown while scheduling, not ones thrown
            // inside these runnables.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // The server is queried only when tbStatusSync is not "1" and at least one id
                    // was collected. Ids found in ytj set the tuban's status to 4, and ids in ytb
                    // set it to 8. Tubans in neither list keep their status.
                    if(!SharedPrefUtil.getString("tbStatusSync").equals("1")&& !TextUtils.isEmpty(ids.toString())) {
                        TuBanStatusBean bean = mApp.getSurveyLogic().checkRwStateByIds(taskInfo.f_bizid, ids.toString(),strErr);
                        if (bean != null) {
                            for (int i = 0; i < tubanList.size(); i++) {
                                for (TaskField item : tubanList.get(i).getTaskFields()) {
                                    if (item.f_fieldname.equals("f_id")) {
                                        if (bean.getYtj().contains((String) item.getValue())) {
                                            tubanList.get(i).setStatus(4);
                                        } else if (bean.getYtb().contains((String) item.getValue())) {
                                            tubanList.get(i).setStatus(8);
                                        }
                                    }
                                }
                                if(bean.getYtj().size()!=0){
                                    taskDataManager.updateYTJStatus(String.join(",", bean.getYtj()),taskInfo.f_tablename,ids5);
                                }
                                if(bean.getYtb().size()!=0){
                                    taskDataManager.updateYtbStatus(String.join(",", bean.getYtb()),taskInfo.f_tablename);
                                }

                            }

                        }

                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            int size = tubanList.size();
                            for (int i = 0; i < size; i++) {
                                ConfigTaskTuban tb = tubanList.get(i);

                                GeoPoint pt = getCenterPoint(tb);
                                if (mApp.is_gcj02) {
                                    pt = GCJ02Util.gps84ToGcj02Geo(pt);
                                }

                                // With fewer than MAX_NUM (200) tubans, each one gets its shape
                                // and a label. At 200 or more, only addLineOverlay is drawn at
                                // each centre point. A label needs a non-null centre.
                                if (tubanList.size() < MAX_NUM) {
                                    addPolygonByGallery(tb, pt, m_vdsPolygon);
                                    if (pt != null) {
                                        addTextOverlay(tb, pt, m_vdsText, tb.getStatus());
                                    }

                                } else if (pt != null) {
                                    addLineOverlay(pt, m_vdsLine);
                                }

                            }
                        }
                    });
                }

            });
        }catch (Exception exception) {
            exception.printStackTrace();
            // The failure toast is shown only if the layer is still visible.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        ToastUtil.showMsgInCenterLong(mContext, "图层加载失败：" + exception.getMessage());
                    }
                }
            });
        }
    }

}
