/*
 * Serializable summary of one task period, holding a name, start and end times as strings, week
 * and year ints, a double progress and int counts, all behind direct getters and setters.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class PatrolTaskNetBean implements Serializable {
    /**
     * starttime and endtime stay unparsed strings, so their format is whatever the producer sent,
     * and comparing or ordering them needs parsing elsewhere.
     */
    private String endtime;
    /**
     * Stored as given with no clamping, so nothing here keeps it inside a range such as 0 to 1 or
     * 0 to 100.
     */
    private double progress;
    private int reject;
    private int signNum;
    private String starttime;
    private int taskNum;
    private String taskname;
    /**
     * week and year are separate ints with no check that they form a valid pair; both read 0 when
     * unset.
     */
    private int week;
    private int year;
    private int zeroReport;

    public String getEndtime() {
        return this.endtime;
    }

    public double getProgress() {
        return this.progress;
    }

    public int getReject() {
        return this.reject;
    }

    public int getSignNum() {
        return this.signNum;
    }

    public String getStarttime() {
        return this.starttime;
    }

    public int getTaskNum() {
        return this.taskNum;
    }

    public String getTaskname() {
        return this.taskname;
    }

    public int getWeek() {
        return this.week;
    }

    public int getYear() {
        return this.year;
    }

    public int getZeroReport() {
        return this.zeroReport;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setReject(int reject) {
        this.reject = reject;
    }

    public void setSignNum(int signNum) {
        this.signNum = signNum;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setZeroReport(int zeroReport) {
        this.zeroReport = zeroReport;
    }
}
