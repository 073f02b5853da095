/*
 * Contract for reading config task records into a caller-chosen class, writing JSON into a table
 * info field, and copying the database file under a new path; the constants hold table names.
 */
package com.garralin.cloudquery_leader.configtask.db.dao;

import java.util.List;

public interface ConfigTaskDao {

    public static final String TABLE_TASK_GROUP = "tbtsk_group";

    public static final String TABLE_TASK_INFO = "table_info";

    public static final String TABLE_TASK_FIELD = "task_fields";

    /**
     * The Class argument fixes the element type of the returned list.
     */
    public <T> List<T> getConfigTaskInfos(Class<T> type);

    public <T> List<T> getAllConfigTaskInfos(Class<T> type);

    public <P> List<P> getTaskFieldsByTableName(Class<P> type,String layername);

    void updateTableInfo(String tbname,String field,String json);

    boolean copyDbFileAndRename(String pathName,StringBuffer trace);

}
