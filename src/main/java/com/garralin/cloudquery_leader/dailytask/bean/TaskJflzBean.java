/*
 * Pairs one TaskJflzPrj with one TaskJflzFw and an int type, all plain mutable fields with no
 * checks; prj and tb may be null, and type defaults to 0.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class TaskJflzBean {
    private TaskJflzPrj prj;
    private TaskJflzFw tb;

    private int type;

    public TaskJflzPrj getPrj() {
        return prj;
    }

    public TaskJflzFw getTb() {
        return tb;
    }

    public int getType() {
        return type;
    }

    public void setPrj(TaskJflzPrj prj) {
        this.prj = prj;
    }

    public void setTb(TaskJflzFw tb) {
        this.tb = tb;
    }

    public void setType(int type) {
        this.type = type;
    }
}
