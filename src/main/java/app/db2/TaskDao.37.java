package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * Each method clears errMsg first and reports failure through it. The db field is static, so every
 * instance shares the same database object; context is used only for crash logs.
 */
public class TaskDao {
	private static SQLiteDatabase db = null;
	private Context context = null;
	private Media3DTable helper;
	
	
	/**
	 * 修改举证分类提交状态
	 * @param state 0：未提交   2：部分提交   5：已提交
	 */
	public boolean updateJflzTjStateByTbId(int state, String zdTbId, StringBuffer errMsg) {
		errMsg.setLength(0);
		Cursor cursor = null;
		Cursor cursor2 = null;
		Cursor cursor3 = null;
		try {
			String sql;

			sql = String.format(Locale.getDefault(), 
				"update %s set f_tjState = ? where f_id = ?",
				"tb_app_task_lzgd_zd");
			
			// The child row is written before its siblings are read back, so the roll-up below
			// already counts the new state.
			db.execSQL(sql, new Object[]{state, String.valueOf(zdTbId)});
			
			sql = String.format(Locale.getDefault(), 
				"select f_tbid from %s where f_id = ?",
				"tb_app_task_lzgd_zd");
			String prjTbId = null;
			cursor = db.rawQuery(sql, new String[]{String.valueOf(zdTbId)});
			if (cursor.moveToNext()) {
				prjTbId = StringUtil.getString(cursor.getString(0), "null", "");
			}
			
			// With no parent id the project state is left as it is, and the call still returns
			// true.
			if (!TextUtils.isEmpty(prjTbId)) {
				sql = String.format(Locale.getDefault(), 
					"select f_sffz from %s where f_id = ?",
					"tb_app_task_lzgd_prj");
				int sffz = 0;
				cursor2 = db.rawQuery(sql, new String[]{prjTbId});
				if (cursor2.moveToNext()) {
					sffz = cursor2.getInt(0);
				}
				// When f_sffz is 1 the project state comes from the rows with f_ismain = 0;
				// otherwise only the main rows (f_ismain = 1) count.
				if (sffz == 1) {
					sql = String.format(Locale.getDefault(), 
						"select f_tjState from %s where f_tbid = ? and f_ismain = 0",
						"tb_app_task_lzgd_zd");
				} else {
					sql = String.format(Locale.getDefault(), 
						"select f_tjState from %s where f_tbid = ? and f_ismain = 1 ",
						"tb_app_task_lzgd_zd");
				}
				
				cursor3 = db.rawQuery(sql, new String[]{prjTbId});
				int cntWeitj = 0;
				int cntBufentj = 0;
				int cntYitj = 0;
				while (cursor3.moveToNext()) {
					if (cursor3.getInt(0) == 0) {
						cntWeitj++;
					} else if (cursor3.getInt(0) == 2) {
						cntBufentj++;
					} else if (cursor3.getInt(0) == 5) {
						cntYitj++;
					}
				}
				
				// Roll-up rule: any 0 gives 0, else any 2 gives 2, else any 5 gives 5. For example
				// {5, 2, 5} gives 2 and {5, 5} gives 5. No rows, or only other values, gives 2.
				int taskStateTj = 0;
				if (cntWeitj > 0) {
					taskStateTj = 0;
				} else if (cntBufentj > 0) {
					taskStateTj = 2;
				} else {
					if (cntYitj > 0) {
						taskStateTj = 5;
					} else {
						taskStateTj = 2;
					}
				}
				
				sql = String.format(Locale.getDefault(), 
					"update %s set f_task_state_tj = ? where f_id = ?",
					"tb_app_task_lzgd_prj");
				
				db.execSQL(sql, new Object[]{taskStateTj, prjTbId});
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			errMsg.append("updateJflzTjStateByTbId error: ");
			errMsg.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "updateJflzTjStateByTbId error: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			if (cursor3 != null) {
				cursor3.close();
			}
		}
	}
	
	
	/**
	 * 检测是否需要上传
	 * @return 如果本地修改时间比传入的时间新，则返回true，表示需要上传
	 */
	public boolean checkNeedUpload(String gid, String serverModiytime, StringBuffer errMsg) {
		errMsg.setLength(0);
		Cursor cursor = null;
		try {
			// A null server time throws inside the try and ends in the catch, returning false.
			if (TextUtils.isEmpty(gid)) {
				errMsg.append("id为null");
				return false;
			}
			
			String sql = "select * from basic where f_id = ?";
			cursor = db.rawQuery(sql, new String[]{gid});
			while (cursor.moveToNext()) { 
				String localModifyTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", "");
				String serverModifyTime = serverModiytime;
				// The times are compared as strings, so both must share one fixed-width,
				// zero-padded format. "9:00" against "10:00" would order wrongly. Only the first
				// matching row is used.
				return serverModifyTime.compareTo(localModifyTime) < 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errMsg.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "checkNeedUpload error: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached only when no basic row has this id.
		return false;
	}
	
	/**
	 * 根据serverId获取到本地的galleryId，serverId可能与多个galleryId匹配，返回最新上传的
	 * @return 若不存在，则返回null
	 */
	public String getGalleryIdByServerId(String serverId, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (serverId == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(), 
					"select f_id from %s where f_cloudid = ? order by f_uploadtime desc", 
					"uploadrecord");
			cursor = db.rawQuery(sql, new String[]{serverId});
			// Rows are sorted by f_uploadtime descending, so the first row is the most recent
			// upload.
			while (cursor.moveToNext()) {
				return StringUtil.getString(cursor.getString(0), "null", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			errMsg.append("getGalleryIdByServerId error: " + e.getMessage());
			LogUtils2.writeCrashLog(context, "getGalleryIdByServerId error: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	
	
	/**
	 * 生成不重复的命名
	 * @param newName	传出的新名称
	 * @param type 任务类型，"1"~"6" 分别查对应的任务/项目表，其它类型查图库
	 * @param prjId 项目id
	 */
	public boolean buildUniqueName(StringBuffer newName, String userInputProjectName, String type, String prjId, StringBuffer errMsg) {
		errMsg.setLength(0);
		newName.setLength(0);
		Cursor cursor = null;
		try {
			// type must not be null; this method has no catch, so exceptions reach the caller.
			// LIKE treats % and _ in the input as wildcards and, in SQLite, ignores ASCII case.
			if (type.equals("1")) {
				// For type 1 the prefix is matched against f_tbbh within the project, not against
				// a name.
				String sql = "select count(*) from tb_app_task where f_prjid = ? and f_tbbh like ?";
				cursor = db.rawQuery(sql, new String[]{String.valueOf(prjId), userInputProjectName + "%"});
				if (cursor.moveToNext()) {
					int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
					// Types 1 to 6 always add a suffix, even when nothing matches: "abc" with no
					// rows becomes "abc-1". With "abc" and "abc-1" stored, the count is 2 and the
					// result is "abc-3".
					userInputProjectName = userInputProjectName + "-" + (countRes + 1);
				}
			} else if (type.equals("2")) {
				String sql = "select count(*) from tb_task_wjbs_prj where f_name like ?";
				cursor = db.rawQuery(sql, new String[]{userInputProjectName + "%"});
				if (cursor.moveToNext()) {
					int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
					userInputProjectName = userInputProjectName + "-" + (countRes + 1);
				}
			} else if (type.equals("3")) {
				String sql = "select count(*) from tb_task_rcxc_prj where f_name like ?";
				cursor = db.rawQuery(sql, new String[]{userInputProjectName + "%"});
				if (cursor.moveToNext()) {
					int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
					userInputProjectName = userInputProjectName + "-" + (countRes + 1);
				}
			} else if (type.equals("4")) {
				String sql = "select count(*) from tb_task_xmjg_prj where f_name like ?";
				cursor = db.rawQuery(sql, new String[]{userInputProjectName + "%"});
				if (cursor.moveToNext()) {
					int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
					userInputProjectName = userInputProjectName + "-" + (countRes + 1);
				}
			} else if (type.equals("5")) {
				String sql = "select count(*) from tb_task_complaint_prj where f_name like ?";
				cursor = db.rawQuery(sql, new String[]{userInputProjectName + "%"});
				if (cursor.moveToNext()) {
					int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
					userInputProjectName = userInputProjectName + "-" + (countRes + 1);
				}
			} else if (type.equals("6")) {
				String sql = "select count(*) from tb_task_dczf_prj where f_name like ?";
				cursor = db.rawQuery(sql, new String[]{userInputProjectName + "%"});
				if (cursor.moveToNext()) {
					int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
					userInputProjectName = userInputProjectName + "-" + (countRes + 1);
				}
			} else {
				if (TextUtils.isEmpty(userInputProjectName)) {
					// With an empty name the pattern is just "%", so every row is counted and the
					// new name is only the number. Three rows give "4".
					String sql = "select count(*) from basic where f_GalleryName like ?";
					cursor = db.rawQuery(sql, new String[]{userInputProjectName + "%"});
					if (cursor.moveToNext()) {
						int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
						newName.append(userInputProjectName + (countRes + 1));
					}
					return true;
				} else {
					String sql = "select count(*) from basic where f_GalleryName like ?";
					// The pattern "-%" leaves out the bare name itself. If only "abc" exists the
					// result is "abc-1"; with "abc-1" and "abc-2" it is "abc-3".
					cursor = db.rawQuery(sql, new String[]{userInputProjectName + "-%"});
					if (cursor.moveToNext()) {
						int countRes = cursor.getInt(cursor.getColumnIndex("count(*)"));
						userInputProjectName = userInputProjectName + "-" + (countRes + 1);
					}
				}
			}
			
			newName.append(userInputProjectName);
			
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	
	/**
	 * 从本地获取项目监管图斑列表
	 * @param taskStates 为空或包含9时，不按状态过滤
	 */
	public boolean getXmjgTbsFromDb(String prjId, List<Integer> taskStates, List<TaskXcJgTb> tbList, StringBuffer errMsg) {
		errMsg.setLength(0);
		Cursor cursor = null;
		
		if (tbList == null) {
			errMsg.append("getXmjgTbsFromDb xcjgTbList cannot be null");
			return false;
		}
		
		// The list is cleared before querying, so on failure it may hold some rows or none.
		tbList.clear();
		
		try {
			String sql;
			String[] args = null;
			// The state list is read as "no filter" when it is empty or contains 9. f_bizid is
			// always fixed to '4'.
			if (!TextUtils.isEmpty(prjId) && !CollectionUtil.isEmpty(taskStates) && !taskStates.contains(9)) {
				StringBuilder stringBuilder = new StringBuilder();
				for (Integer integer : taskStates) {
					if (stringBuilder.length() > 0) {
						stringBuilder.append(" or ");
					}
					stringBuilder.append(" f_task_state = ");
					// The states are Integers, so they are inlined as bare numbers and need no
					// quoting.
					stringBuilder.append(integer);
				}
				sql = String.format(Locale.getDefault(), 
					"select * from %s where f_bizid = '%s' and f_prjid = ? and (%s)",
					"tb_task_xmjg",
					"4",
					stringBuilder.toString());
				args = new String[]{prjId};
			} else if (!TextUtils.isEmpty(prjId)) {
				sql = String.format(Locale.getDefault(), 
					"select * from %s where f_bizid = '%s' and f_prjid = ?",
					"tb_task_xmjg",
					"4");
				args = new String[]{prjId};
			} else if (!CollectionUtil.isEmpty(taskStates) && !taskStates.contains(9)) {
				StringBuilder stringBuilder = new StringBuilder();
				for (Integer integer : taskStates) {
					if (stringBuilder.length() > 0) {
						stringBuilder.append(" or ");
					}
					stringBuilder.append(" f_task_state = ");
					stringBuilder.append(integer);
				}
				sql = String.format(Locale.getDefault(), 
					"select * from %s where f_bizid = '%s' and (%s)",
					"tb_task_xmjg",
					"4",
					stringBuilder.toString());
			} else {
				sql = String.format(Locale.getDefault(), 
					"select * from %s where f_bizid = '%s'",
					"tb_task_xmjg",
					"4");
			}
			// args stays null in the branches that have no ? placeholder.
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				TaskXcJgTb xcJgTb = new TaskXcJgTb();
				xcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
				xcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
				xcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
				xcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
				xcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
				xcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
				xcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
				xcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
				xcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
				xcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
				xcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
				xcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
				xcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
				xcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
				xcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
				xcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
				xcJgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
				// Only the value 1 maps to true; any other stored value gives false.
				boolean isUploaded = cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1;
				xcJgTb.setUploaded(isUploaded);
				xcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
				
				tbList.add(xcJgTb);
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			errMsg.append("getXmjgTbsFromDb error: " + e.getMessage());
			LogUtils2.writeCrashLog(context, "getXmjgTbsFromDb error: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	


	/**
	 * Upserts one project by f_id. A null project is a no-op that returns true; a null id fails.
	 */
	public boolean insertXfjbPrj(TaskXfjbPrj prj, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (prj == null) {
			return true;
		}
		
		if (prj.getId() == null) {
			errMsg.append("insertXfjbPrjToDb id cannot be null");
			return false;
		}
		
		Cursor cursor = null;
		try {
			String sql;
			
			sql = String.format(Locale.getDefault(), 
					"select * from %s where f_id = ?",
					"tb_task_complaint_prj");
				cursor = db.rawQuery(sql, new String[]{prj.getId()});
				
				// The loop body runs at most once, because it returns after updating the first
				// matching row.
				while (cursor.moveToNext()) {
					sql = String.format(Locale.getDefault(), 
						"update %s set f_name = ?, f_code = ?, f_xzqdm = ?, f_address = ?, f_source = ?, f_desc = ?, f_mj = ?, f_bizid = ?, f_createtime = ?, f_userid = ?, f_ismycreate = ? where f_id = ?",
						"tb_task_complaint_prj");
					
					// The bound values follow the SET column order, with the id last for the WHERE
					// clause.
					db.execSQL(sql, new Object[]{
						StringUtil.getString(prj.getPrjName(), ""),
						StringUtil.getString(prj.getCode(), ""),
						StringUtil.getString(prj.getXzqdm(), ""),
						StringUtil.getString(prj.getAddress(), ""),
						prj.getSource(),
						StringUtil.getString(prj.getDesc(), ""),
						StringUtil.getString(prj.getArea(), ""),
						StringUtil.getString(prj.getBizId(), ""),
						StringUtil.getString(prj.getCreateTime(), ""),
						StringUtil.getString(prj.getUserid(), ""),
						prj.isMyCreate() ? 1 : 0,
						StringUtil.getString(prj.getId(), "")});
					return true;
				}
				
				sql = String.format(Locale.getDefault(), 
					"insert into %s (f_id, f_name,  f_code, f_xzqdm, f_address, f_source, f_desc, f_mj, f_bizid, f_createtime, f_userid, f_ismycreate) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					"tb_task_complaint_prj");
				
				// The values must stay in the same order as the column list, id first.
				db.execSQL(sql, new Object[]{
					StringUtil.getString(prj.getId(), ""),
					StringUtil.getString(prj.getPrjName(), ""),
					StringUtil.getString(prj.getCode(), ""),
					StringUtil.getString(prj.getXzqdm(), ""),
					StringUtil.getString(prj.getAddress(), ""),
					prj.getSource(),
					StringUtil.getString(prj.getDesc(), ""),
					StringUtil.getString(prj.getArea(), ""),
					StringUtil.getString(prj.getBizId(), ""),
					StringUtil.getString(prj.getCreateTime(), ""),
					StringUtil.getString(prj.getUserid(), ""),
					prj.isMyCreate() ? 1 : 0});
				
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			errMsg.append("insertXfjbPrjToDb error: " + e.getMessage());
			LogUtils2.writeCrashLog(context, "insertXfjbPrjToDb error: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	
	/**
	 * 插入投诉举报项目（存在则更新）
	 */
	public boolean insertXfjbPrjList(List<TaskXfjbPrj> prjList, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (prjList == null) {
			return true;
		}
		
		for (TaskXfjbPrj prj : prjList) {
			// Entries that are null or have an empty id are skipped silently.
			if (prj != null && !TextUtils.isEmpty(prj.getId())) {
				// Processing stops at the first failure, and rows written before it stay in place.
				// errMsg then holds that item's message, because insertXfjbPrj clears it on each
				// call.
				if (!insertXfjbPrj(prj, errMsg)) {
					return false;
				}
			}
		}
		return true;
	}

}
