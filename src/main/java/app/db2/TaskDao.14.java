package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes galleries, media and task records in SQLite. Methods report failure by
 * returning false and leave the reason in the StringBuffer they clear on entry.
 */
public class TaskDao {

    /**
     * Static, so every TaskDao instance shares one database handle.
     */
    private static SQLiteDatabase db;
    private Media3DTable helper;
    private Media2DTable taskHelper;
    private String colorColumn = "f_color";
    private Context context;

    /**
     * Copies one server gallery row into gallery, saves it, adds an upload record and reconciles
     * its media with the cloud list. Returns false only when the gallery or a media save fails.
     * tips holds the last message.
     */
    public boolean saveGalleryFromNet(SynGalleryNetBean.RowsBean rowsBean, Gallery gallery, StringBuffer tips) {
        tips.setLength(0);

        String galleryid = rowsBean.getId();

        gallery.setId(galleryid);
        gallery.setDesc(rowsBean.getDesc()); // descriptions
        gallery.setGalleryName(rowsBean.getHeading());
        gallery.setLat(rowsBean.getLat());
        gallery.setLon(rowsBean.getLon());
        gallery.setMj(rowsBean.getMj());
        gallery.setCloudId(StringUtil.getString(rowsBean.getCloudId(), "null", ""));
        gallery.setVipCloudId(StringUtil.getString(rowsBean.getVipCloudId(), "null", ""));

        gallery.setWebCloudId(StringUtil.getString(rowsBean.getMyCloudId(), "null", ""));
        gallery.setRequestId(StringUtil.getString(rowsBean.getRequestId(), "null", ""));
        // Request id fallback order is cloud id, then web cloud id. The VIP cloud id is never
        // used, and the value stays empty when all three are empty.
        if (TextUtils.isEmpty(gallery.getRequestId())) {
            if (!TextUtils.isEmpty(gallery.getCloudId())) {
                gallery.setRequestId(gallery.getCloudId());
            } else if (!TextUtils.isEmpty(gallery.getWebCloudId())) {
                gallery.setRequestId(gallery.getWebCloudId());
            }
        }
        gallery.setName(rowsBean.getName()); // name
        gallery.setShape(rowsBean.getShape());
        gallery.setApply(true);
        gallery.setDrawShape(false);
        gallery.setEnableDrawShape(false);
        gallery.setSyn(true);
        gallery.setType(rowsBean.getType());   // type
        gallery.setCreatTime(rowsBean.getCreatetime());
        // Sync time is the local clock in milliseconds as text, while last-modify time comes from
        // the server row.
        gallery.setSynTime(System.currentTimeMillis() + "");
        gallery.setLastModifyTime(rowsBean.getTime() + "");

        // The gallery row must exist before its upload record and media are written. A failure
        // here returns before either is touched.
        if (!saveAndUpdateGallery(gallery, tips)) {
            return false;
        }

        // 添加上传记录
        UploadRecordBean uploadRecordBean = new UploadRecordBean(gallery.getId(), 1, System.currentTimeMillis() + "", gallery.getId());
        // A failed upload record is reported by toast only and does not stop the sync.
        if (!TaskDao.getInstance(context).addUploadRecord(uploadRecordBean, tips)) {
            Toast.makeText(context, tips.toString(), Toast.LENGTH_SHORT).show();
        }


        //图片连同图集一起同步的逻辑
        List<Media> mediaListFromDb = new ArrayList<>();
        // If this query fails, res is false. Pruning is then skipped, the id check below is
        // skipped too, and every cloud media item is saved again.
        boolean res = queryMediaListByGalleryId(galleryid, mediaListFromDb, tips);

        List<SynGalleryNetBean.RowsBean.ListBean> mediaListFromCloud = rowsBean.getList();
        boolean isFind;

        // The pruning pass runs only when the query succeeded, there is local media, the cloud
        // list is non-null, and there are more local items than cloud items. With 5 local and 3
        // cloud items, every local item whose id is absent from the cloud list is deleted. With 3
        // local and 3 cloud items, nothing is deleted even if the ids all differ. A null cloud
        // list never prunes.
        if (res && mediaListFromDb.size() != 0 && mediaListFromCloud != null && mediaListFromDb.size() > mediaListFromCloud.size()) {
            for (Media mediaFromDb : mediaListFromDb) {
                isFind = false;
                // When the cloud list is empty but not null, the id check is skipped and every
                // local media item falls through to deletion.
                if (mediaListFromCloud.size() != 0) {
                    for (SynGalleryNetBean.RowsBean.ListBean MediaFromCloud : mediaListFromCloud) {
                        if (mediaFromDb.getId().equals(MediaFromCloud.getId())) {
                            isFind = true;
                            break;
                        }
                    }
                    if (isFind) {
                        continue;
                    }
                }

                deleteMediaById(mediaFromDb.getId(), null, mediaFromDb.getGalleryOrDailyTaskId(), false, false, tips);
            }
        }

        if (mediaListFromCloud == null || mediaListFromCloud.size() == 0)
            return true;

        for (SynGalleryNetBean.RowsBean.ListBean mediaFromCloud : mediaListFromCloud) {

            isFind = false;

            // Media already stored locally under the same id is skipped, so existing local rows
            // are never overwritten by cloud data here.
            if (res && mediaListFromDb.size() != 0) {
                for (Media MediaFromDb : mediaListFromDb) {
                    if (MediaFromDb.getId().equals(mediaFromCloud.getId())) {
                        isFind = true;
                        break;
                    }
                }
                if (isFind) {
                    continue;
                }
            }


            Media media = new Media();
            media.setType(mediaFromCloud.getType());
            // Media created here exists only on the server, so it has no local file yet.
            media.setLocalPath("");
            media.setLat(mediaFromCloud.getLat());
            media.setLon(mediaFromCloud.getLon());
            media.setTime(mediaFromCloud.getTime());
            media.setId(mediaFromCloud.getId());
            media.setGalleryOrDailyTaskId(mediaFromCloud.getGalleryid());
            media.setAzimuth(mediaFromCloud.getAzimuth());
            String ePath = StringUtil.getString(mediaFromCloud.getServerpath(), "");
            String url = StringUtil.getString(mediaFromCloud.getDownloadUrl(), "");
            // A non-empty download URL takes precedence over the server path.
            if (!TextUtils.isEmpty(url)) {
                media.setServerpath(url);
            } else {
                media.setServerpath(ePath);
            }
            media.setShape(mediaFromCloud.getShape());
            media.setTimeLength(mediaFromCloud.getMediatimelength());
            media.setPitch(mediaFromCloud.getPitch());
            media.setMediaSize(mediaFromCloud.getMediasize());
            media.setVideorecord(mediaFromCloud.getVideorecord());
            // The server sends mark as an int, and only 1 counts as marked.
            media.setMark(mediaFromCloud.getMark() == 1);

            // The first failed media save aborts with false. The gallery, the upload record and
            // any media saved before it stay written.
            if (!saveMedia(media, tips)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Resets load state on helper only. taskHelper is left as is.
     */
    public void release() {
        if (helper != null)
            helper.resetLoadStates();
    }

    /**
     * Clears mediaList and errTips on entry. On any exception it closes the cursor, fills errTips,
     * logs and returns false, and mediaList may then hold the rows read so far.
     */
    public boolean loadMediaListByGalleryId(String galleryId, List<Media> mediaList, StringBuffer errTips) {
        errTips.setLength(0);
        mediaList.clear();

        // Only rows with f_isApply = 0 are loaded, newest first by f_time. That makes setApplied
        // below always false for these rows.
        String sql = String.format("select * from %s where f_galleryid=? and f_isApply = 0 order by f_time desc", "media");
        Cursor cursor = null;
        try {
            // String.valueOf turns a null id into the text "null", which then matches only rows
            // stored with that text.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            while (cursor.moveToNext()) {
                Media media = new Media();

                media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                // The gallery id is taken from the argument, not read back from the row.
                media.setGalleryOrDailyTaskId(galleryId);
                media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                media.setMediaSize(cursor.getInt(cursor.getColumnIndex("f_mediasize")));
                media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_type_type")));
                media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);

                // Each helper that is set adds its own columns from the same cursor row. Both
                // receive errTips.
                if (helper != null) {
                    helper.fillMediaFrom3DCursor(cursor, media, errTips);
                }
                if (taskHelper != null) {
                    taskHelper.fillMediaFrom2DCursor(cursor, media, errTips);
                }

                mediaList.add(media);
            }

            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }

            errTips.append("getMediaListByGalleryIdFromDb error: ");
            errTips.append(e.toString());
            LogUtils2.writeCrashLog(context, "getMediaListByGalleryIdFromDb error: " + e.getMessage());
            return false;
        }
        return true;
    }


    public boolean getAllTaskNames(List<TaskNameBean> nameList, StringBuffer errTips) {
        errTips.setLength(0);
        if (nameList == null) {
            errTips.append("名称集合为初始化！");
            return false;
        }
        nameList.clear();


        Cursor cursor = null;
        // Only task types of gallery type 908 are listed, each once.
        String sql = "select distinct f_tasktype from basic where f_gallery_type = '908'";
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("f_tasktype"));

                boolean choose = false;

                // Every name starts unselected.
                TaskNameBean nameBean = new TaskNameBean(choose, name);
                nameList.add(nameBean);
            }

            cursor.close();
        } catch (Exception e) {
            errTips.append("getAllTaskNames:" + e.getMessage());
            LogUtils2.writeCrashLog(context, "getAllTaskTypes error: " + e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }

        return true;
    }

    /**
     * 获取所有的批次
     *
     * @param batchList 获取到的集合
     * @param errTips   错误日志
     * @return 是否查询成功
     */
    public boolean getLzgdBatchList(List<BatchFilterBean> batchList, StringBuffer errTips) {
        errTips.setLength(0);
        if (batchList == null) {
            errTips.append("getLzgdBatchList error: getLzgdBatchList cannot be null");
            return false;
        }
        batchList.clear();

        // Only projects with f_bizid -7 are read.
        String sql = String.format(Locale.getDefault(), "select f_sjpc from %s where f_bizid = '%s'", "tb_app_task_lzgd_prj", "-7");

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {

                String batch = cursor.getString(0);
                batch = StringUtil.getStringIgnoreCase(batch, "null", "");

                BatchFilterBean batchBean;
                // Rows with an empty batch are grouped under "其他".
                if (!TextUtils.isEmpty(batch)) {
                    batchBean = new BatchFilterBean(batch, false);
                } else {
                    batchBean = new BatchFilterBean("其他", false);
                }

                // Linear de-duplication keeps the first-seen order of batches.
                boolean isFind = false;
                for (BatchFilterBean batchFilterBean : batchList) {
                    if (batchBean.getBatch().equals(batchFilterBean.getBatch())) {
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    batchList.add(batchBean);
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            errTips.append("getLzgdBatchList error: ");
            errTips.append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getLzgdBatchList error: " + e.getMessage());
            return false;
        }
        return true;
    }


    public boolean getUploadXcjgPrjs(int flag, List<TaskXcJgPrj> xcjgPrjList, StringBuffer errTips) {
        errTips.setLength(0);
        if (xcjgPrjList == null) {
            errTips.append("getUploadXmjgPrjsFromDb xcjgPrjList cannot be null");
            return false;
        }
        xcjgPrjList.clear();

        List<TaskXcJgTb> xfjbTbList = new ArrayList<>();
        // Not-yet-uploaded spots are those with status 1 or 3. Any other flag loads status 2.
        if (flag == TaskUploadActivity.WEI_UPLOAD) {
            List<Integer> statusList = new ArrayList<>();
            statusList.add(1);
            statusList.add(3);
            if (!getXmjgTbsFromDb(null, statusList, xfjbTbList, errTips)) {
                return false;
            }
        } else {
            if (!loadXmjgTbs(null, 2, xfjbTbList, errTips)) {
                return false;
            }
        }

        for (TaskXcJgTb xfjbTb : xfjbTbList) {
            boolean isFind = false;
            // Each project is looked up once, in the order its first spot appears.
            for (TaskXcJgPrj xfjbPrj : xcjgPrjList) {
                if (xfjbPrj.getId().equals(xfjbTb.getPrjid())) {
                    isFind = true;
                }
            }
            if (!isFind) {
                TaskXcJgPrj prj = new TaskXcJgPrj();
                // A failed lookup aborts with the list partly filled. A lookup that leaves the id
                // empty is skipped without error.
                if (!getXmjgPrjByPrjid(xfjbTb.getPrjid(), prj, errTips)) {
                    return false;
                }
                if (!TextUtils.isEmpty(prj.getId())) {
                    xcjgPrjList.add(prj);
                }
            }
        }
        return true;
    }

    public boolean getUploadXfjbPrjs(int flag, List<TaskXfjbPrj> xfjbPrjList, StringBuffer errTips) {
        errTips.setLength(0);
        if (xfjbPrjList == null) {
            errTips.append("getUploadXfjbPrjsFromDb xfjbPrjList cannot be null");
            return false;
        }
        xfjbPrjList.clear();

        List<TaskXfjbTb> xfjbTbList = new ArrayList<>();
        // Not-yet-uploaded maps to status 1. Any other flag maps to status 2.
        if (!loadXfjbTbs(null, flag == TaskUploadActivity.WEI_UPLOAD ? 1 : 2, xfjbTbList, errTips)) {
            return false;
        }

        for (TaskXfjbTb xfjbTb : xfjbTbList) {
            boolean isFind = false;
            for (TaskXfjbPrj xfjbPrj : xfjbPrjList) {
                if (xfjbPrj.getId().equals(xfjbTb.getPrjid())) {
                    isFind = true;
                }
            }
            if (!isFind) {
                TaskXfjbPrj prj = new TaskXfjbPrj();
                // A failed lookup aborts with the list partly filled. A project with an empty id
                // is skipped.
                if (!loadXfjbPrjById(xfjbTb.getPrjid(), prj, errTips)) {
                    return false;
                }
                if (!TextUtils.isEmpty(prj.getId())) {
                    xfjbPrjList.add(prj);
                }
            }
        }
        return true;
    }

    public boolean saveAndUpdateGallery(Gallery gallery, StringBuffer errTips) {
        errTips.setLength(0);

        String sql;
        Cursor cursor = null;
        boolean res;
        try {
            // Insert-or-update keyed on f_id. The cursor only answers whether a row exists and is
            // closed right after.
            sql = String.format("select * from %s where f_id = ?", "basic");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(gallery.getId())});
            res = cursor.moveToNext();
            cursor.close();
            int isEnable = gallery.isEnableDrawShape() ? 1 : 0;
            if (!res) {
                // The 35 columns and the 35 placeholders must stay in the same order as the
                // argument array below. Booleans are stored as 1 or 0.
                sql = String.format(Locale.getDefault(), "insert into %s(f_id, f_name, f_createtime, f_lastmodifytime, f_syntime,"
                                + "f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled,f_iscollect,f_cloudId,f_vipCloudId, f_webCloudId,"
                                + "f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId, f_isDrawShape,f_enableDrawShape,f_gallery_type"
                                + ",f_tbbh,f_tbmj,f_xzqdm,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx,f_isapply, f_requestid, f_mj)"
                                + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
                                + ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ",
                        "basic");
                // String.valueOf writes the text "null" for a null field. The other string columns
                // go through StringUtil.getString with an empty default.
                db.execSQL(sql, new Object[]{String.valueOf(gallery.getId()),
                        String.valueOf(gallery.getName()), String.valueOf(gallery.getCreatTime()), String.valueOf(gallery.getLastModifyTime()),
                        String.valueOf(gallery.getSynTime()), String.valueOf(gallery.getDeleteTime()), String.valueOf(gallery.getType()),
                        String.valueOf(gallery.getDesc()), String.valueOf(gallery.getShape()), gallery.isSyn() ? 1 : 0,
                        gallery.isDel() ? 1 : 0, gallery.isCollect() ? 1 : 0,
                        StringUtil.getString(gallery.getCloudId(), ""),
                        StringUtil.getString(gallery.getVipCloudId(), ""),
                        StringUtil.getString(gallery.getWebCloudId(), ""),
                        String.valueOf(gallery.getGalleryName()), gallery.isMyCreate() ? 1 : 0,
                        gallery.getLon(), gallery.getLat(),
                        StringUtil.getString(gallery.getFromId(), ""),
                        gallery.isDrawShape() ? 1 : 0, isEnable,
                        String.valueOf(gallery.getGalleryType()),
                        StringUtil.getString(gallery.getTbbh(), ""),
                        StringUtil.getString(gallery.getTbmj(), ""),
                        StringUtil.getString(gallery.getXzqdm(), ""),
                        StringUtil.getString(gallery.getXzqmc(), ""),
                        StringUtil.getString(gallery.getTaskType(), ""),
                        StringUtil.getString(gallery.getAssigntime(), ""),
                        gallery.getStatu(),
                        StringUtil.getString(gallery.getTaskName(), ""),
                        StringUtil.getString(gallery.getTblx(), ""),
                        gallery.isApply() ? 1 : 0,
                        StringUtil.getString(gallery.getRequestId(), ""),
                        StringUtil.getString(gallery.getMj(), "")});
                // Only the statement with its placeholders is logged, not the bound values.
                Log.i("haha", "synSaveAndUpdateGalleryFromDb: " + sql);
            } else {
                // Sets 34 columns. The id is the last argument because it binds the where clause.
                sql = String.format(Locale.getDefault(), "update %s set  f_name=?, f_createtime=?,f_lastmodifytime=?,f_syntime=?,"
                                + "f_deletetime=?, f_type=?, f_desc=?,f_shape=?,f_issyned=?,f_isdeled=?, f_iscollect=?,"
                                + " f_cloudId=?, f_vipCloudId=?, f_webCloudId=?,f_GalleryName=?,"
                                + "f_isMyCreate=? ,f_lon =?,f_lat =? ,f_fromId=?, "
                                + "f_isDrawShape = ?,f_enableDrawShape = ? ,f_gallery_type=?,"
                                + "f_tbbh=?,f_tbmj=?,f_xzqdm=?,f_xzqmc=?,"
                                + "f_tasktype=?,f_assigntime=?,f_state=?,f_taskname=?,f_tblx=?,f_isapply=?, f_requestid=?, f_mj=?  "
                                + " where f_id = ?",
                        "basic");
                db.execSQL(sql, new Object[]{
                        String.valueOf(gallery.getName()), String.valueOf(gallery.getCreatTime()), String.valueOf(gallery.getLastModifyTime()),
                        String.valueOf(gallery.getSynTime()),
                        String.valueOf(gallery.getDeleteTime()), String.valueOf(gallery.getType()), String.valueOf(gallery.getDesc()), String.valueOf(gallery.getShape()), gallery.isSyn() ? 1 : 0,
                        gallery.isDel() ? 1 : 0, gallery.isCollect() ? 1 : 0,
                        StringUtil.getString(gallery.getCloudId(), ""),
                        StringUtil.getString(gallery.getVipCloudId(), ""),
                        StringUtil.getString(gallery.getWebCloudId(), ""),
                        String.valueOf(gallery.getGalleryName()),
                        gallery.isMyCreate() ? 1 : 0, gallery.getLon(), gallery.getLat(), StringUtil.getString(gallery.getFromId(), ""), gallery.isDrawShape() ? 1 : 0, isEnable,
                        String.valueOf(gallery.getGalleryType()),
                        StringUtil.getString(gallery.getTbbh(), ""),
                        StringUtil.getString(gallery.getTbmj(), ""),
                        StringUtil.getString(gallery.getXzqdm(), ""),
                        StringUtil.getString(gallery.getXzqmc(), ""),
                        StringUtil.getString(gallery.getTaskType(), ""),
                        StringUtil.getString(gallery.getAssigntime(), ""),
                        gallery.getStatu(), StringUtil.getString(gallery.getTaskName(), ""),
                        StringUtil.getString(gallery.getTblx(), ""),
                        gallery.isApply() ? 1 : 0,
                        StringUtil.getString(gallery.getRequestId(), ""),
                        StringUtil.getString(gallery.getMj(), ""),
                        String.valueOf(gallery.getId())});
                Log.i("haha", "synSaveAndUpdateGalleryFromDb: " + sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            errTips.append("saveAndUpdateGalleryFromDb error: ");
            errTips.append(e.toString());
            LogUtils2.writeCrashLog(context, "saveAndUpdateGalleryFromDb error: " + e.getMessage());
            return false;
        }

        return true;
    }

}
