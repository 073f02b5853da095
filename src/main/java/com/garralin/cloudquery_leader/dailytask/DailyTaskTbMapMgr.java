package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.LzgdLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.LayerTaskUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.TransUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.util.FileUtil2;
import app.db2.TaskDao;

/**
 * 日常任务页面（地图部分）
 */

public class DailyTaskTbMapMgr extends BaseLayout implements View.OnClickListener {
    /**
     * Root of the page, inflated by initUI. destroyLayout sets it back to null, and addLayout
     * reads that null as the sign that the whole UI, the layers and the receivers must be built
     * again.
     */
    private ViewGroup mDailyTaskTbMapLayout;
    private View topView;
    private View backView;
    private TextView tv_title;
    private View view_title_right;
    private TextView tv_title_right;
    private ImageView iv_title_right;
    private GwEditText et_searchkey;
    private TextView tv_search;
    private ImageView iv_locate_center;
    private View iv_layer_style;

    /**
     * Holds the view_all and view_wdc tabs. setData shows it only for businesses other than "6",
     * "-7" and "7". getTaskData removes the "未调查" tag on the all tab only while this row is
     * visible, so a "未调查" chosen in the business "6" filter panel is kept.
     */
    private View view_filter_dc_state;
    private View view_all;
    private TextView tv_all_num;
    private View view_wdc;
    private TextView tv_wdc_num;

    /**
     * Second tab row, used by businesses "6", "-7" and "7". The same three views stand for
     * different tags: view_dczf_xf adds "内业web端下发", view_dczf_my adds "我的" (or "房屋" for "7"), and
     * view_dczf_all takes those tags out again.
     */
    private View view_filter_dczf;
    private View view_dczf_all;
    private TextView tv_dczf_num_all;
    private View view_dczf_xf;
    private TextView tv_dczf_num_xf;
    private View view_dczf_my;
    private TextView tv_dczf_num_my;
    private View view_dczf_divider;

    /**
     * Opens filterFrame. Its click handler first restores the toggles from mFilterBean, then shows
     * the panel.
     */
    private View task_tb_filter;
    private ImageView iv_filter;
    private TextView tv_filter;
    private FrameLayout filterFrame;

    private TextView reset, ok;

    /**
     * Filter panel content for business "6"; the filter button makes it visible only for that id.
     */
    private View ly_filter_dczf;
    private View ly_title_dczf_sjly;
    private ImageView iv_level_dczf_sjly;
    private View ly_content_dczf_sjly;
    private TextView tv_dczf_wyxz;
    private TextView tv_dczf_nyxf;
    private TextView tv_dczf_wyxs;
    //调查状态
    private View ly_title_dczf_status_dc;
    private ImageView iv_dczf_status_dc;
    private View ly_content_dczf_status_dc;
    private TextView tv_dczf_status_wdc;
    private TextView tv_dczf_status_ydc;
    private TextView tv_dczf_status_bcdc;

    private View ly_title_dczf_status_tj;
    private ImageView iv_dczf_status_tj;
    private View ly_content_dczf_status_tj;
    private TextView tv_dczf_status_wtj;
    private TextView tv_dczf_status_ytj;

    /**
     * The eight toggle views of the filter panel, filled in initUI. Their trimmed text doubles as
     * the filter value. The ok button collects the text of the selected ones, and reopening the
     * panel selects each view whose text equals a stored filter. Renaming a toggle's text
     * therefore changes the tag it stands for.
     */
    private List<View> dczfFilterViews = new ArrayList<>();
    /**
     * Rebuilt by the ok button and then passed to mFilterBean.setFilters as the new tag list.
     */
    private List<String> dczfFilterStr = new ArrayList<>();

    private ImageView iv_layer;
    private ImageView gps_status_iv;
    private TextView gps_status_tv;
    private View view_add;
    private TextView tv_add;
    private View view_upload;
    private TextView tv_submit;

    private View view_new_msg;
    /**
     * Records drawn for every business except "7". getTaskData refills it, and the "7" paths empty
     * it. The overlay worker and the centre button read it.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Records drawn for business "7", each read through both getPrj and getTb. getTaskData and
     * getTaskDataOnMoved replace its contents after a successful query.
     */
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    /**
     * Set by setData and nulled by destroyLayout. mTaskPrj is read only when the business id is
     * "1", where counts and queries run for that single project, and for the title of a business
     * whose type is not 0.
     */
    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;

    /**
     * Tag list passed to every project query in getTaskData. setData replaces it with a fresh
     * bean. The tabs, the filter panel and getTaskData add and remove tags in the list it returns.
     */
    private FilterBean mFilterBean;

    /**
     * Built by initStateData. Index 0 is the "全部" entry with state 9, and index 1 is the state-0
     * entry that getTaskData uses for the 未调查 tab. destroyLayout sets it to null until initUI
     * rebuilds it.
     */
    private List<TaskState> stateList = new ArrayList<>();
    /**
     * State passed to the business "1" gallery query. null, its value on the all tab, applies no
     * state filter.
     */
    private TaskState currentTaskState;

    private ProgressDialog mProgress;
    /**
     * Holds the subscription that fetches a default name when a record is added for business "5".
     * destroyLayout disposes and nulls it, so a result that arrives later no longer opens the
     * detail page. initUI makes a new one.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Time of the last map-move reload for business "7". refreshOnMapMoved skips moves that come
     * within 500 ms of it.
     */
    private long lastRefreshTime;
    /**
     * Newest message time fetched from the server for business "6", or 0 before any fetch.
     * initLocalDczfMsgData prefers it to the newest locally stored message.
     */
    private long lastServerDczfMsgTime;


    /**
     * Each receiver field is non-null exactly while its receiver is registered. initBroadcast
     * registers only the null ones, and unregistBroadcast nulls each one after unregistering it.
     */
    private TaskUploadedReceiver mUploadBroadcastReceiver;
    private TaskChangeReceiver mAddBroadcastReceiver;
    private GpsStatusReceiver mGpsStatusBroadcast;
    private NewMsgReceiver mDczfMsgBroadcastReceiver;

    /**
     * Base projection of MainActivity. It turns GeoPoints into map positions for drawing, and
     * turns screen corners back into WGS84 bounds for the business "7" queries.
     */
    private Projection mProj = null;
    /**
     * One source per layer. addOverlays clears and refills all three while holding this object's
     * lock, and destroyLayout nulls them together with their layers.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsText = null;
    private LocalVectorDataSource m_vdsLine = null;

    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerText = null;
    public VectorLayer m_layerLine = null;

    /**
     * Camera position saved by hiddenLayout and restored by showLayoutFromStack, so returning from
     * a detail page shows the area that was on screen before.
     */
    private MapPos mCenterPos = null;
    //缩放级别
    private float mZoomLevel;

    //最多显示多少个闭合地块（包括文字）和线
    private int MAX_NUM = 200;
    /**
     * Row cap added to the business "7" bounds query. With MAX_NUM at 200, a screen returning 150
     * rows is drawn as polygons and labels, while 200 rows up to this cap of 500 are drawn as
     * short lines only.
     */
    private int LIMIT_NUM = 500;

    /**
     * Passed to each TaskDao call and shown in toasts and logs when a call reports failure. It is
     * shared by every call in this class, whether made on the UI thread or a worker.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Set when a GPS broadcast arrives while the page is hidden. showLayoutFromStack then
     * refreshes the satellite indicator and clears the flag.
     */
    private boolean mGpsStatusChange = false;
    /**
     * Marks that a map move has already been handled for the current touch. The move listener
     * reloads only while it is false and then sets it, and ACTION_UP sets it false again. Being
     * volatile, a write in one listener is seen by the other.
     */
    private volatile boolean isTouchMap = false;
    private static final int POLYGON_CLICK = 1;
    /**
     * Tags of the polygons hit by the current tap, one per hit element. The polygon click listener
     * appends to it. showTaskTbDetail and the chooser dialog's dismiss clear it, so the next tap
     * starts empty.
     */
    private List<LayerTaskUtil.TaskLayerJsonBean> mClickedJsonBeans = new ArrayList<>();
    /**
     * Receives POLYGON_CLICK once the hit polygons of a tap have been collected. A single tag
     * opens its detail page directly; two or more, as for overlapping polygons, open the chooser
     * dialog. An empty list is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POLYGON_CLICK:
                    if (CollectionUtil.isEmpty(mClickedJsonBeans))
                        return;
                    if (mClickedJsonBeans.size() == 1) {
                        LayerTaskUtil.TaskLayerJsonBean layerJsonBean = mClickedJsonBeans.get(0);
                        showTaskTbDetail(layerJsonBean.getBizId(), layerJsonBean.getPrjId(), layerJsonBean.getGalleryId());
                    } else {
                        chooseTaskTb();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The context must be a MainActivity: it is cast here for the projection and throughout the
     * class for the map view, the page manager and the layout switches.
     */
    public DailyTaskTbMapMgr(Context context, ViewGroup container, MgrRegistry uiMgr) {
        super(context, container, uiMgr);
        mProj = ((MainActivity) context).getBaseProjection2();
    }

    // 选择图斑列表
    private void chooseTaskTb() {
        // The dialog lists every tag of the tap. A choice opens the detail page through
        // showTaskTbDetail, which clears the list. Dismissing clears it too, so a cancelled dialog
        // leaves nothing behind for the next tap.
        TaskTbClickSelectDialog dialog = new TaskTbClickSelectDialog(mContext, mClickedJsonBeans);
        dialog.setOnChoiceDialogListener(new TaskTbClickSelectDialog.OnChoiceDialogListener() {
            @Override
            public void choice(LayerTaskUtil.TaskLayerJsonBean layerJsonBean) {
                showTaskTbDetail(layerJsonBean.getBizId(), layerJsonBean.getPrjId(), layerJsonBean.getGalleryId());
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mClickedJsonBeans.clear();
            }
        });
        dialog.show();
        dialog.setWidth(0.85);
    }

    /**
     * Marks one record with a short horizontal segment that starts at pos and ends 400 longitudeE6
     * units east. Since E6 values are divided by 1e6 elsewhere in this class, that is 0.0004
     * degrees. initOverLayByJflzBeans uses it instead of polygons when too many business "7"
     * records are on screen.
     */
    private void addLineOverlay(GeoPoint pos, LocalVectorDataSource layer) {
        List<GeoPoint> points = new ArrayList<>();
        points.add(pos);
        points.add(new GeoPoint(pos.getLatitudeE6(), pos.getLongitudeE6() + 400));
        MapPosVector mapPosVector = new MapPosVector();
        for (int i = 0; i < points.size(); i++) {
            mapPosVector.add(PubDef.getPosOnMapFromGeoPoint(mProj, points.get(i)));
        }
        LineStyleBuilder builder = new LineStyleBuilder();
        builder.setWidth(6f);
        builder.setColor(new com.garralin.mobile.graphics.Color(0xffff0000));
        Line line = new Line(mapPosVector, builder.buildStyle());
        line.autoNotifyElementChanged(false);
        layer.add(line);
    }

    /**
     * 叠加图层（多边形、文字、线）
     */
    private void addOverlays() {
        // The worker clears the three sources and redraws them holding the same lock as
        // getTaskDataOnMoved, so a reload after a later map move waits for a drawing in progress,
        // and two drawings never mix. Business "7" draws from taskJflzBeans and every other
        // business from galleries; each getTaskData branch fills only the list it uses. Any
        // exception while drawing becomes a toast on the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (DailyTaskTbMapMgr.this) {
                        m_vdsPolygon.clear();
                        m_vdsText.clear();
                        m_vdsLine.clear();
                        if ("7".equals(mTaskBiz.getId())) {
                            initOverLayByJflzBeans();
                        } else {
                            initOverLayByGalleries();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "图层加载失败：" + e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Makes the folder GALLERY_DIR_PATH/<prjId> when it is missing, then hands it to
     * FileUtil2.prepareDir. Each add branch calls it with the fresh project id before the detail
     * page opens.
     */
    private void creatPrjDir(String prjId) {
        File galleryDir = new File(SurveyApp.GALLERY_DIR_PATH);
        File prjDir = new File(galleryDir.getAbsolutePath() + File.separator + prjId);
        if (!prjDir.exists()) {
            prjDir.mkdirs();
        }
        FileUtil2.prepareDir(prjDir.getAbsolutePath());
    }

    /**
     * 设置UI控件显示效果及响应事件/属性
     */
    private void initClick() {
        // The title's right button, labelled "列表" in initUI, leaves the page through backBtnClick
        // just like the back arrow. The map page is therefore destroyed, not hidden.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });

        // A search always runs on the all tab. It selects view_all first, so getTaskData applies
        // iFlag 9 and removes the 未调查 tag before querying with the key.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                searchByName();
            }
        });

        // Clearing the box reruns the query with an empty key, restoring the unsearched list on
        // whichever tab is selected.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });

        // Only the list and the overlays are reloaded here; the counters keep the values of the
        // last refreshNum.
        view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                getTaskData();
                addOverlays();
            }
        });

        // Choosing 未调查 also empties the search box before querying, so the state filter starts
        // without an earlier key.
        view_wdc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_all.setSelected(false);
                view_wdc.setSelected(true);
                et_searchkey.setText("");
                getTaskData();
                addOverlays();
            }
        });

        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });

        // Builds a new project and record for the current business, with fresh UUIDs and one
        // shared creation time, and opens the detail page on them after hiding this page.
        // Businesses "2", "3" and "4" number the project from the stored project count. "5" first
        // needs the current position and a default name, "-7" and "7" number by tbbh, and "6" gets
        // no number. Any other id matches no branch, and the click does nothing.
        view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gallery gallery = null;
                TaskPrj prj = null;
                if ("2".equals(mTaskBiz.getId())) {//“违建别墅”业务
                    prj = new TaskWjbsPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("2");
                    creatPrjDir(prj.getId());
                    // One timestamp is used for both the project's and the record's creation time,
                    // so the pair always carries equal times.
                    long currentTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(currentTime));
                    prj.setUserid(mApp.getUserID());
                    int size = TaskDao.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
                    if (size == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, "getWjbsPrjSize获取违建别墅项目数目出错：" + strErr);
                    } else {
                        // Two-digit number from the count of existing projects: a count of 0 gives
                        // "01", 8 gives "09", 9 gives "10" and 120 gives "121". On -1, the error
                        // value, a toast is shown and the project keeps no name or number, but the
                        // detail page still opens.
                        String prjNum = size < 9 ? "0" + (size + 1) : (size + 1) + "";
                        prj.setPrjName(prjNum + "号");
                        prj.setPrjNum(prjNum);
                    }
                    gallery = new TaskWjbsTb();
                    gallery.setId(UUID.randomUUID().toString());
                    gallery.setPrjid(prj.getId());
                    gallery.setBizid("2");
                    gallery.setCreatTime(String.valueOf(currentTime));
                    gallery.setMyCreate(true);
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery,
                            true, false, false, null, null, null, null, null, false);
                } else if ("3".equals(mTaskBiz.getId())) {//“日常巡查”业务
                    prj = new TaskXcJgPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("3");
                    prj.setUserid(mApp.getUserID());
                    creatPrjDir(prj.getId());
                    long currentTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(currentTime));
                    int size = TaskDao.getInstance(mContext.getApplicationContext()).countRcxcPrjs(strErr);
                    if (size == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, "获取日常巡查项目数目出错：" + strErr);
                    } else {
                        String prjNum = size < 9 ? "0" + (size + 1) : (size + 1) + "";
                        prj.setPrjName(prjNum + "号");
                        prj.setPrjNum(prjNum);
                    }
                    gallery = new TaskXcJgTb();
                    gallery.setId(UUID.randomUUID().toString());
                    gallery.setPrjid(prj.getId());
                    gallery.setBizid("3");
                    gallery.setCreatTime(String.valueOf(currentTime));
                    gallery.setMyCreate(true);
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery,
                            true, false, false, null, null, null, null, null, false);
                } else if ("4".equals(mTaskBiz.getId())) {//“项目监管”业务
                    prj = new TaskXcJgPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("4");
                    prj.setUserid(mApp.getUserID());
                    creatPrjDir(prj.getId());
                    long currentTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(currentTime));
                    int size = TaskDao.getInstance(mContext.getApplicationContext()).getXmjgPrjSize(strErr);
                    if (size == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, "获取项目监管项目数目出错：" + strErr);
                    } else {
                        String prjNum = size < 9 ? "0" + (size + 1) : (size + 1) + "";
                        prj.setPrjName(prjNum + "号");
                        prj.setPrjNum(prjNum);
                    }
                    // Business "4" uses the same project and record types as "3" and differs only
                    // in its bizId and in the counter it numbers from.
                    gallery = new TaskXcJgTb();
                    ((TaskXcJgTb) gallery).setId(UUID.randomUUID().toString());
                    ((TaskXcJgTb) gallery).setPrjid(prj.getId());
                    ((TaskXcJgTb) gallery).setBizid("4");
                    ((TaskXcJgTb) gallery).setCreatTime(String.valueOf(currentTime));
                    ((TaskXcJgTb) gallery).setMyCreate(true);
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery,
                            true, false, false, null, null, null, null, null, false);
                } else if ("5".equals(mTaskBiz.getId())) {//“信访举报”业务
                    final TaskXfjbPrj xfjbPrj = new TaskXfjbPrj();
                    xfjbPrj.setId(UUID.randomUUID().toString());
                    xfjbPrj.setBizId("5");
                    creatPrjDir(xfjbPrj.getId());
                    long currentTime = System.currentTimeMillis();
                    xfjbPrj.setCreateTime(String.valueOf(currentTime));
                    xfjbPrj.setUserid(mApp.getUserID());
                    xfjbPrj.setMyCreate(true);
                    final TaskXfjbTb xfjbTb = new TaskXfjbTb();
                    xfjbTb.setId(UUID.randomUUID().toString());
                    xfjbTb.setPrjid(xfjbPrj.getId());
                    xfjbTb.setBizid("5");
                    xfjbTb.setCreatTime(String.valueOf(currentTime));
                    xfjbTb.setMyCreate(true);
                    xfjbTb.setUserid(mApp.getUserID());
                    // Without a current point a toast is shown and nothing more is built; the
                    // project folder has already been made by then.
                    GeoPoint geoPointGps = mApp.getMyLocationOverlay().getCurrentPoint();//获取GPS84
                    if (geoPointGps == null) {
                        ToastUtil.showMsgInCenterLong(mContext, "未获取到当前位置");
                        return;
                    }

                    // E6 values are millionths of a degree, so a longitudeE6 of 120500000 gives
                    // 120.5.
                    final double lng = geoPointGps.getLongitudeE6() / 1e6;
                    final double lat = geoPointGps.getLatitudeE6() / 1e6;

                    // The progress dialog is made once and reused. It cannot be cancelled, so the
                    // user waits until the name lookup succeeds or fails; both consumers below
                    // dismiss it first.
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                    }
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setMessage("请稍后...");
                    mProgress.show();
                    // getGalleryName fills name from the position and reports success. On success
                    // the name is emitted; on failure an error carrying strErr reaches the second
                    // consumer, which toasts its message.
                    Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                            StringBuffer name = new StringBuffer();
                            if (TaskDao.getInstance(mContext).getGalleryName(mApp, lng, lat, name, strErr)) {
                                emitter.onNext(name.toString());
                                emitter.onComplete();
                            } else {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
                                }
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String name) throws Exception {
                                    if (mProgress != null && mProgress.isShowing())
                                        mProgress.dismiss();
                                    // The project count is read only after the name arrives, and
                                    // the suffix follows the same rule as the other businesses:
                                    // with a count of 3 and the name N, the project becomes N +
                                    // "04号". With -1 a toast is shown and the detail page is not
                                    // opened.
                                    int size = TaskDao.getInstance(mContext.getApplicationContext()).getXfjbPrjCount(strErr);
                                    if (size == -1) {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取信访举报项目数目出错：" + strErr);
                                    } else {
                                        String suffix = size < 9 ? "0" + (size + 1) : (size + 1) + "";
                                        xfjbPrj.setPrjName(name + suffix + "号");
                                        hiddenLayout();
                                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(xfjbPrj, xfjbTb,
                                                true, false, false, null, null, null, null, null, false);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (mProgress != null && mProgress.isShowing())
                                        mProgress.dismiss();
                                    Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            });
                    // Registered so that destroyLayout can dispose a lookup still running when the
                    // page is torn down. The return ends the handler, as this branch opens the
                    // detail page itself.
                    compositeDisposable.add(disposable);
                    return;
                } else if ("6".equals(mTaskBiz.getId())) {//“农村宅基地”业务
                    prj = new TaskDczfPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("6");
                    // This project also gets sourceType 1 and a level that DczfLevelDef derives
                    // from the "roleids" string stored under "user". Unlike "2" to "5", it
                    // receives no name or number here.
                    prj.setUserid(mApp.getUserID());
                    ((TaskDczfPrj) prj).setSourceType(1);
                    ((TaskDczfPrj) prj).setLevel(DczfLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
                    creatPrjDir(prj.getId());
                    long currentTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(currentTime));
                    gallery = new TaskDczfTb();
                    gallery.setId(UUID.randomUUID().toString());
                    gallery.setPrjid(prj.getId());
                    gallery.setBizid("6");
                    gallery.setCreatTime(String.valueOf(currentTime));
                    gallery.setMyCreate(true);
                    ((TaskDczfTb) gallery).setUserid(mApp.getUserID());
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery,
                            true, false, false, null, null, null, null, null, false);

                } else if ("-7".equals(mTaskBiz.getId())) {
                    // The project starts with state 0 and type "FW", and takes its level and area
                    // code from the stored "user" preferences. The record is its main tb.
                    prj = new TaskLzgdPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("-7");
                    ((TaskLzgdPrj) prj).setType("FW");//默认为房屋
                    ((TaskLzgdPrj) prj).setMpjg(1);
                    ((TaskLzgdPrj) prj).setSffz(2);
                    ((TaskLzgdPrj) prj).setYhlevel(LzgdLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
                    ((TaskLzgdPrj) prj).setYhxzqdm(String.valueOf(SharedPrefrencesUtil.getData(mContext, "user", "provinces", "")));
                    creatPrjDir(prj.getId());
                    long currentTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(currentTime));
                    ((TaskLzgdPrj) prj).setIsmycreate(true);
                    prj.setState(0);
                    //获取业务统计编号
                    int size = TaskDao.getInstance(mContext.getApplicationContext()).countLzgdPrjs(strErr);
                    // tbbh is "FW" followed by the next count padded to four digits. With 41
                    // existing projects it is "FW0042"; a count of 9999 gives "FW10000". On -1
                    // tbbh stays unset.
                    if (size != -1) {
                        int number = size + 1;
                        String numStr = String.format(Locale.getDefault(), "%04d", number);
                        ((TaskLzgdPrj) prj).setTbbh("FW" + numStr);
                    }

                    gallery = new TaskLzgdTb();
                    // The main tb takes the project's id as its own instead of a new UUID.
                    gallery.setId(prj.getId());
                    gallery.setPrjid(prj.getId());
                    gallery.setBizid("-7");
                    gallery.setCreatTime(String.valueOf(currentTime));
                    //默认为父图斑
                    ((TaskLzgdTb) gallery).setIsmain(true);
                    gallery.setMyCreate(true);
                    ((TaskLzgdTb) gallery).setJszt_syzt_sfyz(true);
                    ((TaskLzgdTb) gallery).setSyzt_bccm(true);
                    ((TaskLzgdTb) gallery).setJszt_sfbccm(true);

                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery,
                            true, false, false, null, null, null, null, null, false);
                    return;
                } else if ("7".equals(mTaskBiz.getId())) {
                    // As for "-7", the main record shares the project id, and tbbh is numbered
                    // from the count of fw records. The project's sjbh is a second fresh UUID that
                    // is copied into the record.
                    prj = new TaskJflzPrj();
                    prj.setId(UUID.randomUUID().toString());
                    ((TaskJflzPrj) prj).setSjbh(UUID.randomUUID().toString());
                    prj.setBizId("7");
                    ((TaskJflzPrj) prj).setType("FW");//默认为房屋
                    ((TaskJflzPrj) prj).setMpjg(1);
                    ((TaskJflzPrj) prj).setSffz(2);
                    creatPrjDir(prj.getId());
                    long currentTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(currentTime));
                    ((TaskJflzPrj) prj).setIsmycreate(true);
                    prj.setState(0);
                    //获取业务统计编号
                    int size = TaskDao.getInstance(mContext.getApplicationContext()).getJflzFwSize(strErr);
                    if (size != -1) {
                        int number = size + 1;
                        String numStr = String.format(Locale.getDefault(), "%04d", number);
                        ((TaskJflzPrj) prj).setTbbh("FW" + numStr);
                    }
                    gallery = new TaskJflzFw();
                    gallery.setId(prj.getId());
                    ((TaskJflzFw) gallery).setSjbh(((TaskJflzPrj) prj).getSjbh());
                    gallery.setPrjid(prj.getId());
                    gallery.setBizid("7");
                    gallery.setCreatTime(String.valueOf(currentTime));
                    ((TaskJflzFw) gallery).setIsmain(true);
                    gallery.setMyCreate(true);
                    ((TaskJflzFw) gallery).setJszt_sfbccm(1);

                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery,
                            true, false, false, null, null, null, null, null, false);
                    return;
                }
            }
        });

        view_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the upload screen for the current business with request code 14, which is
                // also passed in the extras under "request_code".
                Intent intent = new Intent(mContext, TaskUploadActivity.class);
                intent.putExtra("request_code", 14);
                intent.putExtra("bizId", mTaskBiz.getId());
                ((MainActivity) mContext).startActivityForResult(intent, 14);
            }
        });

        // This tab removes the "我的" and "内业web端下发" tags. For "7", it also swaps "房屋" back to "图斑", the two tags
        // that the "7" tabs switch between.
        view_dczf_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
                if (mFilterBean != null && mFilterBean.getFilters() != null
                        && mFilterBean.getFilters().contains("我的")) {
                    mFilterBean.getFilters().remove("我的");
                }
                if (mFilterBean != null && mFilterBean.getFilters() != null) {
                    mFilterBean.getFilters().remove("内业web端下发");
                }
                if ("7".equals(mTaskBiz.getId())&&mFilterBean != null && mFilterBean.getFilters() != null
                        && mFilterBean.getFilters().contains("房屋")) {
                    mFilterBean.getFilters().remove("房屋");
                    mFilterBean.getFilters().add("图斑");
                }
                initDatas();
            }
        });

        // Adds "内业web端下发", creating the bean or its list when missing. "我的" is removed only in the
        // same step that adds the tag, so a list that already holds "内业web端下发" is left untouched.
        view_dczf_xf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
                view_dczf_all.setSelected(false);
                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                    List<String> filterItem = new ArrayList();
                    filterItem.add("内业web端下发");
                    mFilterBean.setFilters(filterItem);
                } else {
                    if (CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                        List<String> filterItem = new ArrayList();
                        filterItem.add("内业web端下发");
                        mFilterBean.setFilters(filterItem);
                    } else {
                        if (!mFilterBean.getFilters().contains("内业web端下发")) {
                            mFilterBean.getFilters().add("内业web端下发");
                            if (mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().remove("我的");
                            }
                        }
                    }
                }
                initDatas();
            }
        });

        // For "7" the tag is "房屋", otherwise "我的". Adding it removes "内业web端下发" and "图斑", leaving
        // one tab tag: for "7", ["图斑"] becomes ["房屋"]. If the tag is already present, nothing
        // changes before the reload.
        view_dczf_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_dczf_my.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_all.setSelected(false);
                String filterValue;
                if ("7".equals(mTaskBiz.getId())) {
                    filterValue = "房屋";
                } else {
                    filterValue = "我的";
                }
                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                    List<String> filterItem = new ArrayList();
                    filterItem.add(filterValue);
                    mFilterBean.setFilters(filterItem);
                } else {
                    if (CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                        List<String> filterItem = new ArrayList();
                        filterItem.add(filterValue);
                        mFilterBean.setFilters(filterItem);
                    } else {
                        if (!mFilterBean.getFilters().contains(filterValue)) {
                            mFilterBean.getFilters().add(filterValue);
                            if (mFilterBean.getFilters().contains("内业web端下发")) {
                                mFilterBean.getFilters().remove("内业web端下发");
                            }
                            if (mFilterBean.getFilters().contains("图斑")) {
                                mFilterBean.getFilters().remove("图斑");
                            }
                        }
                    }
                }
                initDatas();
            }
        });

        // Acts only while the panel is hidden and a filter bean exists. Every toggle is cleared
        // first. Then, for business "6" only, each stored filter selects the toggle whose trimmed
        // text equals it, so the panel shows mFilterBean and not toggles left over from an edit
        // that was never confirmed with ok.
        task_tb_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
                    // 重置
                    for (View view : dczfFilterViews) {
                        view.setSelected(false);
                    }
                    List<String> values = mFilterBean.getFilters();
                    if (values != null && values.size() > 0) {
                        for (String value : values) {
                            if (mTaskBiz.getId().equals("6")) {
                                for (View view : dczfFilterViews) {
                                    if (value.equals(((TextView) view).getText().toString().trim())) {
                                        view.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                    if (mTaskBiz.getId().equals("6")) {
                        ly_filter_dczf.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Fits the map to the centre points of the loaded records. For "7" each centre comes from
        // the tb shape when the bean's type is 2 and from the project shape otherwise; for the
        // others from each gallery. Records without a centre are skipped, and the map does not
        // move when none remain.
        iv_locate_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<GeoPoint> points = new ArrayList<>();
                if ("7".equals(mTaskBiz.getId())) {
                    for (TaskJflzBean jflzBean : taskJflzBeans) {
                        GeoPoint geoPoint = MapUtil.getCenterPoint(jflzBean.getType() == 2 ? jflzBean.getTb().getShape() : jflzBean.getPrj().getShape());
                        if (geoPoint != null)
                            points.add(geoPoint);
                    }
                } else {
                    for (int i = 0; i < galleries.size(); i++) {
                        GeoPoint geoPoint = MapUtil.getCenterPoint(galleries.get(i));
                        if (geoPoint != null)
                            points.add(geoPoint);
                    }
                }
                if (CollectionUtil.isNotEmpty(points))
                    zoomToBound(points);
            }
        });
    }

    // 初始化广播
    private void initBroadcast() {
        // Each receiver is registered only while its field is null, so calling this again after a
        // rebuild never registers one twice. Three are registered through ContextCompat with
        // RECEIVER_NOT_EXPORTED; "gps.count" is registered on the context directly.
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskUploadedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("task.uploaded");
            ContextCompat.registerReceiver(mContext, mUploadBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("task.change");
            ContextCompat.registerReceiver(mContext, mAddBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (mGpsStatusBroadcast == null) {
            mGpsStatusBroadcast = new GpsStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("gps.count");
            mContext.registerReceiver(mGpsStatusBroadcast, filter);
        }
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new NewMsgReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("new.msg.dczf");
            ContextCompat.registerReceiver(mContext, mDczfMsgBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * 刷新数目、数据并叠加图层
     */
    private void initDatas() {
        // Nothing is loaded before setData has supplied a business or a project. The order
        // matters: getTaskData fills the lists on the calling thread before addOverlays starts the
        // worker that draws from them.
        if (mTaskBiz == null && mTaskPrj == null)
            return;
        refreshNum();
        getTaskData();
        addOverlays();
    }

    /**
     * Shows the new-message badge for business "6" when the newest stored message is later than
     * the last sync of "6": a sync at 1000 and a message at 1200 show it. Otherwise, when online
     * and connected, it fetches all messages from time 0 to now on a worker, stores them, and
     * re-checks on the UI thread. Offline, it re-checks against local data only.
     */
    private void initDczfMsgData() {
        TaskLoadRecord record = TaskDao.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        long lastSyncTime = 0;
        if (record != null) {
            lastSyncTime = record.getTime();
        }
        long lastLocalDczfMsgTime = 0;
        PubDef.GwMessage gwLastMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
        if (gwLastMsg != null) {
            lastLocalDczfMsgTime = StringUtil.getLong(gwLastMsg.time, 0);
        }
        if (lastLocalDczfMsgTime > lastSyncTime) {
            view_new_msg.setVisibility(View.VISIBLE);
        } else {
            if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        List<PubDef.GwMessage> lstGwMessage = new ArrayList<>();
                        if (mApp.getSurveyLogic().getBizTaskMessages("6", 0, System.currentTimeMillis(), lstGwMessage, strErr)
                                && CollectionUtil.isNotEmpty(lstGwMessage)) {
                            UserDbManager.getInstance(mContext).saveTextMessage(lstGwMessage, strErr);
                            // Sorts newest first, so index 0 holds the latest time. Each time is
                            // read with 0 as the fallback, so a time that cannot be read sorts
                            // last.
                            Collections.sort(lstGwMessage, new Comparator<PubDef.GwMessage>() {
                                @Override
                                public int compare(PubDef.GwMessage msg1, PubDef.GwMessage msg2) {
                                    long timel = StringUtil.getLong(msg1.time, 0);
                                    long timer = StringUtil.getLong(msg2.time, 0);
                                    if (timel > timer)
                                        return -1;
                                    else if (timel < timer) {
                                        return 1;
                                    }
                                    return 0;
                                }
                            });
                            // Remembered so that initLocalDczfMsgData compares the newest server
                            // time with the sync time instead of the newest stored message.
                            lastServerDczfMsgTime = StringUtil.getLong(lstGwMessage.get(0).time, 0);
                        }
                        // Runs even when the fetch fails or returns nothing. The re-check then
                        // uses the server time of an earlier fetch, or the stored messages when
                        // there has been none.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLocalDczfMsgData();
                            }
                        });
                    }
                });
            } else {
                initLocalDczfMsgData();
            }
        }
    }

    /**
     * Only ever turns the badge on; refreshNewMsgView hides it before the checks start. A positive
     * lastServerDczfMsgTime takes precedence over the newest stored message, and a missing sync
     * record counts as time 0.
     */
    private void initLocalDczfMsgData() {
        TaskLoadRecord record = TaskDao.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        long lastSyncTime = 0;
        if (record != null) {
            lastSyncTime = record.getTime();
        }
        long lastLocalDczfMsgTime = 0;
        if (lastServerDczfMsgTime > 0) {
            lastLocalDczfMsgTime = lastServerDczfMsgTime;
        } else {
            PubDef.GwMessage gwLastMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            if (gwLastMsg != null) {
                lastLocalDczfMsgTime = StringUtil.getLong(gwLastMsg.time, 0);
            }
        }
        if (lastLocalDczfMsgTime > lastSyncTime) {
            view_new_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the polygon, text and line sources with a KD-tree spatial index and adds their
     * layers to the map in that order. Only polygon clicks are handled. The map's touch and move
     * listeners installed here drive the business "7" reloads; showLayoutFromStack installs them
     * again.
     */
    private void initLayer() {
        LocalSpatialIndexType localSpatialIndexType = LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE;
        m_vdsPolygon = new LocalVectorDataSource(mProj, localSpatialIndexType);
        m_vdsText = new LocalVectorDataSource(mProj, localSpatialIndexType);
        m_vdsLine = new LocalVectorDataSource(mProj, localSpatialIndexType);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerText = new VectorLayer(m_vdsText);
        m_layerLine = new VectorLayer(m_vdsLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);

        // The "GRALLER_KEY" metadata of each reported polygon holds the JSON tag written by
        // addPolygonByGallery. It is parsed and collected, and once haveMoreSelected is false,
        // POLYGON_CLICK is posted so that mHandler sees every tag collected for the tap.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                String json = info.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                if (json != null) {
                    LayerTaskUtil.TaskLayerJsonBean bean = JSON.parseObject(json, LayerTaskUtil.TaskLayerJsonBean.class);
                    mClickedJsonBeans.add(bean);
                }
                if (!info.haveMoreSelected()) {
                    mHandler.sendEmptyMessage(POLYGON_CLICK);
                }
                return !info.haveMoreSelected();
            }
        });

        // Labels and lines take no part in selection; their listeners return false.
        m_layerText.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return false;
            }
        });

        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return false;
            }
        });
        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Lifting the finger re-arms the move handler, so the next gesture can trigger one
                // more reload. Returning false leaves the touch itself to the map view.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isTouchMap = false;
                }
                return false;
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {
                super.onMapMoved();
                // Only the first move after the flag was cleared reloads; later moves in the same
                // gesture are ignored until ACTION_UP. refreshOnMapMoved adds its own 500 ms
                // throttle and acts only for business "7".
                if (!isTouchMap) {
                    refreshOnMapMoved();
                    isTouchMap = true;
                }
            }
        });
    }

    /**
     * 显示图底切换Layout
     *
     * @param popupWindow
     * @param popView
     */
    private void initLayerSwitch(final PopupWindow popupWindow, View popView) {
        // Marks the item for the current map type, then wires each item to switch the base map,
        // close the popup and redraw the overlays when required.
        final RelativeLayout vectorItem = (RelativeLayout) popView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageItem = (RelativeLayout) popView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineItem = (RelativeLayout) popView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleItem = (RelativeLayout) popView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout googleStreetItem = (RelativeLayout) popView.findViewById(R.id.layerSwitch_google_street);
        final ImageView user_showwp_switch = (ImageView) popView.findViewById(R.id.user_showwp_switch);

        // getMapType values 2, 1, 4, 6 and 7 each select exactly one item; any other value leaves
        // all five unselected.
        if (((MainActivity) mContext).getMapType() == 2) {
            vectorItem.setSelected(true);
            imageItem.setSelected(false);
            offlineItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            vectorItem.setSelected(false);
            imageItem.setSelected(true);
            offlineItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineItem.setSelected(true);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineItem.setSelected(false);
            googleItem.setSelected(true);
            googleStreetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 7) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(true);
        }

        // isGoogleMap records whether one of the two google items was selected before this click.
        // Overlays are redrawn only when the choice crosses between the google items and the other
        // three, in either direction. Switching within one group keeps the overlays already drawn.
        vectorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isGoogleMap = false;
                if (googleItem.isSelected() || googleStreetItem.isSelected())
                    isGoogleMap = true;
                vectorItem.setSelected(true);
                imageItem.setSelected(false);
                offlineItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                popupWindow.dismiss();
                if (isGoogleMap)
                    addOverlays();
            }
        });

        imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isGoogleMap = false;
                if (googleItem.isSelected() || googleStreetItem.isSelected())
                    isGoogleMap = true;
                vectorItem.setSelected(false);
                imageItem.setSelected(true);
                offlineItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).showOnlineMap();
                popupWindow.dismiss();
                if (isGoogleMap)
                    addOverlays();
            }
        });

        offlineItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isGoogleMap = false;
                if (googleItem.isSelected() || googleStreetItem.isSelected())
                    isGoogleMap = true;
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineItem.setSelected(true);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                popupWindow.dismiss();
                if (isGoogleMap)
                    addOverlays();
            }
        });

        // Mirror of the handlers above: here the redraw happens only when the previous choice was
        // not one of the two google items.
        googleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isGoogleMap = false;
                if (googleItem.isSelected() || googleStreetItem.isSelected()) {
                    isGoogleMap = true;
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineItem.setSelected(false);
                googleItem.setSelected(true);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImage();
                popupWindow.dismiss();
                if (!isGoogleMap)
                    addOverlays();
            }
        });
        googleStreetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isGoogleMap = false;
                if (googleItem.isSelected() || googleStreetItem.isSelected())
                    isGoogleMap = true;

                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
                if (!isGoogleMap)
                    addOverlays();
            }
        });
    }

    /**
     * Draws every gallery's polygon and, where a centre exists, its label, then focuses the map on
     * the first record that has a centre. It runs on the overlay worker under the lock, after
     * getTaskData has filled galleries.
     */
    private void initOverLayByGalleries() {
        // 绘制房屋、图斑
        GeoPoint sourceLatlon = null;
        if (galleries != null) {
            for (int i = 0; i < galleries.size(); i++) {
                Gallery gallery = galleries.get(i);
                // The project is looked up for each gallery so that the polygon tag and the label
                // carry its ids and name. A null project still draws the polygon, with the third
                // colour, no business or project id in its tag, and a label taken from the
                // gallery's tbbh.
                TaskPrj taskPrj = TaskDao.getInstance(mContext).createTaskPrj(gallery.getBizid(), gallery.getPrjid(), strErr);
                addPolygonByGallery(taskPrj, gallery, m_vdsPolygon);
                GeoPoint position = MapUtil.getCenterPoint(gallery);
                if (position != null) {
                    // The centre is moved into GCJ02 when the app draws in that system, then
                    // stored on the gallery, where addTextOverlay reads it.
                    if (mApp.is_gcj02) {
                        position = GCJ02Util.gps84ToGcj02Geo(position);
                    }
                    gallery.setTaskCenterPoint(position);
                    addTextOverlay(taskPrj, gallery, m_vdsText);
                }
                // Keeps the first non-null centre; while positions are null, sourceLatlon stays
                // null so a later record can still set it.
                if (sourceLatlon == null)
                    sourceLatlon = position;
            }
        }
        if (sourceLatlon != null) {
            Projection proj = ((MainActivity) mContext).getMapView().getOptions().getBaseProjection();
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(proj, sourceLatlon), 0.5f);
        }
    }

    /**
     * 根据taskJflzBeans叠加图层，数量过多时只画线
     */
    private void initOverLayByJflzBeans() {
        // Each centre is taken from the tb shape for type 2 and from the project shape otherwise,
        // and is converted to GCJ02 when needed. A bean whose shape gives no centre still gets a
        // polygon but no label or line.
        if (taskJflzBeans != null) {
            for (int i = 0; i < taskJflzBeans.size(); i++) {
                TaskJflzBean jflzBean = taskJflzBeans.get(i);
                GeoPoint point = MapUtil.getCenterPoint(jflzBean.getType() == 2 ? jflzBean.getTb().getShape() : jflzBean.getPrj().getShape());
                if (point != null) {
                    if (mApp.is_gcj02) {
                        point = GCJ02Util.gps84ToGcj02Geo(point);
                    }
                }
                // The choice depends on the list size, so every bean in one pass uses the same
                // style: 150 beans give polygons and labels, while 200 or more give only lines.
                if (taskJflzBeans.size() < MAX_NUM) {
                    addPolygonByGallery(jflzBean, m_vdsPolygon);
                    if (point != null) {
                        addTextOverlay(jflzBean, point, m_vdsText);
                    }
                } else {
                    if (point != null) {
                        addLineOverlay(point, m_vdsLine);
                    }
                }
            }
        }
    }

    /**
     * Resets the list to its two entries and drops any current state. It recreates the list when
     * destroyLayout has set it to null.
     */
    private void initStateData() {
        if (stateList == null) {
            stateList = new ArrayList<TaskState>();
        } else {
            stateList.clear();
        }
        TaskState taskState = new TaskState(9, "全部", false);
        stateList.add(taskState);
        taskState = new TaskState();
        taskState.setState(0);
        taskState.setStrState(Gallery.getStrState(taskState.getState()));
        stateList.add(taskState);
        currentTaskState = null;
    }

    // 初始化UI
    private void initUI() {
        // Runs while mDailyTaskTbMapLayout is null, at the first show and after destroyLayout, so
        // it rebuilds every piece of state that destroyLayout releases: views, listeners, layers,
        // state list, receivers and the disposable container.
        mDailyTaskTbMapLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_tb_map_layout, null);
        topView = mDailyTaskTbMapLayout.findViewById(R.id.task_map_top);
        backView = mDailyTaskTbMapLayout.findViewById(R.id.title_back);
        tv_title = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.title_tv);
        view_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_right);
        tv_title_right = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.title_tv_map_list);
        iv_title_right = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.title_iv_map_list);
        tv_title_right.setText("列表");
        iv_title_right.setImageResource(R.drawable.icon_task_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);
        et_searchkey = (GwEditText) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_et_key);
        tv_search = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_tv_search);
        iv_locate_center = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_locate_center);
        iv_layer_style = mDailyTaskTbMapLayout.findViewById(R.id.iv_layer_style);

        view_filter_dc_state = mDailyTaskTbMapLayout.findViewById(R.id.filter_dc_state);
        view_all = mDailyTaskTbMapLayout.findViewById(R.id.task_map_all);
        tv_all_num = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_all_num);
        view_wdc = mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc);
        tv_wdc_num = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc_num);

        view_filter_dczf = mDailyTaskTbMapLayout.findViewById(R.id.filter_dczf);
        view_dczf_all = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_dczf_all);
        tv_dczf_num_all = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_task_tb_dczf_all);
        view_dczf_xf = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_dczf_xf);
        tv_dczf_num_xf = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_task_tb_dczf_xf);
        view_dczf_my = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_dczf_my);
        tv_dczf_num_my = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_task_tb_dczf_my);
        view_dczf_divider = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_dczf_divider);
        task_tb_filter = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_filter);
        iv_filter = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_filter_iv);
        tv_filter = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_filter);
        filterFrame = (FrameLayout) mDailyTaskTbMapLayout.findViewById(R.id.filter_frame);
        filterFrame.setOnClickListener(this);
        reset = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.ok);
        ok.setOnClickListener(this);


        ly_filter_dczf = mDailyTaskTbMapLayout.findViewById(R.id.ly_filter_dczf);
        ly_filter_dczf.setOnClickListener(this);
        ly_title_dczf_sjly = mDailyTaskTbMapLayout.findViewById(R.id.ly_title_dczf_sjly);
        ly_title_dczf_sjly.setOnClickListener(this);
        iv_level_dczf_sjly = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_level_dczf_sjly);
        ly_content_dczf_sjly = mDailyTaskTbMapLayout.findViewById(R.id.ly_content_dczf_sjly);
        tv_dczf_wyxz = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_wyxz);
        tv_dczf_wyxz.setOnClickListener(this);
        tv_dczf_nyxf = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_nyxf);
        tv_dczf_nyxf.setOnClickListener(this);
        tv_dczf_wyxs = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_wyxs);
        tv_dczf_wyxs.setOnClickListener(this);
        //调查状态
        ly_title_dczf_status_dc = mDailyTaskTbMapLayout.findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc = mDailyTaskTbMapLayout.findViewById(R.id.ly_content_dczf_status);
        tv_dczf_status_wdc = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_bcdc);
        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);

        ly_title_dczf_status_tj = mDailyTaskTbMapLayout.findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj = mDailyTaskTbMapLayout.findViewById(R.id.ly_content_dczf_status_tj);
        tv_dczf_status_wtj = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.tv_dczf_ytj);
        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);

        // Cleared first because initUI can run again after destroyLayout; otherwise the views of
        // the old layout would stay in the list.
        dczfFilterViews.clear();
        dczfFilterViews.add(tv_dczf_wyxz);
        dczfFilterViews.add(tv_dczf_nyxf);
        dczfFilterViews.add(tv_dczf_wyxs);
        dczfFilterViews.add(tv_dczf_status_wdc);
        dczfFilterViews.add(tv_dczf_status_ydc);
        dczfFilterViews.add(tv_dczf_status_bcdc);
        dczfFilterViews.add(tv_dczf_status_wtj);
        dczfFilterViews.add(tv_dczf_status_ytj);


        // The all tab starts selected, so the first getTaskData applies iFlag 9 and no state
        // filter.
        view_all.setSelected(true);
        view_wdc.setSelected(false);

        iv_layer = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_iv_layer);
        gps_status_iv = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.gps_status_iv);
        gps_status_tv = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.gps_status_tv);
        view_add = mDailyTaskTbMapLayout.findViewById(R.id.task_map_add);
        tv_add = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_bottom_add_tv);
        view_upload = mDailyTaskTbMapLayout.findViewById(R.id.task_map_upload);
        view_new_msg = mDailyTaskTbMapLayout.findViewById(R.id.task_map_new_msg_tv);
        tv_submit = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task__map_submit_tv);

        // The views must exist before initClick wires them. initLayer creates the sources that
        // addOverlays clears, and initStateData creates the list that getTaskData indexes.
        initClick();
        initLayer();
        initStateData();
        initBroadcast();
        // destroyLayout disposes and nulls the container, and a disposed CompositeDisposable
        // disposes anything added to it at once, so a fresh one is made.
        if (null == compositeDisposable || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    /**
     * Shows "有筛选" when any tag other than a lone "我的" is set: ["我的"] gives "筛选", while ["我的",
     * "未调查"] and ["内业web端下发"] give "有筛选". An empty or null list gives "筛选". mFilterBean must be
     * non-null.
     */
    private void refreshFilterView() {
        if (mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0) {
            if (mFilterBean.getFilters().size() == 1 && mFilterBean.getFilters().contains("我的")) {
                tv_filter.setText("筛选");
                tv_filter.setTextColor(android.graphics.Color.parseColor("#333333"));
            } else {
                tv_filter.setText("有筛选");
                tv_filter.setTextColor(android.graphics.Color.parseColor("#DD590F"));
            }
        } else {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(android.graphics.Color.parseColor("#333333"));
        }
    }

    /**
     * Hides the badge first; only business "6" then checks whether it should show again.
     */
    private void refreshNewMsgView() {
        view_new_msg.setVisibility(View.GONE);
        if ("6".equals(mTaskBiz.getId())) {
            initDczfMsgData();
        }
    }

    /**
     * For every business except "1", loadTbNums fills the counts on mTaskBiz, and "-7" and "7"
     * also label their tab row; for "1" the counts are stored on mTaskPrj. A failed load is only
     * logged, so the labels show whatever counts the objects already hold. The business "6" tab
     * counters are set in getTaskData instead.
     */
    private void refreshNum() {
        TextView updateView;
        String strUpdate;
        if (!"1".equals(mTaskBiz.getId())) {
            //刷新各状态数目
            if (!TaskDao.getInstance(mContext).loadTbNums(mTaskBiz, strErr)) {
                Log.e("haha", "refreshNum: " + strErr);
            }
            tv_all_num.setText("全部(" + mTaskBiz.getNumAll() + ")");
            tv_wdc_num.setText("未调查" + "(" + mTaskBiz.getNumWdc() + ")");
            if ("-7".equals(mTaskBiz.getId())) {
                tv_dczf_num_all.setText("全部(" + mTaskBiz.getNumAll() + ")");
                tv_dczf_num_my.setText("我的(" + mTaskBiz.getNumMyTask() + ")");
            } else if ("7".equals(mTaskBiz.getId())) {
                // The "7" tabs show counts per tag, "图斑" and "房屋", each read by its own
                // countJflzTb call.
                tv_dczf_num_all.setText("图斑(" + TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz, "图斑", strErr) + ")");
                tv_dczf_num_my.setText("房屋(" + TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz, "房屋", strErr) + ")");
            }
        } else {
            //统计图斑数目
            if (!TaskDao.getInstance(mContext).setTbNumToPrj(mTaskPrj, strErr)) {
                Log.e("haha", "refreshNum: " + strErr);
            }
            tv_all_num.setText("全部(" + mTaskPrj.getTbNum() + ")");
            tv_wdc_num.setText("未调查" + "(" + mTaskPrj.getTbNumWdc() + ")");
        }
    }

    /**
     * With moves at 300 and 700 ms after a reload, the first is skipped and the second reloads.
     * lastRefreshTime starts at 0, so the first move always qualifies. Nothing happens while the
     * page is hidden or for other businesses.
     */
    private void refreshOnMapMoved() {
        if (mTaskBiz != null && "7".equals(mTaskBiz.getId())) {
            if (isVisible() && System.currentTimeMillis() - lastRefreshTime > 500) {
                lastRefreshTime = System.currentTimeMillis();
                // The query runs on a worker thread; addOverlays then clears and rebuilds the
                // overlays on its own worker.
                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {
                        getTaskDataOnMoved();
                        addOverlays();
                    }
                });
            }
        }
    }

    /**
     * 搜索
     */
    private void searchByName() {
        // Reruns the query with the box's trimmed text; the callers set the tab first.
        getTaskData();
        addOverlays();
    }

    /**
     * 图底切换弹框
     *
     * @param view
     */
    private void showPopLayer(View view) {
        // The popup is anchored under the layer button and shifted 136 dp to the left.
        // initLayerSwitch wires its items before it is shown.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layersswitch_layout, null);
        final PopupWindow popupWindowLayer = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindowLayer, popupView);

        popupWindowLayer.setTouchable(true);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it. The interceptor returns false, so it consumes no touches.
        popupWindowLayer.setBackgroundDrawable(new BitmapDrawable());
        popupWindowLayer.setOutsideTouchable(true);
        popupWindowLayer.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindowLayer.setAnimationStyle(R.style.AnimationAlpha);
        popupWindowLayer.showAsDropDown(view, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**
     * 跳转图斑详情页面
     *
     * @param bizId
     * @param prjId
     * @param galleryId
     */
    private void showTaskTbDetail(String bizId, String prjId, String galleryId) {
        // Loads the project and the tapped record for the business and opens the detail page,
        // first hiding the current top page when it is visible. Each branch needs both loads to
        // succeed; otherwise strErr is shown and nothing opens. The tap list is cleared at the end
        // on every path.
        Gallery gallery = null;
        TaskPrj prj = null;
        // A tag without a business id comes from a polygon drawn while its project was null. The
        // record is loaded by its own id and opened under a bare project with business id "1". A
        // load that succeeds but leaves the id empty opens nothing, without a message.
        if (bizId == null) {
            gallery = new Gallery();
            if (TaskDao.getInstance(mContext).loadGallery(galleryId, gallery, strErr) && !TextUtils.isEmpty(gallery.getId())) {
                prj = new TaskPrj();
                prj.setBizId("1");
                if (((MainActivity) mContext).pageManager.isTopPageVisible())
                    ((MainActivity) mContext).pageManager.getTopPage().hiddenLayout();
                ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
            }
        } else {
            // Branches "3", "4", "2" and "5" follow one pattern: typed objects, the record loaded
            // by project id, the project loaded by id, then both results checked together.
            if (bizId.equals("3")) {//“日常巡查”业务
                prj = new TaskXcJgPrj();
                gallery = new TaskXcJgTb();
                boolean bTb = TaskDao.getInstance(mContext).queryRcxcTbsByPrjId(prjId, (TaskXcJgTb) gallery, strErr);
                boolean bPrj = TaskDao.getInstance(mContext).getRcxcPrjById(prjId, (TaskXcJgPrj) prj, strErr);
                if (!bTb || !bPrj) {
                    Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    if (((MainActivity) mContext).pageManager.isTopPageVisible())
                        ((MainActivity) mContext).pageManager.getTopPage().hiddenLayout();
                    ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                }
            } else if (bizId.equals("4")) {//项目监管
                prj = new TaskXcJgPrj();
                gallery = new TaskXcJgTb();
                boolean bTb = TaskDao.getInstance(mContext).loadXmjgTbsByPrjId(prjId, (TaskXcJgTb) gallery, strErr);
                boolean bPrj = TaskDao.getInstance(mContext).getXmjgPrjByPrjid(prjId, (TaskXcJgPrj) prj, strErr);
                if (!bTb || !bPrj) {
                    Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    if (((MainActivity) mContext).pageManager.isTopPageVisible())
                        ((MainActivity) mContext).pageManager.getTopPage().hiddenLayout();
                    ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                }
            } else if (bizId.equals("2")) {//"违建别墅"业务
                prj = new TaskWjbsPrj();
                gallery = new TaskWjbsTb();
                boolean bTb = TaskDao.getInstance(mContext).getWjbsTbsByPrjIdFromDb(prjId, (TaskWjbsTb) gallery, strErr);
                boolean bPrj = TaskDao.getInstance(mContext).getWjbsPrj(prjId, (TaskWjbsPrj) prj, strErr);
                if (!bTb || !bPrj) {
                    Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    if (((MainActivity) mContext).pageManager.isTopPageVisible())
                        ((MainActivity) mContext).pageManager.getTopPage().hiddenLayout();
                    ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                }
            } else if (bizId.equals("5")) {//"信访举报"业务
                prj = new TaskXfjbPrj();
                gallery = new TaskXfjbTb();
                boolean bTb = TaskDao.getInstance(mContext).loadXfjbTbByPrjId(prjId, (TaskXfjbTb) gallery, strErr);
                boolean bPrj = TaskDao.getInstance(mContext).loadXfjbPrjById(prjId, (TaskXfjbPrj) prj, strErr);
                if (!bTb || !bPrj) {
                    Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    if (((MainActivity) mContext).pageManager.isTopPageVisible())
                        ((MainActivity) mContext).pageManager.getTopPage().hiddenLayout();
                    ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                }
            } else if (bizId.equals("6")) {//"农村宅基地"业务
                prj = new TaskDczfPrj();
                gallery = new TaskDczfTb();
                boolean bTb = TaskDao.getInstance(mContext).loadDczfTbsByPrjId(prjId, (TaskDczfTb) gallery, strErr);
                boolean bPrj = TaskDao.getInstance(mContext).loadPrjById(prjId, (TaskDczfPrj) prj, strErr);
                if (bTb && bPrj) {
                    if (((MainActivity) mContext).pageManager.isTopPageVisible())
                        ((MainActivity) mContext).pageManager.getTopPage().hiddenLayout();
                    ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else {
                    Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if ("-7".equals(bizId)) {
                prj = new TaskLzgdPrj();
                gallery = new TaskLzgdTb();
                boolean bTb = TaskDao.getInstance(mContext).loadLzgdTbMain(prjId, (TaskLzgdTb) gallery, strErr);
                boolean bPrj = TaskDao.getInstance(mContext).getLzgdPrj(prjId, (TaskLzgdPrj) prj, strErr);
                if (bTb && bPrj) {
                    if (((MainActivity) mContext).pageManager.isTopPageVisible())
                        ((MainActivity) mContext).pageManager.getTopPage().hiddenLayout();
                    ((MainActivity) mContext).pageManager.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else {
                    Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if ("7".equals(bizId)) {
                TaskJflzPrj jflzPrj = new TaskJflzPrj();
                TaskJflzFw fw = new TaskJflzFw();
                // The project's main fw is loaded by project id; the tapped record's own id is
                // used only on the "房屋" tab below.
                boolean bTb = TaskDao.getInstance(mContext).loadJflzFwMainByPrjId(prjId, fw, strErr);
                boolean bPrj = TaskDao.getInstance(mContext).getJflzPrjByPrjid(prjId, jflzPrj, strErr);
                if (bTb && bPrj) {
                    if (((MainActivity) mContext).pageManager.isTopPageVisible())
                        ((MainActivity) mContext).pageManager.getTopPage().hiddenLayout();
                    // On the "房屋" tab, the tapped record is loaded by its gallery id. A non-main
                    // fw is passed as the third argument; a main fw, or a record that fails to
                    // load, opens the project as usual.
                    if (view_dczf_my.isSelected()) {
                        TaskJflzFw clickedFw = new TaskJflzFw();
                        boolean bClicked = TaskDao.getInstance(mContext.getApplicationContext()).getJflzById(galleryId, clickedFw, strErr);
                        if (bClicked && !clickedFw.ismain()) {
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(jflzPrj, fw, clickedFw);
                        } else {
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(jflzPrj, fw);
                        }
                    } else {
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(jflzPrj, fw);
                    }
                } else {
                    Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        //清空点击图斑列表
        mClickedJsonBeans.clear();
    }

    /**
     * Each field is nulled after unregistering, so initBroadcast registers afresh after the next
     * initUI.
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (mGpsStatusBroadcast != null) {
            mContext.unregisterReceiver(mGpsStatusBroadcast);
            mGpsStatusBroadcast = null;
        }
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    /**
     * Fits the bounds of the points into the screen area between the title bar and the container's
     * bottom-right corner, using a 0.5 duration argument for the move.
     */
    private void zoomToBound(ArrayList<GeoPoint> points) {
        MapBounds bounds = MapUtil.getMapBounds(mProj, points);
        // The top of the fit area is the status bar height plus the title bar's height, so no
        // record is placed under the top bar.
        ScreenPos lefttop = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext) + DensityUtil.getViewHeight(topView));
        ScreenPos rightbottom = new ScreenPos(mUiContainer.getX() + mUiContainer.getWidth(),
                mUiContainer.getY() + mUiContainer.getHeight());
        ScreenBounds screenBounds = new ScreenBounds(lefttop, rightbottom);

        ((MainActivity) mContext).getMapView().moveToFitBounds(bounds, screenBounds, false, 0.5f);
    }

    /**
     * 建筑物叠加涂层
     *
     * @param prj
     * @param gallery
     * @param layer
     */
    private void addPolygonByGallery(TaskPrj prj, Gallery gallery, LocalVectorDataSource layer) {
        // Draws one gallery as filled polygons, each tagged for click handling. The fill colour
        // depends only on the project: a TaskLzgdPrj gets one colour when its type is "FW" and
        // another otherwise, and any other project, or null, gets a third.
        int nColor;
        if (prj instanceof TaskLzgdPrj) {
            if ("FW".equals(((TaskLzgdPrj) prj).getType())) {
                nColor = 0xffe4e4e4;
            } else {
                nColor = 0xffffff00;
            }
        } else {
            nColor = 0xffff0000;
        }
        boolean bCenter = false;
        if (gallery != null) {
            String tb = null;
            // 再调绘后所谓壳体界址点
            String jztb = null;
            // 原始界址点
            String yztb = null;
            // With GCJ02 on, a non-empty getShapeG is used as it is, and bCenter marks it as
            // already converted. Otherwise getShape1 wins over getShape whenever it is non-empty,
            // and that shape is converted while the polygons are built.
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(gallery.getShapeG())) {
                    tb = gallery.getShapeG();
                    bCenter = true;
                } else {
                    jztb = gallery.getShape1();
                    yztb = gallery.getShape();
                    if (jztb == null || jztb.equals("")) {
                        tb = yztb;
                    } else {
                        tb = jztb;
                    }
                }
            } else {
                jztb = gallery.getShape1();
                yztb = gallery.getShape();
                if (jztb == null || jztb.equals("")) {
                    tb = yztb;
                } else {
                    tb = jztb;
                }
            }

            // The WKT is turned into WKB and parsed with JTS. A parse failure drops this gallery
            // silently, without a toast.
            if (tb != null && !tb.equals("")) {
                byte[] bytes = GeometryUtil.getWkbFromWkt(tb);
                WKBReader wkbReader = new WKBReader();
                Geometry geometry = null;
                try {
                    geometry = wkbReader.read(bytes);
                } catch (Exception e) {
                    return;
                }
                List<Polygon> polygons = null;
                // Only shapes that are not already in GCJ02 go through the converting builder. The
                // builder returns a list of polygons, and each one gets its own tag below.
                if (mApp.is_gcj02 && !bCenter) {
                    polygons = MapUtil.getGcj02PolygonListFromGeom(mProj, geometry, null, 0x00ff0000, nColor);
                } else {
                    polygons = MapUtil.getPolygonListFromGeom(mProj, geometry, null, 0x00ff0000, nColor);
                }
                if (polygons != null && polygons.size() > 0) {
                    Iterator<Polygon> itr = polygons.iterator();
                    Polygon polygon = null;
                    while (itr.hasNext()) {
                        polygon = itr.next();
                        layer.add(polygon);
                        LayerTaskUtil.TaskLayerJsonBean layerJsonBean = new LayerTaskUtil.TaskLayerJsonBean();
                        // Business and project ids are left unset when prj is null;
                        // showTaskTbDetail then treats the tap as a business "1" record loaded by
                        // gallery id.
                        if (prj != null) {
                            layerJsonBean.setBizId(prj.getBizId());
                            layerJsonBean.setPrjId(prj.getId());
                        }
                        layerJsonBean.setGalleryId(gallery.getId());
                        String json = JSON.toJSONString(layerJsonBean);
                        polygon.setMetaDataElement("GRALLER_KEY", new Variant(json));
                    }
                }
            }
        }
    }

    /**
     * 房籍建筑物叠加涂层
     *
     * @param bean
     * @param layer
     */
    private void addPolygonByGallery(TaskJflzBean bean, LocalVectorDataSource layer) {
        // The fill colour follows state: a type-2 tb with taskState 1, or a project with state 1,
        // gets the second colour, and anything else the first. Both getPrj and getTb are read for
        // every bean, so each bean must carry both.
        int nColor;
        if (bean.getType() == 2) {
            if (bean.getTb().getTaskState() != 1) {
                nColor = 0xffff0000;
            } else {
                nColor = 0xffffcc33;
            }
        } else {
            if (bean.getPrj().getState() != 1) {
                nColor = 0xffff0000;
            } else {
                nColor = 0xffffcc33;
            }
        }
        // Type 2 draws the tb shape, preferring its shapeG in GCJ02 mode; other types draw the
        // project shape, which is always converted in that mode.
        String shape = "";
        boolean bCenter = false;
        if (bean.getType() == 2) {
            if (mApp.is_gcj02 && !TextUtils.isEmpty(bean.getTb().getShapeG())) {
                bCenter = true;
                shape = bean.getTb().getShapeG();
            } else {
                shape = bean.getTb().getShape();
            }
        } else {
            shape = bean.getPrj().getShape();
        }
        if (shape != null && !shape.equals("")) {
            byte[] bytes = GeometryUtil.getWkbFromWkt(shape);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                return;
            }
            List<Polygon> polygons = null;
            if (mApp.is_gcj02 && !bCenter) {
                polygons = MapUtil.getGcj02PolygonListFromGeom(mProj, geometry, null, 0x00ff0000, nColor);
            } else {
                polygons = MapUtil.getPolygonListFromGeom(mProj, geometry, null, 0x00ff0000, nColor);
            }
            if (polygons != null && polygons.size() > 0) {
                Iterator<Polygon> itr = polygons.iterator();
                Polygon polygon = null;
                while (itr.hasNext()) {
                    polygon = itr.next();
                    layer.add(polygon);
                    LayerTaskUtil.TaskLayerJsonBean layerJsonBean = new LayerTaskUtil.TaskLayerJsonBean();
                    // The tag also carries the bean type, and it always names the tb as its
                    // gallery id, even when the project shape was drawn.
                    layerJsonBean.setBizId(bean.getPrj().getBizId());
                    layerJsonBean.setPrjId(bean.getPrj().getId());
                    layerJsonBean.setGalleryId(bean.getTb().getId());
                    layerJsonBean.setType(bean.getType());
                    String json = JSON.toJSONString(layerJsonBean);
                    polygon.setMetaDataElement("GRALLER_KEY", new Variant(json));
                }
            }
        }
    }

    /**
     * Places a label at the centre that initOverLayByGalleries stored on the gallery; callers pass
     * only galleries that have a centre. A label that comes out null or empty is not added.
     */
    private void addTextOverlay(TaskPrj prj, Gallery gallery, LocalVectorDataSource layer) {
        TextStyleBuilder s = new TextStyleBuilder();
        s.setStrokeColor(new com.garralin.mobile.graphics.Color(0xff01fdfd));
        s.setColor(new com.garralin.mobile.graphics.Color(0xff01fdfd));
        // Font and stroke are smaller once MainActivity.launchCount is above 350: 6 dp and 0.2 dp
        // instead of 10 dp and 0.6 dp, converted to pixels by DensityUtil.
        if (MainActivity.launchCount > 350) {
            s.setFontSize(DensityUtil.dip2px(mContext,
                    6));
            s.setStrokeWidth(DensityUtil.dip2px(mContext,
                    0.2f));
        } else {
            s.setFontSize(DensityUtil.dip2px(mContext,
                    10));
            s.setStrokeWidth(DensityUtil.dip2px(mContext,
                    0.6f));
        }

        GeoPoint position = gallery.getTaskCenterPoint();
        Text text = new Text(PubDef.getPosOnMapFromGeoPoint(mProj, position),
                s.buildStyle(), "hh_yk");
        text.autoNotifyElementChanged(false);

        String textDraw = null;

        // The label depends on the business: "5" shows the project code, and "6" shows the project
        // name or, when that is empty, the address, with null turned into "". "-7" shows the tbbh
        // and other businesses the project name. Without a project or business id, the gallery's
        // own tbbh is used. The casts need prj to be TaskXfjbPrj, TaskDczfPrj or TaskLzgdPrj for
        // those ids.
        if (prj != null && prj.getBizId() != null) {
            if ("5".equals(prj.getBizId())) {
                String addr = ((TaskXfjbPrj) prj).getCode();
                textDraw = addr;
            } else if ("6".equals(prj.getBizId())) {
                String addr = !TextUtils.isEmpty(((TaskDczfPrj) prj).getPrjName())
                        ? ((TaskDczfPrj) prj).getPrjName() : ((TaskDczfPrj) prj).getAddress();
                addr = StringUtil.getString(addr, "");
                textDraw = addr;
            } else if ("-7".equals(prj.getBizId())) {
                String addr = ((TaskLzgdPrj) prj).getTbbh();
                textDraw = addr;
            } else {
                String prjName = prj.getPrjName();
                textDraw = prjName;
            }
        } else {
            String addr = gallery.getTbbh();
            textDraw = addr;
        }
        text.setText(textDraw);

        // Checked on the text object, so a null label and an empty one are treated alike.
        if (!TextUtils.isEmpty(text.getText()))
            layer.add(text);

    }

    //房籍联综
    private void addTextOverlay(TaskJflzBean bean, GeoPoint position, LocalVectorDataSource layer) {
        // Same label style as the gallery version; the position is the centre that
        // initOverLayByJflzBeans has already converted.
        TextStyleBuilder s = new TextStyleBuilder();
        s.setStrokeColor(new com.garralin.mobile.graphics.Color(0xff01fdfd));
        s.setColor(new com.garralin.mobile.graphics.Color(0xff01fdfd));
        if (MainActivity.launchCount > 350) {
            s.setFontSize(DensityUtil.dip2px(mContext,
                    6));
            s.setStrokeWidth(DensityUtil.dip2px(mContext,
                    0.2f));
        } else {
            s.setFontSize(DensityUtil.dip2px(mContext,
                    10));
            s.setStrokeWidth(DensityUtil.dip2px(mContext,
                    0.6f));
        }

        Text text = new Text(PubDef.getPosOnMapFromGeoPoint(mProj, position),
                s.buildStyle(), "hh_yk");
        text.autoNotifyElementChanged(false);

        // Type 2 labels with the tb's tbbh, other types with the project's.
        String textDraw = (bean.getType() == 2) ? bean.getTb().getTbbh() : bean.getPrj().getTbbh();
        text.setText(textDraw);

        if (!TextUtils.isEmpty(text.getText()))
            layer.add(text);
    }

    /**
     * iFlag is 0, with the state-0 entry, while the 未调查 tab is selected, and 9 otherwise. Requires
     * mFilterBean to be non-null (setData creates it). Selecting 未调查 also adds "未调查" to the filter
     * list once; the other tab, while the tabs are shown, removes it again.
     */
    private void getTaskData() {
        int iFlag;
        currentTaskState = null;
        if (view_wdc.isSelected()) {
            iFlag = 0;
            currentTaskState = stateList.get(1);

            if (mFilterBean.getFilters() == null) {
                List<String> filters = new ArrayList<>();
                filters.add("未调查");
                mFilterBean.setFilters(filters);
            } else if (!mFilterBean.getFilters().contains("未调查")) {
                mFilterBean.getFilters().add("未调查");
            }
        } else {
            iFlag = 9;
            // Only the tab's own tag is taken back: business "6" hides the tabs and sets its
            // "未调查" in the filter panel.
            if (view_filter_dc_state.getVisibility() == View.VISIBLE && mFilterBean.getFilters() != null) {
                mFilterBean.getFilters().remove("未调查");
            }
        }
        // Business "1" reads the galleries of its one project directly, filtered by
        // currentTaskState and the search key, without going through projects or mFilterBean.
        if ("1".equals(mTaskBiz.getId())) {
            int result = TaskDao.getInstance(mContext).queryGalleriesFromDb(mTaskPrj.getId(), SortType.Desc, currentTaskState,
                    et_searchkey.getText().toString().trim(), -1, galleries, strErr);
            if (result == -1) {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Businesses "2" to "6" share one shape. Projects matching mFilterBean and the key are
            // loaded, and a failure stops with a toast, leaving galleries unchanged. Then each
            // project's records are loaded with iFlag, turned into Gallery objects and appended; a
            // project whose records fail to load is skipped.
            if ("2".equals(mTaskBiz.getId())) {//“违建别墅”业务
                List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<TaskWjbsPrj>();
                if (TaskDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(taskWjbsPrjs,
                        mFilterBean, et_searchkey.getText().toString().trim(), -1, strErr) == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                //数据库查询方式
                galleries.clear();
                List<TaskWjbsTb> taskWjbsTbs = new ArrayList<TaskWjbsTb>();
                List<Gallery> galleriesTep = new ArrayList<Gallery>();
                for (TaskWjbsPrj taskWjbsPrj : taskWjbsPrjs) {
                    TaskWjbsPrj prj1 = taskWjbsPrj;
                    if (TaskDao.getInstance(mContext.getApplicationContext()).
                            queryWjbsTbs(prj1.getId(), iFlag, taskWjbsTbs, strErr)) {
                        TransUtil.WjbsTbsToGrallerys(taskWjbsTbs, galleriesTep);
                        galleries.addAll(galleriesTep);
                    }
                }
            } else if ("3".equals(mTaskBiz.getId())) {//“日常巡查”业务
                List<TaskXcJgPrj> xcJgPrjs = new ArrayList<TaskXcJgPrj>();
                if (TaskDao.getInstance(mContext.getApplicationContext()).loadRcxcPrjs(xcJgPrjs,
                        mFilterBean, et_searchkey.getText().toString().trim(), -1, strErr) == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                //数据库查询方式
                galleries.clear();
                List<TaskXcJgTb> xcJgTbs = new ArrayList<TaskXcJgTb>();
                List<Gallery> galleriesTem = new ArrayList<>();
                for (TaskXcJgPrj xcJgPrj : xcJgPrjs) {
                    TaskXcJgPrj prj1 = xcJgPrj;
                    if (TaskDao.getInstance(mContext.getApplicationContext())
                            .loadRcxcTbs(prj1.getId(), iFlag, xcJgTbs, strErr)) {
                        //新的XcJgTb转旧的Gallery
                        TransUtil.XcJgTbsToGrallerys(xcJgTbs, galleriesTem);
                        galleries.addAll(galleriesTem);
                    }
                }
            } else if ("4".equals(mTaskBiz.getId())) {//“项目监管”业务
                List<TaskXcJgPrj> jgPrjs = new ArrayList<TaskXcJgPrj>();
                if (TaskDao.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(jgPrjs,
                        mFilterBean, et_searchkey.getText().toString().trim(), -1, strErr) == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                //数据库查询方式
                galleries.clear();
                List<TaskXcJgTb> jgTbs = new ArrayList<TaskXcJgTb>();
                List<Gallery> galleriesTep = new ArrayList<Gallery>();
                for (TaskXcJgPrj jgPrj : jgPrjs) {
                    TaskXcJgPrj prj1 = jgPrj;
                    if (TaskDao.getInstance(mContext.getApplicationContext())
                            .loadXmjgTbs(prj1.getId(), iFlag, jgTbs, strErr)) {
                        TransUtil.XcJgTbsToGrallerys(jgTbs, galleriesTep);
                        galleries.addAll(galleriesTep);
                    }
                }
            } else if ("5".equals(mTaskBiz.getId())) {//“信访举报”业务
                List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<TaskXfjbPrj>();
                if (TaskDao.getInstance(mContext.getApplicationContext()).loadXfjbPrjs(taskXfjbPrjs,
                        mFilterBean, et_searchkey.getText().toString().trim(), -1, strErr) == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                //数据库查询方式
                galleries.clear();
                List<TaskXfjbTb> taskXfjbTbs = new ArrayList<TaskXfjbTb>();
                List<Gallery> galleriesTep = new ArrayList<Gallery>();
                for (TaskXfjbPrj taskXfjbPrj : taskXfjbPrjs) {
                    TaskXfjbPrj prj1 = taskXfjbPrj;
                    if (TaskDao.getInstance(mContext.getApplicationContext())
                            .loadXfjbTbs(prj1.getId(), iFlag, taskXfjbTbs, strErr)) {
                        TransUtil.XfjbTbsToGallerys(taskXfjbTbs, galleriesTep);
                        galleries.addAll(galleriesTep);
                    }
                }
            } else if ("6".equals(mTaskBiz.getId())) {
                // For "6" the three tab counters are refreshed here on every query, as refreshNum
                // does not set them for this business.
                List<TaskDczfPrj> taskDczfPrjs = new ArrayList<TaskDczfPrj>();
                if (TaskDao.getInstance(mContext.getApplicationContext())
                        .getDczfPrjsFromDb(taskDczfPrjs, mFilterBean, null,
                                et_searchkey.getText().toString().trim(), -1, strErr) == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                //数据库查询方式
                galleries.clear();
                List<TaskDczfTb> taskDczfTbs = new ArrayList<TaskDczfTb>();
                List<Gallery> galleriesTep = new ArrayList<Gallery>();
                for (TaskDczfPrj taskDczfPrj : taskDczfPrjs) {
                    TaskDczfPrj prj1 = taskDczfPrj;
                    if (TaskDao.getInstance(mContext.getApplicationContext())
                            .queryDczfTbs(prj1.getId(), iFlag, taskDczfTbs, strErr)) {
                        TransUtil.DczfTbsToGallerys(taskDczfTbs, galleriesTep);
                        galleries.addAll(galleriesTep);
                    }
                }

                //初始化项目总数
                tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize2(strErr) + ")");
                tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                tv_dczf_num_my.setText("我的(" + TaskDao.getInstance(mContext.getApplicationContext()).countMyDczfPrj(strErr) + ")");
            } else if ("-7".equals(mTaskBiz.getId())) {
                List<TaskLzgdPrj> taskLzgdPrjs = new ArrayList<TaskLzgdPrj>();
                if (TaskDao.getInstance(mContext.getApplicationContext())
                        .getLzgdPrjs(taskLzgdPrjs, mFilterBean, null,
                                et_searchkey.getText().toString().trim(), -1, strErr) == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                //获取主表信息
                galleries.clear();
                // "-7" draws only each project's main tb; a project whose main tb fails to load is
                // left out.
                for (TaskLzgdPrj prj : taskLzgdPrjs) {
                    TaskLzgdTb taskLzgdTb = new TaskLzgdTb();
                    if (TaskDao.getInstance(mContext.getApplicationContext()).loadLzgdTbMain(prj.getId(), taskLzgdTb, strErr)) {
                        galleries.add(taskLzgdTb);
                    }
                }
            } else if ("7".equals(mTaskBiz.getId())) {// 房籍联综
                // For "7", the first query only fetches one record with positive f_lon and f_lat
                // ("Limit 1 offset 0") to centre the map on. The list itself comes from the second
                // query, limited to what is then on screen. When the first query returns nothing,
                // taskJflzBeans is emptied, so the map shows no record.
                List<TaskJflzBean> beanList = new ArrayList<>();
                if (TaskDao.getInstance(mContext.getApplicationContext()).queryJflzBeans(beanList,
                        mFilterBean, null, et_searchkey.getText().toString().trim(), -1, " and b.f_lon > 0 and b.f_lat > 0 Limit 1 offset 0", strErr) == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (beanList.size() == 0) {
                    taskJflzBeans.clear();
                    return;
                }
                // The first bean is used only for its tb coordinates, to centre the map.
                TaskJflzBean bean = beanList.get(0);

                double lon = bean.getTb().getLon();
                double lat = bean.getTb().getLat();

                // The first query already requires positive f_lon and f_lat, so this test normally
                // passes. The map is zoomed to 18 and centred on the point before the screen
                // corners are read, so the bounds cover that view. If the test fails, the second
                // query is skipped and the single bean becomes the list.
                if (lon > 0 && lat > 0) {
                    com.garralin.mobile.core.MapPos mapPos = new com.garralin.mobile.core.MapPos(lon, lat);
                    if (mApp.is_gcj02) {
                        mapPos = GCJ02Util.gps84ToGcj02(mapPos);
                    }
                    ((MainActivity) mContext).getMapView().setZoom(18, 0);
                    ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(mProj, mapPos), 0);
                    // Screen y grows downward while latitude grows upward. The point (0, screen
                    // height) at the bottom left therefore maps to the south-west corner, and
                    // (screen width, status bar height), just under the status bar on the right,
                    // to the north-east one. That keeps mapPos1 below mapPos2 on both axes, as the
                    // filter's pairs of bounds need.
                    ScreenPos lefttop = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
                    ScreenPos rightbottom = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                            DensityUtil.getStatusBarHeight(mContext));

                    MapPos mapPos1 = PubDef.getPos84FromPosOnMap(mProj, ((MainActivity) mContext).getMapView().screenToMap(lefttop));
                    MapPos mapPos2 = PubDef.getPos84FromPosOnMap(mProj, ((MainActivity) mContext).getMapView().screenToMap(rightbottom));
                    if (mApp.is_gcj02) {
                        mapPos1 = GCJ02Util.gcj02ToGps84(mapPos1);
                        mapPos2 = GCJ02Util.gcj02ToGps84(mapPos2);
                    }

                    // For example, corners (100.0, 30.0) and (100.5, 30.4) give " and  b.f_lon <
                    // 100.5 and b.f_lon > 100.0 and b.f_lat < 30.4 and b.f_lat > 30.0 Limit 500
                    // offset 0".
                    String strFilter = " and  b.f_lon < " + mapPos2.getX() + " and b.f_lon > " + mapPos1.getX()
                            + " and b.f_lat < " + mapPos2.getY() + " and b.f_lat > " + mapPos1.getY()
                            + " Limit " + LIMIT_NUM + " offset 0";
                    if (TaskDao.getInstance(mContext.getApplicationContext()).queryJflzBeans(beanList,
                            mFilterBean, null, et_searchkey.getText().toString().trim(), -1,
                            strFilter, strErr) == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                }
                // A failure in either query returns before this point, so the previous list is
                // kept and drawn again. galleries is emptied too, as only taskJflzBeans is drawn
                // for "7".
                galleries.clear();
                taskJflzBeans.clear();
                taskJflzBeans.addAll(beanList);
            }
        }
    }

    /**
     * Runs on a worker thread started by refreshOnMapMoved. It is synchronized, like the drawing
     * in addOverlays, so that a quick map move cannot clear and refill taskJflzBeans while the
     * overlays of the previous move are drawn from it. It uses the same bounds query as the "7"
     * branch of getTaskData but does not recentre the map. A failed query is dropped silently,
     * leaving the previous list in place.
     */
    private synchronized void getTaskDataOnMoved() {
        List<TaskJflzBean> beanList = new ArrayList<>();
        // Same corner pair and coordinate handling as the "7" branch of getTaskData, read from the
        // map view as it stands after the move.
        ScreenPos lefttop = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
        ScreenPos rightbottom = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getStatusBarHeight(mContext));

        MapPos mapPos1 = PubDef.getPos84FromPosOnMap(mProj, ((MainActivity) mContext).getMapView().screenToMap(lefttop));
        MapPos mapPos2 = PubDef.getPos84FromPosOnMap(mProj, ((MainActivity) mContext).getMapView().screenToMap(rightbottom));
        if (mApp.is_gcj02) {
            mapPos1 = GCJ02Util.gcj02ToGps84(mapPos1);
            mapPos2 = GCJ02Util.gcj02ToGps84(mapPos2);
        }

        String strFilter = " and  b.f_lon < " + mapPos2.getX() + " and b.f_lon > " + mapPos1.getX()
                + " and b.f_lat < " + mapPos2.getY() + " and b.f_lat > " + mapPos1.getY()
                + " Limit " + LIMIT_NUM + " offset 0";
        if (TaskDao.getInstance(mContext.getApplicationContext()).queryJflzBeans(beanList,
                mFilterBean, null, et_searchkey.getText().toString().trim(), -1,
                strFilter, strErr) == -1) {
            return;
        }
        galleries.clear();
        taskJflzBeans.clear();
        taskJflzBeans.addAll(beanList);
    }

    @Override
    protected void addLayout() {
        // The layout is built only when it is missing, and attached only when the container does
        // not already hold it; a hidden but attached layout is just made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskTbMapLayout)) {
            if (mDailyTaskTbMapLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskTbMapLayout, p);
        } else {
            mDailyTaskTbMapLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false,
                false, true, false, false, false);
        ((MainActivity) mContext).hideSobotButton();
    }

    /**
     * Goes back by destroying the page, not hiding it, so the next visit starts again from initUI
     * and setData.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Tears down in an order that leaves nothing attached. The keyboard is hidden, the root
        // view is removed and nulled so addLayout rebuilds it, pending Rx work is disposed, the
        // receivers are unregistered, and the layers are removed from the map before their fields
        // are nulled.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (mDailyTaskTbMapLayout != null) {
            mUiContainer.removeView(mDailyTaskTbMapLayout);
            mDailyTaskTbMapLayout = null;
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        unregistBroadcast();
        // With both cleared, initDatas returns at once until setData runs again.
        mTaskBiz = null;
        mTaskPrj = null;
        currentTaskState = null;
        stateList = null;
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
            m_layerText = null;
            m_vdsText = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
    }

    /**
     * Hides without releasing anything: the layers are taken off the map but kept in their fields,
     * and the camera is saved so that showLayoutFromStack can put both back.
     */
    @Override
    public void hiddenLayout() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (mDailyTaskTbMapLayout != null) {
            mDailyTaskTbMapLayout.setVisibility(View.GONE);
        }
        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        // Focus and zoom are saved together; showLayoutFromStack applies mZoomLevel only while
        // mCenterPos is non-null.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * Visible means the root exists and is VISIBLE, which is false after both hiddenLayout and
     * destroyLayout.
     */
    @Override
    protected boolean isVisible() {
        if (mDailyTaskTbMapLayout != null && mDailyTaskTbMapLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Handles the filter panel: tapping the frame around it closes it, reset and the toggles
     * change only the selection, and ok applies the selection. Nothing is queried until ok.
     */
    @Override
    public void onClick(View v) {
        boolean isSelect = false;
        switch (v.getId()) {
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.reset:
                if (mTaskBiz.getId().equals("6")) {
                    for (View task : dczfFilterViews) {
                        task.setSelected(false);
                    }
                }
                break;
            case R.id.ok:
                if (mTaskBiz.getId().equals("6")) {
                    // Only "我的" carries over from the current filters. Every other tag comes from
                    // the trimmed text of the selected toggles, so a stored tag with no selected
                    // toggle of the same text is dropped.
                    boolean isContainsMy = false;
                    if (mFilterBean != null && mFilterBean.getFilters() != null) {
                        isContainsMy = mFilterBean.getFilters().contains("我的");
                    }
                    dczfFilterStr.clear();
                    if (isContainsMy) {
                        dczfFilterStr.add("我的");
                    }
                    for (View task : dczfFilterViews) {
                        if (task.isSelected()) {
                            dczfFilterStr.add(((TextView) task).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(dczfFilterStr);
                }
                // For businesses other than "6" the filters stay as they were, but the panel still
                // closes and the data reloads.
                filterFrame.setVisibility(View.GONE);
                initDatas();
                refreshFilterView();
                break;

            // The three section headers fold and unfold their content and switch the arrow icon
            // between down and up.
            case R.id.ly_title_dczf_sjly:
                if (ly_content_dczf_sjly.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_sjly.setVisibility(View.GONE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_sjly.setVisibility(View.VISIBLE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.ly_title_dczf_status:
                if (ly_content_dczf_status_dc.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_dc.setVisibility(View.GONE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_dc.setVisibility(View.VISIBLE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_up);
                }
                break;

            case R.id.ly_title_dczf_status_tj:
                if (ly_content_dczf_status_tj.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_tj.setVisibility(View.GONE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_tj.setVisibility(View.VISIBLE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_up);
                }
                break;
            // Each toggle flips its own selection; ok reads the result.
            case R.id.tv_dczf_wyxz:
                isSelect = tv_dczf_wyxz.isSelected();
                tv_dczf_wyxz.setSelected(!isSelect);
                break;
            case R.id.tv_dczf_nyxf:
                isSelect = tv_dczf_nyxf.isSelected();
                tv_dczf_nyxf.setSelected(!isSelect);
                break;
            case R.id.tv_dczf_wyxs:
                isSelect = tv_dczf_wyxs.isSelected();
                tv_dczf_wyxs.setSelected(!isSelect);
                break;
            case R.id.tv_dczf_wdc:
                isSelect = tv_dczf_status_wdc.isSelected();
                tv_dczf_status_wdc.setSelected(!isSelect);
                break;
            case R.id.tv_dczf_ydc:
                isSelect = tv_dczf_status_ydc.isSelected();
                tv_dczf_status_ydc.setSelected(!isSelect);
                break;
            case R.id.tv_dczf_bcdc:
                isSelect = tv_dczf_status_bcdc.isSelected();
                tv_dczf_status_bcdc.setSelected(!isSelect);
                break;
            case R.id.tv_dczf_wtj:
                isSelect = tv_dczf_status_wtj.isSelected();
                tv_dczf_status_wtj.setSelected(!isSelect);
                break;
            case R.id.tv_dczf_ytj:
                isSelect = tv_dczf_status_ytj.isSelected();
                tv_dczf_status_ytj.setSelected(!isSelect);
                break;
        }
    }

    /**
     * Public entry for other pages to reload the counters, the list and the overlays for the
     * current business.
     */
    public void refreshDatas() {
        initDatas();
    }

    /**
     * Must run after the layout exists, as it writes views that initUI created. It replaces
     * mFilterBean, so tags chosen for a previous business never carry over.
     */
    public void setData(TaskBiz taskBiz, TaskPrj taskPrj) {
        mTaskBiz = taskBiz;
        mTaskPrj = taskPrj;
        mFilterBean = new FilterBean();
        // Type 0 titles the page with the business name and any other type with the project name,
        // so mTaskPrj must be set for those types.
        if (taskBiz.getType() == 0) {
            tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        } else {
            tv_title.setText(StringUtil.getString(mTaskPrj.getPrjName(), ""));
        }

        // Hint text per business id; the key typed in is passed as it stands, trimmed, to the
        // query.
        if ("5".equals(taskBiz.getId())) {
            et_searchkey.setHint("请输入编号");
        } else if ("6".equals(taskBiz.getId())) {
            et_searchkey.setHint("请输入项目名称或项目位置");
        } else if ("1".equals(taskBiz.getId())) {
            et_searchkey.setHint("请输入图斑编号");
        } else if ("-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId())) {
            et_searchkey.setHint("请输入编号");
        } else
            et_searchkey.setHint("请输入名称");
        // canAddTb decides whether the add button shows, and its label names the record kind for
        // the business.
        if (taskBiz.canAddTb()) {
            view_add.setVisibility(View.VISIBLE);
            if (taskBiz.getId() != null && "5".equals(taskBiz.getId())) {
                tv_add.setText("新增信访记录");
            } else if ("-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId())) {
                tv_add.setText("新增房屋");
            } else {
                tv_add.setText("新增地块");
            }
        } else {
            view_add.setVisibility(View.GONE);
        }
        //调整筛选项
        if ("6".equals(taskBiz.getId())) {
            view_filter_dc_state.setVisibility(View.GONE);
            view_filter_dczf.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.GONE);
            tv_submit.setText("成果提交");
            if (mFilterBean == null ||
                    CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                //默认选择
                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                }
                if (mFilterBean.getFilters() == null) {
                    List<String> values = new ArrayList<>();
                    values.add("内业web端下发");
                    mFilterBean.setFilters(values);
                }
                if (mFilterBean.getFilters().size() == 0) {
                    mFilterBean.getFilters().add("内业web端下发");
                }
                view_dczf_all.setSelected(false);
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
            } else {
                // With tags present, the my tab is marked only if they contain the
                // str_dczf_filter_my text; otherwise the tab selection is left as it was.
                String filter = mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my)) ?
                        mContext.getResources().getString(R.string.str_dczf_filter_my) : "";
                if (filter.equals(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
            }
        } else if ("-7".equals(taskBiz.getId())) {
            view_filter_dc_state.setVisibility(View.GONE);
            view_filter_dczf.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.GONE);
            tv_submit.setText("提交成果");
            if (mFilterBean == null ||
                    CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                //默认选择
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            } else {
                String filter = mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my)) ?
                        mContext.getResources().getString(R.string.str_dczf_filter_my) : "";
                if (filter.equals(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
            }
        } else if ("7".equals(taskBiz.getId())) {
            view_filter_dc_state.setVisibility(View.GONE);
            view_filter_dczf.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.VISIBLE);
            tv_submit.setText("提交成果");
            if (mFilterBean == null ||
                    CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                //默认选择
                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                }
                if (mFilterBean.getFilters() == null) {
                    List<String> values = new ArrayList<>();
                    values.add("图斑");
                    mFilterBean.setFilters(values);
                }
                if (mFilterBean.getFilters().size() == 0) {
                    mFilterBean.getFilters().add("图斑");
                }
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            } else {
                // With tags present, "图斑" marks the all tab and "房屋" the my tab, checked in that
                // order.
                if (mFilterBean.getFilters().contains("图斑")) {
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);
                } else if (mFilterBean.getFilters().contains("房屋")) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
            }
        } else {
            // Every other business uses the state tabs, where the all tab selected in initUI stays
            // the default.
            view_filter_dc_state.setVisibility(View.VISIBLE);
            view_filter_dczf.setVisibility(View.GONE);
            tv_submit.setText("提交成果");
        }

        // Loads and draws with the filters just set, then re-evaluates the badge, which only
        // business "6" uses.
        initDatas();
        refreshNewMsgView();
    }

    /**
     * BaseLayout's own showLayout runs first; then the layout is attached or made visible.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * Undoes hiddenLayout: the layers go back on the map, the saved camera is restored, and a GPS
     * change that arrived while the page was hidden is shown now.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        // The layers are added again in the order initLayer used: polygons, text, then lines.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        // Refreshes only when a broadcast came in while the page was hidden; the visible case was
        // already handled by GpsStatusReceiver.
        if (mGpsStatusChange) {
            GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
            mGpsStatusChange = false;
        }
        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isTouchMap = false;
                }
                return false;
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {
                super.onMapMoved();
                // Same gating as in initLayer: one reload per gesture, re-armed by ACTION_UP, and
                // refreshOnMapMoved still acts only for business "7".
                if (!isTouchMap) {
                    refreshOnMapMoved();
                    isTouchMap = true;
                }
            }
        });
    }

    /**
     * Reloads when a "task.change" broadcast names the business now shown; broadcasts for other
     * businesses, or without "bizid", are ignored.
     */
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null) {
                if (mTaskBiz != null && mTaskBiz.getId() != null) {
                    if (mTaskBiz.getId().equals(bizid)) {
                        initDatas();
                    }
                }
            }
        }
    }

    /**
     * Same rule for "task.uploaded": only a matching "bizid" reloads the counters, the list and
     * the overlays.
     */
    class TaskUploadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null) {
                if (mTaskBiz != null && mTaskBiz.getId() != null) {
                    if (mTaskBiz.getId().equals(bizid)) {
                        initDatas();
                    }
                }
            }
        }
    }

    /**
     * Refreshes the satellite indicator at once while the page is visible. Otherwise the flag
     * stays set until showLayoutFromStack refreshes it.
     */
    private class GpsStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mGpsStatusChange = true;
            if (isVisible()) {
                GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
                mGpsStatusChange = false;
            }
        }
    }

    /**
     * A "new.msg.dczf" broadcast re-evaluates the badge, and only while business "6" is shown.
     */
    class NewMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {
                refreshNewMsgView();
            }
        }
    }
}
