package com.garralin.cloudquery_leader.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.SimpleMessageDialog;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;

import app.recycler.ItemViewHolder;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigTaskTubanMapMgr extends BaseLayout {
    ConfigTaskInfo taskInfo;
    private List<TaskField> taskFields;
    private String dbPath;
    // 图斑相关数据
    private boolean showPolygon = false;
    private LocalVectorDataSource m_vdsPolygon1 = null;
    /**
     * The leading 00 byte, in the same ARGB layout as the 0xFF colours below, makes the fill fully
     * transparent, so child-task polygons show only their outline.
     */
    private int fillColor = 0x00ff0000;
    private List<ConfigTaskTuban> tubanList = new ArrayList<ConfigTaskTuban>();

    private Map<String, ConfigTaskInfo> childConfigTaskInfoMap = new HashMap<>();
    private Map<ConfigTaskInfo, List<TaskField>> task_field = new HashMap<>();
    private List<ConfigTaskInfo> childConfigTaskInfoList = new ArrayList<>();
    private com.wenld.multitypeadapter.CommonAdapter<ConfigTaskInfo> styleAdapter;
    private RecyclerView styleRecycler;

    /**
     * colorVal and drawableVal are read by the same index, so entry i of each must describe the
     * same colour. Keep both arrays the same length and order, or the map outline and the legend
     * swatch will disagree.
     */
    private int[] colorVal = new int[]{0xFF24FF00, 0xFFF97476, 0xFF990A5D, 0xFFD7FFFF};
    private int[] drawableVal = new int[]{R.drawable.shape_layer_green, R.drawable.shape_layer_color2, R.drawable.shape_layer_color3, R.drawable.shape_layer_color4};
    private Map<String, Integer> colorMap = new HashMap<>();
    private Map<String, PolygonStyle> polygonStyleMap = new HashMap<>();
    /**
     * Volatile so a write from a click handler on the UI thread is seen by other threads.
     */
    private volatile boolean isTouchMap = false;

    private boolean isManage = false;
    private View backView, view_add, view_upload, view_wdc, view_my, view_all, view_title_right;
    private TextView tv_search;
    private GwEditText et_searchkey;
    private ImageView iv_layer, iv_locate_center, iv_polygon_switch, ivMerge, iv_manage, iv_tips_close, snap_detail_iv_locate;
    private TextView tv_title;
    private View view__choose_tips;
    private LinearLayout configTaskListManageLayout, configTaskListManageReceive, configTaskListManageDel, configTaskListManageUav;
    //样式
    private TextStyle textStyle1;
    /**
     * Each receiver is registered only while its field is still null, so calling this again does
     * not register twice. Unregistering must use these same fields.
     */
    private void initBroadcast() {
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskRefreshAltReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("task.uploaded");
            mContext.registerReceiver(mUploadBroadcastReceiver, intentFilter);
        }

        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new AddBizReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("task.change");
            mContext.registerReceiver(mAddBroadcastReceiver, intentFilter);
        }
        if (mGpsStatusBroadcast == null) {
            mGpsStatusBroadcast = new GpsStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("gps.count");
            mContext.registerReceiver(mGpsStatusBroadcast, intentFilter);
        }
    }

    private TaskRefreshAltReceiver mUploadBroadcastReceiver;
    private AddBizReceiver mAddBroadcastReceiver;
    private GpsStatusReceiver mGpsStatusBroadcast;

    // 刷新图斑列表广播
    class TaskRefreshAltReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            // Refresh only when the broadcast is for the task shown here. A missing bizid or task
            // id is ignored.
            if (bizId != null && taskInfo != null && taskInfo.f_bizid != null) {
                if (taskInfo.f_bizid.equals(bizId)) {
                    initDatas();
                }
            }
        }
    }

    /**
     * GPS 状态变化广播
     */
    private class GpsStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set before the visibility check so a hidden view still knows it has a pending
            // refresh. The flag is cleared only when the refresh actually happened.
            mGpsStatusChange = true;
            if (isVisible()) {
                GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
                mGpsStatusChange = false;
            }
        }
    }

    class AddBizReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && taskInfo != null && taskInfo.f_bizid != null) {
                if (taskInfo.f_bizid.equals(bizId)) {
                    initDatas();
                }
            }
        }
    }

    /**
     * All five collections are cleared first, so calling this again rebuilds them instead of
     * mixing old and new tasks. taskInfo.f_tablename must be non-null, or the comparison below
     * throws.
     */
    private void initChildTaskInfo(ConfigTaskInfo taskInfo){
        childConfigTaskInfoList.clear();
        task_field.clear();
        childConfigTaskInfoMap.clear();
        colorMap.clear();
        polygonStyleMap.clear();
        ConfigTaskDao dao = new ConfigTaskHelper(dbPath);
        List<ConfigTaskInfo> taskInfos = dao.getAllConfigTaskInfos(ConfigTaskInfo.class);

        for (ConfigTaskInfo taskInfo1 : taskInfos) {
            if(!taskInfo.f_tablename.equals(taskInfo1.f_tablename)){//排除本身
                // Every other task starts as chosen, so all child layers are shown until the user
                // unticks them.
                taskInfo1.setChosen(true);
                childConfigTaskInfoList.add(taskInfo1);
            }
        }
        if(CollectionUtil.isNotEmpty(childConfigTaskInfoList)){

            for (int i = 0; i < childConfigTaskInfoList.size(); i++) {
                ConfigTaskInfo taskInfo1 = childConfigTaskInfoList.get(i);
                List<TaskField> taskFields = dao.getTaskFieldsByTableName(TaskField.class, taskInfo1.f_tablename);
                task_field.put(taskInfo1,taskFields);
                // Keyed by table name, so two tasks with the same table name leave only the later
                // one in the maps, while the list keeps both.
                childConfigTaskInfoMap.put(taskInfo1.f_tablename,taskInfo1);

                PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                polygonStyleBuilder.setColor(new Color(fillColor));
                LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                lineStyleBuilder.setWidth(2f);
                // For i >= 0, adding the length changes nothing, and the index wraps every four
                // tasks. For example, i = 5 gives 9 % 4 = 1, which is 0xFFF97476.
                lineStyleBuilder.setColor(new Color(colorVal[(i + colorVal.length) % colorVal.length]));
                polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
                PolygonStyle strokeStyle = polygonStyleBuilder.buildStyle();
                polygonStyleMap.put(taskInfo1.f_tablename,strokeStyle);
                colorMap.put(taskInfo1.f_tablename,colorVal[(i + colorVal.length) % colorVal.length]);
            }

            styleRecycler.setLayoutManager(new LinearLayoutManager(mContext));
            styleRecycler.setVisibility(View.VISIBLE);
            styleAdapter = new com.wenld.multitypeadapter.CommonAdapter<ConfigTaskInfo>(mContext, ConfigTaskInfo.class, R.layout.item_layer_style) {
                @Override
                protected void convert(ItemViewHolder holder, ConfigTaskInfo info, int position) {
                    ImageView selectIcon = (ImageView) holder.getView(R.id.iv_select);
                    TextView tvName = (TextView) holder.getView(R.id.tv_name);
                    View viewStyle = holder.getView(R.id.view_style);
                    selectIcon.setImageResource(info.isChosen() ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                    tvName.setText(info.f_bizname);
                    // The position matches the index used for colorVal because the adapter is
                    // given childConfigTaskInfoList itself, in the same order.
                    viewStyle.setBackgroundResource(drawableVal[(position + drawableVal.length) % drawableVal.length]);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This toggles the same object that is held in the list and in
                            // childConfigTaskInfoMap, so the map refresh sees the new state.
                            info.setChosen(!info.isChosen());
                            selectIcon.setImageResource(info.isChosen() ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                            refreshOnMapMoved();
                            isTouchMap = true;
                        }
                    });
                }
            };
            styleAdapter.setItems(childConfigTaskInfoList);
            styleRecycler.setAdapter(styleAdapter);
        }else{
            styleRecycler.setVisibility(View.GONE);
        }

    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // 搜索
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two tabs, the all tab keeps the search key, so the search runs
                // across all records.
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                view_my.setSelected(false);
                searchByName();
            }
        });
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
        view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                view_my.setSelected(false);
                // The tab selection is set on the UI thread before the background reload starts.
                // Data loading runs before drawing the overlays.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        getTaskData();
                        addOverlays();
                    }
                });

            }
        });
        view_wdc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(false);
                view_wdc.setSelected(true);
                view_my.setSelected(false);
                // Switching to this filter drops any search key, so the list is not narrowed by an
                // old search.
                et_searchkey.setText("");
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        getTaskData();
                        addOverlays();
                    }
                });
            }
        });
        view_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(false);
                view_wdc.setSelected(false);
                view_my.setSelected(true);
                et_searchkey.setText("");
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        getTaskData();
                        addOverlays();
                    }
                });
            }
        });

        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tasks whose remark is "zjd" get an empty id. All other tasks get a fresh random
                // UUID.
                addTuban("zjd".equals(taskInfo.f_remark)?"":UUID.randomUUID().toString());
            }
        });
        view_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                // This empty tuban only carries the field list to the upload screen. The filter
                // SQL passes the current filter along with it.
                ConfigTaskTuban taskTuban = new ConfigTaskTuban();
                taskTuban.setTaskFields(taskFields);
                intent.putExtra("taskTuban", taskTuban);
                intent.putExtra("filterSql",getFilterSql());
                mContext.startActivity(intent);
            }
        });
        iv_locate_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<GeoPoint> pointArrayList = new ArrayList<>();
                // Records without a centre point are skipped. Zooming happens only when at least
                // one centre was found, so an empty list leaves the map where it is.
                if(tubanList!=null&&tubanList.size()>0) {
                    for (int i = 0; i < tubanList.size(); i++) {
                        GeoPoint centerPoint = MapUtil.getCenterPoint(tubanList.get(i));
                        if(centerPoint!=null){
                            pointArrayList.add(centerPoint);
                        }
                    }
                }
                if(CollectionUtil.isNotEmpty(pointArrayList)){
                    zoomToBound(pointArrayList);
                }
            }
        });

        snap_detail_iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate(true);
            }
        });

        // 切换面图层显示
        iv_polygon_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPolygon = !showPolygon;
                if (showPolygon) {
                    iv_polygon_switch.setBackgroundResource(R.mipmap.icon_polygon_open);
                    getNetPolygons();
                } else {
                    iv_polygon_switch.setBackgroundResource(R.mipmap.icon_polygon_close);
                    if (m_vdsPolygon1 != null) {
                        // The source is cleared and then dropped, so turning the layer on again
                        // loads the polygons afresh through getNetPolygons.
                        m_vdsPolygon1.clear();
                        m_vdsPolygon1 = null;
                    }
                }
            }
        });
        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only enters manage mode. Leaving it is handled elsewhere.
                if (!isManage) {
                    isManage = true;
                    refreshManageView(true);
                }
            }
        });
        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveTuben();
            }
        });
        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delChosenTuban();
            }
        });
        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uavChosenTuban();
            }
        });
        iv_tips_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view__choose_tips.setVisibility(View.GONE);
            }
        });
        ivMerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap enters manage mode in its merge form and explains the required
                // order: the main record first, then the secondary ones. A tap while already in
                // manage mode runs checkMerge. This includes manage mode entered through
                // iv_manage.
                if (!isManage) {
                    isManage = true;
                    refreshManageView(true);
                    tv_title.setText("合并操作");
                    view__choose_tips.setVisibility(View.GONE);
                    configTaskListManageLayout.setVisibility(View.GONE);
                    SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog(mContext,"请先选择合并后主图斑信息，再选择次图斑信息",null,2);
                    simpleMessageDialog.setButtonTexts(null,"确认");
                    simpleMessageDialog.setListener(new SimpleMessageDialog.SimpleDialogListener() {
                        @Override
                        public void onPositiveClick(SimpleMessageDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(SimpleMessageDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    simpleMessageDialog.show();
                    // The width ratio is applied after show().
                    simpleMessageDialog.setWidthRatio(0.85);
                }else{
                    checkMerge();
                }
            }
        });
    }

    private void initGeometryStyle() {
        TextStyleBuilder builder1 = new TextStyleBuilder();
        // Sizes are given in dp and converted to pixels, so labels keep the same physical size
        // across screen densities.
        builder1.setFontSize(DensityUtil.dip2px(mContext, 4f));
        builder1.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        builder1.setStrokeColor(new Color(0xFFFF0000));
        builder1.setColor(new Color(0xFFFF0000));
        // Labels that would overlap are hidden rather than drawn on top of each other.
        builder1.setHideIfOverlapped(true);
        textStyle1 = builder1.buildStyle();
    }

    private void initDatas() {
        // The method returns only when both values are null. If just one is null, the refresh
        // still runs.
        if (taskInfo == null && taskFields == null) {
            return;
        }
        // Counts, data and overlays are refreshed off the main thread, in this order, so
        // addOverlays draws what getTaskData has just loaded.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                refreshNum();
                getTaskData();
                addOverlays();
            }
        });
    }
}
