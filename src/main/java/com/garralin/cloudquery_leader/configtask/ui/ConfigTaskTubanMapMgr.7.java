package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Map screen for a config task's tubans: draws them as polygons, tracks which are chosen, and
 * handles merging, online claiming and the all/mine/uninvestigated counts.
 */
public class ConfigTaskTubanMapMgr extends BaseLayout {

    private List<ConfigTaskTuban> chosenTubanList = new ArrayList<>();//选择合并的图斑列表
    /**
     * Filled by merges and never cleared in the shown code, so ids from earlier merges stay in it.
     */
    private List<String> deleteFids=new ArrayList<>();//合并后删除的图斑ID集合

    private ConfigTaskDataManager taskDataManager;//数据业务操作类
    ConfigTaskInfo taskInfo;//任务实体类
    private RecyclerView styleRecycler;
    private String XZQDM;
    private List<ConfigTaskInfo> childConfigTaskInfoList = new ArrayList<>();//子任务集合
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();//地图上显示的图斑要素Map，key=f_id,value=要素
    private Map<String, List<Polygon>> polygonsMap = new HashMap<>();//图斑要素转换为渲染的面Map，key=图斑的f_id,value=图斑要素转换为渲染的面集合，由于图斑中可能包含多个面，因此为集合
    private Map<String, PolygonStyle> polygonStyleMap = new HashMap<>();//渲染面的样式Map，key=图斑的tablename、value=样式
    private List<RegionEntity> choseRegionList = new ArrayList<>();

    private PolygonStyle chosenStyle;
    private PolygonStyle redStyle;
    private PolygonStyle yellowStyle;
    private View configTaskListBottomLayout;
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskListManageUav;
    private GwEditText et_searchkey;
    private boolean isManage;
    ProgressDialog mProgress;
    private TextView tv_all_num;
    private TextView tv_my_num;
    private TextView tv_title;
    private TextView tv_wdc_num;
    private View view__choose_tips;
    private View view_all;
    private View view_filter_dc_state;
    private View view_my;
    private View view_new_msg;
    private View view_search;
    private View view_title_right;
    private View view_wdc;
    private boolean hasSearchItem = true;


    /**
     * Shared error buffer passed to the data manager calls in this class.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * 合并图斑
     */
    private String mergeShape(List<ConfigTaskTuban> chosenTubanList) {
        // Returns the union of the chosen tubans' fshape WKT, or null when no shape could be read.
        WKTReader wktReader = new WKTReader();
        GeometryFactory factory = new GeometryFactory();
        ArrayList<Geometry> geometriesList = new ArrayList<Geometry>();
        Geometry geometry = null;
        try {
            for (ConfigTaskTuban tb : chosenTubanList) {
                for (TaskField field : tb.getTaskFields()) {
                    if (BaseField.fshape.equals(field.f_fieldname)) {
                        String shape = String.valueOf(field.getValue());
                        // A null value turns into the text "null" through String.valueOf, so that
                        // is treated as empty too.
                        if (TextUtils.isEmpty(shape) || "null".equalsIgnoreCase(shape)) {
                            continue;
                        }
                        geometry = wktReader.read(shape);
                        geometriesList.add(geometry);
                    }
                }
            }
        } catch (ParseException e) {
            // The catch is outside the loop, so one bad WKT stops reading the rest; shapes read
            // before it are still merged.
            e.printStackTrace();
        }

        if (CollectionUtil.isNotEmpty(geometriesList)) {
            // All shapes go into one collection so that a single union() call dissolves shared
            // borders between neighbouring tubans.
            GeometryCollection geocll = (GeometryCollection) factory.buildGeometry(geometriesList);
            Geometry union = geocll.union();
            return union.toString();
        }
        return null;
    }

    /**
     * Comma-separated ids of merged-away tubans, mirrored in the "deleteTbIds" preference.
     */
    private String mergeIds="";

    /**
     * 合并图斑
     */
    private void mergeTuaben(List<ConfigTaskTuban> chosenTubanList) {
        if (CollectionUtil.isEmpty(chosenTubanList)) {
            return;
        }
        // Start from the stored list so ids from earlier merges are kept.
        mergeIds= (String) SharedPrefrencesUtil.getData(mContext,"user","deleteTbIds","");
        String shape = mergeShape(chosenTubanList);
        // The first chosen tuban is kept as the base; every later one is queued for deletion.
        // Example: stored "a" and chosen [x, y, z] give "a,y,z".
        for (int i = 0; i < chosenTubanList.size(); i++) {
            if (i != 0) {
                deleteFids.add(chosenTubanList.get(i).getFid());
                mergeIds=TextUtils.isEmpty(mergeIds)?chosenTubanList.get(i).getFid():(mergeIds+","+chosenTubanList.get(i).getFid());
            }
        }
        // This is saved before the merged shape is checked, so it is written even when the merge
        // then fails.
        SharedPrefrencesUtil.saveData(mContext,"user","deleteTbIds",mergeIds);
        if (!TextUtils.isEmpty(shape)) {
            // The merged record is built from the first tuban's fields and the merged shape, and
            // must be inserted before any media or deletes happen.
            ConfigTaskTuban m_TaskTuban = copyTaskFiled(chosenTubanList.get(0), shape);
            if (m_TaskTuban != null && taskDataManager.insertData(m_TaskTuban, strErr)) {
                String f_id = null;
                // The first tuban's f_id is the gallery id its media are stored under.
                for (TaskField field : chosenTubanList.get(0).getTaskFields()) {
                    if ("f_id".equals(field.f_fieldname)) {
                        f_id = String.valueOf(field.value);
                        break;
                    }
                }
                //将第一个图斑的媒体复制到合并后的图斑
                List<Media> mediaS = taskDataManager.selectMedias("f_galleryid = ?", new String[]{f_id}, null, null, strErr);
                if (CollectionUtil.isNotEmpty(mediaS)) {
                    String mergeFid = null;
                    for (TaskField field : m_TaskTuban.getTaskFields()) {
                        if ("f_id".equals(field.f_fieldname)) {
                            mergeFid = String.valueOf(field.value);
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(mergeFid)) {
                        for (Media media : mediaS) {
                            // Each copy gets a new id so it does not clash with the original media
                            // row, which stays with the source tuban.
                            media.setId(UUID.randomUUID().toString());
                            media.setGalleryOrDailyTaskId(mergeFid);
                            taskDataManager.insertMedia(media, strErr);
                        }
                    }
                }
                // Every chosen tuban, the first included, is marked with status 2 and a "已分割"
                // value of "2" before the later ones are deleted.
                for (ConfigTaskTuban bean : chosenTubanList) {
                    String f_id_1 = "";
                    int i = 0;
                    for (TaskField field : bean.getTaskFields()) {
                        if ("已分割".equals(field.f_alias)) {
                            // This field is set to the string "2", while f_status below is set to
                            // the integer 2.
                            field.setValue("2");
                            i++;
                        } else if ("f_status".equals(field.f_fieldname)) {
                            field.setValue(2);
                            i++;
                        } else if ("f_id".equals(field.f_fieldname)) {
                            f_id_1 = String.valueOf(field.value);
                            i++;
                        }
                        // At most one match per field because of the else-if chain, so three
                        // matches means all needed fields were found.
                        if (i == 3) {
                            break;
                        }
                    }
                    taskDataManager.updateData(bean, " f_id =? ", new String[]{f_id_1});
                }
                //删除被合并的图斑（第一个图斑保留）
                for (int j = 0; j < deleteFids.size(); j++) {
                    taskDataManager.deleteDataCascadeById(deleteFids.get(j),true);
                }
                // Local data is refreshed first, then the selection is cleared, so restyling works
                // on the new map state.
                refreshDatas();//刷新地图本地数据
                getTaskDataOnMoved();
                if (mUiMgr.getConfigTaskListMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskListMgr().refreshData();
                }
                isManage = false;
                refreshManageView(false);
                for (String s : tubanMap.keySet()) {
                    ConfigTaskTuban bean = tubanMap.get(s);
                    if (bean.isChose()) {
                        bean.setChose(false);
                        refreshPolygon(bean);
                    }
                }
                hiddenLayout();
                // Each task table lives in its own database file named after f_tablename under
                // CONFIG_TASK_PATH.
                String path = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                // The merged tuban opens straight in the detail layout, using whichever detail
                // screen the task is set to use.
                if (taskInfo.isUseNewDetail()) {
                    //使用新版详情界面
                    mUiMgr.getConfigTaskNewDetailMgr().showLayout(taskInfo, m_TaskTuban, path, true, false);
                } else {
                    mUiMgr.getConfigTaskDetailMgr().showLayout(taskInfo, m_TaskTuban, path, true, false);
                }
            } else {
                ToastUtil.showMsgInCenterLong(mContext, "合并失败，请重试");
            }
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "合并失败，请重试");
        }
    }

    private void receiveFinished() {
        // The counts are queried on the calling thread; only the UI changes below are posted to
        // the UI thread.
        refreshNum();
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //关闭等待弹框
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");
                //清除上次选择
                isManage = false;
                refreshManageView(false);
                for (String s : tubanMap.keySet()) {
                    ConfigTaskTuban bean = tubanMap.get(s);
                    if (bean.isChose()) {
                        bean.setChose(false);
                        refreshPolygon(bean);
                    }
                }
            }
        });
    }

    /**
     * Marks each claimed tuban as mine unless it is already mine or created by me, then refreshes
     * counts and clears the selection.
     */
    final void receiveTubanList(List<ConfigTaskTuban> configTaskTubanList) {
        String f_id = "";
        int ismy;
        int ismycreate;
        boolean flag;
        for (ConfigTaskTuban tuban : configTaskTubanList) {
            f_id = "";
            ismy = 0;
            ismycreate = 0;
            flag = false;
            for (TaskField field : tuban.getTaskFields()) {
                if ("f_id".equals(field.f_fieldname)) {
                    // These casts need f_id to hold a String and f_ismy and f_ismycreate to hold
                    // Integers.
                    f_id = (String) field.getValue();
                }
                if ("f_ismy".equals(field.f_fieldname)) {
                    ismy = (int) field.getValue();
                    // The update is only done when the tuban actually has an f_ismy field.
                    flag = true;
                }
                if ("f_ismycreate".equals(field.f_fieldname)) {
                    ismycreate = (int) field.getValue();
                }
            }
            //领取成功的图斑，若既不是我的也不是我新增的，置为我的
            if (flag && ismy == 0 && ismycreate == 0) {
                for (TaskField field : tuban.getTaskFields()) {
                    if ("f_ismy".equals(field.f_fieldname)) {
                        field.setValue(1);
                    }
                }
                taskDataManager.updateData(tuban, " f_id =? ", new String[]{f_id});
            }
        }
        receiveFinished();
    }

    /**
     * Sends the ids of the chosen, unclaimed main-table tubans to be claimed on a background
     * thread.
     */
    private void receiveTuben() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        StringBuffer strErr = new StringBuffer();
        String f_id;
        List<ConfigTaskTuban> list = new ArrayList<>();
        int ischose;
        boolean hasChosen = false;//是否勾选了无子表名的图斑
        for (String s : tubanMap.keySet()) {
            ConfigTaskTuban tuban = tubanMap.get(s);
            // Only tubans with no tablename (main table) can be claimed; child-table tubans are
            // ignored.
            if (tuban.isChose() && TextUtils.isEmpty(tuban.getTablename())) {
                ischose = 0;
                for (TaskField field : tuban.getTaskFields()) {
                    if ("f_ismy".equals(field.f_fieldname)) {
                        ischose = (Integer) field.getValue();
                        break;
                    }
                }
                // A tuban without an f_ismy field keeps 0 and is treated as unclaimed.
                if (ischose == 0) {
                    list.add(tuban);
                }
                hasChosen = true;
            }
        }
        //存在待领取图斑则执行领取，否则给出提示
        if (list.size() > 0) {
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测领取状态中");
            mProgress.show();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                ConfigTaskTuban tuban = list.get(i);
                f_id = "";
                for (TaskField field : tuban.getTaskFields()) {
                    if ("f_id".equals(field.f_fieldname)) {
                        f_id = (String) field.getValue();
                        break;
                    }
                }
                jsonArray.put(f_id);
            }
            ReceiveTubanRunnable runnable = new ReceiveTubanRunnable(this, jsonArray,
                    strErr, list);
            // The progress dialog shown above is dismissed in receiveFinished.
            ThreadUtil.runOnSubThreadC(runnable);
        } else {
            // Tells apart "nothing chosen" from "everything chosen is already claimed".
            String msg = !hasChosen ? "请勾选要认领的图斑" : "勾选的图斑都已经被领取了";
            ToastUtil.showMsgInCenterLong(mContext, msg);
        }
    }

    /**
     * Switches between batch-operation mode and normal browsing; either way the merge selection is
     * cleared.
     */
    private void refreshManageView(boolean isManage) {
        if (isManage) {
            tv_title.setText("批量操作");
            view__choose_tips.setVisibility(View.VISIBLE);
            styleRecycler.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            if (taskInfo != null && (taskInfo.isGdzldj() || taskInfo.isGdhc())) {
                //这两类任务不显示无人机采集入口
                configTaskListManageUav.setVisibility(View.GONE);
            } else {
                configTaskListManageUav.setVisibility(View.VISIBLE);
            }
            configTaskListBottomLayout.setVisibility(View.GONE);
            // The receive button is shown only for tasks with f_mode 2, the same mode that uses
            // f_ismy for "mine".
            if (taskInfo.f_mode == 2) {
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            } else {
                configTaskListManageReceive.setVisibility(View.GONE);
            }
            view_title_right.setVisibility(View.GONE);
            view_search.setVisibility(View.GONE);
            view_filter_dc_state.setVisibility(View.GONE);
            // Batch mode always works on the unfiltered "all" list; data is reloaded in the
            // background only when a filter or keyword was active.
            if (!view_all.isSelected() || !"".equals(et_searchkey.getText().toString().trim())) {
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                view_my.setSelected(false);
                et_searchkey.setText("");
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        getTaskData();
                        addOverlays();
                    }
                });
            }
        } else {
            tv_title.setText(taskInfo.f_bizname);
            view__choose_tips.setVisibility(View.GONE);
            // The style list is shown again only when there are child tasks to pick styles from.
            if(CollectionUtil.isNotEmpty(childConfigTaskInfoList)) {
                styleRecycler.setVisibility(View.VISIBLE);
            }
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);
            view_title_right.setVisibility(View.VISIBLE);
            if (hasSearchItem) {
                view_search.setVisibility(View.VISIBLE);
            } else {
                view_search.setVisibility(View.GONE);
            }
            view_filter_dc_state.setVisibility(View.VISIBLE);
        }
        chosenTubanList.clear();
    }

    private void refreshNewMsgView() {
        view_new_msg.setVisibility(View.GONE);
    }

    private RegionEntity chosenRegion;

    /**
     * Counts all and "mine" tubans, limited to the chosen regions when a region is set; the
     * uninvestigated count stays 0 in that case.
     */
    private void refreshNum() {
        if (taskInfo == null || taskDataManager == null) {
            return;
        }
        // Saved regions are kept per user and per f_bizid as a JSON array; when nothing is saved,
        // the list from the previous call stays.
        if (!TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid + "choseRegions", ""))) {
            choseRegionList = JSON.parseArray((String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid + "choseRegions", ""), RegionEntity.class);
        }
        int allNum = 0;
        int wdcNum = 0;
        int myNum = 0;
        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
            if (choseRegionList.size() > 1) {
                String region = XZQDM;
                for (int i = 0; i < choseRegionList.size(); i++) {
                    if (i == 0) {
                        // Example: XZQDM "xzqdm" with codes 11 and 12 gives "xzqdm like '%11%' or
                        // xzqdm like '%12%'".
                        region = region + " like '%" + choseRegionList.get(0).getCode() + "%'";
                    } else {
                        region = region + " or " + XZQDM + " like '%" + choseRegionList.get(i).getCode() + "%'";
                    }
                }
                allNum = taskDataManager.selectDatasSize(region, null);
                if (taskInfo.f_mode == 2) {
                    // The parentheses keep the region OR-chain inside the AND; without them any
                    // region match would count as mine.
                    region = " (f_ismycreate = 1 or f_ismy = 1) and (" + region + ")";
                } else {
                    // Outside mode 2, "mine" means created by me or any status other than 2.
                    region = " (f_ismycreate = 1 or f_status <> 2) and (" + region + ")";
                }
                myNum = taskDataManager.selectDatasSize(region, null);
            } else {
                // With one or no saved region, only chosenRegion's code is used.
                allNum = taskDataManager.selectDatasSize(XZQDM + " like '%" + chosenRegion.getCode() + "%'", null);
                if (taskInfo.f_mode == 2) {
                    String mineRegion = " (f_ismycreate = 1 or f_ismy = 1) and " + XZQDM + " like '%" + chosenRegion.getCode() + "%'";
                    myNum = taskDataManager.selectDatasSize(mineRegion, null);
                } else {
                    String mineRegion = " (f_ismycreate = 1 or f_status <> 2) and " + XZQDM + " like '%" + chosenRegion.getCode() + "%'";
                    myNum = taskDataManager.selectDatasSize(mineRegion, null);
                }
            }
        } else {
            allNum = taskDataManager.selectDatasSize();
            wdcNum = taskDataManager.selectNotStartDatasSize();
            if (taskInfo.f_mode == 2) {
                myNum = taskDataManager.selectMyDatasSize();
            } else {
                myNum = taskDataManager.selectDatasSize(" f_ismycreate = 1 or f_status <> 2", null);
            }
        }
        // Copied into effectively final locals so the UI runnable can read them.
        int finalAllNum = allNum;
        int finalMyNum = myNum;
        int finalWdcNum = wdcNum;
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layout may have been closed or its views not yet bound by the time this
                // runs.
                if (isVisible() && tv_all_num != null && tv_my_num != null && tv_wdc_num != null) {
                    tv_all_num.setText("全部(" + finalAllNum + ")");
                    tv_my_num.setText("我的(" + finalMyNum + ")");
                    tv_wdc_num.setText("未调查(" + finalWdcNum + ")");
                }
            }
        });
    }

    /**
     * Restyles a tuban's polygons: chosen first, then yellow or red for main-table tubans, then
     * the per-table style for child-table tubans.
     */
    private void refreshPolygon(ConfigTaskTuban tuban) {
        if (tuban == null) {
            return;
        }
        String id = null;
        boolean isHighlight = false;//我的、我新增的或状态不为2的图斑用黄色显示
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                // A tuban without an f_id value is left as it is.
                if (field.getValue() == null) {
                    return;
                }
                id = (String) field.getValue();
            } else if (field.f_fieldname.equals("f_ismy")) {
                // These casts need f_ismy, f_ismycreate and f_status to hold non-null Integers.
                if ((int) field.getValue() == 1) {
                    isHighlight = true;
                }
            } else if (field.f_fieldname.equals("f_ismycreate")) {
                if ((int) field.getValue() == 1) {
                    isHighlight = true;
                }
            } else if (field.f_fieldname.equals("f_status")) {
                if ((int) field.getValue() != 2) {
                    isHighlight = true;
                }
            }
        }
        if (id == null || TextUtils.isEmpty(id)) {
            return;
        }
        // Tubans that were never drawn have no polygons to restyle.
        List<Polygon> polygonList = polygonsMap.get(id);
        if (polygonList == null || polygonList.size() == 0) {
            return;
        }
        if (tuban.isChose()) {
            for (Polygon polygon : polygonList) {
                polygon.setStyle(chosenStyle);
            }
        } else {
            if (TextUtils.isEmpty(tuban.getTablename())) {
                PolygonStyle fill = isHighlight ? yellowStyle : redStyle;
                for (Polygon polygon : polygonList) {
                    polygon.setStyle(fill);
                }
            } else {
                // A child table without a style in polygonStyleMap keeps its current style.
                PolygonStyle polygonStyle = polygonStyleMap.get(tuban.getTablename());
                if (polygonStyle != null) {
                    for (Polygon polygon : polygonList) {
                        polygon.setStyle(polygonStyle);
                    }
                }
            }
        }
    }
}
