/*
 * Serializable set of six int case totals, each read and written directly with no arithmetic
 * between them.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class PatrolStatisticsNumBean implements Serializable {
    /**
     * Every counter is an int starting at 0, so a total missing from the input looks the same as a
     * real zero.
     */
    private int dxhCaseTotalNum;
    /**
     * inspectedCaseTotalNum is not computed from the other five counters here; each value is only
     * what its setter last stored, so any sum check belongs to the caller.
     */
    private int inspectedCaseTotalNum;
    private int yczCaseTotalNum;
    private int ytsCaseTotalNum;
    private int yxhCaseTotalNum;
    private int yzzCaseTotalNum;

    public int getDxhCaseTotalNum() {
        return this.dxhCaseTotalNum;
    }

    public int getInspectedCaseTotalNum() {
        return this.inspectedCaseTotalNum;
    }

    public int getYczCaseTotalNum() {
        return this.yczCaseTotalNum;
    }

    public int getYtsCaseTotalNum() {
        return this.ytsCaseTotalNum;
    }

    public int getYxhCaseTotalNum() {
        return this.yxhCaseTotalNum;
    }

    public int getYzzCaseTotalNum() {
        return this.yzzCaseTotalNum;
    }

    public void setDxhCaseTotalNum(int dxhCaseTotalNum) {
        this.dxhCaseTotalNum = dxhCaseTotalNum;
    }

    public void setInspectedCaseTotalNum(int inspectedCaseTotalNum) {
        this.inspectedCaseTotalNum = inspectedCaseTotalNum;
    }

    public void setYczCaseTotalNum(int yczCaseTotalNum) {
        this.yczCaseTotalNum = yczCaseTotalNum;
    }

    public void setYtsCaseTotalNum(int ytsCaseTotalNum) {
        this.ytsCaseTotalNum = ytsCaseTotalNum;
    }

    public void setYxhCaseTotalNum(int yxhCaseTotalNum) {
        this.yxhCaseTotalNum = yxhCaseTotalNum;
    }

    public void setYzzCaseTotalNum(int yzzCaseTotalNum) {
        this.yzzCaseTotalNum = yzzCaseTotalNum;
    }
}
