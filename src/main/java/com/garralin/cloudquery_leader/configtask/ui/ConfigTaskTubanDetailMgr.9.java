package com.garralin.cloudquery_leader.configtask.ui;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    //区域
    private RegionEntity chosenRegion;
    private GpsUtils mGpsUtils;
    ConfigTaskInfo taskInfo;

    Map<String, String> tuBanKeyValue = new HashMap<>();

    private ViewGroup snapDetailLayout;

    private Projection m_proj;

    @Override
    public boolean isVisible() {
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }


    //定位到工作区
    public boolean locateToMyWorkArea() {
        if (chosenRegion != null) {
            MapPos mapMinPos;
            MapPos mapMaxPos;
            // A zero in any of the four bounds counts as unset, so the region falls back to its
            // centre point.
            if (chosenRegion.getXmin() != 0 && chosenRegion.getXmax() != 0 && chosenRegion.getYmin() != 0 && chosenRegion.getYmax() != 0) {
                // Region coordinates are WGS84, so they are shifted to GCJ-02 before projecting
                // only when the map uses that datum.
                if (mApp.is_gcj02) {
                    mapMinPos = PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin())));
                    mapMaxPos = PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax())));
                } else {
                    mapMinPos = PubDef.getPosOnMapFrom84(m_proj, new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin()));
                    mapMaxPos = PubDef.getPosOnMapFrom84(m_proj, new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax()));
                }
                MapBounds mapBounds = new MapBounds(mapMinPos, mapMaxPos);
                // The top edge starts below the status bar, so the fitted region is not hidden
                // under it.
                ScreenPos leftTop = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
                ScreenPos rightBottom = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
                ScreenBounds screenBounds = new ScreenBounds(leftTop, rightBottom);
                ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
                return true;
            } else if (chosenRegion.getLat() != 0 && chosenRegion.getLon() != 0) {
                ((MainActivity) mContext).getMapView().setZoom(14, 0.5f);
                if (mApp.is_gcj02) {
                    ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(chosenRegion.getLat(), chosenRegion.getLon())), 0.5f);
                } else {
                    // GeoPoint takes integer microdegrees, e.g. 39.9123456 becomes 39912345
                    // because the cast truncates.
                    GeoPoint point = new GeoPoint((int) (chosenRegion.getLat() * 1e6), (int) (chosenRegion.getLon() * 1e6));
                    ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(m_proj, PubDef.GeoPointToMapPos84(point)), 0.5f);
                }
                return true;
            }
        }
        // Returns false when no region is chosen or it has neither usable bounds nor a centre.
        return false;
    }

    public String getBizId() {
        if (taskInfo == null) {
            return null;
        } else {
            return taskInfo.f_bizid;
        }
    }

    public String getTubanId() {
        // Returns null when the record has no "f_id" entry.
        return tuBanKeyValue.get("f_id");
    }

    public boolean focusAndZoomToShapeWithoutMedia() {
        GeoPoint point = null;
        double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0);
        // Only positive coordinates are used, so a missing or unparsable value, which defaults to
        // 0.0, adds no point.
        if (lon > 0 && lat > 0) {
            point = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
        }
        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
        if (point != null) {
            // The parsed shape list may be null, so a new list is created to hold the point alone.
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(point);
        }
        // Returns false when there is neither a shape nor a valid point to zoom to.
        if (CollectionUtil.isNotEmpty(list)) {
            zoomToBound(list);
            return true;
        }
        return false;
    }

    @Permission(requestCode = 233, value = Manifest.permission.ACCESS_FINE_LOCATION)
    public void getGps() {
        // 获取GPS工具
        mGpsUtils = GpsUtils.getInstance(mContext);
    }
}
