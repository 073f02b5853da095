package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail page for one cloud query result: it shows the result number, draws the result on the map
 * and lists the analyses gathered from the service's VIP sub-queries.
 */
public class CloudVipDetailNewMgr extends BaseLayout {

    private ViewGroup cloudVipDetailLayout;

    private boolean mNeedAdvJbntbh;
    private MapPos mCenterPos;
    private float mZoomLevel;
    private boolean mIsOpen;
    public VectorLayer m_layerPolygon = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    private LocalVectorDataSource m_vdsPoint = null;
    private List<CloudAnalyseEntity> professionAnalyzeEntityList = new ArrayList<>();//专题分析
    private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList = new ArrayList<>();//多年分析
    private List<CloudAnalyseEntity> aggregateAnalyzeEntityList = new ArrayList<>();//汇总分析
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList = new ArrayList();//多年影像
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList = new ArrayList();//多年现状
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList = new ArrayList();//多年基本农田
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList = new ArrayList();//多年土地规划
    private List<CloudAnalyseEntity> analyzeList = new ArrayList<>();

    private List<ImageEntity> imageList = new ArrayList<>();
    private int mPrePhotoFrameHeight;
    private String mGalleryName;

    private List<MultiLandTypeDataEntity> multiLandTypeDataList = new ArrayList<>();
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList = new ArrayList<>();

    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;
    private CloudVipImageAdapter imageAdapter;
    private CloudVipMultiLandAdapter multiLandAdapter;

    private CloudMod mCloudMod;
    private TextView tv_cloud_type;
    private TextView tv_cloud_num;

    private int selAnalyzeTypeIndex;

    @Override
    public void backBtnClick() {
        // The view and map layers are torn down before the base class handles the back action.
        destroyLayout();


        ((MainActivity) mContext).showDefaultLayout();

        ((MainActivity) mContext).hideBottomBar();
        super.backBtnClick();

        // When the layer stack is empty, the default layout is shown and map state 6 is set;
        // otherwise the layer now on top refreshes its map data.
        if (mUiMgr.getLayerStack().size() == 0) {
            ((MainActivity) mContext).showDefaultLayout();
            ((MainActivity)mContext).getMapMgr().setStateShow(6);
        } else if (mUiMgr.getLayerStack().size() != 0) {
            List<BaseLayout> layers = mUiMgr.getLayerStack();
            BaseLayout layerITem = layers.get(layers.size() - 1);
            boolean isSnapDetail = layerITem instanceof SnapDetailMgr;
            // When a detail page is on top, all ten layout areas are hidden.
            if (isSnapDetail || layerITem instanceof CloudVipDetailNewMgr || layerITem instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
            }
            if (isSnapDetail) {
                mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
            } else if (layerITem instanceof DailyTaskPrjTbDetailMgr) {
                mUiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(false);
            } else if (layerITem instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
            }
        }
    }

    @Override
    public void destroyLayout() {


        // Nulling the view makes a repeated call skip this block. The map layers are removed
        // separately, so they go even when the view is already gone.
        if (cloudVipDetailLayout != null) {
            mUiContainer.removeView(cloudVipDetailLayout);
            cloudVipDetailLayout = null;
            mPrePhotoFrameHeight = 0;
            this.analyzeList.clear();
            analyzeRecyclerAdapter = null;
            imageAdapter = null;
            multiLandAdapter = null;

            // Reset so the next setData includes aggregate analyses again.
            mNeedAdvJbntbh = true;
            mIsOpen = false;

            if (null != (this.analyzeList)) {
                this.analyzeList.clear();
            }
            if (null != (this.imageList)) {
                this.imageList.clear();
            }
            if (null != (this.multiLandTypeDataList)) {
                this.multiLandTypeDataList.clear();
            }
            if (null != (this.multiPlanFarmDataList)) {
                this.multiPlanFarmDataList.clear();
            }
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (null != cloudVipDetailLayout) {
            cloudVipDetailLayout.setVisibility(View.GONE);
        }

        // The layers leave the map, but the references are kept, unlike in destroyLayout.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        // The map's focus and zoom at hide time are stored in mCenterPos and mZoomLevel.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        // False both before the view is built and after hiddenLayout sets it GONE.
        return null != cloudVipDetailLayout && cloudVipDetailLayout.getVisibility() == View.VISIBLE;
    }

    //data
    private CloudService mBasicCloudService;
    StringBuffer mStrErr;

    public void setData(CloudService basicCloudService, CloudMod cloudMod, String galleryName) {
        this.mBasicCloudService = basicCloudService;
        this.mCloudMod = cloudMod;
        this.mGalleryName = galleryName;

        tv_cloud_type.setText(!mBasicCloudService.tag.contains("高级查询") ? StringUtil.getString(mBasicCloudService.tag, "") : "高级查询");

        if (mBasicCloudService != null) {

            // The number label depends on the mode. Normal shows the cloud number, Wy puts "编号："
            // into the type label, and Gallery falls back to the gallery name when bh is empty.
            if (mCloudMod == CloudMod.Normal) {
                //设置云查询结果编号
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText("");
                } else if (StringUtil.isNumeric(mBasicCloudService.bh) && (Integer.valueOf(mBasicCloudService.bh) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr)  + 2))) {
                    tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            } else if (mCloudMod == CloudMod.Wy) {
                tv_cloud_num.setVisibility(View.GONE);
                tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            } else if (mCloudMod == CloudMod.Gallery) {

                //设置影像库编号
                tv_cloud_type.setVisibility(View.GONE);
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {//用影像库名称显示
                    tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
                } else {//用云上编号显示
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }
            //展示结果定位
            this.showOverlay();
        }

        //处理VIP服务数据
        if (mBasicCloudService.vipCloudServiceList == null) {
            mBasicCloudService.vipCloudServiceList = new ArrayList<BaseCloudService>();
        } else {
            // Emptied in place because the database call below fills this same list as an output
            // argument.
            mBasicCloudService.vipCloudServiceList.clear();
        }

        // These lists are rebuilt on every setData call.
        this.professionAnalyzeEntityList.clear();
        this.multiTemporalAnalyzeEntityList.clear();
        this.aggregateAnalyzeEntityList.clear();

        boolean suc;
        // For a request not made by this app, one service is built in memory instead of reading
        // VIP rows from the database; its parentId is its own id.
        if (!mBasicCloudService.isRequestFromApp(mContext)) {//非本应用发起的请求
            BaseCloudService origCloudSerivce = new BaseCloudService();
            origCloudSerivce.id = mBasicCloudService.id;
            origCloudSerivce.parentId = mBasicCloudService.id;
            origCloudSerivce.state = mBasicCloudService.state;

            // keep only the analysis types whose query item belongs to this service's tag
            StringBuilder exchange = new StringBuilder();
            // With exchange "A、B、C" where only A and C resolve to query items carrying this
            // service's tag, the result is "A、C". Names that resolve to no item are dropped too.
            if (null != mBasicCloudService.analyzeType_exchange) {
                String[] allArr = mBasicCloudService.analyzeType_exchange.split("、");
                if (allArr.length > 0) {
                    for (int i = 0; i < allArr.length; i++) {
                        String modName = allArr[i];
                        CloudQueryItem modItem = CloudUtil.getCloudQueryItemFromAnalyzeType(modName, mApp.getCloudNodeList());

                        if (modItem != null && modItem.getTag().equals(mBasicCloudService.tag)) {
                            if (exchange.length() > 0) {
                                exchange.append("、");
                            }
                            exchange.append(modName);
                        }
                    }
                }
            }
            origCloudSerivce.analyzeType_exchange = exchange.toString();

            // The displayed types are derived from the filtered string, so they only cover the
            // kept analyses.
            origCloudSerivce.analyzeType_choose = CloudDbManager.getInstance(mContext).getDisplayAnalyzeTypeFromExchange(origCloudSerivce.analyzeType_exchange);
            origCloudSerivce.resultTime = mBasicCloudService.resultTime;
            origCloudSerivce.requestTime = mBasicCloudService.requestTime;

            mBasicCloudService.vipCloudServiceList.add(origCloudSerivce);
            suc = true;
        } else {
            suc = CloudDbManager.getInstance(mContext).getVipCloudQuerysFromDb(mBasicCloudService.id, mBasicCloudService.vipCloudServiceList, mStrErr);
        }
        // On failure only a log line is written. The lists stay empty, so the page ends in the
        // "无内容" branch.
        if (!suc) {
            Log.e("haha", "getVipCloudQuerysFromDb error: " + mStrErr);
        } else {
            if (mBasicCloudService.vipCloudServiceList != null
                    && mBasicCloudService.vipCloudServiceList.size() > 0) {
                for (BaseCloudService eachService : mBasicCloudService.vipCloudServiceList) {
                    // A service whose analysis state can't be read is skipped; the others still
                    // contribute.
                    if (!CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(eachService.id, eachService.state, eachService.analyzeType_choose, eachService.analyseEntityList, mApp.getCloudNodeList(), mStrErr)) {
                        Log.e("haha", "setData: " + mStrErr);
                        continue;
                    }

                    if (eachService.analyseEntityList != null && eachService.analyseEntityList.size() > 0) {
                        for (CloudAnalyseEntity eachEntity : eachService.analyseEntityList) {
                            if (eachEntity.mode == 2) {//专题分析
                                // "最新影像" is never listed among the specialist analyses.
                                if (eachEntity.showAnalyseName.equals("最新影像")) {

                                } else {
                                    if (eachEntity.state == 1 || eachEntity.state == 2) {
                                        this.professionAnalyzeEntityList.add(eachEntity);
                                    }
                                }
                            } else if (eachEntity.mode == 3) {
                                // Within mode 3 (multi-year), a later entity with the same
                                // analyseName replaces the earlier one and moves to the end, so
                                // across several VIP services the last one wins. Entities with a
                                // null analyseName never match and are all kept.
                                if (eachEntity.state == 1 || eachEntity.state == 2) {
                                    CloudAnalyseEntity tmp = null;
                                    for (CloudAnalyseEntity eachOrig : this.multiTemporalAnalyzeEntityList) {
                                        if (eachOrig.analyseName != null
                                                && eachEntity.analyseName != null
                                                && eachOrig.analyseName.equals(eachEntity.analyseName)) {
                                            tmp = eachOrig;
                                        }
                                    }
                                    if (tmp != null) {
                                        this.multiTemporalAnalyzeEntityList.remove(tmp);
                                    }
                                    this.multiTemporalAnalyzeEntityList.add(eachEntity);
                                }
                            } else if (eachEntity.mode == 4) {//汇总分析
                                if (eachEntity.state == 1 || eachEntity.state == 2) {
                                    // Aggregate entries whose name contains "违法用地分析" are left out.
                                    // The rest are added only while mNeedAdvJbntbh is true, which
                                    // destroyLayout sets.
                                    if (eachEntity.analyseName.contains("违法用地分析")) {
                                        continue;
                                    }
                                    if (mNeedAdvJbntbh) {
                                        this.aggregateAnalyzeEntityList.add(eachEntity);
                                    }
                                }
                            }
                        }
                        if (this.multiTemporalAnalyzeEntityList != null) {
                            // Walks backwards so that removing by index doesn't shift entries not
                            // yet visited.
                            for (int i = this.multiTemporalAnalyzeEntityList.size() - 1; i >= 0; --i) {
                                CloudAnalyseEntity eachEntity = this.multiTemporalAnalyzeEntityList.get(i);
                                if (eachEntity.state == 3) {//关闭不显示
                                    this.multiTemporalAnalyzeEntityList.remove(i);
                                }
                            }
                        }
                    }
                }
            }
        }

        this.multiTemporalRemoteAnalyseList.clear();
        this.multiTemporalLandAnalyseList.clear();
        this.multiTemporalFarmAnalyseList.clear();
        this.multiTemporalPlanAnalyseList.clear();
        // Only these four display names are grouped; any other multi-year entity never reaches
        // analyzeList.
        for (CloudAnalyseEntity eachEntity : this.multiTemporalAnalyzeEntityList) {
            if (eachEntity.showAnalyseName.equals("多年影像")) {
                this.multiTemporalRemoteAnalyseList.add(eachEntity);
            } else if (eachEntity.showAnalyseName.equals("多年现状")) {
                this.multiTemporalLandAnalyseList.add(eachEntity);
            } else if (eachEntity.showAnalyseName.equals("多年基本农田")) {
                multiTemporalFarmAnalyseList.add(eachEntity);
            } else if (eachEntity.showAnalyseName.equals("多年土地规划")) {
                multiTemporalPlanAnalyseList.add(eachEntity);
            }
        }

        // List order: the first entity of each multi-year group (image, land status, basic
        // farmland, land planning), then specialist, then aggregate. Each multi-year group
        // contributes at most one entry.
        this.analyzeList.clear();
        if (this.multiTemporalRemoteAnalyseList != null && this.multiTemporalRemoteAnalyseList.size() > 0) {
            this.analyzeList.add(this.multiTemporalRemoteAnalyseList.get(0));
        }
        if (this.multiTemporalLandAnalyseList != null && this.multiTemporalLandAnalyseList.size() > 0) {
            this.analyzeList.add(this.multiTemporalLandAnalyseList.get(0));
        }
        if (this.multiTemporalFarmAnalyseList != null && multiTemporalFarmAnalyseList.size() > 0) {
            this.analyzeList.add(multiTemporalFarmAnalyseList.get(0));
        }
        if (this.multiTemporalPlanAnalyseList != null && multiTemporalPlanAnalyseList.size() > 0) {
            this.analyzeList.add(multiTemporalPlanAnalyseList.get(0));
        }
        this.analyzeList.addAll(this.professionAnalyzeEntityList);
        this.analyzeList.addAll(this.aggregateAnalyzeEntityList);

        // Only the first entry is marked selected and every other is cleared, so isSel left from
        // an earlier setData doesn't carry over.
        this.selAnalyzeTypeIndex = 0;
        for (int i = 0; i < this.analyzeList.size(); ++i) {
            if (i == this.selAnalyzeTypeIndex) {
                this.analyzeList.get(i).isSel = true;
            } else {
                this.analyzeList.get(i).isSel = false;
            }
        }
        // With nothing to show, the page closes itself through backBtnClick, which also destroys
        // the layout.
        if (this.analyzeList.size() > 0) {
            this.refreshDetail(this.selAnalyzeTypeIndex);
        } else {
            ToastUtil.showMsg(mContext, "无内容");
            backBtnClick();
        }

    }
}
