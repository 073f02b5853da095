/*
 * Wraps a list of TaskBiz records in one data field; the setter keeps the given list reference
 * without copying it.
 */
package com.garralin.cloudquery_leader.dailytask.netbean;

import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;

import java.util.List;

public class TaskBizListNetBean {
    private List<TaskBiz> data;

    public List<TaskBiz> getData() {
        return data;
    }

    public void setData(List<TaskBiz> data) {
        this.data = data;
    }
}
