package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.GjfjqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

import app.log.LogUtils2;

/**
 * Reads analysis rows and images from two databases. The shared cloud database m_DbCloud is
 * queried by cloudId, and a downloaded database m_DbCloudDownload has its cloudId taken from its
 * file name.
 */
public class CloudDbManager {
	private Context mContext;

	/**
	 * m_DbCloud is static and shared by every instance. m_DbCloudDownload belongs to this instance
	 * and must be opened before any FromDownCloud read. If it is null, the NullPointerException is
	 * caught and the method returns false.
	 */
	public static SQLiteDatabase m_DbCloud;
	public SQLiteDatabase m_DbCloudDownload = null;

	/** 读取下载库中的 GJFJQ_Analyze 表 */
	public boolean getCloudGjfjqFromDownCloud(List<GjfjqEntity> lstOut, StringBuffer error) {

		// error is cleared before the lstOut check and must not be null. A null lstOut returns
		// true with nothing read.
		error.setLength(0);
		if (lstOut == null) {
			return true;
		}
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			// The table name is fixed. The download database is expected to hold a single cloud's
			// rows, so no where clause is used.
			String sql = String.format(Locale.getDefault(), "select * from %s", "GJFJQ_Analyze");
			cursorSelect = m_DbCloudDownload.rawQuery(sql, null);

			while (cursorSelect.moveToNext()) {
				GjfjqEntity bean = new GjfjqEntity();
				// Every row gets the same cloudId, taken from the download database's file name
				// rather than from a column. An unusual file name gives "" for every row.
				bean.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				bean.mj = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.percent = cursorSelect.getFloat(cursorSelect.getColumnIndex("percent"));

				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error.append("getCloudGjfjqFromDownCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());

			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 按云编号读取 GJFJQ 详情，跳过面积显示为 0.0 的记录 */
	public boolean getCloudGjfjqValueDetailFromCloud(CloudQueryItem info, String cloudId, List<GjfjqEntity> lstOut,
			StringBuffer error) {

		// This returns true before error and lstOut are cleared, so on this path both keep
		// whatever the caller left in them.
		if (info == null || TextUtils.isEmpty(info.getTablename()) || cloudId == null || lstOut == null) {
			return true;
		}

		error.setLength(0);
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			// The table name is formatted into the SQL because SQLite cannot bind identifiers.
			// Only cloudId is passed as a bound argument.
			String sqlSelect = String.format(Locale.getDefault(), "select * from %s where cloudId = ?",
					info.getTablename());
			cursorSelect = m_DbCloud.rawQuery(sqlSelect, new String[] { cloudId });

			while (cursorSelect.moveToNext()) {
				GjfjqEntity bean = new GjfjqEntity();
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.cloudId = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("cloudId")), "null",
						"");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				double area = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.mj = area;
				// Rows whose area formats to exactly "0.0" are dropped after the bean is filled,
				// so percent is never read for them. The match is on the formatted text, so a
				// pattern that shows zero as "0" or "0.00" would drop nothing.
				if (Constant.DF_CLOUD_RESULT_DISPLAY.format(area).equals("0.0")) {
					continue;
				}
				bean.percent = cursorSelect.getFloat(cursorSelect.getColumnIndex("percent"));

				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			error.append("getCloudGjfjqValueDetailFromCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 读取下载库中的 GJGY_Analyze 表 */
	public boolean getCloudGjgyFromDownCloud(List<GjgyEntity> lstOut, StringBuffer error) {

		error.setLength(0);
		if (lstOut == null) {
			return true;
		}
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			String sql = String.format(Locale.getDefault(), "select * from %s", "GJGY_Analyze");
			cursorSelect = m_DbCloudDownload.rawQuery(sql, null);

			while (cursorSelect.moveToNext()) {
				GjgyEntity bean = new GjgyEntity();
				bean.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				bean.mj = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.percent = cursorSelect.getFloat(cursorSelect.getColumnIndex("percent"));

				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error.append("getCloudGjgyFromDownCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 按云编号读取 GJGY 详情，跳过面积显示为 0.0 的记录 */
	public boolean getCloudGjgyValueDetailFromCloud(CloudQueryItem info, String cloudId, List<GjgyEntity> lstOut,
			StringBuffer error) {

		if (info == null || TextUtils.isEmpty(info.getTablename()) || cloudId == null || lstOut == null) {
			return true;
		}

		error.setLength(0);
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			String sqlSelect = String.format(Locale.getDefault(), "select * from %s where cloudId = ?",
					info.getTablename());
			cursorSelect = m_DbCloud.rawQuery(sqlSelect, new String[] { cloudId });

			while (cursorSelect.moveToNext()) {
				GjgyEntity bean = new GjgyEntity();
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.cloudId = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("cloudId")), "null",
						"");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				double area = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.mj = area;
				if (Constant.DF_CLOUD_RESULT_DISPLAY.format(area).equals("0.0")) {
					continue;
				}
				bean.percent = cursorSelect.getFloat(cursorSelect.getColumnIndex("percent"));

				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			error.append("getCloudGjgyValueDetailFromCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 读取下载库中的 GJZRBHQ_Analyze 表 */
	public boolean getCloudGjzrbhqFromDownCloud(List<GjzrbhqEntity> lstOut, StringBuffer error) {

		error.setLength(0);
		if (lstOut == null) {
			return true;
		}
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			String sql = String.format(Locale.getDefault(), "select * from %s", "GJZRBHQ_Analyze");
			cursorSelect = m_DbCloudDownload.rawQuery(sql, null);

			while (cursorSelect.moveToNext()) {
				GjzrbhqEntity bean = new GjzrbhqEntity();
				bean.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				bean.lx = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("lx")), "null", "");
				// lx is read only for GJZRBHQ tables, which must therefore have that column.
				bean.mj = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.percent = cursorSelect.getFloat(cursorSelect.getColumnIndex("percent"));

				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error.append("getCloudGjzrbhqFromDownCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 按云编号读取 GJZRBHQ 详情，跳过面积显示为 0.0 的记录 */
	public boolean getCloudGjzrbhqValueDetailFromCloud(CloudQueryItem info, String cloudId, List<GjzrbhqEntity> lstOut,
			StringBuffer error) {

		if (info == null || TextUtils.isEmpty(info.getTablename()) || cloudId == null || lstOut == null) {
			return true;
		}

		error.setLength(0);
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			String sqlSelect = String.format(Locale.getDefault(), "select * from %s where cloudId = ?",
					info.getTablename());
			cursorSelect = m_DbCloud.rawQuery(sqlSelect, new String[] { cloudId });

			while (cursorSelect.moveToNext()) {
				GjzrbhqEntity bean = new GjzrbhqEntity();
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.cloudId = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("cloudId")), "null",
						"");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				bean.lx = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("lx")), "null", "");
				double area = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.mj = area;
				if (Constant.DF_CLOUD_RESULT_DISPLAY.format(area).equals("0.0")) {
					continue;
				}
				bean.percent = cursorSelect.getFloat(cursorSelect.getColumnIndex("percent"));

				lstOut.add(bean);

			}

			return true;
		} catch (Exception e) {
			error.append("getCloudGjzrbhqValueDetailFromCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 读取下载库中的 GQZRBHQ_Analyze 表 */
	public boolean getCloudGqzrbhqFromDownCloud(List<GqzrbhqEntity> lstOut, StringBuffer error) {

		error.setLength(0);
		if (lstOut == null) {
			return true;
		}
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			String sql = String.format(Locale.getDefault(), "select * from %s", "GQZRBHQ_Analyze");
			cursorSelect = m_DbCloudDownload.rawQuery(sql, null);

			while (cursorSelect.moveToNext()) {
				GqzrbhqEntity bean = new GqzrbhqEntity();
				bean.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				// datatype is read only for GQZRBHQ tables. It takes the place of percent, which
				// this table lacks.
				bean.datatype = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("datatype")),
						"null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				bean.mj = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));

				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error.append("getCloudGqzrbhqFromDownCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 按云编号读取 GQZRBHQ 详情，跳过面积显示为 0.0 的记录 */
	public boolean getCloudGqzrbhqValueDetailFromCloud(CloudQueryItem info, String cloudId, List<GqzrbhqEntity> lstOut,
			StringBuffer error) {

		if (info == null || TextUtils.isEmpty(info.getTablename()) || cloudId == null || lstOut == null) {
			return true;
		}

		error.setLength(0);
		lstOut.clear();

		Cursor cursorSelect = null;
		try {
			String sqlSelect = String.format(Locale.getDefault(), "select * from %s where cloudId = ?",
					info.getTablename());
			cursorSelect = m_DbCloud.rawQuery(sqlSelect, new String[] { cloudId });

			while (cursorSelect.moveToNext()) {
				GqzrbhqEntity bean = new GqzrbhqEntity();
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.cloudId = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("cloudId")), "null",
						"");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.datatype = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("datatype")),
						"null", "");
				bean.name = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("name")), "null", "");
				// GQZRBHQ rows have no percent column, so only the area decides whether a row is
				// kept.
				double area = cursorSelect.getDouble(cursorSelect.getColumnIndex("area"));
				bean.mj = area;
				if (Constant.DF_CLOUD_RESULT_DISPLAY.format(area).equals("0.0")) {
					continue;
				}

				lstOut.add(bean);

			}

			return true;
		} catch (Exception e) {
			error.append("getCloudGqzrbhqValueDetailFromCloud error: " + e.getMessage());
			LogUtils2.writeCrashLog(mContext, error.toString());
			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}

	/** 根据 fromId 查询 Basic 表中的 id */
	public String getCloudIdByFromIdAndShareId(String id, String shareId) {

		// An empty id returns null without querying.
		if (TextUtils.isEmpty(id))
			return null;

		Cursor cursorSelect = null;
		try {

			String sql = String.format(Locale.getDefault(), "select id from %s where fromId = ?",
					"Basic");
			cursorSelect = m_DbCloud.rawQuery(sql, new String[] { id });

			// Only the first matching row is returned. null comes back for an empty id, for no
			// match, and when the query throws.
			while (cursorSelect.moveToNext()) {
				return cursorSelect.getString(0);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}

		return null;
	}

	/** 读取 Summary 表中第一张非空的 image_pic 图片 */
	public byte[] getCloudHDImageFromCloud(String id, StringBuffer error) {
		if (error != null) {
			error.setLength(0);
		}

		if (TextUtils.isEmpty(id)) {
			return null;
		}

		// An empty array means no row had a non-empty image_pic. null means an empty id or a
		// failed query, so callers can tell the two apart.
		byte[] buffer = new byte[0];
		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(), "select image_pic from %s where id = ?",
					"Summary");
			cursor = m_DbCloud.rawQuery(sql, new String[] { id });

			// Rows with a null or zero-length blob are skipped until a non-empty one is found.
			while (cursor.moveToNext()) {
				byte[] onePiece = cursor.getBlob(cursor.getColumnIndex("image_pic"));
				if (onePiece != null && onePiece.length > 0) {
					buffer = onePiece;
					break;
				}
			}

			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			if (error != null) {
				error.append(e.toString());
			}
			LogUtils2.writeCrashLog(mContext, "getCloudHDImageFromCloud  " + id + " error: " + e.toString());

			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 通过路径获取云取证编号（文件名去掉扩展名）
	 */
	public String getCloudIdFromDbPath(String path) {

		String cloudId = "";

		if (TextUtils.isEmpty(path)) {
			return cloudId;
		} else {
			// Only the last path segment is used. For example, "/data/cloud/ABC123.db" gives
			// "ABC123".
			String[] array = path.split(File.separator);
			if (array == null || array.length == 0) {
				return cloudId;
			}

			String name = array[array.length - 1];
			if (TextUtils.isEmpty(name)) {
				return cloudId;
			} else {
				array = name.split("\\.");
				// The name must contain exactly one dot. "ABC123" and "ABC.123.db" both give "",
				// as does a null or empty path.
				if (array != null && array.length == 2) {
					cloudId = StringUtil.getString(array[0], "");
				} else {
					return cloudId;
				}
			}
		}

		return cloudId;
	}

	/**
	 * 通过数据库文件路径获取云取证编号（文件名去掉扩展名）
	 */
	public String getCloudIdFromDbPath(SQLiteDatabase myDb) {

		// Same rule as the String overload, applied to the path of the open database. A null
		// database gives "".
		String cloudId = "";

		if (myDb == null) {
			return cloudId;
		} else {
			String path = myDb.getPath();

			if (TextUtils.isEmpty(path)) {
				return cloudId;
			} else {
				String[] array = path.split(File.separator);
				if (array == null || array.length == 0) {
					return cloudId;
				}

				String name = array[array.length - 1];
				if (TextUtils.isEmpty(name)) {
					return cloudId;
				} else {
					array = name.split("\\.");
					if (array != null && array.length == 2) {
						cloudId = StringUtil.getString(array[0], "");
					} else {
						return cloudId;
					}
				}
			}
		}

		return cloudId;
	}

	/** 按云编号读取指定表中的图片记录 */
	public boolean getCloudImageFromCloud(String cloudId, String tablename, List<ImageEntity> lstOut,
			StringBuffer error) {

		if (TextUtils.isEmpty(cloudId) || TextUtils.isEmpty(tablename) || lstOut == null) {
			return true;
		}

		error.setLength(0);
		lstOut.clear();

		// 防止表不存在却查询
		if (!DbUtil.sqlTableIsExist(m_DbCloud, tablename, error)) {
			return true;
		}

		Cursor cursorSelect = null;
		try {
			String sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", tablename);
			cursorSelect = m_DbCloud.rawQuery(sql, new String[] { cloudId });

			while (cursorSelect.moveToNext()) {
				ImageEntity bean = new ImageEntity();
				// cloudId is copied from the argument, not read from the row; the where clause
				// already matches on it.
				bean.cloudId = cloudId;
				bean.id = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("id")), "null", "");
				bean.date = StringUtil.getString(
						cursorSelect.getString(cursorSelect.getColumnIndex("date")), "null", "");
				bean.layerPic = cursorSelect.getBlob(cursorSelect.getColumnIndex("layer_pic"));

				// image_path and image_wkt are optional columns. getColumnIndex returns -1 when a
				// column is absent, and then imgPath or wkt keeps its default.
				if (cursorSelect.getColumnIndex("image_path") != -1) {
					bean.imgPath = StringUtil.getString(
							cursorSelect.getString(cursorSelect.getColumnIndex("image_path")), "null", "");
				}

				if (cursorSelect.getColumnIndex("image_wkt") != -1) {
					bean.wkt = StringUtil.getString(
							cursorSelect.getString(cursorSelect.getColumnIndex("image_wkt")), "null", "");
				}

				// layer_pic and image_type are read without a presence check, so the table must
				// have both columns.
				bean.imageType =
						cursorSelect.getInt(cursorSelect.getColumnIndex("image_type"));
				lstOut.add(bean);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error.append("getCloudImageFromCloud  " + tablename + " error: " + e.toString());

			LogUtils2.writeCrashLog(mContext, "getCloudImageFromCloud  " + tablename + " error: " + e.toString());

			return false;
		} finally {
			if (cursorSelect != null) {
				cursorSelect.close();
			}
		}
	}
}
