/*
 * Wraps a list of TaskPrj records in one data field; the setter keeps the given list reference
 * without copying it.
 */
package com.garralin.cloudquery_leader.dailytask.netbean;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;

import java.util.List;

public class TaskPrjListNetBean {
    private List<TaskPrj> data;

    public List<TaskPrj> getData() {
        return data;
    }

    public void setData(List<TaskPrj> data) {
        this.data = data;
    }
}
