/*
 * Mutable pair of a batch string and a selection flag: the constructor sets both, and the setters
 * change either one later.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class BatchFilterBean {
    private String batch;
    private boolean isSelect;
    public BatchFilterBean(String batch,  boolean isSelect) {
        this.batch = batch;
        this.isSelect = isSelect;
    }

    public String getBatch() {
        return batch;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
