/*
 * Carries one message detail: a task business id and name, a table name and id, the message
 * content, and a list of data ids. It is a plain holder whose setters store values as given,
 * keeping the dataIds list by reference.
 */
package com.garralin.cloudquery_leader.entity;

import java.util.List;

public class GwMassageDetail {
    private String taskBizId;
    private String tableName;
    private String tableId;
    private String taskBizName;
    private String content;
    /**
     * Null until setDataIds is called. Callers must tell a null list apart from an empty one.
     */
    private List<String> dataIds;

    public String getContent() {
        return content;
    }

    public List<String> getDataIds() {
        return dataIds;
    }

    public String getTableId() {
        return tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTaskBizId() {
        return taskBizId;
    }

    public String getTaskBizName() {
        return taskBizName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDataIds(List<String> dataIds) {
        this.dataIds = dataIds;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setTaskBizId(String taskBizId) {
        this.taskBizId = taskBizId;
    }

    public void setTaskBizName(String taskBizName) {
        this.taskBizName = taskBizName;
    }
}
