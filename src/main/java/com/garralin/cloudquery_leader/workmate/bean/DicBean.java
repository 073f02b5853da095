package com.garralin.cloudquery_leader.workmate.bean;

import java.io.Serializable;

/**
 * One entry of a server dictionary (e.g. the report reasons): its id and the text shown for it.
 * Serializable because lists of entries travel in a Bundle and inside AppealBean.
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
