/*
 * Adds a creation time and a name, both kept as plain strings, to the counters and codes it
 * inherits. Setters chain, and toString emits JSON that includes the inherited fields.
 */
package com.mitavan.landcloud.module.bean;

import com.google.gson.Gson;

public class BizBaseInfoBean extends BizStatisticsBean {
    private String createTime;
    private String name;

    public BizBaseInfoBean setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public BizBaseInfoBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
