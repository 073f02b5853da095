/*
 * Holds one survey task as plain mutable data: identifying strings, start, end, load and submit
 * times kept as strings, the list of area entries under the task, and two per-user patch counts,
 * plus a list expand state that starts as COLLAPSE. Getters and setters only store and return
 * fields, so nothing checks the format of the times or that the two counts agree.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

import java.util.List;

public class Task {
    /**
     * Null until setTaskAreaMissionList is called; the setter keeps the caller's list object, so
     * later changes to that list show through the getter.
     */
    private List<TaskAreaEntity> taskAreaMissionList;//任务下的调查区域数据列表
    private String code;
    private String loadTime; //加载时间
    private String endTime;//结束时间
    private String submitTime;//提交时间
    private String name;
    private String startTime;
    private String taskRequirement;
    private String curAreaCode;
    /**
     * Starts collapsed, so a new task reports COLLAPSE until setExpandState changes it.
     */
    private ExpandState expandState = ExpandState.COLLAPSE;
    private int myYjzNum;//我的已调查斑块数量
    private int myTotalNum;//我的总斑块数量

    public String getCode() {
        return code;
    }

    public String getCurAreaCode() {
        return curAreaCode;
    }

    public String getEndTime() {
        return endTime;
    }

    public ExpandState getExpandState() {
        return expandState;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public int getMyTotalNum() {
        return myTotalNum;
    }

    public int getMyYjzNum() {
        return myYjzNum;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public List<TaskAreaEntity> getTaskAreaMissionList() {
        return taskAreaMissionList;
    }

    public String getTaskRequirement() {
        return taskRequirement;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurAreaCode(String curAreaCode) {
        this.curAreaCode = curAreaCode;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExpandState(ExpandState expandState) {
        this.expandState = expandState;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public void setMyTotalNum(int myTotalNum) {
        this.myTotalNum = myTotalNum;
    }

    public void setMyYjzNum(int myYjzNum) {
        this.myYjzNum = myYjzNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public void setTaskAreaMissionList(List<TaskAreaEntity> taskAreaMissionList) {
        this.taskAreaMissionList = taskAreaMissionList;
    }

    public void setTaskRequirement(String taskRequirement) {
        this.taskRequirement = taskRequirement;
    }

    /**
     * Nested enum, reachable as Task.ExpandState; the semicolon after its closing brace is an
     * empty member declaration and has no effect.
     */
    public enum ExpandState {
        NONE,
        EXPAND,
        COLLAPSE
    };
}
