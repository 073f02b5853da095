package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import garralin.tdtlibrary.util.GeoPoint;

import app.log.LogUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// Manages the gallery database.
public class TaskDao {
    private Context context;
    private static SQLiteDatabase db;
    private String flagField = "f_xsxg";
    //列名 -> 列类型
    Map<String, String> cache = new HashMap<String, String>();
    public SQLiteDatabase database = null;
    private Media3DTable helper;
    private Media2DTable taskHelper;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    /**
     * Copies rows of tb_app_task and tb_app_task_prj from torecode into this database. Either
     * table may be absent; with both absent it returns true and nothing is added. Saved galleries
     * go to saveTasks. Their f_id and non-empty prjid are appended to importids and importprjs
     * when those are non-null. buffer is cleared first and holds the error text after a false
     * return.
     */
    private boolean importYbrwTask(SQLiteDatabase torecode, String oriType, String ypid, List<String> notimport,
                                   List<String> importids
            , List<String> importprjs, List<String> importflags, List<Gallery> saveTasks, StringBuffer buffer) {
        buffer.setLength(0);
        if (torecode == null) {
            return false;
        }

        Cursor cursor = null;
        Cursor cursor_prj = null;

        try {
            if (DbUtil.sqlTableIsExist(torecode, "tb_app_task", buffer)) {
                String sql = String.format(Locale.getDefault(), "select * from %s",
                        "tb_app_task");
                cursor = torecode.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    String record = cursor.getString(cursor.getColumnIndex("f_id"));
                    // Rows whose f_id is listed in notimport are skipped entirely and appear in
                    // none of the output lists.
                    if (notimport != null) {
                        if (notimport.contains(record)) {
                            continue;
                        }
                    }

                    //显示编号
                    String tbbh = cursor.getString(cursor.getColumnIndex(
                            "f_tbbh"));

                    tbbh = StringUtil.getString(tbbh, "null", "");

                    double tbmj = cursor.getDouble(cursor.getColumnIndex(
                            "f_tbmj"));

                    String xzqdm = cursor.getString(cursor.getColumnIndex(
                            "f_xzqdm"));
                    xzqdm = StringUtil.getString(xzqdm, "null", "");

                    String xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                    xzqmc = StringUtil.getString(xzqmc, "null", "");

                    String oldbiz = "";
                    // Optional columns are read only when getColumnIndex finds them, so source
                    // files without them import with empty values. Columns read without this
                    // check, such as f_tbbh, must exist. A missing one ends the import through the
                    // catch.
                    if (cursor.getColumnIndex("f_tasktype") != -1) {
                        oldbiz = cursor.getString(cursor.getColumnIndex("f_tasktype"));
                        oldbiz = StringUtil.getString(oldbiz, "null", "");
                    }

                    String create_time = cursor.getString(cursor
                            .getColumnIndex("f_createtime"));
                    // Dates are parsed with the pattern yyyy-MM-dd HH:mm:ss before being stored as
                    // timestamps.
                    create_time = StringUtil.getString(TimeUtil.dateToStamp(create_time, dateFormat), "null", "");

                    String assign_time = cursor.getString(cursor
                            .getColumnIndex("f_assigntime"));
                    assign_time = StringUtil.getString(TimeUtil.dateToStamp(assign_time, dateFormat), "null", "");

                    String state = cursor.getString(cursor
                            .getColumnIndex("f_state"));
                    state = StringUtil.getString(state, "null", "");

                    String shape = cursor.getString(cursor
                            .getColumnIndex("f_shape"));
                    shape = StringUtil.getString(shape, "null", "");

                    String galleryName = cursor.getString(cursor
                            .getColumnIndex("f_name"));
                    galleryName = StringUtil.getString(galleryName, "null", "");

                    String tblx = cursor.getString(cursor
                            .getColumnIndex("f_tblx"));
                    tblx = StringUtil.getString(tblx, "null", "");
                    String bizid = "";
                    if (cursor.getColumnIndex("f_bizid") != -1) {
                        bizid = cursor.getString(cursor.getColumnIndex("f_bizid"));
                        bizid = StringUtil.getString(bizid, "null", "");
                    }
                    String prjid = "";
                    if (cursor.getColumnIndex("f_prjid") != -1) {
                        prjid = cursor.getString(cursor.getColumnIndex("f_prjid"));
                        prjid = StringUtil.getString(prjid, "null", "");
                        // A task with a project id but no biz id is treated as biz "1".
                        if (TextUtils.isEmpty(bizid) && !TextUtils.isEmpty(prjid)) {
                            bizid = "1";
                        }
                    }
                    // Only when neither id is present is the project looked up by the f_tasktype
                    // name. If that lookup yields an id, the task gets biz "1" and that project.
                    if (TextUtils.isEmpty(bizid) && TextUtils.isEmpty(prjid) && !TextUtils.isEmpty(oldbiz)) {
                        TaskPrj temp = new TaskPrj();
                        if (loadPrjByOldName(oldbiz, temp, buffer)) {
                            if (!TextUtils.isEmpty(temp.getId())) {
                                bizid = "1";
                                prjid = temp.getId();
                            }
                        }
                    }
                    Gallery gallery = new Gallery();
                    gallery.setGalleryType(908);
                    gallery.setId(record);
                    gallery.setGalleryName(galleryName);
                    gallery.setName(xzqmc);
                    gallery.setTbbh(tbbh);
                    // Stored as text. A NULL f_tbmj reads as 0.0 and becomes "0.0".
                    gallery.setMj(tbmj + "");
                    gallery.setXzqdm(xzqdm);
                    gallery.setXzqmc(xzqmc);
                    gallery.setTaskType(oldbiz);
                    gallery.setCreatTime(create_time);
                    gallery.setAssigntime(assign_time);

                    //State
                    if (state == null || state.equals("")) {
                        gallery.setStatu(0);
                    } else {
                        // A non-numeric f_state throws here. The catch below then turns it into a
                        // false return for the whole import.
                        gallery.setStatu(Integer.valueOf(state));
                    }
                    gallery.setShape(shape);
                    GeoPoint pt = MapUtil.getCenterPoint(gallery);
                    if (pt != null) {
                        // E6 coordinates are integer microdegrees, for example 116397000 becomes
                        // 116.397. Without a shape center, lon and lat stay unset.
                        gallery.setLon(pt.getLongitudeE6() * 1.0 / 1e6);
                        gallery.setLat(pt.getLatitudeE6() * 1.0 / 1e6);
                    }
                    gallery.setTaskName(galleryName);
                    gallery.setTblx(tblx);
                    gallery.setOriType(oriType);
                    gallery.setOriId(ypid);
                    gallery.setBizid(bizid);
                    gallery.setPrjid(prjid);
                    if (cursor.getColumnIndex("f_requestid") != -1) {
                        gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                    }
                    if (saveAppTask(gallery, buffer)) {
                        saveTasks.add(gallery);
                        if (importids != null) {
                            importids.add(record);
                        }
                        if (importprjs != null) {
                            if (!TextUtils.isEmpty(prjid)) {
                                importprjs.add(prjid);
                            }
                        }
                        if (importflags != null) {
                            // At most one "1" is added to importflags, however many tasks are
                            // saved.
                            if (!importflags.contains("1")) {
                                importflags.add("1");
                            }
                        }
                    } else {
                        // The first record that fails to save stops the import. Records saved
                        // before it stay saved, tb_app_task_prj is not read, and the source
                        // database is closed only on this path.
                        cursor.close();
                        torecode.close();
                        return false;
                    }
                }
            }

            if (DbUtil.sqlTableIsExist(torecode, "tb_app_task_prj",
                    buffer)) {
                // All projects are collected first, then written in a single insertPrjListToDb
                // call. An empty table writes nothing.
                List<TaskPrj> prjs = new ArrayList<TaskPrj>();
                String sql = String.format(Locale.getDefault(), "select * from %s",
                        "tb_app_task_prj");
                cursor_prj = torecode.rawQuery(sql, null);
                while (cursor_prj.moveToNext()) {
                    TaskPrj prj = new TaskPrj();
                    prj.setId(StringUtil.getString(cursor_prj.getString(cursor_prj
                            .getColumnIndex("f_id")), "null", ""));
                    prj.setPrjName(StringUtil.getString(cursor_prj.getString(cursor_prj
                            .getColumnIndex("f_prjname")), "null", ""));
                    prj.setCreateTime(StringUtil.getString(TimeUtil.dateToStamp(cursor_prj.getString(cursor_prj
                            .getColumnIndex("f_createtime")), dateFormat), "null", ""));
                    prj.setAssignTime(StringUtil.getString(TimeUtil.dateToStamp(cursor_prj.getString(cursor_prj
                            .getColumnIndex("f_assigntime")), dateFormat), "null", ""));
                    prj.setBizId(StringUtil.getString(cursor_prj.getString(cursor_prj.getColumnIndex("f_bizid")), "null", ""));
                    prj.setPrjNum(StringUtil.getStringIgnoreCase(cursor_prj.getString(cursor_prj.getColumnIndex("f_prjnum")), "null", ""));
                    if (cursor_prj.getColumnIndex("f_ori") != -1) {
                        prj.setOri(StringUtil.getInt(cursor_prj.getString(cursor_prj.getColumnIndex("f_ori")), 0));
                    }
                    prjs.add(prj);
                }
                if (CollectionUtil.isNotEmpty(prjs)) {
                    if (!insertPrjListToDb(prjs, buffer)) {
                        cursor_prj.close();
                        if (cursor != null) {
                            cursor.close();
                        }
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("importYbrwTask error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, buffer.toString());
            return false;
        } finally {
            if (cursor_prj != null) {
                cursor_prj.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * db is static, so the first successful open is shared by every TaskDao and later calls ignore
     * db_path. If the file is missing, gallery.db is copied from assets into
     * SurveyApp.GALLERY_DB_DIR_PATH. The existence check is repeated, so a db_path outside that
     * directory still returns false.
     */
    private boolean initDb(Context context, String db_path, StringBuffer buffer) {
        buffer.setLength(0);
        if (db == null) {
            if (db_path == null) {
                return false;
            }
            File file = new File(db_path);
            if (!file.exists()) {
                PubDef.exportAssetFile(context, SurveyApp.GALLERY_DB_DIR_PATH, "gallery.db");
            }
            if (!file.exists()) {
                return false;
            }
            try {
                db = SQLiteDatabase.openDatabase(db_path, null,
                        SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                buffer.append("initDb: " + e.getMessage());
                LogUtils2.writeCrashLog(context, "initDb: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Adds every column listed in cache to table basic when it is missing. Entries come out in
     * HashMap order. The first failure returns false and leaves the columns added before it in
     * place.
     */
    private boolean ensureBasicColumns(StringBuffer buffer) {
        //自定义增加的字段
        cache.put("f_fromId", "NVARCHAR2");              //唯一标识对象GUID
        cache.put("f_GalleryName", "NVARCHAR2");         //对象名称
        cache.put("f_isMyCreate", "INT");              //是否是当前用户创建
        cache.put("f_lon", "DOUBLE");    		         //经度
        cache.put("f_lat", "DOUBLE");    		         //纬度
        cache.put("f_webCloudId", "NVARCHAR2");              //云端ID
        cache.put("f_syntime_new", "NVARCHAR2");          //同步时间
        cache.put("f_mj", "NVARCHAR2");                    //面积

        // Captured before the loop below adds f_gallery_type. False means the column was absent,
        // so the reset and share-type updates at the end run only on the pass that first adds it.
        // Moving this check after the loop would skip them for good.
        boolean checkNewColumn = DbUtil.checkColumnExists2(db, "basic", "f_gallery_type", buffer);

        cache.put("f_gallery_type", "NVARCHAR2");          //对象类型
        cache.put("f_tbbh", "NVARCHAR2");                    //图斑编号
        cache.put("f_tbmj", "NVARCHAR2");                    //图斑面积
        cache.put("f_xzqdm", "NVARCHAR2");                    //行政区代码
        cache.put("f_xzqmc", "NVARCHAR2");                    //行政区名称
        cache.put("f_tasktype", "NVARCHAR2");          //任务类型
        cache.put("f_assigntime", "NVARCHAR2");                    //派发时间
        cache.put("f_state", "INT");                    //状态
        cache.put("f_taskname", "NVARCHAR2");                    //任务名称
        cache.put("f_tblx", "NVARCHAR2");                    //图斑类型
        cache.put("oriType", "NVARCHAR2");                    //来源类型
        cache.put("oriId", "NVARCHAR2");                    //最终来源ID
        cache.put("f_requestid", "NVARCHAR2");                    //配号
        cache.put("f_drone_state", "INT");                      //无人机状态
        cache.put("f_drone_time", "NVARCHAR2");                      //无人机飞行时间
        cache.put("f_task_to_task_from_type", "INT");
        cache .put("f_task_to_task_orgid", "NVARCHAR2");
        cache.put("f_step_index", "INT");
        Set<Map.Entry<String, String>> set = cache.entrySet();

        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (!addBasicTableColumn(key, value, buffer)) {
                return false;
            }
        }
        if (!checkNewColumn) {
            resetGalleryTypeDefault();
            updateGalleryShareType();
        }
        DbUtil.checkColumnExists2(db, "basic", "f_task_state", buffer);
        return true;
    }


    private boolean updateDczfPrjMj(String taskid, String mj, StringBuffer buffer) {
        buffer.setLength(0);
        String sql = "";
        try {
            sql = String.format(Locale.getDefault(), "update %s set f_mj = ? where f_id = ?", "tb_task_dczf_prj");
            db.execSQL(sql, new Object[]{StringUtil.getString(mj, ""), StringUtil.getString(taskid, "")});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("updateDczfPrjMj error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, buffer.toString());
            return false;
        }
    }

    /**
     * The opened handle goes to the public field database, separate from the static db used by the
     * other methods.
     */
    private boolean openGalleryDownloadDb(String url, StringBuffer buffer) {
        Log.i("haha", "InitDbGalleryDownload: " + url);
        buffer.setLength(0);
        try {
            database = SQLiteDatabase.openDatabase(url, null,
                    SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("InitDbGalleryDownload path: " + url + "  error: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Checking first keeps the ALTER from failing on a column that already exists, so repeated
     * calls are harmless. Table and column names are formatted into the SQL text because SQLite
     * cannot bind identifiers.
     */
    private boolean addBasicTableColumn(String columnname, String columntype, StringBuffer buffer) {
        buffer.setLength(0);
        String sql = "";
        if (DbUtil.checkColumnExists2(db, "basic", columnname,
                buffer)) {
            return true;
        }
        try {
            sql = String.format(Locale.getDefault(),
                    "ALTER TABLE %s ADD COLUMN %s %s ",
                    "basic", columnname, columntype);
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            buffer.append("addBasicTableColumn error: ");
            buffer.append(e.toString());
            LogUtils2.writeCrashLog(context, "addBasicTableColumn error: " + e.getMessage());
            return false;
        }

    }


    /**
     * id is a project id. It matches f_prjid on tb_task_dczf and f_id on tb_task_dczf_prj. The two
     * statements run separately, so a failure in the second leaves the first applied. clearCode
     * also empties f_code on the project.
     */
    private boolean changeDczfTaskToMyCreate(String id, boolean clearCode, StringBuffer buffer) {
        buffer.setLength(0);
        String sql = "";
        try {
            sql = String.format(Locale.getDefault(), "update %s set f_ismycreate = 1, f_isuploaded = 0, f_task_state_tj = 0 where f_prjid = ?", "tb_task_dczf");
            db.execSQL(sql, new Object[]{id});

            if (!clearCode) {
                sql = String.format(Locale.getDefault(), "update %s set f_ismytask = 1, f_sourcetype = %d where f_id = ?", "tb_task_dczf_prj",
                        1);
                db.execSQL(sql, new Object[]{id});
            } else {
                sql = String.format(Locale.getDefault(), "update %s set f_ismytask = 1, f_code = '', f_sourcetype = %d where f_id = ?", "tb_task_dczf_prj",
                        1);
                db.execSQL(sql, new Object[]{id});
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("changeDczfTaskToMyCreate error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, buffer.toString());
            return false;
        }
    }

    /**
     * Creates uploadrecord only when it is absent, so the call can run on every start.
     */
    private boolean checkAndCreateRecordTable(StringBuffer buffer) {
        buffer.setLength(0);
        String sql = "";
        if (!DbUtil.sqlTableIsExist(db, "uploadrecord",
                buffer)) {
            try {
                sql = "create table uploadrecord (f_id varchar,f_type integer,f_uploadtime varchar,f_cloudid varchar)";
                db.execSQL(sql);
            } catch (Exception e) {
                buffer.append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateRecordTable error: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

}
