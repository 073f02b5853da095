/*
 * Reads enumeration dictionary entries from an SQLite file into EnumDomain objects. It can return
 * flat lists filtered by dictionary number and level, single entries looked up by code or id, or
 * trees built by recursive parent-id queries. A process-wide singleton keeps the database path in
 * a static field set by init. Every query returns null, or 0 for the level lookup, while that path
 * is empty, so init must run first. Each call opens the file read-only, runs one query, copies
 * columns into EnumDomain fields by reflection, and closes cursor and database in a finally block;
 * an exception is printed and becomes a null or 0 result.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.dao.EnumDao;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-instance state: the configuration lives in static fields, so every reference
 * obtained from getInstance reads the same path.
 */
public class EnumDataManager implements EnumDao {

    /**
     * Created eagerly when the class loads; the private constructor below blocks any other
     * instance.
     */
    private static final EnumDataManager  instance = new EnumDataManager();
    // 数据库文件全路径
    private static String path;

    // 上下文对象
    private static Context mContext;

    private EnumDataManager() {
    }

    public static EnumDataManager getInstance() {
        return instance;
    }

    /**
     * 设置上下文和数据库文件路径
     */
    public static void init(Context context, String path){
        // Calling init again replaces the path for all later queries, because each method reads
        // the static path afresh on every call and keeps no open connection.
        mContext = context;
        EnumDataManager.path = path;
    }

    /**
     * Table name concatenated into the query strings below; the shown queries read only the
     * enumerator domain table.
     */
    private static final String TABLE_ENUMDOMAIN = "tbdm_enumeratordomain";
    private static final String TABLE_VALUE = "tbdm_enumeratorvalue";

    /**
     * 获取子节点（递归加载各级子节点）
     */
    public List<EnumDomain> getChildEnumDomains(int dicno, int pid) {
        // An unset path yields null rather than an empty list, so callers cannot tell "not
        // initialised" apart from a failed query by the result alone.
        if(TextUtils.isEmpty(path))
            return null;

        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        try {
            // Opened read-only with NO_LOCALIZED_COLLATORS, so Android does not need locale
            // collation metadata in the file. Each recursive call opens its own connection while
            // its caller's connection and cursor are still open, so one connection is held per
            // tree depth.
            mDatabase = SQLiteDatabase.openDatabase(path,
                    null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null != mDatabase) {
                mDatabase.enableWriteAheadLogging();
                List<EnumDomain> listEnumDomain = new ArrayList<>();
                // Selects the direct children of pid within one dictionary, ordered by f_code so
                // siblings come back in code order.
                String sql_temp = "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ? and f_pid = ? order by f_code";
                cursor = mDatabase.rawQuery(sql_temp, new String[]{String.valueOf(dicno), String.valueOf(pid)});

                while (cursor.moveToNext()) {
                    EnumDomain enumDomain = new EnumDomain();

                    // Each field carrying TableField is filled from the column it names. int,
                    // String and double fields use the matching cursor getter; fields of any other
                    // type are skipped and keep their default value.
                    Field[] fields = EnumDomain.class.getDeclaredFields();
                    if (fields.length != 0) {
                        for (Field field : fields) {
                            field.setAccessible(true);
                            TableField tableField = field.getAnnotation(TableField.class);
                            if (tableField != null) {
                                String column = tableField.fieldName();
                                Class<?> type = field.getType();
                                Object value = null;
                                if (type == int.class) {
                                    // If a TableField names a column absent from the result,
                                    // getColumnIndex returns -1 and the getter throws, so the
                                    // whole call falls to the catch and returns null.
                                    value = cursor.getInt(cursor.getColumnIndex(column));
                                } else if (type == String.class) {
                                    value = cursor.getString(cursor.getColumnIndex(column));
                                } else if(type == double.class){
                                    value = cursor.getDouble(cursor.getColumnIndex(column));
                                }else{
                                    continue;
                                }
                                field.set(enumDomain, value);
                            }
                        }

                        // Depth-first recursion: once f_id has been filled from the row, the same
                        // query runs with this node as parent, so the whole subtree is loaded
                        // before the next sibling. For example, dicno 5 with pid 0 returns node
                        // 10, whose call with pid 10 returns its children, and so on until a query
                        // finds no rows. This relies on the f_pid links forming no cycle. A
                        // failure inside a nested call gives that node null children but does not
                        // abort its parent.
                        enumDomain.setChildEnumDomains(getChildEnumDomains(dicno, enumDomain.f_id));
                    }
                    listEnumDomain.add(enumDomain);
                }

                // An empty list, not null, means the parent exists in the query sense but has no
                // children.
                return listEnumDomain;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the early returns inside the try, so the cursor is
            // closed before its database on each path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }

    /**
     * 根据代码和字典ID 来查找数据
     */
    @Override
    public EnumDomain getEnumDomainByCodeAndDicno(int dicNo, String code) {
        if (TextUtils.isEmpty(path))
            return null;

        // A null or empty code returns null before any file is opened.
        if(TextUtils.isEmpty(code)){
            return null;
        }

        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        try {
            mDatabase = SQLiteDatabase.openDatabase(path,
                    null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null != mDatabase) {
                mDatabase.enableWriteAheadLogging();
                // Both values are bound as parameters; if several rows share the code and dicno,
                // only the first row the cursor returns is used.
                String sql_temp = "select * from " + TABLE_ENUMDOMAIN + " where f_code  = ? and f_dicno = ?";
                cursor = mDatabase.rawQuery(sql_temp, new String[]{String.valueOf(code), String.valueOf(dicNo)});

                if(cursor.moveToNext()) {
                    EnumDomain enumDomain = new EnumDomain();

                    Field[] fields = EnumDomain.class.getDeclaredFields();
                    // With no declared fields there is nothing to map, so an empty object is
                    // returned instead of null.
                    if (fields.length == 0) {
                        return enumDomain;
                    }

                    for (Field field : fields) {
                        field.setAccessible(true);
                        TableField tableField = field.getAnnotation(TableField.class);
                        if (tableField != null) {
                            String column = tableField.fieldName();
                            Class<?> type = field.getType();
                            Object value = null;
                            if (type == int.class) {
                                value = cursor.getInt(cursor.getColumnIndex(column));
                            } else if (type == String.class) {
                                value = cursor.getString(cursor.getColumnIndex(column));
                            } else if(type == double.class){
                                value = cursor.getDouble(cursor.getColumnIndex(column));
                            }else{
                                continue;
                            }
                            field.set(enumDomain, value);
                        }
                    }

                    // No children are loaded here, so the child list keeps whatever default
                    // EnumDomain gives it.
                    return enumDomain;
                }
                else {
                    // No matching row gives null, the same result as a missing path or a query
                    // error.
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }

    /**
     * 根据值编列ID查找值
     */
    @Override
    public EnumDomain getEnumDomainByFid(int id) {
        if(TextUtils.isEmpty(path))
            return null;
        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        try {
            mDatabase = SQLiteDatabase.openDatabase(path,
                    null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null != mDatabase) {
                mDatabase.enableWriteAheadLogging();
                // f_id is looked up without a dictionary filter, so the id alone selects the row.
                String sql_temp = "select * from " + TABLE_ENUMDOMAIN + " where f_id = ?";
                cursor = mDatabase.rawQuery(sql_temp, new String[]{String.valueOf(id)});

                // Only the first row is mapped; further rows with the same f_id would be ignored.
                if(cursor.moveToNext()) {
                    EnumDomain enumDomain = new EnumDomain();

                    Field[] fields = EnumDomain.class.getDeclaredFields();
                    if (fields.length == 0) {
                        return enumDomain;
                    }

                    for (Field field : fields) {
                        field.setAccessible(true);
                        TableField tableField = field.getAnnotation(TableField.class);
                        if (tableField != null) {
                            String column = tableField.fieldName();
                            Class<?> type = field.getType();
                            Object value = null;
                            if (type == int.class) {
                                value = cursor.getInt(cursor.getColumnIndex(column));
                            } else if (type == String.class) {
                                value = cursor.getString(cursor.getColumnIndex(column));
                            } else if(type == double.class){
                                value = cursor.getDouble(cursor.getColumnIndex(column));
                            }else{
                                continue;
                            }
                            field.set(enumDomain, value);
                        }
                    }

                    return enumDomain;
                }
                else {
                    // An unknown id returns null rather than an empty object.
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }

    /**
     * 查找枚举字典树
     */
    @Override
    public List<EnumDomain> getEnumDomainTrees(int dicno) {
        // Roots are the level-1 entries of the dictionary; if they cannot be read, the whole tree
        // result is null.
        List<EnumDomain> listRoot = getRootEnumDomains(dicno);
        if (null == listRoot) {
            return null;
        }

        for (EnumDomain enumDomain : listRoot) {

            // getChildEnumDomains recurses by itself, so this one call per root attaches that
            // root's entire subtree, not only its first level.
            List<EnumDomain> listChild = getChildEnumDomains(dicno, enumDomain.f_id);
            // A failed child query leaves this root without a new child list but keeps it in the
            // result, so a partial tree can be returned.
            if (null == listChild) {
                continue;
            }

            enumDomain.setChildEnumDomains(listChild);
        }

        // The roots are the same objects that were filled in place above, now carrying their
        // subtrees.
        return listRoot;
    }

    /**
     * 根据字典编号加载值
     */

    @Override
    public List<EnumDomain> getEnumDomains(int dicno) {
        if(TextUtils.isEmpty(path))
            return null;

        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        try {
            mDatabase = SQLiteDatabase.openDatabase(path,
                    null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null != mDatabase) {
                mDatabase.enableWriteAheadLogging();
                List<EnumDomain> listEnumDomain = new ArrayList<EnumDomain>();
                // Returns every entry of the dictionary at all levels as one flat list, ordered by
                // f_corder, with no parent-child links attached.
                String sql_temp = "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ? " + " order by f_corder ";

                cursor = mDatabase.rawQuery(sql_temp, new String[]{String.valueOf(dicno)});

                while (cursor.moveToNext()) {
                    EnumDomain enumDomain = new EnumDomain();

                    Field[] fields = EnumDomain.class.getDeclaredFields();
                    // Unlike the child loader, this mapping does not recurse, so each entry is
                    // read from its row alone.
                    if (fields.length != 0) {
                        for (Field field : fields) {
                            field.setAccessible(true);
                            TableField tableField = field.getAnnotation(TableField.class);
                            if (tableField != null) {
                                String column = tableField.fieldName();
                                Class<?> type = field.getType();
                                Object value = null;
                                if (type == int.class) {
                                    value = cursor.getInt(cursor.getColumnIndex(column));
                                } else if (type == String.class) {
                                    value = cursor.getString(cursor.getColumnIndex(column));
                                } else if(type == double.class){
                                    value = cursor.getDouble(cursor.getColumnIndex(column));
                                }else{
                                    continue;
                                }
                                field.set(enumDomain, value);
                            }
                        }
                    }

                    // An empty list is returned when the dictionary has no rows.
                    listEnumDomain.add(enumDomain);
                }

                return listEnumDomain;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }

    /**
     * 查找指定层级的字典值
     */
    @Override
    public List<EnumDomain> getEnumDomains(int dicno, int level) {
        // Level 0 is treated as "all levels" and delegates to the single-argument overload, which
        // also handles the empty-path check.
        if(level == 0)
            return getEnumDomains(dicno);

        if (TextUtils.isEmpty(path))
            return null;

        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        try {
            mDatabase = SQLiteDatabase.openDatabase(path,
                    null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null != mDatabase) {
                mDatabase.enableWriteAheadLogging();
                List<EnumDomain> listEnumDomain = new ArrayList<EnumDomain>();
                // The int level is written directly into the SQL text while dicno is bound as a
                // parameter; for example, dicno 3 and level 2 select level-2 entries of dictionary
                // 3 in f_corder order.
                String sql_temp = "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ? and f_level = " + level + " order by f_corder";

                cursor = mDatabase.rawQuery(sql_temp, new String[]{String.valueOf(dicno)});

                while (cursor.moveToNext()) {
                    EnumDomain enumDomain = new EnumDomain();

                    Field[] fields = EnumDomain.class.getDeclaredFields();
                    if (fields.length != 0) {
                        for (Field field : fields) {
                            field.setAccessible(true);
                            TableField tableField = field.getAnnotation(TableField.class);
                            if (tableField != null) {
                                String column = tableField.fieldName();
                                Class<?> type = field.getType();
                                Object value = null;
                                if (type == int.class) {
                                    value = cursor.getInt(cursor.getColumnIndex(column));
                                } else if (type == String.class) {
                                    value = cursor.getString(cursor.getColumnIndex(column));
                                } else if(type == double.class){
                                    value = cursor.getDouble(cursor.getColumnIndex(column));
                                }else{
                                    continue;
                                }
                                field.set(enumDomain, value);
                            }
                        }
                    }

                    // Entries are added flat; callers needing hierarchy must rebuild it from f_pid
                    // or use the tree methods.
                    listEnumDomain.add(enumDomain);
                }

                return listEnumDomain;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }

    /**
     * 查找指定层级以内的值编列
     */
    @Override
    public List<EnumDomain> getEnumDomains(int dicno, String maxLevel) {
        if (TextUtils.isEmpty(path))
            return null;

        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        try {
            mDatabase = SQLiteDatabase.openDatabase(path,
                    null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null != mDatabase) {
                mDatabase.enableWriteAheadLogging();
                List<EnumDomain> listEnumDomain = new ArrayList<EnumDomain>();
                // Selects all entries from the top level down to maxLevel inclusive, in f_corder
                // order rather than by hierarchy.
                String sql_temp = "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ? and f_level <= ? order by f_corder";
                // maxLevel is bound as a string argument; a null maxLevel makes binding throw,
                // which the catch turns into a null result.
                cursor = mDatabase.rawQuery(sql_temp, new String[]{String.valueOf(dicno), maxLevel});
                while (cursor.moveToNext()) {
                    EnumDomain enumDomain = new EnumDomain();

                    Field[] fields = EnumDomain.class.getDeclaredFields();
                    if (fields.length != 0) {
                        for (Field field : fields) {
                            field.setAccessible(true);
                            TableField tableField = field.getAnnotation(TableField.class);
                            if (tableField != null) {
                                String column = tableField.fieldName();
                                Class<?> type = field.getType();
                                Object value = null;
                                if (type == int.class) {
                                    value = cursor.getInt(cursor.getColumnIndex(column));
                                } else if (type == String.class) {
                                    value = cursor.getString(cursor.getColumnIndex(column));
                                } else if( type == double.class){
                                    value = cursor.getDouble(cursor.getColumnIndex(column));
                                }else{
                                    continue;
                                }
                                field.set(enumDomain, value);
                            }
                        }
                    }

                    // Parents and children appear in one list, interleaved according to f_corder.
                    listEnumDomain.add(enumDomain);
                }
                return listEnumDomain;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }

    /**
     * 获取查找最大层级
     */
    @Override
    public int getEnumMaxLevel(int dicno) {
        // Zero doubles as the "not initialised" result, so callers cannot tell it apart from a
        // dictionary with no rows.
        if (TextUtils.isEmpty(path))
            return 0;

        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        try {
            mDatabase = SQLiteDatabase.openDatabase(path,
                    null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null != mDatabase) {
                mDatabase.enableWriteAheadLogging();
                // Sorting f_level descending puts the maximum first; for example, stored levels 1,
                // 2, 3 and 2 make the first row 3.
                String sql_temp = "select f_level from " + TABLE_ENUMDOMAIN + " where f_dicno = ? order by f_level desc";
                cursor = mDatabase.rawQuery(sql_temp, new String[]{String.valueOf(dicno)});
                // Only the first row is read; the returned value is taken from it while the
                // finally block still closes cursor and database.
                if (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
        // Reached when the dictionary has no rows, so an empty dictionary and a failed query both
        // report level 0.
        return 0;
    }

    /**
     * 获取根节点
     */
    @Override
    public List<EnumDomain> getRootEnumDomains(int dicno) {
        if(TextUtils.isEmpty(path))
            return null;

        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        try {
            mDatabase = SQLiteDatabase.openDatabase(path,
                    null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null != mDatabase) {
                mDatabase.enableWriteAheadLogging();
                List<EnumDomain> listRoot = new ArrayList<EnumDomain>();
                // Roots are fixed at f_level 1 and ordered by f_code, the same ordering the child
                // loader uses for siblings.
                String sql_temp = "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ? and f_level = 1 order by f_code";

                cursor = mDatabase.rawQuery(sql_temp, new String[]{String.valueOf(dicno)});

                while (cursor.moveToNext()) {
                    EnumDomain enumDomain = new EnumDomain();

                    Field[] fields = EnumDomain.class.getDeclaredFields();
                    if (fields.length != 0) {
                        for (Field field : fields) {
                            field.setAccessible(true);
                            TableField tableField = field.getAnnotation(TableField.class);
                            if (tableField != null) {
                                String column = tableField.fieldName();
                                Class<?> type = field.getType();
                                Object value = null;
                                if (type == int.class) {
                                    value = cursor.getInt(cursor.getColumnIndex(column));
                                } else if (type == String.class) {
                                    value = cursor.getString(cursor.getColumnIndex(column));
                                } else if (type == double.class){
                                    value = cursor.getDouble(cursor.getColumnIndex(column));
                                }else {
                                    continue;
                                }
                                field.set(enumDomain, value);
                            }
                        }
                    }

                    // Roots are returned without children; getEnumDomainTrees attaches them
                    // afterwards.
                    listRoot.add(enumDomain);
                }
                return listRoot;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }
}
