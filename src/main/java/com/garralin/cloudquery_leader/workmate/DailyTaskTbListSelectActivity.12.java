package com.garralin.cloudquery_leader.workmate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import java.util.List;

/**
 * Activity that refreshes its data when an add or upload broadcast names the task it currently
 * shows.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {
    private String BCDC;
    private String WDC;
    private String WTJ;
    private String YDC;
    private String YTJ;
    private TaskBiz mTaskBiz;

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy() stops the receivers from calling initDatas() on a
        // destroyed activity.
        unregistBroadcast();
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard still open for this window so it does not stay on screen after
        // the activity closes.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.onDestroy();
    }

    public void refreshDatas() {
        initDatas();
    }

    public void showSoftInputFromWindow(EditText text) {
        // The view must be focusable and focused before showSoftInput, which only opens the
        // keyboard for the focused view.
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) text.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, 0);
    }


    class AddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String relateId = intent.getStringExtra("bizid");
            // A broadcast without a "bizid" extra is ignored.
            if (null == relateId) {
                return;
            }

            // Reloads only when the broadcast is for the task shown here; broadcasts for other
            // tasks are ignored.
            if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(relateId)) {
                initDatas();
            }
        }
    }

    class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String relateId = intent.getStringExtra("bizid");
            if (null == relateId) {
                return;
            }

            if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(relateId)) {
                initDatas();
            }
        }
    }

    /**
     * Holds the order, where clause and bound arguments for the list query; whereClause stays null
     * when no clause applies.
     */
    private class LownerConfigQuery {
        private String orderClause;
        private String whereClause;
        private String[] whereArgs;

        /**
         * 筛选条件加上关键字在各字段中的模糊匹配
         */
        private void buildWhereWithKeyword(FilterBean filterInfo, List<TaskGroupInfo> filedList, String keyWord) {
            // Sorts by f_createtime, ascending unless DESC is chosen.
            if (filterInfo.getSort() == FilterBean.SortInfo.DESC)
                orderClause = " order by f_createtime desc";
            else
                orderClause = " order by f_createtime asc";
            List<String> filters = filterInfo.getFilters();
            StringBuffer where = new StringBuffer();
            if (!CollectionUtil.isEmpty(filters)) {
                // Arguments are stored in placeholder order: all status placeholders from the
                // first loop, then upload placeholders, whatever order the filters come in.
                whereArgs = new String[filters.size()];
                String filter;
                int stateFilterIndex = 0;
                where.append(" (");
                for (int i = 0; i < filters.size(); i++) {
                    filter = filters.get(i);
                    if (WDC.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "2";
                        stateFilterIndex++;
                    } else if (YDC.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "3";
                        stateFilterIndex++;
                    } else if (BCDC.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "5";
                        stateFilterIndex++;
                    }
                }
                // Drops the trailing "or" of the last status test before closing the group and
                // opening the upload group.
                if (stateFilterIndex > 0) {
                    where.delete(where.length() - 2, where.length());
                    where.append(" )");
                    where.append(" and");
                    where.append(" (");
                }
                boolean hasUploadFilter = false;
                for (int i = 0; i < filters.size(); i++) {
                    filter = filters.get(i);
                    // Choosing both YTJ and WTJ gives "= ? or <> ?" on the same value, so every
                    // status matches.
                    if (YTJ.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "4";
                        stateFilterIndex++;
                        hasUploadFilter = true;
                    } else if (WTJ.equalsIgnoreCase(filter)) {
                        where.append(" f_status <> ? or");
                        whereArgs[stateFilterIndex] = "4";
                        stateFilterIndex++;
                        hasUploadFilter = true;
                    }
                }
                String _where = where.toString();
                if (hasUploadFilter) {
                    // With only upload filters the text is " ( f_status = ? or" and becomes " (
                    // f_status = ? )".
                    if (_where.endsWith("or")) {
                        where.delete(where.length() - 2, where.length());
                    }
                    where.append(" )");
                } else {//没有筛选上传状态
                    // Without an upload filter, the dangling " and (" opened after the status
                    // group is removed, five characters.
                    if (_where.endsWith("and (")) {
                        where.delete(where.length() - 5, where.length());
                    }
                }

                // When no filter is recognised, the text is just " (" and whereClause is left
                // unset.
                if (!" ( )".equals(where.toString()) && !" (".equals(where.toString())) this.whereClause = where.toString();
            }

            if (!TextUtils.isEmpty(keyWord)) {
                // 单引号转义, 关键字直接拼入 SQL 字面量
                String escapedKey = keyWord.replace("'", "''");
                String _key_where = "";
                if (filedList != null && filedList.size() > 0) {
                    // The keyword is matched in each listed field, OR-ed together, e.g. " (a like
                    // '%k%'  or b like '%k%'  )".
                    for (TaskGroupInfo taskGroupInfo : filedList) {
                        if (TextUtils.isEmpty(_key_where)) {
                            _key_where += " (";
                        } else {
                            _key_where += " or ";
                        }
                        _key_where += taskGroupInfo.f_filedname + " like '%" + escapedKey + "%' ";
                    }
                    if (!TextUtils.isEmpty(_key_where)) {
                        _key_where += " )";
                    }

                    // The keyword condition is AND-ed with any filter clause or becomes the whole
                    // clause.
                    if (whereClause == null || whereClause.length() == 0) {
                        this.whereClause = _key_where;
                    } else {
                        this.whereClause += " and " + _key_where;
                    }
                } else {
                    // Without a field list, only f_tbmc is searched.
                    if (whereClause == null || whereClause.length() == 0) {
                        this.whereClause = " f_tbmc like '%" + escapedKey + "%' ";
                    } else {
                        this.whereClause += " and f_tbmc like '%" + escapedKey + "%' ";
                    }
                }
            }
        }

        /**
         * @Description 筛选 图斑列表条件封装
         */
        private void buildWhere(FilterBean filterInfo) {
            // Same filter clause as buildWhereWithKeyword, without the keyword match.
            if (filterInfo.getSort() == FilterBean.SortInfo.DESC)
                orderClause = " order by f_createtime desc";
            else
                orderClause = " order by f_createtime asc";
            List<String> filters = filterInfo.getFilters();
            StringBuffer where = new StringBuffer();
            if (!CollectionUtil.isEmpty(filters)) {
                whereArgs = new String[filters.size()];
                String filter;
                int stateFilterIndex = 0;
                where.append(" (");
                for (int i = 0; i < filters.size(); i++) {
                    filter = filters.get(i);
                    if (WDC.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "2";
                        stateFilterIndex++;
                    } else if (YDC.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "3";
                        stateFilterIndex++;
                    } else if (BCDC.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "5";
                        stateFilterIndex++;
                    }
                }
                if (stateFilterIndex > 0) {
                    where.delete(where.length() - 2, where.length());
                    where.append(" )");
                    where.append(" and");
                    where.append(" (");
                }
                boolean hasUploadFilter = false;
                for (int i = 0; i < filters.size(); i++) {
                    filter = filters.get(i);
                    if (YTJ.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "4";
                        stateFilterIndex++;
                        hasUploadFilter = true;
                    } else if (WTJ.equalsIgnoreCase(filter)) {
                        where.append(" f_status <> ? or");
                        whereArgs[stateFilterIndex] = "4";
                        stateFilterIndex++;
                        hasUploadFilter = true;
                    }
                }
                String _where = where.toString();
                if (hasUploadFilter) {
                    if (_where.endsWith("or")) {
                        where.delete(where.length() - 2, where.length());
                    }
                    where.append(" )");
                } else {//没有筛选上传状态
                    if (_where.endsWith("and (")) {
                        where.delete(where.length() - 5, where.length());
                    }
                }

                if (!" ( )".equals(where.toString()) && !" (".equals(where.toString()))
                    this.whereClause = where.toString();
            }
        }

        public LownerConfigQuery(FilterBean filterInfo) {
            buildWhere(filterInfo);
        }


        public LownerConfigQuery(FilterBean filterInfo, List<TaskGroupInfo> filedList, String keyWord) {
            buildWhereWithKeyword(filterInfo, filedList, keyWord);
        }
    }


}
