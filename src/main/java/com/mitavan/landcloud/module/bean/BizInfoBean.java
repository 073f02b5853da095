/*
 * Business info node that adds a level, a domain, a has-child flag and a list of children to the
 * inherited name, time, counters and codes. Children are typed as the base info bean, so nested
 * entries carry no level, domain or children of their own.
 */
package com.mitavan.landcloud.module.bean;

import com.google.gson.Gson;

import java.util.List;

public class BizInfoBean extends BizBaseInfoBean {
    private String level;
    private String domain;
    private boolean hasChild;
    private List<BizBaseInfoBean> children;

    public BizInfoBean setLevel(String level) {
        this.level = level;
        return this;
    }

    public BizInfoBean setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public BizInfoBean setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
        return this;
    }

    /**
     * Keeps the given list reference; hasChild is a separate field and is not updated from this
     * list, so a null or empty list leaves the flag as it was.
     */
    public BizInfoBean setChildren(List<BizBaseInfoBean> children) {
        this.children = children;
        return this;
    }


    public String getLevel() {
        return level;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public List<BizBaseInfoBean> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
