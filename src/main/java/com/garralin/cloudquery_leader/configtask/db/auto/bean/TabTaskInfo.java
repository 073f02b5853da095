/*
 * Groups a table's name and id with its TaskField list and TaskGroupInfo list as public fields,
 * along with a subCode string.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

import java.util.List;

public class TabTaskInfo {
    /**
     * 表名
     */
    public String tabName;
    /**
     * 表id
     */
    public String f_id;
    /**
     * 字段
     */
    public List<TaskField> fields;
    /**
     * 信息组
     */
    public List<TaskGroupInfo> infos;

    public String subCode;
}
