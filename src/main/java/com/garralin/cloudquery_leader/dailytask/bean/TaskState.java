/*
 * Pairs a status code with its display text and a selection flag, one entry per choice in a state
 * filter.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 状态过滤
 *
 */
public class TaskState {

    private int state;
    private String strState;
    private boolean isSel;

    public TaskState() {
        isSel = false;
    }

    /**
     * Nothing ties strState to state; callers pass matching pairs, e.g. TaskPrj.STATE_FINISH with
     * TaskPrj.STATE_FINISH_VALUE.
     */
    public TaskState(int state, String strState, boolean isSel) {
        this.state = state;
        this.strState = strState;
        this.isSel = isSel;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStrState() {
        return strState;
    }

    public void setStrState(String strState) {
        this.strState = strState;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }
}
