/*
 * Builds plain-text log records and appends them to per-day files on local storage. Crash and
 * operation records go to files named from the stored userId and the current date, and network
 * records go to a net_ file for the date. Every writer ends in writeLogFile, which creates the
 * directory and file when needed, seeks to the end and writes the record bytes. Only a crash
 * record that lands in a freshly created file gets the app version and the Build fields prepended,
 * so each day's crash file starts with one device header.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;


public class LogUtils2 {

	/**
	 * Used only as the tag for the error lines logged while collecting device info.
	 */
	private static final String TAG = "ContentValues";

	/**
	 * Clears sb, then fills it with a versionName line and a versionCode line, followed by one
	 * name:value line per field declared on Build. If the package lookup fails, an error is logged
	 * and the version lines are skipped. A field whose value cannot be read is logged and skipped,
	 * and the rest are still written.
	 */
	private static void appendDeviceInfo(Context ctx, StringBuffer sb){
		sb.setLength(0);
		try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // The manifest may leave versionName unset, so a placeholder is written instead of
                // the text "null".
                String versionName = pi.versionName == null ? "not set" : pi.versionName;
                String versionCode = String.valueOf(pi.versionCode);
                sb.append("versionName:"+versionName);
                sb.append("\n");
                sb.append("versionCode:"+versionCode);
                sb.append("\n");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error while collect package info", e);
        }
        
        // getDeclaredFields returns only the fields of Build itself, not those of nested classes
        // such as Build.VERSION.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
        	try {
        		// setAccessible lets non-public fields be read as well; get(null) reads them as
        		// static values, and a failure on one field is caught inside the loop.
        		field.setAccessible(true);
        		sb.append(field.getName()+":"+field.get(null));
        		sb.append("\n");
            } catch (Exception e) {
                Log.e(TAG, "Error while collect crash info", e);
            }
		}
	}
	
	/**
	 * Appends one crash record to today's per-user file. For example, userId u1 yields
	 * u1_<yyyyMMdd>.cr, so there is one file per user per day; an unset userId leaves the name
	 * starting with an underscore.
	 */
	public static void writeCrashLog(Context ctx, String text){			
		SharedPreferences preferences = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
		String userId = preferences.getString("userId","");
		SimpleDateFormat logFileNameFormat = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date();
		String logFileName = userId+"_"+logFileNameFormat.format(curDate)+".cr";
		
		StringBuffer sbLog = new StringBuffer("");
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		
		// Record shape: {Error  time:<yyyyMMddHHmmss>, detail:<text>} on one line, unless text
		// itself contains newlines.
		sbLog.append("{Error");
		sbLog.append("  time:"+timeFormat.format(new Date()));
		sbLog.append(", detail:"+text);
		sbLog.append("}\n");
		
		// isFirst is true, so only this writer can trigger the device header when it creates the
		// file.
		LogUtils2.writeLogFile(ctx, PubDef.ERROR_LOG_DIR, logFileName, sbLog, true);
	}
	
	/**
	 * Appends sbLog to logDir/logFileName, creating the directory chain and the file first if they
	 * are absent. Any exception is printed and swallowed, so callers never see a failure and the
	 * record is lost. ctx is used only for the device header, which a caller passing a null ctx
	 * avoids by passing isFirst false, as writeNetLog does. When the header is added, sbLog itself
	 * is changed in place.
	 */
	public static void writeLogFile(Context ctx, String logDir, String logFileName, StringBuffer sbLog, boolean isFirst){
		RandomAccessFile raf = null;
		try{
			File logFile = new File(logDir, logFileName);
			boolean isNewFile = false;
			if(!logFile.exists()){
				File dirFile = new File(logDir);
				if(!dirFile.exists()){
					dirFile.mkdirs();
				}
				logFile.createNewFile();
				isNewFile = true;
			}
			// "rw" mode plus a seek to the current length turns the write into an append; without
			// the seek it would overwrite from offset zero.
			raf = new RandomAccessFile(logFile, "rw");
			raf.seek(logFile.length());
			// device info is prepended only to a freshly created file
			if(isNewFile && isFirst){
				StringBuffer deviceInfo = new StringBuffer("");
				appendDeviceInfo(ctx, deviceInfo);
				sbLog.insert(0, deviceInfo.toString());
			}
        	// getBytes uses the platform default charset, which is UTF-8 on Android.
        	raf.write(sbLog.toString().getBytes());
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Closing in finally releases the file handle even when the write throws.
			if(raf != null){
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Appends one tab-separated line whose timestamp comes from the time argument. The file name
	 * uses the current date instead, so an event stamped on an earlier day still goes into today's
	 * net_ file.
	 */
	public static void writeNetLog(String message, long time){
		String logFileName = "net_"+new SimpleDateFormat("yyyyMMdd").format(new Date())+".cr";
		StringBuffer sbLog = new StringBuffer("");
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        sbLog.append(format.format(date)).append("\t").append(message).append("\n"); //写入事件
		
		LogUtils2.writeLogFile(null, PubDef.NET_LOG_DIR, logFileName, sbLog, false);
	}
	

	/**
	 * Writes one {Operate ...} record with type, time and isSuccess, plus one field for the first
	 * subtype that matches. AreaOperateLog and FolderOperateLog add their code or name only when
	 * it is non-empty. OnlineOperateLog always adds isOnline. Any other subtype adds nothing
	 * extra.
	 */
	public static void writeOperateLog(Context ctx, String logDir, String logFileName, OperateLog operateLog){
		
		StringBuffer sbLog = new StringBuffer("");
		
		sbLog.append("{Operate");
		sbLog.append("  type:"+StringUtil.getString(operateLog.getType(),""));
		sbLog.append(", time:"+StringUtil.getString(operateLog.getTime(),""));
		sbLog.append(", isSuccess:"+String.valueOf(operateLog.isSuccess()));
		if(operateLog instanceof AreaOperateLog){
			AreaOperateLog cos = (AreaOperateLog)operateLog;
			if(!TextUtils.isEmpty(cos.getAreaCode())){
				sbLog.append(", areacode:"+cos.getAreaCode());
			}
		}
		else if(operateLog instanceof FolderOperateLog){
			FolderOperateLog cos = (FolderOperateLog)operateLog;
			if(!TextUtils.isEmpty(cos.getFolderName())){
				sbLog.append(", folderName:"+cos.getFolderName());
			}
		}
		else if(operateLog instanceof OnlineOperateLog){
			OnlineOperateLog cos = (OnlineOperateLog)operateLog;
			sbLog.append(", isOnline:"+String.valueOf(cos.isOnline()));
		}
		sbLog.append("}\n");
		
		LogUtils2.writeLogFile(ctx, logDir, logFileName, sbLog, false);
	}
	
	/**
	 * Uses the same userId_<yyyyMMdd>.cr naming as writeCrashLog but a different directory, so
	 * crash and operation files can share a name without colliding.
	 */
	public static void saveOperateLog(Context ctx, OperateLog operateLog){		
		SharedPreferences preferences = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
		String userId = preferences.getString("userId","");
		SimpleDateFormat logFileNameFormat = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date();
		String logFileName = userId+"_"+logFileNameFormat.format(curDate)+".cr";
		LogUtils2.writeOperateLog(ctx, PubDef.OPERATE_LOG_DIR, logFileName, operateLog);
	}
}
