/*
 * Holds one approval record as a plain mutable bean: string and int details of a step, plus two
 * lists, each reached through a matching getter and setter. No method checks or converts a value,
 * so whatever a caller or parser sets is read back unchanged, and every int field reads 0 until it
 * is set.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.util.ArrayList;
import java.util.List;

public class ApproveRecordBean {

    private String id;
    private String taskid;
    private String tbid;
    private int type;

    private int sjlx;

    private int nextstep;
    private String stepname;
    private int stepindex;
    private int approveUserId;
    private String approveUser;
    private int status;
    private int option;
    private String description;
    private String approveTime;
    private String remark;
    /**
     * Starts as an empty list, so getZzcl returns a non-null list for a fresh record; passing null
     * to setZzcl removes that default, and the getter then returns null.
     */
    private List<String> zzcl = new ArrayList<>();
    /**
     * Also starts empty; getMediaList hands back this same list, so adding to the returned list
     * changes the record itself rather than a copy.
     */
    private List<Media> mediaList = new ArrayList<>();


    public String getApproveTime() {
        return approveTime;
    }

    public String getApproveUser() {
        return approveUser;
    }

    public int getApproveUserId() {
        return approveUserId;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public List<Media> getMediaList() {
        return mediaList;
    }

    public int getNextstep() {
        return nextstep;
    }

    public int getOption() {
        return option;
    }

    public String getRemark() {
        return remark;
    }

    public int getSjlx() {
        return sjlx;
    }

    public int getStatus() {
        return status;
    }

    public int getStepindex() {
        return stepindex;
    }

    public String getStepname() {
        return stepname;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getTbid() {
        return tbid;
    }

    public int getType() {
        return type;
    }

    public List<String> getZzcl() {
        return zzcl;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public void setApproveUser(String approveUser) {
        this.approveUser = approveUser;
    }

    public void setApproveUserId(int approveUserId) {
        this.approveUserId = approveUserId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores the given reference as it is and drops the initial empty list, so later changes made
     * through the caller's list show up in this record.
     */
    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    public void setNextstep(int nextstep) {
        this.nextstep = nextstep;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSjlx(int sjlx) {
        this.sjlx = sjlx;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStepindex(int stepindex) {
        this.stepindex = stepindex;
    }

    public void setStepname(String stepname) {
        this.stepname = stepname;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setTbid(String tbid) {
        this.tbid = tbid;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Keeps the caller's list by reference, like setMediaList, and accepts null, which undoes the
     * empty-list default.
     */
    public void setZzcl(List<String> zzcl) {
        this.zzcl = zzcl;
    }

}
