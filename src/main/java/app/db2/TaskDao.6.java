package app.db2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.util.DbUtil;
import java.util.Locale;

/**
 * Schema setup for the task tables: creates each missing table and adds the columns that older
 * copies of a table lack, all on the shared db.
 */
public class TaskDao {

	/**
	 * Static, so every TaskDao instance works on the same connection; it must be open before
	 * checkAndCreateTables runs.
	 */
	private static SQLiteDatabase db;
	private String colorColumn = "f_color";
	private Media3DTable helper;
	/**
	 * Passed to the crash log on every failure path of checkAndCreateTables.
	 */
	private Context context;

	/**
	 * Brings each task table up to the schema this class works with. A missing table is created
	 * with its full column list; an existing one only gets the columns tested in its else branch.
	 * Every step checks before it acts, so the method can run on every start, and a call after a
	 * false return skips finished steps and carries on from the failed one. Returns true only when
	 * every step passes; on false, errorInfo holds the reason and it has also gone to the crash
	 * log.
	 */
	private boolean checkAndCreateTables(StringBuffer errorInfo) {

		// Clears text from any earlier call so that, on false, the buffer describes this call. The
		// existence and column checks below receive the same buffer.
		errorInfo.setLength(0);

		// bExist picks create or upgrade. A freshly created task_biz already holds f_loadtime, so
		// the column check runs only on an existing table.
		boolean bExist = DbUtil.sqlTableIsExist(db, "task_biz", errorInfo);
		if (!bExist) {
			try {
				// f_id is NOT NULL but carries no key, so rows with the same id are both kept.
				// Locale.getDefault() has no effect on %s; the format only splices in the table
				// name.
				String sql = String.format(Locale.getDefault(),
						"create table %s (f_id varchar not null, f_name varchar, f_ori varchar, f_remark varchar, f_starttime varchar, f_endtime varchar, f_img varchar, f_type integer, f_iscurrent integer default 0, f_loadtime varchar)",
						"task_biz");
				db.execSQL(sql);
			} catch (Exception e) {
				// Every failure handler below follows this pattern: print the trace, append to
				// errorInfo, write a crash log and return false at once. Tables and columns after
				// the failed step are not looked at in this call.
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// Existing task_biz tables get f_loadtime; with no default, their rows hold NULL in
			// it.
			if (!DbUtil.checkColumnExists2(db, "task_biz", "f_loadtime", errorInfo)) {
				try {
					// ADD COLUMN appends the column at the end of the table, and with no default
					// the rows already present hold NULL in it. Column positions in an upgraded
					// table can therefore differ from a fresh one, so read columns by name.
					String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_loadtime varchar ", "task_biz");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
		}

		// This table has no upgrade branch: an existing copy is left with whatever columns it has.
		if (!DbUtil.sqlTableIsExist(db, "tb_app_task_prj", errorInfo)) {
			try {
				String sql = String.format(Locale.getDefault(),
						"create table %s (f_id VARCHAR PRIMARY KEY, f_bizid VARCHAR, f_name VARCHAR, f_num VARCHAR, f_mj VARCHAR, f_createtime VARCHAR, f_assigntime, f_userid VARCHAR)",
						"tb_app_task_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		}

		if (!DbUtil.sqlTableIsExist(db, "tb_task_wjbs_prj", errorInfo)) {
			try {
				String sql = String.format(
						Locale.getDefault(),
						"create table %s (f_id VARCHAR PRIMARY KEY, f_bizid VARCHAR, f_name VARCHAR, f_num VARCHAR, f_zl VARCHAR, f_mj VARCHAR, f_stqlx VARCHAR, f_createtime VARCHAR, f_userid VARCHAR)",
						"tb_task_wjbs_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// f_comprjid is added only on upgrade; with no default, existing rows hold NULL in it.
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs_prj", "f_comprjid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_comprjid VARCHAR ", "tb_task_wjbs_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
		}

		// No upgrade branch; an existing table keeps its current columns.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_rcxc_prj", errorInfo)) {
			try {
				String sql = String.format(Locale.getDefault(),
						"create table %s (" + "[f_id] VARCHAR PRIMARY KEY, " + "[f_bizid] VARCHAR, " + "[f_name] VARCHAR,     "
								+ "[f_num] VARCHAR, " + "[f_zone] VARCHAR, " + "[f_xclx] VARCHAR, " + "[f_mj] VARCHAR,     "
								+ "[f_bz] VARCHAR, " + "[f_createtime] VARCHAR, " + "[f_userid] VARCHAR)", "tb_task_rcxc_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		}

		// Same column list as tb_task_rcxc_prj and, like it, no upgrade branch.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_xmjg_prj", errorInfo)) {
			try {
				String sql = String.format(Locale.getDefault(),
						"create table %s (" + "[f_id] VARCHAR PRIMARY KEY, " + "[f_bizid] VARCHAR, " + "[f_name] VARCHAR,     "
								+ "[f_num] VARCHAR, " + "[f_zone] VARCHAR, " + "[f_xclx] VARCHAR, " + "[f_mj] VARCHAR,     "
								+ "[f_bz] VARCHAR, " + "[f_createtime] VARCHAR, " + "[f_userid] VARCHAR)", "tb_task_xmjg_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		}

		if (!DbUtil.sqlTableIsExist(db, "tb_task_complaint_prj", errorInfo)) {
			try {
				String sql = String.format(
						Locale.getDefault(),
						"create table %s ("
								+ "[f_id] VARCHAR PRIMARY KEY, "
								+ "[f_code] VARCHAR, "
                                + "[f_name] VARCHAR, "
								+ "[f_xzqdm] VARCHAR,     "
								+ "[f_address] VARCHAR, "
								+ "[f_source] INTEGER, "
								+ "[f_desc] TEXT, "
								+ "[f_mj] VARCHAR,     "
								+ "[f_bizid] VARCHAR, "
								+ "[f_createtime] VARCHAR, "
								+ "[f_userid] VARCHAR, "
								+ "[f_ismycreate] INTEGER(4) DEFAULT 0)", "tb_task_complaint_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// An existing tb_task_complaint_prj gets f_ismycreate with default 0 and f_name with
			// no default, in that order; a failure on the first stops the second until the next
			// call.
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint_prj", "f_ismycreate",
					errorInfo)) {
				// SQLite accepts ADD COLUMN with a constant default, and every row already in the
				// table reads that 0 afterwards.
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0",
							"tb_task_complaint_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint_prj", "f_name",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_name VARCHAR ",
							"tb_task_complaint_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
		}

		if (!DbUtil.sqlTableIsExist(db, "tb_task_dczf_prj", errorInfo)) {
			try {
				String sql = String
						.format(Locale.getDefault(),
								"create table %s ("
										+ "[f_id] VARCHAR PRIMARY KEY, "
										+ "[f_bizid] VARCHAR, "
										+ "[f_xzqdm] VARCHAR, "
										+ "[f_xzqmc] VARCHAR, "
										+ "[f_code] VARCHAR, "
										+ "[f_address] VARCHAR, "
										+ "[f_tbaddress] VARCHAR, "
										+ "[f_desc] TEXT, "
										+ "[f_kgsj] VARCHAR, "
										+ "[f_kgdl] VARCHAR, "
										+ "[f_innerresult] VARCHAR, "
										+ "[f_mj] VARCHAR, "
										+ "[f_createtime] VARCHAR, "
										+ "[f_userid] VARCHAR, "
										+ "[f_sourcetype] INTEGER(4), "
										+ "[f_addredit] INTEGER(4), "
										+ "[f_name] VARCHAR, "
										+ "[f_ismytask] INTEGER(4), "
										+ "[f_level] INTEGER(4) DEFAULT 0, "
										+ "[f_fromid] VARCHAR)",
								"tb_task_dczf_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// Each column of tb_task_dczf_prj is checked and added on its own, so a table missing
			// several of them gets all of them in one call unless one ALTER fails.
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_addredit",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_addredit INTEGER(4) DEFAULT 0",
							"tb_task_dczf_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			// No default, so rows already in the table hold NULL in f_tbaddress.
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_tbaddress", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_tbaddress VARCHAR",
							"tb_task_dczf_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_name",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_name VARCHAR",
							"tb_task_dczf_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_ismytask",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_ismytask INTEGER(4) DEFAULT 0",
							"tb_task_dczf_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_level",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_level INTEGER(4) DEFAULT 0",
							"tb_task_dczf_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_fromid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_fromid VARCHAR",
							"tb_task_dczf_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
            if (!DbUtil.checkColumnExists2(db, "tb_task_dczf_prj", "f_batch", errorInfo)) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_batch VARCHAR",
                            "tb_task_dczf_prj");
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
                    return false;
                }
            }
		}


		// A table that lacks f_bzqczzfwyy is dropped rather than altered, so every row in it is
		// lost and the existence test below then builds it again with the full column list. This
		// check has to stay ahead of that test so the table is recreated in the same call instead
		// of on the next one.
		if (DbUtil.sqlTableIsExist(db, "tb_app_task_lzgd_prj", errorInfo)) {
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_prj", "f_bzqczzfwyy", errorInfo)) {
				String sql = String.format("DROP TABLE " + "%s", "tb_app_task_lzgd_prj");
				db.execSQL(sql);//删除表重新创建
			}
		}
		// After the drop above, this test is false again and the table is created fresh. Only a
		// table that already had f_bzqczzfwyy reaches the else branch, which adds any of the later
		// columns it lacks.
		if (!DbUtil.sqlTableIsExist(db, "tb_app_task_lzgd_prj", errorInfo)) {
			try {
				// Keep f_bzqczzfwyy in this column list. The check above drops any
				// tb_app_task_lzgd_prj that lacks it, so a create without it would make every
				// later call drop and rebuild the table, losing its rows each time.
				String sql = String.format(Locale.getDefault(),
						"create table %s (" + "[f_id] VARCHAR PRIMARY KEY, " + "[f_bizid] VARCHAR, " + "[f_tbbh] VARCHAR, "
								+ "[f_xzqdm] VARCHAR, " + "[f_xzqmc] VARCHAR, " + "[f_fwzl] VARCHAR, " + "[f_xzqdmsys] VARCHAR, "
								+ "[f_tbmj] VARCHAR, " + "[f_sffz] INTEGER(2), " + "[f_sjpc] VARCHAR, "
								+ "[f_sjbh] VARCHAR, " +"[f_status] INTEGER(2), " + "[f_ismycreate] INTEGER(2), " + "[f_createtime] VARCHAR,"
								+"[f_task_state_tj] INTEGER(4) DEFAULT 0, "
								+ "[f_fromid] VARCHAR, " + "[f_type] VARCHAR, "
								+"[f_mpjg] INTEGER(2), " + "[f_bzqczzfwyy] VARCHAR,"
								+  "[f_shape] VARCHAR, " + "[f_requestid] VARCHAR, "+ "[f_updatetime] VARCHAR,"
								+ "[f_zu] VARCHAR, " + "[f_mph] VARCHAR, " +"[f_shape_g] VARCHAR, "+ "[f_changeshape] INTEGER(4) DEFAULT 1)",
						"tb_app_task_lzgd_prj");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// These ALTERs run only on a table that kept f_bzqczzfwyy; each checked column is
			// added only if it is absent, in the order written.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_prj", "f_sjbh", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_sjbh VARCHAR",
							"tb_app_task_lzgd_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_prj", "f_zu", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_zu VARCHAR",
							"tb_app_task_lzgd_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_prj", "f_mph", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_mph VARCHAR",
							"tb_app_task_lzgd_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_prj", "f_shape_g", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_shape_g VARCHAR",
							"tb_app_task_lzgd_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			// f_changeshape defaults to 1, unlike the 0 used by the other flags. The ALTER gives
			// the rows already in the table 1 as well, the same value a fresh table gives rows
			// that omit it.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_prj", "f_changeshape", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_changeshape INTEGER(4) DEFAULT 1",
							"tb_app_task_lzgd_prj");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
		}


		// A fresh tb_app_task gets f_isuploaded and f_requestid here without any backfill; the
		// update calls in the else branch apply only to tables that had neither column.
		if (!DbUtil.sqlTableIsExist(db, "tb_app_task", errorInfo)) {
			try {
				String sql = String.format(
						Locale.getDefault(),
						"create table %s ("
								+ "[f_id] VARCHAR PRIMARY KEY, "
								+ "[f_bizid] VARCHAR, "
								+ "[f_prjid] VARCHAR,     "
								+ "[f_tbbh] VARCHAR, "
								+ "[f_xzqdm] VARCHAR, "
								+ "[f_xzqmc] VARCHAR, "
								+ "[f_createtime] VARCHAR,     "
								+ "[f_assigntime] VARCHAR, "
								+ "[f_type] VARCHAR, "
								+ "[f_desc] VARCHAR, "
								+ "[f_shape] TEXT,     "
								+ "[f_shape1] TEXT, "
								+ "[f_mj] VARCHAR, "
								+ "[f_sign] TEXT, "
								+ "[f_cloudid] VARCHAR,     "
								+ "[f_vipcloudid] VARCHAR, "
								+ "[f_webcloudid] VARCHAR, "
								+ "[f_task_state] INTEGER(4) DEFAULT 0 ,"
                                +"f_ismycreate INTEGER(4) DEFAULT 0,     "
								+ "[f_lastmodifytime] VARCHAR, "
                                +"f_isuploaded INTEGER(4) DEFAULT 0, "
                                + "f_requestid VARCHAR,     "
                                + "f_drone_state INTEGER(4) DEFAULT 0, "
                                +"f_drone_time VARCHAR,    "
                                + "f_task_to_task_from_type INTEGER(4) DEFAULT 0, "
								+ "f_task_to_task_orgid VARCHAR)", "tb_app_task");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// Each column of an existing tb_app_task is checked separately, so partial upgrades
			// from earlier failed calls are completed one column at a time.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_ismycreate", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0",
							"tb_app_task");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}

			// "INTEGER default 0" here and "INTEGER(4) DEFAULT 0" in the create both give the
			// column INTEGER affinity, since SQLite ignores the size. Upgraded and fresh tables
			// store it alike, and rows already present read 0.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_task_to_task_from_type", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0",
							"tb_app_task");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			// Added as TEXT while the create uses VARCHAR; SQLite gives both TEXT affinity, so
			// stored values behave the same.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_task_to_task_orgid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT",
							"tb_app_task");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_lastmodifytime", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_lastmodifytime VARCHAR ",
							"tb_app_task");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_isuploaded", errorInfo)) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_isuploaded INTEGER(4) DEFAULT 0 ",
                            "tb_app_task");
                    db.execSQL(sql);

                    // The backfill runs only in the pass that adds f_isuploaded. A table created
                    // fresh above already has the column and never reaches this call, and once the
                    // column exists later calls skip the block, so the backfill runs at most once
                    // per table. On a false result this method appends nothing; errorInfo holds
                    // only what the call wrote.
                    boolean bOk = updateTaskTbUploaded("tb_app_task", errorInfo);
                    if(!bOk) return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    // Logs the whole buffer instead of only the exception message, so the entry
                    // also carries any text already in errorInfo at this point.
                    LogUtils2.writeCrashLog(context, errorInfo.toString());
                    return false;
                }
			}
            if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_requestid", errorInfo)) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ",
                            "tb_app_task");
                    db.execSQL(sql);
                    // Like the f_isuploaded backfill, this runs only on the call that adds
                    // f_requestid to an existing table. A fresh table gets the column from the
                    // create and is never passed to updateTaskRequestId.
                    boolean bOk = updateTaskRequestId("tb_app_task", errorInfo);
                    if(!bOk) return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, errorInfo.toString());
                    return false;
                }
            }
            // The drone columns default to 0 and NULL on existing rows, since only f_drone_state
            // has a default.
            if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_drone_state", errorInfo)) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_drone_state INTEGER(4) DEFAULT 0",
                            "tb_app_task");
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
                    return false;
                }
            }
            if (!DbUtil.checkColumnExists2(db, "tb_app_task", "f_drone_time", errorInfo)) {
                try {
                    String sql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN f_drone_time VARCHAR ",
                            "tb_app_task");
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
                    return false;
                }
            }
		}

		// Same upgrade steps as tb_app_task apart from the two drone columns, including the
		// one-time backfills after f_isuploaded and f_requestid.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_wjbs", errorInfo)) {
			try {
				String sql = String.format(
						Locale.getDefault(),
						"create table %s ("
								+ "[f_id] VARCHAR PRIMARY KEY, "
								+ "[f_bizid] VARCHAR, "
								+ "[f_prjid] VARCHAR,     "
								+ "[f_bslx] VARCHAR, "
								+ "[f_xmyt] TEXT, "
								+ "[f_wyhcjl] TEXT, "
								+ "[f_sign] TEXT,  "
								+ "[f_createtime] VARCHAR,     "
								+ "[f_assigntime] VARCHAR, "
								+ "[f_shape] TEXT, "
								+ "[f_shape1] TEXT, "
								+ "[f_task_state] INTEGER(4) DEFAULT 0,     "
								+ "[f_mj] VARCHAR, "
								+ "[f_js_mj] VARCHAR, "
								+ "[f_js_sl] VARCHAR, "
								+ "[f_ys_jzmj] VARCHAR,     "
								+ "[f_ys_sl] VARCHAR, "
								+ "[f_rz_jzmj] VARCHAR, "
								+ "[f_rz_sl] VARCHAR,     "
								+ "[f_cloudid] VARCHAR, "
								+ "[f_vipcloudid] VARCHAR, "
								+ "[f_webcloudid] VARCHAR,"
								+"f_ismycreate INTEGER(4) DEFAULT 0,     "
								+ "[f_lastmodifytime] VARCHAR, "
                                +"f_isuploaded INTEGER(4) DEFAULT 0, "
                                + "f_requestid VARCHAR,    "
                                + "f_task_to_task_from_type INTEGER(4) DEFAULT 0, "
								+ "f_task_to_task_orgid VARCHAR)", "tb_task_wjbs");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
				LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_ismycreate",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0",
							"tb_task_wjbs");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_task_to_task_from_type", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0",
							"tb_task_wjbs");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_task_to_task_orgid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT",
							"tb_task_wjbs");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_lastmodifytime",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_lastmodifytime VARCHAR ",
							"tb_task_wjbs");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_isuploaded", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_isuploaded INTEGER(4) DEFAULT 0 ",
							"tb_task_wjbs");
					db.execSQL(sql);

					// Runs only on the call that adds f_isuploaded to an existing tb_task_wjbs; a
					// false result returns at once with errorInfo as the call left it.
					boolean bOk = updateTaskTbUploaded("tb_task_wjbs", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_wjbs", "f_requestid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ",
							"tb_task_wjbs");
					db.execSQL(sql);
					boolean bOk = updateTaskRequestId("tb_task_wjbs", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, errorInfo.toString());
					return false;
				}
			}

		}

		// Same column list and upgrade steps as tb_task_xmjg.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_rcxc", errorInfo)) {
			try {
				String sql = String.format(Locale.getDefault(),
						"create table %s (" + "[f_id] VARCHAR PRIMARY KEY, " + "[f_bizid] VARCHAR, " + "[f_prjid] VARCHAR,     "
								+ "[f_wyjg] TEXT, " + "[f_wylx] TEXT, " + "[f_wyjl] TEXT, " + "[f_sign] TEXT, " + "[f_mj] VARCHAR,     "
								+ "[f_createtime] VARCHAR, " + "[f_assigntime] VARCHAR, " + "[f_shape] TEXT,     " + "[f_shape1] TEXT, "
								+ "[f_cloudid] VARCHAR, " + "[f_vipcloudid] VARCHAR,     " + "[f_webcloudid] VARCHAR,  "
								+ "[f_task_state] INTEGER(4) DEFAULT 0,"+
								"f_ismycreate INTEGER(4) DEFAULT 0 ,     "
								+ "[f_lastmodifytime] VARCHAR, "
                                +"f_isuploaded INTEGER(4) DEFAULT 0, "
                                + "f_requestid VARCHAR,    "
                                + "f_task_to_task_from_type INTEGER(4) DEFAULT 0, "
								+ "f_task_to_task_orgid VARCHAR)", "tb_task_rcxc");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_ismycreate",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0",
							"tb_task_rcxc");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_task_to_task_from_type", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0",
							"tb_task_rcxc");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_task_to_task_orgid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT",
							"tb_task_rcxc");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_lastmodifytime",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_lastmodifytime VARCHAR ",
							"tb_task_rcxc");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_isuploaded", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_isuploaded INTEGER(4) DEFAULT 0 ",
							"tb_task_rcxc");
					db.execSQL(sql);

					boolean bOk = updateTaskTbUploaded("tb_task_rcxc", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_rcxc", "f_requestid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ",
							"tb_task_rcxc");
					db.execSQL(sql);

					// One-time backfill for existing tb_task_rcxc rows, reached only right after
					// f_requestid was added.
					boolean bOk = updateTaskRequestId("tb_task_rcxc", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, errorInfo.toString());
					return false;
				}
			}
		}

		// Same column list and upgrade steps as tb_task_rcxc.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_xmjg", errorInfo)) {
			try {
				String sql = String.format(Locale.getDefault(),
						"create table %s (" + "[f_id] VARCHAR PRIMARY KEY, " + "[f_bizid] VARCHAR, " + "[f_prjid] VARCHAR,     "
								+ "[f_wyjg] TEXT, " + "[f_wylx] TEXT, " + "[f_wyjl] TEXT, " + "[f_sign] TEXT, " + "[f_mj] VARCHAR,     "
								+ "[f_createtime] VARCHAR, " + "[f_assigntime] VARCHAR, " + "[f_shape] TEXT,     " + "[f_shape1] TEXT, "
								+ "[f_cloudid] VARCHAR, " + "[f_vipcloudid] VARCHAR,     " + "[f_webcloudid] VARCHAR, "
								+ "[f_task_state] INTEGER(4) DEFAULT 0,"+
								"f_ismycreate INTEGER(4) DEFAULT 0,     "
								+ "[f_lastmodifytime] VARCHAR, "
                                +"f_isuploaded INTEGER(4) DEFAULT 0, "
                                + "f_requestid VARCHAR,    "
                                + "f_task_to_task_from_type INTEGER(4) DEFAULT 0, "
								+ "f_task_to_task_orgid VARCHAR)", "tb_task_xmjg");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_ismycreate",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0",
							"tb_task_xmjg");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_task_to_task_from_type", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0",
							"tb_task_xmjg");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_task_to_task_orgid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT",
							"tb_task_xmjg");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_lastmodifytime",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_lastmodifytime VARCHAR ",
							"tb_task_xmjg");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_isuploaded", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_isuploaded INTEGER(4) DEFAULT 0 ",
							"tb_task_xmjg");
					db.execSQL(sql);

					boolean bOk = updateTaskTbUploaded("tb_task_xmjg", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_xmjg", "f_requestid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ",
							"tb_task_xmjg");
					db.execSQL(sql);

					boolean bOk = updateTaskRequestId("tb_task_xmjg", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
                    LogUtils2.writeCrashLog(context, errorInfo.toString());
					return false;
				}
			}
		}

		// On an existing table only the five columns below are checked, and f_requestid is the
		// only one followed by a backfill.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_complaint", errorInfo)) {
			try {
				String sql = String.format(Locale.getDefault(),
						"create table %s ("
								+ "[f_id] VARCHAR PRIMARY KEY, "
								+ "[f_prjid] VARCHAR, "
								+ "[f_shape] TEXT,     "
								+ "[f_cloudid] VARCHAR, "
								+ "[f_vipcloudid] VARCHAR, "
								+ "[f_webcloudid] VARCHAR,     "
								+ "[f_mj] VARCHAR, "
								+ "[f_judgeresult_image] VARCHAR, "
								+ "[f_judgeresult_inside] VARCHAR,     "
								+ "[f_judgeresult_outside] VARCHAR, "
								+ "[f_judgedesc_inside] TEXT, "
								+ "[f_judgedesc_outside] TEXT,     "
								+ "[f_buildtime] VARCHAR, "
								+ "[f_assigner_id] VARCHAR, "
								+ "[f_assigntime] VARCHAR,     "
								+ "[f_createtime] VARCHAR, "
								+ "[f_userid] VARCHAR, "
								+ "[f_task_state] INTEGER(4) DEFAULT 0,     "
								+"[f_ismycreate] INTEGER(4) DEFAULT 0, "
								+ "[f_lastmodifytime] VARCHAR, "
								+ "[f_isuploaded] INTEGER(4) DEFAULT 0,     "
								+ "[f_shape1] TEXT, "
								+ "[f_sign] TEXT, "
								+ "f_requestid VARCHAR ,    "
								+ "f_task_to_task_from_type INTEGER(4) DEFAULT 0, "
								+ "f_task_to_task_orgid VARCHAR)", "tb_task_complaint");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
				LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint", "f_shape1",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_shape1 TEXT ", "tb_task_complaint");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint", "f_task_to_task_from_type",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0",
							"tb_task_complaint");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint", "f_task_to_task_orgid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT",
							"tb_task_complaint");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint", "f_sign",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_sign TEXT ", "tb_task_complaint");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_complaint", "f_requestid",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ", "tb_task_complaint");
					db.execSQL(sql);
					// Reached only right after f_requestid was added, so the backfill happens once
					// per existing table.
					boolean bOk = updateTaskRequestId("tb_task_complaint", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, errorInfo.toString());
					return false;
				}
			}
		}

		// The create already lists f_task_state_tj, f_requestid and the drone columns, so a fresh
		// table skips both the state reset and the request id backfill in the else branch.
		if (!DbUtil.sqlTableIsExist(db, "tb_task_dczf", errorInfo)) {
			try {
				String sql = String
						.format(Locale.getDefault(),
						"create table %s ([f_id] VARCHAR PRIMARY KEY, [f_prjid] VARCHAR, [f_mj] VARCHAR, [f_shape] TEXT,     [f_shape1] TEXT, [f_sign] TEXT, [f_cloudid] VARCHAR, [f_vipcloudid] VARCHAR, [f_webcloudid] VARCHAR,     [f_yjc_ds] VARCHAR, [f_yjc_ts] VARBINARY, [f_yjc_mj] VARCHAR,     [f_zj_ds] VARCHAR, [f_zj_ts] VARCHAR, [f_zj_mj] VARCHAR,     [f_outresult] VARCHAR, [f_result] VARCHAR, [f_wtlx] VARCHAR,     [f_task_state] INTEGER(4) DEFAULT 0, [f_userid] VARCHAR, [f_createtime] VARCHAR,     [f_assigntime] VARCHAR, [f_lastmodifytime] VARCHAR,     [f_isuploaded] INTEGER(4) DEFAULT 0, [f_ismycreate] INTEGER(4) DEFAULT 0,     [f_descbefore] TEXT, [f_descafter] TEXT, [f_datebefore] VARCHAR, [f_dateafter] VARCHAR,     [f_task_state_tj] INTEGER(4) DEFAULT 0, f_requestid VARCHAR,     f_drone_state INTEGER(4) DEFAULT 0, f_drone_time VARCHAR ,    "
								+ "f_task_to_task_from_type INTEGER(4) DEFAULT 0, f_task_to_task_orgid VARCHAR)",

								"tb_task_dczf");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
				LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// Existing tb_task_dczf tables get each listed column on its own; TEXT columns added
			// here without a default hold NULL on old rows.
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_descbefore",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_descbefore TEXT",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_task_to_task_from_type", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_task_to_task_orgid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_descafter",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_descafter TEXT", "tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			// TEXT here and VARCHAR in the create both carry TEXT affinity in SQLite.
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_datebefore",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_datebefore TEXT", "tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_dateafter",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_dateafter TEXT", "tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			// The state reset below belongs with this ALTER: it runs only in the pass where
			// f_task_state_tj is added.
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_task_state_tj",
					errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_task_state_tj INTEGER(4) DEFAULT 0",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}

				//重置状态
				boolean bOk = resetDczfState(errorInfo);
				if(!bOk) return false;
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_requestid", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ",
							"tb_task_dczf");
					db.execSQL(sql);

					boolean bOk = updateTaskRequestId("tb_task_dczf", errorInfo);
					if(!bOk) return false;
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, errorInfo.toString());
					return false;
				}
			}
			// Existing rows read 0 in f_drone_state and NULL in f_drone_time.
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_drone_state", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_drone_state INTEGER(4) DEFAULT 0",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_drone_time", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_drone_time VARCHAR ",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_shape_g", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_shape_g TEXT ",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_task_dczf", "f_shape_b", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_shape_b TEXT ",
							"tb_task_dczf");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
					return false;
				}
			}
		}


		//缺少 f_grxm 列的旧表删除后重新创建
		if (DbUtil.sqlTableIsExist(db, "tb_app_task_lzgd_zd", errorInfo)) {
			// Same drop-and-recreate rule as tb_app_task_lzgd_prj: existing rows are thrown away,
			// and the create below must run after this drop in the same call. Because the create
			// includes f_grxm, the drop does not fire again on later calls.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", "f_grxm", errorInfo)) {
				// IF EXISTS lets the drop go through without error even when the table is already
				// gone.
				db.execSQL("DROP TABLE IF EXISTS " + "tb_app_task_lzgd_zd");
			}
		}

		if (!DbUtil.sqlTableIsExist(db, "tb_app_task_lzgd_zd", errorInfo)) {
			try {
				// f_grxm must stay in this list, since the check above treats its absence as a
				// reason to drop the whole table.
				String sql = String.format(Locale.getDefault(),
						"create table %s (" + "[f_id] VARCHAR PRIMARY KEY, " + "[f_tbid] VARCHAR, " + "[f_fwbh] VARCHAR,     "
								+ "[f_jslx] INTEGER(2), " + "[f_fwmj] DOUBLE, " + "[f_fwlx] INTEGER(2),     "
								+ "[f_xmmc] VARCHAR   , " + "[f_grxm] VARCHAR, " + "[f_grsf] VARCHAR,     "
								+ "[f_sfbccm] INTEGER(2), " + "[f_dwmc] VARCHAR, " + "[f_tdly] VARCHAR,     "
								+ "[f_jfyy] VARCHAR,  " + "[f_kgsj] VARCHAR, " + "[f_fwsfcs] VARCHAR,     "
								+ "[f_sffhyhyz] VARCHAR, "   + "[f_yhdzyy] INTEGER(2), "  + "[f_fwzdmj] DOUBLE,     "
								+ "[f_zygdmj] DOUBLE, "  + "[f_zyyjjbntmj] DOUBLE, "  + "[f_ccbdqzjdmzmj] DOUBLE,    "
								+ "[f_zygdlx] INTEGER(2), "  + "[f_sffhcxgh] VARCHAR, "  + "[f_sffhtdlyztghqk] VARCHAR,    "
								+ "[f_ydsxqk] INTEGER(2), "  + "[f_myhfhgydsxyy] INTEGER, " + "[f_sfzcxzcf] INTEGER,    "
								+ "[f_sfsqfyqzzx] INTEGER, " + "[f_fysfsl] INTEGER, "+ "[f_fwyt] VARCHAR   ,    "
								+ "[f_jsztmc] VARCHAR, " + "[f_jszt_xz] VARCHAR, " + "[f_sffpxm] INTEGER,    "
								+ "[f_sfsjbmymqyq] INTEGER(2), " + "[f_bmmc] VARCHAR, " + "[f_lyqk] VARCHAR,    "
								+ "[f_ybcncpdscxg] INTEGER(2), " + "[f_hsjg] VARCHAR, " + "[f_bcsm] TEXT,    "
								+ "[f_sjbh] VARCHAR, " + "[f_sjpc] VARCHAR, "  + "[f_fwzl] VARCHAR,    "
								+ "[f_createtime] VARCHAR, " + "[f_updatetime] VARCHAR, " + "[f_submittime] VARCHAR,    "
								+ "[f_ismain] INTEGER(2), "    + "[f_shape1] TEXT, " + "[f_lon] DOUBLE,    "
								+ "[f_lat] DOUBLE, " + "[f_shape_b] TEXT, "    + "[f_lon_b] DOUBLE,    "
								+ "[f_lat_b] DOUBLE, " + "[f_shape_g] TEXT, " + "[f_lon_g] DOUBLE,    "
								+ "[f_lat_g] DOUBLE, " + "[f_sign] TEXT, " + "[f_shape] TEXT,     "
								+ "[f_dcrymc] VARCHAR, "  + "[f_dcsj] VARCHAR, " + "[f_requestid] VARCHAR,    "
								+ "[f_drone_state] INTEGER(4) DEFAULT 0, " + "[f_drone_time] VARCHAR,    "
								+ "[f_task_to_task_from_type] INTEGER(4) DEFAULT 0, " + "[f_task_to_task_orgid] VARCHAR,    "
								+ "[f_status] INTEGER, "+"[f_needhc] INTEGER(2),    "
								+ "[f_tjState] INTEGER(4) DEFAULT 0, " + "[f_taskState] INTEGER(4) DEFAULT 0,    "+
								"[f_changeshape] INTEGER(4) DEFAULT 1, "+

								"[f_idcard] VARCHAR, "
                                + "[f_reset] INTEGER(4) DEFAULT 0)",
								"tb_app_task_lzgd_zd");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo.append("checkAndCreateYwTable error: ").append(e.getMessage());
				LogUtils2.writeCrashLog(context, "checkAndCreateYwTable error: "+e.getMessage());
				return false;
			}
		} else {
			// The failures in this table's upgrade branch use a different prefix in errorInfo and
			// the crash log than the rest of the method, so a search of the log needs both
			// prefixes.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", "f_taskState", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_taskState INTEGER(4) DEFAULT 0",
							"tb_app_task_lzgd_zd");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateTable_Task_Tb_Jflz error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateTable_Task_Tb_Jflz error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", "f_tjState", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_tjState INTEGER(4) DEFAULT 0",
							"tb_app_task_lzgd_zd");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateTable_Task_Tb_Jflz error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateTable_Task_Tb_Jflz error: "+e.getMessage());
					return false;
				}
			}
			// Default 1 to match the create statement; rows that exist before the ALTER read 1.
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", "f_changeshape", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_changeshape INTEGER(4) DEFAULT 1",
							"tb_app_task_lzgd_zd");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateTable_Task_Tb_Jflz error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateTable_Task_Tb_Jflz error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", "f_idcard", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_idcard VARCHAR",
							"tb_app_task_lzgd_zd");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateTable_Task_Tb_Jflz error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateTable_Task_Tb_Jflz error: "+e.getMessage());
					return false;
				}
			}
			if (!DbUtil.checkColumnExists2(db, "tb_app_task_lzgd_zd", "f_reset", errorInfo)) {
				try {
					String sql = String.format(Locale.getDefault(),
							"ALTER TABLE %s ADD COLUMN f_reset INTEGER(4) DEFAULT 0",
							"tb_app_task_lzgd_zd");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					errorInfo.append("checkAndCreateTable_Task_Tb_Jflz error: ").append(e.getMessage());
					LogUtils2.writeCrashLog(context, "checkAndCreateTable_Task_Tb_Jflz error: "+e.getMessage());
					return false;
				}
			}
		}

			// Reached only when every table existed or was created and every checked column is
			// present.
			return true;
	}

}
