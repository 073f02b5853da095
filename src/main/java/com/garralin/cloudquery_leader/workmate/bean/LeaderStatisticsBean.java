/*
 * Serializable statistics row identified by f_xzqdm and f_xzqmc, holding two integer counts and a
 * double, all set and read through plain accessors.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import java.io.Serializable;

public class LeaderStatisticsBean implements Serializable {
    private String f_xzqdm;
    private String f_xzqmc;
    private int count;//案件量
    private int tjcount;
    /**
     * tjl is stored as set; nothing here computes it from count or tjcount.
     */
    private double tjl;

    public int getCount() {
        return count;
    }

    public String getF_xzqdm() {
        return f_xzqdm;
    }

    public String getF_xzqmc() {
        return f_xzqmc;
    }

    public int getTjcount() {
        return tjcount;
    }

    public double getTjl() {
        return tjl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setF_xzqdm(String f_xzqdm) {
        this.f_xzqdm = f_xzqdm;
    }

    public void setF_xzqmc(String f_xzqmc) {
        this.f_xzqmc = f_xzqmc;
    }

    public void setTjcount(int tjcount) {
        this.tjcount = tjcount;
    }

    public void setTjl(double tjl) {
        this.tjl = tjl;
    }
}
