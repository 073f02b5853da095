package com.garralin.cloudquery_leader.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import java.util.ArrayList;
import java.util.List;

public class ConfigTaskTubanMapMgr extends BaseLayout {
    private String XZQDM;
    private RegionEntity chosenRegion;
    private ImageView gps_status_iv;
    private TextView gps_status_tv;
    private List<RegionEntity> regionFilterList;
    ConfigTaskInfo taskInfo;
    /**
     * Field initializers run after the BaseLayout constructor, so these rely on mContext being set
     * there. The labels are later compared case-insensitively with the filter strings.
     */
    private String WDC = mContext.getResources().getString(R.string.wdc);
    private String YDC = mContext.getResources().getString(R.string.ydc);
    private String BCDC = mContext.getResources().getString(R.string.bcdc);
    private String WTJ = mContext.getResources().getString(R.string.wtj);
    private String YTJ = mContext.getResources().getString(R.string.ytj);
    private String ISMY = mContext.getResources().getString(R.string.str_task_filter_my);
    private String XF = mContext.getResources().getString(R.string.str_task_filter_xf);
    private boolean mGpsStatusChange = false;

    /**
     * Builds the order clause, the where clause and its bound arguments for a tuban query.
     * whereClause stays null when no condition applies.
     */
    private class TubanQueryFilter {
        private String orderClause;
        private String whereClause;
        private String[] filterArgs;

        public TubanQueryFilter(ConfigTaskInfo configTaskInfo, FilterBean filterBean, List<RegionEntity> regionFilterList, String query, List<TaskGroupInfo> taskGroupInfos) {
            buildWhere(configTaskInfo, filterBean, regionFilterList, query, taskGroupInfos);
        }

        /**
         * Variant without text search; it reads the outer regionFilterList and taskInfo instead of
         * taking them as arguments.
         */
        public TubanQueryFilter(FilterBean filterBean) {
            buildWhereFromFilter(filterBean);
        }

        private String escapeLiteral(Object value) {
            // Doubles single quotes so the value stays inside one SQL literal: O'Brien becomes
            // O''Brien. A null value becomes the text "null".
            return String.valueOf(value).replace("'", "''");
        }

        private String quoteIdentifier(String name) {
            return "\"" + name.replace("\"", "\"\"") + "\"";
        }

        private void buildWhere(ConfigTaskInfo configTaskInfo, FilterBean filterBean, List<RegionEntity> regionFilterList, String query, List<TaskGroupInfo> taskGroupInfos) {

            // Any sort other than DESC orders by creation time ascending.
            orderClause = filterBean.getSort() == FilterBean.SortInfo.DESC ? " order by f_createtime desc" : " order by f_createtime asc";
            List<String> filterList = filterBean.getFilters();
            StringBuffer where_sb = new StringBuffer();
            if (!CollectionUtil.isEmpty(filterList)) {
                // Slot i belongs to the i-th filter, and each matching branch appends exactly one
                // placeholder, so arguments bind in the order the filters are listed.
                filterArgs = new String[filterList.size()];
                for (int i = 0; i < filterList.size(); i++) {
                    String filter = filterList.get(i);
                    if (WDC.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "2";
                    } else if (YDC.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "3";
                    } else if (BCDC.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "5";
                    } else if (YTJ.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "4";
                    } else if (WTJ.equalsIgnoreCase(filter)) {
                        // This is the complement of YTJ: any status other than 4.
                        where_sb.append(" f_status <> ? or");
                        filterArgs[i] = "4";
                    } else if (XF.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_ismycreate = ? or");
                        filterArgs[i] = "0";
                    } else if (ISMY.equalsIgnoreCase(filter)) {
                        // Which columns count as the user's own depends on the task mode; mode 2
                        // also accepts f_ismy.
                        if (configTaskInfo.f_mode == 2) {
                            // The only placeholder here is f_ismycreate, so the argument "1" binds
                            // to it; f_ismy = 1 is written literally.
                            where_sb.append(" (f_ismy = 1 or f_ismycreate = ?) or");
                        } else {
                            where_sb.append(" (f_status <> 2 or f_ismycreate = ?) or");
                        }
                        filterArgs[i] = "1";
                    }


                }
                if (where_sb.length() > 0) {
                    whereClause = where_sb.toString();
                    // Strips the trailing "or"; for example " f_status = ? or f_status = ? or"
                    // becomes " f_status = ? or f_status = ? ".
                    if (whereClause.endsWith("or")) {
                        whereClause = whereClause.substring(0, whereClause.length() -2);
                    }
                }
            }
            String currentXZQDM = null;
            if (CollectionUtil.isNotEmpty(regionFilterList)) {
                List<RegionEntity> temp = new ArrayList<>();
                for (RegionEntity regionEntity : regionFilterList) {
                    if (regionEntity.isChosen()) {
                        temp.add(regionEntity);
                    }
                }
                if (temp.size() > 0) {
                    boolean b = false;
                    if (whereClause != null && whereClause.length() != 0) {
                        b = true;
                        whereClause = whereClause + "and (";
                    }
                    StringBuilder temp_sb = new StringBuilder();
                    for (RegionEntity regionEntity : temp) {
                        temp_sb.append(" ");
                        temp_sb.append(XZQDM);
                        temp_sb.append("  like '%");
                        temp_sb.append(escapeLiteral(regionEntity.getCode()));
                        temp_sb.append("%' or");
                    }
                    // Drops the last "or" so the chain ends on a complete condition.
                    temp_sb.delete(temp_sb.length() - 2, temp_sb.length());
                    if (b) {
                        whereClause = whereClause + temp_sb.toString();
                        temp_sb = new StringBuilder(whereClause);
                        temp_sb.append(")");
                    }
                    // With no earlier condition the region terms stand alone, without the
                    // surrounding parentheses.
                    whereClause = temp_sb.toString();
                }
            }

            if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                currentXZQDM = chosenRegion.getCode();
                if (!CollectionUtil.isEmpty(chosenRegion.getRegionEntityList())) {
                    // When the chosen region has children, the first child's code is used instead
                    // of the region's own code.
                    currentXZQDM = chosenRegion.getRegionEntityList().get(0).getCode();
                }

                // Applied only when no region list was passed in, so the chosen region and that
                // list never both constrain the query here.
                if (!TextUtils.isEmpty(currentXZQDM) && CollectionUtil.isEmpty(regionFilterList)) {
                    StringBuilder localSb = whereClause != null && whereClause.length() != 0 ? new StringBuilder(whereClause).append(" and ") : new StringBuilder();
                    localSb.append(XZQDM);
                    localSb.append(" like '%");
                    localSb.append(escapeLiteral(currentXZQDM));
                    localSb.append("%'");
                    whereClause = localSb.toString();

                }
            }



            // This reads the outer field, not the regionFilterList parameter used above.
            if (CollectionUtil.isNotEmpty(ConfigTaskTubanMapMgr.this.regionFilterList)) {
                List<RegionEntity> temp = new ArrayList<>();
                boolean b = true;//0:未全选，1：全选
                for (RegionEntity regionEntity : ConfigTaskTubanMapMgr.this.regionFilterList) {
                    // A region with children contributes only its children; the parent's own
                    // chosen flag is not consulted.
                    if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                        if (regionEntity.isChosen()) {
                            temp.add(regionEntity);
                        } else {
                            b = false;
                        }
                    } else {
                        for (RegionEntity regionEntity1 : regionEntity.getRegionEntityList()) {
                            if (regionEntity1.isChosen()) {
                                temp.add(regionEntity1);
                            } else {
                                b = false;
                            }
                        }
                    }
                }
                // Nothing is added when every leaf is chosen or none is; for example, 2 of 3
                // leaves chosen adds two f_xzqdmsys equality terms.
                if (temp.size() > 0 && b ==false) {
                    b = false;
                    if (whereClause != null && whereClause.length() != 0) {
                        b = true;
                        whereClause = whereClause + "and (";
                    }
                    StringBuilder temp_sb = new StringBuilder();
                    for (RegionEntity regionEntity : temp) {
                        // Exact match on f_xzqdmsys, unlike the substring match used for XZQDM
                        // above.
                        temp_sb.append(" f_xzqdmsys = '");
                        temp_sb.append(escapeLiteral(regionEntity.getCode()));
                        temp_sb.append("' or");
                    }
                    temp_sb.delete(temp_sb.length() - 2, temp_sb.length());
                    if (b) {
                        whereClause = whereClause + temp_sb.toString();
                        temp_sb = new StringBuilder(whereClause);
                        temp_sb.append(")");
                    }
                    whereClause = temp_sb.toString();
                }
            }



            if (!TextUtils.isEmpty(query)) {
                // Double single quotes so the search text stays inside the SQL literals
                query = query.replace("'", "''");
                // Requires a chosen region, since currentXZQDM is only set from chosenRegion. With
                // code 6201 and query 12 the number test becomes f_tbbh like '6201%12%'.
                if (configTaskInfo != null && "zjd".equals(configTaskInfo.f_remark) && !TextUtils.isEmpty(currentXZQDM)) {
                    StringBuilder localSb = whereClause != null && whereClause.length() != 0 ? new StringBuilder(whereClause).append(" and (f_tbbh " +
                            " like '") : new StringBuilder(" (f_tbbh like '");
                    localSb.append(currentXZQDM).append("%");
                    localSb.append(query).append("%'");
                    localSb.append(" or f_qlr like '%");
                    localSb.append(query).append("%'");
                    localSb.append(" or f_sfzhm like '%");
                    localSb.append(query).append("%'");
                    localSb.append(" or f_zzjgdm like '%");
                    localSb.append(query).append("%'");
                    localSb.append(" or f_zdwz like '%");
                    localSb.append(query).append("%' )");
                    whereClause = localSb.toString();
                    // Returning here skips the config, task-group and default searches.
                    return;

                }
                if (configTaskInfo != null) {
                    String configInfo = configTaskInfo.f_configinfo;
                    // Once f_configinfo is non-empty this path always returns, so when parsing
                    // fails or no field name is configured, no text condition is added.
                    if (!TextUtils.isEmpty(configInfo)) {
                        try {
                            ListShowConfigInfo showConfigInfo = JSON.parseObject(configInfo, ListShowConfigInfo.class);
                            if (showConfigInfo.getList() != null) {
                                String fieldname = showConfigInfo.getList().getFieldname();
                                if (!TextUtils.isEmpty(fieldname)) {
                                    // Identifiers are double-quoted, with embedded quotes doubled:
                                    // a"b becomes "a""b".
                                    String column = quoteIdentifier(fieldname);
                                    StringBuilder localSb = whereClause != null && whereClause.length() != 0 ? new StringBuilder(whereClause).append(" and ( " + column + " like '%" + query + "%' )") : new StringBuilder(" (" + column + " like '%" + query + "%' )");
                                    whereClause = localSb.toString();
                                }
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        return;

                    }
                    // Every group field is searched with OR, and the whole group is wrapped in one
                    // pair of parentheses.
                    if (taskGroupInfos != null && taskGroupInfos.size() > 0) {
                        String where = "";
                        for (TaskGroupInfo taskGroupInfo : taskGroupInfos) {
                            if (TextUtils.isEmpty(where)) {
                                where = where + " (";
                            } else {
                                where = where + " or ";
                            }
                            where = where + quoteIdentifier(String.valueOf(taskGroupInfo.f_filedname)) + " like '%" + query + "%' ";
                        }
                        if (!TextUtils.isEmpty(where)) {
                            where = where + " )";
                        }
                        StringBuilder localSb = whereClause != null && whereClause.length() != 0 ? new StringBuilder(whereClause).append(" and " + where) : new StringBuilder(where);
                        whereClause = localSb.toString();

                        return;
                    }
                }
                // Default search when neither a config field nor task groups apply: name or number
                // containing the query.
                StringBuilder localSb = whereClause != null && whereClause.length() != 0 ? new StringBuilder(whereClause).append(" and (f_tbmc like '%") : new StringBuilder(" (f_tbmc like '%");
                localSb.append(query).append("%'");
                localSb.append("  or f_tbbh like '%");
                localSb.append(query).append("%' )");
                whereClause = localSb.toString();
            }

        }

        private void buildWhereFromFilter(FilterBean filterBean) {
            orderClause = filterBean.getSort() == FilterBean.SortInfo.DESC ? " order by f_createtime desc" : " order by f_createtime asc";
            List<String> filterList = filterBean.getFilters();
            StringBuffer where_sb = new StringBuffer();
            if (!CollectionUtil.isEmpty(filterList)) {
                filterArgs = new String[filterList.size()];
                for (int i = 0; i < filterList.size(); i++) {
                    String filter = filterList.get(i);
                    if (WDC.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "2";
                    } else if (YDC.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "3";
                    } else if (BCDC.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "5";
                    } else if (YTJ.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "4";
                    } else if (WTJ.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status <> ? or");
                        filterArgs[i] = "4";
                    } else if (XF.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_ismycreate = ? or");
                        filterArgs[i] = "0";
                    } else if (ISMY.equalsIgnoreCase(filter)) {
                        // Uses the outer taskInfo, whereas buildWhere uses the task passed in.
                        if (taskInfo.f_mode == 2) {
                            where_sb.append(" (f_ismy = 1 or f_ismycreate = ?) or");
                        } else {
                            where_sb.append(" (f_status <> 2 or f_ismycreate = ?) or");
                        }
                        filterArgs[i] = "1";
                    }


                }
                if (where_sb.length() > 0) {
                    whereClause = where_sb.toString();
                    if (whereClause.endsWith("or")) {
                        whereClause = whereClause.substring(0, whereClause.length() -2);
                    }
                }
            }

            if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                String currentXZQDM = chosenRegion.getCode();
                if (!CollectionUtil.isEmpty(chosenRegion.getRegionEntityList())) {
                    currentXZQDM = chosenRegion.getRegionEntityList().get(0).getCode();
                }

                // Unlike buildWhere, the chosen region is applied even when a region list is
                // present.
                if (!TextUtils.isEmpty(currentXZQDM)) {
                    StringBuilder localSb = whereClause != null && whereClause.length() != 0 ? new StringBuilder(whereClause).append(" and ") : new StringBuilder();
                    localSb.append(XZQDM);
                    localSb.append(" like '%");
                    localSb.append(escapeLiteral(currentXZQDM));
                    localSb.append("%'");
                    whereClause = localSb.toString();

                }
            }



            if (CollectionUtil.isNotEmpty(regionFilterList)) {
                List<RegionEntity> temp = new ArrayList<>();
                boolean b = true;//0:未全选，1：全选
                for (RegionEntity regionEntity : regionFilterList) {
                    if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                        if (regionEntity.isChosen()) {
                            temp.add(regionEntity);
                        } else {
                            b = false;
                        }
                    } else {
                        for (RegionEntity regionEntity1 : regionEntity.getRegionEntityList()) {
                            if (regionEntity1.isChosen()) {
                                temp.add(regionEntity1);
                            } else {
                                b = false;
                            }
                        }
                    }
                }
                if (temp.size() > 0 && b ==false) {
                    b = false;
                    if (whereClause != null && whereClause.length() != 0) {
                        b = true;
                        whereClause = whereClause + "and (";
                    }
                    StringBuilder temp_sb = new StringBuilder();
                    for (RegionEntity regionEntity : temp) {
                        temp_sb.append(" f_xzqdmsys = '");
                        temp_sb.append(escapeLiteral(regionEntity.getCode()));
                        temp_sb.append("' or");
                    }
                    temp_sb.delete(temp_sb.length() - 2, temp_sb.length());
                    if (b) {
                        whereClause = whereClause + temp_sb.toString();
                        temp_sb = new StringBuilder(whereClause);
                        temp_sb.append(")");
                    }
                    whereClause = temp_sb.toString();
                }
            }


        }

    }

    private class GpsStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While hidden, only remember the change so it can be shown later
            mGpsStatusChange = true;
            // The flag is cleared only after a visible refresh, so a change received while hidden
            // stays pending.
            if (isVisible()) {
                GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
                mGpsStatusChange = false;
            }
        }
    }

    class TaskRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stringExtra = intent.getStringExtra("bizid");
            // Reloads only for broadcasts about the task this view currently shows.
            if (stringExtra != null && taskInfo != null
                    && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(stringExtra)) {
                initDatas();
            }
        }
    }

    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stringExtra = intent.getStringExtra("bizid");
            // Same bizid match as the refresh receiver; a missing extra or task is ignored.
            if (stringExtra != null && taskInfo != null
                    && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(stringExtra)) {
                initDatas();
            }
        }
    }

}
