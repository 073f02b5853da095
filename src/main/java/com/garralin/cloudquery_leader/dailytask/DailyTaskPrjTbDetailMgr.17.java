package com.garralin.cloudquery_leader.dailytask;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import app.db2.TaskDao;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;
import h8.m;
import h8.n_2;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import l8.g_2;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener ,BaseFragment.OnKeyBoardLister {

    private ProgressDialog mProgress;

    private TaskPrj taskPrj;

    private TaskLzgdTb taskLzgdTb;

    private List<TaskLzgdTb> lzgdTbList = new ArrayList<TaskLzgdTb>();
    private TaskJflzFw taskJflzFw;

    private JFLZWyxxFzFragment  jflzWyxxFzFragment;
    private List<TaskJflzFw> jflzFwList=new ArrayList<>();
    private TaskJflzFw showJflzFw;

    private Gallery gallery = null;
    private List<Media> medias = new ArrayList<Media>();

    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;

    private LZGDWyxxFzFragment lzgdWyxxFzFragment;

    private TaskLzgdTb showLzgdTb;

    private boolean isDrawZd;

    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable();
    private boolean plotAreaChange;

    private StringBuffer error = new StringBuffer();
    private boolean isDrawShap = false;
    private StringBuffer strErr = new StringBuffer();

    /**
     * Applies a redrawn polygon. Biz "7" and "-7" with isShapeChange edit the shown related record
     * (showJflzFw or showLzgdTb). Every other call edits the main gallery and project, saves twice
     * and looks up region, village and address names.
     */
    public void refreshLayerDatas(String polyWKT, String polyWKT_G,
                                  boolean isShapeChange) {
        // Returns before any change when nothing is shown, so polyWKT is dropped and the map is
        // not redrawn.
        if ("7".equals(taskPrj.getBizId()) && isShapeChange) {
            if (showJflzFw == null) {
                return;
            }
            showJflzFw.setShape(polyWKT);
            showJflzFw.setShapeG(polyWKT_G);
            showJflzFw.setChangeshape(1);
            // flag stays true only when showJflzFw's id is not yet in jflzFwList. It then also
            // controls whether taskJflzFw takes the new shape and area below.
            boolean flag=true;
            for(Gallery gallery:this.jflzFwList){
                if(gallery.getId().equals(showJflzFw.getId())){
                    gallery.setShape(polyWKT);
                    gallery.setShapeG(polyWKT_G);
                    gallery.setChangeshape(1);
                    flag=false;
                    break;
                }
            }
            if(flag&&taskJflzFw!=null){
                taskJflzFw.setShape(polyWKT);
                taskJflzFw.setShapeG(polyWKT_G);
                taskJflzFw.setChangeshape(1);
                // Inserted at index 0, so a newly linked record heads the list. The "-7" branch
                // appends at the end instead.
                jflzFwList.add(0,taskJflzFw);//把关联的放入这个列表
                if(situationFragment instanceof JFLZWyxxFragment){
                    ((JFLZWyxxFragment)situationFragment).refreshLzgdTbList();
                }
                showJflzFzFG(showJflzFw);//刷新下附图
            }

            isDrawZd = true;
            // m_vdsPolygon must already exist here. Polygons and arrow markers are cleared first
            // so showLayerData draws the new shape only once.
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            showLayerData();

            // Area is rounded to two decimals before it is stored, e.g. 1234.567 becomes "1234.57"
            // and 0.5 becomes "0.50".
            DecimalFormat df = new DecimalFormat("##0.00");
            String calArea = df.format(MapUtil.getArea(polyWKT));
            // Stores the rounded text parsed back to a double, so the stored area matches what
            // setMj shows.
            showJflzFw.setFwmj(StringUtil.getDouble(calArea,0));
            if(flag&&taskJflzFw!=null){
                taskJflzFw.setFwmj(StringUtil.getDouble(calArea,0));
            }
            if(jflzWyxxFzFragment!=null){
                jflzWyxxFzFragment.setMj(calArea);
            }
            focusAndZoomToGalleryShapeWithoutMedia(showJflzFw);
        }else  if ("-7".equals(taskPrj.getBizId()) && isShapeChange) {
            if (showLzgdTb == null) {
                return;
            }
            showLzgdTb.setShape1(polyWKT);
            showLzgdTb.setShapeG(polyWKT_G);
            showLzgdTb.setChangeshape(1);
            // Same rule as the "7" branch: flag is true only when showLzgdTb's id is not in
            // lzgdTbList.
            boolean flag=true;
            for(Gallery gallery:this.lzgdTbList){
                if(gallery.getId().equals(showLzgdTb.getId())){
                    gallery.setShape1(polyWKT);
                    gallery.setShapeG(polyWKT_G);
                    gallery.setChangeshape(1);
                    flag=false;
                    break;
                }
            }
            if(flag&&taskLzgdTb!=null){
                taskLzgdTb.setShape1(polyWKT);
                taskLzgdTb.setShapeG(polyWKT_G);
                taskLzgdTb.setChangeshape(1);
                lzgdTbList.add(taskLzgdTb);//把关联的放入这个列表
                if(situationFragment instanceof LZGDWyxxFragment){
                    ((LZGDWyxxFragment)situationFragment).refreshLzgdTbList();
                }
                showLzgdFzFG(taskLzgdTb);//刷新下附图
            }

            isDrawZd = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            showLayerData();

            DecimalFormat df = new DecimalFormat("##0.00");
            String calArea = df.format(MapUtil.getArea(polyWKT));
            // tbmj1 keeps the area as the formatted string, not as a number.
            showLzgdTb.setTbmj1(calArea);
            if(flag&&taskLzgdTb!=null){
                taskLzgdTb.setTbmj1(calArea);
            }
            if(lzgdWyxxFzFragment!=null){
                lzgdWyxxFzFragment.setMj(calArea);
            }
            focusAndZoomToGalleryShapeWithoutMedia(showLzgdTb);
        }else {
            // Biz "7" keeps its polygon in shape, every other biz in shape1. gallery must be
            // non-null on this path.
            if("7".equals(taskPrj.getBizId())){
                gallery.setShape(polyWKT);
            }else {
                gallery.setShape1(polyWKT);
            }
            gallery.setChangeshape(1);

            // The state check runs only for a non-empty polygon. An empty or null polyWKT keeps
            // the current state.
            if(polyWKT != null && !polyWKT.equals("")){
                int mediaSize=0;
                if ("-7".equals(taskPrj.getBizId())) {//流转耕地
                     // When no media are loaded in memory, the count is read from the database for
                     // every related record. One stored photo on any of them counts.
                     if(medias.size()>0){
                         com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery,taskPrj,medias);
                     }else {
                         for(TaskLzgdTb lzgdTb:lzgdTbList){
                             mediaSize+=TaskDao.getInstance(mContext).getMediaCountByGalleryId2(lzgdTb.getId(),strErr);
                         }
                         com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery,taskPrj,mediaSize);
                     }
                }else if ("7".equals(taskPrj.getBizId())) {
                    if(medias.size()>0){
                        com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery,taskPrj,medias);
                    }else {
                        for(TaskJflzFw jflzFw:jflzFwList){
                            mediaSize+=TaskDao.getInstance(mContext).getMediaCountByGalleryId2(jflzFw.getId(),strErr);
                        }
                        com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery,taskPrj,mediaSize);
                    }
                }else {
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery,taskPrj,medias);
                }
            }

            refreshDikuaiView();

            jbxxFragment.save(taskPrj);

            // A null polygon skips the area, position and name updates below, but the record is
            // still saved and redrawn.
            if (polyWKT != null) {
                byte[] pArrayData = GeometryUtil.getWkbFromWkt(polyWKT);
                WKBReader reader = new WKBReader();
                Geometry geometry;
                try {
                    geometry = reader.read(pArrayData);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext,"加载多边形失败！"+e.toString());
                    // Returning here also skips saveTemp, the redraw and the address lookup, so a
                    // polygon that cannot be parsed is not saved by this call.
                    return;
                }
                ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
                if(geoPoints != null && geoPoints.size() != 0){
                    // 取各顶点坐标的平均值作为图斑位置
                    long totalLat = 0;
                    // Coordinates are summed as whole numbers and divided by 1E6, with integer
                    // division first. For example, 30000000 and 30000002 give 60000002 / 2 =
                    // 30000001, which becomes 30.000001.
                    long totalLon = 0;
                    for (GeoPoint geoPoint : geoPoints) {
                        totalLat += geoPoint.mLat;
                        totalLon += geoPoint.mLon;
                    }

                    gallery.setLat(totalLat / geoPoints.size() / 1E6);
                    gallery.setLon(totalLon / geoPoints.size() / 1E6);
                    double area = garralin.tdtlibrary.util.Spatialcalculate.toArea(geoPoints);

                    if(taskPrj!=null){
                        if("-7".equals(taskPrj.getBizId())){
                            NumberFormat df = new DecimalFormat("##0.00");
                            // For "-7" and "7", the project area is written only when the project
                            // was created by this user. For "7", the project also takes the shape.
                            if(((TaskLzgdPrj)taskPrj).ismycreate()) {
                                taskPrj.setArea(df.format(area));
                            }
                        }else if ("7".equals(taskPrj.getBizId())) {
                            NumberFormat df = new DecimalFormat("##0.00");
                            if(((TaskJflzPrj)taskPrj).ismycreate()) {
                                taskPrj.setArea(df.format(area));
                                ((TaskJflzPrj)taskPrj).setShape(polyWKT);
                                ((TaskJflzPrj)taskPrj).setShapeG(polyWKT_G);
                                taskPrj.setChangeshape(1);
                            }
                        }else {
                            NumberFormat df = new DecimalFormat("##0.0");
                            // Other biz ids store area / 666.66 with one decimal, e.g. 1333.32
                            // gives "2.0".
                            taskPrj.setArea(df.format(area / 666.66) + "");
                        }
                    }

                    if(gallery!=null){
                        if("-7".equals(gallery.getBizid())){
                            NumberFormat df = new DecimalFormat("##0.00");
                            gallery.setTbmj1(df.format(area));
                        }else if ("7".equals(gallery.getBizid())) {
                            NumberFormat df = new DecimalFormat("##0.00");
                            ((TaskJflzFw)gallery).setFwmj(StringUtil.getDouble(df.format(area),0));
                            if(situationFragment instanceof JFLZWyxxFragment) {
                                ((JFLZWyxxFragment) situationFragment).setMj(String.valueOf(area));
                            }
                        }else {
                            NumberFormat df = new DecimalFormat("##0.0");
                            gallery.setMj(df.format(area / 666.66) + "");
                        }
                    }
                }
            }

            // First save: geometry, position and area are kept even if the later name lookup
            // fails.
            saveTemp();

            isDrawShap = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            // Set after saveTemp, so the saved copy does not carry this flag change.
            plotAreaChange = true;

            showLayerData();
            focusAndZoomToGalleryShape(gallery);

            // Biz "5" refreshes the situation fragment's baseline gallery. All others refresh the
            // base info fragment's baseline project, so the new values are not treated as unsaved
            // edits.
            if(taskPrj.getBizId().equals("5")){
                if(situationFragment != null){
                    situationFragment.setOrginGallery(gallery);
                }
            }else {
                if(jbxxFragment != null){
                    jbxxFragment.setOriginPrj(taskPrj);
                }
            }

            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            // The dialog cannot be dismissed by the user. It closes only in the success or error
            // callback below.
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMessage("请稍后...");
            mProgress.show();
            l_2.e(new n_2<String>() {
                @Override
                public void a(m<String> e) throws Exception {
                    // Region and village lookups need both a network connection and an online
                    // login. Otherwise, or when they fail, the existing xzq fields stay as they
                    // are.
                    if("-7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskLzgdPrj){
                        RegionEntity region = null;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(),gallery.getLat(), strErr);
                        }
                        // The region is applied only when both its name and its code are
                        // non-empty, so code and name are never set from a partial result.
                        if(region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())){
                            ((TaskLzgdPrj)taskPrj).setXzqdm(region.getCode());
                            ((TaskLzgdPrj)taskPrj).setXzqmc(region.getName());
                        }
                        boolean isGetDataSuccess = false;
                        StringBuffer code = new StringBuffer();
                        StringBuffer address = new StringBuffer();
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            isGetDataSuccess = mApp.getSurveyLogic().getVillageInfo(code, address,gallery.getLon(), gallery.getLat(), strErr);
                        }
                        if(isGetDataSuccess){
                            if(!TextUtils.isEmpty(code.toString())){
                                ((TaskLzgdPrj)taskPrj).setXzqdmsys(code.toString());
                            }
                            if(!TextUtils.isEmpty(address.toString())){
                                ((TaskLzgdPrj)taskPrj).setFwzl(address.toString());
                            }
                        }
                    }else if("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj){
                        RegionEntity region = null;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(),gallery.getLat(), strErr);
                        }
                        if(region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())){
                            ((TaskJflzPrj)taskPrj).setXzqdm(region.getCode());
                            ((TaskJflzPrj)taskPrj).setXzqmc(region.getName());
                        }
                        boolean isGetDataSuccess = false;
                        StringBuffer code = new StringBuffer();
                        StringBuffer address = new StringBuffer();
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            isGetDataSuccess = mApp.getSurveyLogic().getVillageInfo(code, address,gallery.getLon(), gallery.getLat(), strErr);
                        }
                        if(isGetDataSuccess){
                            if(!TextUtils.isEmpty(code.toString())){
                                ((TaskJflzPrj)taskPrj).setXzqdmsys(code.toString());
                            }
                            if(!TextUtils.isEmpty(address.toString())){
                                ((TaskJflzPrj)taskPrj).setFwzl(address.toString());
                            }
                        }
                    }
                    // The default name lookup runs regardless of connectivity. Its result or
                    // failure decides which callback runs.
                    StringBuffer addressBf=new StringBuffer();
                    boolean isGetSuccess = TaskDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), addressBf, error);
                    if (isGetSuccess) {
                        String address=addressBf.toString();
                        e.onNext(address);
                        e.onComplete();
                    } else {
                        // If the subscriber is already gone, the error is not delivered.
                        if (e.isDisposed()) {
                            return;
                        }
                        // error is a field that is not cleared here, so the message carries
                        // whatever it already holds.
                        e.onError(new Throwable("获取默认名称失败！"+error.toString()));
                    }
                }
            }).b(RxJavaUtil.<String>transformerToMain())
                    .D(new g_2<String>() {
                        @Override
                        public void accept(String address) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            if(taskPrj != null){
                                if(taskPrj instanceof TaskXcJgPrj){
                                    TaskXcJgPrj prj = (TaskXcJgPrj)taskPrj;
                                    // A null address is stored as an empty string, never as null.
                                    prj.setZone(address==null?"":address);
                                    if(jbxxFragment != null){
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }
                                if(taskPrj instanceof TaskDczfPrj){
                                    TaskDczfPrj prj = (TaskDczfPrj)taskPrj;
                                    prj.setTbAddress(address==null?"":address);
                                    // The user's own address is kept unless it is empty. An
                                    // overwritten address is marked as not edited, so the next
                                    // lookup may replace it again.
                                    if(!prj.isAddrEdit() || TextUtils.isEmpty(prj.getAddress())){
                                        prj.setAddress(address==null?"":address);
                                        prj.setAddrEdit(false);
                                    }
                                    if(jbxxFragment != null){
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }

                                if(taskPrj instanceof TaskLzgdPrj){
                                    TaskLzgdPrj prj = (TaskLzgdPrj)taskPrj;
                                    if(jbxxFragment != null){
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }
                                if(taskPrj instanceof TaskJflzPrj){
                                    TaskJflzPrj prj = (TaskJflzPrj)taskPrj;
                                    if(jbxxFragment != null){
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }
                                // Second save, so the names and addresses filled in by the lookup
                                // are persisted. The error path skips this save, leaving the first
                                // save in place.
                                saveTemp();
                            }
                        }
                    }, new g_2<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // Shows the failure text, including any lookup error detail, as a
                            // short toast.
                            Toast.makeText(mContext,e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }

}
