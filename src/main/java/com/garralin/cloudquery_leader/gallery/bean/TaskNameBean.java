package com.garralin.cloudquery_leader.gallery.bean;

/**
 * A task name offered in the task filters of the snap lists, with whether it is chosen. Task id and
 * type are known only for names that come from a task layer.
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
