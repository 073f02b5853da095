package app.db2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * Converts task records into content values, imports the dczf project and task tables
 * from another database, and loads the last picture path of a gallery.
 */
public class TaskDao {
	private static SQLiteDatabase db;

	private Context context;
	private Media3DTable helper;

	/**
	 * Shared by both import loops; SimpleDateFormat is not thread-safe, so one instance must not
	 * be used from several threads at once.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private String colorColumn = "f_color";

	/**
	 * Returns null for a null record. Column names do not follow getter names (f_tbid comes from
	 * getPrjid), so keep each pair together when renaming.
	 */
	private ContentValues toContentValues(TaskJflzFw fw){
		if (fw == null) return null;
		ContentValues cv = new ContentValues();
		cv.put("f_id", fw.getId());
		cv.put("f_tbid", fw.getPrjid());
		cv.put("f_fwbh", fw.getTbbh());
		cv.put("f_jslx", fw.getJslx());
		cv.put("f_fwyt", fw.getFwlb());
		cv.put("f_fwlx", fw.getFwxs());
		cv.put("f_tdly", fw.getTdqdfs());
		cv.put("f_jfyy", fw.getJfyy());
		cv.put("f_fwmj", fw.getFwmj());
		cv.put("f_kgsj", fw.getKgsj());
		cv.put("f_sfbccm", fw.getJszt_sfbccm());
		cv.put("f_grsf", fw.getJszt_zzmm());
		cv.put("f_jszt_xz", fw.getJszt_xz());
		cv.put("f_sffhyhyz", fw.getSffhyhyzzc());
		cv.put("f_fwsfcs", fw.getSfcz());
		cv.put("f_fwzdmj", fw.getQztdmj());
		cv.put("f_zygdmj", fw.getZygdmj());
		cv.put("f_ccbdqzjdmzmj", fw.getCgbdqfddzjdmj());
		cv.put("f_sffhcxgh", fw.getFhcxghqk());
		cv.put("f_sffhtdlyztghqk", fw.getFhtdlyztghqk());
		cv.put("f_sfzcxzcf", fw.getSfbxzcf());
		cv.put("f_sfsqfyqzzx", fw.getSfss());
		cv.put("f_bcsm", fw.getBcsm());
		cv.put("f_sffpxm", fw.getSffpxm());
		cv.put("f_requestid", fw.getRequestId());
		cv.put("f_createtime", fw.getCreatTime());
		cv.put("f_updatetime", fw.getUpdatetime());
		cv.put("f_submittime", fw.getSubmittime());
		cv.put("f_ismain", fw.ismain());
		cv.put("f_shape1", fw.getShape1());
		cv.put("f_lon", fw.getLon());
		cv.put("f_lat", fw.getLat());
		cv.put("f_shape_b", fw.getShapeB());
		cv.put("f_shape_g", fw.getShapeG());
		cv.put("f_sign", fw.getSign());
		cv.put("f_shape", fw.getShape());
		cv.put("f_dcrymc", fw.getDcrymc());
		cv.put("f_dcsj", fw.getDcsj());
		//无人机模块的状态
		cv.put("f_drone_state", fw.getDroneState());
		cv.put("f_drone_time", fw.getDroneTime());
		cv.put("f_task_to_task_from_type", fw.getTask2TaskfromType());
		cv.put("f_task_to_task_orgid", fw.getTask2Taskorgid());
		cv.put("f_needhc", fw.isNeedhc());
		cv.put("f_xmmc", fw.getXmmc());
		cv.put("f_bmmc", fw.getBmmc());
		cv.put("f_zyyjjbntmj", fw.getZyyjjbntmj());
		cv.put("f_yhdzyy", fw.getYhdzyy());
		cv.put("f_zygdlx", fw.getZygdlx());
		cv.put("f_ydsxqk", fw.getYdsxqk());
		cv.put("f_myhfhgydsxyy", fw.getMyhfhgydsxyy());
		cv.put("f_fysfsl", fw.getFysfsl());
		cv.put("f_sfsjbmymqyq", fw.getSfsjbmymqyq());
		cv.put("f_lyqk", fw.getLyqk());
		cv.put("f_ybcncpdscxg", fw.getYbcncpdscxg());
		cv.put("f_hsjg", fw.getHsjg());
		cv.put("f_sjbh", fw.getSjbh());
		cv.put("f_sjpc", fw.getSjpc());
		cv.put("f_status", fw.getStatus());
		cv.put("f_fwzl", fw.getFwzl());
		cv.put("f_grxm", fw.getGrxm());
		cv.put("f_dwmc", fw.getDwmc());
		cv.put("f_jsztmc", fw.getJsztmc());
		cv.put("f_idcard", fw.getGrsfzh());
		cv.put("f_taskState", fw.getTaskState());
		cv.put("f_tjState", fw.getTjState());
		cv.put("f_changeshape", fw.getChangeshape());
		return cv;
	}
	/**
	 * Reads from the passed-in database, which hides the static db field; the fixed table names in
	 * the queries below are what is read. Projects are saved before task rows are read, and a
	 * failed project save returns false without touching the task table. msg is cleared first and
	 * holds the error text whenever false is returned.
	 */
	private boolean importDczfTasks(SQLiteDatabase db, String tb_dczf_prj, String tb_dczf_tb, 
			List<String> prjIds, List<String> tbIds, List<String> tbRequestIds, List<String> bizids, List<Gallery> taskDczfTbs, StringBuffer msg){
		msg.setLength(0);
		if (db == null) {
			return false;
		}
		
		Cursor cursor = null;
		Cursor cursor1 = null;
		try {
			if (DbUtil.sqlTableIsExist(db, "tb_task_dczf_prj", msg)) {
				List<TaskDczfPrj> prjs = new ArrayList<>();
				// 查询
				cursor = db.rawQuery(String.format(Locale.getDefault(), "select * from %s", "tb_task_dczf_prj"), null);
				while(cursor.moveToNext()) {
					TaskDczfPrj prj = new TaskDczfPrj();
					String id = StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", "");
					prj.setId(id);
					prj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
					prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
					prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
					prj.setPrjName(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
					prj.setCode(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_code")), "null", ""));
					prj.setAddress(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_address")), "null", ""));
					prj.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
					prj.setKgjs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
					prj.setKgdl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgdl")), "null", ""));
					prj.setInnerresult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_innerresult")), "null", ""));
					prj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
					// The text time is parsed with dateFormat ("yyyy-MM-dd HH:mm:ss") before being
					// stored as a stamp.
					String createTime = cursor.getString(cursor.getColumnIndex("f_createtime"));
					String millTime = TimeUtil.dateToStamp(createTime, dateFormat);
					prj.setCreateTime(StringUtil.getStringIgnoreCase(millTime, "null", ""));
					prj.setUserid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
					prj.setSourceType(2);//外部导入项目
					// Optional columns are checked first because getColumnIndex returns -1 for a
					// missing column. Required columns are read without a check, so a source table
					// without one throws here and the import returns false.
					if (cursor.getColumnIndex("f_level") != -1) {//难度等级
						prj.setLevel(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_level")), 0));
					}
					//项目划分批次
					if(cursor.getColumnIndex("f_batch") != -1) {
						prj.setBatch(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_batch")), "null", ""));
					}
					prjs.add(prj);
				}
				if(CollectionUtil.isNotEmpty(prjs)) {
					if (!saveDczfPrjs(prjs, false, msg)) {
						return false;
					}
				}
			}
			
			if (DbUtil.sqlTableIsExist(db, "tb_task_dczf", msg)) {
				// 查询
				List<TaskDczfTb> tbs = new ArrayList<>();
				cursor1 = db.rawQuery(String.format(Locale.getDefault(), "select * from %s", "tb_task_dczf"), null);
				while(cursor1.moveToNext()) {
					String id = StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_id")), "null", "");
					// Task rows with an empty id are skipped, while project rows are kept whatever
					// their id.
					if (TextUtils.isEmpty(id)) continue;
					TaskDczfTb tb = new TaskDczfTb();
					tb.setId(id);
					// Every imported task gets bizid "6", the same value collected into bizids
					// below.
					tb.setBizid("6");//导入
					tb.setPrjid(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_prjid")), "null", ""));
					tb.setMj(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_mj")), "null", ""));
					tb.setShape(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_shape")), "null", ""));
					String createTime = cursor1.getString(cursor1.getColumnIndex("f_createtime"));
					String millTime = TimeUtil.dateToStamp(createTime, dateFormat);
					tb.setCreatTime(StringUtil.getStringIgnoreCase(millTime, "null", ""));
					tb.setUserid(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_userid")), "null", ""));
					if (cursor1.getColumnIndex("f_requestid") != -1) {
						tb.setRequestId(StringUtil.getString(cursor1.getString(cursor1.getColumnIndex("f_requestid")), "null", ""));
					}
					if (cursor1.getColumnIndex("f_ms_zzq") != -1){
						tb.setOutDescBefore(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_ms_zzq")), "null", ""));
					}
					if(cursor1.getColumnIndex("f_time_zzq") != -1){
						tb.setOutDateBefore(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_time_zzq")), "null", ""));
					}
					if(cursor1.getColumnIndex("f_ms_zzh") != -1){
						tb.setOutDescAfter(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_ms_zzh")), "null", ""));
					}
					if(cursor1.getColumnIndex("f_time_zzh") != -1){
						tb.setOutDateAfter(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_time_zzh")), "null", ""));
					}
					//任务的几何对象
					if(cursor1.getColumnIndex("f_shape_g") != -1){
						tb.setShapeG(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_shape_g")), "null", ""));
					}
					//任务的几何对象
					if(cursor1.getColumnIndex("f_shape_b") != -1){
						tb.setShapeB(StringUtil.getStringIgnoreCase(cursor1.getString(cursor1.getColumnIndex("f_shape_b")), "null", ""));
					}
					tb.setTaskState(0);
					tb.setMyCreate(false);
					tb.setUploaded(false);
					tbs.add(tb);
				
					// tbIds and bizids are filled while reading, so they keep these entries even
					// if checkTbList then fails.
					if (tbIds != null) {
						tbIds.add(id);
					}
					// The contains check keeps "6" in bizids at most once, however many rows are
					// imported.
					if (bizids != null && !bizids.contains("6")) {
						bizids.add("6");
					}
				}
				if(CollectionUtil.isNotEmpty(tbs)) {
					if (!checkTbList(tbs, false, msg)) {
						return false;
					}
				}
				// Rows reach taskDczfTbs only after checkTbList succeeds, so a failed check leaves
				// the caller's list unchanged. The list must not be null when the task table
				// exists.
				taskDczfTbs.addAll(tbs);
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			msg.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "importDczfTask error: " + e.getMessage());
		} finally {
			// Both cursors are closed here, on success, on early return and on exception.
			if (cursor != null) {
				cursor.close();
			}
			if (cursor1 != null) {
				cursor1.close();
			}
		}
		return false;
	}
	
	/**
	 * Uses the static db field, not a parameter. A null gallery or db throws inside the try, so it
	 * returns false with msg filled.
	 */
	private boolean loadLastPicPath(Gallery gallery, StringBuffer msg) {
		msg.setLength(0);
		// Only media of type 1 or 2 in this gallery, newest f_time first; the loop keeps just the
		// first row.
		String sql =String.format("select f_localpath ,f_serverpath from %s where f_galleryid=? and (f_type =%s or f_type =%s )order by f_time desc ", "media", "1","2");
		Cursor cursor = null;
		try {
			//排序当前文件夹下的现场照
			cursor = db.rawQuery(sql, new String[]{String.valueOf(gallery.getId())});
			while(cursor.moveToNext()){
				//有本地路径，优先本地路径，没有再用服务端路径
				String lastLocalPicPath = cursor.getString(cursor.getColumnIndex("f_localpath"));
				String lastServerPicPath = cursor.getString(cursor.getColumnIndex("f_serverpath"));
				// The server path is used only when the local path is null or empty and the server
				// path is not; otherwise the local path is set, even when it is null or empty.
				if((lastLocalPicPath == null || lastLocalPicPath.equals("")) && (lastServerPicPath != null && !lastServerPicPath.equals(""))){
					gallery.setLastPicPath(lastServerPicPath);
				}else {
					gallery.setLastPicPath(lastLocalPicPath);
				}
				break;
			}
			// With no matching rows the gallery's last picture path is left as it was and true is
			// returned.
			cursor.close();
			return true;
		} catch (Exception e) {
			if(cursor != null){
				cursor.close();
			}
			msg.append("getLastPicPath error: ");
			msg.append(e.toString());
			LogUtils2.writeCrashLog(context, "getLastPicPath error: " + e.getMessage());
			return false;
		}
	}
}
