package com.garralin.cloudquery_leader.entity;

import java.io.Serializable;

/**
 * A picture attached to a record, by its address.
 */
public class AttchBean implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
