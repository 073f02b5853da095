package com.garralin.cloudquery_leader.configtask.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.log.LogUtils2;
import app.db2.Media3DTable;

/**
 * Access to one task database at dbPath. Each synchronized method opens its own connection and
 * closes it before returning. Methods that take a SQLiteDatabase leave opening and closing to the
 * caller.
 */
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    private SQLiteDatabase database;

    private Context mContext;

    private String tableName;
    private String dbPath;
    /**
     * Defines the column list used when large rows are queried without f_shape.
     */
    private List<TaskField> taskFields;

    @Override
    public synchronized void execSQL(String sql){
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(null != database) {
            database.enableWriteAheadLogging();
            database.execSQL(sql);
            database.close();
        }
    }

    public synchronized int getTypeMediaSizeByGalleryIdFromDb(String galleryId, int type, StringBuffer errMsg) {
        errMsg.setLength(0);
        int size = 0;
        Cursor c = null;
        String sql = "";
        SQLiteDatabase database = SQLiteDatabase.openDatabase(this.dbPath, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(null != database) {
            database.enableWriteAheadLogging();
            try {
                // type is formatted into the SQL and galleryId is bound. On any failure the count
                // stays 0 and errMsg holds the exception message.
                sql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_galleryid=? and f_type = %d", "media", type);
                c = database.rawQuery(sql, new String[]{String.valueOf(galleryId)});
                if(c.moveToNext()) {
                    size = c.getInt(0);
                }
            } catch (Exception ex) {
                errMsg.append(ex.getMessage());
                database.close();
            } finally {
                if(null != c) {
                    c.close();
                }

                database.close();
            }
        }
        return size;
    }

    /**
     * Uses the caller's connection. whereArgs must match the placeholders in whereStr.
     */
    public boolean deleteMediaFile(SQLiteDatabase db, String whereStr, String[] whereArgs, StringBuffer errMsg) {
        boolean delete2 = false;
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String findSql = "select f_localpath from media ";
            if (!TextUtils.isEmpty(whereStr)) {
                // The check is a case-sensitive substring test. A clause without "where" gets the
                // keyword prepended, and one that already contains it is appended as is.
                if (!whereStr.contains("where")) {
                    whereStr = " where  " + whereStr;
                }
                findSql += whereStr;
            }
            cursor = db.rawQuery(findSql, whereArgs);
            // Only the files are removed here. The media rows stay, and true is returned even when
            // nothing matched.
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("f_localpath"));
                path = StringUtil.getString(path, "null", "");
                if (!TextUtils.isEmpty(path)) {
                    FileUtil.deleteFile(path);
                }
            }
            delete2 = true;
        } catch (Exception ex) {
            errMsg.append("deleteMediaFile error: ").append(ex.toString());
            LogUtils2.writeCrashLog(mContext, "deleteMediaFile error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return delete2;
    }

    /**
     * Works on a connection owned by the caller and never closes it.
     */
    public boolean deleteMediasByGalleryId(String galleryId, SQLiteDatabase database, StringBuffer errMsg) {
        Cursor cursor = null;
        boolean delete = false;
        errMsg.setLength(0);
        try {
            String localImagePath = "";
            String localImageDirPath = "";
            String fsql = String.format("select f_localpath from %s where  f_galleryid = ?", "media");
            cursor = database.rawQuery(fsql, new String[]{String.valueOf(galleryId)});
            // Only the first media row's path is used. Its whole parent directory is cleared
            // recursively, on the assumption that all media of a gallery share one folder.
            if (cursor.moveToNext()) {
                localImagePath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                localImagePath = StringUtil.getString(localImagePath, "null", "");
            }
            if (!TextUtils.isEmpty(localImagePath)) {
                localImageDirPath = localImagePath.substring(0, localImagePath.lastIndexOf("/"));
                //删除路径下的所有的图片
                FileUtil.deleteAllFilesOfDir(localImageDirPath, true);
            }
            // Files go first and rows second. If the file step throws, the rows stay in place and
            // false is returned.
            String sql = String.format("delete from %s where f_galleryid = ?", "media");
            database.execSQL(sql, new Object[]{String.valueOf(galleryId)});
            delete = true;
        } catch (Exception ex) {
            errMsg.append("deleteMediaByGalleryId error: ").append(ex.toString());
            LogUtils2.writeCrashLog(mContext, "deleteMediaByGalleryId error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return delete;
    }

    @Override
    public synchronized void deleteMedia(String selection, String[] selectionArgs) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(null != database){
            database.enableWriteAheadLogging();
            database.delete("media", selection, selectionArgs);
            database.close();
        }
    }

    public synchronized boolean deleteMediasByGalleryId(String galleryId, StringBuffer errMsg) {
        Cursor cursor = null;
        boolean delete = false;
        errMsg.setLength(0);
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if(null == database){
                return delete;
            }

            database.enableWriteAheadLogging();
            String localImagePath = null;
            String localImageDirPath = "";
            String fsql = String.format("select f_localpath from %s where  f_galleryid = ?", "media");
            cursor = database.rawQuery(fsql, new String[]{String.valueOf(galleryId)});
            if (cursor.moveToNext()) {
                localImagePath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                localImagePath = StringUtil.getString(localImagePath, "null", "");
            }
            // Here the rows are deleted before the files. If resolving the path or clearing the
            // directory throws, the rows are already gone but false is returned.
            String sql = String.format("delete from %s where f_galleryid = ?", "media");
            database.execSQL(sql, new Object[]{String.valueOf(galleryId)});
            // The stored path is resolved through Media.getLocalPath before its directory is
            // taken.
            localImagePath= Media.getLocalPath(localImagePath);
            if (!TextUtils.isEmpty(localImagePath)) {
                localImageDirPath = localImagePath.substring(0, localImagePath.lastIndexOf("/"));
                //删除路径下的所有的图片
                FileUtil.deleteAllFilesOfDir(localImageDirPath, true);
            }

            delete = true;
        } catch (Exception ex) {
            errMsg.append("deleteMediaByGalleryId error: ").append(ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if(null != database){
                database.close();
            }
        }
        return delete;
    }

    /**
     * Counts media rows. Returns 0 when the query fails, with the message left in errMsg.
     */
    public synchronized int getMediaNum(String sql, String[] values, StringBuffer errMsg) {
        errMsg.setLength(0);
        int num = 0;
        SQLiteDatabase database = SQLiteDatabase.openDatabase(this.dbPath, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(null != database) {
            Cursor cursor = null;
            database.enableWriteAheadLogging();
            try {
                String findSql = "select count(*) from media ";
                if(!TextUtils.isEmpty(sql)){
                    // Same where-prefixing rule as in deleteMediaFile, so a bare condition and a
                    // full where clause are both accepted.
                    if(!sql.contains("where")) {
                        sql = " where  " + sql;
                    }
                    findSql += sql;
                }
                cursor = database.rawQuery(findSql, values);
                if(cursor.moveToNext()){
                    num = cursor.getInt(0);
                }
            }catch (Exception ex){
                errMsg.append(ex.getMessage());
            }finally {
                if(null != cursor){
                    cursor.close();
                }
                database.close();
            }
        }
        return num;
    }

    /**
     * Read-only connection. Returns false when the database cannot be opened, otherwise whatever
     * Media3DTable reports.
     */
    public synchronized boolean getFlyMediaInfos(String tubanId, Media media) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(this.dbPath, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(null != database) {
            database.enableWriteAheadLogging();
            boolean flag = new Media3DTable(mContext, database).load3DMediaInfo(tubanId, media);
            database.close();
            return flag;
        }
        return false;
    }

    /**
     * Needs a writable connection because it resets the stored load states.
     */
    public synchronized void doFlyMedias() {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(null != database){
            database.enableWriteAheadLogging();
            Media3DTable table = new Media3DTable(mContext, database);
            table.resetLoadStates();
            database.close();
        }
    }

    public synchronized boolean deleteTbAndMedias(String fid, StringBuffer errMsg) {
        return deleteTbAndMedias(fid, true, errMsg);
    }

    /**
     * Succeeds once the tuban row is deleted. The media result is ignored, so a media failure can
     * leave text in errMsg while true is still returned.
     */
    public synchronized boolean deleteTbAndMedias(String fid, boolean deleteMedia, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean delete = false;
        // The row goes first. If that fails, media are left untouched.
        delete = deleteData(" f_id = ? ", new String[]{fid}, errMsg);
        if(delete){
            if(deleteMedia) {
                deleteMediasByGalleryId(fid, errMsg);
            }
        }else{
            return false;
        }
        return true;
    }

    /**
     * Returns null on any exception, with the message in errMsg. Nested calls to synchronized
     * methods on this instance re-enter the same lock.
     */
    public synchronized List<ConfigTaskTuban> getTubanWithBigData(String selection, StringBuffer errMsg) {
        List<ConfigTaskTuban> list;
        SQLiteDatabase maxdb = null;
        // 打开数据库
        try {

            maxdb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            maxdb.enableWriteAheadLogging();
            boolean hasLarge = false;
            if(DbUtil.checkColumnExists2(maxdb, tableName, "f_shape", errMsg)) {
                String maxSizeQUery = String.format(Locale.getDefault(), "SELECT MAX(LENGTH(f_shape)) FROM %s", tableName);
                Cursor sizeCursor = maxdb.rawQuery(maxSizeQUery, null);
                // 获取查询结果
                while (sizeCursor.moveToNext()) {
                    long size = sizeCursor.getLong(0);
                    // 1024 * 1536 = 1,572,864 bytes (1.5 MiB). Rows at or above this size take the
                    // sliced path. Rows below it are left to the caller's selection.
                    if (size >= 1024 * 1536) {
                        hasLarge = true;
                    }
                }
            }
            list = new ArrayList<>();
            if (hasLarge) {
                StringBuilder sb = new StringBuilder();
                sb.append("select ");
                int index = 0;
                // Every configured column except f_shape is listed, so that the large rows can be
                // loaded without their shape.
                for(TaskField field:taskFields){
                    if(!"f_shape".equals(field.f_fieldname)){
                        if(index > 0){
                            sb.append(",");
                        }
                        sb.append(field.f_fieldname);
                        index++;
                    }
                }
                sb.append(" from ").append(tableName).append(" where length(f_shape) >= ").append(1024 * 1536);
                String sql = sb.toString();
                List<ConfigTaskTuban> tbList = selectDatas(sql, errMsg);

                LogUtils.i("message", "bigdata big tb size : "+(tbList==null?0:tbList.size()));
                if (CollectionUtil.isNotEmpty(tbList)) {
                    List<ConfigTaskInfo> taskInfos = new ConfigTaskHelper(dbPath).getConfigTaskInfos(ConfigTaskInfo.class);
                    String bizId = "";
                    if(CollectionUtil.isNotEmpty(taskInfos)){
                        ConfigTaskInfo taskInfo = taskInfos.get(0);
                        bizId = taskInfo.f_bizid;
                    }
                    for (ConfigTaskTuban configTaskTuban : tbList) {
                        //查询最大值
                        String querySql = String.format(Locale.getDefault(), "select length(%s) from %s where f_id = '%s'", "f_shape", tableName, configTaskTuban.getFid());
                        Cursor cursor = maxdb.rawQuery(querySql, null);
                        int maxLength = 0;
                        while (cursor.moveToNext()) {
                            long l = cursor.getInt(0);
                            maxLength = (int) l;
                        }
                        cursor.close();
                        // The shape is read in slices so that no single cursor row has to carry
                        // the whole value. With a length of 1,700,000 and slices of 614,400 the
                        // queries are substr(f_shape, 1, 614400), substr(f_shape, 614401, 614400)
                        // and substr(f_shape, 1228801, 471200), which fill the buffer exactly.
                        ByteBuffer buffer = ByteBuffer.allocate(maxLength);
                        int chunkLength = 1024 * 600;
                        // SQLite substr counts from 1, hence offset+1. chunkLength shrinks only on
                        // the last slice, and the loop ends right after it.
                        for (int offset = 0; offset < maxLength; offset += chunkLength) {
                            if (offset + chunkLength > maxLength) {
                                chunkLength = maxLength - offset;
                            }
                            querySql = String.format(Locale.getDefault(), "SELECT substr(%s, %d, %d) as SHAPE FROM %s WHERE f_id = '%s'", "f_shape", offset+1, chunkLength, tableName, configTaskTuban.getFid());
                            Cursor smallCursor = maxdb.rawQuery(querySql, null);
                            // 获取大字段数据
                            if (smallCursor.moveToNext()) {
                                int columnIndex = smallCursor.getColumnIndex("SHAPE");
                                byte[] largeData = smallCursor.getBlob(columnIndex);
                                // 处理大字段数据
                                byte[] largeDataR = new byte[chunkLength];
                                System.arraycopy(largeData, 0, largeDataR, 0, chunkLength);
                                buffer.put(largeDataR);
                            }
                            smallCursor.close();
                        }
                        //最终处理
                        String shapetext = new String(buffer.array());
                        String filename = bizId + "_" + configTaskTuban.getFid() + ".cr";
                        LogUtils2.writeLogFile(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + "bigdata",
                                filename, new StringBuffer(shapetext),false);
                        // A large row is removed from the table, together with its media, once its
                        // shape has been written out. It is still added to the returned list,
                        // without f_shape.
                        deleteTbAndMedias(configTaskTuban.getFid(), errMsg);
                    }
                }
                if(tbList != null){
                    list.addAll(tbList);
                }
            }
            // The caller's selection runs after the large rows have been deleted, so it only sees
            // the rows that remain.
            List<ConfigTaskTuban> smallTbList = selectDatas(null, null, null, selection, errMsg);
            if(smallTbList != null){
                list.addAll(smallTbList);
            }
            LogUtils.i("message", "bigdata normal tb size : "+ (smallTbList == null ? 0 : smallTbList.size()));
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append(ex.getMessage());
            LogUtils.e("message","error getTubanWithBigData : "+dbPath+", "+ex.getMessage());
            return null;
        } finally {
            if (null != maxdb) {
                maxdb.close();
            }
        }
        return list;
    }

    /**
     * Returns null on any exception, with the message in errMsg. Unlike getTubanWithBigData, this
     * method leaves the table unchanged.
     */
    public synchronized List<ConfigTaskTuban> getAllTubanWithBigData(StringBuffer errMsg) {
        List<ConfigTaskTuban> list = new ArrayList<>();
        SQLiteDatabase maxdb = null;
        // 打开数据库
        try {

            maxdb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            maxdb.enableWriteAheadLogging();
            boolean hasLarge = false;
            if(DbUtil.checkColumnExists2(maxdb, tableName, "f_shape", errMsg)) {
                String maxSizeQUery = String.format(Locale.getDefault(), "SELECT MAX(LENGTH(f_shape)) FROM %s", tableName);
                Cursor sizeCursor = maxdb.rawQuery(maxSizeQUery, null);
                // 获取查询结果
                while (sizeCursor.moveToNext()) {
                    long size = sizeCursor.getLong(0);
                    if (size >= 1024 * 1536) {
                        hasLarge = true;
                    }
                }
            }
            if(!hasLarge){
                // Without an oversized shape, every column, including f_shape, is read in one
                // query.
                list = selectDatas("select * from "+tableName, errMsg);
            }else {
                // Splits on the same 1.5 MiB threshold. Small rows come first in the result and
                // large rows follow. In this method the large rows are only written to files,
                // never deleted.
                List<ConfigTaskTuban> smallTbList = selectDatas("length(f_shape) < "+1024 * 1536, null, null, null, errMsg);
                if(smallTbList != null){
                    list.addAll(smallTbList);
                }
                LogUtils.i("bigdata","normal tb size : "+(smallTbList == null ? 0 : smallTbList.size()));


                // Same column list as in getTubanWithBigData, with f_shape left out.
                StringBuilder sb = new StringBuilder();
                sb.append("select ");
                int index = 0;
                for(TaskField field:taskFields){
                    if(!"f_shape".equals(field.f_fieldname)){
                        if(index > 0){
                            sb.append(",");
                        }
                        sb.append(field.f_fieldname);
                        index++;
                    }
                }
                sb.append(" from ").append(tableName).append(" where length(f_shape) >= ").append(1024 * 1536);
                String sql = sb.toString();
                List<ConfigTaskTuban> tbList = selectDatas(sql, errMsg);

                LogUtils.i("bigdata","big tb size : "+(tbList == null ? 0 : tbList.size()));
                if (CollectionUtil.isNotEmpty(tbList)) {
                    List<ConfigTaskInfo> taskInfos = new ConfigTaskHelper(dbPath).getConfigTaskInfos(ConfigTaskInfo.class);
                    String bizId = "";
                    if(CollectionUtil.isNotEmpty(taskInfos)){
                        ConfigTaskInfo taskInfo = taskInfos.get(0);
                        bizId = taskInfo.f_bizid;
                    }
                    for (ConfigTaskTuban configTaskTuban : tbList) {
                        //查询最大值
                        String querySql = String.format(Locale.getDefault(), "select length(%s) from %s where f_id = '%s'", "f_shape", tableName, configTaskTuban.getFid());
                        Cursor cursor = maxdb.rawQuery(querySql, null);
                        int maxLength = 0;
                        while (cursor.moveToNext()) {
                            long l = cursor.getInt(0);
                            maxLength = (int) l;
                        }
                        cursor.close();
                        ByteBuffer buffer = ByteBuffer.allocate(maxLength);
                        int chunkLength = 1024 * 600;
                        for (int offset = 0; offset < maxLength; offset += chunkLength) {
                            if (offset + chunkLength > maxLength) {
                                chunkLength = maxLength - offset;
                            }
                            querySql = String.format(Locale.getDefault(), "SELECT substr(%s, %d, %d) as SHAPE FROM %s WHERE f_id = '%s'", "f_shape", offset+1, chunkLength, tableName, configTaskTuban.getFid());
                            Cursor smallCursor = maxdb.rawQuery(querySql, null);
                            // 获取大字段数据
                            if (smallCursor.moveToNext()) {
                                int columnIndex = smallCursor.getColumnIndex("SHAPE");
                                byte[] largeData = smallCursor.getBlob(columnIndex);
                                // 处理大字段数据
                                byte[] largeDataR = new byte[chunkLength];
                                System.arraycopy(largeData, 0, largeDataR, 0, chunkLength);
                                buffer.put(largeDataR);
                            }
                            smallCursor.close();
                        }
                        //最终处理
                        String shapetext = new String(buffer.array());
                        String filename = bizId + "_" + configTaskTuban.getFid() + ".cr";
                        LogUtils2.writeLogFile(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + "bigdata",
                                filename, new StringBuffer(shapetext),false );
                    }
                }
                if(tbList != null){
                    list.addAll(tbList);
                }
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append(ex.getMessage());
            LogUtils.e("message","error getAllTubanWithBigData : "+dbPath+", "+ex.getMessage());
            return null;
        } finally {
            if (null != maxdb) {
                maxdb.close();
            }
        }
    }
}
