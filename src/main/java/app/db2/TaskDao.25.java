package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;
import app.log.LogUtils2;

/**
 * Reads and writes task projects, task rows and media rows through the shared static database
 * handle. Every public method clears the passed buffer first and reports failure by returning
 * false with a message in it.
 */
public class TaskDao {
    private static SQLiteDatabase db;

    private Media3DTable helper;
    private Context context;
    /**
     * 存色列名称
     */
    private String colorColumn = "f_color";

    /**
     * Inserts the project if its f_id is not stored yet, otherwise updates that row. A null
     * project counts as nothing to save and returns true. A project with a null id fails.
     */
    public boolean saveDczfPrj(TaskDczfPrj prj, boolean isLeader, StringBuffer sb) {
        sb.setLength(0);
        if (prj == null)
            return true;

        if (prj.getId() == null) {
            sb.append("insertDczfPrjToDb id cannot be null");
            return false;
        }

        Cursor cur = null;
        boolean isExist = false;
        // Holds the stored f_ismytask so a non-leader update can write it back unchanged. It stays
        // 0 when the row is new.
        int myTaskFlag = 0;
        try {
            String sql = String.format(Locale.getDefault(), "select f_id, f_ismytask from %s where f_id = ?",
                    "tb_task_dczf_prj");
            cur = db.rawQuery(sql, new String[]{prj.getId()});
            // Only existence and the first row's f_ismytask matter here, because f_id is looked up
            // as a single key.
            if (cur.moveToNext()) {
                isExist = true;
                myTaskFlag = cur.getInt(cur.getColumnIndex("f_ismytask"));
            }

            Object[] args;
            if (!isExist) {
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_xzqdm, f_xzqmc, f_code, " +
                                "f_address, f_desc, f_kgsj, f_kgdl, f_innerresult, " +
                                "f_mj, f_createtime, f_userid, f_sourcetype, f_addredit, " +
                                "f_tbaddress, f_name, f_ismytask, f_level, f_fromid, " +
                                "f_batch) " +
                                "values (?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, " +
                                "?)",
                        "tb_task_dczf_prj");
                // The values follow the column list above one for one, with f_id first. Null
                // strings are passed through StringUtil.getString with "" as the default, and
                // booleans are stored as 1 or 0.
                args = new Object[]{
                        StringUtil.getString(prj.getId(), ""), StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getXzqdm(), ""), StringUtil.getString(prj.getXzqmc(), ""), StringUtil.getString(prj.getCode(), ""),
                        StringUtil.getString(prj.getAddress(), ""), StringUtil.getString(prj.getDesc(), ""), StringUtil.getString(prj.getKgjs(), ""), StringUtil.getString(prj.getKgdl(), ""), StringUtil.getString(prj.getInnerresult(), ""),
                        StringUtil.getString(prj.getArea(), ""), StringUtil.getString(prj.getCreateTime(), ""), StringUtil.getString(prj.getUserid(), ""), prj.getSourceType(), prj.isAddrEdit() ? 1 : 0,
                        StringUtil.getString(prj.getTbAddress(), ""), StringUtil.getString(prj.getPrjName(), ""), prj.isMyTask() ? 1 : 0, prj.getLevel(), StringUtil.getString(prj.getFromId(), ""),
                        StringUtil.getString(prj.getBatch(), "")};
            } else {
                sql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_xzqdm = ?, f_xzqmc = ?, f_code = ?, " +
                                "f_address = ?, f_desc = ?, f_kgsj = ?, f_kgdl = ?, " +
                                "f_innerresult = ?, f_mj = ?, f_createtime = ?, " +
                                "f_userid = ?, f_sourcetype = ?, f_addredit = ?, " +
                                "f_tbaddress = ?, f_name = ?, f_ismytask = ?, " +
                                "f_level = ?, f_fromid = ?, f_batch = ? where f_id = ?",
                        "tb_task_dczf_prj");
                // Same values as the insert minus the leading f_id, which moves to the end to bind
                // the where clause. Only a leader's save overwrites f_ismytask. Otherwise the
                // value read before the write is kept.
                args = new Object[]{
                        StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getXzqdm(), ""), StringUtil.getString(prj.getXzqmc(), ""), StringUtil.getString(prj.getCode(), ""),
                        StringUtil.getString(prj.getAddress(), ""), StringUtil.getString(prj.getDesc(), ""), StringUtil.getString(prj.getKgjs(), ""), StringUtil.getString(prj.getKgdl(), ""),
                        StringUtil.getString(prj.getInnerresult(), ""), StringUtil.getString(prj.getArea(), ""), StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getUserid(), ""), prj.getSourceType(), prj.isAddrEdit() ? 1 : 0,
                        StringUtil.getString(prj.getTbAddress(), ""), StringUtil.getString(prj.getPrjName(), ""), isLeader ? (prj.isMyTask() ? 1 : 0) : myTaskFlag,
                        prj.getLevel(), StringUtil.getString(prj.getFromId(), ""), StringUtil.getString(prj.getBatch(), ""),
                        StringUtil.getString(prj.getId(), "")};
            }
            db.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("insertDczfPrjToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "insertDczfPrjToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cur != null)
                cur.close();
        }

        return true;
    }

    /**
     * The state is formatted into the SQL as an integer and the id is bound. String.valueOf turns
     * a null id into the text "null", so no real row is matched and the call still returns true.
     */
    public boolean updateDczfTjState(int tjState, String dczfTbId, StringBuffer sb) {
        sb.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?",
                    "tb_task_dczf", tjState);
            db.execSQL(sql, new Object[]{String.valueOf(dczfTbId)});
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("updateDczfTjState error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateDczfTjState error: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Fills the passed project from the row with f_bizid "6" and the given f_fromid. If nothing
     * matches, the project is left untouched and true is returned. If several rows match, each one
     * overwrites the fields, so the last row read wins.
     */
    public boolean loadPrjByFromId(String fromId, TaskDczfPrj prj, StringBuffer sb) {
        sb.setLength(0);
        Cursor cur = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = ? and f_fromid = ?", "tb_task_dczf_prj");
            cur = db.rawQuery(sql, new String[]{"6", String.valueOf(fromId)});
            while (cur.moveToNext()) {
                prj.setId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_id")), "null", ""));
                prj.setPrjName(StringUtil.getString(cur.getString(cur.getColumnIndex("f_name")), "null", ""));
                prj.setBizId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_bizid")), "null", ""));
                prj.setXzqdm(StringUtil.getString(cur.getString(cur.getColumnIndex("f_xzqdm")), "null", ""));
                prj.setXzqmc(StringUtil.getString(cur.getString(cur.getColumnIndex("f_xzqmc")), "null", ""));
                prj.setCode(StringUtil.getString(cur.getString(cur.getColumnIndex("f_code")), "null", ""));
                prj.setAddress(StringUtil.getString(cur.getString(cur.getColumnIndex("f_address")), "null", ""));
                prj.setTbAddress(StringUtil.getString(cur.getString(cur.getColumnIndex("f_tbaddress")), "null", ""));
                prj.setAddrEdit(cur.getInt(cur.getColumnIndex("f_addredit")) == 1);
                prj.setDesc(StringUtil.getString(cur.getString(cur.getColumnIndex("f_desc")), "null", ""));
                prj.setKgjs(StringUtil.getString(cur.getString(cur.getColumnIndex("f_kgsj")), "null", ""));
                prj.setKgdl(StringUtil.getString(cur.getString(cur.getColumnIndex("f_kgdl")), "null", ""));
                prj.setInnerresult(StringUtil.getString(cur.getString(cur.getColumnIndex("f_innerresult")), "null", ""));
                prj.setSourceType(cur.getInt(cur.getColumnIndex("f_sourcetype")));
                prj.setArea(StringUtil.getString(cur.getString(cur.getColumnIndex("f_mj")), "null", ""));
                prj.setCreateTime(StringUtil.getString(cur.getString(cur.getColumnIndex("f_createtime")), "null", ""));
                prj.setUserid(StringUtil.getString(cur.getString(cur.getColumnIndex("f_userid")), "null", ""));
                prj.setMyTask(cur.getInt(cur.getColumnIndex("f_ismytask")) == 1);
                prj.setLevel(cur.getInt(cur.getColumnIndex("f_level")));
                prj.setFromId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_fromid")), "null", ""));
                // f_batch is read only when the result has that column, so tables without it still
                // load.
                if (cur.getColumnIndex("f_batch") != -1) {
                    prj.setBatch(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_batch")), "null", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("getXfjbPrjByPrjid error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbPrjByPrjid error: " + e.getMessage());
            return false;
        } finally {
            if (cur != null)
                cur.close();
        }
        return true;
    }

    /**
     * Replaces the list contents with media rows of one type for the given gallery or daily task
     * id. The list is cleared before the query, so on failure it may hold only part of the rows.
     */
    public boolean loadMediaByGalleryId(String galleryOrDailyTaskId, int type, SortType sort, List<Media> medias, StringBuffer sb) {
        sb.setLength(0);
        medias.clear();

        // The getters below read by position, so this column order must stay in step with indexes
        // 0 to 15.
        String sql = String.format("select f_id, f_type, f_time, f_localpath, f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord, f_serverpath ,f_mediatimelength   ,f_mediasize, f_mark ,f_type_type, f_isApply from %s where f_galleryid=? and f_type = %d "
                , "media", type);

        // Any other sort value, null included, adds no order by, and rows come back in whatever
        // order the database returns.
        if (sort == SortType.Asc) {
            sql += (" order by f_time asc");
        } else if (sort == SortType.Desc) {
            sql += (" order by f_time desc");
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryOrDailyTaskId)});
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(0));
                // The id is copied from the argument rather than read, because the query already
                // filters on f_galleryid.
                media.setGalleryOrDailyTaskId(galleryOrDailyTaskId);
                media.setType(cursor.getInt(1));
                media.setTime(cursor.getString(2));
                media.setLocalPath(cursor.getString(3));
                media.setLon(cursor.getDouble(4));
                media.setLat(cursor.getDouble(5));
                media.setAzimuth(cursor.getString(6));
                media.setPitch(cursor.getString(7));
                media.setShape(cursor.getString(8));
                media.setVideorecord(cursor.getString(9));
                media.setServerpath(cursor.getString(10));
                media.setTimeLength(cursor.getInt(11));
                media.setMediaSize(cursor.getInt(12));
                media.setMark(cursor.getInt(13) == 1);
                media.setTypeType(cursor.getInt(14));
                media.setApplied(cursor.getInt(15) == 1);

                medias.add(media);
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            sb.append("getMediaListByGalleryIdFromDb error: ");
            LogUtils2.writeCrashLog(context, "getMediaListByGalleryIdFromDb error: " + e.getMessage());
            sb.append(e.toString());
            return false;
        }
    }

    /**
     * Replaces the list contents with rows whose f_task_state_tj is 0 and whose f_task_state is
     * not 0. A null list is rejected because it cannot be filled.
     */
    public boolean loadDczfTbs(String prjid, List<TaskDczfTb> dczfTbList, StringBuffer sb) {
        sb.setLength(0);

        if (dczfTbList == null) {
            sb.append("getDczfTbsFromDb dczfTbList cannot be null");
            return false;
        }

        dczfTbList.clear();

        Cursor cur = null;
        try {
            // An empty or null project id drops the project filter, so matching rows from every
            // project are returned.
            if (!TextUtils.isEmpty(prjid)) {
                String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ? and f_task_state_tj = %d and f_task_state != %d",
                        "tb_task_dczf", 0, 0);
                cur = db.rawQuery(sql, new String[]{prjid});
            } else {
                String sql = String.format(Locale.getDefault(), "select * from %s where f_task_state_tj = %d and f_task_state != %d",
                        "tb_task_dczf", 0, 0);
                cur = db.rawQuery(sql, null);
            }
            while (cur.moveToNext()) {
                TaskDczfTb tb = new TaskDczfTb();
                tb.setId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_id")), "null", ""));
                // Every row gets business id "6", the same value loadPrjByFromId filters projects
                // by.
                tb.setBizid("6");
                tb.setPrjid(StringUtil.getString(cur.getString(cur.getColumnIndex("f_prjid")), "null", ""));
                tb.setMj(StringUtil.getString(cur.getString(cur.getColumnIndex("f_mj")), "null", ""));
                tb.setShape(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape")), "null", ""));
                tb.setShape1(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape1")), "null", ""));
                tb.setSign(StringUtil.getString(cur.getString(cur.getColumnIndex("f_sign")), "null", ""));
                tb.setCloudId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_requestid")), "null", ""));
                tb.setYjcds(StringUtil.getString(cur.getString(cur.getColumnIndex("f_yjc_ds")), "null", ""));
                tb.setYjcts(StringUtil.getString(cur.getString(cur.getColumnIndex("f_yjc_ts")), "null", ""));
                tb.setYjcmj(StringUtil.getString(cur.getString(cur.getColumnIndex("f_yjc_mj")), "null", ""));
                tb.setZjds(StringUtil.getString(cur.getString(cur.getColumnIndex("f_zj_ds")), "null", ""));
                tb.setZjts(StringUtil.getString(cur.getString(cur.getColumnIndex("f_zj_ts")), "null", ""));
                tb.setZjmj(StringUtil.getString(cur.getString(cur.getColumnIndex("f_zj_mj")), "null", ""));
                tb.setOutresult(StringUtil.getString(cur.getString(cur.getColumnIndex("f_outresult")), "null", ""));
                tb.setResult(StringUtil.getString(cur.getString(cur.getColumnIndex("f_result")), "null", ""));
                tb.setWtlx(StringUtil.getString(cur.getString(cur.getColumnIndex("f_wtlx")), "null", ""));
                tb.setTaskState(cur.getInt(cur.getColumnIndex("f_task_state")));
                tb.setUserid(StringUtil.getString(cur.getString(cur.getColumnIndex("f_userid")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cur.getString(cur.getColumnIndex("f_assigntime")), "null", ""));
                tb.setCreatTime(StringUtil.getString(cur.getString(cur.getColumnIndex("f_createtime")), "null", ""));
                tb.setLastModifyTime(StringUtil.getString(cur.getString(cur.getColumnIndex("f_lastmodifytime")), "null", ""));
                tb.setUploaded(cur.getInt(cur.getColumnIndex("f_isuploaded")) == 1);
                tb.setMyCreate((cur.getInt(cur.getColumnIndex("f_ismycreate")) == 1));
                tb.setOutDescBefore(StringUtil.getString(cur.getString(cur.getColumnIndex("f_descbefore")), "null", ""));
                tb.setOutDateBefore(StringUtil.getString(cur.getString(cur.getColumnIndex("f_datebefore")), "null", ""));
                tb.setOutDescAfter(StringUtil.getString(cur.getString(cur.getColumnIndex("f_descafter")), "null", ""));
                tb.setOutDateAfter(StringUtil.getString(cur.getString(cur.getColumnIndex("f_dateafter")), "null", ""));
                tb.setTjState(cur.getInt(cur.getColumnIndex("f_task_state_tj")));
                // f_shape_g and f_shape_b are read only when present, so tables without those
                // columns still load.
                if (cur.getColumnIndex("f_shape_g") != -1) {
                    tb.setShapeG(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape_g")), "null", ""));
                }
                if (cur.getColumnIndex("f_shape_b") != -1) {
                    tb.setShapeB(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape_b")), "null", ""));
                }

                dczfTbList.add(tb);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("getDczfTbsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getDczfTbsFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cur != null)
                cur.close();
        }
        return true;
    }

    /**
     * Saves each project in order. Null entries and entries with an empty id are skipped. The loop
     * stops at the first failure and leaves its message in the buffer. Projects saved before that
     * stay written, because no transaction wraps the loop.
     */
    public boolean saveDczfPrjs(List<TaskDczfPrj> prjs, boolean isLeader, StringBuffer sb) {
        sb.setLength(0);

        if (prjs == null) {
            return true;
        }

        for (TaskDczfPrj prj : prjs) {
            if (prj != null) {
                if (!TextUtils.isEmpty(prj.getId())) {
                    boolean success = saveDczfPrj(prj, isLeader, sb);
                    if (!success)
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Sets f_drone_state on the row with the given id. The table comes from getTableName, except
     * that an empty or null type always writes to "basic".
     */
    public boolean updateDroneState(String mtType,String tbid,int state, StringBuffer sb){
        sb.setLength(0);
        String sql = "";
        String tableName = getTableName(mtType);
        if(TextUtils.isEmpty(mtType)){
            tableName = "basic";
        }
        try {
            sql = String.format(Locale.getDefault(), "update %s set f_drone_state = %d where f_id = ?",
                    tableName,state);
            db.execSQL(sql, new Object[]{String.valueOf(tbid)});
        }catch (Exception e){
            e.printStackTrace();
            sb.append("updateDroneState: "+e.getMessage());
            LogUtils2.writeCrashLog(context, "updateDroneState error: " + e.getMessage());
            return false;
        }
        return true;
    }

}
