/*
 * Serializable holder for two string lists, ytb and ytj, each null until its setter is called.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.io.Serializable;
import java.util.List;

public class TuBanStatusBean implements Serializable {

    private List<String> ytb;
    private List<String> ytj;

    public List<String> getYtb() {
        return ytb;
    }

    public List<String> getYtj() {
        return ytj;
    }

    public void setYtb(List<String> ytb) {
        this.ytb = ytb;
    }

    public void setYtj(List<String> ytj) {
        this.ytj = ytj;
    }
}
