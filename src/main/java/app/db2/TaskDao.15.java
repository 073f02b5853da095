package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Locale;
import app.log.LogUtils2;

public class TaskDao {
    private Context context;
    private Media3DTable helper;
    private static SQLiteDatabase database;

    public boolean saveMedia(Media m, StringBuffer failReason) {
        // Cleared first, so after the call it holds only this call's reason, and stays empty on
        // success.
        failReason.setLength(0);
        try {
            // The size is only filled in when it is still zero and a local path is set; integer
            // division by 1024 truncates, so 5000 gives 4.
            if (m.getMediaSize() == 0 && m.getLocalPath() != null && !m.getLocalPath().equals("")) {
                m.setMediaSize(FileUtil.getFileSize(m.getLocalPath()) / 1024);
            }
            // Deleting any row with this f_id before inserting means repeated saves of the same
            // media leave a single row.
            String sql = "delete from media where f_id = ?";
            database.execSQL(sql, new Object[]{String.valueOf(m.getId())});
            // The column list and the value array below must stay in the same order and count (27
            // each), because values bind to placeholders by position.
            sql = String.format("insert into %s(f_id, f_galleryid, f_type, f_time, f_localpath,"
                            + "f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord,f_serverpath,"
                            + "f_mediatimelength,f_mediasize, f_mark, f_type_type, f_jym,f_sm3,f_roll,f_jdgd,f_35mmfocal,"
                            + "f_zsdm,f_psfyj,f_psry,f_psgd,f_dimwidth,f_dimheight)"
                            + "values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,? ,"
                            + "?, ? ,?, ?,?,?,? ,?,?,?,?,?,?,?) ",
                    "media");
            database.execSQL(sql, new Object[]{
                    StringUtil.getString(m.getId(), ""),
                    StringUtil.getString(m.getGalleryOrDailyTaskId(), ""),
                    m.getType(),
                    StringUtil.getString(m.getTime(), ""),
                    StringUtil.getString(m.getLocalPath(), ""),
                    m.getLon(),
                    m.getLat(),
                    StringUtil.getString(m.getAzimuth(), ""),
                    StringUtil.getString(m.getPitch(), ""),
                    StringUtil.getString(m.getShape(), ""),
                    StringUtil.getString(m.getVideorecord(), ""),
                    StringUtil.getString(m.getServerpath(), ""),
                    m.getTimeLength(),
                    m.getMediaSize(),
                    m.isMark() ? 1 : 0,
                    m.getTypeType(),
                    StringUtil.getString(m.getCheckCode(), "null", ""),
                    String.valueOf(m.getHash_sm3()),
                    String.valueOf(m.getRoll()),
                    m.getJdgd(),
                    m.getFocusLength_35mm(),
                    String.valueOf(m.getZsdm()),
                    String.valueOf(m.getPsfyj()),
                    String.valueOf(m.getPsry()),
                    String.valueOf(m.getXdgd()),
                    m.getDimWidth(),
                    m.getDimHeight()
            });
        } catch (Exception e) {
            // Any exception from the size lookup, delete or insert ends here, and the caller gets
            // false.
            failReason.append("synSaveMediaToDb error: ");
            failReason.append(e.toString());
            LogUtils2.writeCrashLog(context, "synSaveMediaToDb error: " + e.getMessage());
            return false;
        }
        return true;
    }

    public TaskBiz getTaskBiz(String id, StringBuffer errInfo) {
        TaskBiz taskBiz = null;
        errInfo.setLength(0);
        String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "task_biz");
        Cursor c = null;
        try {
            // String.valueOf turns a null id into the text "null", which is then matched against
            // f_id.
            c = database.rawQuery(sql, new String[]{String.valueOf(id)});
            while (c.moveToNext()) {
                taskBiz = new TaskBiz();
                //0.id
                taskBiz.setId(StringUtil.getString(c.getString(c.getColumnIndex("f_id")), "null", ""));
                //1.name
                taskBiz.setName(StringUtil.getString(c.getString(c.getColumnIndex("f_name")), "null", ""));
                //2.ori
                taskBiz.setOri(StringUtil.getString(c.getString(c.getColumnIndex("f_ori")), "null", ""));
                //3.备注
                taskBiz.setRemark(StringUtil.getString(c.getString(c.getColumnIndex("f_remark")), "null", ""));
                //4.开始时间
                taskBiz.setStarttime(StringUtil.getString(c.getString(c.getColumnIndex("f_starttime")), "null", ""));
                //5.结束时间
                taskBiz.setEndtime(StringUtil.getString(c.getString(c.getColumnIndex("f_endtime")), "null", ""));
                //6.图片
                taskBiz.setImg(StringUtil.getString(c.getString(c.getColumnIndex("f_img")), "null", ""));
                //7.类型
                taskBiz.setType(c.getInt(c.getColumnIndex("f_type")));
                //8.下载时间
                taskBiz.setLoadtime(StringUtil.getString(c.getString(c.getColumnIndex("f_loadtime")), "null", ""));
                // Only the first matching row is read.
                break;
            }
        } catch (Exception e) {
            // Reset so a partly filled object is never returned; the result is null on error and
            // also when no row matches.
            taskBiz = null;
            e.printStackTrace();
            errInfo.append("getBizById error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getBizByBizId error: " + e.getMessage());
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null) c.close();
        }
        return taskBiz;
    }
}
