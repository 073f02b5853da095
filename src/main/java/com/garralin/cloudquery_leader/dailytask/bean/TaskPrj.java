/*
 * Base project record for task types such as TaskWjbsPrj and TaskXcJgPrj: it stores identity,
 * counts, status codes and selection flags behind plain accessors, and adds three pieces of logic.
 * getStateStr turns a status code into its display label, canAddTb derives permission from bizId,
 * and isEditable answers false for every input. It is Serializable, and every field shown is a
 * String or primitive, so subclasses that add only such fields stay serializable.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import java.io.Serializable;

/**
 * 任务项目信息基类
 */
public class TaskPrj implements Serializable {

    /**
     * equals and hashCode are not overridden, so two instances with the same id count as different
     * objects in sets and maps.
     */
    private String id;
    // 任务项目名称
    private String prjName;
    // 任务项目编号
    private String prjNum;
    // 图斑数量
    private int tbNum;
    // 未调查图斑数量
    private int tbNumWdc;
    // 任务状态
    private int state;
    // 是否修改了图形
    private int changeshape;
    private int tjState;
    //下发人id
    private String fromId;
    /**
     * The ORI_ constants supply the values 1 and 2; an unset ori is 0, which matches neither, and
     * setOri accepts any int.
     */
    private int ori;
    private String createTime;
    private String assignTime;
    private String area;
    private String area1;
    private String bizId;
    private String userid;
    private boolean isMyTask = false;
    private String galleryId;
    private boolean canDelete;
    private boolean isSelect;

    private int droneState = 0; // 无人机下载状态
    private long droneTime = 0;

    /**
     * True only when bizId is non-null and not exactly "1": null gives false, "1" gives false, "2"
     * gives true, and " 1" gives true because the comparison is exact.
     */
    public boolean canAddTb() {
        if (bizId != null && !bizId.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Codes stored in state; getStateStr labels 0, 1 and 2, while STATE_ALL (9) has no label.
     */
    public static final int STATE_NOT_START = 0;
    public static final int STATE_IN_PROCESS = 1;
    public static final int STATE_FINISH = 2;
    public static final int STATE_ALL = 9;

    public static final int ORI_XJXZ = 1;
    public static final int ORI_GJXF = 2;

    public static final String STATE_NOT_START_VALUE = "未调查";
    public static final String STATE_IN_PROCESS_VALUE = "调查中";
    public static final String STATE_FINISH_VALUE = "已完成";

    /**
     * Switch over the STATE_ constants; any other code, such as 9 or -1, returns an empty string
     * rather than null, so the result can be shown without a null check.
     */
    public static String getStateStr(int state) {
        switch (state) {
            case STATE_NOT_START:
                return TaskPrj.STATE_NOT_START_VALUE;
            case STATE_IN_PROCESS:
                return TaskPrj.STATE_IN_PROCESS_VALUE;
            case STATE_FINISH:
                return TaskPrj.STATE_FINISH_VALUE;
            default:
                return "";
        }
    }

    /**
     * Leaves every field at its default, so state is 0, which equals STATE_NOT_START.
     */
    public TaskPrj() {
    }

    /**
     * 返回项目是否可编辑，目前始终不可编辑
     */
    public boolean isEditable(String filterUserid) {
        return false;
    }

    public String getAssignTime() {
        return assignTime;
    }

    public void setAssignTime(String assignTime) {
        this.assignTime = assignTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrjName() {
        return prjName;
    }

    public void setPrjName(String prjName) {
        this.prjName = prjName;
    }

    public String getPrjNum() {
        return prjNum;
    }

    public void setPrjNum(String prjNum) {
        this.prjNum = prjNum;
    }

    public int getTbNum() {
        return tbNum;
    }

    public void setTbNum(int tbNum) {
        this.tbNum = tbNum;
    }

    public int getTbNumWdc() {
        return tbNumWdc;
    }

    public void setTbNumWdc(int tbNumWdc) {
        this.tbNumWdc = tbNumWdc;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getChangeshape() {
        return changeshape;
    }

    public void setChangeshape(int changeshape) {
        this.changeshape = changeshape;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public int getOri() {
        return ori;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public int getTjState() {
        return tjState;
    }

    public void setTjState(int tjState) {
        this.tjState = tjState;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean isMyTask() {
        return isMyTask;
    }

    public void setMyTask(boolean myTask) {
        isMyTask = myTask;
    }

    public String getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    /**
     * Returns the stored flag only; unlike canAddTb, nothing is derived from other fields.
     */
    public boolean canDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public String getArea1() {
        return area1;
    }

    public void setArea1(String area1) {
        this.area1 = area1;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getDroneState() {
        return droneState;
    }

    public void setDroneState(int droneState) {
        this.droneState = droneState;
    }

    public long getDroneTime() {
        return droneTime;
    }

    public void setDroneTime(long droneTime) {
        this.droneTime = droneTime;
    }
}
