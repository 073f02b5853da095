/*
 * Serializable base that gives subclasses a public selected flag and a protected order value with
 * accessors.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import java.io.Serializable;

public class BizRoot implements Serializable {
    public boolean selected;
    protected int order;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
