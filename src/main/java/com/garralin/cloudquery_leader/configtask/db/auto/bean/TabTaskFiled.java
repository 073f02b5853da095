/*
 * Holds the same TaskField and TaskGroupInfo pair as TabTaskField, but has no copy method.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

public class TabTaskFiled {
    public TaskField taskField;
    public TaskGroupInfo groupInfo;
}
