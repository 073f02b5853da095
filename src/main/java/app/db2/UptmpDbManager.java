/*
 * Builds a temporary SQLite file, Gallery_UPTMP.db, from galleries, task projects and their
 * pending media, then sends the media to cloud storage and the file to the server.
 * exportGalleryToUptmpDb recreates the file, patches its schema, empties its tables and fills them
 * through the import methods. startUpload then uploads pending media one at a time through the
 * OSSAndOBS client, writing each result back into the file, and ends with uploadUptmpDbFile. Each
 * success callback advances a shared index, posts a progress message and starts the next file.
 * Callers learn the outcome only through Handler messages: what 13 is progress, 11 completion and
 * 12 failure.
 */
package app.db2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import app.log.LogUtils2;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide singleton whose upload counters, client and open database are instance fields
 * shared by every method, so one export or upload run uses them at a time.
 */
public class UptmpDbManager
{
  /**
   * Context of the first getInstance call, used for crash logs, asset export, TaskDao lookups and
   * shared preferences until release drops the instance.
   */
  private Context context;
  /**
   * Null until openUptmpDb succeeds. release nulls it, but uploadUptmpDbFile only closes it, so
   * the field can hold a closed database that exportGalleryToUptmpDb must clear before reopening.
   */
  private SQLiteDatabase database;
  private static UptmpDbManager instance;
  /**
   * Replaced on every initOssClient call, so callbacks go to whichever listener was last set on
   * the newest client.
   */
  private OSSAndOBS ossClient;
  /**
   * Position in the media list of the running upload chain; startUpload and uploadMediaBatch reset
   * it to 0, and each uploaded or skipped file advances it by one.
   */
  private int uploadIndex = 0;
  /**
   * The 10240 base is never matched by uploadedBytes, which only adds media sizes, so media
   * uploads alone never bring arg1 up to arg2; only uploadUptmpDbFile sends the two equal.
   */
  private int progressTotal = 1024 * 10;    //总需要进度（图片字节数总和）
  private int uploadedBytes = 0;            //已上传进度（图片字节数已上传量）
  /**
   * Holds a copy of the id, type, paths and size of the file now uploading; each chain step
   * overwrites it, and onSuccess reads its size for the progress step.
   */
  private Media currentMedia = new Media();
  /**
   * Passed by reference into the server upload calls in uploadUptmpDbFile and handed out unchanged
   * by the getters, so anything those calls add to them is visible to callers.
   */
  private List<OrgNetBackEntity> orgNetBackEntities = new ArrayList<>();
  private List<XfjbBackEntitiy> xfjbBackEntities = new ArrayList<>();
  /**
   * Shared format passed to TimeUtil.dateToStamp when the task record importers convert creation
   * and assignment times.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
  
  private UptmpDbManager(Context context)
  {
    // Only getInstance creates the manager, which keeps the one-instance rule.
    this.context = context;
  }
  
  private boolean openUptmpDb(Context context, String szUrl, StringBuffer sbErr)
  {
    // Opens szUrl read-write unless a database is already held; in that case it returns true at
    // once without checking the path or whether the held database is still open.
    sbErr.setLength(0);
    if (this.database == null)
    {
      File dbFile = new File(szUrl);
      if (!dbFile.exists())
      {
        // When the file is missing, PubDef.exportAssetFile is asked to place Gallery_UPTMP.db in
        // the gallery directory; the second existence check decides whether that worked.
        PubDef.exportAssetFile(context, SurveyApp.GALLERY_DB_DIR_PATH,
                "Gallery_UPTMP.db");
      }
      // This failure returns false with sbErr still empty, so callers get no message for it.
      if (!dbFile.exists())
        return false;
      
      try
      {
        // On an exception database stays null, so the next call tries to open the file again.
        this.database = SQLiteDatabase.openDatabase(szUrl, null, SQLiteDatabase.OPEN_READWRITE);
      } catch (Exception ex)
      {
        ex.printStackTrace();
        sbErr.append("initDb error: " + ex.getMessage());
        LogUtils2.writeCrashLog(this.context, sbErr.toString());
        return false;
      }
    }
    return true;
  }
  
  //更新gallery中的media信息到临时库中mediaTb中
  private boolean updateMediaInUptmpDb(Media media, StringBuffer sbErr)
  {
    // Writes the download URL, file id and server path from an upload back into the media row with
    // the same f_id. A media without a row is left alone and still counts as success, since this
    // method only updates. uploadApplyMedia ignores the result, so a failed write does not stop
    // the chain; it does clear and refill the shared sbErr.
    sbErr.setLength(0);
    Cursor cur = null;
    try
    {
      String sqlStr = String.format(
              Locale.getDefault(),
              "select * from %s where f_id = ?",
              "media"
      );
      cur = this.database.rawQuery(sqlStr, new String[]{String.valueOf(media.getId())});
      // Existence is checked first because execSQL reports no row count, and the method must not
      // insert rows of its own.
      if(cur.moveToNext()){
        sqlStr = String.format(Locale.getDefault(),
                "update %s set f_downloadurl = ?, f_fileid = ?, f_serverpath = ? where f_id = ?",
                "media");
        this.database.execSQL(sqlStr, new Object[]{
                StringUtil.getString(media.getDownloadUrl(), ""),
                StringUtil.getString(media.getFileId(), ""),
                StringUtil.getString(media.getServerpath(), ""),
                String.valueOf(media.getId())});
      }
    } catch (Exception ex)
    {
      ex.printStackTrace();
      sbErr.append("updateGalleryMediaToUptmpDb error: " + ex.getMessage());
      LogUtils2.writeCrashLog(this.context, sbErr.toString());
      return false;
    } finally
    {
      if (cur != null)
        cur.close();
    }
    return true;
  }

  private void uploadMediaList(final List<Media> mediaList, final Gallery gallery,
                          final Handler handler, final Bundle bundle, final StringBuffer sbErr){
    // One step of the media-only chain. It copies the item at uploadIndex into currentMedia,
    // installs a listener, then uploads the file or skips it when the local file is missing. The
    // next step starts only from onSuccess or the skip branch, so files go one after another. It
    // needs uploadIndex < mediaList.size(), which uploadMediaBatch ensures by calling it only for
    // a non-empty list after resetting the index.
    currentMedia.setId(mediaList.get(uploadIndex).getId());
    currentMedia.setType(mediaList.get(uploadIndex).getType());
    currentMedia.setServerpath(mediaList.get(uploadIndex).getServerpath());
    currentMedia.setLocalPath(mediaList.get(uploadIndex).getLocalPath());
    currentMedia.setMediaSize(mediaList.get(uploadIndex).getMediaSize());
    // A new listener is installed for every file; its callbacks read uploadIndex at the time they
    // run, which is still the index of the file just sent.
    ossClient.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
      @Override
      public void onSuccess() {
        if(ossClient != null){
          // The applyOss result is stored on the list item, not on currentMedia, so the list sent
          // in the completion message carries the server details.
          mediaList.get(uploadIndex).setFullServerPath(ossClient.getApplyOss());

        }
        uploadIndex ++;
        // The int cast applies to the size before the multiplication. Example: a size of 120 adds
        // 122880; with a total of 10240 + 122880 = 133120 the progress message reads 122880 of
        // 133120.
        uploadedBytes += (int)currentMedia.getMediaSize() * 1024;
        Message msg1 = new Message();
        msg1.what = 13;      //进度
        msg1.arg1 = uploadedBytes;
        msg1.arg2 = progressTotal;
        handler.sendMessage(msg1);
        // Equality marks the last file; onFailure never advances the index, so a failure ends the
        // chain without a completion message.
        if(uploadIndex < mediaList.size()){
          uploadMediaList(mediaList, gallery,handler,bundle, sbErr);
        }else if(uploadIndex == mediaList.size()){
          Message msg = new Message();
          msg.what = 11;      //全部上传完成
          msg.obj = mediaList;
          // Without a caller bundle the gallery is put under key gallery, so the receiver always
          // gets either its own bundle or the gallery.
          if(bundle == null){
            Bundle updateParam = new Bundle();
            updateParam.putSerializable("gallery", gallery);
            msg.setData(updateParam);
          }else{
            msg.setData(bundle);
          }
          handler.sendMessage(msg);
        }
      }

      @Override
      public void onFailure(String errorInfo) {
        // sbErr is appended to, not reset, so text from earlier steps stays in front of the error.
        // The chain ends here: no further file is started.
        sbErr.append("云端—" + errorInfo);
        Message msg = new Message();
        msg.what = 12;      //失败
        msg.obj = sbErr.toString();
        handler.sendMessage(msg);
      }
    });

    // A missing file adds nothing to uploadedBytes, so that item never shows in the progress, yet
    // the completion message is still sent when it was the last item.
    File file = new File(currentMedia.getLocalPath());
    if(file.exists()){
      // putFile takes the local path, server path and type; its outcome arrives only through the
      // listener installed above.
      ossClient.putFile(currentMedia.getLocalPath(), currentMedia.getServerpath(), currentMedia.getType());
    }else{
      // Skipping calls this method directly rather than from a callback, so a run of missing files
      // is handled in nested calls on the current thread.
      uploadIndex ++;
      if(uploadIndex < mediaList.size()){
        uploadMediaList(mediaList, gallery,handler,bundle, sbErr);
      }else if(uploadIndex == mediaList.size()){
        Message msg = new Message();
        msg.what = 11;
        msg.obj = mediaList;
        if(bundle == null){
          Bundle updateParam = new Bundle();
          updateParam.putSerializable("gallery", gallery);
          msg.setData(updateParam);
        }else{
          msg.setData(bundle);
        }
        handler.sendMessage(msg);
      }
    }
  }

  private void uploadApplyMedia(final SurveyApp surveyApp, final String taskType,
                                final int taskMediaFlag, final boolean newRequestid,
                                final List<Media> mediaList, final Handler handler, final StringBuffer sbErr){
    // Same chain as uploadMediaList, used by startUpload: each successful upload also writes its
    // server details into the temporary database media row, and after the last item the database
    // file itself goes to the server through uploadUptmpDbFile. The final message carries
    // taskMediaFlag on success or the error text on failure.
    currentMedia.setId(mediaList.get(uploadIndex).getId());
    currentMedia.setType(mediaList.get(uploadIndex).getType());
    currentMedia.setServerpath(mediaList.get(uploadIndex).getServerpath());
    currentMedia.setLocalPath(mediaList.get(uploadIndex).getLocalPath());
    currentMedia.setMediaSize(mediaList.get(uploadIndex).getMediaSize());
    ossClient.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
      @Override
      public void onSuccess() {
        if(ossClient != null){
          //更新临时数据库mediaTb中的媒体信息
          mediaList.get(uploadIndex).setFullServerPath(ossClient.getApplyOss());
          // Runs before uploadIndex is advanced, so it updates the media just uploaded. It needs
          // database to be open; otherwise its exception is caught and the result ignored.
          updateMediaInUptmpDb(mediaList.get(uploadIndex), sbErr);
        }
        uploadIndex ++;
        uploadedBytes += (int)currentMedia.getMediaSize() * 1024;
        Message msg1 = new Message();
        msg1.what = 13;
        msg1.arg1 = uploadedBytes;
        msg1.arg2 = progressTotal;
        handler.sendMessage(msg1);
        if(uploadIndex < mediaList.size()){
          uploadApplyMedia(surveyApp, taskType, taskMediaFlag, newRequestid,mediaList,handler, sbErr);
        }else if(uploadIndex == mediaList.size()){
          Message msg;
          // Reached only after every item was uploaded or skipped; a failing file upload becomes a
          // what 12 message with the error text left in sbErr.
          if(uploadUptmpDbFile(surveyApp, taskType, taskMediaFlag, newRequestid, handler, sbErr)){
            msg = new Message();
            msg.what = 11;
            msg.obj = taskMediaFlag;      //传递上传标志
          }else{
            msg = new Message();
            msg.what = 12;
            msg.obj = sbErr.toString();
          }
          handler.sendMessage(msg);
        }
      }

      @Override
      public void onFailure(String errorInfo) {
        sbErr.append("云端—" + errorInfo);
        Message msg = new Message();
        msg.what = 12;
        msg.obj = sbErr.toString();
        handler.sendMessage(msg);
      }
    });

    // As in uploadMediaList, a missing local file is skipped without progress, and the last
    // skipped item still triggers the database file upload.
    File file = new File(currentMedia.getLocalPath());
    if(file.exists()){
      ossClient.putFile(currentMedia.getLocalPath(), currentMedia.getServerpath(), currentMedia.getType());
    }else{
      uploadIndex ++;
      if(uploadIndex < mediaList.size()){
        uploadApplyMedia(surveyApp, taskType, taskMediaFlag, newRequestid,mediaList,handler, sbErr);
      }else if(uploadIndex == mediaList.size()){
        Message msg;
        if(uploadUptmpDbFile(surveyApp, taskType, taskMediaFlag, newRequestid, handler, sbErr)){
          msg = new Message();
          msg.what = 11;
          msg.obj = taskMediaFlag;      //传递上传标志
        }else{
          msg = new Message();
          msg.what = 12;
          msg.obj = sbErr.toString();
        }
        handler.sendMessage(msg);
      }
    }
  }

  //将临时库文件上传给服务器
  private boolean uploadUptmpDbFile(SurveyApp surveyApp, String taskType, int taskMediaFlag, boolean newRequestid, Handler handler, StringBuffer sbErr){
    // Ends an upload session. It tells the client the uploads are done, closes the temporary
    // database, reports full progress and then sends the file according to taskMediaFlag. Flag 1
    // uses uploadGallery. Flag 2 uses uploadOrgGallery when taskType is empty and
    // uploadTaskGallery otherwise. Any other flag sends nothing and still returns true.
    if(ossClient != null){
      ossClient.uploadFinish();
    }
    // The field keeps the closed object, so further imports need exportGalleryToUptmpDb, which
    // nulls it and opens a new file.
    if(database != null){
      database.close();
    }
    Message msg1 = new Message();
    msg1.what = 13;
    // Sending arg1 equal to arg2 is how the receiver can show the bar as full; the media steps
    // never do that.
    msg1.arg1 = msg1.arg2 = progressTotal;
    handler.sendMessage(msg1);
    // Clears text left by earlier steps such as updateMediaInUptmpDb, so a failure message holds
    // only the server upload's error.
    sbErr.setLength(0);
    // Same path that exportGalleryToUptmpDb builds and fills.
    String szUrl = SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_UPTMP.db";
    if(taskMediaFlag == 1){
      if(!surveyApp.getSurveyLogic().uploadGallery(null, newRequestid,
              new File(szUrl), null, sbErr)){
        return false;
      }
    }else if(taskMediaFlag == 2){
      if(TextUtils.isEmpty(taskType)){
        if(!surveyApp.getSurveyLogic().uploadOrgGallery(null, newRequestid,
                new File(szUrl), null, orgNetBackEntities, sbErr)){
          return false;
        }
      }else{
        if(!surveyApp.getSurveyLogic().uploadTaskGallery(null, taskType,
                new File(szUrl), null, orgNetBackEntities, xfjbBackEntities, sbErr)){
          return false;
        }
      }
    }
    return true;
  }

  private boolean checkUptmpDbSchema(StringBuffer sbErr)
  {
    // Brings an older copy of the file up to the columns and tables the importers write. It adds
    // missing text columns with ALTER TABLE and creates the two lzgd tables when absent. The first
    // failure returns false; changes already made stay in the file. It must run before the import
    // methods, as exportGalleryToUptmpDb does.
    sbErr.setLength(0);
    // Columns are added to media only if the table exists; a missing media table is not created
    // here, and importGalleryMedia would then fail.
    if (DbUtil.sqlTableIsExist(database, "media", sbErr))
    {
      Cursor cur = null;
      try
      {
        String sqlStr = String.format(Locale.getDefault(), "select * from %s", "media");
        // getColumnIndex reads the result's column metadata, so the check works even when media
        // has no rows.
        cur = this.database.rawQuery(sqlStr, null);
        int index = cur.getColumnIndex("f_fileid");
        if(index == -1){
          sqlStr = String.format(
                  Locale.getDefault(),
                  "ALTER TABLE %s ADD COLUMN f_fileid NVARCHAR2",
                  "media"
          );
          this.database.execSQL(sqlStr);
        }
        index = cur.getColumnIndex("f_downloadurl");
        if(index == -1){
          sqlStr = String.format(Locale.getDefault(),
                  "ALTER TABLE %s ADD COLUMN f_downloadurl NVARCHAR2",
                  "media");
          this.database.execSQL(sqlStr);
        }
      } catch (Exception ex)
      {
        ex.printStackTrace();
        sbErr.append("checkDb error: " + ex.getMessage());
        LogUtils2.writeCrashLog(this.context, sbErr.toString());
        return false;
      } finally
      {
        if (cur != null)
          cur.close();
      }
    }
    // Each block below follows one pattern: if the named column is missing, add it as a text
    // column; on an exception, log, fill sbErr and return false.
    if (!DbUtil.checkColumnExists2(this.database, "basic", "f_webCloudId", sbErr))
    {
      try
      {
        String sqlStr = String.format(
                Locale.getDefault(),
                "ALTER TABLE %s ADD COLUMN f_webCloudId NVARCHAR2",
                "basic"
        );
        this.database.execSQL(sqlStr);
      } catch (Exception ex)
      {
        ex.printStackTrace();
        sbErr.append("checkDb error: " + ex.getMessage());
        LogUtils2.writeCrashLog(this.context, sbErr.toString());
        return false;
      }
    }


    if (!DbUtil.checkColumnExists2(this.database, "basic", "f_requestid", sbErr)){
      try{
        String sqlstr = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2",
                "basic");
        database.execSQL(sqlstr);
      }catch (Exception e){
        e.printStackTrace();
        sbErr.append("checkDb error: " + e.getMessage());
        LogUtils2.writeCrashLog(context, sbErr.toString());
        return false;
      }
    }

    if (!DbUtil.checkColumnExists2(this.database, "basic", "f_mj", sbErr)){
      try{
        String sqlstr = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_mj NVARCHAR2",
                "basic");
        database.execSQL(sqlstr);
      }catch (Exception e){
        e.printStackTrace();
        sbErr.append("checkDb error: " + e.getMessage());
        LogUtils2.writeCrashLog(context, sbErr.toString());
        return false;
      }
    }

    if (!DbUtil.checkColumnExists2(this.database, "tb_app_task", "f_requestid", sbErr)){
      try{
        String sqlstr = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2",
                "tb_app_task");
        database.execSQL(sqlstr);
      }catch (Exception e){
        e.printStackTrace();
        sbErr.append("checkDb error: " + e.getMessage());
        LogUtils2.writeCrashLog(context, sbErr.toString());
        return false;
      }
    }

    if (!DbUtil.checkColumnExists2(this.database, "tb_task_wjbs", "f_requestid", sbErr)){
      try{
        String sqlstr = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2",
                "tb_task_wjbs");
        database.execSQL(sqlstr);
      }catch (Exception e){
        e.printStackTrace();
        sbErr.append("checkDb error: " + e.getMessage());
        LogUtils2.writeCrashLog(context, sbErr.toString());
        return false;
      }
    }

    if (!DbUtil.checkColumnExists2(this.database, "tb_task_rcxc", "f_requestid", sbErr)){
      try{
        String sqlstr = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2",
                "tb_task_rcxc");
        database.execSQL(sqlstr);
      }catch (Exception e){
        e.printStackTrace();
        sbErr.append("checkDb error: " + e.getMessage());
        LogUtils2.writeCrashLog(context, sbErr.toString());
        return false;
      }
    }

    if (!DbUtil.checkColumnExists2(this.database, "tb_task_xmjg", "f_requestid", sbErr)){
      try{
        String sqlstr = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2",
                "tb_task_xmjg");
        database.execSQL(sqlstr);
      }catch (Exception e){
        e.printStackTrace();
        sbErr.append("checkDb error: " + e.getMessage());
        LogUtils2.writeCrashLog(context, sbErr.toString());
        return false;
      }
    }

    if (!DbUtil.checkColumnExists2(this.database, "tb_task_complaint", "f_requestid", sbErr)){
      try{
        String sqlstr = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2",
                "tb_task_complaint");
        database.execSQL(sqlstr);
      }catch (Exception e){
        e.printStackTrace();
        sbErr.append("checkDb error: " + e.getMessage());
        LogUtils2.writeCrashLog(context, sbErr.toString());
        return false;
      }
    }

    if (!DbUtil.checkColumnExists2(this.database, "tb_task_dczf", "f_requestid", sbErr)){
      try{
        String sqlstr = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2",
                "tb_task_dczf");
        database.execSQL(sqlstr);
      }catch (Exception e){
        e.printStackTrace();
        sbErr.append("checkDb error: " + e.getMessage());
        LogUtils2.writeCrashLog(context, sbErr.toString());
        return false;
      }
    }
    // f_batch is written by importDczfPrj, so the insert there fails on a file without this
    // column.
    if (!DbUtil.checkColumnExists2(this.database, "tb_task_dczf_prj", "f_batch", sbErr)){
      try{
        String sqlstr = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_batch VARCHAR",
                "tb_task_dczf_prj");
        database.execSQL(sqlstr);
      }catch (Exception e){
        e.printStackTrace();
        sbErr.append("checkDb error: " + e.getMessage());
        LogUtils2.writeCrashLog(context, sbErr.toString());
        return false;
      }
    }

    //项目表不存在时创建
    if(!DbUtil.sqlTableIsExist(database, "tb_app_task_lzgd_prj", sbErr)){
      try{
        // The table holds the 26 columns that importJflzPrj inserts, one to one. It is created
        // only when missing; an existing table gets no new columns from this block, so a new
        // column also needs an ALTER step above.
        String sqlstr = String.format(Locale.getDefault(), "create table %s (" +
                "[f_id] VARCHAR PRIMARY KEY, " +
                "[f_bizid] VARCHAR, " +
                "[f_tbbh] VARCHAR, " +
                "[f_xzqdm] VARCHAR, " +
                "[f_xzqmc] VARCHAR, " +
                "[f_fwzl] VARCHAR, " +
                "[f_xzqdmsys] VARCHAR, " +
                "[f_tbmj] VARCHAR, " +
                "[f_sffz] INTEGER(2), " +
                "[f_sjpc] VARCHAR, " +
                "[f_sjbh] VARCHAR, " +
                "[f_status] INTEGER(2), " +
                "[f_ismycreate] INTEGER(2), " +
                "[f_createtime] VARCHAR," +
                "[f_task_state_tj] INTEGER(4) DEFAULT 0, " +
                "[f_fromid] VARCHAR, " +
                "[f_type] VARCHAR, " +
                "[f_mpjg] INTEGER(2), " +
                "[f_bzqczzfwyy] VARCHAR," +
                "[f_shape] VARCHAR, " +
                "[f_requestid] VARCHAR, " +
                "[f_updatetime] VARCHAR," +
                "[f_zu] VARCHAR, " +
                "[f_mph] VARCHAR, " +
                "[f_shape_g] VARCHAR, " +
                "[f_changeshape] INTEGER(4) DEFAULT 0" +
                ")", "tb_app_task_lzgd_prj");
        database.execSQL(sqlstr);
      }catch (Exception ex){
        ex.printStackTrace();
        sbErr.append("checkAndCreateYwTable error: ").append(ex.getMessage());
        LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: " + ex.getMessage());
        return false;
      }
    }

    //宗地表不存在时创建
    if(!DbUtil.sqlTableIsExist(database, "tb_app_task_lzgd_zd", sbErr)){
      try{
        // Filled from the ContentValues in importJflzFw. f_id is the primary key, so a second row
        // with the same id makes database.insert return -1. Columns not put there, such as f_lon_b
        // or f_lat_g, stay null or take their DEFAULT 0.
        String sqlstr = String.format(Locale.getDefault(), "create table %s (" +
                        "[f_id] VARCHAR PRIMARY KEY, " +
                        "[f_tbid] VARCHAR, " +
                        "[f_fwbh] VARCHAR, " +

                        "[f_jslx] INTEGER(2), " +
                        "[f_fwmj] DOUBLE, " +
                        "[f_fwlx] INTEGER(2), " +

                        "[f_xmmc] VARCHAR   , " +
                        "[f_grxm] VARCHAR, " +
                        "[f_grsf] VARCHAR, " +

                        "[f_sfbccm] INTEGER(2), " +
                        "[f_dwmc] VARCHAR, " +
                        "[f_tdly] VARCHAR, " +

                        "[f_jfyy] VARCHAR,  " +
                        "[f_kgsj] VARCHAR, " +
                        "[f_fwsfcs] VARCHAR, " +

                        "[f_sffhyhyz] VARCHAR, " +
                        "[f_yhdzyy] INTEGER(2), " +
                        "[f_fwzdmj] DOUBLE, " +

                        "[f_zygdmj] DOUBLE, " +
                        "[f_zyyjjbntmj] DOUBLE, " +
                        "[f_ccbdqzjdmzmj] DOUBLE, " +

                        "[f_zygdlx] INTEGER(2), " +
                        "[f_sffhcxgh] VARCHAR, " +
                        "[f_sffhtdlyztghqk] VARCHAR,  " +

                        "[f_ydsxqk] INTEGER(2), " +
                        "[f_myhfhgydsxyy] INTEGER, " +
                        "[f_sfzcxzcf] INTEGER, " +

                        "[f_sfsqfyqzzx] INTEGER, " +
                        "[f_fysfsl] INTEGER, " +
                        "[f_fwyt] VARCHAR   , " +
                        
                        "[f_jsztmc] VARCHAR, " +
                        "[f_jszt_xz] VARCHAR, " +
                        "[f_sffpxm] INTEGER, " +

                        "[f_sfsjbmymqyq] INTEGER(2), " +
                        "[f_bmmc] VARCHAR, " +
                        "[f_lyqk] VARCHAR, " +

                        "[f_ybcncpdscxg] INTEGER(2), " +
                        "[f_hsjg] VARCHAR, " +
                        "[f_bcsm] TEXT, " +

                        "[f_sjbh] VARCHAR, " +
                        "[f_sjpc] VARCHAR, " +
                        "[f_fwzl] VARCHAR, " +

                        "[f_createtime] VARCHAR, " +
                        "[f_updatetime] VARCHAR, " +
                        "[f_submittime] VARCHAR, " +

                        "[f_ismain] INTEGER(2), " +
                        "[f_shape1] TEXT, " +
                        "[f_lon] DOUBLE, " +
                        "[f_lat] DOUBLE, " +

                        "[f_shape_b] TEXT, " +
                        "[f_lon_b] DOUBLE, " +
                        "[f_lat_b] DOUBLE, " +

                        "[f_shape_g] TEXT, " +
                        "[f_lon_g] DOUBLE, " +
                        "[f_lat_g] DOUBLE, " +

                        "[f_sign] TEXT, " +
                        "[f_shape] TEXT,  " +

                        "[f_dcrymc] VARCHAR, " +
                        "[f_dcsj] VARCHAR, " +
                        "[f_requestid] VARCHAR, " +
                        "[f_drone_state] INTEGER(4) DEFAULT 0, " +
                        "[f_drone_time] VARCHAR, " +

                        "[f_task_to_task_from_type] INTEGER(4) DEFAULT 0, " +
                        "[f_task_to_task_orgid] VARCHAR, " +

                        "[f_status] INTEGER, " +
                        "[f_needhc] INTEGER(2), " +
                        "[f_changeshape] INTEGER(4) DEFAULT 0, " +
                        "[f_idcard] VARCHAR"+
                        ")", "tb_app_task_lzgd_zd");
        database.execSQL(sqlstr);
      }catch (Exception e){
        e.printStackTrace();
        sbErr.append("checkAndCreateYwTable error: ");
        sbErr.append(e.getMessage());
        LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: " + e.getMessage());
        return false;
      }
    }


    return true;
  }
  
  private boolean clearAllUptmpTables(StringBuffer sbErr)
  {
    // Deletes all rows from the ten gallery and task tables in the list; the complaint, dczf and
    // lzgd tables are not in it. A failing delete, such as on a missing table, stops the loop and
    // leaves the earlier tables emptied.
    sbErr.setLength(0);
    try
    {
      List<String> tableNames = new ArrayList<>();
      //gallery相关表格
      tableNames.add("basic");
      tableNames.add("media");
      //任务相关表格
      tableNames.add("tb_app_task_prj");
      tableNames.add("tb_task_wjbs_prj");
      tableNames.add("tb_task_rcxc_prj");
      tableNames.add("tb_task_xmjg_prj");
      tableNames.add("tb_app_task");
      tableNames.add("tb_task_wjbs");
      tableNames.add("tb_task_rcxc");
      tableNames.add("tb_task_xmjg");

      for (String tableName : tableNames)
      {
        String sqlStr = String.format(Locale.getDefault(), "delete from %s", tableName);
        this.database.execSQL(sqlStr);
      }
    } catch (Exception ex)
    {
      ex.printStackTrace();
      sbErr.append("clearAllTable error: " + ex.getMessage());
      LogUtils2.writeCrashLog(this.context, sbErr.toString());
      return false;
    }
    return true;
  }
  
  public static UptmpDbManager getInstance(Context context)
  {
    // Creates the manager lazily with the first context given; later contexts are ignored until
    // release clears the instance. There is no synchronisation around the check.
    if (instance == null)
    {
      instance = new UptmpDbManager(context);
    }
    return instance;
  }
  
  private boolean importGalleryBasic(StringBuffer sbErr, Gallery gallery)
  {
    // Inserts one basic row for a gallery without checking for an existing one;
    // exportGalleryToUptmpDb calls it only when taskType is empty.
    sbErr.setLength(0);
    try
    {
      String bizId;
      // Example: a gallery of type 908 with tbbh A12 and task type 3 gets A12-3; any other type
      // uses the gallery name. The value is written into f_heading.
      if(gallery.getGalleryType() == 908){
        bizId = StringUtil.getString(gallery.getTbbh(), "") + "-"
                + StringUtil.getString(gallery.getTaskType(), "");
      }else{
        bizId = StringUtil.getString(gallery.getGalleryName(), "");
      }
      String sqlStr = String.format(
              Locale.getDefault(),
              "insert into %s(f_id, f_name, f_createtime, f_type, f_desc, f_shape," +
                      "f_cloudId,f_vipCloudId, f_webCloudId, f_iscollect," +
                      "f_heading,f_isMyCreate,f_lon ,f_lat,f_gallery_type," +
                      "f_fromId ,oriType,oriId, f_tbbh, f_tbmj, f_requestid, f_mj)" +
                      "values (?, ?, ?, ?, ?, ?, " +
                      "?, ?, ?, ?, " +
                      "?, ?, ?, ?, ?, " +
                      "?, ?, ?, ?, ?, ?, ?)  ",
              "basic");
      // Values wrapped in String.valueOf turn a null object into the text null, while those passed
      // through StringUtil.getString use the given default; lon, lat and the two flags are bound
      // as numbers.
      this.database.execSQL(sqlStr, new Object[]{
              String.valueOf(gallery.getId()), String.valueOf(gallery.getName()),
              String.valueOf(gallery.getCreatTime()), String.valueOf(gallery.getType()),
              String.valueOf(gallery.getDesc()), String.valueOf(gallery.getShape()),
              StringUtil.getString(gallery.getCloudId(), ""),
              StringUtil.getString(gallery.getVipCloudId(), ""),
              StringUtil.getString(gallery.getWebCloudId(), ""),
              gallery.isCollect() ? 1 : 0,
              bizId,
              gallery.isMyCreate() ? 1 : 0,
              gallery.getLon(),
              gallery.getLat(),
              "" + gallery.getGalleryType(),
              StringUtil.getString(gallery.getFromId(), ""),
              StringUtil.getString(gallery.getOriType(), ""),
              StringUtil.getString(gallery.getOriId(), ""),
              StringUtil.getString(gallery.getTbbh(), ""),
              StringUtil.getString(gallery.getTbmj(), ""),
              StringUtil.getString(gallery.getRequestId(), ""),
              StringUtil.getString(gallery.getMj(), "")});
    } catch (Exception ex)
    {
      sbErr.append("importGalleryBasicToUptmpDb error: ");
      sbErr.append(ex.getMessage());
      LogUtils2.writeCrashLog(this.context, sbErr.toString());
      return false;
    } 
    return true;
  }
  
  private boolean importGalleryMedia(StringBuffer sbErr, Media media)
  {
    // Upserts a media row keyed on f_id: it selects first, then inserts a new row or overwrites
    // every listed column except f_id. f_downloadurl and f_fileid are not in either statement, so
    // they keep what updateMediaInUptmpDb wrote.
    sbErr.setLength(0);
    Cursor cur = null;
    try
    {
      String sqlStr = String.format(
              Locale.getDefault(),
              "select f_id from %s where f_id = ?",
              "media"
      );
      cur = this.database.rawQuery(sqlStr, new String[]{String.valueOf(media.getId())});
      Object[] bindArgs;
      if (!cur.moveToNext())
      {
        sqlStr = String.format(
                "insert into %s(f_id, f_galleryid, f_type, f_time, "  +
                        " f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord, " +
                        " f_mediatimelength, f_mediasize, f_serverpath, f_mark, f_typetype)" +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ",
                "media");
        bindArgs = new Object[]{
                String.valueOf(media.getId()),
                String.valueOf(media.getGalleryOrDailyTaskId()),
                media.getType(),
                String.valueOf(media.getTime()),
                media.getLon(),
                media.getLat(),
                String.valueOf(media.getAzimuth()),
                String.valueOf(media.getPitch()),
                String.valueOf(media.getShape()),
                String.valueOf(media.getVideorecord()),
                media.getTimeLength(),
                media.getMediaSize(),
                String.valueOf(media.getServerpath()),
                media.isMark() ? 1 : 0,
                media.getTypeType()};
      } else
      {
        sqlStr = String.format(
                Locale.getDefault(),
                "update %s set f_galleryid = ?, f_type = ?, f_time = ?, " +
                        "f_lon = ?, f_lat = ?, f_azimuth = ?, f_pitch = ?, " +
                        "f_shape = ?, f_videorecord = ?,f_mediatimelength = ?, " +
                        "f_mediasize = ?, f_serverpath = ?, f_mark = ?, f_typetype = ? " +
                        "where f_id = ?",
                "media");
        bindArgs = new Object[]{
                String.valueOf(media.getGalleryOrDailyTaskId()),
                media.getType(),
                String.valueOf(media.getTime()),
                media.getLon(),
                media.getLat(),
                String.valueOf(media.getAzimuth()),
                String.valueOf(media.getPitch()),
                String.valueOf(media.getShape()),
                String.valueOf(media.getVideorecord()),
                media.getTimeLength(),
                media.getMediaSize(),
                String.valueOf(media.getServerpath()),
                media.isMark() ? 1 : 0,
                media.getTypeType(),
                String.valueOf(media.getId())};
      }
      // Both statements share this call; bindArgs must follow the chosen statement's placeholders,
      // with f_id first for the insert and last for the update.
      this.database.execSQL(sqlStr, bindArgs);
    } catch (Exception ex)
    {
      sbErr.append("importGalleryMediaToUptmpDb error: ");
      sbErr.append(ex.getMessage());
      LogUtils2.writeCrashLog(this.context, sbErr.toString());
      return false;
    } finally
    {
      // The cursor is closed in finally, so it is released on the error path too.
      if ((cur != null) && (!cur.isClosed()))
        cur.close();
    }
    return true;
  }

  public boolean importJflzPrj(TaskJflzPrj taskJflzPrj, StringBuffer sbErr){
    // A null project counts as success with nothing written, while a null id is an error. Success
    // returns from inside the try; both failure paths fall through to the crash log and return
    // false. A repeated f_id breaks the primary key, execSQL throws, and the method returns false.
    sbErr.setLength(0);
    if (taskJflzPrj == null)
      return true;
    if(taskJflzPrj.getId() != null){
      try{
        String insertSql = String.format(Locale.getDefault(),
                "insert into %s (f_id, f_bizid, f_tbbh, f_xzqdm, f_xzqmc, f_fwzl, " +
                        "f_xzqdmsys, f_tbmj, f_sffz, f_status, f_task_state_tj, " +
                        "f_ismycreate, f_sjpc, f_createtime, f_fromid,  " +
                        "f_type, f_mpjg, f_bzqczzfwyy," +
                        "f_updatetime, f_shape, f_requestid, f_sjbh, f_zu, f_mph, " +
                        "f_shape_g, f_changeshape) " +
                        "values (?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, " +
                        "?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, " +
                        "?, ?)",
                "tb_app_task_lzgd_prj");
        // Column and getter names differ in places: f_tbmj takes getArea, f_status takes getState,
        // f_task_state_tj takes getTjState and f_bzqczzfwyy takes getResult.
        database.execSQL(insertSql, new Object[]{
                StringUtil.getString(taskJflzPrj.getId(), ""),
                StringUtil.getString(taskJflzPrj.getBizId(), ""),
                StringUtil.getString(taskJflzPrj.getTbbh(), ""),
                StringUtil.getString(taskJflzPrj.getXzqdm(), ""),
                StringUtil.getString(taskJflzPrj.getXzqmc(), ""),
                StringUtil.getString(taskJflzPrj.getFwzl(), ""),
                StringUtil.getString(taskJflzPrj.getXzqdmsys(), ""),
                StringUtil.getString(taskJflzPrj.getArea(), ""),
                taskJflzPrj.getSffz(),
                taskJflzPrj.getState(),
                taskJflzPrj.getTjState(),
                taskJflzPrj.ismycreate() ? 1 : 0,
                StringUtil.getString(taskJflzPrj.getSjpc(), ""),
                StringUtil.getString(taskJflzPrj.getCreateTime(), ""),
                StringUtil.getString(taskJflzPrj.getFromId(), ""),
                StringUtil.getString(taskJflzPrj.getType(), "null", ""),
                taskJflzPrj.getMpjg(),
                StringUtil.getString(taskJflzPrj.getResult(), "null", ""),
                StringUtil.getString(taskJflzPrj.getUpdatetime(), "null", ""),
                StringUtil.getString(taskJflzPrj.getShape(), "null", ""),
                StringUtil.getString(taskJflzPrj.getRequestid(), "null", ""),
                StringUtil.getString(taskJflzPrj.getSjbh(), "null", ""),
                StringUtil.getString(taskJflzPrj.getZu(), "null", ""),
                StringUtil.getString(taskJflzPrj.getMph(), "null", ""),
                StringUtil.getString(taskJflzPrj.getShapeG(), "null", ""),
                taskJflzPrj.getChangeshape()
        });
        return true;
      }catch (Exception ex){
        ex.printStackTrace();
        sbErr.append("importJflzPrjToUptmpDb error: ");
        sbErr.append(ex.getMessage());
      }
    }else{
      sbErr.append("importJflzPrjToUptmpDb id cannot be null");
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean importJflzFw(TaskJflzFw taskJflzFw, StringBuffer sbErr){
    // Builds one tb_app_task_lzgd_zd row as ContentValues. Many columns take getters with other
    // names, for example f_fwyt from getFwlb, f_fwlx from getFwxs, f_tdly from getTdqdfs and
    // f_idcard from getGrsfzh, so a change to the mapping has to be checked column by column
    // against the table built in checkUptmpDbSchema.
    sbErr.setLength(0);
    if (taskJflzFw == null)
      return true;
    if(taskJflzFw.getId() != null){
      try{

        ContentValues values = new ContentValues();
        values.put("f_id", taskJflzFw.getId());
        values.put("f_tbid", taskJflzFw.getPrjid());
        values.put("f_fwbh", taskJflzFw.getTbbh());

        values.put("f_jslx", taskJflzFw.getJslx());
        values.put("f_fwyt", taskJflzFw.getFwlb());
        values.put("f_fwlx", taskJflzFw.getFwxs());

        values.put("f_tdly", taskJflzFw.getTdqdfs());
        values.put("f_jfyy", taskJflzFw.getJfyy());
        values.put("f_fwmj", taskJflzFw.getFwmj());

        values.put("f_kgsj", taskJflzFw.getKgsj());
        values.put("f_sfbccm", taskJflzFw.getJszt_sfbccm());
        values.put("f_grsf", taskJflzFw.getJszt_zzmm());

        values.put("f_jszt_xz", taskJflzFw.getJszt_xz());
        values.put("f_sffhyhyz", taskJflzFw.getSffhyhyzzc());
        values.put("f_fwsfcs", taskJflzFw.getSfcz());

        values.put("f_fwzdmj", taskJflzFw.getQztdmj());
        values.put("f_zygdmj", taskJflzFw.getZygdmj());
        values.put("f_ccbdqzjdmzmj", taskJflzFw.getCgbdqfddzjdmj());

        values.put("f_sffhcxgh", taskJflzFw.getFhcxghqk());
        values.put("f_sffhtdlyztghqk", taskJflzFw.getFhtdlyztghqk());
        values.put("f_sfzcxzcf", taskJflzFw.getSfbxzcf());

        values.put("f_sfsqfyqzzx", taskJflzFw.getSfss());
        values.put("f_bcsm", taskJflzFw.getBcsm());
        values.put("f_sffpxm", taskJflzFw.getSffpxm());

        values.put("f_requestid", taskJflzFw.getRequestId());

        values.put("f_createtime", taskJflzFw.getCreatTime());
        values.put("f_updatetime", taskJflzFw.getUpdatetime());
        values.put("f_submittime", taskJflzFw.getSubmittime());

        values.put("f_ismain", taskJflzFw.ismain());
        values.put("f_shape1", taskJflzFw.getShape1());
        values.put("f_lon", taskJflzFw.getLon());
        values.put("f_lat", taskJflzFw.getLat());

        values.put("f_shape_b", taskJflzFw.getShapeB());
        values.put("f_shape_g", taskJflzFw.getShapeG());

        values.put("f_sign", taskJflzFw.getSign());
        values.put("f_shape", taskJflzFw.getShape());
        values.put("f_drone_state", taskJflzFw.getDroneState());
        values.put("f_drone_time", taskJflzFw.getDroneTime());

        //任务转任务
        values.put("f_task_to_task_from_type", taskJflzFw.getTask2TaskfromType());
        values.put("f_task_to_task_orgid", taskJflzFw.getTask2Taskorgid());
        values.put("f_needhc", taskJflzFw.isNeedhc());

        values.put("f_xmmc", taskJflzFw.getXmmc());
        values.put("f_bmmc", taskJflzFw.getBmmc());
        values.put("f_zyyjjbntmj", taskJflzFw.getZyyjjbntmj());
        values.put("f_yhdzyy", taskJflzFw.getYhdzyy());
        values.put("f_zygdlx", taskJflzFw.getZygdlx());
        values.put("f_ydsxqk", taskJflzFw.getYdsxqk());
        values.put("f_myhfhgydsxyy", taskJflzFw.getMyhfhgydsxyy());
        values.put("f_fysfsl", taskJflzFw.getFysfsl());

        values.put("f_sfsjbmymqyq", taskJflzFw.getSfsjbmymqyq());
        values.put("f_lyqk", taskJflzFw.getLyqk());
        values.put("f_ybcncpdscxg", taskJflzFw.getYbcncpdscxg());

        values.put("f_hsjg", taskJflzFw.getHsjg());
        values.put("f_sjbh", taskJflzFw.getSjbh());
        values.put("f_sjpc", taskJflzFw.getSjpc());
        values.put("f_status", taskJflzFw.getStatus());
        values.put("f_fwzl", taskJflzFw.getFwzl());

        values.put("f_grxm", taskJflzFw.getGrxm());
        values.put("f_dwmc", taskJflzFw.getDwmc());
        values.put("f_jsztmc", taskJflzFw.getJsztmc());
        
        values.put("f_idcard", taskJflzFw.getGrsfzh());
        values.put("f_changeshape", taskJflzFw.getChangeshape());

        // The surveyor name comes from the rname key of the user preferences and the survey time
        // is the moment of import, not values from the record.
        values.put("f_dcrymc", (String) SharedPrefrencesUtil.getData(context, "user", "rname", ""));
        values.put("f_dcsj", TimeUtil.stampToDate(System.currentTimeMillis()));

        long insert = database.insert("tb_app_task_lzgd_zd", null, values);
        // SQLiteDatabase.insert reports failure as -1 instead of throwing; this path returns false
        // without writing the crash log that the other failures write.
        if(insert == -1){
          sbErr.append("插入数据失败!");
          return false;
        }
        return true;

      }catch (Exception e){
        e.printStackTrace();
        sbErr.append("importJflzTbToUptmpDb error: ");
        sbErr.append(e.getMessage());
      }
    }else{
      sbErr.append("importJflzTbToUptmpDb id cannot be null");
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean importTaskPrjs(String taskType, List<TaskPrj> taskPrjs, StringBuffer sbErr){
    // Routes projects to an importer by taskType 1 to 7. Type 1 imports every item; the others
    // import only items of the matching subclass and skip the rest without error. Types 3 and 4
    // both take TaskXcJgPrj but write tb_task_rcxc_prj and tb_task_xmjg_prj. An unknown type
    // writes nothing and returns true. taskType must be non-null. The first failing item stops the
    // loop, and earlier rows stay written.
    sbErr.setLength(0);
    if(taskPrjs == null)
      return true;
    if(taskType.equals("1")){
      return importYbrwPrjs(taskPrjs, sbErr);
    }else if(taskType.equals("2")){
      for (TaskPrj taskPrj : taskPrjs){
        if(taskPrj instanceof TaskWjbsPrj){
          if(!importWjbsPrj((TaskWjbsPrj)taskPrj, sbErr))
            return false;
        }
      }
    }else if(taskType.equals("3")){
      for (TaskPrj taskPrj : taskPrjs){
        if(taskPrj instanceof TaskXcJgPrj){
          if(!importRcxcPrj((TaskXcJgPrj) taskPrj, sbErr))
            return false;
        }
      }
    }else if(taskType.equals("4")){
      for (TaskPrj taskPrj : taskPrjs){
        if(taskPrj instanceof TaskXcJgPrj){
          if(!importXmjgPrj((TaskXcJgPrj) taskPrj, sbErr))
            return false;
        }
      }
    }else if(taskType.equals("5")){
      for (TaskPrj taskPrj : taskPrjs){
        if(taskPrj instanceof TaskXfjbPrj){
          if(!importXfjbPrj((TaskXfjbPrj) taskPrj, sbErr))
            return false;
        }
      }
    }else if(taskType.equals("6")){
      for (TaskPrj taskPrj : taskPrjs){
        if(taskPrj instanceof TaskDczfPrj){
          if(!importDczfPrj((TaskDczfPrj) taskPrj, sbErr))
            return false;
        }
      }
    }else if(taskType.equals("7")){
      for (TaskPrj taskPrj : taskPrjs){
        if(taskPrj instanceof TaskJflzPrj){
          if(!importJflzPrj((TaskJflzPrj) taskPrj, sbErr))
            return false;
        }
      }
    }
    return true;
  }

  public boolean importRcxcPrj(TaskXcJgPrj taskXcJgPrj, StringBuffer sbErr){
    // Same null handling as the other project importers; the area is passed with 0 as its default
    // while other text fields get an empty default.
    sbErr.setLength(0);
    if (taskXcJgPrj == null)
      return true;
    if(taskXcJgPrj.getId() != null){
      try{
        String insertSql = String.format(Locale.getDefault(),
                "insert into %s (f_id, f_bizid, f_name, f_num, f_zone, f_xclx, f_mj, f_bz, f_createtime, f_userid) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "tb_task_rcxc_prj");
        database.execSQL(insertSql, new Object[]{
                StringUtil.getString(taskXcJgPrj.getId(), ""),
                StringUtil.getString(taskXcJgPrj.getBizId(), ""),
                StringUtil.getString(taskXcJgPrj.getPrjName(), ""),
                StringUtil.getString(taskXcJgPrj.getPrjNum(), ""),
                StringUtil.getString(taskXcJgPrj.getZone(), ""),
                StringUtil.getString(taskXcJgPrj.getXclx(), ""),
                StringUtil.getString(taskXcJgPrj.getArea(), "0"),
                StringUtil.getString(taskXcJgPrj.getBz(), ""),
                StringUtil.getString(taskXcJgPrj.getCreateTime(), ""),
                StringUtil.getString(taskXcJgPrj.getUserid(), "")
        });
        return true;
      }catch (Exception ex){
        ex.printStackTrace();
        sbErr.append("importRcxcPrjToUptmpDb error: ").append(ex.getMessage());
      }
    }else{
      sbErr.append("importRcxcPrjToUptmpDb id cannot be null");
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean importRcxcTb(TaskXcJgTb taskXcJgTb, StringBuffer sbErr){
    // There is no null check: a null record makes getId throw inside the try, which is caught and
    // reported as an import error. Times are converted with TimeUtil.dateToStamp and the shared
    // format before binding, and f_cloudid2 and f_cloudid3 take the VIP and web cloud ids.
    sbErr.setLength(0);
    try{
      String insertSql = String.format(Locale.getDefault(),
              "insert into %s (f_id, f_bizid, f_prjid, f_wyjg, f_wylx," +
                      " f_wyjl, f_sign, f_createtime, f_assigntime, f_shape, f_shape1," +
                      " f_mj, f_cloudid, f_cloudid2, f_cloudid3, f_requestid) " +
                      "values (?, ?, ?, ?, ?, ?, ?, " +
                      "?, ?, ?, ?, ?, ?, ?, ?, ?)",
              "tb_task_rcxc");
      database.execSQL(insertSql, new Object[]{
              StringUtil.getString(taskXcJgTb.getId(), ""),
              StringUtil.getString(taskXcJgTb.getBizid(), ""),
              StringUtil.getString(taskXcJgTb.getPrjid(), ""),
              StringUtil.getString(taskXcJgTb.getWyjg(), ""),
              StringUtil.getString(taskXcJgTb.getWylx(), ""),
              StringUtil.getString(taskXcJgTb.getWyjl(), ""),
              StringUtil.getString(taskXcJgTb.getSign(), ""),
              StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(taskXcJgTb.getCreatTime(), dateFormat), "null", ""),
              StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(taskXcJgTb.getAssigntime(), dateFormat), "null", ""),
              StringUtil.getString(taskXcJgTb.getShape(), ""),
              StringUtil.getString(taskXcJgTb.getShape1(), ""),
              StringUtil.getString(taskXcJgTb.getMj(), "0"),
              StringUtil.getString(taskXcJgTb.getCloudId(), ""),
              StringUtil.getString(taskXcJgTb.getVipCloudId(), ""),
              StringUtil.getString(taskXcJgTb.getWebCloudId(), ""),
              StringUtil.getString(taskXcJgTb.getRequestId(), "")
      });
      return true;
    }catch (Exception ex){
      ex.printStackTrace();
      sbErr.append("importRcxcTbToUptmpDb error: ").append(ex.getMessage());
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean importGalleries(String taskType, List<Gallery> galleries, StringBuffer sbErr){
    // Same routing as importTaskPrjs, for galleries: type 1 writes every gallery through
    // importYbrwTb, the other types only matching subclasses. Types 3 and 4 both take TaskXcJgTb
    // but write tb_task_rcxc and tb_task_xmjg. The first failure stops the loop.
    sbErr.setLength(0);
    if(galleries == null)
      return true;
    if(taskType.equals("1")){
      for (Gallery gallery : galleries){
        if(!importYbrwTb(gallery, sbErr))
          return false;
      }
    }else if(taskType.equals("2")){
      for (Gallery gallery : galleries){
        if(gallery instanceof TaskWjbsTb){
          if(!importWjbsTb((TaskWjbsTb)gallery, sbErr))
            return false;
        }
      }
    }else if(taskType.equals("3")){
      for (Gallery gallery : galleries){
        if(gallery instanceof TaskXcJgTb){
          if(!importRcxcTb((TaskXcJgTb) gallery, sbErr))
            return false;
        }
      }
    }else if(taskType.equals("4")){
      for (Gallery gallery : galleries){
        if(gallery instanceof TaskXcJgTb){
          if(!importXmjgTb((TaskXcJgTb) gallery, sbErr))
            return false;
        }
      }
    }else if(taskType.equals("5")){
      for (Gallery gallery : galleries){
        if(gallery instanceof TaskXfjbTb){
          if(!importXfjbTb((TaskXfjbTb) gallery, sbErr))
            return false;
        }
      }
    }else if(taskType.equals("6")){
      for (Gallery gallery : galleries){
        if(gallery instanceof TaskDczfTb){
          if(!importDczfTb((TaskDczfTb) gallery, sbErr))
            return false;
        }
      }
    }else if(taskType.equals("7")){
      for (Gallery gallery : galleries){
        if(gallery instanceof TaskJflzFw){
          if(!importJflzFw((TaskJflzFw) gallery, sbErr))
            return false;
        }
      }
    }
    return true;
  }

  public boolean importWjbsPrj(TaskWjbsPrj taskWjbsPrj, StringBuffer sbErr){
    // Writes one tb_task_wjbs_prj row; a null project is success, a null id is a logged error, and
    // an insert exception returns false after logging.
    sbErr.setLength(0);
    if (taskWjbsPrj == null)
      return true;
    if(taskWjbsPrj.getId() != null){
      try{
        String insertSql = String.format(Locale.getDefault(),
                "insert into %s (f_id, f_bizid, f_name, f_num, f_zl, f_mj, f_stqlx, f_createtime, f_userid) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "tb_task_wjbs_prj");
        database.execSQL(insertSql, new Object[]{
                StringUtil.getString(taskWjbsPrj.getId(), ""),
                StringUtil.getString(taskWjbsPrj.getBizId(), ""),
                StringUtil.getString(taskWjbsPrj.getPrjName(), ""),
                StringUtil.getString(taskWjbsPrj.getPrjNum(), ""),
                StringUtil.getString(taskWjbsPrj.getZl(), ""),
                StringUtil.getString(taskWjbsPrj.getArea(), "0"),
                StringUtil.getString(taskWjbsPrj.getStqlx(), ""),
                StringUtil.getString(taskWjbsPrj.getCreateTime(), ""),
                StringUtil.getString(taskWjbsPrj.getUserid(), "")
        });
        return true;
      }catch (Exception ex){
        ex.printStackTrace();
        sbErr.append("importWjbsPrjToUptmpDb error: ").append(ex.getMessage());
      }
    }else{
      sbErr.append("importWjbsPrjToUptmpDb id cannot be null");
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean importWjbsTb(TaskWjbsTb taskWjbsTb, StringBuffer sbErr){
    // Like importRcxcTb, this has no null check and converts both times through dateToStamp. Of
    // the measurements only f_js_mj gets 0 as its default; the rest default to empty.
    sbErr.setLength(0);
    try{
      String insertSql = String.format(Locale.getDefault(),
              "insert into %s (f_id, f_bizid, f_prjid, f_bslx, f_xmyt, f_wyhcjl, " +
                      "f_sign, f_createtime, f_assigntime, f_shape, f_shape1, f_mj, " +
                      "f_js_mj, f_js_sl, f_ys_jzmj, f_ys_sl, f_rz_jzmj, f_rz_sl, " +
                      "f_cloudid, f_cloudid2, f_cloudid3, f_requestid) " +
                      "values (?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                      "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
              "tb_task_wjbs");
      database.execSQL(insertSql, new Object[]{
              StringUtil.getString(taskWjbsTb.getId(), ""),
              StringUtil.getString(taskWjbsTb.getBizid(), ""),
              StringUtil.getString(taskWjbsTb.getPrjid(), ""),
              StringUtil.getString(taskWjbsTb.getBslx(), ""),
              StringUtil.getString(taskWjbsTb.getXmyt(), ""),
              StringUtil.getString(taskWjbsTb.getWyhcjl(), ""),
              StringUtil.getString(taskWjbsTb.getSign(), ""),
              StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(taskWjbsTb.getCreatTime(), dateFormat), "null", ""),
              StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(taskWjbsTb.getAssigntime(), dateFormat), "null", ""),
              StringUtil.getString(taskWjbsTb.getShape(), ""),
              StringUtil.getString(taskWjbsTb.getShape1(), ""),
              StringUtil.getString(taskWjbsTb.getMj(), ""),
              StringUtil.getString(taskWjbsTb.getJsmj(), "0"),
              StringUtil.getString(taskWjbsTb.getJssl(), ""),
              StringUtil.getString(taskWjbsTb.getYsmj(), ""),
              StringUtil.getString(taskWjbsTb.getYssl(), ""),
              StringUtil.getString(taskWjbsTb.getRzmj(), ""),
              StringUtil.getString(taskWjbsTb.getRzsl(), ""),
              StringUtil.getString(taskWjbsTb.getCloudId(), ""),
              StringUtil.getString(taskWjbsTb.getVipCloudId(), ""),
              StringUtil.getString(taskWjbsTb.getWebCloudId(), ""),
              StringUtil.getString(taskWjbsTb.getRequestId(), "")
      });
      return true;
    }catch (Exception ex){
      ex.printStackTrace();
      sbErr.append("importWjbsTbToUptmpDb error: ").append(ex.getMessage());
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean importXfjbPrj(TaskXfjbPrj taskXfjbPrj, StringBuffer sbErr){
    // Writes to tb_task_complaint_prj; the source is bound as returned and isMyCreate as 1 or 0.
    sbErr.setLength(0);
    if (taskXfjbPrj == null)
      return true;
    if(taskXfjbPrj.getId() != null){
      try{
        String insertSql = String.format(Locale.getDefault(),
                "insert into %s (f_id, f_code, f_xzqdm, f_address, f_source," +
                        " f_desc, f_mj, f_bizid, f_createtime, f_userid, f_ismycreate, f_name) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "tb_task_complaint_prj");
        database.execSQL(insertSql, new Object[]{
                StringUtil.getString(taskXfjbPrj.getId(), ""),
                StringUtil.getString(taskXfjbPrj.getCode(), ""),
                StringUtil.getString(taskXfjbPrj.getXzqdm(), ""),
                StringUtil.getString(taskXfjbPrj.getAddress(), ""),
                taskXfjbPrj.getSource(),
                StringUtil.getString(taskXfjbPrj.getDesc(), ""),
                StringUtil.getString(taskXfjbPrj.getArea(), ""),
                StringUtil.getString(taskXfjbPrj.getBizId(), ""),
                StringUtil.getString(taskXfjbPrj.getCreateTime(), ""),
                StringUtil.getString(taskXfjbPrj.getUserid(), ""),
                taskXfjbPrj.isMyCreate() ? 1 : 0,
                StringUtil.getString(taskXfjbPrj.getPrjName(), "")
        });
        return true;
      }catch (Exception ex){
        ex.printStackTrace();
        sbErr.append("importXfjbPrjToUptmpDb error: ").append(ex.getMessage());
      }
    }else{
      sbErr.append("importXfjbPrjToUptmpDb id cannot be null");
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean importXfjbTb(TaskXfjbTb taskXfjbTb, StringBuffer sbErr){
    // Unlike the rcxc and wjbs records, the assignment and creation times are written as returned,
    // without dateToStamp.
    sbErr.setLength(0);
    if (taskXfjbTb == null)
      return true;
    if(taskXfjbTb.getId() != null){
      try{
        String insertSql = String.format(Locale.getDefault(),
                "insert into %s (f_id, f_prjid, f_shape, f_cloudid, f_cloudid2, f_cloudid3," +
                        " f_mj, f_judgeresult_image, f_judgeresult_inside, f_judgeresult_outside," +
                        " f_judgedesc_inside, f_judgedesc_outside, f_buildtime, f_assigner_id," +
                        " f_assigntime, f_createtime, f_userid, f_shape1, f_sign, f_requestid) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?)",
                "tb_task_complaint");
        database.execSQL(insertSql, new Object[]{
                StringUtil.getString(taskXfjbTb.getId(), ""),
                StringUtil.getString(taskXfjbTb.getPrjid(), ""),
                StringUtil.getString(taskXfjbTb.getShape(), ""),
                StringUtil.getString(taskXfjbTb.getCloudId(), ""),
                StringUtil.getString(taskXfjbTb.getVipCloudId(), ""),
                StringUtil.getString(taskXfjbTb.getWebCloudId(), ""),
                StringUtil.getString(taskXfjbTb.getMj(), ""),
                StringUtil.getString(taskXfjbTb.getJudgeResultImage(), ""),
                StringUtil.getString(taskXfjbTb.getJudgeResultInside(), ""),
                StringUtil.getString(taskXfjbTb.getJudgeResultOutside(), ""),
                StringUtil.getString(taskXfjbTb.getJudgeDescInside(), ""),
                StringUtil.getString(taskXfjbTb.getJudgeDescOutside(), ""),
                StringUtil.getString(taskXfjbTb.getBuildtime(), ""),
                StringUtil.getString(taskXfjbTb.getAssignerId(), ""),
                StringUtil.getString(taskXfjbTb.getAssigntime(), ""),
                StringUtil.getString(taskXfjbTb.getCreatTime(), ""),
                StringUtil.getString(taskXfjbTb.getUserid(), ""),
                StringUtil.getString(taskXfjbTb.getShape1(), ""),
                StringUtil.getString(taskXfjbTb.getSign(), ""),
                StringUtil.getString(taskXfjbTb.getRequestId(), "")
        });
        return true;
      }catch (Exception ex){
        ex.printStackTrace();
        sbErr.append("importXfjbTbToUptmpDb error: ").append(ex.getMessage());
      }
    }else{
      sbErr.append("importXfjbTbToUptmpDb id cannot be null");
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean importXmjgPrj(TaskXcJgPrj taskXcJgPrj, StringBuffer sbErr){
    // Same column mapping as importRcxcPrj; only the target table, tb_task_xmjg_prj, differs.
    sbErr.setLength(0);
    if (taskXcJgPrj == null)
      return true;
    if(taskXcJgPrj.getId() != null){
      try{
        String insertSql = String.format(Locale.getDefault(),
                "insert into %s (f_id, f_bizid, f_name, f_num, f_zone, f_xclx, f_mj, f_bz, f_createtime, f_userid) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "tb_task_xmjg_prj");
        database.execSQL(insertSql, new Object[]{
                StringUtil.getString(taskXcJgPrj.getId(), ""),
                StringUtil.getString(taskXcJgPrj.getBizId(), ""),
                StringUtil.getString(taskXcJgPrj.getPrjName(), ""),
                StringUtil.getString(taskXcJgPrj.getPrjNum(), ""),
                StringUtil.getString(taskXcJgPrj.getZone(), ""),
                StringUtil.getString(taskXcJgPrj.getXclx(), ""),
                StringUtil.getString(taskXcJgPrj.getArea(), "0"),
                StringUtil.getString(taskXcJgPrj.getBz(), ""),
                StringUtil.getString(taskXcJgPrj.getCreateTime(), ""),
                StringUtil.getString(taskXcJgPrj.getUserid(), "")
        });
        return true;
      }catch (Exception ex){
        ex.printStackTrace();
        sbErr.append("importXmjgPrjToUptmpDb error: ").append(ex.getMessage());
      }
    }else{
      sbErr.append("importXmjgPrjToUptmpDb id cannot be null");
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean importXmjgTb(TaskXcJgTb taskXcJgTb, StringBuffer sbErr){
    // Same mapping and time conversion as importRcxcTb, written to tb_task_xmjg.
    sbErr.setLength(0);
    try{
      String insertSql = String.format(Locale.getDefault(),
              "insert into %s (f_id, f_bizid, f_prjid, f_wyjg, f_wylx," +
                      " f_wyjl, f_sign, f_createtime, f_assigntime, f_shape, f_shape1," +
                      " f_mj, f_cloudid, f_cloudid2, f_cloudid3, f_requestid) " +
                      "values (?, ?, ?, ?, ?, ?, ?, " +
                      "?, ?, ?, ?, ?, ?, ?, ?, ?)",
              "tb_task_xmjg");
      database.execSQL(insertSql, new Object[]{
              StringUtil.getString(taskXcJgTb.getId(), ""),
              StringUtil.getString(taskXcJgTb.getBizid(), ""),
              StringUtil.getString(taskXcJgTb.getPrjid(), ""),
              StringUtil.getString(taskXcJgTb.getWyjg(), ""),
              StringUtil.getString(taskXcJgTb.getWylx(), ""),
              StringUtil.getString(taskXcJgTb.getWyjl(), ""),
              StringUtil.getString(taskXcJgTb.getSign(), ""),
              StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(taskXcJgTb.getCreatTime(), dateFormat), "null", ""),
              StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(taskXcJgTb.getAssigntime(), dateFormat), "null", ""),
              StringUtil.getString(taskXcJgTb.getShape(), ""),
              StringUtil.getString(taskXcJgTb.getShape1(), ""),
              StringUtil.getString(taskXcJgTb.getMj(), "0"),
              StringUtil.getString(taskXcJgTb.getCloudId(), ""),
              StringUtil.getString(taskXcJgTb.getVipCloudId(), ""),
              StringUtil.getString(taskXcJgTb.getWebCloudId(), ""),
              StringUtil.getString(taskXcJgTb.getRequestId(), "")
      });
      return true;
    }catch (Exception ex){
      ex.printStackTrace();
      sbErr.append("importXmjgTbToUptmpDb error: ").append(ex.getMessage());
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean importYbrwPrjs(List<TaskPrj> taskPrjs, StringBuffer sbErr){
    // A null list is success; the first project that fails stops the loop and its error stays in
    // sbErr.
    sbErr.setLength(0);
    if(taskPrjs == null)
      return true;
    for (TaskPrj taskPrj : taskPrjs){
      if(!importYbrwPrj(taskPrj, sbErr))
        return false;
    }
    return true;
  }

  public boolean importYbrwPrj(TaskPrj taskPrj, StringBuffer sbErr){
    // Writes one tb_app_task_prj row; a null project is success, a null id a logged error.
    sbErr.setLength(0);
    if (taskPrj == null)
      return true;
    if(taskPrj.getId() != null){
      try{
        String insertSql = String.format(Locale.getDefault(),
                "insert into %s (f_id, f_bizid, f_name, f_num, f_mj, f_createtime, f_assigntime, f_userid) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?)",
                "tb_app_task_prj");
        database.execSQL(insertSql, new Object[]{
                StringUtil.getString(taskPrj.getId(), ""),
                StringUtil.getString(taskPrj.getBizId(), ""),
                StringUtil.getString(taskPrj.getPrjName(), ""),
                StringUtil.getString(taskPrj.getPrjNum(), ""),
                StringUtil.getString(taskPrj.getArea(), "0"),
                StringUtil.getString(taskPrj.getCreateTime(), ""),
                StringUtil.getString(taskPrj.getAssignTime(), ""),
                StringUtil.getString(taskPrj.getUserid(), "")
        });
        return true;
      }catch (Exception ex){
        ex.printStackTrace();
        sbErr.append("importYbrwPrjToUptmpDb error: ").append(ex.getMessage());
      }
    }else{
      sbErr.append("importYbrwPrjToUptmpDb id cannot be null");
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean importYbrwTb(Gallery gallery, StringBuffer sbErr){
    // Used for type 1 with any Gallery, so only base Gallery getters are read. There is no null
    // check; a null gallery fails inside the try.
    sbErr.setLength(0);
    try{
      String insertSql = String.format(Locale.getDefault(),
              "insert into %s (f_id, f_bizid, f_prjid, f_tbbh, f_xzqdm, f_xzqmc," +
                      " f_createtime, f_assigntime, f_type, f_desc, f_shape, f_shape1," +
                      " f_mj, f_sign, f_cloudid, f_cloudid2, f_cloudid3, f_requestid) " +
                      "values (?, ?, ?, ?, ?, ?, ?, " +
                      "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
              "tb_app_task");
      database.execSQL(insertSql, new Object[]{
              StringUtil.getString(gallery.getId(), ""),
              StringUtil.getString(gallery.getBizid(), ""),
              StringUtil.getString(gallery.getPrjid(), ""),
              StringUtil.getString(gallery.getTbbh(), ""),
              StringUtil.getString(gallery.getXzqdm(), ""),
              StringUtil.getString(gallery.getXzqmc(), ""),
              StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(gallery.getCreatTime(), dateFormat), "null", ""),
              StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(gallery.getAssigntime(), dateFormat), "null", ""),
              StringUtil.getString(gallery.getType(), ""),
              StringUtil.getString(gallery.getDesc(), ""),
              StringUtil.getString(gallery.getShape(), ""),
              StringUtil.getString(gallery.getShape1(), ""),
              StringUtil.getString(gallery.getMj(), "0"),
              StringUtil.getString(gallery.getSign(), ""),
              StringUtil.getString(gallery.getCloudId(), ""),
              StringUtil.getString(gallery.getVipCloudId(), ""),
              StringUtil.getString(gallery.getWebCloudId(), ""),
              StringUtil.getString(gallery.getRequestId(), "")
      });
      return true;
    }catch (Exception ex){
      ex.printStackTrace();
      sbErr.append("importYbrwTbToUptmpDb error: ").append(ex.getMessage());
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  //收集未上传的媒体并上传，完成后上传临时库
  public void startUpload(final SurveyApp surveyApp, final String taskType,
                          final int taskMediaFlag, final boolean newRequestid,
                          final List<Gallery> galleries, final List<TaskPrj> prjs,
                          final Handler handler, final StringBuffer sbErr){
    // Uploads every pending media of the given galleries, then the temporary database file. It
    // works on the database opened by exportGalleryToUptmpDb, so that method should run first with
    // the same galleries and projects. galleries must be non-null. Each early failure posts a what
    // 12 message and returns before anything is uploaded.
    sbErr.setLength(0);

    // Counters are reset for each run because the chain methods only ever add to them.
    uploadIndex = 0;
    progressTotal = 1024 * 10;    //总需要进度（图片字节数总和）
    uploadedBytes = 0;            //已上传进度（图片字节数已上传量）

    List<Media> uploadMedias = new ArrayList<>();
    // A media counts as pending when isApplied is false; media already applied are neither
    // uploaded nor counted in the progress total.
    for(int i=0;i<galleries.size();i++){
      List<Media> mediaTbList = new ArrayList<>();
      if(!TaskDao.getInstance(context).loadMediaListByGalleryId(galleries.get(i).getId(), mediaTbList, sbErr))
      {
        Message msg = new Message();
        msg.what = 12;
        msg.obj = sbErr.toString();
        handler.sendMessage(msg);
        return;
      }else{
        for (Media media : mediaTbList){
          if(!media.isApplied()){
            uploadMedias.add(media);
          }
        }
      }
    }

    // For type 7, projects whose main record is not among the galleries also contribute that
    // record's pending media, as in the export. A failed main-record lookup aborts the whole
    // upload.
    if("7".equals(taskType) && prjs != null && prjs.size() > 0){
      for (TaskPrj taskPrj : prjs){
        List<Media> mediaTbList = new ArrayList<>();
        TaskJflzFw taskCity = new TaskJflzFw();
        if(TaskDao.getInstance(context).loadJflzFwMainByPrjId(taskPrj.getId(), taskCity, sbErr)){
          boolean isNoExistTaskInGalleries = true;
          for (Gallery gallery : galleries){
            // Ids are compared with equals, so each gallery needs a non-null id.
            if(gallery.getId().equals(taskCity.getId())){
              isNoExistTaskInGalleries = false;
              break;
            }
          }
          if(isNoExistTaskInGalleries){
            if(!TaskDao.getInstance(context).loadMediaListByGalleryId(taskCity.getId(), mediaTbList, sbErr))
            {
              Message msg = new Message();
              msg.what = 12;
              msg.obj = sbErr.toString();
              handler.sendMessage(msg);
              return;
            }else{
              for (Media media : mediaTbList){
                if(!media.isApplied()){
                  uploadMedias.add(media);
                }
              }
            }
          }
        }else{
          Message msg = new Message();
          msg.what = 12;
          msg.obj = sbErr.toString();
          handler.sendMessage(msg);
          return;
        }
      }
    }

    // The client is set up before any putFile; failure to get storage details is reported as what
    // 12.
    if(!initOssClient(surveyApp, sbErr)){
      Message msg = new Message();
      msg.what = 12;
      msg.obj = sbErr.toString();
      handler.sendMessage(msg);
      return;
    }
    // Example: two pending media of sizes 100 and 50 give a total of 10240 + 102400 + 51200 =
    // 163840.
    for (int i=0;i<uploadMedias.size();i++){
      progressTotal += (int)uploadMedias.get(i).getMediaSize() * 1024;
    }

    // With nothing to upload, the database file is sent at once and the result message goes out
    // directly.
    if(uploadMedias.size() > 0){
      uploadApplyMedia(surveyApp, taskType, taskMediaFlag, newRequestid,uploadMedias, handler, sbErr);
    }else{
      Message msg;
      if(uploadUptmpDbFile(surveyApp, taskType, taskMediaFlag, newRequestid, handler, sbErr)){
        msg = new Message();
        msg.what = 11;
        msg.obj = taskMediaFlag;      //传递上传标志
      }else{
        msg = new Message();
        msg.what = 12;
        msg.obj = sbErr.toString();
      }
      handler.sendMessage(msg);
    }
  }

  public void uploadOperMedia(final SurveyApp surveyApp, final Media media, final OperRecord operRecord) throws Exception
  {
    StringBuffer sbErr = new StringBuffer();
    if(!initOssClient(surveyApp, sbErr)){
      throw new Exception("获取存储信息失败：" + sbErr);
    }
    ossClient.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
      @Override
      public void onSuccess() {
        if(ossClient != null){
          media.setFullServerPath(ossClient.getApplyOss());
        }
        // With a null operRecord a successful upload only updates the media object.
        if(operRecord != null){
          operRecord.setData(StringUtil.getString(media.getOperJsonString(), "null", ""));
          StringBuffer sbErr = new StringBuffer();
          TaskDao taskDao = TaskDao.getInstance(context);
          if(!taskDao.insertOperRecordToDb(operRecord, sbErr)){
            Log.e("haha", "uploadMediaFileToJF: " + sbErr);
            try {
              throw new Exception("多媒体信息写入失败：" + sbErr);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }

      @Override
      public void onFailure(String errorInfo) {
        try {
          throw new Exception("上传多媒体文件失败：" + errorInfo);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    File file = new File(media.getLocalPath());
    if(file.exists()){
      ossClient.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
    }else{
      throw new Exception("多媒体文件不存在");
    }
  }

  //上传媒体文件，全部完成后通知handler
  public void uploadMediaBatch(SurveyApp surveyApp, final List<Media> medias, final Gallery gallery,
                               final Handler handler, final Bundle bundle, final StringBuffer sbErr){
    // Uploads media files only, with no temporary database; progress counts the same way as in
    // startUpload. The completion message carries the media list with server details and either
    // the caller's bundle or a new one holding the gallery. An empty list completes at once with
    // the same message. Missing local files are skipped.
    sbErr.setLength(0);

    uploadIndex = 0;
    progressTotal = 1024 * 10;    //总需要进度（图片字节数总和）
    uploadedBytes = 0;            //已上传进度（图片字节数已上传量）

    if(!initOssClient(surveyApp, sbErr)){
      Message msg = new Message();
      msg.what = 12;
      msg.obj = sbErr.toString();
      handler.sendMessage(msg);
      return;
    }
    for (int i=0;i<medias.size();i++){
      progressTotal += (int)medias.get(i).getMediaSize() * 1024;
    }

    if(medias.size() > 0){
      uploadMediaList(medias, gallery,handler,bundle, sbErr);
    }else{
      Message msg = new Message();
      msg.what = 11;
      msg.obj = medias;
      if(bundle == null){
        Bundle updateParam = new Bundle();
        updateParam.putSerializable("gallery", gallery);
        msg.setData(updateParam);
      }else{
        msg.setData(bundle);
      }
      handler.sendMessage(msg);
    }
  }

  public void uploadMediaBatchNoBundle(SurveyApp surveyApp, final List<Media> medias, final Gallery gallery,
                               final Handler handler, final StringBuffer sbErr){
    // Passing a null bundle makes the completion message carry the gallery under key gallery.
    uploadMediaBatch(surveyApp, medias, gallery, handler, null, sbErr);
  }

  public void uploadMediaWithListener(SurveyApp surveyApp, final List<Media> medias, OSSAndOBS.OnOSSAndOBSListener listener){
    // Starts an upload for each media in the loop without waiting between them and with one
    // listener for all, so that listener can be called once per file. The loop stops at the first
    // empty path or missing file and reports it once through onFailure, while uploads already
    // started continue. Failing to get storage details is reported the same way.
    StringBuffer sbErr = new StringBuffer();
    String str;
    if(!initOssClient(surveyApp, sbErr)){
      str = "获取云盘信息失败";
    }else{
      // The app keeps the first storage details it is given; later calls leave them unchanged.
      if(surveyApp.getApplyOss() == null){
        surveyApp.setApplyOss(ossClient.getApplyOss());
      }
      ossClient.setOnOSSAndOBSListener(listener);
      str = null;

      for(Media media : medias){
        if(TextUtils.isEmpty(media.getLocalPath())){
          str = "文件路径为空";
          break;
        }
        File file = new File(media.getLocalPath());
        if(file.exists()){
          ossClient.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
        }else{
          str = "找不到文件";
          break;
        }
      }
    }
    if(str != null){
      listener.onFailure(str);
    }
  }

  //外部调用，关闭临时数据库释放内存
  public void release()
  {
    // Closes the database and drops the singleton, so the next getInstance builds a fresh manager
    // with new counters, no client and empty entity lists. A chain still running keeps using the
    // old instance.
    if (this.database != null)
    {
      this.database.close();
      this.database = null;
    }
    if (instance != null)
    {
      instance = null;
    }
  }

  //初始化oss
  public boolean initOssClient(SurveyApp surveyApp, StringBuffer sbErr){
    // Fetches storage details through getapplyOSS and builds a new client from them on every call,
    // replacing any earlier client and its listener; on failure the old client stays.
    sbErr.setLength(0);
    PubDef.ApplyOss ossResult = new PubDef.ApplyOss();
    if(!surveyApp.getSurveyLogic().getapplyOSS(ossResult, sbErr)){
      return false;
    }
    ossClient = new OSSAndOBS(context, ossResult);
    return true;
  }

  public List<OrgNetBackEntity> getOrgNetBackEntities() {
    // Returns the live list, not a copy.
    return orgNetBackEntities;
  }

  public List<XfjbBackEntitiy> getXfjbBackEntities() {
    return xfjbBackEntities;
  }

  public  boolean importDczfPrj(TaskDczfPrj taskDczfPrj, StringBuffer sbErr){
    // f_kgsj takes getKgjs and f_ori the source type as text; f_batch, added by checkUptmpDbSchema
    // for older files, goes through getStringIgnoreCase with null.
    sbErr.setLength(0);
    if(taskDczfPrj == null)
      return true;
    if(taskDczfPrj.getId() != null){
      try{
        String insertSql = String.format(Locale.getDefault(),
                "insert into %s (f_id, f_bizid, f_xzqdm, f_xzqmc, f_name, " +
                        "f_code, f_address, f_desc, f_kgsj, f_kgdl, f_innerresult, " +
                        "f_mj, f_createtime, f_userid, f_ori, f_level, f_batch) " +
                        "values (?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "tb_task_dczf_prj");
        database.execSQL(insertSql, new Object[]{
                StringUtil.getString(taskDczfPrj.getId(), ""),
                StringUtil.getString(taskDczfPrj.getBizId(), ""),
                StringUtil.getString(taskDczfPrj.getXzqdm(), ""),
                StringUtil.getString(taskDczfPrj.getXzqmc(), ""),
                StringUtil.getString(taskDczfPrj.getPrjName(), ""),
                StringUtil.getString(taskDczfPrj.getCode(), ""),
                StringUtil.getString(taskDczfPrj.getAddress(), ""),
                StringUtil.getString(taskDczfPrj.getDesc(), ""),
                StringUtil.getString(taskDczfPrj.getKgjs(), ""),
                StringUtil.getString(taskDczfPrj.getKgdl(), ""),
                StringUtil.getString(taskDczfPrj.getInnerresult(), ""),
                StringUtil.getString(taskDczfPrj.getArea(), ""),
                StringUtil.getString(taskDczfPrj.getCreateTime(), ""),
                StringUtil.getString(taskDczfPrj.getUserid(), ""),
                taskDczfPrj.getSourceType() + "",
                taskDczfPrj.getLevel(),
                StringUtil.getStringIgnoreCase(taskDczfPrj.getBatch(), "null", "")
        });
        return true;
      }catch (Exception ex){
        ex.printStackTrace();
        sbErr.append("importDczfPrjToUptmpDb error: ").append(ex.getMessage());
      }
    }else{
      sbErr.append("importDczfPrjToUptmpDb id cannot be null");
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean importDczfTb(TaskDczfTb taskDczfTb, StringBuffer sbErr){
    // Writes 25 columns; f_cloudid2 and f_cloudid3 take the VIP and web cloud ids, and the before
    // and after descriptions and dates fill f_ms_zzq, f_time_zzq, f_ms_zzh and f_time_zzh.
    sbErr.setLength(0);
    if(taskDczfTb == null)
      return true;
    if(taskDczfTb.getId() != null){
      try{
        String insertSql = String.format(Locale.getDefault(),
                "insert into %s (f_id, f_prjid, f_mj, f_shape, f_shape1, f_sign, f_cloudid, f_cloudid2, " +
                        "f_cloudid3, f_yjc_ds, f_yjc_ts, f_yjc_mj, " +
                        "f_zj_ds, f_zj_ts, f_zj_mj, f_outresult, f_result, f_wtlx, " +
                        "f_userid, f_createtime, f_ms_zzq, f_time_zzq, f_ms_zzh, f_time_zzh, f_requestid) " +
                        "values (?, ?, ?, ?, " +
                        "?, ?, ?, ?, " +
                        "?, ?, ?, ?, " +
                        "?, ?, ?, ?, " +
                        "?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?" +
                        ")",
                "tb_task_dczf");
        database.execSQL(insertSql, new Object[]{
                StringUtil.getString(taskDczfTb.getId(), ""),
                StringUtil.getString(taskDczfTb.getPrjid(), ""),
                StringUtil.getString(taskDczfTb.getMj(), ""),
                StringUtil.getString(taskDczfTb.getShape(), ""),
                StringUtil.getString(taskDczfTb.getShape1(), ""),
                StringUtil.getString(taskDczfTb.getSign(), ""),
                StringUtil.getString(taskDczfTb.getCloudId(), ""),
                StringUtil.getString(taskDczfTb.getVipCloudId(), ""),
                StringUtil.getString(taskDczfTb.getWebCloudId(), ""),
                StringUtil.getString(taskDczfTb.getYjcds(), ""),
                StringUtil.getString(taskDczfTb.getYjcts(), ""),
                StringUtil.getString(taskDczfTb.getYjcmj(), ""),
                StringUtil.getString(taskDczfTb.getZjds(), ""),
                StringUtil.getString(taskDczfTb.getZjts(), ""),
                StringUtil.getString(taskDczfTb.getZjmj(), ""),
                StringUtil.getString(taskDczfTb.getOutresult(), ""),
                StringUtil.getString(taskDczfTb.getResult(), ""),
                StringUtil.getString(taskDczfTb.getWtlx(), ""),
                StringUtil.getString(taskDczfTb.getUserid(), ""),
                StringUtil.getString(taskDczfTb.getCreatTime(), ""),
                StringUtil.getString(taskDczfTb.getOutDescBefore(), ""),
                StringUtil.getString(taskDczfTb.getOutDateBefore(), ""),
                StringUtil.getString(taskDczfTb.getOutDescAfter(), ""),
                StringUtil.getString(taskDczfTb.getOutDateAfter(), ""),
                StringUtil.getStringIgnoreCase(taskDczfTb.getRequestId(), "null", "")
        });
        return true;
      }catch (Exception ex){
        ex.printStackTrace();
        sbErr.append("importDczfTbToUptmpDb error: ").append(ex.getMessage());
      }
    }else{
      sbErr.append("importDczfTbToUptmpDb id cannot be null");
    }
    LogUtils2.writeCrashLog(context, sbErr.toString());
    return false;
  }

  public boolean exportGalleryToUptmpDb(StringBuffer sbErr, String taskType, List<Gallery> galleries,
                                        List<TaskPrj> prjs)
  {
    // Rebuilds Gallery_UPTMP.db from scratch. In order it deletes the file, drops the handle,
    // reopens a fresh copy, patches the schema, clears tables, imports projects and task records
    // when taskType is set, then for each gallery fills a missing center and area, writes a basic
    // row when taskType is empty and adds its pending media. The first failure returns false and
    // leaves the file partly filled. galleries must be non-null.
    sbErr.setLength(0);
    String szUrl = SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_UPTMP.db";
    File dbFile = new File(szUrl);
    // Deleting the file makes openUptmpDb start from a new copy instead of the last run's data.
    if (dbFile.exists())
      dbFile.delete();
    // Needed because uploadUptmpDbFile closes the database without nulling it, and openUptmpDb
    // returns at once while the field is set.
    if (this.database != null)
    {
      if (this.database.isOpen())
        this.database.close();
      this.database = null;
    }
    if (!openUptmpDb(this.context,
            SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_UPTMP.db",
            sbErr))
      return false;
    if (!checkUptmpDbSchema(sbErr))
      return false;
    if (!clearAllUptmpTables(sbErr))
      return false;
    //导入项目相关的信息
    if(!TextUtils.isEmpty(taskType)){
      // Project rows are written before task records; empty or null lists are skipped.
      if(CollectionUtil.isNotEmpty(prjs)){
        if(!importTaskPrjs(taskType, prjs, sbErr)){
          return false;
        }
      }
      //导入图斑等数据
      if(CollectionUtil.isNotEmpty(galleries)){
        if(!importGalleries(taskType, galleries, sbErr)){
          return false;
        }
      }
    }

    for (int i = 0; i < galleries.size(); i++)
    {
      if(galleries.get(i) != null){
        if(galleries.get(i).getLon() == 0 && galleries.get(i).getLat() == 0){   //如果经度和纬度都为0，并且图形不为空，就计算图形中心点
          if(!TextUtils.isEmpty(galleries.get(i).getShape())){
            GeoPoint centerPoint = MapUtil.getCenterPoint(galleries.get(i));
            if(centerPoint != null){
              // Example: an E6 longitude of 116397000 becomes 116397000 / 1e6 = 116.397 degrees.
              // The center is written back onto the gallery object, so callers see it too.
              galleries.get(i).setLon(centerPoint.getLongitudeE6() * 1.0 / 1e6);
              galleries.get(i).setLat(centerPoint.getLatitudeE6() * 1.0 / 1e6);
            }
          }
        }
      }

      if(galleries.get(i) != null){
        if(TextUtils.isEmpty(galleries.get(i).getMj())){
          if(!TextUtils.isEmpty(galleries.get(i).getShape())){
            // Example: a shape area of 1333.32 gives 1333.32 / 666.66 = 2.0, formatted as 2.0; an
            // area of 1000 gives 1.50002 and is stored as 1.5. The pattern keeps one decimal and
            // at least one integer digit.
            DecimalFormat df = new DecimalFormat("##0.0");
            galleries.get(i).setMj(String.valueOf(df.format(MapUtil.getArea(galleries.get(i).getShape()) / 666.66)));
          }
        }
      }

      // Task records were written by importGalleries above, so the basic row is only for plain
      // galleries.
      if(TextUtils.isEmpty(taskType)){
        if(!importGalleryBasic(sbErr, galleries.get(i))){
          return false;
        }
      }

      List<Media> mediaTbList = new ArrayList<>();
      // Pending media are read from TaskDao by gallery id; each gets the gallery id set on the
      // loaded object before import, and it becomes f_galleryid in the row.
      if(!TaskDao.getInstance(context).loadMediaListByGalleryId(galleries.get(i).getId(), mediaTbList, sbErr))
      {
        return false;
      }else{
        for (int j=0;j<mediaTbList.size();j++){
          if(!mediaTbList.get(j).isApplied()){
            //只有未上传的媒体才导入临时库
            mediaTbList.get(j).setGalleryOrDailyTaskId(galleries.get(i).getId());
            if (!importGalleryMedia(sbErr, mediaTbList.get(j)))
            {
              return false;
            }
          }
        }
      }
    }
    // For task type 7, projects whose main record is not among the galleries still export the
    // media of their main record. Those media are stored under the project id. prjs must not be
    // null in this case.
    if("7".equals(taskType)){
      // A main-record lookup that fails stops the export; a found record that is already among the
      // galleries is skipped because its media went in above.
      for (TaskPrj taskPrj : prjs){
        TaskJflzFw taskCity = new TaskJflzFw();
        if(!TaskDao.getInstance(context).loadJflzFwMainByPrjId(taskPrj.getId(), taskCity, sbErr)){
          return false;
        }
        boolean isNoExistTaskInGalleries = true;
        for (Gallery gallery : galleries){
          if(gallery.getId().equals(taskCity.getId())){
            isNoExistTaskInGalleries = false;
            break;
          }
        }
        if(isNoExistTaskInGalleries){
          List<Media> mediaTbList = new ArrayList<>();
          if(!TaskDao.getInstance(context).loadMediaListByGalleryId(taskCity.getId(), mediaTbList, sbErr))
          {
            return false;
          }else{
            for (int j=0;j<mediaTbList.size();j++){
              if(!mediaTbList.get(j).isApplied()){
                //只有未上传的媒体才导入临时库
                mediaTbList.get(j).setGalleryOrDailyTaskId(taskPrj.getId());
                if (!importGalleryMedia(sbErr, mediaTbList.get(j)))
                {
                  return false;
                }
              }
            }
          }
        }
      }
    }
    return true;
  }
}
