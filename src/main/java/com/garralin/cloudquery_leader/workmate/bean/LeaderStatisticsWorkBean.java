/*
 * Serializable statistics row shaped like LeaderStatisticsBean but keyed by a single name instead
 * of f_xzqdm and f_xzqmc. count, tjcount and tjl are stored as given, and none is derived from
 * another.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import java.io.Serializable;

public class LeaderStatisticsWorkBean implements Serializable {
    private String name;
    private int count;
    private int tjcount;
    private double tjl;

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setTjcount(int tjcount) {
        this.tjcount = tjcount;
    }

    public void setTjl(double tjl) {
        this.tjl = tjl;
    }
}
