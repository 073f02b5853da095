package com.garralin.cloudquery_leader.configtask.ui;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.util.FileUtil2;

public class ConfigTaskTubanMapMgr extends BaseLayout {

    ConfigTaskInfo taskInfo;
    private ConfigTaskDataManager taskDataManager;
    private List<ConfigTaskTuban> chosenTubanList = new ArrayList<>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private List<String> mClickedIds = new ArrayList<>();

    private String dbPath;
    private boolean isManage;
    private RegionEntity chosenRegion;
    private List<RegionEntity> regionFilterList;
    private String XZQDM;

    private void addTuban(String tubanCode) {
        String id = null;
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        List<TaskField> taskFields = null;
        // Only the field list of the first key the iterator yields is used. Values are written
        // into that list in place.
        Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if (configInfos != null && configInfos.size() > 0) {
            Set<ConfigTaskInfo> set = configInfos.keySet();
            Iterator<ConfigTaskInfo> it = set.iterator();
            while (it.hasNext()) {
                taskFields = configInfos.get(it.next());
                break;
            }
        }
        if (taskFields == null || taskFields.size() == 0) {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
        } else {
            for (TaskField field : taskFields) {
                if (field.f_fieldname.equals("f_id")) {
                    // The same id is also the name of the project directory created below. Without
                    // an f_id field, id stays null.
                    id = UUID.randomUUID().toString();
                    field.setValue(id);
                } else if (field.f_fieldname.equals("f_ismycreate")) {
                    field.setValue(1);
                } else if (field.f_fieldname.equals("f_status")) {
                    field.setValue(2);

                } else if (field.f_fieldname.equals("f_createtime")) {
                    field.setValue(System.currentTimeMillis() + "");
                } else if (field.f_fieldname.equals("f_cjsj")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    field.setValue(sdf.format(new Date(System.currentTimeMillis())));
                } else if (field.f_fieldname.equals("f_tbbh")) {
                    field.setValue(tubanCode);
                } else if (field.f_fieldname.equals("f_tbmc")) {
                    // The display name is the current record count plus one, e.g. 5 stored records
                    // give "6号".
                    field.setValue((taskDataManager.selectDatasSize() + 1) + "号");
                } else if (field.f_fieldname.equals("f_lon") || field.f_fieldname.equals("f_lat")) {
                    // Zero coordinates mark the tuban as having no position yet; getCenterPoint
                    // returns null for it.
                    field.setValue(0.0d);
                } else if (field.f_fieldname.equals("f_dczt")) {
                    // The status code is set only for the dcwy remark. Otherwise the field keeps
                    // its current value.
                    if ("dcwy".equals(taskInfo.f_remark)) {
                        field.setValue("HC");
                    }
                } else if (field.f_fieldname.equals("f_ywbh")) {
                    // A random business number is set only for the zjd and gzlq remarks.
                    if ("zjd".equals(taskInfo.f_remark)) {
                        field.setValue(UUID.randomUUID().toString());
                    }
                    if ("gzlq".equals(taskInfo.f_remark)) {
                        field.setValue(UUID.randomUUID().toString());
                    }
                } else {
                    // Nullable fields are left as they are. Only non-null fields get a default: ""
                    // for text-like type codes, 0 for numeric ones, and none for unknown types.
                    if (field.f_nullable != 0) {

                        continue;
                    }

                    switch (field.f_fieldtype) {
                        case "1":
                        case "2":
                        case "4":
                        case "5":
                        case "6":
                        case "9":
                        case "10":
                        case "text":
                        case "varchar":
                            field.setValue("");
                            break;
                        case "double":
                        case "3":
                        case "7":
                        case "8":
                        case "int":
                        case "int4":
                        case "decimal":
                            field.setValue(0);
                            break;
                        default:
                    }
                }
            }
            tuban.setTaskFields(taskFields);
            // 新建专属工程目录
            File f = new File(SurveyApp.CONFIG_TASK_PATH);
            File f2 = new File(f.getAbsolutePath() + File.separator + id);
            if (!f2.exists()) {
                f2.mkdirs();
            }
            // initDir runs whether or not the directory already existed.
            FileUtil2.initDir(f2.getAbsolutePath());
            // This layout is hidden before the detail page opens for the new record.
            hiddenLayout();

            // The detail page gets the task's database path, built from the table name.
            String targetPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
            //新版表单详情页
            if (taskInfo.isUseNewDetail()){
                mUiMgr.getNewConfigTaskDetailMgr().showLayout(taskInfo, tuban, targetPath, true, false);
            }else {
                mUiMgr.getConfigTaskDetailMgr().showLayout(taskInfo, tuban, targetPath, true, false);
            }
        }
    }

    private void checkMerge() {
        // Merging needs at least two chosen tubans. Fewer only shows a toast.
        if (chosenTubanList == null || chosenTubanList.size() < 2) {
            ToastUtil.showMsgInCenterLong(mContext, "请至少选择两个图斑进行合并");
            return;
        } else if (CollectionUtil.isNotEmpty(chosenTubanList)) {
            String listShowField = null;
            // The title field is taken from the JSON list setting, then from the first LIST group
            // field in ascending order, and finally f_tbmc. A JSON parse error falls through to
            // f_tbmc.
            if (taskInfo != null) {
                if (!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                    try {
                        ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                        if (configInfo != null && configInfo.getList() != null) {
                            listShowField = configInfo.getList().getFieldname();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ConfigTaskGroupHelper configTaskGroupHelper =
                            ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH
                                    + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
                    if (configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()) {
                        List<TaskGroupInfo> infoList = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                        if (CollectionUtil.isNotEmpty(infoList)) {
                            listShowField = infoList.get(0).f_filedname;
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(listShowField)) {
                listShowField = "f_tbmc";
            }
            String title = "";
            // The first tuban chosen is named as the main tuban in the prompt. mergeTuaben still
            // receives the whole list.
            ConfigTaskTuban configTaskTuban = chosenTubanList.get(0);
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (listShowField.equals(field.f_fieldname)) {
                    // A field whose value is null shows as "null" in the prompt.
                    title = String.valueOf(field.getValue());
                    break;
                }
            }
            TwoButtonDialog tb = new TwoButtonDialog(mContext, "是否以" + title + "图斑为主图斑合并", null, 2);
            tb.setButtonTexts("取消", "确认");
            tb.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
                @Override
                public void onPositiveClick(TwoButtonDialog dlg) {
                    dlg.dismiss();
                    mergeTuaben(chosenTubanList);
                }

                @Override
                public void onNegativeClick(TwoButtonDialog dlg) {
                    dlg.dismiss();
                }
            });
            tb.show();
            tb.setWidthRatio(0.85);
        }
    }

    private void chooseTaskTb() {
        Map<String, ConfigTaskTuban> cacheTubanMap = new HashMap<>();
        for (String id : mClickedIds) {
            cacheTubanMap.put(id, tubanMap.get(id));
        }

        ConfigTaskTbClickSelectDialog dialog = new ConfigTaskTbClickSelectDialog(mContext, mClickedIds, cacheTubanMap, taskInfo);
        dialog.setOnChoiceDialogListener(new ConfigTaskTbClickSelectDialog.OnChoiceDialogListener() {
            @Override
            public void choice(String id) {//选择其中的一个图斑进行展示
                showTaskTbDetail(id);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog was given this same list, so it is cleared only once the dialog
                // closes.
                mClickedIds.clear();
            }
        });
        dialog.show();
        // With more than four entries the height is fixed at 0.27 of the screen, so the list
        // scrolls instead of growing.
        if (mClickedIds.size() > 4) {
            dialog.setWH(0.85, 0.27);
        } else {
            dialog.setWidth(0.85);
        }
    }

    private void chooseTubanAndSetColor() {

        for (String id : mClickedIds) {
            // Every clicked id is expected to be a key in tubanMap.
            ConfigTaskTuban configTaskTuban = tubanMap.get(id);
            // Only tubans without a table name can be toggled. Clicks on others are ignored but
            // still cleared below.
            if (TextUtils.isEmpty(configTaskTuban.getTablename())) {
                configTaskTuban.setChose(!configTaskTuban.isChose());
                refreshPolygon(configTaskTuban, id);
                // chosenTubanList follows the toggle, so a second click on the same tuban removes
                // it again.
                if (configTaskTuban.isChose()) {
                    chosenTubanList.add(configTaskTuban);
                } else {
                    chosenTubanList.remove(configTaskTuban);
                }
            }
        }
        mClickedIds.clear();
    }

    /**
     * 创建工程目录
     *
     * @param f_tbbh 图斑编号
     */
    private void creatPrjDir(String f_tbbh) {
        File f = new File(SurveyApp.GALLERY_DIR_PATH);
        File f2 = new File(f.getAbsolutePath() + File.separator + f_tbbh);
        if (!f2.exists()) {
            f2.mkdirs();
        }
        // The directory under the gallery path is named after the tuban code and is initialised
        // even if it already exists.
        FileUtil2.initDir(f2.getAbsolutePath());
    }

    /**
     * 删除选中的图斑
     */
    private void delChosenTuban() {
        boolean befoDel = false;
        for (String id : tubanMap.keySet()) {
            ConfigTaskTuban plotValue = tubanMap.get(id);
            // The confirm dialog appears only if a chosen tuban has no table name.
            if (plotValue.isChose() && TextUtils.isEmpty(plotValue.getTablename())) {
                befoDel = true;
                break;
            }
        }
        if (befoDel) {
            showComfrimDlg("确认删除", new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onNegativeClick(ConfirmDialog dlg) {
                    dlg.dismiss();
                }

                @Override
                public void onPositiveClick(ConfirmDialog dlg) {
                    dlg.dismiss();
                    StringBuffer sb = new StringBuffer();
                    Iterator<Map.Entry<String, ConfigTaskTuban>> iterator = tubanMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, ConfigTaskTuban> entry = iterator.next();
                        final ConfigTaskTuban plotValue = entry.getValue();
                        // Every chosen tuban is deleted here, including ones with a table name
                        // that the check above ignored.
                        if (plotValue.isChose()) {
                            String id = null;
                            for (TaskField field : plotValue.getTaskFields()) {
                                if (field.f_fieldname.equals("f_id")) {
                                    id = String.valueOf(field.getValue());
                                    break;
                                }
                            }
                            if (id != null) {
                                taskDataManager.deleteDataCascadeById(id, false);
                                // Removing through the iterator keeps the loop over tubanMap valid
                                // while entries are deleted.
                                iterator.remove();
                            } else {
                                sb.append("需要删除的图斑id为NULL!");
                                // Returning here leaves earlier deletions done, but shows no
                                // success toast and does not refresh the view.
                                return;
                            }
                        }
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "删除成功");
                    isManage = false;
                    refreshManageView(isManage);
                    initDatas();
                }
            });
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "请选择要删除的图斑");
        }

    }

    public static GeoPoint getCenterPoint(ConfigTaskTuban tuban) {
        if (tuban != null) {
            double lon = 0;
            double lat = 0;
            int count = 0;
            for (TaskField field : tuban.getTaskFields()) {
                if ("f_lon".equals(field.f_fieldname)) {
                    count++;
                    // Values that cannot be parsed fall back to 0.0 and so also count as no
                    // position.
                    lon = StringUtil.getDouble(String.valueOf(field.getValue()), 0.0);
                } else if ("f_lat".equals(field.f_fieldname)) {
                    count++;
                    lat = StringUtil.getDouble(String.valueOf(field.getValue()), 0.0);
                }
                if (count == 2) {
                    break;
                }
            }
            // A zero on either axis counts as no position, so a newly added tuban, whose f_lon and
            // f_lat are 0.0, yields null here.
            if (lon != 0 && lat != 0) {
                MapPos mapPos = new MapPos(lon, lat);
                return PubDef.MapPos84ToGeoPoint(mapPos);
            }
        }
        return null;
    }

    private String getFilterSql() {
        String filterSql = "";
        // A missing region or empty code means no filter, returned as "".
        if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
            return "";
        }
        String xzqdm = chosenRegion.getCode();
        if (TextUtils.isEmpty(xzqdm)) {
            return "";
        }
        filterSql = filterSql + " and " + XZQDM + " like '%" + xzqdm + "%'";
        if (CollectionUtil.isNotEmpty(regionFilterList)) {
            boolean filtered = true;
            List<RegionEntity> filterList = new ArrayList<>();
            for (RegionEntity entity : regionFilterList) {
                // A region without children counts as a leaf. Otherwise only its direct children
                // are checked, not the parent's own chosen flag.
                if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    if (entity.isChosen()) {
                        filterList.add(entity);
                    } else {
                        filtered = false;
                    }
                } else {
                    for (RegionEntity entity2 : entity.getRegionEntityList()) {
                        if (entity2.isChosen()) {
                            filterList.add(entity2);
                        } else {
                            filtered = false;
                        }
                    }
                }
            }
            // The OR list is added only when at least one leaf region is chosen and at least one
            // is not. If all or none are chosen, only the like clause above applies.
            if (filterList.size() > 0 && !filtered) {
                boolean preFilter = false;
                // filterSql already holds the like clause at this point, so the list is always
                // wrapped as "and ( ... )".
                if (filterSql.length() != 0) {
                    preFilter = true;
                    filterSql = filterSql + "and (";
                }
                StringBuilder subBuilder = new StringBuilder();
                for (RegionEntity entity : filterList) {
                    subBuilder.append(" " + XZQDM + " = " + entity.getCode()).append(" or");
                }
                // Each entry ends in " or", so cutting the last two characters drops the final
                // "or". Codes 110101 and 110102 give " XZQDM = 110101 or XZQDM = 110102 ".
                subBuilder.delete(subBuilder.length() - 2, subBuilder.length());

                if (preFilter) {
                    filterSql = filterSql + subBuilder.toString();
                    filterSql = filterSql + ")";
                } else {
                    filterSql = subBuilder.toString();
                }
            }
        }
        return filterSql;
    }
}
