/*
 * Extends Gallery with assignment details and a set of judgment results, all Strings behind
 * pass-through getters and setters that store values unchecked.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;

public class TaskXfjbTb extends Gallery {
    // 指派人id
    private String assignerId;
    // 绑定人ID
    private String userid;
    //创建时间
    private String buildtime;

    /**
     * Three results but only two descriptions: judgeResultImage has no matching description field.
     */
    private String judgeResultOutside; // 户外判定结果
    private String judgeResultImage; // 图片判定结果
    private String judgeResultInside; // 室内判定结果
    private String judgeDescOutside; // 户外判定描述
    private String judgeDescInside; // 室内判定描述

    /**
     * Getters run alphabetically, then setters in the same order.
     */
    public String getAssignerId() {
        return assignerId;
    }

    public String getBuildtime() {
        return buildtime;
    }

    public String getJudgeDescInside() {
        return judgeDescInside;
    }

    public String getJudgeDescOutside() {
        return judgeDescOutside;
    }

    public String getJudgeResultImage() {
        return judgeResultImage;
    }

    public String getJudgeResultInside() {
        return judgeResultInside;
    }

    public String getJudgeResultOutside() {
        return judgeResultOutside;
    }

    public String getUserid() {
        return userid;
    }

    public void setAssignerId(String assignerId) {
        this.assignerId = assignerId;
    }

    public void setBuildtime(String buildtime) {
        this.buildtime = buildtime;
    }

    public void setJudgeDescInside(String judgeDescInside) {
        this.judgeDescInside = judgeDescInside;
    }

    public void setJudgeDescOutside(String judgeDescOutside) {
        this.judgeDescOutside = judgeDescOutside;
    }

    public void setJudgeResultImage(String judgeResultImage) {
        this.judgeResultImage = judgeResultImage;
    }

    public void setJudgeResultInside(String judgeResultInside) {
        this.judgeResultInside = judgeResultInside;
    }

    public void setJudgeResultOutside(String judgeResultOutside) {
        this.judgeResultOutside = judgeResultOutside;
    }

    public void setUserid(String userid) {
        this.userid = userid;

    }
}
