package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Locale;

/**
 * 任务相关表数据库操作
 */
public class TaskDao {

    //数据库操作
	private static SQLiteDatabase db;
	private static TaskDao instance;
	private Context context;
	private Media3DTable helper;

	private String colorColumn = "f_color";

	public static TaskDao getInstance(Context context){
		// A new instance is built whenever either the instance or the shared static db is null, so
		// clearing db forces the next caller onto a fresh TaskDao.
		if(instance == null || db == null){
			instance = new TaskDao(context);
		}
		return instance;
	}

    /**
     * 功    能: 检查media表中的字段
     * 返    回: true 检查成功
     */
	private boolean ensureMediaColumns(StringBuffer stringBuffer){
		// Each column is checked and added on its own, and columns already present are skipped, so
		// a rerun adds only what is still missing. The first failed ALTER returns false at once,
		// and the columns after it are left unadded. The buffer is never cleared here, so messages
		// add to whatever the caller left in it.
		boolean mark = DbUtil.checkColumnExists2(db, "media","f_mark",stringBuffer);
		if(!mark) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_mark INTEGER(4) DEFAULT 0 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean type_type = DbUtil.checkColumnExists2(db, "media","f_type_type",stringBuffer);
		if(!type_type) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_type_type INTEGER(4) DEFAULT 0 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean isApply = DbUtil.checkColumnExists2(db, "media","f_isApply",stringBuffer);
		if(!isApply) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_isApply INTEGER(4) DEFAULT 0 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean rName = DbUtil.checkColumnExists2(db, "media","f_rname",stringBuffer);
		if(!rName) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_rname VARCHAR ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean altitude = DbUtil.checkColumnExists2(db, "media","f_altitude",stringBuffer);
		if(!altitude) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_altitude DOUBLE ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean yuntai = DbUtil.checkColumnExists2(db, "media","f_yuntai",stringBuffer);
		if(!yuntai) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_yuntai DOUBLE ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean jym = DbUtil.checkColumnExists2(db, "media","f_jym",stringBuffer);
		if(!jym) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_jym TEXT ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean sm3 = DbUtil.checkColumnExists2(db, "media","f_sm3",stringBuffer);
		if(!sm3) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_sm3 NVARCHAR2 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean psfyj = DbUtil.checkColumnExists2(db, "media","f_psfyj",stringBuffer);
		if(!psfyj) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_psfyj NVARCHAR2 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean psry = DbUtil.checkColumnExists2(db, "media","f_psry",stringBuffer);
		if(!psry) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_psry NVARCHAR2 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean dimwidth = DbUtil.checkColumnExists2(db, "media","f_dimwidth",stringBuffer);
		if(!dimwidth) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_dimwidth INTEGER ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean dimheight = DbUtil.checkColumnExists2(db, "media","f_dimheight",stringBuffer);
		if(!dimheight) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_dimheight INTEGER ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean mmfocal = DbUtil.checkColumnExists2(db, "media","f_35mmfocal",stringBuffer);
		if(!mmfocal) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_35mmfocal DOUBLE ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean zsdm = DbUtil.checkColumnExists2(db, "media","f_zsdm",stringBuffer);
		if(!zsdm) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_zsdm NVARCHAR2 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean psgd = DbUtil.checkColumnExists2(db, "media","f_psgd",stringBuffer);
		if(!psgd) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_psgd NVARCHAR2 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean roll = DbUtil.checkColumnExists2(db, "media","f_roll",stringBuffer);
		if(!roll) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_roll NVARCHAR2 ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		boolean jdgd = DbUtil.checkColumnExists2(db, "media","f_jdgd",stringBuffer);
		if(!jdgd) {
			try{
				String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN f_jdgd DOUBLE ","media");;
				db.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
				stringBuffer.append("checkMediaTable error: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"checkMediaTable error: "+e.getMessage());
				return false;
			}
		}
		return true;
	}

    /**
     * 功    能: 检查操作记录表
     * 返    回: true 成功
     */
	private boolean ensureOperRecordTable(StringBuffer errorMessage){
		// Cleared first so the existence check below writes into an empty buffer. A failed CREATE
		// appends only the exception message.
		errorMessage.setLength(0);
		boolean isExist = DbUtil.sqlTableIsExist(db,"operrecord",errorMessage);
		if(!isExist){
			try{
				String sql = String.format(Locale.getDefault(),"create table %s (f_id varchar, f_objtype integer, f_objid varchar, f_parentobjid varchar, f_opttime varchar, f_optuserid varchar, f_optori integer, f_opttype integer, f_data varchar)",
						"operrecord");
				db.execSQL(sql);
			}
			catch (Exception e){
				errorMessage.append(e.getMessage());
				LogUtils2.writeCrashLog(context,"checkOperRecordTable error: "+e.getMessage());
				return false;
			}
		}
		return true;
	}

	private boolean ensureTaskLoadRecordTable(StringBuffer stringBuffer){
        // Both the existence check and the CREATE share one try block. A failure in either appends
        // a message and returns false.
        stringBuffer.setLength(0);
		try{
            boolean isTableExists = DbUtil.sqlTableIsExist(db, "task_load_record", stringBuffer);
			if(!isTableExists) {
			    String sqlStr = String.format(Locale.getDefault(), "CREATE TABLE %s (time NVARCHAR2, bizId NVARCHAR2, startTime NVARCHAR2, endTime NVARCHAR2)", "task_load_record");
				db.execSQL(sqlStr);
			}
			return true;
		}catch (Exception e){
			e.printStackTrace();
			stringBuffer.append("checkTaskLoadRecordTable error: "+e.getMessage());
			LogUtils2.writeCrashLog(context,stringBuffer.toString());
		}
		return false;
	}

	/**
	 * 检查任务图层表是否存在,不存在则创建
	 * @param stringBuffer 错误信息
	 * @return true -成功
	 */
	private boolean ensureTaskLayerTable(StringBuffer stringBuffer){
		// Always returns true. A failing CREATE throws instead of returning false, and an existing
		// table is kept whatever columns it has.
		boolean isExist = DbUtil.sqlTableIsExist(db,"task_layer",stringBuffer);
		if(!isExist){
			String sql = "create table task_layer(f_taskid varchar ,f_taskname varchar, f_bz integer, f_xsxg integer,f_color integer)";
			db.execSQL(sql);
		}
		return true;
	}

    /**
     * 功    能: 检查basic表中表绘的字段
     * 返    回: true 成功
     */
	private boolean ensureBasicDrawShapeColumn(StringBuffer stringBuffer){
		stringBuffer.setLength(0);
		// Runs only when the column is missing, so existing rows are migrated exactly once. The
		// column is added with default 1, then rows with f_isDrawShape = 0 are set to 0. The
		// update must follow the ALTER, because the column does not exist before it. Rows inserted
		// later get 1 unless set. An SQL failure here is thrown to the caller rather than returned
		// as false.
		boolean b = DbUtil.checkColumnExists2(db, "basic","f_enableDrawShape",stringBuffer);
		if(!b) {
			//增加f_enableDrawShape字段
			String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_enableDrawShape INT(4) default 1", "basic");
			db.execSQL(sql);
			//字段值修改
			String updateSql = String.format(Locale.getDefault(), "update %s set f_enableDrawShape = 0 where f_isDrawShape = 0", "basic");
			db.execSQL(updateSql);
		}

		return true;
	}

	public boolean deleteOperRecord(String f_id,StringBuffer errorMessage){
		errorMessage.setLength(0);
		// A null id means nothing to delete and counts as success, with no SQL run.
		if(f_id == null)
			return true;

		try{
			String sql = String.format(Locale.getDefault(),"delete from %s where f_id = ?","operrecord");
			db.execSQL(sql,new Object[]{StringUtil.getString(f_id, "")});
			return true;
		}
		catch (Exception e){
			e.printStackTrace();
			errorMessage.append("delOperRecordFromDb error: "+e.getMessage());
			LogUtils2.writeCrashLog(context,"delOperRecordFromDb error: "+e.getMessage());
		}
		return false;
	}


	public boolean loadJflzFwMainByPrjId(String prjId, TaskJflzFw taskJflzFw, StringBuffer errorMessage){
		errorMessage.setLength(0);

		if(prjId == null){
			errorMessage.append("getJflzFwMainByPrjIdFromDb prjId cannot be null");
			return false;
		}
		if(taskJflzFw != null){
			Cursor cursor = null;
			try{
				// f_ismain = '1' with descending f_createtime selects the newest main record for
				// the project.
				String sql = String.format(Locale.getDefault(),"select * from %s where f_tbid = ? and f_ismain = '1' order by f_createtime desc Limit 1","tb_app_task_lzgd_zd");
				cursor = db.rawQuery(sql,new String[]{prjId});
				if (cursor.moveToNext()){
					fillJflzFw(taskJflzFw,cursor,errorMessage);
				}
				// Returns true even when no row matched. In that case taskJflzFw is left exactly
				// as passed in.
				return  true;

			}
			catch (Exception e){
				e.printStackTrace();
				errorMessage.append("getLzgdTbMainByPrjIdFromDb error: ");
				errorMessage.append(e.getMessage());
				LogUtils2.writeCrashLog(context,"getLzgdTbMainByPrjIdFromDb error: "+e.getMessage());
			}
			finally {
				if (cursor != null){
					cursor.close();
				}
			}
		}
		else{
			errorMessage.append("getJflzFwMainByPrjIdFromDb taskDczfTb cannot be null");
		}
		return false;
	}

	public Gallery getTaskByType(String taskType, String bizId, StringBuffer errorMessage){
		errorMessage.setLength(0);
		// Type codes map to loaders: 1 gallery, 2 wjbs, 3 rcxc, 4 xmjg, 5 xfjb, 6 dczf, 7 jflz. An
		// unknown code, or a loader returning false, gives null. Callers must check errorMessage
		// to tell these apart.
		if("2".equals(taskType)){
			TaskWjbsTb taskWjbsTb = new TaskWjbsTb();
			if(getWjbsTbById(bizId,taskWjbsTb,errorMessage))
				return taskWjbsTb;
		}
		else if("3".equals(taskType)){
			TaskXcJgTb taskXcJgTb = new TaskXcJgTb();
			if(loadRcxcTb(bizId,taskXcJgTb,errorMessage))
				return taskXcJgTb;
		}
		else if("4".equals(taskType)){
			TaskXcJgTb taskXcJgTb = new TaskXcJgTb();
			if(loadXmjgTbById(bizId,taskXcJgTb,errorMessage))
				return taskXcJgTb;
		}
		else if("5".equals(taskType)){
			TaskXfjbTb taskXfjbTb = new TaskXfjbTb();
			if(loadXfjbTbById(bizId,taskXfjbTb,errorMessage))
				return taskXfjbTb;
		}
		else if("6".equals(taskType)){
			TaskDczfTb taskDczfTb = new TaskDczfTb();
			if(loadDczfTbById(bizId,taskDczfTb,errorMessage))
				return taskDczfTb;
		}
		else if("1".equals(taskType)){
			Gallery gallery = new Gallery();
			if(loadGallery(bizId,gallery,errorMessage))
				return gallery;
		}
		else if("7".equals(taskType)){
			TaskJflzFw taskJflzFw = new TaskJflzFw();
			if(getJflzById(bizId,taskJflzFw,errorMessage))
				return taskJflzFw;
		}
		return null;
	}

	/**
	 * @param layerId 图层id
	 * @param bizId 数据id
	 * @param errorMessage 错误消息
	 * @return 始终为 false
	 */
	public boolean validateTask(String layerId, String bizId, StringBuffer errorMessage)
	{
		// Clears the buffer and reports failure for every input. No query is run.
		errorMessage.setLength(0);
		return false;
	}

	public boolean updateSyntime(String syntime_new,String f_id,StringBuffer errorMessage){
		errorMessage.setLength(0);
		try{

			String sql = String.format(Locale.getDefault(),"update %s set f_syntime_new = ? where f_id = ?","basic");
			// String.valueOf on a null f_id yields the text "null", so the update then matches
			// only a row whose id is that text.
			db.execSQL(sql,new Object[]{StringUtil.getString(syntime_new,"null",""),String.valueOf(f_id)});
			return true;
		}
		catch (Exception e){
			e.printStackTrace();
			errorMessage.append("updateSyntime error: "+e.getMessage());
			LogUtils2.writeCrashLog(context,"updateSyntime error: "+e.getMessage());
		}
		return false;
	}

    /**
     * 功    能: 根据任务外键ID删除项目和对应的 任务
     * 参    数: fromId 外键ID
     * 参    数: layerId 业务类型ID
     * 参    数: errMsg 错误信息
	 * 返    回: true 成功 false 失败
     */
	public boolean deletePrjAndTbByFromId(String fromId,String layerId,StringBuffer errMsg){
		errMsg.setLength(0);
		String prjTableName = "";
		String tableName = "";
		//调查执法
		if("6".equals(layerId)){
			prjTableName = "tb_task_dczf_prj";
			tableName = "tb_task_dczf";
		}
		else if("5".equals(layerId)){
			prjTableName = "tb_task_complaint_prj";
			tableName = "tb_task_complaint";
		}
		else if("4".equals(layerId)){
			prjTableName = "tb_task_xmjg_prj";
			tableName = "tb_task_xmjg";
		}
		else if("3".equals(layerId)){
			prjTableName = "tb_task_rcxc_prj";
			tableName = "tb_task_rcxc";
		}
		else if("2".equals(layerId)){
			prjTableName = "tb_task_wjbs_prj";
			tableName = "tb_task_wjbs";
		}


		Cursor prjIdCursor = null;
		Cursor cursor = null;
		try {
			// When layerId is not 2 through 6, both table names stay empty, so this SQL is
			// malformed. The resulting exception sends the method to the catch block, which
			// returns false.
			String sql = String.format("select f_id from %s where f_fromid = ?",prjTableName);
			prjIdCursor = db.rawQuery(sql,new String[]{String.valueOf(fromId)});
			while (prjIdCursor.moveToNext()){
				String prjId = StringUtil.getString(prjIdCursor.getString(prjIdCursor.getColumnIndex("f_id")),"null","");
				sql = String.format("select f_id from %s where f_prjid = ?",tableName);
				cursor = db.rawQuery(sql,new String[]{String.valueOf(prjId)});
				String bizId = "";
				// Only the last task id of the project survives this loop, so media are deleted
				// for that one task only. A project with no tasks passes an empty id.
				while (cursor.moveToNext()){
					bizId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")),"null","");
				}
				String sql2 = String.format("delete from %s where f_id = ?",prjTableName);
				String sql3 = String.format("delete from %s where f_prjid = ?",tableName);
				// The project row goes first, then all its tasks by f_prjid. The media delete
				// after them does not affect the return value.
				db.execSQL(sql2,new Object[]{prjId});
				db.execSQL(sql3,new Object[]{prjId});

				//删除照片
				deleteMediaByGalleryId(bizId,errMsg);
			}
			return true;
		}
		catch (Exception e){
			errMsg.append("delPrjAndTbByFromId error: ");
			errMsg.append(e.toString());
			LogUtils2.writeCrashLog(context,"delPrjAndTbByFromId error: "+e.getMessage());
		}
		finally {
			if(prjIdCursor != null)
				prjIdCursor.close();
			if(cursor != null)
				cursor.close();
		}
		return false;
	}

	public int getJflzFwSize(StringBuffer stringBuffer){
		stringBuffer.setLength(0);
		Cursor cursor = null;
		try {
			// count(*) always yields exactly one row. The loop therefore returns the count on its
			// first step, and -1 means the query failed.
			String sql = String.format(Locale.getDefault(),"select count(*) as result  from %s","tb_app_task_lzgd_zd");
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		}
		catch (Exception e){
			stringBuffer.append(e.getMessage());
			LogUtils2.writeCrashLog(context,"getJflzFwSize error: "+e.getMessage());
		}
		finally {
			if (cursor!=null)
				cursor.close();
		}
		return -1;
	}
}
