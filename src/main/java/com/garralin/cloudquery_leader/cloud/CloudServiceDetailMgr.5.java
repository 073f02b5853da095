package com.garralin.cloudquery_leader.cloud;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.adapter.EvidencePhotoPagerAdapter;
import com.garralin.cloudquery_leader.cloud.bean.EvidenceBankBean;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.VectorElementClickInfo;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.List;

/**
 * Shows evidence points and polygons on the map, and opens a photo pager for the group under a
 * tapped point.
 */
public class CloudServiceDetailMgr extends BaseLayout {
    private RelativeLayout ll_vp_points;
    private ViewPager vp_evidence_points;
    private TextView tv_back;

    public VectorLayer m_layerPolygon;
    public VectorLayer m_layerPoint;
    private LocalVectorDataSource m_vdsPolygon;
    private LocalVectorDataSource m_vdsPoint;
    private Projection mProj;

    private List<List<EvidenceBankBean>> evidenceList;//照片集合
    private ImageView left_img;
    private ImageView right_img;
    private HorizontalScrollView ll_rv_list;
    private EvidencePhotoPagerAdapter photoPagerAdapter;
    private EvidenceBankBean showMedia;
    private List<EvidenceBankBean> photoBeans;

    private void initLayer() {
        mProj = ((MainActivity)mContext).getBaseProjection2();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);

        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                com.garralin.mobile.geometry.Geometry elem = vectorElementClickInfo.getVectorElement().getGeometry();
                // The tapped element's center is converted with mProj, the same projection both
                // data sources were built with.
                GeoPoint mapPos = PubDef.getGeoPointFromPosOnMap(mProj, elem.getCenterPos());
                // find the evidence group whose first point lies within the tap tolerance
                for (int i = 0; i < evidenceList.size(); i++) {
                    List<EvidenceBankBean> beanList = evidenceList.get(i);
                    GeoPoint pos = new GeoPoint((int)(beanList.get(0).getLat()*1e6), (int)(beanList.get(0).getLon()*1e6));
                    // The group's first point is scaled to millionths of a degree and truncated,
                    // so 30.123456 becomes 30123456, and a tolerance of 50 is 0.00005 degree on
                    // each axis.
                    if (Math.abs(mapPos.mLat - pos.mLat) < 50 && Math.abs(mapPos.mLon - pos.mLon) < 50) {
                        // The list is refilled in place because initPhotoPager builds its adapter
                        // from this same photoBeans object.
                        photoBeans.clear();
                        photoBeans.addAll(evidenceList.get(i));
                        // View changes are posted to the UI thread, since Android views may be
                        // touched only there.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_vp_points.setVisibility(View.VISIBLE);
                                ll_rv_list.setVisibility(View.GONE);
                                tv_back.setVisibility(View.VISIBLE);
                                initPhotoPager();
                            }
                        });
                    }
                }
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });
    }

    private void initPhotoPager() {
        if (photoBeans.size() != 0) {
            // showMedia follows the page on show; it starts at the first photo.
            showMedia = photoBeans.get(0);
        }
        // One photo needs no arrows, and several start on the first page, so only the right arrow
        // is shown.
        if (photoBeans.size() == 1) {
            left_img.setVisibility(View.GONE);
            right_img.setVisibility(View.GONE);
        }else if (photoBeans.size() > 1) {
            //有多个：只显示右箭头
            left_img.setVisibility(View.GONE);
            right_img.setVisibility(View.VISIBLE);
        }
        //显示对应箭头标记
        chageArrowMarker(photoBeans.get(0));
        photoPagerAdapter = new EvidencePhotoPagerAdapter(mContext, photoBeans);
        vp_evidence_points.setAdapter(photoPagerAdapter);
        vp_evidence_points.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {
                // Keeps showMedia and the arrow marker in step with the selected page.
                showMedia = photoBeans.get(i);
                chageArrowMarker(photoBeans.get(i));
                //设置箭头是否显示
                if (i == 0) {//首个，只显示右箭头
                    left_img.setVisibility(View.GONE);
                    right_img.setVisibility(View.VISIBLE);
                }else if (i == photoBeans.size()-1) {//最后一个，只显示左箭头
                    right_img.setVisibility(View.GONE);
                    left_img.setVisibility(View.VISIBLE);
                }else {
                    left_img.setVisibility(View.VISIBLE);
                    right_img.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

}
