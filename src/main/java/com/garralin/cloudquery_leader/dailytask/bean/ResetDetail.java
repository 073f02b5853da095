/*
 * Holds a reset's description, reject time and remark as plain strings with getters and setters;
 * there is no validation, and every field starts as null.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 类描述：重置详细内容
 */
public class ResetDetail {
    private String description;
    private String rejectTime;
    private String remark;

    public String getDescription() {
        return description;
    }

    public String getRejectTime() {
        return rejectTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRejectTime(String rejectTime) {
        this.rejectTime = rejectTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
