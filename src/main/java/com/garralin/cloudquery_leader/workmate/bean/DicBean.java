package com.garralin.cloudquery_leader.workmate.bean;

import java.io.Serializable;

/**
 * One entry of a server dictionary (getTreeEnumByKey), e.g. a report reason: its id is what is
 * submitted, its text what is shown. Serializable because AppealBean and PersonAppealActivity's
 * Bundle carry it.
 */
public class DicBean implements Serializable {
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
