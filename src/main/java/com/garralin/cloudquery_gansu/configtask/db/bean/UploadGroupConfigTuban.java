/*
 * Named group of ConfigTaskTuban items; the setter keeps the given list reference, so later
 * changes to that list show through getTuben.
 */
package com.garralin.cloudquery_gansu.configtask.db.bean;

import java.util.List;

public class UploadGroupConfigTuban {
    private String name;
    private List<ConfigTaskTuban> tuben;

    public String getName() {
        return name;
    }

    public List<ConfigTaskTuban> getTuben() {
        return tuben;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTuben(List<ConfigTaskTuban> tuben) {
        this.tuben = tuben;
    }
}
