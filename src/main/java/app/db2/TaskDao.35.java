package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data access over one static SQLiteDatabase shared by all instances. Apart from a null gallery in
 * loadGalleryByRequestId, failures are caught and reported as false, with a message in the
 * caller's StringBuffer. Most methods clear that buffer first, so a null buffer throws before any
 * query runs.
 */
public class TaskDao {

    private static TaskDao instance = null;

    private Media3DTable helper;
    private Context context;

    private static SQLiteDatabase db;

    /**
     * Two-step update. The f_tbid of the tb_app_task_lzgd_zd row whose f_id is fwId picks the
     * tb_app_task_lzgd_prj row whose f_status is set. Only the first matching row is read. If no
     * row matches or f_tbid is empty, nothing is written and the method still returns true.
     */
    public boolean updateJflzTbDcStateByFwId(int dcState, String fwId, StringBuffer errorMsg){
        errorMsg.setLength(0);
        Cursor cursor = null;
        try {

            String lzgdTbId = null;

            {
                String sql = String.format(Locale.getDefault(), "select f_tbid from %s where f_id = ?",
                        "tb_app_task_lzgd_zd");
                // A null fwId is bound as the text "null", not as SQL NULL.
                cursor = db.rawQuery(sql, new String[]{String.valueOf(fwId)});
                if (cursor.moveToNext()) {
                    lzgdTbId = StringUtil.getString(cursor.getString(0), "null", "");
                }
            }

            if(!TextUtils.isEmpty(lzgdTbId)){

                // dcState is an int formatted straight into the SQL text; only the id is bound.
                String sql = String.format(Locale.getDefault(), "update %s set f_status = %d where f_id = ?",
                        "tb_app_task_lzgd_prj", dcState);
                db.execSQL(sql, new Object[]{lzgdTbId});
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            errorMsg.append("updateJflzTbDcStateByFwId error: ");
            errorMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "updateJflzTbDcStateByFwId error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * False means either that no row matched or that the query failed. Only a non-empty errorMsg
     * tells the two apart.
     */
    public boolean existsGalleryByFromId(Gallery gallery, StringBuffer errorMsg){
        errorMsg.setLength(0);
        String sql = String.format("select * from %s where f_id=  ?",
                "basic");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(gallery.getFromId())});
            if (cursor.moveToNext()){
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        }catch (Exception ex){
            if(cursor != null){
                cursor.close();
            }
            errorMsg.append("getGalleryByShareIdFromDb error: ");
            errorMsg.append(ex.toString() );
            LogUtils2.writeCrashLog(context, "getGalleryByIDFromDb error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Fills the given gallery from the first basic row with this f_requestid. Columns are read by
     * name, so the column order of select * does not matter. A null gallery throws; an empty
     * requestId returns true and leaves gallery untouched.
     */
    public boolean loadGalleryByRequestId(String requestId, Gallery gallery, StringBuffer errMsg){
        errMsg.setLength(0);
        if(gallery == null){
            throw new NullPointerException("gallery cannot be null!");
        }

        if(TextUtils.isEmpty(requestId)){
            return true;
        }

        Cursor cursor = null;

        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_requestid= ?",
                    "basic");
            cursor = db.rawQuery(sql, new String[]{requestId});
            if (cursor.moveToNext()) {
                gallery.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                gallery.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                String createTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", "");
                // f_createtime is accepted either as epoch milliseconds or as "yyyy-MM-dd
                // HH:mm:ss" text. A value that does not read as a nonzero number is parsed with
                // that pattern in the device's default time zone and replaced by its milliseconds.
                // If parsing fails, the fixed fallback value below is stored instead.
                if(StringUtil.getLong(createTime,0) == 0){
                    try {
                        createTime = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(createTime).getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        createTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(createTime);
                gallery.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                gallery.setSynTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_syntime")), "null", ""));
                gallery.setDeleteTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_deletetime")), "null", ""));
                gallery.setType(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                gallery.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                gallery.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                gallery.setSyn(cursor.getInt(cursor.getColumnIndex("f_issyned")) == 1);
                gallery.setDel(cursor.getInt(cursor.getColumnIndex("f_isdeled")) == 1);
                gallery.setCollect(cursor.getInt(cursor.getColumnIndex("f_iscollect")) == 1);
                gallery.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudId")), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipCloudId")), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webCloudId")), "null", ""));
                gallery.setDrawShape(cursor.getInt(cursor.getColumnIndex("f_isDrawShape")) == 1);
                gallery.setEnableDrawShape(cursor.getInt(cursor.getColumnIndex("f_enableDrawShape")) == 1);

                // On failure this returns false with gallery partly filled. Fields read above are
                // already set from this row, and the ones below keep their old values. The cursor
                // is still closed in finally.
                if (!loadLastPicPath(gallery, errMsg)) {
                    return false;
                }
                gallery.setGalleryName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_GalleryName")), "null", ""));
                gallery.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 1);
                gallery.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                gallery.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                gallery.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromId")), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));

                // Runs after setId so the lookup uses the id just read. It is passed the same
                // errMsg as the other calls.
                gallery.setServerId(StringUtil.getString(getGalleryServerId(gallery.getId(), errMsg), "null", ""));
            }
            // no matching row is not an error
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getGalleryByCloudId error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getGalleryByCloudId error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads only rows with f_type = 1, newest f_time first. The list is cleared before the query,
     * so after a failure it may hold the rows read before the error.
     */
    public boolean loadMediaByGalleryId(String galleryId, List<Media> mediaList, StringBuffer errMsg){
        errMsg.setLength(0);
        mediaList.clear();
        String sql = String.format("select f_id, f_type, f_time, f_localpath, f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord, f_serverpath ,f_mediatimelength   ,f_mediasize, f_mark ,f_type_type, f_isApply from %s where f_galleryid=? and f_type = %d order by f_time desc",
                "media", 1);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            // Indices 0 to 15 follow the order of the select list; changing that list means
            // renumbering these reads.
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(0));
                media.setGalleryOrDailyTaskId(galleryId);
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
                mediaList.add(media);
            }
            cursor.close();
            return true;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            errMsg.append("getPhotoListByGalleryIdFromDb error: ");
            errMsg.append(ex.toString() );
            LogUtils2.writeCrashLog(context, "getPhotoListByGalleryIdFromDb error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Looks up basic rows by the gallery's fromId and fills that same gallery. Columns are read by
     * position, 0 to 23 in select-list order. When several rows match, each one overwrites the
     * fields, so the last row wins. No match leaves gallery unchanged and returns true.
     */
    public boolean loadGalleryByFromId(Gallery gallery, StringBuffer errMsg) {
        errMsg.setLength(0);
        String sql = String.format("select  f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect  ,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId, f_requestid, f_mj from %s where f_fromId=  ?",
                "basic");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(gallery.getFromId())});
            while (cursor.moveToNext()) {
                gallery.setId(cursor.getString(0));
                gallery.setName(cursor.getString(1));
                String createTime = cursor.getString(2);
                // Same createTime handling as in loadGalleryByRequestId. A null f_createtime also
                // ends in the fallback, because parsing it fails.
                if(StringUtil.getLong(createTime,0) == 0){
                    try {
                        createTime = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(createTime).getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        createTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(createTime);
                gallery.setLastModifyTime(cursor.getString(3));
                gallery.setSynTime(cursor.getString(4));
                gallery.setDeleteTime(cursor.getString(5));
                gallery.setType(cursor.getString(6));
                gallery.setDesc(cursor.getString(7));
                gallery.setShape(cursor.getString(8));
                gallery.setSyn(cursor.getInt(9) == 1);
                gallery.setDel(cursor.getInt(10) == 1);
                gallery.setCollect(cursor.getInt(11) == 1);
                gallery.setCloudId(StringUtil.getString(cursor.getString(12), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(13), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(14), "null", ""));
                gallery.setDrawShape(cursor.getInt(15) == 1);
                gallery.setEnableDrawShape(cursor.getInt(16) == 1);
                // An early false here leaves gallery partly overwritten by the current row.
                if (!loadLastPicPath(gallery, errMsg)) {
                    return false;
                }
                gallery.setGalleryName(cursor.getString(17));
                gallery.setMyCreate(cursor.getInt(18) == 1);
                gallery.setLon(cursor.getDouble(19));
                gallery.setLat(cursor.getDouble(20));
                gallery.setFromId(StringUtil.getString(cursor.getString(21), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(22), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(23), "null", ""));

                gallery.setServerId(StringUtil.getString(getGalleryServerId(gallery.getId(), errMsg), "null", ""));
            }
            return true;
        } catch (Exception ex) {
            errMsg.append("getGalleryByShareIdFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, errMsg.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills xcJgTb from tb_task_xmjg by f_id, reading columns by name. A null target is reported
     * as false rather than thrown. When several rows match, the last one wins. No match returns
     * true with xcJgTb unchanged; only an exception reaches the final false.
     */
    public boolean loadXmjgTbById(String xmjgId, TaskXcJgTb xcJgTb, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        if(xcJgTb == null){
            errorMsg.append("getXmjgTbByIdFromDb xcJgTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "tb_task_xmjg");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(xmjgId)});
            while (cursor.moveToNext()) {
                xcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                xcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                xcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                xcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                xcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                xcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                xcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                xcJgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMsg.append("getXmjgTbByIdFromDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "getXmjgTbByIdFromDb error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Writes the tb_task_wjbs_prj row keyed by the project's id. A null project counts as nothing
     * to save and returns true; a null id is rejected with false.
     */
    public boolean saveWjbsPrj(TaskWjbsPrj wjbsPrj, StringBuffer errorMsg){
        errorMsg.setLength(0);
        if(wjbsPrj == null){
            return true;
        }

        if(wjbsPrj.getId() == null){
            errorMsg.append("insertWjbsPrjToDb id cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "tb_task_wjbs_prj");
            cursor = db.rawQuery(sql, new String[]{wjbsPrj.getId()});
            String updateOrInsertSql = "";
            Object[] bindArgs;
            // An existing row with this id is updated in place; otherwise a new row is inserted.
            if (cursor.moveToNext()){
                updateOrInsertSql = String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_name = ?, f_num = ?, f_zl = ?, f_mj = ?, f_stqlx = ?, f_createtime = ?, f_userid = ?, f_comprjid = ? where f_id = ?",
                        "tb_task_wjbs_prj");
                // Argument order must match the placeholders. The id comes last here, for the
                // where clause, but first in the insert below.
                bindArgs = new Object[]{StringUtil.getString(wjbsPrj.getBizId(), ""), StringUtil.getString(wjbsPrj.getPrjName(), ""), StringUtil.getString(wjbsPrj.getPrjNum(), ""), StringUtil.getString(wjbsPrj.getZl(), ""),
                        StringUtil.getString(wjbsPrj.getArea(), ""), StringUtil.getString(wjbsPrj.getStqlx(), ""), StringUtil.getString(wjbsPrj.getCreateTime(), ""), StringUtil.getString(wjbsPrj.getUserid(), ""), StringUtil.getString(wjbsPrj.getXfjbPrjId(), ""),
                        StringUtil.getString(wjbsPrj.getId(), "")};
            }else{
                updateOrInsertSql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_name, f_num, f_zl, f_mj, f_stqlx, f_createtime, f_userid, f_comprjid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "tb_task_wjbs_prj");
                bindArgs = new Object[]{StringUtil.getString(wjbsPrj.getId(), ""), StringUtil.getString(wjbsPrj.getBizId(), ""), StringUtil.getString(wjbsPrj.getPrjName(), ""), StringUtil.getString(wjbsPrj.getPrjNum(), ""), StringUtil.getString(wjbsPrj.getZl(), ""),
                        StringUtil.getString(wjbsPrj.getArea(), ""), StringUtil.getString(wjbsPrj.getStqlx(), ""), StringUtil.getString(wjbsPrj.getCreateTime(), ""), StringUtil.getString(wjbsPrj.getUserid(), ""), StringUtil.getString(wjbsPrj.getXfjbPrjId(), "")};

            }
            db.execSQL(updateOrInsertSql, bindArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMsg.append("insertWjbsPrjToDb error: " + ex.getMessage());
            LogUtils2.writeCrashLog(context, "insertWjbsPrjToDb error: " + ex.getMessage());
            return false;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Sets f_task_state_tj to 5 on the tb_app_task_lzgd_prj row with this id. execSQL reports no
     * row count, so an unknown id still returns true.
     */
    public boolean markJflzTaskSubmitted(String prjId, StringBuffer errMsg) {
        errMsg.setLength(0);
        try {

            String sql = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?",
                    "tb_app_task_lzgd_prj", 5);
            // A null prjId is bound as the text "null".
            db.execSQL(sql, new Object[]{String.valueOf(prjId)});

        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("updateJflzTbYtb error: ");
            errMsg.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, "updateJflzTbYtb error: " + ex.getMessage());
            return false;
        }
        return true;
    }

    // true when any media of the gallery has type 5 or 4
    public boolean hasTypedMedia(String lzgdId, StringBuffer errorMsg){
        // This method does not clear errorMsg itself. A failed load and a list without such media
        // both give false.
        List<Media> mediaList = new ArrayList<>();
        if(loadMediaListByGalleryId(lzgdId, mediaList, errorMsg)){
            for(Media m : mediaList){
                if(m.getType() == 5 || m.getType() == 4){
                    return true;
                }
            }
        }

        return false;
    }
}
