package app.db2;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the basic, media and task tables through a shared static database. Both imports
 * insert a row or update it in place, keyed by f_id.
 */
public class TaskDao {
    public SQLiteDatabase database = null;
    private static SQLiteDatabase db;
    private Media3DTable helper;
    private Context context;

    private String colorColumn = "f_color"; // 颜色值字段

    // 将图库基本信息写入basic表，已存在则更新
    private boolean importGalleryBasic(StringBuffer sb, Gallery gallery) {
        // sb is a shared buffer. It is cleared so that a logged message holds only this call's
        // error.
        sb.setLength(0);
        try {
            String strSql = "select f_id from basic where f_id = ?";
            // The id is matched as text. An existing row switches the statement to an update.
            Cursor cursor = db.rawQuery(strSql, new String[]{String.valueOf(gallery.getId())});
            String strGalleryName = "", sqlStr = "";
            Object[] bindArgs;

            if (!cursor.moveToNext()) {
                // Type 908 takes its name from tbbh and task type instead of the gallery name. The
                // update branch repeats this rule, so keep both in step.
                if (gallery.getGalleryType() == 908) {
                    strGalleryName = StringUtil.getString(gallery.getTbbh(), "") + "-" + StringUtil.getString(gallery.getTaskType(), "");
                } else {
                    strGalleryName = StringUtil.getString(gallery.getGalleryName(), "");
                }
                // The 22 columns here must stay in the same order as bindArgs below.
                sqlStr = "insert into basic(f_id, f_name, f_createtime, f_type, f_desc,"
                                        + " f_shape,f_cloudId,f_vipCloudId, f_webCloudId, f_iscollect,"
                                        + "f_GalleryName,f_isMyCreate,f_lon ,f_lat,f_gallery_type,f_fromId ,oriType,oriId,"
                                        + " f_tbbh, f_tbmj, f_requestid, f_mj)"
                                        + "values (?,?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?)  ";
                bindArgs = new Object[]{
                                String.valueOf(gallery.getId()), String.valueOf(gallery.getName()),
                                String.valueOf(gallery.getCreatTime()), String.valueOf(gallery.getType()),
                                String.valueOf(gallery.getDesc()), String.valueOf(gallery.getShape()),
                                StringUtil.getString(gallery.getCloudId(), ""),
                                StringUtil.getString(gallery.getVipCloudId(), ""),
                                StringUtil.getString(gallery.getWebCloudId(), ""),
                                gallery.isCollect() ? 1 : 0, strGalleryName,
                                gallery.isMyCreate() ? 1 : 0, gallery.getLon(),
                                gallery.getLat(), gallery.getGalleryType() + "",
                                StringUtil.getString(gallery.getFromId(), ""),
                                StringUtil.getString(gallery.getOriType(), ""),
                                StringUtil.getString(gallery.getOriId(), ""),
                                StringUtil.getString(gallery.getTbbh(), ""),
                                StringUtil.getString(gallery.getTbmj(), ""),
                                StringUtil.getString(gallery.getRequestId(), ""),
                                StringUtil.getString(gallery.getMj(), "")
                                };
            } else {
                if (gallery.getGalleryType() == 908) {
                    strGalleryName = StringUtil.getString(gallery.getTbbh(), "") + "-" + StringUtil.getString(gallery.getTaskType(), "");
                } else {
                    strGalleryName = StringUtil.getString(gallery.getGalleryName(), "");
                }

                // f_id is rewritten with the same id that the where clause matches, so the row key
                // does not change.
                sqlStr = "update basic set f_id = ?, f_name = ? , f_createtime = ?, f_type = ?, "
                                + "f_desc = ?, f_shape = ?,f_cloudId = ?,f_vipCloudId = ?, f_webCloudId = ?, "
                                + "f_iscollect = ?,f_GalleryName = ?,f_isMyCreate = ?,f_lon =? ,f_lat=?,"
                                + "f_gallery_type= ?,f_fromId= ? ,oriType= ?,oriId= ?, "
                                + "f_tbbh= ?, f_tbmj= ?, f_requestid= ?, f_mj= ?  where f_id= ? ";
                bindArgs = new Object[]{
                        String.valueOf(gallery.getId()), String.valueOf(gallery.getName()),
                        String.valueOf(gallery.getCreatTime()), String.valueOf(gallery.getType()),
                        String.valueOf(gallery.getDesc()), String.valueOf(gallery.getShape()),
                        StringUtil.getString(gallery.getCloudId(), ""),
                        StringUtil.getString(gallery.getVipCloudId(), ""),
                        StringUtil.getString(gallery.getWebCloudId(), ""),
                        gallery.isCollect() ? 1 : 0, strGalleryName,
                        gallery.isMyCreate() ? 1 : 0, gallery.getLon(),
                        gallery.getLat(), gallery.getGalleryType() + "",
                        StringUtil.getString(gallery.getFromId(), ""),
                        StringUtil.getString(gallery.getOriType(), ""),
                        StringUtil.getString(gallery.getOriId(), ""),
                        StringUtil.getString(gallery.getTbbh(), ""),
                        StringUtil.getString(gallery.getTbmj(), ""),
                        StringUtil.getString(gallery.getRequestId(), ""),
                        StringUtil.getString(gallery.getMj(), ""),
                        String.valueOf(gallery.getId())};
            }

            // One statement serves both branches, so bindArgs must match its placeholders one for
            // one: 22 for the insert, and 23 for the update because the id is bound a second time
            // for the where clause.
            db.execSQL(sqlStr, bindArgs);
        } catch (Exception ex) {
            sb.append("importGalleryBasicToUptmpDb error: ");
            sb.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, sb.toString());
            return false;
        }

        return true;
    }

    // 将媒体信息写入media表，已存在则更新
    private boolean importGalleryMedia(StringBuffer sb, Media media) {
        sb.setLength(0);
        Cursor cursor = null;
        try {
            String strSql = "select f_id from media where f_id = ?";
            cursor = db.rawQuery(strSql, new String[]{String.valueOf(media.getId())});
            String sqlStr = "";
            Object[] bindArgs;

            if (!cursor.moveToNext()) {
                // 15 columns and 15 placeholders. The order must follow bindArgs.
                sqlStr = "insert into media(f_id, f_galleryid, f_type, f_time, "
                                        + " f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord,"
                                        + "f_serverpath, f_mediatimelength, f_mediasize, f_mark, f_type_type)"
                                        + "values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                                        + "?, ?, ?, ?) ";
                bindArgs = new Object[]{
                                String.valueOf(media.getId()),
                                String.valueOf(media.getGalleryOrDailyTaskId()), media.getType(),
                                String.valueOf(media.getTime()), media.getLon(), media.getLat(),
                                String.valueOf(media.getAzimuth()), String.valueOf(media.getPitch()),
                                String.valueOf(media.getShape()), String.valueOf(media.getVideorecord()),
                                String.valueOf(media.getServerpath()), media.getTimeLength(),
                                media.getMediaSize(), media.isMark() ? 1 : 0,
                                media.getTypeType()};
            } else {

                // 14 set values plus the id for the where clause make 15 arguments. The id must
                // stay last.
                sqlStr = "update media set f_galleryid = ?, f_type = ?, f_time = ?, "
                                        + "f_lon = ?, f_lat = ?, f_azimuth = ?, f_pitch = ?, f_shape = ?, f_videorecord = ?,"
                                        + "f_serverpath = ?,f_mediatimelength = ?, f_mediasize = ?, f_mark = ?, f_type_type = ? "
                                        + "where f_id = ?";
                bindArgs = new Object[]{
                                String.valueOf(media.getGalleryOrDailyTaskId()),
                                media.getType(), String.valueOf(media.getTime()), media.getLon(),
                                media.getLat(), String.valueOf(media.getAzimuth()),
                                String.valueOf(media.getPitch()), String.valueOf(media.getShape()),
                                String.valueOf(media.getVideorecord()), String.valueOf(media.getServerpath()),
                                media.getTimeLength(), media.getMediaSize(),
                                media.isMark() ? 1 : 0, media.getTypeType(),
                                String.valueOf(media.getId())};
            }

            db.execSQL(sqlStr, bindArgs);
        } catch (Exception ex) {
            sb.append("importGalleryMediaToUptmpDb error: ");
            sb.append(ex.getMessage());
            LogUtils2.writeCrashLog(context, sb.toString());
            return false;
        } finally {
            // The cursor is closed even when the query or the write throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return true;
    }

    // 导入全部图库及其媒体数据
    private boolean importAllGalleries(StringBuffer sb) {
        List<Gallery> galleries = new ArrayList<Gallery>();

        // On failure only the instance field database is closed. The static db used by the import
        // helpers stays open.
        if (!getGalleryList(galleries, sb)) {
            if (null != this.database) {
                this.database.close();
                this.database = null;
            }
            return false;
        }

        for (Gallery gallery : galleries) {
            List<Media> medias = new ArrayList<Media>();

            if (!TaskDao.getInstance(this.context).getMediaListByGalleryIdFromDb(gallery.getId(), medias, sb)) {
                return false;
            }

            // The result of each media import is not checked. A failed row is only logged, and the
            // loop goes on to the next media and then the gallery itself.
            for (int i = 0; i < medias.size(); ++i) {
                importGalleryMedia(sb, medias.get(i));
            }

            // The first media in list order supplies the last picture path. With no media, the
            // gallery keeps whatever path it already had.
            if (medias.size() >= 1) {
                gallery.setLastPicPath(medias.get(0).getServerpath());
            }

            // The gallery is written after its media so that the last picture path set above is
            // stored with it.
            importGalleryBasic(sb, gallery);
        }

        // Only the instance database is closed here. The static db stays open for later calls.
        if (null != this.database) {
            this.database.close();
            this.database = null;
        }

        return true;
    }

    // 分页读取房屋数据并保存，返回本页保存的条数，失败或内存过低时返回-1
    private int loadTaskPage(SQLiteDatabase db, int pageIndex, int pageSize,
                             TaskJflzFw fw, StringBuffer errorMsg) {
        // errorMsg is cleared so that it holds only this page's message.
        errorMsg.setLength(0);
        // Memory state is read only once, before the query. The lowMemory check inside the loop
        // therefore sees this snapshot and never a refreshed value.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        Cursor cursor = null;
        int ret = 0;
        try {
            String sql;

            // Pages are zero-based. With pageIndex 2 and pageSize 100 this reads Limit 100 Offset
            // 200, which is rows 201 to 300.
            sql = String.format(Locale.getDefault(),
                    "select * from %s Limit %d Offset %d",
                    "tb_app_task_lzgd_zd", pageSize, pageIndex * pageSize);

            cursor = db.rawQuery(sql, null);
            // A row with an empty id, or one reading "null", is skipped and not counted. A page
            // can therefore return fewer than pageSize even when more rows follow.
            while (cursor.moveToNext()) {
                String id = StringUtil
                        .getStringIgnoreCase(
                                cursor.getString(cursor.getColumnIndex("f_id")),
                                "null", "");
                if (!TextUtils.isEmpty(id)) {
                    // The same fw object is refilled for every row and handed to saveLzgdTb each
                    // time. Any field not set for a row keeps the value from the previous row.
                    fw.setId(id);
                    // Every row read here is saved with bizid "7".
                    fw.setBizid("7");
                    fw.setPrjid(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_tbid")), "null", ""));
                    fw.setTbbh(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_fwbh")), "null", ""));
                    fw.setFwmj(cursor.getDouble(cursor.getColumnIndex("f_fwmj")));
                    fw.setSign(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_sign")), "null", ""));
                    fw.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                    // f_fwlx is read as an int and then turned into text. A NULL column becomes
                    // "0", never an empty string.
                    fw.setFwxs(StringUtil
                            .getStringIgnoreCase(
                                    String.valueOf(cursor.getInt(cursor
                                            .getColumnIndex("f_fwlx"))),
                                    "null", ""));
                    fw.setTdqdfs(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_tdly")), "null", ""));
                    fw.setJfyy(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_jfyy")), "null", ""));
                    fw.setKgsj(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_kgsj")), "null", ""));
                    // f_fwyt is optional. When the table lacks it, fwlb is left untouched, so it
                    // can keep the previous row's value.
                    int column = cursor.getColumnIndex("f_fwyt");
                    if (column != -1) {
                        fw.setFwlb(StringUtil
                                .getStringIgnoreCase(cursor.getString(cursor
                                        .getColumnIndex("f_fwyt")), "null", ""));
                    }
                    fw.setJszt_sfbccm(cursor.getInt(cursor
                            .getColumnIndex("f_sfbccm")));

                    fw.setJszt_zzmm(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_grsf")), "null", ""));
                    fw.setJszt_xz(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_jszt_xz")), "null", ""));
                    fw.setSffhyhyzzc(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_sffhyhyz")), "null", ""));
                    fw.setSfcz(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_fwsfcs")), "null", ""));
                    fw.setQztdmj(cursor.getDouble(cursor
                            .getColumnIndex("f_fwzdmj")));
                    fw.setZygdmj(cursor.getDouble(cursor
                            .getColumnIndex("f_zygdmj")));
                    fw.setCgbdqfddzjdmj(cursor.getDouble(cursor
                            .getColumnIndex("f_ccbdqzjdmzmj")));
                    fw.setFhcxghqk(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_sffhcxgh")), "null", ""));
                    fw.setFhtdlyztghqk(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_sffhtdlyztghqk")), "null", ""));
                    fw.setSfbxzcf(cursor.getInt(cursor
                            .getColumnIndex("f_sfzcxzcf")));
                    fw.setSfss(cursor.getInt(cursor
                            .getColumnIndex("f_sfsqfyqzzx")));

                    fw.setBcsm(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_bcsm")), "null", ""));
                    fw.setSffpxm(cursor.getInt(cursor
                            .getColumnIndex("f_sffpxm")));
                    fw.setDcrymc(StringUtil
                            .getStringIgnoreCase(cursor.getString(cursor
                                    .getColumnIndex("f_dcrymc")), "null", ""));
                    fw.setDcsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_dcsj")), "null", ""));
                    fw.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_createtime")), "null", ""));
                    fw.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_updatetime")), "null", ""));
                    fw.setSubmittime(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_submittime")), "null", ""));
                    fw.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_requestid")), "null", ""));
                    // ismain is true only when the column holds exactly 1. NULL reads as 0 and
                    // gives false.
                    fw.setIsmain(cursor.getInt(cursor
                            .getColumnIndex("f_ismain")) == 1);

                    // f_shape1 is optional in the same way as f_fwyt. When it is absent, shape1
                    // carries over from the last row.
                    column = cursor.getColumnIndex("f_shape1");
                    if (column != -1) {
                        fw.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                                .getColumnIndex("f_shape1")), "null", ""));
                    }
                    fw.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_shape")), "null", ""));
                    fw.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_shape_g")), "null", ""));
                    fw.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                    fw.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    // f_needhc is optional. When it is absent, needhc is not reset for this row.
                    column = cursor.getColumnIndex("f_needhc");
                    if (column != -1) {

                        fw.setNeedhc(cursor.getInt(cursor
                                .getColumnIndex("f_needhc")) == 1);
                    }
                    fw.setXmmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_xmmc")), "null", ""));
                    fw.setBmmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_bmmc")), "null", ""));
                    fw.setZyyjjbntmj(cursor.getDouble(cursor
                            .getColumnIndex("f_zyyjjbntmj")));
                    fw.setYhdzyy(cursor.getInt(cursor.getColumnIndex("f_yhdzyy")));
                    fw.setZygdlx(cursor.getInt(cursor.getColumnIndex("f_zygdlx")));
                    fw.setYdsxqk(cursor.getInt(cursor.getColumnIndex("f_ydsxqk")));
                    fw.setMyhfhgydsxyy(cursor.getInt(cursor.getColumnIndex("f_myhfhgydsxyy")));
                    fw.setFysfsl(cursor.getInt(cursor.getColumnIndex("f_fysfsl")));
                    fw.setSfsjbmymqyq(cursor.getInt(cursor.getColumnIndex("f_sfsjbmymqyq")));
                    fw.setLyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_lyqk")), "null", ""));
                    fw.setYbcncpdscxg(cursor.getInt(cursor.getColumnIndex("f_ybcncpdscxg")));
                    fw.setHsjg(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_hsjg")), "null", ""));
                    fw.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_sjbh")), "null", ""));
                    fw.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor
                            .getColumnIndex("f_sjpc")), "null", ""));
                    fw.setStatus(cursor.getInt(cursor.getColumnIndex("f_status")));

                    fw.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")
                    ), "null", ""));
                    fw.setGrxm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_grxm")
                    ), "null", ""));
                    fw.setDwmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dwmc")
                    ), "null", ""));
                    fw.setJsztmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jsztmc")
                    ), "null", ""));
                    // f_idcard is optional. When it is absent, grsfzh keeps whatever the reused
                    // object already held.
                    column = cursor.getColumnIndex("f_idcard");
                    if (column != -1) {
                        fw.setGrsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_idcard")
                        ), "null", ""));
                    }
                    // changeshape is set to 1 for every row loaded this way.
                    fw.setChangeshape(1);

                    // A failed save stops the page at once. The count of rows already saved is
                    // replaced by -1.
                    if (!saveLzgdTb(fw, true, errorMsg)) {
                        ret = -1;
                        break;
                    }
                    // The count is raised before the memory check, but a low-memory stop still
                    // returns -1. In that case the current row has already been saved.
                    ++ret;

                    // The stop happens after the current row has been saved.
                    if (info.lowMemory) {
                        errorMsg.append("内存过低，停止加载数据");
                        ret = -1;
                        break;
                    }

                }

            }
        } catch (Exception ex) {
            // Any exception gives -1. This includes a required column missing from the table,
            // where getColumnIndex gives -1.
            errorMsg.append(ex.getMessage());
            ret = -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Returns the number of rows saved on this page, or -1. A result of 0 means no usable rows
        // were read.
        return ret;
    }

    private boolean resetGalleryTypeDefault() {
        try {
            // 将gallery_type设置为默认值
            db.execSQL("update basic set f_gallery_type = '909'");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(context, "updataGralleryTypeDefaultValus error: " + e.getMessage());
            return false;
        }
    }
}
