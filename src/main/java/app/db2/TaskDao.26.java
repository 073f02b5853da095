package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes survey project and parcel rows plus gallery media. The database handle is
 * static, so every instance shares one connection.
 */
public class TaskDao {
    private static final String TABLE_MEDIA = "media";
    private static final String TABLE_XF_DCZF_PRJ = "tb_task_dczf_prj";
    private static final String TABLE_XF_DCZF_TB = "tb_task_dczf";

    private static SQLiteDatabase db;
    private String colorColumn = "f_color";
    private Context context;
    private Media3DTable helper;
    private Media2DTable taskHelper;

    /**
     * Fills the caller's bean from the project row with this id and f_bizid 6. Returns true even
     * when no row matches, and the bean is then left as it was. Returns false only when the query
     * or a column read throws, and the reason is then in errorInfo.
     */
    public boolean loadPrjById(String prjid, TaskDczfPrj bean, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        Cursor cursor = null;
        try {
            String query = String.format(Locale.getDefault(), "select * from %s where f_bizid = ? and f_id = ?", TABLE_XF_DCZF_PRJ);
            cursor = db.rawQuery(query, new String[]{"6", String.valueOf(prjid)});
            // If more than one row matched, each later row overwrites the bean, so the last row
            // wins.
            while (cursor.moveToNext()) {
                bean.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                bean.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                bean.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                bean.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                bean.setXzqmc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                bean.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_code")), "null", ""));
                bean.setAddress(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_address")), "null", ""));
                bean.setTbAddress(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbaddress")), "null", ""));
                bean.setAddrEdit(cursor.getInt(cursor.getColumnIndex("f_addredit")) == 1);
                bean.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                bean.setKgjs(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                bean.setKgdl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_kgdl")), "null", ""));
                bean.setInnerresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_innerresult")), "null", ""));
                bean.setSourceType(cursor.getInt(cursor.getColumnIndex("f_sourcetype")));
                bean.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                bean.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                bean.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                bean.setMyTask(cursor.getInt(cursor.getColumnIndex("f_ismytask")) == 1);
                bean.setLevel(cursor.getInt(cursor.getColumnIndex("f_level")));
                bean.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
                // The batch column may be missing from the table. getColumnIndex then returns -1,
                // and the batch is left untouched instead of failing the whole load.
                if (cursor.getColumnIndex("f_batch") != -1) {
                    bean.setBatch(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_batch")), "null", ""));
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getXfjbPrjByPrjid error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXfjbPrjByPrjid error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Replaces the caller's list with the media of one gallery, newest f_time first. The ordering
     * compares f_time as stored. If a read fails partway, the list keeps the items added before
     * the failure and false is returned.
     */
    public boolean loadMediaListByGalleryId(String galleryId, List<Media> mediaList, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        mediaList.clear();
        String query = String.format("select * from %s where f_galleryid=? order by f_time desc", TABLE_MEDIA);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(galleryId)});
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                media.setGalleryOrDailyTaskId(galleryId);
                media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                media.setAltitude(cursor.getDouble(cursor.getColumnIndex("f_altitude")));
                media.setYuntai(cursor.getDouble(cursor.getColumnIndex("f_yuntai")));
                media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                media.setMediaSize(cursor.getInt(cursor.getColumnIndex("f_mediasize")));
                media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_type_type")));
                media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);

                // Both helpers read extra columns from the row the cursor is on now. They must run
                // before the next moveToNext, and either may append to errorInfo.
                if (helper != null) {
                    helper.loadMediaExtras(cursor, media, errorInfo);
                }
                if (taskHelper != null) {
                    taskHelper.loadMediaDetails(cursor, media, errorInfo);
                }

                mediaList.add(media);
            }
            // The cursor is closed here on success and in the catch on failure, because this
            // method has no finally block.
            cursor.close();
            return true;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            errorInfo.append("getMediaListByGalleryIdFromDb error: ");
            errorInfo.append(e.toString());
            LogUtils2.writeCrashLog(context, "getMediaListByGalleryIdFromDb error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Counts projects with f_bizid 6 that have at least one parcel row with f_ismycreate 0.
     * Returns -1 if the query throws. A count query always yields one row, so otherwise the result
     * is 0 or more.
     */
    public int getDczfPrjSize(StringBuffer errorInfo) {
        errorInfo.setLength(0);
        Cursor cursor = null;
        int result = -1;
        try {
            // The constant values are put into the SQL text by format instead of being bound. Only
            // literals are inserted, never caller input.
            String query = String.format(Locale.getDefault(), "select count(*) as result " +
                            " from %s where f_bizid = '%s' and f_id in (select f_prjid from %s where f_ismycreate = 0)",
                    TABLE_XF_DCZF_PRJ, "6", TABLE_XF_DCZF_TB);
            cursor = db.rawQuery(query, null);
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            errorInfo.append("getXfDczfPrjSize error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, errorInfo.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Inserts the parcel, or merges it into the stored row with the same f_id. A null parcel is
     * treated as nothing to do and returns true. A null id returns false without touching the
     * database.
     */
    public boolean insertDczfTb(TaskDczfTb tb, boolean isCloudData, StringBuffer errorInfo) {
        errorInfo.setLength(0);

        String insertSql = null;
        String updateSql = null;
        Object[] bindArgs = null;

        if (tb == null) {
            return true;
        } else if (tb.getId() == null) {
            errorInfo.append("insertDczfTbToDb id cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            // Holds the stored row's values for the merge below. Its bizid is set to 6, not read
            // from the cursor.
            TaskDczfTb temp = new TaskDczfTb();

            String query = String.format(Locale.getDefault(), "select * from %s where f_id = ?", TABLE_XF_DCZF_TB);
            cursor = db.rawQuery(query, new String[]{tb.getId()});

            boolean isExist = false;
            if (cursor.moveToNext()) {
                isExist = true;
                temp.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                temp.setBizid("6");
                temp.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                temp.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                temp.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                temp.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                temp.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                temp.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                temp.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                temp.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                temp.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                temp.setYjcds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")), "null", ""));
                temp.setYjcts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")), "null", ""));
                temp.setYjcmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")), "null", ""));
                temp.setZjds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")), "null", ""));
                temp.setZjts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")), "null", ""));
                temp.setZjmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")), "null", ""));
                temp.setOutresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")), "null", ""));
                temp.setResult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                temp.setWtlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")), "null", ""));
                temp.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                temp.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                temp.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                temp.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                temp.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                temp.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                temp.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                temp.setOutDescBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")), "null", ""));
                temp.setOutDateBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")), "null", ""));
                temp.setOutDescAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")), "null", ""));
                temp.setOutDateAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")), "null", ""));
                temp.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));


                // These columns may be missing from the table. They are read only when present,
                // otherwise temp keeps its defaults.
                if (cursor.getColumnIndex("f_task_to_task_from_type") != -1) {
                    temp.setTask2TaskfromType(cursor.getInt(cursor.getColumnIndex("f_task_to_task_from_type")));
                    temp.setTask2Taskorgid(cursor.getString(cursor.getColumnIndex("f_task_to_task_orgid")));
                }
                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    temp.setShapeG(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }
                if (cursor.getColumnIndex("f_shape_b") != -1) {
                    temp.setShapeB(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                }
            }
            // The insert needs 33 placeholders. bindArgs must follow the column list one to one,
            // so add or move a column in both places together.
            if (!isExist) {
                // insert
                insertSql = String.format(Locale.getDefault(), "insert " +
                                "into %s (f_id, f_prjid, f_mj, f_shape, f_shape1, f_sign, " +
                                "f_cloudid, f_vipcloudid, f_webcloudid, f_yjc_ds, f_yjc_ts, f_yjc_mj, " +
                                "f_zj_ds, f_zj_ts, f_zj_mj, f_outresult, f_result, f_wtlx, f_task_state, " +
                                "f_userid, f_createtime, f_assigntime, f_ismycreate, f_descbefore, " +
                                "f_datebefore, f_descafter, f_dateafter, f_task_state_tj, " +
                                "f_requestid,f_task_to_task_from_type,f_task_to_task_orgid, f_shape_g, f_shape_b) " +
                                "values (?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, " + "?, ?, ?, ?, ?)",
                        TABLE_XF_DCZF_TB);
                bindArgs = new Object[]{
                        StringUtil.getString(tb.getId(), ""), StringUtil.getString(tb.getPrjid(), ""),
                        StringUtil.getString(tb.getMj(), ""), StringUtil.getString(tb.getShape(), ""),
                        StringUtil.getString(tb.getShape1(), ""), StringUtil.getString(tb.getSign(), ""),
                        StringUtil.getString(tb.getCloudId(), ""), StringUtil.getString(tb.getVipCloudId(), ""),

                        StringUtil.getString(tb.getWebCloudId(), ""), StringUtil.getString(tb.getYjcds(), ""),
                        StringUtil.getString(tb.getYjcts(), ""),

                        StringUtil.getString(tb.getYjcmj(), ""), StringUtil.getString(tb.getZjds(), ""),
                        StringUtil.getString(tb.getZjts(), ""), StringUtil.getString(tb.getZjmj(), ""),
                        StringUtil.getString(tb.getOutresult(), ""), StringUtil.getString(tb.getResult(), ""),
                        StringUtil.getString(tb.getWtlx(), ""), tb.getTaskState(),
                        StringUtil.getString(tb.getUserid(), ""), StringUtil.getString(tb.getCreatTime(), ""),
                        StringUtil.getString(tb.getAssigntime(), ""), (tb.isMyCreate() ? 1 : 0),
                        StringUtil.getString(tb.getOutDescBefore(), ""), StringUtil.getString(tb.getOutDateBefore(), ""),
                        StringUtil.getString(tb.getOutDescAfter(), ""), StringUtil.getString(tb.getOutDateAfter(), ""),
                        tb.getTjState(), StringUtil.getString(tb.getRequestId(), ""),
                        tb.getTask2TaskfromType(),
                        StringUtil.getString(tb.getTask2Taskorgid(), ""),
                        StringUtil.getString(tb.getShapeG(), ""), StringUtil.getString(tb.getShapeB(), "")
                };
            } else {
                // These flags compare new and stored values with null treated as empty. So null
                // and "" count as equal, and neither counts as a change.
                boolean shapeDiff = !StringUtil.getString(tb.getShape(), "").equals(StringUtil.getString(temp.getShape(), ""));
                boolean shape1Diff = !StringUtil.getString(tb.getShape1(), "").equals(StringUtil.getString(temp.getShape1(), ""));
                boolean mjDiff = !StringUtil.getString(tb.getMj(), "").equals(StringUtil.getString(temp.getMj(), ""));
                boolean sgDiff = !StringUtil.getString(tb.getShapeG(), "").equals(StringUtil.getString(temp.getShapeG(), ""));
                boolean sbDiff = !StringUtil.getString(tb.getShapeB(), "").equals(StringUtil.getString(temp.getShapeB(), ""));

                // update
                updateSql = String.format(Locale.getDefault(), "update %s set " +
                                "f_prjid = ?, f_mj = ?, f_shape = ?, f_shape1 = ?, f_sign = ?, f_cloudid = ?, f_vipcloudid = ?, " +
                                "f_webcloudid = ?, f_yjc_ds = ?, f_yjc_ts = ?, f_yjc_mj = ?, f_zj_ds = ?, f_zj_ts = ?, f_zj_mj = ?, " +
                                "f_outresult = ?, f_result = ?, f_wtlx = ?, f_task_state = ?, f_userid = ?, f_createtime = ?, f_assigntime = ?, f_ismycreate = ?," +
                                "f_descbefore = ?, f_datebefore = ?, f_descafter = ?, f_dateafter = ?, f_task_state_tj = ?, f_requestid = ?," +
                                "f_shape_g = ?, f_shape_b = ? " +
                                "where f_id = ?",
                        TABLE_XF_DCZF_TB);
                // The order must match the SET list, with the id last for the WHERE. Cloud data
                // overwrites the merged fields. Local edits keep the stored sign, task state,
                // before/after descriptions and tj state. The area rule for local data, worked
                // through: shape changed gives the new area; else shape1 changed keeps the stored
                // area; else an area change gives the new area; else the stored area. For example,
                // stored 12.5 with new 13.0 and only shape1 changed writes 12.5.
                bindArgs = new Object[]{
                        StringUtil.getString(tb.getPrjid(), ""),
                        StringUtil.getString(isCloudData ? tb.getMj() : shapeDiff ? tb.getMj() : shape1Diff ? temp.getMj() : mjDiff ? tb.getMj() : temp.getMj(), ""),
                        StringUtil.getString(tb.getShape(), ""),
                        StringUtil.getString(isCloudData ? tb.getShape1() : shapeDiff ? tb.getShape1() : temp.getShape1(), ""),
                        StringUtil.getString(isCloudData ? tb.getSign() : temp.getSign(), ""),
                        StringUtil.getString(isCloudData ? tb.getCloudId() : shapeDiff ? tb.getCloudId() : temp.getCloudId(), ""),
                        StringUtil.getString(isCloudData ? tb.getVipCloudId() : shapeDiff ? tb.getVipCloudId() : temp.getVipCloudId(), ""),

                        StringUtil.getString(tb.getWebCloudId(), ""), StringUtil.getString(tb.getYjcds(), ""),
                        StringUtil.getString(tb.getYjcts(), ""),

                        StringUtil.getString(tb.getYjcmj(), ""), StringUtil.getString(tb.getZjds(), ""),
                        StringUtil.getString(tb.getZjts(), ""), StringUtil.getString(tb.getZjmj(), ""),
                        StringUtil.getString(tb.getOutresult(), ""), StringUtil.getString(tb.getResult(), ""),
                        StringUtil.getString(tb.getWtlx(), ""), (isCloudData ? tb.getTaskState() : temp.getTaskState()),
                        StringUtil.getString(tb.getUserid(), ""), StringUtil.getString(tb.getCreatTime(), ""),
                        StringUtil.getString(tb.getAssigntime(), ""), (tb.isMyCreate() ? 1 : 0),

                        StringUtil.getString(isCloudData ? tb.getOutDescBefore() : temp.getOutDescBefore(), ""),
                        StringUtil.getString(tb.getOutDateBefore(), ""),
                        StringUtil.getString(isCloudData ? tb.getOutDescAfter() : temp.getOutDescAfter(), ""),
                        StringUtil.getString(tb.getOutDateAfter(), ""), (isCloudData ? tb.getTjState() : temp.getTjState()),
                        StringUtil.getString(isCloudData ? tb.getRequestId() : shapeDiff ? tb.getRequestId() : temp.getRequestId(), ""),
                        StringUtil.getString(isCloudData ? tb.getShapeG() : sgDiff ? tb.getShapeG() : temp.getShapeG(), ""),
                        StringUtil.getString(isCloudData ? tb.getShapeB() : sbDiff ? tb.getShapeB() : temp.getShapeB(), ""),
                        StringUtil.getString(tb.getId(), "")};

                // When only shape1 changed locally, the stored area is passed on to the project.
                // Anything that call writes to errorInfo stays there, but this method still goes
                // on to run the update.
                if (!isCloudData) {
                    if (!shapeDiff && shape1Diff) {
                        updateDczfPrjMj(tb.getPrjid(), StringUtil.getString(temp.getMj(), ""), errorInfo);
                    }
                }

                // Gives the caller's parcel the same request id that the update writes, so the
                // object matches the stored row afterwards.
                tb.setRequestId(StringUtil.getString(isCloudData ? tb.getRequestId() : shapeDiff ? tb.getRequestId() : temp.getRequestId(), ""));
            }

            // Logs only the SQL text, not the bound values.
            Log.i("haha", "insertDczfTbToDb: " +(insertSql != null ? insertSql : updateSql));

            // Exactly one of the two statements is set at this point. The update does not write
            // the task-to-task columns, so those keep the values they got on insert. Neither
            // statement writes f_isuploaded.
            db.execSQL(insertSql != null ? insertSql : updateSql, bindArgs);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("insertDczfTbToDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "insertDczfTbToDb error: " + e.getMessage());
        } finally {
            // The lookup cursor stays open during execSQL and is closed only here.
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

}
