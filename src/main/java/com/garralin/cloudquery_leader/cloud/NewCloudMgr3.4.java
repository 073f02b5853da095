package com.garralin.cloudquery_leader.cloud;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTagAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import map.tools.TapDetector;

/**
 * Map layer for drawing and querying a cloud area. It keeps separate vector sources and layers for
 * points, lines and polygons, and routes single map taps through a TapDetector.
 */
public class NewCloudMgr3 extends BaseLayout {

    // 主布局
    private ViewGroup mNewCloudLayout;
    private ProgressDialog mProgressSatelliteDialog;
    private View backView, operateView, ly_view_move;
    private ImageView iv_adjust, iv_layer, iv_stand_point, iv_multipolygon,
            iv_input_coord_group, iv_switch_point, iv_auto_add_point, iv_move_close, iv_move_bottom, iv_move_left,
            iv_move_right, iv_revoke, iv_clear, iv_move_top;
    private Button btn_send, btn_result, btn_analyse;
    private LinearLayout title_multiple_tb;
    private ImageView title_indoorloc_toggle;
    private TextView tv_title, title_tv_tb_query;
    private ImageView pointView;

    private RecyclerView recyclerView;
    private List<CloudTag> cloudTagList;
    private CloudTagAdapter cloudTagAdapter;

    private TapDetector mNewPolygonOverlay = null;
    private int mType;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    private ArrayList<MapPos> m_pointList = null;//临时存储点对象
    private ArrayList<Line> m_lines = null;//临时存储线对象
    private ArrayList<Text> m_texts_distance = null;//临时存储text对象
    private ArrayList<Point> m_points = null;//临时存储点对象
    /**
     * Shared error buffer filled by the cloud item query. It is never cleared in this class.
     */
    private StringBuffer strErr = new StringBuffer();
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    private PointStyle pointStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    private TextStyle textStyle1;
    private LineStyle lineStyle;
    /**
     * -1 means no vertex is selected. The click handlers reset it to -1 together with selectPoint
     * and selectMapPos.
     */
    private int selectIndex = -1;
    private MapPos selectMapPos;
    private Point selectPoint;
    /**
     * Bound to the main looper so posted runnables always run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Projection m_proj;

    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder1 = new PointStyleBuilder();
        pointStyleBuilder1.setColor(new com.garralin.mobile.graphics.Color((int) 0xffbd2828));
        pointStyleBuilder1.setSize(10);
        pointStyle = pointStyleBuilder1.buildStyle();

        PointStyleBuilder pointStyleBuilder2 = new PointStyleBuilder();
        pointStyleBuilder2.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        pointStyleBuilder2.setSize(30);
        selectPointStyle = pointStyleBuilder2.buildStyle();


        PointStyleBuilder pointStyleBuilder3 = new PointStyleBuilder();
        pointStyleBuilder3.setColor(new Color((int) 0xff1afa29));
        pointStyleBuilder3.setSize(10);
        lastPointStyle = pointStyleBuilder3.buildStyle();

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(android.graphics.Color.BLUE));
        lineStyle = lineStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        // The colour is ARGB, so alpha 0x66 = 102 of 255, about 40 percent opacity, which keeps
        // the map visible under the fill.
        polygonStyleBuilder.setColor(new Color((int) 0x660066cc));
        polygonStyle = polygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(android.graphics.Color.RED));
        textStyleBuilder.setColor(new Color(android.graphics.Color.RED));
        // Distance labels stay visible even when they overlap.
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();


        TextStyleBuilder textStyleBuilder1 = new TextStyleBuilder();
        textStyleBuilder1.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder1.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder1.setStrokeColor(new Color(android.graphics.Color.RED));
        textStyleBuilder1.setColor(new Color(android.graphics.Color.RED));
        // Smaller labels hide when they would overlap, unlike textStyle.
        textStyleBuilder1.setHideIfOverlapped(true);
        textStyle1 = textStyleBuilder1.buildStyle();

    }

    /**
     * Creates all three sources and layers on m_proj and registers them with the map view. It must
     * run after m_proj is set. Each call adds new layers and a new detector without removing
     * earlier ones.
     */
    private void initLayer() {
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        // Only the polygon layer reports element clicks. Point and line elements get no element
        // listener here.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts_distance = new ArrayList<>();

        // A new detector is created on every init call and replaces the previous one. The click
        // listener reads this field at click time.
        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);

        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos mapPos) {
                clickMap(mapPos);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                if (null != mNewPolygonOverlay && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    // On the first single click while mType is 1, the mode switches to 2 and the
                    // point selection is dropped, so selectIndex returns to -1 and nothing stays
                    // selected.
                    if (mType == 1) {
                        mType = 2;
                        selectIndex = -1;
                        selectPoint = null;
                        selectMapPos = null;
                        // Views may only be changed on the main thread. Posting through the
                        // main-looper handler keeps this valid whatever thread delivers the map
                        // click.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                operateView.setVisibility(View.VISIBLE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                pointView.setVisibility(View.GONE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                iv_adjust.setSelected(false);
                            }
                        });
                    }
                    // The click is converted with getPos84FromPosOnMap before the detector sees
                    // it, so TapDetector listeners receive that converted position, not raw map
                    // coordinates.
                    MapPos mapPos = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
                    // A tap consumed by the detector stops here. Only unconsumed clicks, and every
                    // non-single click, fall through to the default handling.
                    if (mNewPolygonOverlay.onTap(mapPos)) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });
    }

    /**
     * 初始化点图层
     */
    private void initPointLayer() {
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();

        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);

        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos mapPos) {
                clickMultiplePoint(mapPos);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                if (null != mNewPolygonOverlay && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    if (mType == 1) {
                        mType = 2;
                        selectIndex = -1;
                        selectPoint = null;
                        selectMapPos = null;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                operateView.setVisibility(View.VISIBLE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                pointView.setVisibility(View.GONE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                iv_adjust.setSelected(false);
                            }
                        });
                    }
                    MapPos mapPos = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
                    if (mNewPolygonOverlay.onTap(mapPos)) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });
    }
    /**
     * 初始化recycler数据
     * */
    private void initRecycler(){
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // The existing list is cleared rather than replaced, so any earlier adapter still holding
        // it sees it emptied.
        if (cloudTagList == null){
            cloudTagList = new ArrayList<>();
        }else {
            cloudTagList.clear();
        }
        // An empty cached node list triggers a network load off the UI thread. A non-empty cache
        // is turned into tags synchronously in the else branch.
        if (CollectionUtil.isEmpty(mApp.getCloudNodeList())){
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // The shared node list is passed in and checked again afterwards, so this call
                    // is expected to fill it. Error text goes into strErr.
                    boolean success = mApp.getSurveyLogic().getCloudQueryItems(mApp.getCloudNodeList(), 0, strErr);
                    // The tag list and RecyclerView are touched only after switching back to the
                    // UI thread.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the load fails or still yields no nodes, no adapter is set, so
                            // the recycler keeps whatever adapter it had before.
                            if (success && CollectionUtil.isNotEmpty(mApp.getCloudNodeList())){
                                List<CloudTag> nationCloudTagsFromNodes = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
                                if (CollectionUtil.isNotEmpty(nationCloudTagsFromNodes)){
                                    for (CloudTag cloudTag : nationCloudTagsFromNodes){
                                        // Any tag containing 基础 starts selected and cannot be
                                        // deselected. Every other tag starts unselected and can be
                                        // toggled. getTag() is dereferenced here without a null
                                        // check, unlike in the comparator below.
                                        if (cloudTag.getTag().contains("基础")){
                                            cloudTag.setSel(true);
                                            cloudTag.setCanChangeSel(false);
                                        }else {
                                            cloudTag.setSel(false);
                                            cloudTag.setCanChangeSel(true);
                                        }
                                    }

                                    // Tags are ordered 基础, then 时序影像, then 高级查询, then 多年现状, then
                                    // everything else; a tag is ranked by the first of these words
                                    // it contains. Collections.sort is stable, so the remaining
                                    // tags keep their incoming order. For example, [多年现状A, 其他,
                                    // 基础B] sorts to [基础B, 多年现状A, 其他].
                                    Collections.sort(nationCloudTagsFromNodes, new Comparator<CloudTag>() {
                                        @Override
                                        public int compare(CloudTag o1, CloudTag o2) {
                                            if (o1.getTag() != null && o1.getTag().contains("基础")) {
                                                return -1; // o1 comes before o2
                                            } else if (o2.getTag() != null && o2.getTag().contains("基础")) {
                                                return 1; // o2 comes before o1
                                            } else if (o1.getTag() != null && o1.getTag().contains("时序影像")) {
                                                return -1; // o1 comes before o2
                                            } else if (o2.getTag() != null && o2.getTag().contains("时序影像")) {
                                                return 1; // o2 comes before o1
                                            } else if (o1.getTag() != null && o1.getTag().contains("高级查询")) {
                                                return -1; // o1 comes before o2
                                            } else if (o2.getTag() != null && o2.getTag().contains("高级查询")) {
                                                return 1; // o2 comes before o1
                                            } else if (o1.getTag() != null && o1.getTag().contains("多年现状")) {
                                                return -1; // o1 comes before o2
                                            } else if (o2.getTag() != null && o2.getTag().contains("多年现状")) {
                                                return 1; // o2 comes before o1
                                            } else {
                                                return 0; // They are equal
                                            }
                                        }
                                    });
                                    cloudTagList.addAll(nationCloudTagsFromNodes);
                                }
                                // An adapter is created whenever the load succeeds with nodes,
                                // even if no tags were derived and the list stays empty.
                                cloudTagAdapter = new CloudTagAdapter(cloudTagList);
                                recyclerView.setAdapter(cloudTagAdapter);
                            }
                        }
                    });
                }
            });
        }else {
            List<CloudTag> nationCloudTagsFromNodes = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
            if (CollectionUtil.isNotEmpty(nationCloudTagsFromNodes)){
                for (CloudTag cloudTag : nationCloudTagsFromNodes){
                    if (cloudTag.getTag().contains("基础")){
                        cloudTag.setSel(true);
                        cloudTag.setCanChangeSel(false);
                    }else {
                        cloudTag.setSel(false);
                        cloudTag.setCanChangeSel(true);
                    }
                }
                // Same ordering as in the background-load path: 基础, 时序影像, 高级查询, 多年现状, then the
                // rest in their original order.
                Collections.sort(nationCloudTagsFromNodes, new Comparator<CloudTag>() {
                    @Override
                    public int compare(CloudTag o1, CloudTag o2) {
                        if (o1.getTag() != null && o1.getTag().contains("基础")) {
                            return -1; // o1 comes before o2
                        } else if (o2.getTag() != null && o2.getTag().contains("基础")) {
                            return 1; // o2 comes before o1
                        } else if (o1.getTag() != null && o1.getTag().contains("时序影像")) {
                            return -1; // o1 comes before o2
                        } else if (o2.getTag() != null && o2.getTag().contains("时序影像")) {
                            return 1; // o2 comes before o1
                        } else if (o1.getTag() != null && o1.getTag().contains("高级查询")) {
                            return -1; // o1 comes before o2
                        } else if (o2.getTag() != null && o2.getTag().contains("高级查询")) {
                            return 1; // o2 comes before o1
                        } else if (o1.getTag() != null && o1.getTag().contains("多年现状")) {
                            return -1; // o1 comes before o2
                        } else if (o2.getTag() != null && o2.getTag().contains("多年现状")) {
                            return 1; // o2 comes before o1
                        } else {
                            return 0; // They are equal
                        }
                    }
                });
                cloudTagList.addAll(nationCloudTagsFromNodes);
            }

            cloudTagAdapter = new CloudTagAdapter(cloudTagList);
            recyclerView.setAdapter(cloudTagAdapter);
        }
    }

    private void initUI() {
        // 主布局
        mNewCloudLayout = (ViewGroup) mInflater.inflate(R.layout.new_cloud_layout4, null);
        mProgressSatelliteDialog = ProgressDilogUtil.getProgressDialog((MainActivity) mContext);
        tv_title = mNewCloudLayout.findViewById(R.id.title_tv);
        backView = mNewCloudLayout.findViewById(R.id.title_back);
        iv_layer = mNewCloudLayout.findViewById(R.id.new_cloud_iv_layer);
        recyclerView = mNewCloudLayout.findViewById(R.id.new_cloud_recyclerview);
        iv_adjust = mNewCloudLayout.findViewById(R.id.iv_adjust_point);
        ly_view_move = mNewCloudLayout.findViewById(R.id.ly_view_move);
        iv_move_close = mNewCloudLayout.findViewById(R.id.iv_move_close);
        iv_move_top = mNewCloudLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = mNewCloudLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = mNewCloudLayout.findViewById(R.id.iv_move_left);
        iv_move_right = mNewCloudLayout.findViewById(R.id.iv_move_right);
        operateView = mNewCloudLayout.findViewById(R.id.new_cloud_operate);
        iv_auto_add_point = mNewCloudLayout.findViewById(R.id.new_cloud_iv_auto_add_point);
        iv_revoke = mNewCloudLayout.findViewById(R.id.new_cloud_iv_revoke);
        iv_clear = mNewCloudLayout.findViewById(R.id.new_cloud_iv_clear);
        iv_switch_point = mNewCloudLayout.findViewById(R.id.new_cloud_switch_point_iv);
        pointView = mNewCloudLayout.findViewById(R.id.new_cloud_point_center_iv);
        btn_send = mNewCloudLayout.findViewById(R.id.new_cloud_btn_send);
        btn_result = mNewCloudLayout.findViewById(R.id.new_cloud_result);
        btn_analyse = mNewCloudLayout.findViewById(R.id.new_cloud_btn_analyse);
        iv_stand_point = mNewCloudLayout.findViewById(R.id.iv_stand_point);
        iv_input_coord_group = mNewCloudLayout.findViewById(R.id.iv_input_coord_group);
        iv_multipolygon = mNewCloudLayout.findViewById(R.id.new_cloud_iv_multipolygon);

        title_multiple_tb = mNewCloudLayout.findViewById(R.id.title_multiple_tb);
        title_tv_tb_query = mNewCloudLayout.findViewById(R.id.title_tv_tb_query);
        title_indoorloc_toggle = mNewCloudLayout.findViewById(R.id.title_indoorloc_toggle);

        title_multiple_tb.setVisibility(View.VISIBLE);
        // The recycler is filled before click handlers are wired, and it may finish later through
        // the background load.
        initRecycler();
        initClick();

        // The tip is shown unless "is_video_tip" under "user" has been stored as false. With
        // nothing stored, the default TRUE shows it.
        Boolean showTips = (Boolean) SharedPrefrencesUtil.getData(mContext, "user", "is_video_tip", Boolean.TRUE);
        if (showTips) {
            showVideoTipsPopView(mNewCloudLayout);
        }
    }
}
