package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * Pairs one TaskLzgdPrj with one TaskLzgdTb; type tells which of them a list row shows.
 */
public class TaskLzgdBean {
    private TaskLzgdPrj prj;
    private TaskLzgdTb tb;
    private int type;

    public TaskLzgdPrj getPrj() {
        return prj;
    }

    public void setPrj(TaskLzgdPrj prj) {
        this.prj = prj;
    }

    public TaskLzgdTb getTb() {
        return tb;
    }

    public void setTb(TaskLzgdTb tb) {
        this.tb = tb;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
