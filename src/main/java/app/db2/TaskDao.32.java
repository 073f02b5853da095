package app.db2;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Data access for task tables. Most methods run on the static db handle, while getGalleryList
 * reads through the public database field.
 */
public class TaskDao {

    private Media3DTable helper;
    private Context context;

    public SQLiteDatabase database = null;
    private static SQLiteDatabase db;

    private String colorColumn = "f_color";

    /**
     * Writes one lzgd row keyed by its id. A null tb counts as success with nothing written, while
     * an empty id is an error.
     */
    public boolean insertLzgdTb(TaskLzgdTb tb, boolean force, StringBuffer err) {
        // err is cleared on entry, so after a batch call through insertLzgdTbs it holds only the
        // last failure message.
        err.setLength(0);
        if (tb == null)
            return true;

        if (TextUtils.isEmpty(tb.getId())) {
            err.append("insertLzgdTbToDb id cannot be null");
            return false;
        }

        boolean hasRecord = false;
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?", "tb_app_task_lzgd_zd");
            // Existence is checked by f_id alone, so f_id is the identity for choosing between
            // update and insert.
            cursor = db.rawQuery(sql, new String[]{tb.getId()});
            if (cursor.moveToNext())
                hasRecord = true;

            ContentValues values = new ContentValues();
            values.put("f_id", tb.getId());
            values.put("f_prjid", tb.getPrjid());
            values.put("f_tbbh", tb.getTbbh());
            values.put("f_tbmj", tb.getTbmj());
            values.put("f_tbmj1", tb.getTbmj1());
            values.put("f_sign", tb.getSign());
            values.put("f_wyjl", tb.getDesc());
            values.put("f_jslx", tb.getJslx());
            // Boolean flags in this table use two encodings. f_sfjyfw and the f_jszt/f_syzt flags
            // store 2 for true and 1 for false, while f_ismain and f_needhc below store 1 for true
            // and 0 for false. Readers must decode each column with its own pair.
            values.put("f_sfjyfw", tb.isSfjyfw() ? 2 : 1);
            values.put("f_fwlb", tb.getFwlb());
            values.put("f_tdly", tb.getTdly());
            values.put("f_jfyy", tb.getJfyy());
            values.put("f_fwjzmj", tb.getFwjzmj());
            values.put("f_cs", tb.getCs());
            values.put("f_jszk", tb.getJszk());
            values.put("f_kgsj", tb.getKgsj());
            values.put("f_jgsj", tb.getJgsj());
            values.put("f_fwsyqk", tb.getFwsyqk());
            values.put("f_fwjtyt", tb.getFwjtyt());
            values.put("f_wysm", tb.getFwjtyt());
            values.put("f_jszt", tb.getJszt());
            values.put("f_jszt_syzt_sfyz", tb.isJszt_syzt_sfyz() ? 2 : 1);
            values.put("f_jszt_sfbccm", tb.isJszt_sfbccm() ? 2 : 1);
            values.put("f_jszt_sfzh", tb.getJszt_sfzh());
            values.put("f_jszt_mz", tb.getJszt_mz());
            values.put("f_jszt_zy", tb.getJszt_zy());
            values.put("f_jszt_sjh", tb.getJszt_sjh());
            values.put("f_jszt_zzmm", tb.getJszt_zzmm());
            values.put("f_syzt", tb.getSyzt());
            values.put("f_syzt_bccm", tb.isSyzt_bccm() ? 2 : 1);
            values.put("f_syzt_sfzh", tb.getSyzt_sfzh());
            values.put("f_syzt_mz", tb.getSyzt_mz());
            values.put("f_syzt_zy", tb.getSyzt_zy());
            values.put("f_syzt_sjh", tb.getSyzt_sjh());
            values.put("f_syzt_zzmm", tb.getSyzt_zzmm());
            values.put("f_syzt_qdfwfs", tb.getSyzt_qdfwfs());
            values.put("f_syzt_jszt_gx", tb.getSyzt_jszt_gx());
            values.put("f_fwjsyj", tb.getFwjsyj());
            values.put("f_xmjszgbm", tb.getXmjszgbm());
            values.put("f_jszt_xz", tb.getJszt_xz());
            values.put("f_jszt_tyshxydm", tb.getJszt_tyshxydm());
            values.put("f_jszt_jszjly", tb.getJszt_jszjly());
            values.put("f_jszt_frdb", tb.getJszt_frdb());
            values.put("f_jszt_frdbsfzh", tb.getJszt_frdbsfzh());
            values.put("f_requestid", tb.getRequestId());
            values.put("f_createtime", tb.getCreatTime());
            values.put("f_ismain", tb.ismain() ? 1 : 0);
            values.put("f_needhc", tb.isNeedhc() ? 1 : 0);
            values.put("f_shape", tb.getShape());
            values.put("f_shape1", tb.getShape1());
            values.put("f_lon", tb.getLon());
            values.put("f_lat", tb.getLat());
            values.put("f_shape_b", tb.getShapeB());
            values.put("f_shape_g", tb.getShapeG());

            // An existing row is only overwritten when force is set. With force false, the stored
            // row is left unchanged and the call still returns true.
            if (hasRecord) {
                if (force) {
                    int ret = db.update("tb_app_task_lzgd_zd", values,
                            " f_id  =? ", new String[]{tb.getId()});
                    if (ret == -1) {
                        err.append("更新数据失败!");
                        return false;
                    }
                }
            } else {
                long ret = db.insert("tb_app_task_lzgd_zd", null, values);
                if (ret == -1) {
                    err.append("插入数据失败!");
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            err.append("insertLzgdTbToDb error:");
            err.append(e.getMessage());

            LogUtils2.writeCrashLog(context, "insertDczfTbToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * changeShape is formatted into the SQL as a number, while prjId is bound. An id that matches
     * no row updates nothing and still returns true.
     */
    public boolean updateJflzPrjChangeShape(int changeShape, String prjId, StringBuffer err) {
        err.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(),
                    "update %s set f_changeshape = %d where f_id = ?",
                    "tb_app_task_lzgd_prj", changeShape);
            db.execSQL(sql, new Object[]{prjId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            err.append("updateJflzPrjChangeShape error: ");
            err.append(e.getMessage());

            LogUtils2.writeCrashLog(context, "updateJflzPrjChangeShape error: " + e.getMessage());
            return false;
        }
    }

    public boolean getGalleryList(List<Gallery> resultList, StringBuffer err) {
        err.setLength(0);
        resultList.clear();

        StringBuffer sb = new StringBuffer();
        // Rows are read by column position below, so the order of this select list must match the
        // index used for each getter.
        String sql = String.format(
                " select f_id, f_name, f_createtime, f_type, f_desc, f_shape,f_cloudId,f_vipCloudId, f_webCloudId, f_iscollect,f_heading,f_isMyCreate,f_lon ,f_lat,f_gallery_type,f_fromId ,oriType,oriId, f_tbbh, f_tbmj, f_requestid, f_mj from %s ",
                "basic")
                + sb.toString();
        Log.i("sql", sql);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Gallery gallery = new Gallery();
                gallery.setId(cursor.getString(0));
                gallery.setName(StringUtil.getString(cursor.getString(1), "null", ""));
                String creatTime = cursor.getString(2);
                // A creation time that StringUtil.getLong reads as 0 is treated as a formatted
                // date and converted to epoch milliseconds in the default time zone. If parsing
                // fails, including on null, a fixed fallback value is stored instead.
                if (StringUtil.getLong(creatTime, 0) == 0) {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                Locale.getDefault());
                        Date parse = dateFormat.parse(creatTime);
                        creatTime = String.valueOf(parse.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        creatTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(creatTime);
                gallery.setType(cursor.getString(3));
                gallery.setDesc(cursor.getString(4));
                gallery.setShape(cursor.getString(5));
                gallery.setCloudId(StringUtil.getString(cursor.getString(6), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(7), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(8), "null", ""));
                // Only the value 1 reads as true, and any other integer reads as false.
                gallery.setCollect(cursor.getInt(9) == 1);
                gallery.setGalleryName(cursor.getString(10));
                gallery.setMyCreate(cursor.getInt(11) == 1);
                gallery.setLon(cursor.getDouble(12));
                gallery.setLat(cursor.getDouble(13));
                gallery.setGalleryType(cursor.getInt(14));
                gallery.setFromId(StringUtil.getString(cursor.getString(15), "null", ""));
                gallery.setOriType(cursor.getString(16));
                gallery.setOriId(cursor.getString(17));

                gallery.setTbbh(cursor.getString(18));
                gallery.setTbmj(cursor.getString(19));
                gallery.setRequestId(StringUtil.getString(cursor.getString(20), "null", ""));
                gallery.setMj(cursor.getString(21));

                resultList.add(gallery);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            err.append("getGalleryListFromDb error: ");
            err.append(e.toString());

            LogUtils2.writeCrashLog(context, "getGalleryListFromDb error: " + e.getMessage());

            if (cursor != null)
                cursor.close();
            return false;
        }
        return true;
    }

    /**
     * A null prjNames is rejected with an error. Otherwise the list is cleared before filling, so
     * it never keeps entries from an earlier call.
     */
    public boolean getOldGalleryPrjNames(List<String> prjNames, StringBuffer err) {
        err.setLength(0);
        if (prjNames == null) {
            err.append("getOldGalleryPrjNamesFromDb prjNames cannot be null");
            return false;
        }
        prjNames.clear();

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select distinct f_tasktype from %s where f_gallery_type = '%s'",
                    "basic", 908);
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Null and empty task types are dropped, so the list holds only distinct non-empty
                // names.
                String prjName = StringUtil.getString(cursor.getString(0), "");
                if (!TextUtils.isEmpty(prjName))
                    prjNames.add(prjName);
            }

        } catch (Exception e) {
            e.printStackTrace();
            err.append("getOldGalleryPrjNamesFromDb error: " + e.getMessage());

            LogUtils2.writeCrashLog(context, "getOldGalleryPrjNamesFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    public boolean getXfjbTbs(String prjId, List<Integer> filterStates,
                              List<TaskXfjbTb> xfjbTbList, StringBuffer err) {
        err.setLength(0);
        // A null output list is reported through err. Any other list is cleared first, and on a
        // query error it may hold a partial result.
        if (xfjbTbList == null) {
            err.append("getXfjbTbsFromDb xfjbTbList cannot be null");
            return false;
        }
        xfjbTbList.clear();

        Cursor cursor = null;
        try {
            String sql;
            String[] args = null;
            if (TextUtils.isEmpty(prjId)) {
                // An empty or null filter list, or one that contains 9, disables state filtering
                // and returns every row. Any other list becomes an OR of equality tests on
                // f_task_state.
                if (CollectionUtil.isEmpty(filterStates) || filterStates.contains(9)) {
                    sql = String.format(Locale.getDefault(),
                            "select * from %s",
                            "tb_task_complaint");
                } else {
                    StringBuilder filterStateSql = new StringBuilder();
                    for (Integer state : filterStates) {
                        if (filterStateSql.length() > 0)
                            filterStateSql.append(" or ");
                        filterStateSql.append(" f_task_state = ");
                        // State values are appended straight into the SQL text. Only the project
                        // id is bound as a parameter.
                        filterStateSql.append(state);
                    }
                    sql = String.format(Locale.getDefault(),
                            "select * from %s where %s",
                            "tb_task_complaint",
                            filterStateSql.toString());
                }
            } else {
                args = new String[]{prjId};
                if (CollectionUtil.isEmpty(filterStates) || filterStates.contains(9)) {
                    sql = String.format(Locale.getDefault(),
                            "select * from %s where f_prjid = ?",
                            "tb_task_complaint");
                } else {
                    StringBuilder filterStateSql = new StringBuilder();
                    for (Integer state : filterStates) {
                        if (filterStateSql.length() > 0)
                            filterStateSql.append(" or ");
                        filterStateSql.append(" f_task_state = ");
                        filterStateSql.append(state);
                    }
                    // The parentheses around the state clauses are required: without them AND
                    // binds tighter than OR, so "f_prjid = ? and a or b" would match rows in state
                    // b from every project.
                    sql = String.format(Locale.getDefault(),
                            "select * from %s where f_prjid = ? and (%s)",
                            "tb_task_complaint", filterStateSql.toString());
                }

            }
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                TaskXfjbTb xfjbTb = new TaskXfjbTb();
                // Columns are looked up by name because the query is select *, so column order in
                // tb_task_complaint does not matter here.
                xfjbTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // Every row read here gets bizid "5", regardless of what is stored.
                xfjbTb.setBizid("5");

                xfjbTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xfjbTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xfjbTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xfjbTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xfjbTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xfjbTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                xfjbTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xfjbTb.setJudgeResultImage(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_image")), "null", ""));
                xfjbTb.setJudgeResultInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_inside")), "null", ""));
                xfjbTb.setJudgeResultOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_outside")), "null", ""));
                xfjbTb.setJudgeDescInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_inside")), "null", ""));
                xfjbTb.setJudgeDescOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_outside")), "null", ""));
                xfjbTb.setBuildtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_buildtime")), "null", ""));
                xfjbTb.setAssignerId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigner_id")), "null", ""));
                xfjbTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xfjbTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xfjbTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                xfjbTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                xfjbTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                // Stored integer flags count as true only when equal to 1.
                xfjbTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xfjbTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                xfjbTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xfjbTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));

                xfjbTbList.add(xfjbTb);

            }

        } catch (Exception e) {
            e.printStackTrace();
            err.append("getXfjbTbsFromDb error: " + e.getMessage());

            LogUtils2.writeCrashLog(context, "getXfjbTbsFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Items that are null or have an empty id are skipped silently. The loop stops at the first
     * failing item, and rows written before it stay written because no transaction is opened here.
     */
    public boolean insertLzgdTbs(List<TaskLzgdTb> tbList, boolean force, StringBuffer err) {
        err.setLength(0);
        if (tbList == null)
            return true;

        for (TaskLzgdTb tb : tbList) {
            if (tb == null)
                continue;

            if (TextUtils.isEmpty(tb.getId()))
                continue;

            if (!insertLzgdTb(tb, force, err))
                return false;
        }

        return true;
    }

    public boolean updateJflzPrjCode(String id, String code, StringBuffer err) {
        err.setLength(0);
        // A null id returns true without touching the database.
        if (id == null)
            return true;

        Cursor cursor = null;
        Cursor cursor1 = null;
        try {
            // 确定是prj id 还是 tb id
            String prjId = null;
            String tbId;

            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?",
                    "tb_app_task_lzgd_prj");
            cursor1 = db.rawQuery(sql, new String[]{id});
            if (cursor1.moveToNext()) {
                prjId = id;
            }

            if (TextUtils.isEmpty(prjId)) {
                // Only rows with f_ismain = 1 are considered. Their f_tbid value is then used as
                // the project id for the f_tbbh update.
                sql = String.format(Locale.getDefault(),
                        "select f_tbid from %s where f_id = ? and f_ismain = 1",
                        "tb_app_task_lzgd_zd");
                cursor = db.rawQuery(sql, new String[]{id});
                if (cursor.moveToNext()) {
                    tbId = StringUtil.getString(cursor.getString(0), "null", "");
                    prjId = tbId;
                }
            }

            // The project code is updated only when some project id was resolved. Otherwise only
            // the f_fwbh update below runs.
            if (!TextUtils.isEmpty(prjId)) {
                sql = String.format(Locale.getDefault(),
                        "update %s set f_tbbh = ? where f_id = ?",
                        "tb_app_task_lzgd_prj");
                db.execSQL(sql, new Object[]{StringUtil.getString(code, ""), prjId});
            }

            // This update always runs with the original id, even when that id named a project. If
            // no lzgd row has that f_id, SQLite changes nothing and reports no error.
            sql = String.format(Locale.getDefault(),
                    "update %s set f_fwbh = ? where f_id = ?",
                    "tb_app_task_lzgd_zd");
            db.execSQL(sql, new Object[]{StringUtil.getString(code, ""), id});

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            err.append("updateJflzPrjCode error: ");
            err.append(e.getMessage());

            LogUtils2.writeCrashLog(context, "updateJflzPrjCode error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor1 != null) {
                cursor1.close();
            }
        }

    }

}
