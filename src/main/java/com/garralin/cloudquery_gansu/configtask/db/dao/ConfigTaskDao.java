/*
 * Reads task metadata rows and the fields of a named table into caller-chosen classes, and copies
 * the database file to destDbPath with a buffer for error text.
 */
package com.garralin.cloudquery_gansu.configtask.db.dao;

import java.util.List;

public interface ConfigTaskDao {

    public static final String TABLE_TASK_INFO = "table_info";
    public static final String TABLE_TASK_FIELD = "task_fields";

    public <T>List<T> getConfigTaskInfos(Class<T> classz);
    public <P>List<P> getTaskFieldsByTableName(Class<P> classz, String tablename);
    boolean copyDbFileAndRename(String destDbPath, StringBuffer errorInfo);
}
