package com.garralin.cloudquery_leader.gallery.bean;

/**
 * A task name offered in a pick list, with whether it is picked. Names read from the local
 * database carry no id or type.
 */
public class TaskNameBean {
    private boolean select;
    private String taskName;
    private String taskId;
    private int taskType;

    public TaskNameBean(boolean select, String taskName) {
        this.select = select;
        this.taskName = taskName;
    }

    public TaskNameBean(boolean select, String taskName, String taskId, int taskType) {
        this(select, taskName);
        this.taskId = taskId;
        this.taskType = taskType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getTaskType() {
        return taskType;
    }
}
