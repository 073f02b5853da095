package com.garralin.cloudquery_leader.configtask.db.bean;

/**
 * One measured boundary edge of a plot: its name (e.g. "T1T2(米):") and its length in metres. The
 * lists of these are stored as JSON, so the property names are the stored keys.
 */
public class JZDMeasuerBean {

    private String name;
    private double length;

    public JZDMeasuerBean() {
    }

    public JZDMeasuerBean(String name, double length) {
        this.name = name;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }
}
