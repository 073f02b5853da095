/*
 * Runs local data backup and restore on one screen, listing the backup folders kept under
 * PubDef.BACKUP_PATH and letting the user delete or restore them. A backup first sizes its work on
 * a worker thread: the mission database file plus every "video" folder one level inside each
 * APP_PATH subfolder. The main-thread handler then checks free space, shows a progress dialog and
 * starts a second thread that copies those files into a new "<username>_backup_<time>/" folder.
 * Both threads and the restore thread talk to the UI only through messageHandler's numeric codes.
 * They share the totalSize, copiedSize, dbFiles, videoDirs and copyErrorMessage fields, so only
 * one backup or restore should run at a time.
 */
package com.garralin.cloudquery_leader.wyjz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.PubDef.BackupEntity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.adapter2.BackupListAdapter;
import app.db.MissionDbManager2;
import app.log.LogUtils2;
import app.log.FolderOperateLog;
import sort.FileNameComparator;

/**
 * The activity owns all backup state itself, so leaving or recreating it drops the list and any
 * progress of a running copy.
 */
public class BackupActivity extends BaseActivity {
    private View recoveryLayout;
    private TextView dirNameText;
    private ListView backupListView;
    private Button backupButton;
    private TextView saveSpaceText;
    private TextView spaceText;
    private TextView recoveryText;
    private BackupListAdapter backupAdapter;
    private ProgressDialog progressDialog;

    private DataExportDialog backupProgressDialog;// 带进度条的数据导出对话框

    /**
     * Total bytes the backup is expected to copy, summed by sizeCalcTask; it is compared against
     * free space and against copiedSize to detect completion.
     */
    private long totalSize;
    /**
     * Running count of bytes copied, advanced by case 99 of messageHandler and reset before each
     * backup.
     */
    private long copiedSize;
    private List<BackupEntity> backupEntities=new ArrayList<>();
    /**
     * Folder name of the current backup, always ending in File.separator, so it can be appended
     * directly to BACKUP_PATH when building destinations.
     */
    private String backupName;
    private boolean copySucceeded=true;
    /**
     * Passed to every copy call to collect error text, which then ends up in the failure toasts
     * and crash logs.
     */
    private StringBuffer copyErrorMessage=new StringBuffer();

    /**
     * Files and folders to copy, filled by sizeCalcTask for a backup or by copyDataTo for a
     * restore; restoreBackup reads them between two copyDataTo calls.
     */
    private List<File> dbFiles=new ArrayList<>();
    private List<File> videoDirs=new ArrayList<>();

    /**
     * initView must run before initData, because initData sets the visibility of recoveryLayout
     * and the adapter of backupListView, which initView looks up.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);
        setTitle("数据备份");

		initView();
		initData();
	}

    private void initView(){
        recoveryLayout = findViewById(R.id.activity_backup_recovery_layout);
        dirNameText = (TextView) findViewById(R.id.activity_backup_dirname_tv);
        backupListView = (ListView) findViewById(R.id.activity_backup_lv);
        backupButton = (Button) findViewById(R.id.activity_backup_backup_btn);
        saveSpaceText = (TextView) findViewById(R.id.activity_backup_savespace_tv);
        spaceText = (TextView) findViewById(R.id.activity_backup_space_tv);
        recoveryText = (TextView) findViewById(R.id.activity_backup_recovery_tv);

        String dirname = "智能调查备份数据2018";
        dirNameText.setText(dirname);

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBackup();
            }
        });

        // Builds the free-space line now, so the later styling sees its final text.
        updateSpaceTip();

        // Colours and enlarges the text between "最近" and "次" in the layout's tip; this relies on
        // the layout text containing both markers, with "次" after them.
        String s = saveSpaceText.getText().toString();
        SpannableString ss= new SpannableString(s);
        int start = s.indexOf("最近") + 2;
        int end = s.indexOf("次");
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this, 16f)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        saveSpaceText.setText(ss);

        s = recoveryText.getText().toString();
        ss = new SpannableString(s);
        // Marks everything from the first "将" to the end of the recovery tip in red.
        start = s.indexOf("将");
        end = s.length();
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        recoveryText.setText(ss);
    }

    /**
     * 备份
     */
    private void startBackup(){
        // Resets the counters and lists from any earlier backup before sizing restarts, since
        // sizeCalcTask only adds to them.
        totalSize = 0;
        copiedSize = 0;
        dbFiles.clear();
        videoDirs.clear();

        if(progressDialog==null){
            progressDialog = new ProgressDialog(this);
            Common.SetProgressDialog(progressDialog, 0);
        }
        progressDialog.setTitle("备份文件大小计算中…");
        progressDialog.show();

        // Sizing walks the disk, so it runs off the main thread and reports back through
        // messageHandler with code 1 or 2.
        new Thread(sizeCalcTask).start();
    }

    /**
     * Stops with code 1 when the mission database is missing. Otherwise it records that file and
     * then scans APP_PATH one level deep, skipping the database, cloud and 日志 folders. Inside each
     * remaining folder it adds any child directory named video (case-insensitive) and its size.
     * Every path past the database check ends with code 2, even when APP_PATH is missing or empty,
     * so a backup may then hold only the database.
     */
    Runnable sizeCalcTask = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 任务数据库文件也计入备份
            File file = new File(SurveyApp.MISSION_DB_PATH);
            if(!file.exists()){
                LogUtils2.writeCrashLog(m_Activity,"待备份文件wyjz.db不存在");
                messageHandler.sendEmptyMessage(1);
            }else{
                dbFiles.add(file);
                totalSize += file.length();

                File path = new File(PubDef.APP_PATH);
                if(!path.exists() || !path.isDirectory()){
                    messageHandler.sendEmptyMessage(2);
                    return;
                }
                File[] folders = path.listFiles();
                if(folders==null || folders.length<=0){
                    messageHandler.sendEmptyMessage(2);
                    return;
                }
                for(File folder : folders){
                    if(folder.exists() && !folder.isFile()){
                        if (folder.getName().equals("database") || folder.getName().equals("cloud")) {
                            continue;
                        }
                        if(folder.getName().equals("日志")){
                            // 日志不备份
                            continue;
                        }

                        File[] files = folder.listFiles();
                        if(files==null || files.length==0){
                            continue;
                        }
                        for(File f : files){
                            if(f.exists() && f.isDirectory()){
                                if(f.getName().equalsIgnoreCase("video")){
                                    try{
                                        videoDirs.add(f);
                                        totalSize += FileUtil.getDirSize(f);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        LogUtils2.writeCrashLog(m_Activity, "获取备份文件"+f.getAbsolutePath()+"大小失败: "+e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
                messageHandler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Copies the queued database files and then the video folders into BACKUP_PATH/backupName,
     * keeping each item's path relative to APP_PATH. Progress reaches the UI only through the
     * handler passed to FileUtil. This task sends no success message; case 99 of messageHandler
     * finishes the backup once copiedSize reaches totalSize.
     */
    Runnable backupTask = new Runnable() {
        @Override
        public void run() {
            String path;
            copiedSize = 0;

            Context context = BackupActivity.this;
            SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
            // With no stored username the name starts with the empty string, giving
            // "_backup_<time>/".
            String username = sharedPreferences.getString("username", "");
            backupName =  username+"_backup_" + Common.getTimeCatalog() + File.separator;

            if(dbFiles!=null && dbFiles.size()>0){
                for(File f : dbFiles){
                    if(f.exists() && f.isFile()){
                        // Strips the APP_PATH prefix, which assumes the file lies under APP_PATH;
                        // e.g. APP_PATH "/x" and file "/x/database/a.db" give path "database/a.db"
                        // and pathname "database/".
                        path = f.getPath().substring((PubDef.APP_PATH+File.separator).length());
                        String filename = f.getName();
                        String pathname = path.substring(0, path.indexOf(filename));

                        copySucceeded = FileUtil.copyFile(f.getParent(), filename,
                                PubDef.BACKUP_PATH+File.separator+backupName+pathname, filename, messageHandler, copyErrorMessage);

                        // The first failure stops the whole backup and sends code 3 with the
                        // relative path that failed, so the handler can clean up the partial
                        // folder.
                        if(!copySucceeded){
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = pathname+filename;
                            messageHandler.sendMessage(msg);
                            return;
                        }
                    }
                }
            }

            if(videoDirs!=null && videoDirs.size()>0){
                for(File f : videoDirs){
                    if(f.exists() && f.isDirectory()){
                        // E.g. APP_PATH "/x" and folder "/x/p1/video" give "p1/video", copied to
                        // BACKUP_PATH/backupName/p1/video.
                        path = f.getPath().substring((PubDef.APP_PATH+File.separator).length());

                        copySucceeded = FileUtil.copyDir(f.getPath(),
                                PubDef.BACKUP_PATH+File.separator+backupName+path, messageHandler, copyErrorMessage);

                        if(!copySucceeded){
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = path;
                            messageHandler.sendMessage(msg);
                            return;
                        }
                    }
                }
            }
        }
    };

    /**
     * Rebuilds dbFiles and videoDirs from srcPath, taking srcPath/database/wyjz.db and the same
     * one-level video folders as sizeCalcTask, then copies them under desPath. desPath must end
     * with a separator, because the names are appended directly, as in desPath+"database". No
     * progress handler is passed to the copy calls. On the first failed copy it sends code 4 and
     * returns false; otherwise it returns true, including when nothing was found to copy.
     */
    private boolean copyDataTo(String srcPath, String desPath){
        String path;
        dbFiles.clear();
        videoDirs.clear();
        File file = new File(srcPath+File.separator+"database"+File.separator+"wyjz.db");
        if(file.exists()){
            dbFiles.add(file);
        }

        File path2 = new File(srcPath);
        if(path2.exists() && path2.isDirectory()){
            File[] folders = path2.listFiles();
            if(folders!=null && folders.length>0){
                for(File folder : folders){
                    if(folder.exists() && !folder.isFile()){
                        if (folder.getName().equals("database") || folder.getName().equals("cloud")) {
                            continue;
                        }
                        if(folder.getName().equals("日志")){
                            continue;
                        }
                        File[] files = folder.listFiles();
                        if(files==null || files.length==0){
                            continue;
                        }
                        for(File f : files){
                            if(f.exists() && f.isDirectory()){
                                if(f.getName().equalsIgnoreCase("video")){
                                    videoDirs.add(f);
                                }
                            }
                        }
                    }
                }
            }
        }

        if(dbFiles!=null && dbFiles.size()>0){
            for(File f : dbFiles){
                if(f.exists() && f.isFile()){
                    String filename = f.getName();
                    copySucceeded = FileUtil.copyFile(f.getParent(), filename,
                            desPath+"database", filename, null, copyErrorMessage);
                    if(!copySucceeded){
                        Message msg = new Message();
                        msg.what = 4;
                        messageHandler.sendMessage(msg);
                        return false;
                    }
                }
            }
        }

        if(videoDirs!=null && videoDirs.size()>0){
            for(File f : videoDirs){
                if(f.exists() && f.isDirectory()){
                    // Video folders keep their path relative to srcPath, so a layout copied out of
                    // APP_PATH can be copied back the same way.
                    path = f.getPath().substring((srcPath+File.separator).length());
                    copySucceeded = FileUtil.copyDir(f.getPath(),
                            desPath+path, null, copyErrorMessage);

                    if(!copySucceeded){
                        Message msg = new Message();
                        msg.what = 4;
                        messageHandler.sendMessage(msg);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Deletes the backup folder recursively, removes the entry from the list and hides the list
     * area once none are left. It then refreshes the free-space line and logs a successful
     * data_backup_del operation, whatever the delete returned.
     */
    private void deleteBackup(BackupEntity backup){
        String path = PubDef.BACKUP_PATH + File.separator + backup.fileName;
        FileUtil.deleteAllFilesOfDir(new File(path), true);

        backupEntities.remove(backup);
        if(backupEntities.size()>0){
            backupAdapter.notifyDataSetChanged();
        }else{
            recoveryLayout.setVisibility(View.INVISIBLE);
        }
        updateSpaceTip();

        FolderOperateLog folderOperateLog = new FolderOperateLog();
        folderOperateLog.setType("data_backup_del");
        folderOperateLog.setTime(new Date());
        folderOperateLog.setSuccess(true);
        folderOperateLog.setFolderName(backup.fileName);
        LogUtils2.saveOperateLog(m_Activity, folderOperateLog);
    }

    /**
     * Returns true when the path is already gone or was deleted. If File.delete fails, for example
     * on a non-empty directory, it renames the item with a "(失败)" suffix instead and returns the
     * rename result. initData later removes any backup folder whose name contains "失败".
     */
    private boolean deleteBackupFile(String relativePath){
        File err = new File(PubDef.BACKUP_PATH+File.separator+relativePath);
        if(err.exists() && !err.delete()){
            return err.renameTo(new File(PubDef.BACKUP_PATH+File.separator+relativePath+"(失败)"));
        }else{
            return true;
        }
    }

    /**
     * Restores in three steps on a worker thread. First the current data is saved to
     * "<backup>_rec_old" under BACKUP_PATH; if that copy fails the restore stops and nothing is
     * deleted. Then the database files and video folders that step found under APP_PATH are
     * deleted. Last, the chosen backup is copied into APP_PATH. If that copy fails, the saved
     * "_rec_old" data is copied back instead.
     */
    private void restoreBackup(final BackupEntity backup){
        if(progressDialog==null){
            progressDialog = new ProgressDialog(this);
            Common.SetProgressDialog(progressDialog, 0);
        }
        progressDialog.setTitle("还原中…");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The dialog is made non-cancelable so the user cannot dismiss it while files are being
        // deleted and replaced.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1. Copy当前数据至BACKUP目录
                if(!copyDataTo(PubDef.APP_PATH, PubDef.BACKUP_PATH+File.separator+backup.fileName+"_rec_old"+File.separator)){
                    return;
                }

                // 2. 删除旧文件
                for(File f : dbFiles){
                    // dbFiles and videoDirs here still hold what the step-1 copyDataTo call
                    // collected from APP_PATH, so only those items are removed.
                    if(f.exists() && f.isFile()){
                        f.delete();
                    }
                }
                for(File f : videoDirs){
                    if(f.exists() && f.isDirectory()){
                        FileUtil.deleteAllFilesOfDir(f, true);
                    }
                }

                // 3. Copy备份目录至APP目录
                if(copyDataTo(PubDef.BACKUP_PATH+File.separator+backup.fileName, PubDef.APP_PATH+File.separator)){
                    // 4. 成功提示
                    Message msg = new Message();
                    // Code 5 is sent only when the backup copy into APP_PATH succeeded; the
                    // failure branch relies on copyDataTo having already sent code 4.
                    msg.what = 5;
                    messageHandler.sendMessage(msg);
                }else{
                    // 第3步失败时，将第1步保存的当前数据复制回APP目录
                    copyDataTo(PubDef.BACKUP_PATH+File.separator+backup.fileName+"_rec_old", PubDef.APP_PATH+File.separator);
                }
            }
        }).start();

    }

    /**
     * Rebuilds the backup list from the folders in BACKUP_PATH. It deletes folders marked "失败",
     * skips "_rec_old" safety copies so they neither show nor count, and keeps only the first
     * three entries in FileNameComparator order. Folders after those three are deleted from disk.
     * It is called again after each backup attempt, so the limit also applies to a newly made
     * backup.
     */
    private void initData(){
        backupEntities.clear();

        File path = new File(PubDef.BACKUP_PATH);
        if(path.exists()){
            File[] files = path.listFiles();
            if(files!=null && files.length>0){
                for(int i=0;i<files.length;i++){
                    if(files[i]==null){
                        continue;
                    }
                    if(files[i].isDirectory()){
                        if(files[i].getName().contains("失败")){
                            FileUtil.deleteAllFilesOfDir(files[i], true);
                        }else{
                            if(files[i].getName().contains("_rec_old")){
                                continue;
                            }
                            BackupEntity backupEntity = new BackupEntity();
                            backupEntity.fileName = files[i].getName();
                            try{
                                // If the size cannot be read the entry is still listed, with
                                // fileSize left at its default.
                                backupEntity.fileSize = FileUtil.getDirSize(files[i]);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            backupEntities.add(backupEntity);
                        }
                    }
                }

            }
        }

        if(backupEntities==null || backupEntities.size()==0){
            recoveryLayout.setVisibility(View.INVISIBLE);
        }else{
            recoveryLayout.setVisibility(View.VISIBLE);
            Collections.sort(backupEntities, new FileNameComparator());

            if(backupEntities.size()>3){
                // Walks backwards from the end so that remove(i) does not shift the indexes still
                // to be visited; e.g. five entries delete indexes 4 and then 3.
                for(int i = backupEntities.size()-1;i>=3;i--){
                    FileUtil.deleteAllFilesOfDir(new File(PubDef.BACKUP_PATH+File.separator+backupEntities.get(i).fileName), true);
                    backupEntities.remove(i);
                }
            }

            // The adapter and its listeners are created once; later calls only hand it the
            // refreshed list.
            if(backupAdapter==null){
                backupAdapter = new BackupListAdapter(backupEntities);
                backupAdapter.setActionListener(new BackupListAdapter.OnBackupActionListener() {
                    @Override
                    public void onRecover(final BackupEntity backup) {
                        HighlightMessageDialog dialog = new HighlightMessageDialog(BackupActivity.this, null, "本地数据将还原到备份时间点\n确定还原？", 4 );
                        dialog.addHighlightText("本地数据将还原到备份时间点");
                        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                                restoreBackup(backup);
                            }
                        });
                        dialog.show();
                        dialog.setSize(0.85, 0.22);
                    }

                    @Override
                    public void onDelete(final BackupEntity backup) {
                        HighlightMessageDialog dialog = new HighlightMessageDialog(BackupActivity.this, null, "确定删除？", 1 );
                        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                                deleteBackup(backup);
                            }
                        });
                        dialog.show();
                        dialog.setSize(0.85, 0.22);
                    }
                });
                backupListView.setAdapter(backupAdapter);
            }else{
                backupAdapter.setBackups(backupEntities);
            }
        }
    }

    /**
     * Shows remaining space on the same storage that getAvailableSize measures, and highlights the
     * size text, which always sits at the end of the string.
     */
    private void updateSpaceTip(){
        String space = formatSize(getAvailableSize());

        String s = "3、空间提示：";
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            s += "SD卡";
        }else{
            s += "内部存储";
        }
        s += "剩余空间"+ space;
        SpannableString ss= new SpannableString(s);
        // The size is appended last, so its first occurrence marks where the highlighted tail
        // starts.
        int start = s.indexOf(space);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this, 16f)), start, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spaceText.setText(ss);
    }

    /**
     * Uses SD card space when external storage is mounted and internal storage otherwise; the
     * result is compared with totalSize before a backup starts.
     */
    private long getAvailableSize(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? FileUtil.getSDAvailableSize() : FileUtil.getRomAvailableSize();
    }

	/**
	 * Uses two decimals and switches units at powers of 1024; e.g. 1536 gives "1.50KB", 1048576
	 * gives "1.00MB", and 5 gives "0.00KB", since anything under 1 MB is shown in KB.
	 */
	private String formatSize(long l) {
        String sizeStr;
		DecimalFormat decimalFormat = new DecimalFormat("#0.00");

		if(l==0){
			sizeStr = "0B";
		}else if(l<1024*1024){
			sizeStr = decimalFormat.format(l*1.0/1024.0)+"KB";
		}else if(l<1024*1024*1024){
			sizeStr = decimalFormat.format(l*1.0/1024.0/1024.0)+"MB";
		}else{
			sizeStr = decimalFormat.format(l*1.0/1024.0/1024.0/1024.0)+"GB";
		}

		return sizeStr;
	}

    /**
     * Created during activity construction, so it handles messages on the main thread and is the
     * only place the worker threads' results touch the UI. Codes: 1 database missing, 2 sizing
     * done, 99 progress, 3 backup failed, 4 restore failed, 5 restore succeeded.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:{
                    // 待备份文件不存在
                    progressDialog.dismiss();
                    // Sizing stopped before any copy started, so only the sizing dialog needs
                    // closing.
                    ToastUtil.showMsg(m_Activity, "备份数据库文件不存在！");
                }break;
                case 99:{
                    // msg.obj is read as the number of bytes just copied; backupTask hands this
                    // handler to FileUtil's copy calls.
                    copiedSize += (int)msg.obj;
                    backupProgressDialog.updateProgress((int)copiedSize, (int)totalSize);

                    // Completion is detected only here, when the running count reaches totalSize.
                    // The list then reloads, so the new folder appears and the three-entry limit
                    // is applied.
                    if(copiedSize>=totalSize){
                        backupProgressDialog.dismiss();

                        FolderOperateLog folderOperateLog = new FolderOperateLog();
                        folderOperateLog.setType("data_backup");
                        folderOperateLog.setTime(new Date());
                        folderOperateLog.setSuccess(true);
                        folderOperateLog.setFolderName(backupName);
                        LogUtils2.saveOperateLog(m_Activity, folderOperateLog);

                        initData();
                        updateSpaceTip();

                        HighlightMessageDialog dialog = new HighlightMessageDialog(m_Activity,
                                getResources().getString(R.string.backup_tip), "备份成功", 5 );
                        List<String> highlights = new ArrayList<>();
                        highlights.add("警告");
                        highlights.add("切勿");
                        dialog.setHighlightTexts(highlights);
                        dialog.setButtonTexts(null, "知道了");
                        dialog.setTitleHeight(-1f);
                        dialog.setOperateHeight(-1f);
                        dialog.setContentGravity(Gravity.LEFT);

                        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        dialog.setSize(0.95,0.55);
                    }
                }break;
                case 2:{
                    // 计算完大小
                    progressDialog.dismiss();
                    // A backup larger than the free space is refused before any file is written.
                    if(totalSize>getAvailableSize()){
                        ToastUtil.showMsg(app, "可用存储空间不足！");
                        LogUtils2.writeCrashLog(m_Activity, "数据备份失败：可用存储空间不足");
                    }else{
                        // 显示备份进度
                        backupProgressDialog = new DataExportDialog(m_Activity);
                        backupProgressDialog.setTitle("数据备份");
                        backupProgressDialog.setDescription("数据备份中……");
                        backupProgressDialog.setCancelable(false);
                        backupProgressDialog.show();

                        // The copy thread starts after the progress dialog is shown, so the dialog
                        // already exists when progress messages arrive.
                        new Thread(backupTask).start();

                        backupProgressDialog.updateProgress((int)copiedSize, (int)totalSize);
                    }
                }break;
                case 3:{     // 备份数据失败
                    // The partial backup folder is removed by name, with backupName's trailing
                    // separator cut off; e.g. "u_backup_T/" becomes "u_backup_T". A folder that
                    // cannot be deleted is renamed so a later initData deletes it.
                    backupProgressDialog.dismiss();

                    String filePath = (String)msg.obj;
                    if(!TextUtils.isEmpty(filePath)){
                        deleteBackupFile(backupName.substring(0, backupName.length()-1));
                    }

                    FolderOperateLog folderOperateLog = new FolderOperateLog();
                    folderOperateLog.setType("data_backup");
                    folderOperateLog.setTime(new Date());
                    folderOperateLog.setSuccess(false);
                    folderOperateLog.setFolderName(backupName);
                    LogUtils2.saveOperateLog(m_Activity, folderOperateLog);

                    // Reloading the list drops the failed folder, or deletes it if it was renamed
                    // with the "失败" marker.
                    initData();
                    updateSpaceTip();

                    ToastUtil.showMsg(m_Activity, "数据备份失败！"+copyErrorMessage.toString());
                    LogUtils2.writeCrashLog(m_Activity, "数据备份失败："+filePath+", "+copyErrorMessage);
                }break;
                case 4:{
                    // 还原数据失败
                    progressDialog.dismiss();
                    // copyErrorMessage holds the text gathered by copyDataTo's failed copy.
                    ToastUtil.showMsg(m_Activity, "数据还原失败！"+copyErrorMessage.toString());
                }break;
                case 5:{
                    // 还原数据成功
                    progressDialog.dismiss();
                    ToastUtil.showMsg(m_Activity, "数据还原成功！");

                    // The mission database is closed through MissionDbManager2 only after the
                    // restored files are in place under APP_PATH.
                    MissionDbManager2.getInstance(BackupActivity.this).closeDatabase();
                }break;
            }
        }
    };

}
