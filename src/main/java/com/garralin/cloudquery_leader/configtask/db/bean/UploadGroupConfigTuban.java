/*
 * Mutable holder pairing a name and a config text with a list of ConfigTaskTuban items; every
 * field starts null until its setter is called.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class UploadGroupConfigTuban {
    private String name;
    private String configInfo;
    private List<ConfigTaskTuban> tuben;

    public UploadGroupConfigTuban() {
    }

    public String getConfigInfo() {
        return configInfo;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<ConfigTaskTuban> getTuben() {
        return tuben;
    }

    public void setConfigInfo(String configInfo) {
        this.configInfo = configInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTuben(List<ConfigTaskTuban> tuben) {
        this.tuben = tuben;
    }
}
