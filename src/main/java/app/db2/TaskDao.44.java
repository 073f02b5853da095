package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * Task table reads and writes. Each method clears errMsg first, then reports failure by returning
 * false with a reason in errMsg instead of throwing. A null errMsg throws before any query runs.
 */
public class TaskDao {

    private Context context;
    private Media3DTable helper;
    /**
     * Static, so every TaskDao instance queries the same database handle.
     */
    private static SQLiteDatabase db;

    // region【作战任务】

	// 【作战任务】 - 完整Rcxc
    public boolean loadRcxcTbs(String prjid, int taskState, List<TaskXcJgTb> xcjgTbList, StringBuffer errMsg) {
        errMsg.setLength(0);
        if (xcjgTbList == null) {
            errMsg.append("getRcxcTbsFromDb xcjgTbList cannot be null");
            return false;
        }
        // The caller's list is emptied even when the query later fails.
        xcjgTbList.clear();

        boolean result = false;
        Cursor cursor = null;
        try {
            String strSql = "";
            String[] selectionArgs = null;
            if (TextUtils.isEmpty(prjid)) { //-- 若任务工程id为空，则查询图斑不区分工程
                // taskState 9 means any state. Other values are matched exactly against
                // f_task_state.
                if (taskState == 9)
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", "tb_task_rcxc", "3");
                else
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_task_state = %d", "tb_task_rcxc", "3", taskState);
            } else {
                // prjid is bound as a parameter. selectionArgs stays null in the branch above
                // because that SQL has no "?" and the argument count must match the placeholders.
                selectionArgs = new String[]{prjid};
                if (taskState == 9)
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ?", "tb_task_rcxc", "3");
                else
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ? and f_task_state = %d", "tb_task_rcxc", "3", taskState);
            }
            cursor = db.rawQuery(strSql, selectionArgs);

            TaskXcJgTb xcjgTb;
            while (cursor.moveToNext()) {
                xcjgTb = new TaskXcJgTb();
                xcjgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                xcjgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                xcjgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xcjgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                xcjgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                xcjgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                xcjgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                xcjgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xcjgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xcjgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xcjgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xcjgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xcjgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xcjgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xcjgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xcjgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // The SQLite cursor returns 0 from getInt on a NULL column. Such a row therefore
                // reads as state 0, not uploaded and not created by this user.
                xcjgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xcjgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xcjgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                xcjgTbList.add(xcjgTb);
            }

            // On an exception the method returns false, and the list may keep the rows added
            // before the error.
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getRcxcTbsFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getRcxcTbsFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    // 【作战任务-搭车政府】 - 为f_level为0的工程的f_level字段赋值
    public boolean updateDczfLevel(StringBuffer errMsg) {
        errMsg.setLength(0);

        boolean result = false;
        Cursor cursor = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select count(*) from %s where f_level = 0", "tb_task_dczf_prj");
            cursor = db.rawQuery(strSql, null);
            // An empty result makes moveToNext false. The role lookup and update then run only
            // when some project still has f_level = 0.
            boolean hasData = cursor.moveToNext() && cursor.getInt(0) > 0;
            if (hasData) {
                // 按当前用户角色，为其创建的图斑所属工程的f_level赋值
                int level = DczfLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(context, "user", "roleids", ""));
                // The level is written into the SQL text as an integer. Only rows still at 0 are
                // touched, so a level set earlier is never overwritten.
                strSql = String.format(Locale.getDefault(), "update %s set f_level = %d where f_level = 0 and f_id = (select f_prjid from %s where f_ismycreate = 1)", "tb_task_dczf_prj", level, "tb_task_dczf");
                db.execSQL(strSql);
            }

            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("handleDczfLevelInDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "handleDczfLevelInDb error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    //【应用任务】 - 插入应用任务图斑记录，已存在则更新
    public boolean saveAppTask(Gallery gallery, StringBuffer errMsg) {
        errMsg.setLength(0);

        boolean result = false;
        Cursor cursor = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_app_task");
            // A null gallery throws here inside the try, so it gives false with a message rather
            // than escaping.
            cursor = db.rawQuery(strSql, new String[]{String.valueOf(gallery.getId())});
            Object[] bindArgs;
            // No matching row means insert, otherwise update the row with that f_id. The two paths
            // use the same field mapping.
            if (!cursor.moveToNext()) {
                strSql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_prjid, f_tbbh, f_xzqdm, f_xzqmc, f_createtime, f_assigntime, f_type, f_desc, f_shape, f_shape1, f_mj, f_sign, f_cloudid, f_vipcloudid, f_webcloudid, f_task_state, f_lastmodifytime, f_requestid , f_task_to_task_from_type,f_task_to_task_orgid ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_app_task");
                // Arguments must follow the 22 columns in the insert list one for one. Moving a
                // column means moving its argument too.
                bindArgs = new Object[]{StringUtil.getString(gallery.getId(), ""), StringUtil.getString(gallery.getBizid(), ""), StringUtil.getString(gallery.getPrjid(), ""),
                        StringUtil.getString(gallery.getTbbh(), ""), StringUtil.getString(gallery.getXzqdm(), ""), StringUtil.getString(gallery.getXzqmc(), ""),
                        StringUtil.getString(gallery.getCreatTime(), ""), StringUtil.getString(gallery.getAssigntime(), ""), StringUtil.getString(gallery.getType(), ""), StringUtil.getString(gallery.getDesc(), ""),
                        StringUtil.getString(gallery.getShape(), ""), StringUtil.getString(gallery.getShape1(), ""), StringUtil.getString(gallery.getMj(), ""), StringUtil.getString(gallery.getSign(), ""),
                        StringUtil.getString(gallery.getCloudId(), ""), StringUtil.getString(gallery.getVipCloudId(), ""), StringUtil.getString(gallery.getWebCloudId(), ""),
                        gallery.getTaskState(), StringUtil.getString(gallery.getLastModifyTime(), ""), StringUtil.getString(gallery.getRequestId(), ""),
                        gallery.getTask2TaskfromType(), StringUtil.getString(gallery.getTask2Taskorgid(), "")};
            } else {
                strSql = String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_prjid = ?, f_tbbh = ?, f_xzqdm = ?, f_xzqmc = ?, f_createtime = ?, f_assigntime = ?, f_type = ?, f_desc = ?, f_shape = ?, f_shape1 = ?, f_mj = ?, f_sign = ?, f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?, f_task_state = ?, f_lastmodifytime = ?, f_requestid = ? " +
                                ",f_task_to_task_from_type = ? ,f_task_to_task_orgid = ? where f_id = ?",
                        "tb_app_task");
                // Same fields as the insert, minus f_id, which comes last to fill the WHERE
                // placeholder.
                bindArgs = new Object[]{StringUtil.getString(gallery.getBizid(), ""), StringUtil.getString(gallery.getPrjid(), ""), StringUtil.getString(gallery.getTbbh(), ""),
                        StringUtil.getString(gallery.getXzqdm(), ""), StringUtil.getString(gallery.getXzqmc(), ""), StringUtil.getString(gallery.getCreatTime(), ""), StringUtil.getString(gallery.getAssigntime(), ""),
                        StringUtil.getString(gallery.getType(), ""), StringUtil.getString(gallery.getDesc(), ""), StringUtil.getString(gallery.getShape(), ""), StringUtil.getString(gallery.getShape1(), ""),
                        StringUtil.getString(gallery.getMj(), ""), StringUtil.getString(gallery.getSign(), ""), StringUtil.getString(gallery.getCloudId(), ""), StringUtil.getString(gallery.getVipCloudId(), ""),
                        StringUtil.getString(gallery.getWebCloudId(), ""), gallery.getTaskState(), StringUtil.getString(gallery.getLastModifyTime(), ""), StringUtil.getString(gallery.getRequestId(), ""),
                        gallery.getTask2TaskfromType(), StringUtil.getString(gallery.getTask2Taskorgid(), ""),
                        StringUtil.getString(gallery.getId(), "")};
            }
            db.execSQL(strSql, bindArgs);

            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("insertYbrwTbToDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "insertYbrwTbToDb error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    // 【临赠工单】 - 更新工程的行政区代码属性
    public boolean updateLzgdXzqdmsys(String prjid, String xzqdmsys, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            // If either value is empty, nothing is written and the method still returns true.
            if (!TextUtils.isEmpty(prjid) && !TextUtils.isEmpty(xzqdmsys)) {
                String strSql = String.format(Locale.getDefault(), "update %s set f_xzqdmsys = ? where f_id = ?", "tb_app_task_lzgd_prj");
                db.execSQL(strSql, new Object[]{xzqdmsys, prjid});
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("updateLzgdXzqdmsys error: ");
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "updateLzgdXzqdmsys error: " + ex.getMessage());
            return false;
        }
    }

    // 【作战任务】 - 按图斑状态查询（任务工程id为空时不区分工程，状态列表为空或含9时不区分状态）
    public boolean loadRcxcTbsByState(String prjid, List<Integer> listStates, List<TaskXcJgTb> xcjgTbList, StringBuffer errMsg) {
        errMsg.setLength(0);
        if (xcjgTbList == null) {
            errMsg.append("getRcxcTbsFromDb xcjgTbList cannot be null");
            return false;
        }
        xcjgTbList.clear();

        boolean result = false;
        Cursor cursor = null;
        try {
            String strSql;
            String[] selectionArgs = null;
            if (TextUtils.isEmpty(prjid)) { //-- 若任务工程id为空，则查询图斑不区分工程
                // State 9, or an empty or null list, drops the state filter. This is the same rule
                // as taskState == 9 in loadRcxcTbs.
                if (CollectionUtil.isEmpty(listStates) || listStates.contains(9)) {
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", "tb_task_rcxc", "3");
                } else {
                    StringBuilder strStates = new StringBuilder();
                    // Each state is appended as an Integer, so no quoting is needed.
                    for (Integer state : listStates) {
                        if (strStates.length() > 0)
                            strStates.append(" or ");
                        strStates.append(" f_task_state = ");
                        strStates.append(state);
                    }

                    // The parentheses are needed because AND binds tighter than OR. Without them,
                    // "f_bizid = '3' and f_task_state = 1 or f_task_state = 2" would also match
                    // state 2 rows from any bizid or project. For example, [1, 2] gives "(
                    // f_task_state = 1 or  f_task_state = 2)".
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and (%s)", "tb_task_rcxc", "3", strStates.toString());
                }
            } else {
                selectionArgs = new String[]{prjid};
                if (CollectionUtil.isEmpty(listStates) || listStates.contains(9)) {
                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ?", "tb_task_rcxc", "3");
                } else {
                    StringBuilder strStates = new StringBuilder();
                    for (Integer state : listStates) {
                        if (strStates.length() > 0)
                            strStates.append(" or ");
                        strStates.append(" f_task_state = ");
                        strStates.append(state);
                    }

                    strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ? and (%s)", "tb_task_rcxc", "3", strStates.toString());
                }
            }
            cursor = db.rawQuery(strSql, selectionArgs);

            TaskXcJgTb xcjgTb;
            while (cursor.moveToNext()) {
                xcjgTb = new TaskXcJgTb();
                xcjgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                xcjgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                xcjgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xcjgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                xcjgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                xcjgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                xcjgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                xcjgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xcjgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xcjgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xcjgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xcjgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xcjgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xcjgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xcjgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xcjgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                xcjgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xcjgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xcjgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                xcjgTbList.add(xcjgTb);
            }

            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getRcxcTbsFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getRcxcTbsFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    //-- 【搭车政府】 - 按固定的状态映射，重置本地图斑的f_task_state与f_task_state_tj
    public boolean resetDczfState(StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            // 状态0：f_task_state_tj置为0
            String strSql = String.format(Locale.getDefault(), "update %s set f_task_state = %d, f_task_state_tj = %d where f_task_state = %d", "tb_task_dczf", 0, 0, 0);
            // No transaction is opened here. If a later statement fails, the method returns false
            // but keeps the updates already run.
            db.execSQL(strSql);

            // 状态1：f_task_state_tj置为0
            strSql = String.format(Locale.getDefault(), "update %s set f_task_state = %d, f_task_state_tj = %d where f_task_state = %d", "tb_task_dczf", 1, 0, 1);
            db.execSQL(strSql);

            // 状态3：改为状态4，f_task_state_tj置为0
            strSql = String.format(Locale.getDefault(), "update %s set f_task_state = %d, f_task_state_tj = %d where f_task_state = %d", "tb_task_dczf", 4, 0, 3);
            // No other step here reads or writes state 3 or 4, so this step can sit anywhere in
            // the sequence.
            db.execSQL(strSql);

            // 状态2：改为状态1，f_task_state_tj置为2
            strSql = String.format(Locale.getDefault(), "update %s set f_task_state = %d, f_task_state_tj = %d where f_task_state = %d", "tb_task_dczf", 1, 2, 2);
            db.execSQL(strSql);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("handleDczfStateInDb error: ");
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "handleDczfStateInDb error: " + ex.getMessage());
            return false;
        }
    }

    // 【搭车政府】 - 检测本地图斑是否都处于状态0（未开始）
    public boolean isDczfNotStart(StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;
        try {
            // 查询状态非0且非空的图斑状态
            String strSql = String.format(Locale.getDefault(), "select distinct f_task_state from %s where f_task_state <> %d and f_task_state <> ''", "tb_task_dczf", 0);
            cursor = db.rawQuery(strSql, null);
            // The finally block still closes the cursor after this return. On an exception the
            // method falls through and returns false.
            return !cursor.moveToNext();
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("isDczfNotStart error: ");
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "isDczfNotStart error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * 更新媒体记录的本地路径
     *
     * @param objid     媒体id
     * @param localPath 本地路径
     * @param errMsg    错误原因
     * @return 是否成功
     */
    public boolean updateMediaLocalPath(String objid, String localPath, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            String strSql = String.format("update %s set f_localpath=?  where f_id = ?", "media");
            // String.valueOf on a null String yields the text "null". A null path is stored as
            // that text, not as SQL NULL.
            db.execSQL(strSql, new Object[]{String.valueOf(localPath), String.valueOf(objid)});

            return true;
        } catch (Exception ex) {
            errMsg.append("updateMediaLocaPathByID error: ");
            // Uses toString(), so errMsg also carries the exception class name, unlike the other
            // methods.
            errMsg.append(ex.toString());
            LogUtils2.writeCrashLog(context, "updateMediaLocaPathByID error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * 删除图斑操作日志
     *
     * @param objid  图斑id
     * @param errMsg 错误原因
     * @return 是否成功
     */
    public boolean deleteGalleryOperRecords(String objid, StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            // 删除（该图斑的或上级为该图斑的）全部日志
            String strSql = String.format(Locale.getDefault(), "delete from %s where f_objid = ? or f_parentobjid = ?", "operrecord");
            // The same id fills both placeholders. Records whose f_parentobjid is this id are
            // removed as well, but only one level down.
            db.execSQL(strSql, new Object[]{String.valueOf(objid), String.valueOf(objid)});

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("delGalleryOperRecordFromDb error: " + ex.getMessage());
            return false;
        }
    }

    // endregion
}
