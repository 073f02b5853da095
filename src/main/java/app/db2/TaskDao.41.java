package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

// Handles the task database queries and updates for projects and their records.
public class TaskDao {

    private static TaskDao instance;
    private String colorColumn = "f_color";

    /**
     * This is static, so it is shared across instances and cleared by release2.
     */
    private static SQLiteDatabase db;
    public SQLiteDatabase database = null;
    private Media3DTable helper;
    private Context context;

    /**
     * This counts every row of tb_task_rcxc_prj with f_bizid '3', with no keyword or filter, so it
     * can differ from the total that loadRcxcPrjs returns. It returns -1 when no row comes back or
     * on error.
     */
    public int countRcxcPrjs(StringBuffer msg) {
        msg.setLength(0);

        int cnt = 0;
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s'",
                    "tb_task_rcxc_prj", "3");
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                cnt = cursor.getInt(0);
            } else {
                return -1;
            }

            cursor.close();
        } catch (Exception e) {
            msg.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getRcxcPrjSize error: " + e.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cnt;
    }

    /**
     * 获取应办任务
     */
    public boolean loadYbrwPrjs(List<TaskPrj> prjList, StringBuffer msg) {
        msg.setLength(0);
        if(prjList == null) {
            msg.append("getYbrwPrjsFromDb prjList cannot be null");
            return false;
        }

        // The list is emptied first, so it only ever holds rows from this call; on failure it may
        // be partly filled.
        prjList.clear();

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s'",
                    "tb_app_task_prj", "1");
            cursor = db.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                TaskPrj prj = new TaskPrj();

                prj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                prj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                prj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                prj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                prj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                prj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                prj.setAssignTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                prj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));

                //获取任务状态
                loadTbState(prj, msg);
                //设置该任务上图数量
                if(!setTbNumToPrj(prj, msg)) {
                    // Returning here leaves prjList holding the projects added before the failing
                    // one. The finally block still closes the cursor.
                    return false;
                }
                prjList.add(prj);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            msg.append("getYbrwPrjsFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getYbrwPrjsFromDb error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * 保存巡查结果工程
     */
    public boolean saveXmjgPrj(TaskXcJgPrj prj, StringBuffer msg) {
        msg.setLength(0);
        if(prj == null) {
            return true;
        }

        boolean ret = true;
        if(prj.getId() == null) {
            msg.append("insertXmjgPrjToDb id cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?", "tb_task_xmjg_prj");
            cursor = db.rawQuery(sql, new String[]{prj.getId()});
            String insertSql = null;
            Object[] bindArgs = null;
            if(!cursor.moveToNext()) {
                insertSql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_name, f_num, f_zone, f_xclx, f_mj, f_bz, f_createtime, f_userid) "
                                + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_task_xmjg_prj");
                bindArgs = new Object[]{StringUtil.getString(prj.getId(), ""),
                        StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getPrjName(), ""),
                        StringUtil.getString(prj.getPrjNum(), ""), StringUtil.getString(prj.getZone(), ""),
                        StringUtil.getString(prj.getXclx(), ""), StringUtil.getString(prj.getArea(), ""),
                        StringUtil.getString(prj.getBz(), ""), StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getUserid(), "")};
            } else {
                insertSql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_name = ?, f_num = ?, f_zone = ?, f_xclx = ?, f_mj = ?, "
                                + "f_bz = ?, f_createtime = ?, f_userid = ? "
                                + "where f_id = ?",
                        "tb_task_xmjg_prj");
                // The id goes last here to match the where clause, unlike the insert where it
                // comes first.
                bindArgs = new Object[]{
                        StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getPrjName(), ""),
                        StringUtil.getString(prj.getPrjNum(), ""), StringUtil.getString(prj.getZone(), ""),
                        StringUtil.getString(prj.getXclx(), ""), StringUtil.getString(prj.getArea(), ""),
                        StringUtil.getString(prj.getBz(), ""), StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getUserid(), ""), StringUtil.getString(prj.getId(), "")};
            }

            db.execSQL(insertSql, bindArgs);
        } catch(Exception ex) {
            ex.printStackTrace();
            msg.append("insertXmjgPrjToDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "insertXmjgPrjToDb error: " + ex.getMessage());
            ret = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * 根据巡查结果工程编号, 来更新正射工程图斑编号
     */
    public boolean updateLzgdPrjCode(String prjNum, String tbbh, StringBuffer msg) {
        msg.setLength(0);
        if(prjNum == null) {
            return true;
        }

        boolean ret = true;

        Cursor cursor1 = null;
        Cursor cursor2 = null;
        try {
            String id = null;
            String sql1 = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?", "tb_app_task_lzgd_prj");
            cursor1 = db.rawQuery(sql1, new String[]{prjNum});
            if(cursor1.moveToNext()) {
                id = prjNum;
            }

            // The zd lookup runs only when prjNum matched no project directly.
            if(TextUtils.isEmpty(id)) {
                String sql2 = String.format(Locale.getDefault(),
                        "select f_prjid from %s where f_id = ? and f_ismain = 1",
                        "tb_app_task_lzgd_zd");
                cursor2 = db.rawQuery(sql2, new String[]{prjNum});
                if(cursor2.moveToNext()) {
                    id = StringUtil.getString(cursor2.getString(0), "null", "");
                }
            }

            if(!TextUtils.isEmpty(id)) {
                String sql3 = String.format(Locale.getDefault(),
                        "update %s set f_tbbh = ? where f_id = ?",
                        "tb_app_task_lzgd_prj");
                db.execSQL(sql3, new Object[]{StringUtil.getString(tbbh, ""), id});
            }

            String sql4 = String.format(Locale.getDefault(),
                    "update %s set f_tbbh = ? where f_id = ?",
                    "tb_app_task_lzgd_zd");
            db.execSQL(sql4, new Object[]{StringUtil.getString(tbbh, ""), prjNum});
        } catch(Exception ex) {
            ex.printStackTrace();
            msg.append("updateLzgdPrjCode error: ");
            msg.append(ex.getMessage());

            LogUtils2.writeCrashLog(context, "updateLzgdPrjCode error: " + ex.getMessage());
            ret = false;
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        return ret;
    }
	
	/**
	 * db is static and shared by every TaskDao, so this closes it for all of them. Later queries
	 * through db throw, and each method catches that and reports failure.
	 */
	public void release2() {

        if (db != null) {
            db.close();
            db = null;
        }
        if (database != null) {
            database.close();
            database = null;
        }
        if (instance != null) {
            instance = null;
        }
    }
	
	/**
	 * Only records with f_objtype 1 are searched, and only the first match is read. Null means
	 * either no record or an error; msg is empty only in the first case.
	 */
	public OperRecord getGalleryOperRecord(String id, StringBuffer msg) {
        msg.setLength(0);

        OperRecord rcd = null;
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_objtype = %d and f_objid = ?",
                    "operrecord", Integer.valueOf(1));
            cursor = db.rawQuery(sql, new String[]{id});
            if(cursor.moveToNext()) {
                rcd = new OperRecord();

                rcd.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), ""));
                rcd.setObjType(cursor.getInt(cursor.getColumnIndex("f_objtype")));
                rcd.setObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_objid")), ""));
                rcd.setParentObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_parentobjid")), ""));
                rcd.setOperTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_opttime")), ""));
                rcd.setOperUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_optuserid")), ""));
                rcd.setOperOri(cursor.getInt(cursor.getColumnIndex("f_optori")));
                rcd.setOperType(cursor.getInt(cursor.getColumnIndex("f_opttype")));
                rcd.setData(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_data")), ""));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            msg.append("getGalleryOperRecordFromDb error: ");
            msg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "getGalleryOperRecordFromDb error: " + ex.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rcd;
    }
	
	public int loadRcxcPrjs(List<TaskXcJgPrj> xcjgPrjList, FilterBean filterBean,
                            String condRecheck, int reqPage, StringBuffer msg) {
        msg.setLength(0);
        if(xcjgPrjList == null) {
            msg.append("getRcxcPrjsFromDb xcjgPrjList cannot be null");
            return -1;
        }
        xcjgPrjList.clear();


        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s'",
                    "tb_task_rcxc_prj", "3");
            String sqlFind = String.format(Locale.getDefault(),
                    "select count(*) as num from %s where f_bizid = '%s'",
                    "tb_task_rcxc_prj", "3");

            // The keyword is added to both the page query and the count query so the two stay in
            // step.
            if (!TextUtils.isEmpty(condRecheck)) {
                // Escape quotes so the search text cannot end the SQL literal
                String keyword = condRecheck.replace("'", "''");
                sql += " and f_name like '%" + keyword + "%' ";
                sqlFind += " and f_name like '%" + keyword + "%' ";
            }

            StringBuffer filterSql = new StringBuffer();
            if (filterBean != null) {
                //根据状态过滤
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    //巡查类型
                    filterSql.append("and (");
                    boolean xclxFlag = false;
                    //任务状态
                    boolean prjFlag = false;

                    for (String filter : filterBean.getFilters()) {
                        if (filter.equals("\u77ff\u5c71\u8fdd\u6cd5\u5de1\u67e5")) {
                            filterSql.append(" f_xclx like '%1%' ");
                            filterSql.append(" or");
                            xclxFlag = true;
                        } else if (filter.equals("\u571f\u5730\u8fdd\u6cd5\u5de1\u67e5")) {
                            filterSql.append(" f_xclx like '%2%' ");
                            filterSql.append(" or");
                            xclxFlag = true;
                        } else if (filter.equals("\u6d4b\u91cf\u6807\u51c6\u70b9\u5de1\u67e5")) {
                            filterSql.append(" f_xclx like '%3%' ");
                            filterSql.append(" or");
                            xclxFlag = true;
                        }

                        // A label is tested both as an inspection type and as a state, and
                        // getStateCode gives -1 for anything that is not a state. One label can
                        // therefore add to both clauses.
                        if (Gallery.getStateCode(filter) != -1) {
                            prjFlag = true;
                        }
                    }
                    // These three deletions strip the trailing " or". If no inspection-type label
                    // matched, they remove "( d" from "and (" instead, and the two deletions below
                    // remove the remaining "an", leaving nothing.
                    filterSql.deleteCharAt(filterSql.length() - 1);
                    filterSql.deleteCharAt(filterSql.length() - 1);
                    //去掉or
                    filterSql.deleteCharAt(filterSql.length() - 1);
                    if (xclxFlag) {
                        filterSql.append(" ) ");
                    } else {
                        //去掉and(
                        filterSql.deleteCharAt(filterSql.length() - 1);
                        filterSql.deleteCharAt(filterSql.length() - 1);
                    }

                    //任务状态
                    if (prjFlag) {
                        // This selects projects that have any row in tb_task_rcxc with one of the
                        // chosen states; the states are joined with or, for example f_task_state =
                        // 2 or f_task_state = 5.
                        String recheckStateSql = String.format(
                                " and f_id in ( select f_prjid from %s where ", "tb_task_rcxc");
                        filterSql.append(recheckStateSql);

                        for (String filter : filterBean.getFilters()) {
                            int state = Gallery.getStateCode(filter);
                            if (state != -1) {
                                filterSql.append(" f_task_state = ");
                                filterSql.append(state);
                                filterSql.append(" or");
                            }
                        }
                        // This removes the last " or"; at least one state was appended because
                        // prjFlag is set.
                        filterSql.deleteCharAt(filterSql.length() - 1);
                        filterSql.deleteCharAt(filterSql.length() - 1);
                        filterSql.deleteCharAt(filterSql.length() - 1);
                        filterSql.append(" ) ");
                    }
                }
                // The count query takes the filter clauses before the order and page clauses are
                // added, so the total covers every matching row and not just the page returned.
                sqlFind += filterSql.toString();

                //排序
                if (filterBean.getSortField() != null) {

                    // Sorting is always by f_createtime, whatever getSortField returns; a non-null
                    // field only turns it on.
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        filterSql.append(" order by f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        filterSql.append(" order by f_createtime desc ");
                    }
                }
            }

            //分页
            if(reqPage >= 0) {
                // Pages hold 20 rows; reqPage 2 gives Offset 40, rows 41 to 60. A negative reqPage
                // skips paging and returns every matching row.
                filterSql.append( "  Limit " + String.valueOf(20) + " Offset " + String.valueOf(reqPage * 20));
            }
            cursor = db.rawQuery(sql + filterSql.toString(), null);
            cursor2 = db.rawQuery(sqlFind, null);
            while(cursor.moveToNext()) {
                TaskXcJgPrj prj = new TaskXcJgPrj();

                prj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                prj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                prj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                prj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                prj.setZone(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zone")), "null", ""));
                prj.setXclx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xclx")), "null", ""));
                prj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                prj.setBz(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bz")), "null", ""));
                prj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                prj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));

                //获取任务状态
                loadTbState(prj, msg);

                xcjgPrjList.add(prj);
            }
            int total = 0;
            if(cursor2.moveToNext()){
                total = cursor2.getInt(cursor2.getColumnIndex("num"));
            }

            // This returns the total matching count from the second query, not the size of
            // xcjgPrjList. It is -1 on any error.
            return total;
        } catch(Exception ex) {
            ex.printStackTrace();
            msg.append("getRcxcPrjsFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getRcxcPrjsFromDb error: " + ex.getMessage());

            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
    }
}
