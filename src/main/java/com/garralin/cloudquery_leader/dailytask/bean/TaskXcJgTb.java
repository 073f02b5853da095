/*
 * Adds three string fields to Gallery behind pass-through getters and setters; values, including
 * null, are stored exactly as given, and nothing here checks them against one another.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;

/**
 * 巡查监管图斑数据
 *
 */
public class TaskXcJgTb extends Gallery {
    private String wyjg;
    private String wylx;
    private String wyjl;

    public String getWyjg() {
        return wyjg;
    }

    public String getWyjl() {
        return wyjl;
    }

    public String getWylx() {
        return wylx;
    }

    public void setWyjg(String wyjg) {
        this.wyjg = wyjg;
    }

    public void setWyjl(String wyjl) {
        this.wyjl = wyjl;
    }

    public void setWylx(String wylx) {
        this.wylx = wylx;
    }
}
