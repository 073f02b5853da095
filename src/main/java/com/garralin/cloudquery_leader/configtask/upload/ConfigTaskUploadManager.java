package com.garralin.cloudquery_leader.configtask.upload;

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
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads chosen records of a config task. initUploadDb makes an upload database beside the task
 * database (the same tables, no rows), initUploadDbDatas writes the chosen records and their media
 * rows into it, and uploadGallery sends the media files to the object store and then the upload
 * database to the server. The handler gets 113 (progress: arg1 done, arg2 total), 111 (done) or 112
 * (failed, obj the text). uploadMediaFilesToOss sends only media files and posts 111 with the media
 * list as obj (and the caller's bundle), or 112.
 */
public class ConfigTaskUploadManager implements UploadAction {
    public static final int UPLOAD_SUCCESS = 111;
    public static final int UPLOAD_FAIL = 112;
    public static final int UPLOAD_PROGRESS = 113;

    private static ConfigTaskUploadManager instance;
    private final Context context;
    private String taskDbPath;
    private String uploadDbPath;
    private OSSAndOBS ossClient;
    private final List<XfjbBackEntitiy> xfjbBackEntitiys = new ArrayList<>();

    private ConfigTaskUploadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ConfigTaskUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigTaskUploadManager(context);
        }
        return instance;
    }

    /** The numbers the server gave the records of the last upload (read after 111). */
    public List<XfjbBackEntitiy> getXfjbBackEntitiys() {
        return xfjbBackEntitiys;
    }

    /** dbPath is the task database; the upload database goes to dir/upload under the same name. */
    @Override
    public boolean initUploadDb(String dbPath, String dir, StringBuffer err) {
        err.setLength(0);
        if (TextUtils.isEmpty(dbPath) || !new File(dbPath).exists()) {
            err.append("任务数据库不存在：").append(dbPath);
            return false;
        }
        File uploadDir = new File(dir, "upload");
        if (!uploadDir.exists() && !uploadDir.mkdirs()) {
            err.append("无法创建上传目录：").append(uploadDir.getPath());
            return false;
        }
        File uploadFile = new File(uploadDir, new File(dbPath).getName());
        SQLiteDatabase.deleteDatabase(uploadFile);
        SQLiteDatabase src = null;
        SQLiteDatabase dst = null;
        Cursor cursor = null;
        try {
            src = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            dst = SQLiteDatabase.openOrCreateDatabase(uploadFile, null);
            cursor = src.rawQuery("select sql from sqlite_master where type = 'table' and sql is not null"
                    + " and name not like 'sqlite_%' and name != 'android_metadata'", null);
            while (cursor.moveToNext()) {
                dst.execSQL(cursor.getString(0));
            }
        } catch (Exception e) {
            err.append("初始化上传数据库失败：").append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
            if (src != null) src.close();
            if (dst != null) dst.close();
        }
        taskDbPath = dbPath;
        uploadDbPath = uploadFile.getPath();
        return true;
    }

    /** Writes the records as they are in memory, and the media rows of each from the task database. */
    @Override
    public boolean initUploadDbDatas(List<ConfigTaskTuban> tubans, StringBuffer err) {
        err.setLength(0);
        if (uploadDbPath == null) {
            err.append("上传数据库未初始化");
            return false;
        }
        if (tubans == null || tubans.isEmpty()) {
            err.append("没有需要上传的数据");
            return false;
        }
        Map<String, List<ConfigTaskTuban>> byTable = new LinkedHashMap<>();
        List<String> ids = new ArrayList<>();
        for (ConfigTaskTuban tuban : tubans) {
            List<ConfigTaskTuban> list = byTable.get(tuban.getTablename());
            if (list == null) {
                list = new ArrayList<>();
                byTable.put(tuban.getTablename(), list);
            }
            list.add(tuban);
            ids.add(tuban.getFid());
        }
        for (Map.Entry<String, List<ConfigTaskTuban>> entry : byTable.entrySet()) {
            if (!new ConfigTaskDataManager(context, uploadDbPath, entry.getKey()).insertDatas(entry.getValue(), err)) {
                return false;
            }
        }
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(uploadDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("attach database ? as src", new Object[]{taskDbPath});
            for (String id : ids) {
                db.execSQL("insert into main.media select * from src.media where f_galleryid = ?", new Object[]{id});
            }
            db.execSQL("detach database src");
        } catch (Exception e) {
            err.append("写入照片信息失败：").append(e.getMessage());
            return false;
        } finally {
            if (db != null) db.close();
        }
        return true;
    }

    /** Before a gdzldj upload, a field still holding its configured default goes up empty. */
    public boolean removeGdzldjInitValue(List<ConfigTaskTuban> tubans, StringBuffer err) {
        return removeInitValues(tubans, err);
    }

    /** The same for a gdhc task. */
    public boolean removeGdhcInitValue(List<ConfigTaskTuban> tubans, StringBuffer err) {
        return removeInitValues(tubans, err);
    }

    private boolean removeInitValues(List<ConfigTaskTuban> tubans, StringBuffer err) {
        err.setLength(0);
        if (tubans == null) {
            err.append("没有需要上传的数据");
            return false;
        }
        for (ConfigTaskTuban tuban : tubans) {
            for (TaskField field : tuban.getTaskFields()) {
                Object value = field.getValue();
                if (!TextUtils.isEmpty(field.f_defaultvalue) && value != null
                        && field.f_defaultvalue.equals(String.valueOf(value))) {
                    field.setValue(null);
                }
            }
        }
        return true;
    }

    /**
     * Sends the media files of the upload database, then the database itself with the task's bizId,
     * the upload type and the flag. Runs on the caller's (background) thread until the first file
     * starts; the rest follows the store's callbacks.
     */
    public void uploadGallery(final SurveyApp app, final String bizId, final int type, final boolean flag,
                              List<ConfigTaskTuban> tubans, final Handler handler, final StringBuffer err) {
        err.setLength(0);
        xfjbBackEntitiys.clear();
        final List<Media> medias = new ArrayList<>();
        if (uploadDbPath != null) {
            for (ConfigTaskTuban tuban : tubans) {
                medias.addAll(new ConfigTaskDataManager(context, uploadDbPath, tuban.getTablename())
                        .selectMediasByGalleryId(tuban.getFid(), err));
            }
        }
        Runnable sendDb = new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("bizId", bizId);
                params.put("uploadType", String.valueOf(type));
                params.put("flag", String.valueOf(flag));
                List<OrgNetBackEntity> orgIds = new ArrayList<>();
                if (app.getSurveyLogic().uploadTaskGallery(params, "config", new File(uploadDbPath), null,
                        orgIds, xfjbBackEntitiys, err)) {
                    handler.sendEmptyMessage(UPLOAD_SUCCESS);
                } else {
                    sendFail(handler, err);
                }
            }
        };
        if (medias.isEmpty()) {
            sendDb.run();
            return;
        }
        if (!initOssClient(app, err)) {
            sendFail(handler, err);
            return;
        }
        uploadNext(medias, 0, true, handler, err, sendDb);
    }

    /** Sends only the media files; 111 carries the list (server paths set) and the bundle. */
    public void uploadMediaFilesToOss(SurveyApp app, List<Media> medias, ConfigTaskTuban tuban, Handler handler,
                                      StringBuffer err) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("configTuban", tuban);
        uploadMediaFilesToOss(app, medias, tuban, handler, bundle, err);
    }

    public void uploadMediaFilesToOss(SurveyApp app, final List<Media> medias, ConfigTaskTuban tuban,
                                      final Handler handler, final Bundle bundle, final StringBuffer err) {
        err.setLength(0);
        Runnable done = new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(UPLOAD_SUCCESS, medias);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };
        if (medias.isEmpty()) {
            done.run();
            return;
        }
        if (!initOssClient(app, err)) {
            sendFail(handler, err);
            return;
        }
        uploadNext(medias, 0, false, handler, err, done);
    }

    private boolean initOssClient(SurveyApp app, StringBuffer err) {
        PubDef.ApplyOss oss = app.getApplyOss();
        if (oss == null) {
            oss = new PubDef.ApplyOss();
            if (!app.getSurveyLogic().getapplyOSS(oss, err)) {
                return false;
            }
            app.setApplyOss(oss);
        }
        ossClient = new OSSAndOBS(context, oss);
        return true;
    }

    /** One file after another; a missing local file is skipped. Progress counts files. */
    private void uploadNext(final List<Media> medias, final int index, final boolean inUploadDb, final Handler handler,
                            final StringBuffer err, final Runnable whenDone) {
        if (index >= medias.size()) {
            ossClient.uploadFinish();
            whenDone.run();
            return;
        }
        final Media media = medias.get(index);
        handler.sendMessage(handler.obtainMessage(UPLOAD_PROGRESS, index, medias.size()));
        if (TextUtils.isEmpty(media.getLocalPath()) || !new File(media.getLocalPath()).exists()) {
            uploadNext(medias, index + 1, inUploadDb, handler, err, whenDone);
            return;
        }
        ossClient.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                media.setFullServerPath(ossClient.getApplyOss());
                if (inUploadDb) {
                    updateMediaPath(media);
                }
                uploadNext(medias, index + 1, inUploadDb, handler, err, whenDone);
            }

            @Override
            public void onFailure(String msg) {
                err.append("云端—").append(msg);
                sendFail(handler, err);
            }
        });
        ossClient.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
    }

    private void updateMediaPath(Media media) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(uploadDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("update media set f_serverpath = ? where f_id = ?", new Object[]{media.getServerpath(), media.getId()});
        } catch (Exception e) {
            // the row keeps its old path; the media list sent with 111 has the new one
        } finally {
            if (db != null) db.close();
        }
    }

    private static void sendFail(Handler handler, StringBuffer err) {
        handler.sendMessage(handler.obtainMessage(UPLOAD_FAIL, err.toString()));
    }
}
