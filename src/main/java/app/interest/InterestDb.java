/*
 * Stores favourite groups and favourite points in an on-device SQLite file, with one shared
 * InterestDb per process. getInstance builds the object, which opens the file (copying a bundled
 * asset first if it is missing) and adds the f_drawIndex column to the point table when needed.
 * Every other method checks the shared database handle before use. Points are tied to groups only
 * by matching groupname text, and points with an empty groupname form the default group, which
 * never gets a row in the group table. Group and point writes that touch both tables run inside
 * one SQLite transaction so that they stay consistent, and replaceAll rebuilds both tables from a
 * list.
 */
package app.interest;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.log.LogUtils2;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBeanNet;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class InterestDb {

	private Context context;

	/**
	 * The one open handle for the whole class, or null when opening failed or after close(). Each
	 * public method tests it before running SQL.
	 */
	private SQLiteDatabase database;
	private static String groupTable = "interestGroup";  //收藏组表名
	private static String pointTable = "interestPoint"; //收藏点表名
	private static InterestDb instance; //单例
	/**
	 * Columns that ensureColumns adds to the point table. It is filled in ensureColumns rather
	 * than here, so it is empty until that method runs.
	 */
	Map<String, String> columnTypes = new HashMap<>();


	/**
	 * A failed open shows up as database == null: getInstance returns that object without keeping
	 * it, so the next call tries again, and its methods report "数据库未实例化！" or return an
	 * empty list.
	 */
	private InterestDb(Context context) {
		// The open runs before the column check, because the column check needs database. On the
		// first failure the constructor returns and leaves later steps undone.
		this.context = context;
		StringBuffer error = new StringBuffer();
		boolean success = openDb(context, SurveyApp.INTEREST_DB_PATH, error);
		if (!success) {
			instance = null;
			return;
		}
		success = ensureColumns(error);
		if (!success) {
			instance = null;
		}
	}

	/**
	 * Adds one column to the point table unless it already exists. It clears error on entry, so a
	 * true result leaves error empty and the caller only sees the latest message. A failing ALTER
	 * is caught, and its text goes into error with a false result.
	 */
	private boolean addPointColumn(String columnName, String type, StringBuffer error) {
		error.setLength(0);
		if (DbUtil.checkColumnExists2(database, pointTable, columnName, error)) {
			return true;
		}
		try {
			String sql = String.format(Locale.getDefault(),"ALTER TABLE %s ADD COLUMN %s %s ",
					pointTable, columnName, type);
			database.execSQL(sql);
		} catch (Exception e) {
			error.append("addBasicTableColumn error: ");
			error.append(e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Lazy singleton with no locking, so calls are meant to come from one thread. The object is
	 * kept whenever its handle opened, even if ensureColumns then failed. If the handle did not
	 * open, the object is returned but not kept, so every call retries the open until one
	 * succeeds.
	 */
	public static InterestDb getInstance(Context context) {
		if (instance == null) {
			InterestDb db = new InterestDb(context);
			if (db.database == null)
				return db;
			instance = db;
		}
		return instance;
	}

	/**
	 * Opens dbPath read-write only if no handle is open yet, so calling it again with a handle
	 * already open returns true at once. A null path, or a file still missing after the asset
	 * copy, returns false with error left empty. Only an exception from openDatabase writes a
	 * message, and that message goes to both error and the crash log.
	 */
	private boolean openDb(Context context, String dbPath, StringBuffer error) {
		error.setLength(0);
		if (database == null) {
			if (dbPath == null) {
				return false;
			}
			File file = new File(dbPath);
			if (!file.exists()) {
				// Copies the bundled interest.db into the user folder. The exists check below
				// decides the result, so if the copy does not produce a file at dbPath, the open
				// fails quietly.
				PubDef.exportAssetFile(context, SurveyApp.USER_PATH, "interest.db");
			}
			if (!file.exists())
				return false;
			try {
				database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				error.append("initDb: "+e.getMessage());
				LogUtils2.writeCrashLog(context,"initDb: "+e.getMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses f_drawIndex as the single marker: if that column exists, nothing in columnTypes is
	 * added. A new entry in the map therefore reaches only databases that still lack f_drawIndex,
	 * unless the marker check changes too. addPointColumn checks each column again, so a column
	 * that is already present is skipped without error.
	 */
	private boolean ensureColumns(StringBuffer error) {
		//向收藏点表中加列
		columnTypes.put("f_drawIndex", "INT");
		boolean isExit = DbUtil.checkColumnExists2(database, pointTable, "f_drawIndex", error);
		if (!isExit) {
			for (Map.Entry<String, String> entry : columnTypes.entrySet()) {
				if (!addPointColumn(entry.getKey(), entry.getValue(), error)) {
					return false;
				}
			}
		}
		return true;
	}
	//插入新的收藏组
	public boolean insertGroup(String id, String groupName,String creatTime, StringBuffer error) {
		error.setLength(0);
		String sql = "select groupname from " + groupTable + " where groupname = ?";
		if(database != null) {
			try {
                // String.valueOf turns a null groupName into the text "null", so the duplicate
                // check then looks for a group literally named null.
                Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(groupName)});
                if (cursor.moveToNext()) {
                    cursor.close();
                    error.append("已经存在该组名！");
                    return false;
                }
                cursor.close();
                //insert group语句
                String insertGroup = "INSERT INTO " + groupTable + "(id, groupname, creatTime)VALUES (?, ?, ?);";
                // When replaceAll is running, this insert joins its open transaction, because it
                // uses the same handle.
                database.execSQL(insertGroup,
                        new String[]{id == null ? UUID.randomUUID().toString() : id,
                                groupName,
                                (creatTime == null || creatTime.equals("")) ? ("" + System.currentTimeMillis()) : creatTime});
            }catch (Exception e){
                e.printStackTrace();
                error.append(e.getMessage());
                return false;
            }
		}else {
			error.append("数据库未实例化！");
			return false;
		}
		return true;
	}
	//插入收藏点
	public boolean insertPoint(InterestBean.InterestPointBean interestPoint, StringBuffer error) {
		error.setLength(0);
		if(database != null) {
			String sql = "select name from "+pointTable+" where name = ? and groupname = ?";
			// String.valueOf turns null name or group values into the text "null" for the
			// duplicate check only. The INSERT below binds the raw values.
			Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(interestPoint.getName()), String.valueOf(interestPoint.getGroupName())});
			boolean bool = cursor.moveToNext();
			cursor.close();
			// bool is true when a point with this name already exists in this group, and in that
			// case nothing is written.
			if(!bool){
				//insert point语句
				String insertPoint = "INSERT INTO " + pointTable +
						"(id,name, groupname, lat,lon,creatTime,cityName,cityCode,"+ "f_drawIndex)" +
						"VALUES (?, ?,?,?, ?,?,?,?,?)";
				database.execSQL(insertPoint,
						new Object[]{interestPoint.getPointId() == null ? UUID.randomUUID().toString() : interestPoint.getPointId(),
								interestPoint.getName(),
								interestPoint.getGroupName(),
								interestPoint.getLat(),
								interestPoint.getLon(),
								(interestPoint.getCreatTime() == null || interestPoint.getCreatTime().equals("")) ? ("" + System.currentTimeMillis()) : interestPoint.getCreatTime(),
								interestPoint.getCityName(),
								interestPoint.getCity(),
								interestPoint.getDrawbleIndex()
						});
			}else {
				error.append(interestPoint.getGroupName()+"中存在该收藏点名称，请修改名称！");
				return false;
			}

		}else {
			error.append("数据库未实例化！");
			return false;
		}
		return true;
	}
	//插入收藏点 （无所属组）
	public boolean insertDefaultGroupPoint(InterestBean.InterestPointBean interestPoint, StringBuffer error) {
		error.setLength(0);
		if(database != null) {
			// The double-quoted empty value is the same form that queryDefaultGroupPoints and
			// queryCityNames use to select ungrouped points.
			String sql = "select name from "+pointTable+" where name = ? and groupname = \"\"";
			Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(interestPoint.getName())});
			boolean bool = cursor.moveToNext();
			cursor.close();
			if(!bool){
				//insert point语句
				String istPoint = "INSERT INTO " + pointTable +
						"(id,name, groupname, lat,lon,creatTime,cityName,cityCode,"+ "f_drawIndex)" +
						"VALUES (?, ?,?,?, ?,?,?,?,?)";
				database.execSQL(istPoint,
						new Object[]{interestPoint.getPointId(),
								interestPoint.getName(),
								interestPoint.getGroupName(),
								interestPoint.getLat(),
								interestPoint.getLon(),
								System.currentTimeMillis()+"",
								interestPoint.getCityName(),
								interestPoint.getCity(),
								interestPoint.getDrawbleIndex()
						});
			}else {
				error.append(interestPoint.getGroupName()+"中存在该收藏点名称，请修改名称！");
				return false;
			}
		}else {
			error.append("数据库未实例化！");
			return false;
		}
		return true;

	}

	/**
	 * Clears both the handle and the singleton, so the next getInstance opens the file again and
	 * reruns the column check. Objects obtained earlier keep a null handle and from then on report
	 * "数据库未实例化！".
	 */
	public void close() {
		if(database != null) {
			database.close();
			database = null;
		}
		if(instance != null){
			instance = null;
		}
	}
	//删除收藏组及其包含的组内收藏点
	public boolean deleteGroup(InterestBean bean,StringBuffer error) {
		error.setLength(0);
		if(database != null) {
			database.beginTransaction();
			try {
				String deletePoint = "delete from "+pointTable+" where groupname = ?";
				database.execSQL(deletePoint, new Object[]{bean.getGroupName()});

				String deleteGroup = "delete from "+groupTable +" where groupname = ?";
				database.execSQL(deleteGroup, new Object[]{bean.getGroupName()});

				database.setTransactionSuccessful();
				database.endTransaction();
			}catch (Exception e){
				e.printStackTrace();
				error.append(e.getMessage());
				database.endTransaction();
				return false;
			}
		}else {
			error.append("数据库未实例化！");
			return false;
		}
		return true;
	}
	//删除指定组内的收藏点
	public boolean deletePoint(InterestBean.InterestPointBean bean, StringBuffer error) {
		error.setLength(0);
		if(database != null) {
			String sql = "select name from "+pointTable+" where name = ? and groupname = ?";
			Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(bean.getName()), String.valueOf(bean.getGroupName())});
			boolean bool = cursor.moveToNext();
			cursor.close();
			if(bool){
				// delete語句
				String deletePoint = "delete from "+pointTable+" where name = ? and groupname = ?";
				database.execSQL(deletePoint, new Object[]{bean.getName(), bean.getGroupName()});
			}else {
				error.append(bean.getGroupName()+"中不存在该收藏点名称，请修改名称！");
				return false;
			}
		}else {
			error.append("数据库未实例化！");
			return false;
		}
		return true;
	}

	//删除选中收藏点
	public boolean deletePoints(List<InterestBean.InterestPointBean> pointBean, StringBuffer error) {
		boolean success = true;
		error.setLength(0);
		if(pointBean == null){
			return true;
		}
		for(InterestBean.InterestPointBean bean:pointBean){
			success = deletePoint(bean,error);
			if(!success){
				return success;
			}
		}
		return success;
	}

	//查询表中所有的收藏组
	public List<InterestBean> queryGroups(StringBuffer error) {
		error.setLength(0);
		List<InterestBean> beans = new ArrayList<>();
		if(database != null) {
			String querySql = "select * from " + groupTable +" order by creatTime desc";
			try {
                Cursor cursor = database.rawQuery(querySql, null);
                while (cursor.moveToNext()) {
                    InterestBean bean = new InterestBean();
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String groupName = cursor.getString(cursor.getColumnIndex("groupname"));
                    String creatTime = cursor.getString(cursor.getColumnIndex("creatTime"));
                    bean.setGroupId(id);
                    bean.setGroupName(groupName);
                    bean.setCreatGroupTime(creatTime);
                    if (groupName != null) {
                        String queryPointSql = "select * from " + pointTable + " where groupname = ?";
                        // Matches points by group name text, so points created before a rename
                        // that skipped the point table would be lost. renameGroup avoids this by
                        // updating both tables.
                        Cursor cursorPoint = database.rawQuery(queryPointSql, new String[]{groupName});
                        List<InterestBean.InterestPointBean> listBeans = new ArrayList<>();
                        InterestBean.InterestPointBean interestPointBean;
                        while (cursorPoint.moveToNext()) {
                            interestPointBean = new InterestBean.InterestPointBean();
                            String pointId = cursorPoint.getString(cursorPoint.getColumnIndex("id"));
                            String pointName = cursorPoint.getString(cursorPoint.getColumnIndex("name"));
                            double lat = cursorPoint.getDouble(cursorPoint.getColumnIndex("lat"));
                            double lon = cursorPoint.getDouble(cursorPoint.getColumnIndex("lon"));
                            String creatPointTime = cursorPoint.getString(cursorPoint.getColumnIndex("creatTime"));
                            String cityName = cursorPoint.getString(cursorPoint.getColumnIndex("cityName"));
                            String cityCode = cursorPoint.getString(cursorPoint.getColumnIndex("cityCode"));
                            int drawableIndex = cursorPoint.getInt(cursorPoint.getColumnIndex("f_drawIndex"));
                            // Only this query passes the id through StringUtil.getString with
                            // "null" and "". The other point queries store the raw column value.
                            interestPointBean.setPointId(StringUtil.getString(pointId,"null",""));
                            interestPointBean.setGroupName(groupName);
                            interestPointBean.setName(pointName);
                            interestPointBean.setLat(lat);
                            interestPointBean.setLon(lon);
                            interestPointBean.setCreatTime(creatPointTime);
                            interestPointBean.setCity(cityCode);
                            interestPointBean.setCityName(cityName);
                            interestPointBean.setDrawbleIndex(drawableIndex);
                            listBeans.add(interestPointBean);
                        }
                        cursorPoint.close();
                        bean.setIntPoints(listBeans);
                    }
                    beans.add(bean);
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
                error.append(e.getMessage());
                return null;
            }
		}
		return beans;
	}

	//查询指定收藏组下的所有收藏点
	public List<InterestBean.InterestPointBean> queryPointsByGroup(String groupName,StringBuffer error) {
		error.setLength(0);
		List<InterestBean.InterestPointBean> listBeans = new ArrayList<>();
		if(database != null) {
			try {
                String queryPointSql = "select * from " + pointTable + " where groupname = ?";
                // A null groupName becomes the text "null" here, so the query matches only a group
                // literally named null.
                Cursor cursorPoint = database.rawQuery(queryPointSql, new String[]{String.valueOf(groupName)});
                InterestBean.InterestPointBean interestPointBean;
                while (cursorPoint.moveToNext()) {
                    interestPointBean = new InterestBean.InterestPointBean();
                    String pointId = cursorPoint.getString(cursorPoint.getColumnIndex("id"));
                    String pointName = cursorPoint.getString(cursorPoint.getColumnIndex("name"));
                    double lat = cursorPoint.getDouble(cursorPoint.getColumnIndex("lat"));
                    double lon = cursorPoint.getDouble(cursorPoint.getColumnIndex("lon"));
                    String creatPointTime = cursorPoint.getString(cursorPoint.getColumnIndex("creatTime"));
                    String cityName = cursorPoint.getString(cursorPoint.getColumnIndex("cityName"));
                    String cityCode = cursorPoint.getString(cursorPoint.getColumnIndex("cityCode"));
                    int drawIndex = cursorPoint.getInt(cursorPoint.getColumnIndex("f_drawIndex"));
                    interestPointBean.setPointId(pointId);
                    interestPointBean.setGroupName(groupName);
                    interestPointBean.setName(pointName);
                    interestPointBean.setLat(lat);
                    interestPointBean.setLon(lon);
                    interestPointBean.setCreatTime(creatPointTime);
                    interestPointBean.setCity(cityCode);
                    interestPointBean.setCityName(cityName);
                    interestPointBean.setDrawbleIndex(drawIndex);
                    listBeans.add(interestPointBean);
                }
                cursorPoint.close();
            }catch (Exception e){
                e.printStackTrace();
                error.append(e.getMessage());
                return null;
            }
		}
		return listBeans;
	}

	//根据城市查询收藏点
	public List<InterestBean.InterestPointBean> queryPointsByGroupAndCity(String groupName, String city, StringBuffer error) {
		if(groupName.equals("默认组")){
			return queryDefaultGroupPointsByCity(city,error);
		}
		error.setLength(0);
		List<InterestBean.InterestPointBean> listBeans = new ArrayList<>();
		if(database != null) {
			try {
                // Filters on cityName, the display name, not on cityCode, which is the value kept
                // by setCity.
                String queryPointSql = "select * from " + pointTable + " where groupname = ? and cityName = ?";
                Cursor cursorPoint = database.rawQuery(queryPointSql, new String[]{groupName, String.valueOf(city)});
                InterestBean.InterestPointBean interestPointBean;
                while (cursorPoint.moveToNext()) {
                    interestPointBean = new InterestBean.InterestPointBean();
                    String pointId = cursorPoint.getString(cursorPoint.getColumnIndex("id"));
                    String pointName = cursorPoint.getString(cursorPoint.getColumnIndex("name"));
                    double lat = cursorPoint.getDouble(cursorPoint.getColumnIndex("lat"));
                    double lon = cursorPoint.getDouble(cursorPoint.getColumnIndex("lon"));
                    String creatPointTime = cursorPoint.getString(cursorPoint.getColumnIndex("creatTime"));
                    String cityName = cursorPoint.getString(cursorPoint.getColumnIndex("cityName"));
                    String cityCode = cursorPoint.getString(cursorPoint.getColumnIndex("cityCode"));
                    int drawIndex = cursorPoint.getInt(cursorPoint.getColumnIndex("f_drawIndex"));
                    interestPointBean.setPointId(pointId);
                    interestPointBean.setGroupName(groupName);
                    interestPointBean.setName(pointName);
                    interestPointBean.setLat(lat);
                    interestPointBean.setLon(lon);
                    interestPointBean.setCreatTime(creatPointTime);
                    interestPointBean.setCity(cityCode);
                    interestPointBean.setCityName(cityName);
                    interestPointBean.setDrawbleIndex(drawIndex);
                    listBeans.add(interestPointBean);
                }
                cursorPoint.close();
            }catch (Exception e){
                e.printStackTrace();
                error.append(e.getMessage());
                return null;
            }
		}
		return listBeans;
	}

	//查询收藏组中的所有的城市名称
	public List<String> queryCityNames(String id, String groupName, StringBuffer error) {
		List<String> cityNames = new ArrayList<>();
		error.setLength(0);
		if(database != null) {
            String querySql;
            try {
                Cursor cursor;
                if(groupName.equals("默认组")){
                    querySql = "SELECT DISTINCT cityName  FROM " + pointTable +
                            " where  groupname = \"\"";
                    cursor = database.rawQuery(querySql,null);
                }else {
                    querySql = "SELECT DISTINCT cityName  FROM " + pointTable +
                            " where  groupname = ?";
                    cursor = database.rawQuery(querySql,new String[]{groupName});
                }
                while (cursor.moveToNext()){
                    String cityName = cursor.getString(cursor.getColumnIndex("cityName"));
                    cityNames.add(cityName);
                }
            }catch (Exception e){
                e.printStackTrace();
                error.append(e.getMessage());
                return null;
            }
            // "全部区域" is added only when at least one city was found. For example, cities A and B
            // give [全部区域, A, B], and no cities gives an empty list, so a caller can use size 0 to
            // mean the group has no points.
            if(cityNames.size() != 0){
                cityNames.add(0,"全部区域");
            }
		}else {
			error.append("数据库未实例化！");
			return null;
		}
		return cityNames;
	}

	//查询所有默认收藏（没有所属组的收藏）
	public List<InterestBean.InterestPointBean> queryDefaultGroupPoints( StringBuffer error) {
		error.setLength(0);
		List<InterestBean.InterestPointBean> listBeans = new ArrayList<>();
		if(database != null) {
			try {
                String queryPointSql = "select * from " + pointTable + " where groupname = \"\"";
                Cursor cursorPoint = database.rawQuery(queryPointSql, null);
                InterestBean.InterestPointBean interestPointBean;
                while (cursorPoint.moveToNext()) {
                    interestPointBean = new InterestBean.InterestPointBean();
                    String pointName = cursorPoint.getString(cursorPoint.getColumnIndex("name"));
                    String id = cursorPoint.getString(cursorPoint.getColumnIndex("id"));
                    double lat = cursorPoint.getDouble(cursorPoint.getColumnIndex("lat"));
                    double lon = cursorPoint.getDouble(cursorPoint.getColumnIndex("lon"));
                    String creatPointTime = cursorPoint.getString(cursorPoint.getColumnIndex("creatTime"));
                    String cityName = cursorPoint.getString(cursorPoint.getColumnIndex("cityName"));
                    String cityCode = cursorPoint.getString(cursorPoint.getColumnIndex("cityCode"));
                    int drawIndex = cursorPoint.getInt(cursorPoint.getColumnIndex("f_drawIndex"));
                    interestPointBean.setPointId(id);
                    interestPointBean.setGroupName("");
                    interestPointBean.setName(pointName);
                    interestPointBean.setLat(lat);
                    interestPointBean.setLon(lon);
                    interestPointBean.setCreatTime(creatPointTime);
                    interestPointBean.setCityName(cityName);
                    interestPointBean.setCity(cityCode);
                    interestPointBean.setDrawbleIndex(drawIndex);
                    listBeans.add(interestPointBean);
                }
                cursorPoint.close();
            }catch (Exception e){
                e.printStackTrace();
                error.append(e.getMessage());
                return null;
            }
		}
		return listBeans;
	}

	//根据城市查询默认收藏（没有所属组的收藏）
	public List<InterestBean.InterestPointBean> queryDefaultGroupPointsByCity( String city, StringBuffer error) {
		error.setLength(0);
		List<InterestBean.InterestPointBean> listBeans = new ArrayList<>();
		if(database != null) {
			try {
                String queryPointSql = "select * from " + pointTable + " where groupname = \"\" and cityName = ?";
                Cursor cursorPoint = database.rawQuery(queryPointSql, new String[]{String.valueOf(city)});
                InterestBean.InterestPointBean interestPointBean;
                while (cursorPoint.moveToNext()) {
                    interestPointBean = new InterestBean.InterestPointBean();
                    String pointName = cursorPoint.getString(cursorPoint.getColumnIndex("name"));
                    String id = cursorPoint.getString(cursorPoint.getColumnIndex("id"));
                    double lat = cursorPoint.getDouble(cursorPoint.getColumnIndex("lat"));
                    double lon = cursorPoint.getDouble(cursorPoint.getColumnIndex("lon"));
                    String creatPointTime = cursorPoint.getString(cursorPoint.getColumnIndex("creatTime"));
                    String cityName = cursorPoint.getString(cursorPoint.getColumnIndex("cityName"));
                    String cityCode = cursorPoint.getString(cursorPoint.getColumnIndex("cityCode"));
                    int drawIndex = cursorPoint.getInt(cursorPoint.getColumnIndex("f_drawIndex"));
                    interestPointBean.setPointId(id);
                    interestPointBean.setGroupName("");
                    interestPointBean.setName(pointName);
                    interestPointBean.setLat(lat);
                    interestPointBean.setLon(lon);
                    interestPointBean.setCreatTime(creatPointTime);
                    interestPointBean.setCityName(city);
                    interestPointBean.setCity(cityCode);
                    interestPointBean.setDrawbleIndex(drawIndex);
                    listBeans.add(interestPointBean);
                }
                cursorPoint.close();
            }catch (Exception e){
                e.printStackTrace();
                error.append(e.getMessage());
                return null;
            }
		}
		return listBeans;
	}

	//将收藏点移动到其它组中
	public boolean movePointToGroup(InterestBean.InterestPointBean bean, String newGroupName, StringBuffer error) {
		error.setLength(0);
		if(database != null){
			try {
                database.beginTransaction();
                String select = "select name from "+pointTable+" where name = ? and groupname = ?";
                Cursor cursor = database.rawQuery(select,new String[]{String.valueOf(bean.getName()), String.valueOf(newGroupName)});
                boolean bool = cursor.moveToNext();
                cursor.close();
                if(!bool){
                    //update语句
                    String updataGroupName = "UPDATE "+pointTable+" SET groupname = ? WHERE groupname = ? and name = ?";
                    database.execSQL(updataGroupName, new Object[]{newGroupName, bean.getGroupName(), bean.getName()});
                }else {
                    error.append(newGroupName+"中存在该收藏点名称，移动失败！");
                    // Ends the transaction without marking it successful. Nothing has been written
                    // at this point, so only the read is rolled back.
                    database.endTransaction();
                    return false;
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
                error.append(e.getMessage());
                database.endTransaction();
                return false;
            }
		}else {
			error.append("数据库未实例化！");
			return false;
		}
		return true;
	}

	//重命名组名
	public boolean renameGroup(InterestBean interestBean, String newGroupName, StringBuffer error) {
		error.setLength(0);
		String sql = "select groupname from " + groupTable + " where groupname = ?";
		if(database != null){
			database.beginTransaction();
			try {
                Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(newGroupName)});
                if(cursor.moveToNext()){
                    cursor.close();
                    error.append("已经存在该组名！");
                    database.endTransaction();
                    return false;
                }
                cursor.close();
                // Points are updated first. If the group UPDATE then throws, endTransaction
                // without success rolls back this step as well.
                String updateNamePoint = "UPDATE "+pointTable+" SET groupname = ? WHERE groupname = ?";
                database.execSQL(updateNamePoint, new Object[]{newGroupName, interestBean.getGroupName()});
                String updateNameGroup = "UPDATE "+groupTable+" SET groupname = ? WHERE groupname = ?";
                database.execSQL(updateNameGroup, new Object[]{newGroupName, interestBean.getGroupName()});
                database.setTransactionSuccessful();
                database.endTransaction();

            }catch (Exception e){
                e.printStackTrace();
                error.append(e.getMessage());
                database.endTransaction();
                return false;
            }
		} else {
			error.append("数据库未实例化！");
			return false;
		}

		return true;
	}

	//重命名收藏点名称
	public boolean renamePoint(InterestBean.InterestPointBean bean, String newName, StringBuffer error) {
		error.setLength(0);
		String sql = "select name from "+pointTable+" where name = ? and groupname = ?";
		if(database != null){
			database.beginTransaction();
			try {
                Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(newName), String.valueOf(bean.getGroupName())});
                if(cursor.moveToNext()){
                    cursor.close();
                    error.append("已经存在该名称！");
                    database.endTransaction();
                    return false;
                }
                cursor.close();
                //修改表中某一个收藏点的名称
                String updateNamePoint = "UPDATE "+pointTable+" SET name = ? WHERE name = ? and groupname = ?";
                database.execSQL(updateNamePoint, new Object[]{newName, bean.getName(), bean.getGroupName()});
                database.setTransactionSuccessful();
                database.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
                error.append(e.getMessage());
                database.endTransaction();
                return false;
            }
		} else {
			error.append("数据库未实例化！");
			return false;
		}

		return true;
	}

	/**
	 *替换所有  (同步| 导入)
	 */
	public boolean replaceAll(List<InterestBean> data, StringBuffer error) {
		error.setLength(0);
		if(data == null || data.size() == 0){
			return true;
		}
		if(database != null){
			// insertGroup and insertPoint clear the buffer they are given on entry, so each of
			// them gets this scratch buffer. Their message is then appended to error, which
			// collects every failure.
			StringBuffer insertError = new StringBuffer();
			database.beginTransaction();
			try {
				//1.先删除所有表数据
				String delectGroup = "delete from "+groupTable;
				database.execSQL(delectGroup);
				String deleteAllPoints = "delete from "+pointTable;
				database.execSQL(deleteAllPoints);
				//2.再重新插入：
				for(int i=0;i<data.size();i++) {
					InterestBean interestBean = data.get(i);
					// An empty group name is the default group, which has no row in the group
					// table, so only its points are inserted. A null group name would throw here.
					if(!interestBean.getGroupName().equals("")){
						if(!insertGroup(interestBean.getGroupId(),interestBean.getGroupName(), interestBean.getCreatGroupTime(),insertError)){
							error.append(insertError);
						}
					}
					List<InterestBean.InterestPointBean> list1 = interestBean.getIntPoints();
					for (int j = 0; j < list1.size(); j++) {
						InterestBean.InterestPointBean bean = list1.get(j);
						if(!insertPoint(bean, insertError)){
							error.append(insertError);
						}
					}
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}else {
			error.append("数据库未实例化！");
			return false;

		}
		// Success means no insert reported a message. For example, one duplicate point among ten
		// writes nine points and returns false.
		return error.length() == 0;
	}

	/**
	 * Converts the network model into InterestBean groups and points, and then replaces all local
	 * data through replaceAll. A null data list returns true without changes. A DataBean with
	 * isDefault equal to 1 becomes the default group with an empty name, and its points get that
	 * empty group name too. The isDel flags are copied onto the beans, but insertGroup and
	 * insertPoint do not write them to any column.
	 */
	public boolean importFromNet(InterestBeanNet interestBeanNet, StringBuffer error){
		//将InterestBeanNet转换为InterestBean,存入收藏库中
		if(interestBeanNet.getData() != null){
			List<InterestBeanNet.DataBean> data = interestBeanNet.getData();
			List<InterestBean> list = new ArrayList<>();
			for(int i=0;i<data.size();i++){
				InterestBeanNet.DataBean dataBean = data.get(i);
				InterestBean interestBean = new InterestBean();
				if(dataBean.getIsDefault() == 1) {
					interestBean.setGroupName("");
				}else {
					interestBean.setGroupName(dataBean.getGroupName());
				}
				interestBean.setGroupId(dataBean.getId());
				interestBean.setCreatGroupTime(dataBean.getCreateTime());
				interestBean.setIsDel(dataBean.getIsDeleted());
				// When a DataBean has no point list, setIntPoints is not called. replaceAll then
				// reads whatever getIntPoints returns for a fresh bean.
				if(dataBean.getInterestPoints() != null){
					List<InterestBeanNet.DataBean.InterestPointsBean> netPoints = dataBean.getInterestPoints();
					List<InterestBean.InterestPointBean> intPoints = new ArrayList<>();
					for(int j=0;j<netPoints.size();j++){
						InterestBeanNet.DataBean.InterestPointsBean interestPointsBean = netPoints.get(j);
						InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();
						interestPointBean.setCityName(interestPointsBean.getCityName());
						interestPointBean.setCity(interestPointsBean.getCity());
						interestPointBean.setPointId(interestPointsBean.getId());
						interestPointBean.setLat(interestPointsBean.getLat());
						interestPointBean.setLon(interestPointsBean.getLon());
						interestPointBean.setGroupName(interestBean.getGroupName());
						// The + "" turns the network createTime into text, whatever its type.
						// Because the result is never null, insertPoint only falls back to the
						// current time when this text is empty.
						interestPointBean.setCreatTime(interestPointsBean.getCreateTime()+"");
						interestPointBean.setName(interestPointsBean.getName());
						interestPointBean.setIsDel(interestPointsBean.getIsDeleted());
 						// The draw index reaches the f_drawIndex column through insertPoint, and
 						// it is read back by getInt in every point query.
 						interestPointBean.setDrawbleIndex(interestPointsBean.getDrawIndex());
						intPoints.add(interestPointBean);
					}
					interestBean.setIntPoints(intPoints);
				}
				list.add(interestBean);
			}
			return replaceAll(list, error);
		}
		return true;
	}
}
