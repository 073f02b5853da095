/*
 * Serializable base holding the task code, business code and user tag shared by the business
 * beans. Each setter returns this so calls can be chained, and toString renders the fields as JSON
 * through Gson.
 */
package com.mitavan.landcloud.module.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class BizBaseBean implements Serializable {
    private String taskCode;
    private String bizCode;
    private String userTag;

    public BizBaseBean setTaskCode(String taskCode) {
        this.taskCode = taskCode;
        return this;
    }

    public BizBaseBean setBizCode(String bizCode) {
        this.bizCode = bizCode;
        return this;
    }

    public BizBaseBean setUserTag(String userTag) {
        this.userTag = userTag;
        return this;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public String getBizCode() {
        return bizCode;
    }

    public String getUserTag() {
        return userTag;
    }

    @Override
    public String toString() {
        // Gson reads the runtime class and its superclasses, so a subclass instance would print
        // its own fields here as well.
        return new Gson().toJson(this);
    }
}
