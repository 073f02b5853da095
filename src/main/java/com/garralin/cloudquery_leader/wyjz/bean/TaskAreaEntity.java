/*
 * Holds one survey area of a task: its task and area codes, a name, three per-user patch counts,
 * and a public list of Mission entries with a selection flag. The counts are stored as set, so
 * nothing keeps the surveyed and unsurveyed counts summing to myNum.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

import java.util.ArrayList;
import java.util.List;

public class TaskAreaEntity
{

    /**
     * Public and true by default, so a new area starts fully selected.
     */
    public boolean isAllChose = true;

    public List<Mission> listMission = new ArrayList<>();

    private String taskCode;
    private String areaCode;
    private String areaName;

    private int myYjzNum;//我的已调查斑块数量
    private int myWjzNum;//我的未调查斑块数量
    private int myNum;//个人任务查询斑块数量


    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public int getMyNum() {
        return myNum;
    }

    public int getMyWjzNum() {
        return myWjzNum;
    }

    public int getMyYjzNum() {
        return myYjzNum;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setMyNum(int myNum) {
        this.myNum = myNum;
    }

    public void setMyWjzNum(int myWjzNum) {
        this.myWjzNum = myWjzNum;
    }

    public void setMyYjzNum(int myYjzNum) {
        this.myYjzNum = myYjzNum;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }
}
