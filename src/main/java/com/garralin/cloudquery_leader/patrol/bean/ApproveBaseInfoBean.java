/*
 * Serializable holder for three lists of ApproveBaseFieldBean entries plus a shape string, read
 * and written through plain getters and setters with no checks.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;
import java.util.List;

public class ApproveBaseInfoBean implements Serializable {
    private List<ApproveBaseFieldBean> jbxx;
    private String shape;
    private List<ApproveBaseFieldBean> tbInfo;
    private List<ApproveBaseFieldBean> wyxx;

    public List<ApproveBaseFieldBean> getJbxx() {
        return this.jbxx;
    }

    public String getShape() {
        return this.shape;
    }

    public List<ApproveBaseFieldBean> getTbInfo() {
        return this.tbInfo;
    }

    public List<ApproveBaseFieldBean> getWyxx() {
        return this.wyxx;
    }

    /**
     * Setters keep the list reference passed in and getters hand back that same list, so changes a
     * caller makes to it are seen by every later reader; a list never set stays null.
     */
    public void setJbxx(List<ApproveBaseFieldBean> jbxx) {
        this.jbxx = jbxx;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setTbInfo(List<ApproveBaseFieldBean> tbInfo) {
        this.tbInfo = tbInfo;
    }

    public void setWyxx(List<ApproveBaseFieldBean> wyxx) {
        this.wyxx = wyxx;
    }
}
