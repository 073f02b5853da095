/*
 * Adds four integer counters to the base codes; all start at zero until set. These setters return
 * BizStatisticsBean, so in a chain the subclass setters must come first or the result needs a
 * cast.
 */
package com.mitavan.landcloud.module.bean;

import com.google.gson.Gson;

public class BizStatisticsBean extends BizBaseBean {
    /**
     * Plain ints cannot be null, so a count that was never set cannot be told apart from a real
     * zero.
     */
    private int bizCount, bizMine, bizDone, bizSubmit;

    public BizStatisticsBean setBizCount(int bizCount) {
        this.bizCount = bizCount;
        return this;
    }

    public BizStatisticsBean setBizMine(int bizMine) {
        this.bizMine = bizMine;
        return this;
    }

    public BizStatisticsBean setBizDone(int bizDone) {
        this.bizDone = bizDone;
        return this;
    }

    public BizStatisticsBean setBizSubmit(int bizSubmit) {
        this.bizSubmit = bizSubmit;
        return this;
    }

    public int getBizCount() {
        return bizCount;
    }

    public int getBizMine() {
        return bizMine;
    }

    public int getBizDone() {
        return bizDone;
    }

    public int getBizSubmit() {
        return bizSubmit;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
