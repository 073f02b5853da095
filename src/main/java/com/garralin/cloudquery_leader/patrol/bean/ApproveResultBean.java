/*
 * Serializable result of handling one item: an id, a handler, a status string and a handleTime
 * long, each with a direct getter and setter.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class ApproveResultBean implements Serializable {
    /**
     * Held as a long and never converted here; it reads 0 until set.
     */
    private long handleTime;
    private String handler;
    private String id;
    private String status;

    public long getHandleTime() {
        return this.handleTime;
    }

    public String getHandler() {
        return this.handler;
    }

    public String getId() {
        return this.id;
    }

    public String getStatus() {
        return this.status;
    }

    public void setHandleTime(long handleTime) {
        this.handleTime = handleTime;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
