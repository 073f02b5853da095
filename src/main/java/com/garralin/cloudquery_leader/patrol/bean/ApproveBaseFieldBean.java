package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

/**
 * One named field of a parcel under approval (the jbxx / tbInfo / wyxx lists of
 * ApproveBaseInfoBean): the field's name and its value as text.
 */
public class ApproveBaseFieldBean implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
