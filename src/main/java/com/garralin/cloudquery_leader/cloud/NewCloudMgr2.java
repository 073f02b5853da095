package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import app.dialog.SuccessDialog;

import com.garralin.cloudquery_leader.util.PolygonUtil;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.location2.LocationOverlay;

import overlay.PolygonOverlay;

/**
 * Map screen for drawing a query area point by point. Positions in m_pointList are kept in WGS84
 * and are projected only when a map element is built. The same index in m_points and m_pointList
 * must refer to the same vertex.
 */
public class NewCloudMgr2 extends BaseLayout
{
    private final String TAG = "@--->" + this.getClass().getSimpleName();
    private PopupWindow popupWindowGroup;//事件组的弹出框
    private PopupWindow popupWindowPoint;//点的弹出框
    private PopupWindow popupWindowChoose;//选择弹出框
    private View popViewPoint;
    private View popViewGroup;
    private View popViewTips;
    private TextView tv_tip;
    private TextView tv_tip2;
    private TextView tv_tip4;
    private View tipView;
    private View tipView2;
    private View tipView4;
    private PopupWindow popupWindowTips;
    private View operateView;
    private View backView;
    private View advCheckView;
    private ImageView iv_advCheck;
    private ImageView iv_stand_point;
    private ImageView iv_revoke;//回退
    private ImageView iv_switch_point;//切换点
    private ImageView iv_clear;//清除
    private ImageView iv_input_coord_group;//输入坐标
    private ImageView iv_adjust;//调整位置
    private ImageView iv_auto_add_point;
    private Button btn_send;//发送
    private Button btn_result;//结果
    private Button btn_analyse;//分析
    private ImageView iv_layer;//图层
    private ImageView iv_multipolygon;//切换多个多边形
    private ImageView iv_multiple_tb_point;//多图斑采集
    private ViewGroup mNewCloudLayout;
    private View ly_view_move;//移动页
    private ImageView iv_move_left;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_right;
    private ImageView iv_move_close;
    private TextView tv_title;

    public static final int MOVE_LEFT = 3;
    public static final int MOVE_TOP = 1;
    public static final int MOVE_BOTTOM = 2;
    public static final int MOVE_RIGHT = 4;
    public static final double MOVE_LENGTH = 1;
    /**
     * Metres, the WGS84 semi-major axis.
     */
    public static final double EARTH_RADIUS = 6378137;


    private static final int POLYGON_CLICK = 21;
    //点、线、面数据源
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;//多边形数据源
    //点，线，面图层
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;//多边形图层
    //点，线，面样式
    private PolygonStyle polygonStyle;
    private LineStyle lineStyle;
    private PointStyle pointStyle;
    //选中点样式
    private PointStyle selectPointStyle;
    //最后一个点的样式
    private PointStyle lastPointStyle;
    //选中面样式
    private PolygonStyle selectPolygonStyle;
    //文字样式
    private TextStyle textStyle;
    private TextStyle textStyle1;
    //测量点list
    private ArrayList<MapPos> m_pointList = null;
    //线集合
    private ArrayList<Line> m_lines = null;
    //距离文字集合
    private ArrayList<Text> m_texts_distance = null;
    //点集合
    private ArrayList<Point> m_points = null;

    //选中的点
    private Point selectPoint;
    //选中的点坐标
    private MapPos selectMapPos;
    //多边形
    private Polygon m_polygon = null;
    //面积文字
    private Text m_text = null;
    private Projection m_proj;
    private MapView mMapView;
    private float mZoomLevel;
    private MapPos mCenterPos;
    private int mType;

    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    public static final int TYPE_MULTIPLE_POINT = 3;

    private String mShapeWkt = null;
    private boolean mIsSendLocatePoint = false;
    private PolygonOverlay mNewPolygonOverlay = null;

    //云查询服务器请求操作
    private boolean m_bResult = false;     //结果
    private StringBuffer strErr = new StringBuffer();  //错误信息

    //区域编码
    private StringBuffer strCloudAreaCode = new StringBuffer();
    //位置名称
    private StringBuffer strLocationName = new StringBuffer();
    //返回的id
    private StringBuffer returnId = new StringBuffer();
    //提示框的关闭按钮
    private ImageView iv_tip_close;
    private ImageView iv_tip_close2;
    private ImageView iv_tip_close4;
    //点对象
    private ImageView pointView;
    //选中索引
    private int selectIndex = -1;
    /**
     * DEFAULT is static, so it is already 113 when this instance field is set.
     */
    private int POINTIN = NewCloudMgr2.DEFAULT;
    private static int DEFAULT = 113;
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;

    private Map<String, CloudPolygon2> polygons;
    private String polygonKey;


    /**
     * basicCloud发布相关
     */
    private static final int REQUEST_BASIC_CLOUD_NEW = 1;//新增一个云查询
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private static final int REQUEST_MULTIPLE_CLOUD_NEW = 3;
    private List<CloudService> cloudServices;
    private static final boolean NEED_ADV_DEF = true;
    private boolean mNeedAdv = true;
    private int mNeedQueryTime = 0;//条件查询需要的时长

    private ProgressDialog mProgressDialog;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isGoneTipView3;
    private LocationOverlay myLocationOverlay;
    //视频播放器
    private NiceVideoPlayer videoView;
    private int mFromTag;
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    private View back;
    private View confirm;
    private View backGroup;
    private View confirmGroup;
    private EditText et_group;
    private EditText lonDu;
    private EditText latDu;
    private EditText lonFen;
    private EditText latFen;
    private EditText lonMiao;
    private EditText latMiao;
    private boolean isCover; //是否覆盖事件组
    private boolean isIllegal = false;//是否是不合法的图形
    private final float gap = 0.5f;
    private boolean isMultiple = false;//是否是多图斑采集
    private LinearLayout title_multiple_tb;
    private TextView title_tv_tb_query;
    private ImageView title_indoorloc_toggle;
    private List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();//多图斑点集合
    private List<Polygon> netPolygonList = new ArrayList<Polygon>();//多图斑面集合
    private Handler mHandler;

    public NewCloudMgr2(Context context, ViewGroup viewGroup, MgrRegistry registry)
    {
        super(context, viewGroup, registry);
        // The no-argument Handler binds to the calling thread's Looper, so this constructor must
        // run on a thread that has one, normally the UI thread.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Message 1 reports a basic cloud request. On failure it only dismisses the
                // progress dialog and shows strErr, and skips the broadcast and clear below.
                if (msg.what == 1)
                {
                    if (!m_bResult)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                        ToastUtil.showMsg(NewCloudMgr2.this.mContext,
                                "\u65b0\u589e\u4e91\u67e5\u8be2\u8bf7\u6c42\u5931\u8d25\uff1a" + String.valueOf(strErr), 4000L);
                        return;
                    }
                    CloudService cloudService = (CloudService) msg.obj;
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // regionName is set only when the lookup succeeds. regionCode and locationName
                    // are always copied from the buffers.
                    if (UserDbManager.getInstance(NewCloudMgr2.this.mContext)
                            .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr))
                    {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    cloudService.state = 0;
                    mNeedQueryTime += CloudUtil.getQueryTime(1);
                    // In the advanced path the record is written, newAddAdvCloudInfo takes over
                    // and the method returns. The progress dialog is not dismissed here, and there
                    // is no broadcast or clear.
                    if (mNeedAdv)
                    {
                        if (!CloudDbManager.getInstance(NewCloudMgr2.this.mContext).addNewCloudToDb(cloudService, strErr))
                        {
                            ToastUtil.showMsg(NewCloudMgr2.this.mContext,
                                    "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---" + String.valueOf(strErr));
                        }
                        NewCloudMgr2.this.newAddAdvCloudInfo(cloudService);
                        return;
                    }
                    if (mProgressDialog != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    final SuccessDialog successDialog = new SuccessDialog(NewCloudMgr2.this.mContext, String.valueOf(15));
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    //两秒后自动关闭
                    Observable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>()
                    {
                        @Override
                        public void accept(Long aLong) throws Exception
                        {
                            successDialog.dismiss();
                        }
                    });
                    // The success dialog is shown before the database write. A write failure only
                    // adds a toast, and the broadcast and clear still run.
                    if (!CloudDbManager.getInstance(NewCloudMgr2.this.mContext).addNewCloudToDb(cloudService, strErr))
                    {
                        ToastUtil.showMsg(NewCloudMgr2.this.mContext,
                                "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---" + String.valueOf(strErr));
                    }
                }
                else if (msg.what == 2)
                {
                    if (mProgressDialog != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    // Message 2 always dismisses the progress dialog, but writes to the database
                    // only when m_bResult is true.
                    if (m_bResult)
                    {
                        CloudService cloudService = (CloudService) msg.obj;
                        cloudService.state = 0;
                        if (!CloudDbManager.getInstance(NewCloudMgr2.this.mContext).addNewCloudToDb(cloudService, strErr))
                        {
                            ToastUtil.showMsg(NewCloudMgr2.this.mContext,
                                    "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---" + String.valueOf(strErr));
                        }
                    }
                    final SuccessDialog successDialog = new SuccessDialog(NewCloudMgr2.this.mContext, String.valueOf(15));
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    //两秒后自动关闭
                    Observable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>()
                    {
                        @Override
                        public void accept(Long aLong) throws Exception
                        {
                            successDialog.dismiss();
                        }
                    });
                }
                else
                {
                    // Message 3 hands the point and both int arguments to
                    // sendMultipleTbCloudInfos. It and any other code return without the broadcast
                    // or clear.
                    if (msg.what == 3)
                    {
                        NewCloudMgr2.this.sendMultipleTbCloudInfos((GeoPoint) msg.obj, msg.arg1, msg.arg2);
                    }
                    return;
                }
                // Only a non-advanced message 1 and message 2 reach this point. Listeners are told
                // first, then the drawing is wiped.
                NewCloudMgr2.this.mContext.sendBroadcast(new Intent("basic.cloud.add"));
                NewCloudMgr2.this.clear();
            }
        };
        // The context must be a MainActivity, otherwise the cast throws ClassCastException.
        MainActivity act = ((MainActivity) context);
        mMapView = act.getMapView();
        m_proj = act.getBaseProjection2();

    }

    /**
     * 在多边形中心附近生成删除图标
     */
    private Marker addPolygonDeleteIv()
    {
        // The centre is the plain mean of the vertices, not the area centroid. An empty
        // m_pointList gives NaN, and a null one throws.
        double sumY = 0.0;
        double sumX = 0.0;
        for (MapPos pos : m_pointList)
        {
            sumX += pos.getX();
            sumY += pos.getY();
        }
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        builder.setScaleWithDPI(true);
        builder.setSize(20.0f);
        // The 1e-06 is added before dividing, so the real shift is 1e-06 / n. For example, 4
        // vertices give 2.5e-07 degrees.
        double centerX = sumX / m_pointList.size();
        //纬度方向略微偏移
        double centerY = (sumY + 1e-06) / m_pointList.size();
        MapPos center = new MapPos(centerX, centerY);
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, center);
        MarkerStyle style = builder.buildStyle();
        return new Marker(mapPos, style);
    }

    private void addPolygonText(MapPos pos, String content)
    {
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, pos);
        // m_text is replaced by the new label. Any earlier label stays in m_vdsPolygon until it is
        // removed or cleared.
        Text text = m_text = new Text(mapPos, textStyle1, content);
        m_vdsPolygon.add(text);
    }

    /**
     * 在多边形中心显示面积（亩）
     */
    private void addTextOverlay()
    {
        double sumX = 0.0;
        double sumY = 0.0;
        for (MapPos pos : m_pointList)
        {
            sumX += pos.getX();
            sumY += pos.getY();
        }
        // One decimal place, for example 1000 / 666.66 = 1.50002, shown as "1.5". Areas under 33.3
        // show as "0.0".
        NumberFormat format = new DecimalFormat("##0.0");
        MapPos center = new MapPos(sumX / m_pointList.size(), sumY / m_pointList.size());
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, center);
        Text text = m_text = new Text(mapPos, textStyle,
                format.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "\u4ea9");
        m_vdsPolygon.add(text);
    }

    /**
     * 把最后一个点换回普通样式
     */
    private void changeLastPointToNormal()
    {
        // A style cannot be changed in place here, so the last Point is swapped for a new one at
        // the same index. Both lists must be non-empty, and their last entries must match.
        ArrayList<Point> points = this.m_points;
        if (points != null && points.size() > 0)
        {
            ArrayList<MapPos> pointList = this.m_pointList;
            if (pointList != null && pointList.size() > 0)
            {
                int lastIndex = this.m_points.size() - 1;
                Point oldPoint = this.m_points.get(lastIndex);
                MapPos lastPos = this.m_pointList.get(this.m_pointList.size() - 1);
                Point newPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, lastPos), pointStyle);
                // Removal comes before adding so the data source never holds two markers for one
                // vertex.
                m_vdsPoint.remove(oldPoint);
                this.m_points.remove(lastIndex);
                m_vdsPoint.add(newPoint);
                this.m_points.add(lastIndex, newPoint);
            }
        }
    }

    /**
     * 把最后一个点换成最后一个点的样式
     */
    private void changeNormalPointToLast()
    {
        // This mirrors changeLastPointToNormal but uses lastPointStyle. It has the same index and
        // alignment rules.
        ArrayList<Point> points = this.m_points;
        if (points != null && points.size() > 0)
        {
            ArrayList<MapPos> pointList = this.m_pointList;
            if (pointList != null && pointList.size() > 0)
            {
                int lastIndex = this.m_points.size() - 1;
                Point oldPoint = this.m_points.get(lastIndex);
                MapPos lastPos = this.m_pointList.get(this.m_pointList.size() - 1);
                Point newPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, lastPos), lastPointStyle);
                m_vdsPoint.remove(oldPoint);
                this.m_points.remove(lastIndex);
                m_vdsPoint.add(newPoint);
                this.m_points.add(lastIndex, newPoint);
            }
        }
    }

    private boolean checkIsPolygon()
    {
        String message;
        // Fewer than three points is rejected before PolygonUtil sees the list. Each failure shows
        // its own centred toast and returns false.
        if (m_pointList.size() < 3)
        {
            message = "\u7ed8\u5236\u591a\u8fb9\u5f62\u81f3\u5c11\u9700\u8981\u4e09\u4e2a\u70b9";
        }
        else
        {
            if (PolygonUtil.isValidPolygon(m_pointList))
            {
                return true;
            }
            message = "\u7ed8\u5236\u7684\u591a\u8fb9\u5f62\u4e0d\u5408\u6cd5";
        }
        ToastUtil.showMsgInCenterLong(mContext, message);
        return false;
    }

    /**
     * 清除所有绘制内容和选中状态
     */
    private void clear()
    {
        // The lists are emptied, not set to null, so later drawing can reuse them. Null checks
        // allow calling this before they are created.
        if (m_pointList != null)
        {
            m_pointList.clear();
        }
        if (m_points != null)
        {
            m_points.clear();
        }
        if (m_lines != null)
        {
            m_lines.clear();
        }
        if (m_texts_distance != null)
        {
            m_texts_distance.clear();
        }
        // Only the references are dropped here. The elements themselves leave the map when the
        // data sources are cleared below.
        m_polygon = null;
        m_text = null;
        if (m_vdsPoint != null)
        {
            m_vdsPoint.clear();
        }
        if (m_vdsLine != null)
        {
            m_vdsLine.clear();
        }
        if (m_vdsPolygon != null)
        {
            m_vdsPolygon.clear();
        }
        // iv_adjust has no null check, so the views must be inflated before clear() runs.
        iv_adjust.setSelected(false);
        // -1 means no vertex is selected.
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        // The polygons map is also emptied, so multi-polygon state does not survive a clear.
        if (polygons != null)
        {
            polygons.clear();
        }
    }
}
