/*
 * Copies every row of one named table from a source SQLite database into a target one on Android,
 * widening the target table first. Both import methods read the source columns through DbUtil, add
 * any columns the target lacks with alterTableSql, and read each source row. They turn each cell
 * into a typed value, choosing the type by the prefix of the column's declared type, then insert
 * the row. importCloudDatas also first deletes rows imported earlier from the same cloud database,
 * keyed by an id that getCloudIdFromDbPath takes from the database file name.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 表相关的工具类
// Table related utility class
public class TableUtil {

    public static boolean importCloudDatas(SQLiteDatabase cloudDB, SQLiteDatabase localDB, String tableName, StringBuffer msg) {
        // The buffer is cleared first so it holds only this call's failure reason; the DbUtil
        // helpers below append to the same buffer.
        msg.setLength(0);

        if (cloudDB == null || localDB == null) {
            msg.append("db为空");
            return false;
        }

        if (TextUtils.isEmpty(tableName)) {
            msg.append("表名为空");
            return false;
        }

        // The names and declared types of the cloud table's columns drive the ALTER, read and
        // insert steps below.
        List<Column> columnList = new ArrayList<>();

        // 获取cloudDB所有字段
        // Get all fields of cloudDB
        if (!DbUtil.getTableAllFields(cloudDB, tableName, columnList, msg)) {
            return false;
        }

        if (CollectionUtil.isEmpty(columnList)) {
            msg.append("字段为空");
            return false;
        }

        // This list grows as columns are added below, so later contains checks see the widened
        // local schema.
        List<String> localDBFields = new ArrayList<>();

        // 获取localDB 所有字段名
        // Get all field names of localDB
        if (!DbUtil.getTableAllFieldName(localDB, tableName, localDBFields, msg)) {
            return false;
        }

        // For a path ending in "abc.db" this gives "abc"; the next lines compute the same value
        // again for the tag.
        String cloudId = getCloudIdFromDbPath(cloudDB); // 从云端数据库名拿到云端id
        // This tag is put first in each row when the local table has a cloudId column, so every
        // inserted row records its source database; its NVARCHAR2 type sends it through the string
        // branch when the row is built.
        ContentValue cloudIdValue = new ContentValue();
        cloudIdValue.name = "cloudId";
        cloudIdValue.type = "NVARCHAR2";
        cloudIdValue.value = getCloudIdFromDbPath(cloudDB);

        Cursor cursor = null;

        List<ContentValue> rowCVList = new ArrayList<>();
        try {

            String sql;
            // Deleting before inserting makes a re-import of the same cloud database replace its
            // rows instead of adding them again. Without a cloudId column the id column is the
            // key, which matches rows whose id was overwritten with cloudId further down.
            if (localDBFields.contains("cloudId")) {
                sql = String.format("delete from %s where cloudId = ? ", tableName);
            } else {
                sql = String.format("delete from %s where id = ?", tableName);
            }
            localDB.execSQL(sql, new Object[]{cloudId});

            // 在localDB 表中新增字段  保证cloudDB表字段是其子集
            // Add fields to the table in local DB to ensure that the fields in cloudDB are a subset of them
            String addColumnSql;
            // Every cloud column must exist locally before insert, and a column that is added is
            // recorded in localDBFields. If the cloud table itself has a cloudId column, the row
            // check below then sees it.
            for (Column column : columnList) {
                if (!localDBFields.contains(column.name)) {
                    addColumnSql = alterTableSql(column,tableName);
                    if (!TextUtils.isEmpty(addColumnSql)) {
                        localDB.execSQL(addColumnSql);
                        localDBFields.add(column.name);
                    }
                }
            }

            // Runs after the delete and the ALTERs, so the inserts target the widened table.
            cursor = cloudDB.rawQuery("select * from " + tableName, new String[]{});
            while (cursor.moveToNext()) {
                // 修改localDB中的数据
                // modify the data in the local DB
                rowCVList.clear();

                if (localDBFields.contains("cloudId")) {
                    rowCVList.add(cloudIdValue);
                }

                // Types are matched by case-sensitive prefix in all-upper or all-lower case only.
                // "INTEGER" matches INT and "NVARCHAR2(50)" matches the text branch, but "Integer"
                // matches nothing and is read as a string. DATE columns are read as text.
                for (Column column : columnList) {
                    // The column names come from the cloud table's own column list, so each one is
                    // expected in the select * result.
                    int columnIndex = cursor.getColumnIndex(column.name);
                    ContentValue columnValue;
                    if (column.type.startsWith("NVARCHAR") || column.type.startsWith("nvarchar") ||
                            column.type.startsWith("TEXT") || column.type.startsWith("text") ||
                            column.type.startsWith("DATE") || column.type.startsWith("date") ) {
                        columnValue = new ContentValue();
                        columnValue.name = column.name;
                        columnValue.type = column.type;

                        // 对于从cloudDB 读出的id特殊处理
                        // Special processing for id read from cloudDB
                        if ("id".equals(columnValue.name) && (
                                tableName.equals("LandType_Analyze") ||
                                        tableName.equals("Ownership_Analyze") ||
                                        tableName.equals("PrimeFarm_Analyze") ||
                                        tableName.equals("Plan_Analyze") ||
                                        tableName.equals("Spba_Analyze") ||
                                        !localDBFields.contains("cloudId"))) {
                            columnValue.value = cloudId;
                        }else{
                            columnValue.value = cursor.getString(columnIndex);
                        }
                    } else if (column.type.startsWith("DOUBLE") || column.type.startsWith("double") ||
                            column.type.startsWith("NUMBER") || column.type.startsWith("number") ||
                            column.type.startsWith("REAL") || column.type.startsWith("real")) {
                        columnValue = new ContentValue();
                        columnValue.name = column.name;
                        columnValue.type = column.type;
                        // Numeric cursor getters return boxed values, so these cells are never
                        // null here; a SQL NULL cell comes back as 0.
                        columnValue.value = cursor.getDouble(columnIndex);
                    } else if (column.type.startsWith("INT") || column.type.startsWith("int")) {
                        columnValue = new ContentValue();
                        columnValue.name = column.name;
                        columnValue.type = column.type;
                        columnValue.value = cursor.getLong(columnIndex);
                    } else if (column.type.startsWith("FLOAT") || column.type.startsWith("float")) {
                        columnValue = new ContentValue();
                        columnValue.name = column.name;
                        columnValue.type = column.type;
                        columnValue.value = cursor.getFloat(columnIndex);
                    } else if (column.type.startsWith("byte[]") || column.type.startsWith("BYTE[]") ||
                            column.type.startsWith("BLOB") || column.type.startsWith("blob")) {
                        columnValue = new ContentValue();
                        columnValue.name = column.name;
                        columnValue.type = column.type;
                        columnValue.value = cursor.getBlob(columnIndex);
                    } else {
                        columnValue = new ContentValue();
                        columnValue.name = column.name;
                        columnValue.type = column.type;
                        columnValue.value = cursor.getString(columnIndex);
                    }

                    rowCVList.add(columnValue);
                }

                // This second pass maps each value into ContentValues by the same prefixes.
                // Numbers pass through String.valueOf and are parsed back, so 3.5 becomes "3.5"
                // and then 3.5 again. A null text cell becomes an empty string, and a null blob
                // stays null. A later put with a name already present replaces the earlier value.
                ContentValues values = new ContentValues();
                for (ContentValue cv : rowCVList) {
                    if (cv.type.startsWith("NVARCHAR") || cv.type.startsWith("nvarchar") ||
                            cv.type.startsWith("TEXT") || cv.type.startsWith("text") ||
                            cv.type.startsWith("DATE") || cv.type.startsWith("date")   ) {
                        values.put(cv.name, String.valueOf(cv.value != null ? cv.value : ""));
                    } else if (cv.type.startsWith("DOUBLE") || cv.type.startsWith("double") ||
                            cv.type.startsWith("NUMBER") || cv.type.startsWith("number") ||
                            cv.type.startsWith("REAL") || cv.type.startsWith("real")) {
                        values.put(cv.name, Double.valueOf(cv.value == null ? 0 : Double.parseDouble(String.valueOf(cv.value))));
                    } else if (cv.type.startsWith("INT") || cv.type.startsWith("int")) {
                        values.put(cv.name, Long.valueOf(cv.value == null ? 0 : Long.parseLong(String.valueOf(cv.value))));
                    } else if (cv.type.startsWith("FLOAT") || cv.type.startsWith("float")) {
                        values.put(cv.name, Float.valueOf(cv.value == null ? 0 : Float.parseFloat(String.valueOf(cv.value))));
                    } else if (cv.type.startsWith("byte[]") || cv.type.startsWith("BYTE[]") ||
                            cv.type.startsWith("BLOB") || cv.type.startsWith("blob")) {
                        values.put(cv.name, cv.value == null ? null : (byte[]) cv.value);
                    } else {
                        values.put(cv.name, cv.value == null ? "" : String.valueOf(cv.value));
                    }
                }

                // The result of insert is not checked; SQLiteDatabase.insert returns -1 instead of
                // throwing when a row is rejected, so one bad row does not stop the import.
                localDB.insert(tableName, null, values);
            }
            return true;
        } catch (Exception e) {
            // No transaction wraps this work, so if an exception occurs, the delete, added columns
            // and rows inserted so far stay in localDB; the exception's message is returned
            // through msg.
            e.printStackTrace();
            msg.append(e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 导入数据数据
     *
     * @param exDb     source db
     * @param db       target db
     * @param tablenm   need import table name
     */
    public static boolean importDatas(SQLiteDatabase exDb, SQLiteDatabase db, String tablenm) {
        // Unlike importCloudDatas, this method reports failure only through false; the DbUtil
        // messages gathered in sb are not returned.
        if (exDb == null || db == null) {
            return false;
        }
        if (TextUtils.isEmpty(tablenm)) {
            return false;
        }
        List<Column> columnList = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        //获取所有字段
        if (!DbUtil.getTableAllFields(exDb, tablenm, columnList, sb)) {
            return false;
        }
        if (CollectionUtil.isEmpty(columnList)) {
            return false;
        }
        List<String> dbnameList = new ArrayList<>();
        //获取所有字段名
        if (!DbUtil.getTableAllFieldName(db, tablenm, dbnameList, sb)) {
            return false;
        }

        Cursor cursor = null;

        List<ContentValue> rowCVList = new ArrayList<>();

        try {
            String addColumnSql;
            //遍历字段
            cursor = exDb.rawQuery("select * from " + tablenm, new String[]{});
            // Nothing is deleted before this loop and ids are copied as they are, so running the
            // import twice inserts the rows twice unless a table constraint rejects them.
            while (cursor.moveToNext()) {
                rowCVList.clear();
                // The column check runs inside the row loop; after the first row adds a missing
                // column to dbnameList, later rows skip it. For an empty source table the loop
                // body never runs, so no columns are added.
                for (Column column : columnList) {
                    //修改不存在字段
                    if (!dbnameList.contains(column.name)) {
                        addColumnSql = alterTableSql(column,tablenm);
                        if (!TextUtils.isEmpty(addColumnSql)) {
                            db.execSQL(addColumnSql);
                            dbnameList.add(column.name);
                        }
                    }
                    //获取字段值
                    int columnIndex = cursor.getColumnIndex(column.name);
                    ContentValue columnValue;
                    // Same prefix-based type choice as in importCloudDatas, with no special
                    // handling of the id column.
                    if (column.type.startsWith("NVARCHAR") || column.type.startsWith("nvarchar") ||
                            column.type.startsWith("TEXT") || column.type.startsWith("text") ||
                            column.type.startsWith("DATE") || column.type.startsWith("date") ) {
                        columnValue = new ContentValue();
                        columnValue.name = column.name;
                        columnValue.type = column.type;
                        columnValue.value = cursor.getString(columnIndex);

                    } else if (column.type.startsWith("DOUBLE") || column.type.startsWith("double") ||
                            column.type.startsWith("NUMBER") || column.type.startsWith("number") ||
                            column.type.startsWith("REAL") || column.type.startsWith("real")) {
                        columnValue = new ContentValue();
                        columnValue.name = column.name;
                        columnValue.type = column.type;
                        columnValue.value = cursor.getDouble(columnIndex);
                    } else if (column.type.startsWith("INT") || column.type.startsWith("int")) {
                        columnValue = new ContentValue();
                        columnValue.name = column.name;
                        columnValue.type = column.type;
                        columnValue.value = cursor.getLong(columnIndex);
                    } else if (column.type.startsWith("FLOAT") || column.type.startsWith("float")) {
                        columnValue = new ContentValue();
                        columnValue.name = column.name;
                        columnValue.type = column.type;
                        columnValue.value = cursor.getFloat(columnIndex);
                    } else if (column.type.startsWith("byte[]") || column.type.startsWith("BYTE[]") ||
                            column.type.startsWith("BLOB") || column.type.startsWith("blob")) {
                        columnValue = new ContentValue();
                        columnValue.name = column.name;
                        columnValue.type = column.type;
                        columnValue.value = cursor.getBlob(columnIndex);
                    } else {
                        columnValue = new ContentValue();
                        columnValue.name = column.name;
                        columnValue.type = column.type;
                        columnValue.value = cursor.getString(columnIndex);
                    }
                    rowCVList.add(columnValue);
                }

                ContentValues values = new ContentValues();
                for (ContentValue cv : rowCVList) {
                    if (cv.type.startsWith("NVARCHAR") || cv.type.startsWith("nvarchar") ||
                            cv.type.startsWith("TEXT") || cv.type.startsWith("text") ||
                            cv.type.startsWith("DATE") || cv.type.startsWith("date")   ) {
                        values.put(cv.name, String.valueOf(cv.value != null ? cv.value : ""));
                    } else if (cv.type.startsWith("DOUBLE") || cv.type.startsWith("double") ||
                            cv.type.startsWith("NUMBER") || cv.type.startsWith("number") ||
                            cv.type.startsWith("REAL") || cv.type.startsWith("real")) {
                        values.put(cv.name, Double.valueOf(cv.value == null ? 0 : Double.parseDouble(String.valueOf(cv.value))));
                    } else if (cv.type.startsWith("INT") || cv.type.startsWith("int")) {
                        values.put(cv.name, Long.valueOf(cv.value == null ? 0 : Long.parseLong(String.valueOf(cv.value))));
                    } else if (cv.type.startsWith("FLOAT") || cv.type.startsWith("float")) {
                        values.put(cv.name, Float.valueOf(cv.value == null ? 0 : Float.parseFloat(String.valueOf(cv.value))));
                    } else if (cv.type.startsWith("byte[]") || cv.type.startsWith("BYTE[]") ||
                            cv.type.startsWith("BLOB") || cv.type.startsWith("blob")) {
                        values.put(cv.name, cv.value == null ? null : (byte[]) cv.value);
                    } else {
                        values.put(cv.name, cv.value == null ? "" : String.valueOf(cv.value));
                    }
                }
                // As above, a rejected row makes insert return -1, and the loop continues with the
                // next row.
                db.insert(tablenm, null, values);

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on success and on failure alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // 新增一个字段的sql
    // SQL to add a field
    public static String alterTableSql(Column column,String tableName){
        // Null means no statement; both import methods skip execSQL when the result is empty.
        if(column == null){
            return null;
        }

        if(TextUtils.isEmpty(tableName)){
            return null;
        }

        StringBuilder builder = new StringBuilder();
        // For name "area", type "DOUBLE" and notnull 1 this yields " ALTER TABLE t ADD COLUMN area
        // DOUBLE  NOT NULL ".
        builder.append(" ALTER TABLE " + tableName + " ADD COLUMN ");
        builder.append(column.name + " ");
        builder.append(column.type);
        // A column counts as NOT NULL only when notnull is exactly 1; any other value adds no
        // constraint.
        if(column.notnull == 1){
            builder.append("  NOT NULL ");
        }

        return builder.toString();
    }

    /**
     * 新建表sql create sql
     * @param columns
     */
    public static String createTableSql(List<Column> columns, String tableName) {
        // Returns null for an empty column list or table name, so callers must check before
        // running the result.
        if (CollectionUtil.isEmpty(columns)) {
            return null;
        }

        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists " + tableName + " (");
        for (Column column : columns) {
            // Each column adds its name, its declared type as given, and NOT NULL when notnull is
            // 1, followed by " ,".
            builder.append(" " + column.name + " " + column.type + " ");
            if(column.notnull == 1){
                builder.append("  NOT NULL ");
            }
            builder.append(" ,");
        }
        // Deletes only the comma after the last column. For columns a TEXT and b INT this gives
        // "create table if not exists t ( a TEXT  , b INT  )".
        builder.deleteCharAt(builder.length() - 1);
        builder.append(")");

        return builder.toString();
    }

    /**
     * 从云端数据库路径拿到id
     */
    public static String getCloudIdFromDbPath(SQLiteDatabase db){
        // Each failed check returns an empty string, so callers always get a non-null id.
        if(db == null){
            return "";
        }

        String dbPath = db.getPath();
        if(TextUtils.isEmpty(dbPath)){
            return "";
        }

        // The path is split on the platform separator, and the last piece is taken as the file
        // name.
        String[] strings = dbPath.split(File.separator);
        if(strings == null || strings.length == 0){
            return "";
        }

        String dbName = strings[strings.length -1];
        if(TextUtils.isEmpty(dbName)){
            return  "";
        }

        // The file name must split into exactly two parts on the dot: "abc.db" gives "abc", while
        // "abc.v2.db" or "abc" give an empty string.
        strings = dbName.split("\\.");
        if(strings == null || strings.length != 2){
            return "";
        }

        return StringUtil.getString(strings[0],"");
    }
}
