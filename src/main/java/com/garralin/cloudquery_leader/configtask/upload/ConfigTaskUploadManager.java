package com.garralin.cloudquery_leader.configtask.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.DefaultValueBean;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Packs the chosen parcels of a configured task into an upload database and sends it to the
 * server. The steps run in this order on the caller's worker thread: initUploadDb (an empty copy
 * of the task database under the given folder, holding the task's field and group settings),
 * initUploadDbDatas (the chosen parcels and their media that are not uploaded yet), then
 * uploadGallery (the media files to object storage, then the database file). Results go to the
 * caller's handler: 113 progress (arg1 of arg2), 111 done, 112 failed with the text in obj.
 * The server's codes for the parcels are read back with getXfjbBackEntitiys after 111.
 * It is a singleton; one upload runs at a time.
 */
public class ConfigTaskUploadManager implements UploadAction {

    private static final String MEDIA_TABLE = "media";
    /** Tables copied whole: the task's settings, which the server reads the parcels with. */
    private static final List<String> SETTING_TABLES = Arrays.asList("table_info", "task_fields", "tbtsk_group");
    /** Media going with a parcel: not uploaded yet, photo, video or audio (the types marked applied after 111). */
    private static final String UPLOAD_MEDIA_WHERE = "f_galleryid = ? and ( f_isApply is null or f_isApply = 0 ) "
            + "and ( f_type = ? or f_type = ? or f_type = ? )";

    private static ConfigTaskUploadManager instance;

    private Context context;
    private String dbPath;
    private String uploadDbPath;
    private String tableName;
    private OSSAndOBS ossClient;
    private int uploadIndex = 0;
    private int progressTotal = 1024 * 10;
    private int uploadedBytes = 0;
    private List<XfjbBackEntitiy> xfjbBackEntitiys = new ArrayList<>();
    private List<OrgNetBackEntity> orgNetBackEntities = new ArrayList<>();

    private ConfigTaskUploadManager(Context context) {
        this.context = context;
    }

    public static synchronized ConfigTaskUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigTaskUploadManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Makes serial/upload/(task db name) afresh: every table of the task database, empty, except
     * the setting tables, which are copied whole.
     */
    @Override
    public boolean initUploadDb(String dbPath, String serial, StringBuffer strUploadMsg) {
        strUploadMsg.setLength(0);
        File source = new File(dbPath);
        if (!source.exists()) {
            strUploadMsg.append("任务数据库不存在：").append(dbPath);
            return false;
        }
        String name = source.getName();
        String table = name.endsWith(".db") ? name.substring(0, name.length() - 3) : name;
        File dir = new File(serial, "upload");
        if (!dir.exists() && !dir.mkdirs()) {
            strUploadMsg.append("创建上传目录失败：").append(dir.getPath());
            return false;
        }
        File target = new File(dir, name);
        SQLiteDatabase.deleteDatabase(target);

        SQLiteDatabase src = null;
        SQLiteDatabase dst = null;
        Cursor cursor = null;
        boolean hasDataTable = false;
        try {
            src = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            dst = SQLiteDatabase.openDatabase(target.getPath(), null,
                    SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            dst.beginTransaction();
            cursor = src.rawQuery("select name, sql from sqlite_master where type = ? and sql is not null and name not like ?",
                    new String[]{"table", "sqlite_%"});
            while (cursor.moveToNext()) {
                String tbName = cursor.getString(0);
                if ("android_metadata".equals(tbName)) {
                    continue;
                }
                dst.execSQL(cursor.getString(1));
                if (SETTING_TABLES.contains(tbName)) {
                    copyRows(src, dst, tbName);
                }
                hasDataTable |= table.equals(tbName);
            }
            if (!hasDataTable) {
                strUploadMsg.append(dbPath).append("配置的任务表不存在!");
                return false;
            }
            dst.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            strUploadMsg.append("创建上传数据库失败：").append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dst != null) {
                if (dst.inTransaction()) {
                    dst.endTransaction();
                }
                dst.close();
            }
            if (src != null) {
                src.close();
            }
        }
        this.dbPath = dbPath;
        this.tableName = table;
        this.uploadDbPath = target.getPath();
        return true;
    }

    private void copyRows(SQLiteDatabase src, SQLiteDatabase dst, String table) {
        Cursor cursor = src.rawQuery("select * from " + table, null);
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String column = cursor.getColumnName(i);
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            values.putNull(column);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            values.put(column, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values.put(column, cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values.put(column, cursor.getBlob(i));
                            break;
                        default:
                            values.put(column, cursor.getString(i));
                            break;
                    }
                }
                dst.insertOrThrow(table, null, values);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the parcels as they are in memory (so the values the remove*InitValue steps cleared
     * go up empty) and, from the task database, each parcel's media that go with it
     * (UPLOAD_MEDIA_WHERE).
     */
    @Override
    public boolean initUploadDbDatas(List<ConfigTaskTuban> checkTubanLst, StringBuffer strUploadMsg) {
        strUploadMsg.setLength(0);
        if (uploadDbPath == null) {
            strUploadMsg.append("上传数据库未创建");
            return false;
        }
        if (CollectionUtil.isEmpty(checkTubanLst)) {
            strUploadMsg.append("请先选择要上传的数据！");
            return false;
        }
        ConfigTaskDataManager uploadDb = new ConfigTaskDataManager(context, uploadDbPath, tableName);
        if (!uploadDb.insertDatas(checkTubanLst, strUploadMsg)) {
            return false;
        }
        ConfigTaskDataManager taskDb = new ConfigTaskDataManager(context, dbPath, tableName);
        for (ConfigTaskTuban tuban : checkTubanLst) {
            String fid = tuban.getFid();
            if (fid == null) {
                strUploadMsg.append("需要上传的数据id为空");
                return false;
            }
            List<Media> medias = taskDb.selectMedias(UPLOAD_MEDIA_WHERE, new String[]{fid, "1", "2", "3"},
                    null, null, strUploadMsg);
            if (medias == null) {
                return false;
            }
            for (Media media : medias) {
                if (!uploadDb.insertMedia(media, strUploadMsg)) {
                    strUploadMsg.append("写入媒体失败：").append(media.getId());
                    return false;
                }
            }
        }
        return true;
    }

    public boolean removeGdzldjInitValue(List<ConfigTaskTuban> tubans, StringBuffer strErr) {
        return removeInitValue(tubans, strErr);
    }

    public boolean removeGdhcInitValue(List<ConfigTaskTuban> tubans, StringBuffer strErr) {
        return removeInitValue(tubans, strErr);
    }

    /**
     * Empties the field-survey values a new parcel starts with and nobody filled in: 0 in a number
     * field, "" in a text field, code "0" of a dictionary field, or the field's own plain default.
     * These pages show such values as blank, and they are not survey results to report.
     */
    private boolean removeInitValue(List<ConfigTaskTuban> tubans, StringBuffer strErr) {
        strErr.setLength(0);
        if (CollectionUtil.isEmpty(tubans)) {
            strErr.append("请先选择要上传的数据！");
            return false;
        }
        for (ConfigTaskTuban tuban : tubans) {
            if (CollectionUtil.isEmpty(tuban.getTaskFields())) {
                continue;
            }
            for (TaskField field : tuban.getTaskFields()) {
                if (field.f_isoutwork != 1 || field.getValue() == null || field.f_fieldtype == null) {
                    continue;
                }
                String value = String.valueOf(field.getValue());
                DefaultValueBean defaultValue = field.getDefaultValue();
                boolean initValue = value.isEmpty()
                        || (!TextUtils.isEmpty(field.f_dicno) && "0".equals(value))
                        || (defaultValue != null && TextUtils.isEmpty(defaultValue.getFields())
                        && value.equals(defaultValue.getValue()));
                if (!initValue && field.isNumber()) {
                    try {
                        initValue = Double.parseDouble(value) == 0;
                    } catch (NumberFormatException e) {
                        initValue = false;
                    }
                }
                if (initValue) {
                    field.setValue(null);
                }
            }
        }
        return true;
    }

    /**
     * Sends the media files of the upload database that are still local to object storage, then
     * the database itself (uploadType and isSyn go with it; the parcels' ids ask the server for
     * their codes). Posts 113 as it goes, then 111 with uploadType or 112 with the reason.
     */
    public void uploadGallery(SurveyApp app, String bizId, int uploadType, boolean isSyn,
                              List<ConfigTaskTuban> tubans, Handler handler, StringBuffer strErr) {
        strErr.setLength(0);
        uploadIndex = 0;
        progressTotal = 1024 * 10;
        uploadedBytes = 0;
        xfjbBackEntitiys.clear();
        orgNetBackEntities.clear();
        if (uploadDbPath == null) {
            strErr.append("上传数据库未创建");
            sendFail(handler, strErr);
            return;
        }
        List<Media> medias = new ConfigTaskDataManager(context, uploadDbPath, tableName)
                .selectMedias(null, null, null, null, strErr);
        if (medias == null) {
            sendFail(handler, strErr);
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (ConfigTaskTuban tuban : tubans) {
            ids.append(ids.length() > 0 ? "," : "").append(tuban.getFid());
        }
        Map<String, String> params = new HashMap<>();
        params.put("bizId", bizId);
        params.put("ids", ids.toString());
        params.put("uploadType", String.valueOf(uploadType));
        params.put("isSyn", String.valueOf(isSyn));
        if (medias.isEmpty()) {
            finishUpload(app, bizId, params, uploadType, handler, strErr);
            return;
        }
        if (!initOssClient(app, strErr)) {
            sendFail(handler, strErr);
            return;
        }
        for (Media media : medias) {
            progressTotal += (int) media.getMediaSize() * 1024;
        }
        uploadNextMedia(app, bizId, params, uploadType, medias, handler, strErr);
    }

    private void uploadNextMedia(final SurveyApp app, final String bizId, final Map<String, String> params,
                                 final int uploadType, final List<Media> medias, final Handler handler,
                                 final StringBuffer strErr) {
        while (uploadIndex < medias.size() && !hasLocalFile(medias.get(uploadIndex))) {
            uploadIndex++;
        }
        if (uploadIndex == medias.size()) {
            finishUpload(app, bizId, params, uploadType, handler, strErr);
            return;
        }
        final Media media = medias.get(uploadIndex);
        ossClient.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                media.setFullServerPath(ossClient.getApplyOss());
                updateUploadedMedia(media);
                uploadIndex++;
                uploadedBytes += (int) media.getMediaSize() * 1024;
                Message msg = new Message();
                msg.what = 113;
                msg.arg1 = uploadedBytes;
                msg.arg2 = progressTotal;
                handler.sendMessage(msg);
                uploadNextMedia(app, bizId, params, uploadType, medias, handler, strErr);
            }

            @Override
            public void onFailure(String errorInfo) {
                strErr.append("云端—").append(errorInfo);
                sendFail(handler, strErr);
            }
        });
        ossClient.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
    }

    /** Keeps the stored address of a sent file in the upload database's media row. */
    private void updateUploadedMedia(Media media) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(uploadDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            ContentValues values = new ContentValues();
            values.put("f_serverpath", media.getServerpath());
            db.update(MEDIA_TABLE, values, "f_id = ?", new String[]{media.getId()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private void finishUpload(SurveyApp app, String bizId, Map<String, String> params, int uploadType,
                              Handler handler, StringBuffer strErr) {
        if (ossClient != null) {
            ossClient.uploadFinish();
            ossClient = null;
        }
        Message progress = new Message();
        progress.what = 113;
        progress.arg1 = progress.arg2 = progressTotal;
        handler.sendMessage(progress);
        strErr.setLength(0);
        if (!app.getSurveyLogic().uploadTaskGallery(params, bizId, new File(uploadDbPath), null,
                orgNetBackEntities, xfjbBackEntitiys, strErr)) {
            sendFail(handler, strErr);
            return;
        }
        Message msg = new Message();
        msg.what = 111;
        msg.obj = uploadType;
        handler.sendMessage(msg);
    }

    public void uploadMediaFilesToOss(SurveyApp app, List<Media> mediaList, ConfigTaskTuban tuban,
                                      Handler handler, StringBuffer strErr) {
        uploadMediaFilesToOss(app, mediaList, tuban, handler, null, strErr);
    }

    /**
     * Sends the media files to object storage one by one (a file no longer on the device is
     * passed over), each Media then holding its stored address. Posts 111 with the list as obj
     * and the bundle (or one holding the parcel as "configTuban") as data, or 112 with the reason.
     */
    public void uploadMediaFilesToOss(final SurveyApp app, final List<Media> mediaList, final ConfigTaskTuban tuban,
                                      final Handler handler, final Bundle bundle, final StringBuffer strErr) {
        strErr.setLength(0);
        uploadIndex = 0;
        if (!initOssClient(app, strErr)) {
            sendFail(handler, strErr);
            return;
        }
        if (app.getApplyOss() == null) {
            app.setApplyOss(ossClient.getApplyOss());
        }
        uploadNextShareMedia(mediaList, tuban, handler, bundle, strErr);
    }

    private void uploadNextShareMedia(final List<Media> mediaList, final ConfigTaskTuban tuban,
                                      final Handler handler, final Bundle bundle, final StringBuffer strErr) {
        while (uploadIndex < mediaList.size() && !hasLocalFile(mediaList.get(uploadIndex))) {
            uploadIndex++;
        }
        if (uploadIndex == mediaList.size()) {
            ossClient.uploadFinish();
            ossClient = null;
            Message msg = new Message();
            msg.what = 111;
            msg.obj = mediaList;
            Bundle data = bundle;
            if (data == null) {
                data = new Bundle();
                data.putSerializable("configTuban", tuban);
            }
            msg.setData(data);
            handler.sendMessage(msg);
            return;
        }
        final Media media = mediaList.get(uploadIndex);
        ossClient.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                media.setFullServerPath(ossClient.getApplyOss());
                uploadIndex++;
                uploadNextShareMedia(mediaList, tuban, handler, bundle, strErr);
            }

            @Override
            public void onFailure(String errorInfo) {
                strErr.append("云端—").append(errorInfo);
                sendFail(handler, strErr);
            }
        });
        ossClient.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
    }

    private static boolean hasLocalFile(Media media) {
        return !TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists();
    }

    private boolean initOssClient(SurveyApp app, StringBuffer strErr) {
        PubDef.ApplyOss oss = new PubDef.ApplyOss();
        if (!app.getSurveyLogic().getapplyOSS(oss, strErr)) {
            strErr.insert(0, "获取存储信息失败：");
            return false;
        }
        ossClient = new OSSAndOBS(context, oss);
        return true;
    }

    private static void sendFail(Handler handler, StringBuffer strErr) {
        Message msg = new Message();
        msg.what = 112;
        msg.obj = strErr.toString();
        handler.sendMessage(msg);
    }

    /** The codes the server gave the parcels of the last uploadGallery (id = parcel f_id). */
    public List<XfjbBackEntitiy> getXfjbBackEntitiys() {
        return xfjbBackEntitiys;
    }
}
