/*
 * Shows the records of one configured task table as polygons and name labels on the shared map
 * view, with status and name filtering, adding, uploading and opening a record's detail page.
 * setData must run after the layout exists: it opens the table's database, after which initDatas
 * counts records, getTaskData queries them through TaskQueryBuilder and addOverlays redraws both
 * vector layers, also filling tubanMap so polygon taps can be resolved back to records. Taps
 * collect ids in mClickedIds and are handed through mHandler to either the detail page or a choice
 * dialog. Broadcast receivers reload the data when the current task changes or is uploaded,
 * hiddenLayout and showLayoutFromStack detach and restore the layers and map position, and
 * destroyLayout releases everything. refreshTaskLayer separately loads the saved list of other
 * task layers for the layer popup.
 */
package com.garralin.cloudquery_gansu.configtask.ui;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.MainActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.TaskLayerChoseActivity;
import com.garralin.cloudquery_gansu.UiManager;
import com.garralin.cloudquery_gansu.adapter.TaskLayerAdapter;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_gansu.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_gansu.entity.TaskLayerBean;
import com.garralin.cloudquery_gansu.gallery.bean.FilterBean;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.record.GalleryRecordHelper;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.DensityUtil;
import com.garralin.cloudquery_gansu.util.GCJ02Util;
import com.garralin.cloudquery_gansu.util.GeometryUtil;
import com.garralin.cloudquery_gansu.util.GpsUtils;
import com.garralin.cloudquery_gansu.util.LayerTaskUtil;
import com.garralin.cloudquery_gansu.util.MapUtil;
import com.garralin.cloudquery_gansu.util.RxJavaUtil;
import com.garralin.cloudquery_gansu.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.util.ViewUtil;
import com.garralin.cloudquery_gansu.view.GwEditText;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Extends BaseLayoutMgr, which supplies mContext, mInflater, mUiContainer, mUiMgr and mApp; every
 * cast of mContext to MainActivity or Activity below assumes the manager was built with the main
 * activity as its context.
 */
public class ConfigTaskTubanMapMgr extends BaseLayoutMgr {

    private static final String F_ID = "f_id";
    private static final String F_LAT = "f_lat";
    private static final String F_LON = "f_lon";
    private static final String F_REQUESTID = "f_requestid";
    /**
     * f_shape, f_shape1 and f_shape_g are the three geometry columns addPolygonByGallery chooses
     * between, and f_status is the column that drives the stroke colour and the status filters.
     */
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_SHAPEG = "f_shape_g";
    private static final String F_STATUS = "f_status";

    private View topView;
    private ViewGroup mDailyTaskTbMapLayout;
    private View backView;
    private TextView tv_title_right;
    private ImageView iv_title_right;
    private View view_title_right;
    private GwEditText et_searchkey;
    private TextView tv_search;
    private View view_all;
    private View view_wdc;
    private View view_upload;
    private TextView tv_all_num;
    private TextView tv_wdc_num;
    private ImageView iv_locate_center;
    private ImageView iv_layer;
    private View view_add;
    private TextView tv_title;
    private TextView tv_add;
    private TextView tv_submit;
    /**
     * Holds the sort order and the status filter list; it is null until setData creates it, and
     * getTaskData only adds or removes the WDC entry of its list.
     */
    private FilterBean mFilterBean;
    private View view_filter_dc_state;
    /**
     * Polygon layer and its data source; addPolygonByGallery fills the source and the layer's
     * click listener reads the GRALLER_KEY metadata back. Both are nulled in destroyLayout but
     * kept across hiddenLayout.
     */
    public VectorLayer m_layerPolygon = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Label layer and its data source, filled by addTextOverlay and handled with the same lifetime
     * as the polygon layer.
     */
    public VectorLayer m_layerText = null;
    private LocalVectorDataSource m_vdsText = null;
    /**
     * Projection taken from the main activity in the constructor; it backs both data sources and
     * converts WGS84 points to map positions for labels and bounds.
     */
    private Projection mProj = null;
    /**
     * Result of the last query; getTaskData replaces it wholesale and it becomes null when the
     * query fails, which addOverlays and the locate button both tolerate.
     */
    private List<ConfigTaskTuban> tubanList = new ArrayList<>();
    /**
     * Maps f_id to record for tap lookup; addPolygonByGallery only adds or overwrites entries, so
     * records dropped by a later filter stay reachable here until destroyLayout clears it.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private String dbPath;
    private ConfigTaskDataManager taskDataManager;
    private ConfigTaskInfo taskInfo;
    private View view_new_msg;
    /**
     * Shared error buffer passed to the data-manager and database calls here; its text is shown in
     * toasts and carried by the exception thrown from the layer parse.
     */
    private StringBuffer strErr = new StringBuffer();
    private List<TaskField> taskFields;
    /**
     * These initializers run after the superclass constructor returns, so they rely on mContext
     * being set there; TaskQueryBuilder compares the filter entries against these strings ignoring
     * case.
     */
    private String WDC = mContext.getResources().getString(R.string.wdc);
    private String YDC = mContext.getResources().getString(R.string.ydc);
    private String BCDC = mContext.getResources().getString(R.string.bcdc);
    private String WTJ = mContext.getResources().getString(R.string.wtj);
    private String YTJ = mContext.getResources().getString(R.string.ytj);
    /**
     * Message code posted by the polygon layer's click listener once all hit ids have been
     * gathered.
     */
    private static final int POLYGON_CLICK = 1;
    /**
     * Ids of polygons hit by the current tap, accumulated across successive click callbacks and
     * cleared when a detail page opens or the choice dialog is dismissed.
     */
    private List<String> mClickedIds = new ArrayList<>();
    private TaskChangeReceiver mAddBroadcastReceiver;
    private TaskUploadReceiver mUploadBroadcastReceiver;
    private ImageView gps_status_iv;
    private TextView gps_status_tv;
    private GpsStatusReceiver mGpsStatusBroadcast;
    /**
     * Set when a satellite update arrives while the page is hidden, so showLayoutFromStack can
     * refresh the indicator on return.
     */
    private boolean mGpsStatusChange = false;
    /**
     * Map focus and zoom saved by hiddenLayout and restored by showLayoutFromStack; mCenterPos
     * stays null until the page is first hidden, and nothing is restored before then.
     */
    private MapPos mCenterPos = null;
    private float mZoomLevel;
    private CompositeDisposable compositeDisposable;
    /**
     * ARGB stroke colours: red for ordinary records, yellow for records whose f_status is 3, 4 or
     * 5.
     */
    private int redstorkColor = 0xffff0000;
    private int yellowStorkColor = 0xfff7b51c;

    /**
     * Only fetches the projection and prepares the progress dialog; views, layers and receivers
     * are created later by initUI when the page is first added, and the data by setData.
     */
    public ConfigTaskTubanMapMgr(Context context, ViewGroup parentLayout, UiManager uiManager) {
        super(context, parentLayout, uiManager);
        mProj = ((MainActivity) context).getBaseProjection2();
        mProgressDialog = new ProgressDialog(context);
        Common.SetProgressDialog(mProgressDialog,0);
    }

    /**
     * Receives POLYGON_CLICK after the polygon layer's listener has gathered every hit id, so the
     * detail page or choice dialog is opened from the handler's message loop rather than inside
     * the map callback. One id opens its record directly; two or more open the selection dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POLYGON_CLICK:
                    if (!CollectionUtil.isEmpty(mClickedIds)) {
                        if (mClickedIds.size() == 1) {
                            String featureId = mClickedIds.get(0);
                            showTaskTbDetail(featureId);
                        } else {
                            //多个
                            chooseTaskTb();
                        }
                    }
                    break;
            }

        }
    };

    /**
     * Builds an id-to-record map for the gathered ids so the dialog can show each record; tubanMap
     * yields null for an id no longer loaded, and that null is passed on to the dialog unchanged.
     */
    private void chooseTaskTb() {
        Map<String, ConfigTaskTuban> names = new HashMap<>();
        for (String id : mClickedIds) {
            ConfigTaskTuban bean = tubanMap.get(id);
            names.put(id, bean);
        }
        final ConfigTaskTbClickSelectDialog dialog = new ConfigTaskTbClickSelectDialog(mContext, mClickedIds, names);
        dialog.setOnChoiceDialogListener(new ConfigTaskTbClickSelectDialog.OnChoiceDialogListener() {

            @Override
            public void choice(String cid) {
                showTaskTbDetail(cid);
            }
        });
        // Clearing on dismiss resets the tap state when the user closes the dialog without
        // choosing; after a choice showTaskTbDetail clears the list as well.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mClickedIds.clear();
            }
        });
        dialog.show();
        // Dialog size as screen fractions: 85% wide, and 22% high for exactly two candidates or
        // 27% for three or more.
        if (mClickedIds.size() == 2) {
            dialog.setWH(0.85, 0.22);
        } else {
            dialog.setWH(0.85, 0.27);
        }
    }

    /**
     * Looks the id up in tubanMap, makes sure the per-record folder CONFIG_TASK_PATH/<id> exists
     * and is prepared for media, then hides this page and opens the record in the config task
     * layout with the new-record flag false. An empty id or an id missing from the map only shows
     * a toast.
     */
    private void showTaskTbDetail(String featureId) {
        if (TextUtils.isEmpty(featureId)) {
            ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
            return;
        }
        ConfigTaskTuban bean = tubanMap.get(featureId);
        if (bean != null) {
            File dir = new File(SurveyApp.CONFIG_TASK_PATH);
            File subDir = new File(dir.getAbsolutePath() + File.separator + featureId);
            if (!subDir.exists()) {
                subDir.mkdirs();
            }
            GalleryRecordHelper.prepareDir(subDir.getAbsolutePath());
            // hiddenLayout runs before the detail page is shown so the map layers are detached and
            // the current focus and zoom are saved for the way back.
            hiddenLayout();
            mUiMgr.getConfigTaskLayout().showLayout(taskInfo, bean, false);
            mClickedIds.clear();
        } else {
            ToastUtil.showMsg(mContext, "未找到图斑!");
        }
    }

    /**
     * Same folder preparation as showTaskTbDetail, but under GALLERY_DIR_PATH and keyed by a
     * project id.
     */
    private void creatPrjDir(String prjId) {
        File dir = new File(SurveyApp.GALLERY_DIR_PATH);
        File subDir = new File(dir.getAbsolutePath() + File.separator + prjId);
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        GalleryRecordHelper.prepareDir(subDir.getAbsolutePath());
    }

    /**
     * Registers each of the three receivers at most once; the null checks keep a repeated initUI
     * from registering duplicates, and unregistBroadcast nulls the fields so a later initUI
     * registers them again.
     */
    private void initBroadcast() {
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskUploadReceiver();
            mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        }
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskChangeReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }
        if (mGpsStatusBroadcast == null) {
            mGpsStatusBroadcast = new GpsStatusReceiver();
            mContext.registerReceiver(mGpsStatusBroadcast, new IntentFilter("gps.count"));
        }
    }

    /**
     * Reloads counts, query and overlays when a task.change broadcast names the same bizid as the
     * task on display; another bizid, a missing extra or no loaded task is ignored.
     */
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && taskInfo != null) {
                if (taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizid)) {
                    initDatas();
                }
            }
        }
    }

    /**
     * Same reload as TaskChangeReceiver, triggered by a task.uploaded broadcast with the same
     * bizid check.
     */
    class TaskUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && taskInfo != null) {
                if (taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizid)) {
                    initDatas();
                }
            }
        }
    }

    /**
     * Refreshes the satellite indicator at once while the page is visible; otherwise only raises
     * mGpsStatusChange so showLayoutFromStack refreshes it on return.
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
     * Unregisters only receivers that are registered and nulls each field, so a second call does
     * not unregister the same receiver again.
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
    }


    /**
     * Re-runs the query for the current tab, filter and search text and stores the result in
     * tubanList. First it keeps the WDC entry of the filter list in step with the WDC tab: added
     * once when the tab is selected, removed otherwise. Requires setData to have run, since it
     * reads taskInfo, mFilterBean and taskDataManager.
     */
    private void getTaskData() {
        if (view_wdc.isSelected()) {
            if (mFilterBean.getFilters() == null) {
                List<String> list = new ArrayList<>();
                list.add(WDC);
                mFilterBean.setFilters(list);
            } else if (!mFilterBean.getFilters().contains(WDC)) {
                mFilterBean.getFilters().add(WDC);
            }
        } else if (mFilterBean != null && mFilterBean.getFilters() != null) {
            mFilterBean.getFilters().remove(WDC);
        }
        String sql = "select * from " + taskInfo.f_tablename;
        // Without a FilterBean every row of the task table is loaded unsorted; otherwise
        // TaskQueryBuilder supplies the where clause, its arguments and the order by f_createtime.
        if (mFilterBean == null) {
            tubanList = taskDataManager.selectDatas(sql, strErr);
        } else {
            TaskQueryBuilder builder2;
            // A blank or whitespace-only search box uses the filter-only query; otherwise the
            // trimmed text is added as a name condition.
            if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {
                builder2 = new TaskQueryBuilder(mFilterBean);
            } else {
                builder2 = new TaskQueryBuilder(mFilterBean, et_searchkey.getText().toString().trim());
            }
            tubanList = taskDataManager.selectDatas(builder2.whereClause, builder2.filterArgs, builder2.orderClause, "", strErr);
        }
        // A null result means the query failed; the error text collected in strErr is shown and
        // tubanList stays null until the next query.
        if (tubanList == null) {
            ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr);
        }
    }

    /**
     * Wires all buttons of the page; every listener assumes initUI has already found the views
     * and, for the data actions, that setData has loaded a task.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backBtnClick();
            }
        });
        // The list button on the title bar leaves the page the same way as the back arrow.
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // Searching switches to the all tab, so the WDC entry is dropped from the filter before
        // the name search runs.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                searchByName();
            }
        });
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
        // Tab clicks re-query with the new WDC state and redraw; the WDC tab also clears the
        // search text so only the status filter applies there.
        view_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                getTaskData();
                addOverlays();
            }
        });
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
            public void onClick(View view) {
                showPopLayer(view);
            }
        });
        // Builds a blank record for a new entry from the field definitions in the task database
        // and opens it in the config task layout in new-record mode. Only the field list of the
        // first entry the parsed map yields is used.
        view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigTaskTuban addTuban = new ConfigTaskTuban();
                String bizId = null;
                Map<ConfigTaskInfo, List<TaskField>> task2Fields = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
                List<TaskField> fields = null;
                if (task2Fields != null && task2Fields.size() > 0) {
                    Set<ConfigTaskInfo> keys = task2Fields.keySet();
                    for (ConfigTaskInfo key : keys) {
                        fields = task2Fields.get(key);
                        break;
                    }

                }
                // Fills defaults: f_id gets a random UUID, which also names the record's media
                // folder; f_ismycreate 1; f_createtime the current epoch milliseconds as text;
                // f_tbbh another UUID; every other non-nullable field gets 0 for int, int4, double
                // and decimal or an empty string for varchar and text. A non-nullable field of any
                // other type is left unset.
                if (fields != null && fields.size() != 0) {
                    for (TaskField field : fields) {
                        if (field.f_fieldname.equals("f_id")) {
                            UUID uuid = UUID.randomUUID();
                            bizId = uuid.toString();
                            field.setValue(bizId);
                        } else if (field.f_fieldname.equals("f_ismycreate")) {
                            field.setValue(1);
                        } else if (field.f_fieldname.equals("f_createtime")) {
                            field.setValue(System.currentTimeMillis() + "");
                        } else if (field.f_fieldname.equals("f_tbbh")) {
                            UUID uuid = UUID.randomUUID();
                            field.setValue(uuid.toString());
                        } else if (field.f_nullable == 0) {
                            switch (field.f_fieldtype) {
                                case "int":
                                case "int4":
                                case "double":
                                case "decimal":
                                    field.setValue(0);
                                    break;
                                case "varchar":
                                case "text":
                                    field.setValue("");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    addTuban.setTaskFields(fields);
                    File dir = new File(SurveyApp.CONFIG_TASK_PATH);
                    File subDir = new File(dir.getAbsolutePath() + File.separator + bizId);
                    if (!subDir.exists()) {
                        subDir.mkdirs();
                    }
                    GalleryRecordHelper.prepareDir(subDir.getAbsolutePath());
                    hiddenLayout();
                    mUiMgr.getConfigTaskLayout().showLayout(taskInfo, addTuban, true);
                } else {
                    ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
                }
            }
        });

        // Starts the upload activity with the task and an otherwise empty record carrying only the
        // field definitions; putExtra needs both objects to be Serializable or Parcelable.
        view_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                ConfigTaskTuban task = new ConfigTaskTuban();
                task.setTaskFields(taskFields);
                intent.putExtra("taskTuban", task);
                mContext.startActivity(intent);
            }
        });

        // Collects the centre point of each loaded record, skipping records without one, and fits
        // the map to them; nothing moves when no record yields a centre.
        iv_locate_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<GeoPoint> gps84List = new ArrayList<>();
                if (tubanList != null && tubanList.size() > 0) {
                    for (int i = 0; i < tubanList.size(); i++) {
                        GeoPoint point = MapUtil.getCenterPoint(tubanList.get(i));
                        if (point != null) {
                            gps84List.add(point);
                        }
                    }
                }
                if (CollectionUtil.isNotEmpty(gps84List)) {
                    zoomToBound(gps84List);
                }
            }
        });

    }

    /**
     * Draws one record's geometry into vds and registers the record in tubanMap under its f_id.
     * The fields are scanned once for the three shape columns, the id and the status, and a status
     * of 3, 4 or 5 switches the stroke to yellow.
     */
    private void addPolygonByGallery(ConfigTaskTuban bean, LocalVectorDataSource vds) {
        if (bean != null) {
            String wkt = null;
            String bjWkt = null;
            String gcjWkt = null;
            String id = null;
            boolean change = false;
            List<TaskField> fields = bean.getTaskFields();
            for (TaskField field : fields) {
                if (field.f_fieldname.equals("f_shape")) {
                    wkt = (field.getValue() == null) ? null : (String) field.getValue();
                } else if (field.f_fieldname.equals("f_shape1")) {
                    bjWkt = (field.getValue() == null) ? null : (String) field.getValue();
                } else if (field.f_fieldname.equals("f_shape_g")) {
                    gcjWkt = (field.getValue() == null) ? null : (String) field.getValue();
                } else if (field.f_fieldname.equals("f_id")) {
                    id = (field.getValue() == null) ? null : (String) field.getValue();
                }
                if (field.f_fieldname.equals("f_status")) {
                    if (((int) field.getValue() == 3) || (((int) field.getValue() == 4)) || (((int) field.getValue() == 5))) {
                        change = true;
                    }
                }
            }

            if (!TextUtils.isEmpty(id)) {
                tubanMap.put(id, bean);
            }
            // Geometry priority: f_shape1 replaces f_shape when non-empty, and f_shape_g replaces
            // both when the app is in GCJ-02 mode and it is non-empty. Example: with f_shape and
            // f_shape1 set and is_gcj02 false, f_shape1 is drawn; with is_gcj02 true and f_shape_g
            // set, f_shape_g is drawn and gcj02 becomes true.
            if (bjWkt != null && !bjWkt.equals("")) {
                wkt = bjWkt;
            }
            boolean gcj02 = false;
            if (mApp.is_gcj02 && !TextUtils.isEmpty(gcjWkt)) {
                gcj02 = true;
                wkt = gcjWkt;
            }
            // A record with no usable geometry stays in tubanMap but gets no polygon, so it cannot
            // be tapped on the map.
            if (wkt == null || wkt.equals("")) {
                return;
            }
            int color = redstorkColor;
            if (change) {
                color = yellowStorkColor;
            }
            // The text is turned into WKB and read back with the JTS reader; a parse failure shows
            // a toast and skips only this record.
            byte[] wkb = GeometryUtil.getWkbFromWkt(wkt);
            WKBReader wkbReader = new WKBReader();
            List<Polygon> polygonList = null;
            Geometry geom = null;
            try {
                geom = wkbReader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            // In GCJ-02 mode only geometry that did not come from f_shape_g is converted;
            // otherwise the geometry is used as stored.
            if (mApp.is_gcj02 && !gcj02) {
                polygonList = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null, 0xff0000, color);
            } else {
                polygonList = MapUtil.getPolygonListFromGeom(mProj, geom, null, 0xff0000, color);
            }
            // A multi-part geometry can yield several polygons; each carries the same id under
            // GRALLER_KEY, the key the polygon layer's click listener reads back.
            if (polygonList != null && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    vds.add(polygon);
                    Variant v = new Variant(id);
                    polygon.setMetaDataElement("GRALLER_KEY", v);
                }
            }
        }
    }

    /**
     * Clears both data sources and redraws every record in tubanList: its polygon and a name label
     * at its centre point. The first record's centre becomes the map focus; with an empty or null
     * list the map is left where it is.
     */
    private void addOverlays() {
        m_vdsPolygon.clear();
        m_vdsText.clear();
        GeoPoint center = null;
        if (tubanList != null && tubanList.size() > 0) {
            for (int i = 0; i < tubanList.size(); i++) {
                ConfigTaskTuban bean = tubanList.get(i);
                addPolygonByGallery(bean, m_vdsPolygon);
                GeoPoint centerGeo = MapUtil.getCenterPoint(bean);
                // In GCJ-02 mode the centre is converted, and the converted point is used both for
                // the label and for the map focus.
                if (mApp.is_gcj02) {
                    centerGeo = GCJ02Util.gps84ToGcj02Geo(centerGeo);
                }
                // Only the first record's centre is kept, even when it is null; a null centre
                // there means the map is not moved.
                if (i == 0) {
                    center = centerGeo;
                }
                if (centerGeo != null) {
                    addTextOverlay(bean, centerGeo, m_vdsText);
                }
            }
        }
        // The focus position is built from the centre as a WGS84 position and converted with the
        // map view's own base projection.
        if (center != null) {
            Projection localProjection = ((MainActivity) mContext).getMapView().getOptions().getBaseProjection();
            MapPos gps84Pos = PubDef.GeoPointToMapPos84(center);
            MapPos localMapPos1 = localProjection.fromWgs84(gps84Pos);
            float zoom = 0.5F;
            ((MainActivity) mContext).getMapView().setFocusPos(localMapPos1, zoom);
        }
    }

    /**
     * Adds the record's f_tbmc value as a cyan label at point p; a missing name becomes an empty
     * label. Screens above 350 dpi get 6 dp text with a 0.2 dp outline, others 10 dp with 0.6 dp,
     * so a 480 dpi device uses the smaller size.
     */
    private void addTextOverlay(ConfigTaskTuban bean, GeoPoint p, LocalVectorDataSource vds) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setStrokeColor(new Color(0xff01fdfd));
        textStyleBuilder.setColor(new Color(0xff01fdfd));
        if (MainActivity.densityDpi > 350) {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
        } else {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
        }
        // The label position is converted from WGS84 with mProj, the projection both data sources
        // were created with.
        MapPos center = mProj.fromWgs84(PubDef.GeoPointToMapPos84(p));
        Text label = new Text(center, textStyleBuilder.buildStyle(), "hh_yk");
        label.autoNotifyElementChanged(false);
        String name = null;
        List<TaskField> fields = bean.getTaskFields();
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_tbmc")) {
                name = (field.getValue() == null) ? null : (String) field.getValue();
            }
        }
        label.setText(StringUtil.getString(name, ""));
        vds.add(label);
    }

    /**
     * Sets up the layer popup: the more button opens the task-layer chooser, the recycler lists
     * task layers loaded by refreshTaskLayer, and five base-map rows mirror and change the main
     * activity's map type.
     */
    private void initLayerSwitch(final PopupWindow popupWindow, View popLayerView) {
        RelativeLayout rl_vec = popLayerView.findViewById(R.id.layerSwitch_vector);
        RelativeLayout rl_img = popLayerView.findViewById(R.id.layerSwitch_image);
        RelativeLayout rl_tdt_offline_img = popLayerView.findViewById(R.id.layerSwitch_offline_image);
        RelativeLayout rl_google_img = popLayerView.findViewById(R.id.layerSwitch_google);
        RelativeLayout rl_google_street = popLayerView.findViewById(R.id.layerSwitch_google_street);
        ImageView iv_showtask = popLayerView.findViewById(R.id.user_showwp_switch);
        TextView tv_task_layer_more = popLayerView.findViewById(R.id.task_layer_more);
        RecyclerView rv_layer = popLayerView.findViewById(R.id.task_layer_recycler);
        tv_task_layer_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskLayerChoseActivity.class);
                mContext.startActivity(intent);
            }
        });

        rv_layer.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        taskLayerAdapter = new TaskLayerAdapter();
        rv_layer.setAdapter(taskLayerAdapter);
        refreshTaskLayer();

        // Map type codes as returned by getMapType: 2 selects the vector row, 1 the image row, 4
        // the offline image row, 6 the Google image row and 7 the Google street row; any other
        // code selects no row.
        if (((MainActivity) mContext).getMapType() == 2) {
            rl_vec.setSelected(true);
            rl_img.setSelected(false);
            rl_tdt_offline_img.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            rl_vec.setSelected(false);
            rl_img.setSelected(true);
            rl_tdt_offline_img.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            rl_vec.setSelected(false);
            rl_img.setSelected(false);
            rl_tdt_offline_img.setSelected(true);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            rl_vec.setSelected(false);
            rl_img.setSelected(false);
            rl_tdt_offline_img.setSelected(false);
            rl_google_img.setSelected(true);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 7) {
            rl_vec.setSelected(false);
            rl_img.setSelected(false);
            rl_tdt_offline_img.setSelected(false);
            rl_google_img.setSelected(false);
            rl_google_street.setSelected(true);
        }

        // Each base-map row selects itself, clears the other four, switches the map and closes the
        // popup. Overlays are redrawn only when the choice crosses between the two Google rows and
        // the three others, judged from the selection before it changes; a switch within the same
        // group keeps the drawn polygons.
        rl_vec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needReloadDb = false;
                if (rl_google_img.isSelected() || rl_google_street.isSelected()) {
                    needReloadDb = true;
                }
                rl_vec.setSelected(true);
                rl_img.setSelected(false);
                rl_tdt_offline_img.setSelected(false);
                rl_google_img.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineMapVec();
                popupWindow.dismiss();
                if (needReloadDb) {
                    addOverlays();
                }
            }
        });
        rl_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needReloadDb = false;
                if (rl_google_img.isSelected() || rl_google_street.isSelected()) {
                    needReloadDb = true;
                }
                rl_vec.setSelected(false);
                rl_img.setSelected(true);
                rl_tdt_offline_img.setSelected(false);
                rl_google_img.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineMapImg();
                popupWindow.dismiss();
                if (needReloadDb) {
                    addOverlays();
                }
            }
        });

        rl_tdt_offline_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needReloadDb = false;
                if (rl_google_img.isSelected() || rl_google_street.isSelected()) {
                    needReloadDb = true;
                }
                rl_vec.setSelected(false);
                rl_img.setSelected(false);
                rl_tdt_offline_img.setSelected(true);
                rl_google_img.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showTdtOfflineMap();
                popupWindow.dismiss();
                if (needReloadDb) {
                    addOverlays();
                }
            }
        });
        // For the two Google rows the test is reversed: a redraw is needed when neither Google row
        // was selected before.
        rl_google_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needReloadDb = false;
                if (!rl_google_img.isSelected() && !rl_google_street.isSelected()) {
                    needReloadDb = true;
                }
                rl_vec.setSelected(false);
                rl_img.setSelected(false);
                rl_tdt_offline_img.setSelected(false);
                rl_google_img.setSelected(true);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImg();
                popupWindow.dismiss();
                if (needReloadDb) {
                    addOverlays();
                }
            }
        });
        rl_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needReloadDb = false;
                if (!rl_google_img.isSelected() && !rl_google_street.isSelected()) {
                    needReloadDb = true;
                }
                rl_vec.setSelected(false);
                rl_img.setSelected(false);
                rl_tdt_offline_img.setSelected(false);
                rl_google_img.setSelected(false);
                rl_google_street.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
                if (needReloadDb) {
                    addOverlays();
                }
            }
        });
    }

    /**
     * Creates the polygon and label layers on k-d tree indexed sources, adds the polygon layer to
     * the map before the label layer, and installs the tap handling.
     */
    private void initLayer() {
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsText = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerText = new VectorLayer(m_vdsText);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);

        // The engine reports each element under a tap in turn; ids are gathered until
        // haveMoreSelected is false, then POLYGON_CLICK is posted once. The listener returns false
        // while more elements remain and true on the last one.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
                String str = arg0.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                if (!TextUtils.isEmpty(str)) {
                    mClickedIds.add(str);
                }
                if (!arg0.haveMoreSelected()) {
                    mHandler.sendEmptyMessage(POLYGON_CLICK);
                }
                return arg0.haveMoreSelected() ? false : true;
            }
        });
        // Labels return false for every click and take no part in selecting records.
        m_layerText.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
                return false;
            }
        });
    }

    /**
     * Inflates the page, finds its views and marks the all tab selected, then wires clicks,
     * creates the map layers and registers receivers, in that order since the listeners use the
     * views. A new CompositeDisposable replaces a missing or disposed one.
     */
    private void initUI() {
        mDailyTaskTbMapLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_tb_map_layout, null);
        topView = mDailyTaskTbMapLayout.findViewById(R.id.task_map_top);
        backView = mDailyTaskTbMapLayout.findViewById(R.id.title_back);
        tv_title = mDailyTaskTbMapLayout.findViewById(R.id.title_tv);
        view_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_right);
        tv_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_tv_map_list);
        iv_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_iv_map_list);
        tv_title_right.setText("列表");
        iv_title_right.setImageResource(R.drawable.icon_task_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);
        et_searchkey = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_et_key);
        tv_search = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_tv_search);
        view_filter_dc_state = mDailyTaskTbMapLayout.findViewById(R.id.filter_dc_state);
        view_all = mDailyTaskTbMapLayout.findViewById(R.id.task_map_all);
        tv_all_num = mDailyTaskTbMapLayout.findViewById(R.id.task_map_all_num);
        view_wdc = mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc);
        tv_wdc_num = mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc_num);
        view_all.setSelected(true);
        view_wdc.setSelected(false);
        iv_layer = mDailyTaskTbMapLayout.findViewById(R.id.task_map_iv_layer);
        gps_status_iv = mDailyTaskTbMapLayout.findViewById(R.id.gps_status_iv);
        gps_status_tv = mDailyTaskTbMapLayout.findViewById(R.id.gps_status_tv);
        view_add = mDailyTaskTbMapLayout.findViewById(R.id.task_map_add);
        tv_add = mDailyTaskTbMapLayout.findViewById(R.id.task_map_add_tv);
        view_upload = mDailyTaskTbMapLayout.findViewById(R.id.task_map_upload);
        view_new_msg = mDailyTaskTbMapLayout.findViewById(R.id.task_map_new_msg_tv);
        tv_submit = mDailyTaskTbMapLayout.findViewById(R.id.task__map_submit_tv);
        iv_locate_center = mDailyTaskTbMapLayout.findViewById(R.id.iv_locate_center);
        initClick();
        initLayer();
        initBroadcast();
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    /**
     * Query and redraw without touching the tab counts.
     */
    private void searchByName() {
        getTaskData();
        addOverlays();
    }

    /**
     * Tears the page down completely before restoring the default map and hiding the map
     * container, then calls the base implementation.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultMap();
        ((MainActivity) mContext).hideMapContainer();
        super.backBtnClick();
    }

    /**
     * Releases everything initUI and setData created: hides the keyboard, removes the view,
     * disposes subscriptions, unregisters receivers, drops the task and its data manager, clears
     * the record collections and removes both map layers. addLayout can rebuild the view
     * afterwards, but setData must run again before any data action.
     */
    @Override
    public void destroyLayout() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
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
        dbPath = null;
        taskDataManager = null;
        taskInfo = null;
        taskFields = null;
        if (tubanList != null && tubanList.size() > 0) {
            tubanList.clear();
        }
        if (tubanMap != null && tubanMap.size() > 0) {
            tubanMap.clear();
        }
        if (mClickedIds != null && mClickedIds.size() > 0) {
            mClickedIds.clear();
        }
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
    }

    /**
     * Adds the page view to the container when it is not already there, building it first when it
     * is null; an attached view is only made visible. The map is then configured with a fixed set
     * of layer flags.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskTbMapLayout)) {
            if (mDailyTaskTbMapLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskTbMapLayout, lp);
        } else {
            mDailyTaskTbMapLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapWithLayers(false, false, false, false, false, false, true, false, false, false);
    }

    /**
     * Hides without destroying: the view goes GONE, both layers leave the map but keep their data,
     * and the current focus and zoom are saved for showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (mDailyTaskTbMapLayout != null) {
            mDailyTaskTbMapLayout.setVisibility(View.GONE);
        }
        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        // Read after the layers are removed, from the map view's current state.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * Public entry point for callers outside the page to reload counts, query and overlays.
     */
    public void refreshDatas() {
        initDatas();
    }

    /**
     * Counts, queries and redraws, in that order, once a task has been set; before setData both
     * fields are null and nothing happens.
     */
    private void initDatas() {
        if (taskInfo != null || taskFields != null) {
            refreshNum();
            getTaskData();
            addOverlays();
        }
    }

    /**
     * Totals for the two tabs come straight from the data manager, not from the filtered
     * tubanList, so they do not change while a filter or search is active.
     */
    private void refreshNum() {
        tv_all_num.setText(taskDataManager.selectDatasSize() + "个");
        tv_wdc_num.setText(taskDataManager.selectNotStartDatasSize() + "个");
    }

    /**
     * The new-message marker is hidden on every call.
     */
    private void refreshNewMsgView() {
        view_new_msg.setVisibility(View.GONE);
    }

    /**
     * Loads a task into the page; the views must already exist, so showLayout has to run first.
     * The database path is CONFIG_TASK_PATH/<f_tablename>.db, so a table named tb1 opens tb1.db in
     * that folder. A new FilterBean with descending creation-time order replaces any earlier
     * filters.
     */
    public void setData(ConfigTaskInfo taskInfo, List<TaskField> fields) {
        this.taskInfo = taskInfo;
        this.taskFields = fields;
        dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        taskDataManager = new ConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, fields);
        tv_title.setText(taskInfo.f_bizname);
        mFilterBean = new FilterBean();
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        et_searchkey.setHint("请输入名称");
        // The add button is shown only when f_allownew is exactly 1.
        if (taskInfo.f_allownew == 1) {
            view_add.setVisibility(View.VISIBLE);
            tv_add.setText("新增地块");
        } else {
            view_add.setVisibility(View.GONE);
        }
        view_filter_dc_state.setVisibility(View.VISIBLE);
        tv_submit.setText("提交成果");
        initDatas();
        refreshNewMsgView();
    }

    /**
     * Runs the base showing first, then attaches the page view and sets up the map.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * Returns to the page after hiddenLayout: re-attaches the view, re-adds both layers, restores
     * the saved focus and zoom when a position was saved, and applies a satellite update that
     * arrived while the page was hidden.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerText != null)
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);

        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0f);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0f);
        }
        if (mGpsStatusChange) {
            GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
            mGpsStatusChange = false;
        }
    }

    /**
     * True only while the page view exists and is VISIBLE; GpsStatusReceiver uses it to decide
     * whether to refresh the indicator at once.
     */
    @Override
    protected boolean isVisible() {
        return mDailyTaskTbMapLayout != null && mDailyTaskTbMapLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the base-map and task-layer popup under the layer button. The popup is focusable and
     * outside-touchable with a background drawable, and its touch interceptor returns false so
     * touches are handled by the popup as usual.
     */
    private void showPopLayer(View showAsView) {
        View popLayerView = LayoutInflater.from(mContext).inflate(R.layout.layers_switch_and_task_layout, null);
        final PopupWindow popupWindow = new PopupWindow(popLayerView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        initLayerSwitch(popupWindow, popLayerView);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A negative dp offset shifts the popup to the left of the anchor by 136 dp converted to
        // pixels.
        int drawableSize = DensityUtil.dip2px(mContext, -136);
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        popupWindow.showAsDropDown(showAsView, drawableSize, 0);
    }


    /**
     * Turns a FilterBean, and optionally a name keyword, into a where clause with ? placeholders,
     * its argument array and an order by f_createtime clause. whereClause stays null when the list
     * is empty and no keyword is given, and is passed to selectDatas as is.
     */
    private class TaskQueryBuilder {
        private String orderClause;
        private String whereClause;
        private String[] filterArgs;

        public TaskQueryBuilder(FilterBean filterBean) {
            buildQuery(filterBean);
        }

        public TaskQueryBuilder(FilterBean filterBean, String name) {
            buildSearchQuery(filterBean, name);
        }

        /**
         * Each recognised status string adds one OR'd condition and puts its status code in the
         * argument slot of the same index: WDC 2, YDC 3, BCDC 5 and YTJ 4, while WTJ matches every
         * status other than 4. Example: filters [WDC, YDC] give " f_status = ? or f_status = ? "
         * with arguments ["2", "3"].
         */
        private void buildQuery(FilterBean filterBean) {
            if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                orderClause = " order by f_createtime desc";
            } else {
                orderClause = " order by f_createtime asc";
            }
            List<String> list = filterBean.getFilters();
            StringBuffer sb = new StringBuffer();
            if (!CollectionUtil.isEmpty(list)) {
                // One argument slot per filter entry, filled in the same order as the placeholders
                // are appended.
                filterArgs = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    String s = list.get(i);
                    if (WDC.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        filterArgs[i] = "2";

                    } else if (YDC.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        filterArgs[i] = "3";
                    } else if (BCDC.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        filterArgs[i] = "5";
                    } else if (YTJ.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        filterArgs[i] = "4";
                    } else if (WTJ.equalsIgnoreCase(s)) {
                        // WTJ is the only negated condition, so it keeps every row whose status is
                        // anything but 4.
                        sb.append(" f_status <> ? or");
                        filterArgs[i] = "4";
                    }
                }
                if (sb.length() > 0) {
                    whereClause = sb.toString();
                    // Cutting the last two characters drops the final "or" and leaves its leading
                    // space behind.
                    if (whereClause.endsWith("or")) {
                        whereClause = whereClause.substring(0, whereClause.length() - 2);
                    }
                }
            }
        }

        /**
         * Builds the same status condition as buildQuery and then appends the keyword as a LIKE
         * match on f_tbmc.
         */
        private void buildSearchQuery(FilterBean filterBean, String name) {
            if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                orderClause = " order by f_createtime desc";
            } else {
                orderClause = " order by f_createtime asc";
            }
            List<String> list = filterBean.getFilters();
            StringBuffer sb = new StringBuffer();
            if (!CollectionUtil.isEmpty(list)) {
                filterArgs = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    String s = list.get(i);
                    if (WDC.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        filterArgs[i] = "2";

                    } else if (YDC.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        filterArgs[i] = "3";
                    } else if (BCDC.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        filterArgs[i] = "5";
                    } else if (YTJ.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        filterArgs[i] = "4";
                    } else if (WTJ.equalsIgnoreCase(s)) {
                        sb.append(" f_status <> ? or");
                        filterArgs[i] = "4";
                    }
                }
                if (sb.length() > 0) {
                    whereClause = sb.toString();
                    if (whereClause.endsWith("or")) {
                        whereClause = whereClause.substring(0, whereClause.length() - 2);
                    }
                }
            }

            // An empty keyword leaves the status clause exactly as buildQuery would produce it.
            if (!TextUtils.isEmpty(name)) {
                // escape quotes so the keyword stays inside the SQL string literal
                String keyword = name.replace("'", "''");
                // Example: filters [WDC] and keyword a'b give " f_status = ?  and f_tbmc like
                // '%a''b%' "; with no filters only the LIKE clause remains.
                if (whereClause == null || whereClause.length() == 0) {
                    whereClause = " f_tbmc like '%" + keyword + "%' ";
                } else {
                    whereClause = whereClause + " and f_tbmc like '%" + keyword + "%' ";
                }
            }
        }
    }


    /**
     * Adapter of the popup's task-layer list, created anew each time initLayerSwitch runs;
     * refreshTaskLayer fills it with taskLayerBeen.
     */
    private TaskLayerAdapter taskLayerAdapter;
    /**
     * Task layers built by LayerTaskUtil.transform; the same list is handed to the adapter and
     * scanned to hide open layers when a tapped feature is opened.
     */
    private List<TaskLayerBean> taskLayerBeen = new ArrayList<>();
    private ProgressDialog mProgressDialog;

    /**
     * Loads the saved choice of task layers from shared preferences and builds their map layers
     * for the popup list. When the saved value is unusable, a one-entry default is saved and the
     * method calls itself once more so it takes the loading branch.
     */
    public void refreshTaskLayer() {
        final MainActivity mainActivity = (MainActivity) mContext;
        String filename = "task_layer_filename";
        String nameBeansJson = SharedPrefrencesUtil.getJsonBeen(mContext, filename, "task_layer_key", "");
        String jsons = null;
        try {
            List<TaskNameBean> nameBeans = JSON.parseArray(nameBeansJson, TaskNameBean.class);
            // The saved JSON is used only when it parses to at most one entry; a longer list, a
            // parse exception or an empty value all fall through to building the default.
            if (nameBeans.size() == 0 || nameBeans.size() <= 1) {
                jsons = nameBeansJson;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Default: the task businesses from the gallery database, skipping the one with id 1 when
        // it has no tasks. A failed query shows strErr and returns; an empty result returns
        // without saving anything.
        if (jsons == null || jsons.equals("")) {
            List<TaskBiz> bizlist = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).queryTaskBizList(bizlist, strErr)) {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            //去除掉没任务的固定数据
            List<TaskBiz> subs = new ArrayList<>();
            for (TaskBiz biz : bizlist) {
                if ("1".equals(biz.getId())) {
                    if (biz.getNumAll() == 0)
                        continue;
                    else
                        subs.add(biz);
                } else {
                    subs.add(biz);
                }
            }
            if (subs.size() == 0) {
                return;
            }

            List<TaskNameBean> taskLayerNames = new ArrayList<>();
            // Saves a one-entry list built from the first remaining business, so the recursive
            // call finds at most one entry and goes on to load it.
            TaskNameBean b = new TaskNameBean(false, subs.get(0).getName(), subs.get(0).getId(), subs.get(0).getType());
            taskLayerNames.add(b);
            SharedPrefrencesUtil.saveBeen(mContext, filename, "task_layer_key", taskLayerNames);
            refreshTaskLayer();
        } else {
            // The dialog normally comes from the constructor; the null check only covers a missing
            // one.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage("Loading...");
            }
            mProgressDialog.show();
            final String taskNameBeansJson = jsons;
            // The JSON is fed through a chain: the mapping function parses it and builds the
            // layers, RxJavaUtil.transformerToMain() is applied, and the two consumers close the
            // dialog and either hand the layers to the adapter or toast the error.
            io.reactivex.i.a(taskNameBeansJson)
                    .c(new Function<String, List<TaskLayerBean>>() {
                        public List<TaskLayerBean> parseTaskLayers(String taskNameBeansJson) {
                            List<TaskLayerBean> r;
                            List<TaskNameBean> nameBeans = JSON.parseArray(taskNameBeansJson, TaskNameBean.class);
                            // transform fills taskLayerBeen and attaches the tap listener below; a
                            // false result becomes a RuntimeException carrying strErr so the error
                            // consumer reports it.
                            if (LayerTaskUtil.getInstance(mContext, ((MainActivity) mContext).getMapView()).transform(taskLayerBeen, nameBeans, new LayerTaskUtil.onTbClickListener() {
                                @Override
                                public void onClick(String typeKey, String bizId, String id) {
                                    // Tap routing by type key: null opens a gallery record by id
                                    // under a project with biz id 1; 3, 2, 5 and 6 load tb and
                                    // project by bizId into their bean types; 4 uses the Jg
                                    // queries; any other key is looked up as a lower config task.
                                    // Each successful open hides the current top page, shows the
                                    // target and hides the text, line and vector layers of every
                                    // open task layer.
                                    if (typeKey == null) {

                                        Gallery gallery = new Gallery();
                                        if (GalleryDbManager.getInstance(mContext).queryGallery(id, gallery, strErr)
                                                && !TextUtils.isEmpty(gallery.getId())) {
                                            TaskPrj prj = new TaskPrj();
                                            prj.setBizId("1");
                                            if (mainActivity.pageManager.hasTopLayout()) {
                                                mainActivity.pageManager.getTopLayout().hiddenLayout();
                                            }
                                            mainActivity.pageManager.getGalleryLayout().showLayout(prj, gallery);
                                            if (taskLayerBeen != null) {
                                                for (TaskLayerBean bean : taskLayerBeen) {
                                                    if (bean.isOpen()) {
                                                        bean.getTextLayer().setVisible(false);
                                                        bean.getLineLayer().setVisible(false);
                                                        bean.getVectorLayer().setVisible(false);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (typeKey.equals("3")) {
                                        TaskXcJgPrj prj = new TaskXcJgPrj();
                                        TaskXcJgTb tb = new TaskXcJgTb();
                                        boolean okTb, okPrj;
                                        okTb = GalleryDbManager.getInstance(mContext).queryTb(bizId, tb, strErr);
                                        okPrj = GalleryDbManager.getInstance(mContext).queryPrj(bizId, prj, strErr);
                                        // Both lookups must succeed before anything opens;
                                        // otherwise the text in strErr is shown.
                                        if (okTb && okPrj) {
                                            if (mainActivity.pageManager.hasTopLayout()) {
                                                mainActivity.pageManager.getTopLayout().hiddenLayout();
                                            }
                                            mainActivity.pageManager.getGalleryLayout().showLayout(prj, tb);
                                            if (taskLayerBeen != null) {
                                                for (TaskLayerBean bean : taskLayerBeen) {
                                                    if (bean.isOpen()) {
                                                        bean.getTextLayer().setVisible(false);
                                                        bean.getLineLayer().setVisible(false);
                                                        bean.getVectorLayer().setVisible(false);
                                                    }
                                                }
                                            }
                                        } else {
                                            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (typeKey.equals("4")) {
                                        TaskXcJgPrj prj = new TaskXcJgPrj();
                                        TaskXcJgTb tb = new TaskXcJgTb();
                                        boolean okTb, okPrj;
                                        // Key 4 fills the same bean types as key 3 but through the
                                        // Jg queries.
                                        okTb = GalleryDbManager.getInstance(mContext).queryJgTb(bizId, tb, strErr);
                                        okPrj = GalleryDbManager.getInstance(mContext).queryJgPrj(bizId, prj, strErr);
                                        if (okTb && okPrj) {
                                            if (mainActivity.pageManager.hasTopLayout()) {
                                                mainActivity.pageManager.getTopLayout().hiddenLayout();
                                            }
                                            mainActivity.pageManager.getGalleryLayout().showLayout(prj, tb);
                                            if (taskLayerBeen != null) {
                                                for (TaskLayerBean bean : taskLayerBeen) {
                                                    if (bean.isOpen()) {
                                                        bean.getTextLayer().setVisible(false);
                                                        bean.getLineLayer().setVisible(false);
                                                        bean.getVectorLayer().setVisible(false);
                                                    }
                                                }
                                            }
                                        } else {
                                            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (typeKey.equals("2")) {
                                        TaskWjbsPrj prj = new TaskWjbsPrj();
                                        TaskWjbsTb tb = new TaskWjbsTb();
                                        boolean okTb, okPrj;
                                        okTb = GalleryDbManager.getInstance(mContext).queryTb(bizId, tb, strErr);
                                        okPrj = GalleryDbManager.getInstance(mContext).queryPrj(bizId, prj, strErr);
                                        if (okTb && okPrj) {
                                            if (mainActivity.pageManager.hasTopLayout()) {
                                                mainActivity.pageManager.getTopLayout().hiddenLayout();
                                            }
                                            mainActivity.pageManager.getGalleryLayout().showLayout(prj, tb);
                                            if (taskLayerBeen != null) {
                                                for (TaskLayerBean bean : taskLayerBeen) {
                                                    if (bean.isOpen()) {
                                                        bean.getTextLayer().setVisible(false);
                                                        bean.getLineLayer().setVisible(false);
                                                        bean.getVectorLayer().setVisible(false);
                                                    }
                                                }
                                            }
                                        } else {
                                            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (typeKey.equals("5")) {
                                        TaskXfjbPrj prj = new TaskXfjbPrj();
                                        TaskXfjbTb tb = new TaskXfjbTb();
                                        boolean okTb, okPrj;
                                        okTb = GalleryDbManager.getInstance(mContext).queryTb(bizId, tb, strErr);
                                        okPrj = GalleryDbManager.getInstance(mContext).queryPrj(bizId, prj, strErr);
                                        if (okTb && okPrj) {
                                            if (mainActivity.pageManager.hasTopLayout()) {
                                                mainActivity.pageManager.getTopLayout().hiddenLayout();
                                            }
                                            mainActivity.pageManager.getGalleryLayout().showLayout(prj, tb);
                                            if (taskLayerBeen != null) {
                                                for (TaskLayerBean bean : taskLayerBeen) {
                                                    if (bean.isOpen()) {
                                                        bean.getTextLayer().setVisible(false);
                                                        bean.getLineLayer().setVisible(false);
                                                        bean.getVectorLayer().setVisible(false);
                                                    }
                                                }
                                            }
                                        } else {
                                            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (typeKey.equals("6")) {
                                        TaskDczfPrj prj = new TaskDczfPrj();
                                        TaskDczfTb tb = new TaskDczfTb();
                                        boolean okTb, okPrj;
                                        okTb = GalleryDbManager.getInstance(mContext).queryTb(bizId, tb, strErr);
                                        okPrj = GalleryDbManager.getInstance(mContext).queryPrj(bizId, prj, strErr);
                                        if (okTb && okPrj) {
                                            if (mainActivity.pageManager.hasTopLayout()) {
                                                mainActivity.pageManager.getTopLayout().hiddenLayout();
                                            }
                                            mainActivity.pageManager.getGalleryLayout().showLayout(prj, tb);
                                            if (taskLayerBeen != null) {
                                                for (TaskLayerBean bean : taskLayerBeen) {
                                                    if (bean.isOpen()) {
                                                        bean.getTextLayer().setVisible(false);
                                                        bean.getLineLayer().setVisible(false);
                                                        bean.getVectorLayer().setVisible(false);
                                                    }
                                                }
                                            }
                                        } else {
                                            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // Other keys resolve to a config task registered under
                                        // that key; a missing one, or one whose database yields no
                                        // field definitions, is ignored.
                                        LownerConfigInfo configTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(typeKey);
                                        if (configTask != null) {
                                            //可以打开
                                            Map<ConfigTaskInfo, List<TaskField>> task2Fields = ParserConfigTaskManager.getInstance().getConfigInfos(configTask.locaDbpath);
                                            if (task2Fields == null || task2Fields.isEmpty()) {
                                                return;
                                            }
                                            Set<ConfigTaskInfo> keys = task2Fields.keySet();
                                            ConfigTaskInfo task = null;
                                            // With several entries the last one iterated is used.
                                            for (ConfigTaskInfo key : keys) {
                                                task = key;
                                            }
                                            ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, configTask.locaDbpath, task.f_tablename, task2Fields.get(task));
                                            // Selects the tapped record by f_id; the first match
                                            // is opened in the config task layout as an existing
                                            // record.
                                            String sql = "select * from " + task.f_tablename + " where f_id  =  '" + id + "'";
                                            List<ConfigTaskTuban> tubanList = dataManager.selectDatas(sql, strErr);
                                            if (task != null && CollectionUtil.isNotEmpty(tubanList)) {
                                                if (mainActivity.pageManager.hasTopLayout()) {
                                                    mainActivity.pageManager.getTopLayout().hiddenLayout();
                                                }
                                                mainActivity.pageManager.getConfigTaskLayout().showLayout(task, tubanList.get(0), false);
                                                if (taskLayerBeen != null) {
                                                    for (TaskLayerBean bean : taskLayerBeen) {
                                                        if (bean.isOpen()) {
                                                            bean.getTextLayer().setVisible(false);
                                                            bean.getLineLayer().setVisible(false);
                                                            bean.getVectorLayer().setVisible(false);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            })) {
                                // Returns the shared field list itself, so the consumer's argument
                                // and taskLayerBeen are the same list.
                                r = taskLayerBeen;
                            } else {
                                throw new RuntimeException(strErr.toString());
                            }
                            return r;
                        }

                        @Override
                        public List<TaskLayerBean> apply(String s) {
                            return parseTaskLayers(s);
                        }
                    })
                    .a(RxJavaUtil.transformerToMain()).a(new Consumer<List<TaskLayerBean>>() {
                // Reads the field taskLayerBeen, which is the list passed to accept.
                public void showLayers(List<TaskLayerBean> layers) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (taskLayerAdapter != null) {
                        taskLayerAdapter.setData(taskLayerBeen);
                    }
                }

                @Override
                public void accept(List<TaskLayerBean> taskLayerBeen) {
                    showLayers(taskLayerBeen);
                }
            }, new Consumer<Throwable>() {
                // Dismisses the dialog only when it is showing, then shows the exception text.
                public void showError(Throwable throwable) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(mContext, throwable.toString(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void accept(Throwable throwable) {
                    showError(throwable);
                }
            });
        }
    }

    /**
     * Fits the map to the bounds of the given WGS84 points inside the screen area left visible by
     * the page: from the bottom of the status bar plus top bar down to the container's
     * bottom-right corner. Example: a 72 px status bar and a 150 px top bar put the top edge at y
     * 222.
     */
    private void zoomToBound(ArrayList<GeoPoint> gps84List) {
        MapBounds mapBounds = MapUtil.getMapBounds(mProj, gps84List);
        ScreenPos leftTopScreen = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext) + DensityUtil.getViewHeight(topView));
        ScreenPos rightBottomScreen = new ScreenPos(mUiContainer.getX() + mUiContainer.getWidth(), mUiContainer.getY() + mUiContainer.getHeight());
        ScreenBounds screenBounds = new ScreenBounds(leftTopScreen, rightBottomScreen);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0);
    }
}
