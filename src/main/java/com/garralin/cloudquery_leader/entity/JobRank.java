package com.garralin.cloudquery_leader.entity;

/**
 * A job rank offered on the rank screen: its name and whether it is the one chosen.
 */
public class JobRank {
    private String name;
    private boolean sel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
