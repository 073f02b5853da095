package com.garralin.cloudquery_leader.gallery.bean;

/**
 * The server's answer for one uploaded object: the local id it was sent under (oldId) and the id
 * the server gave it (newId).
 */
public class OrgNetBackEntity {
    private String oldId;
    private String newId;

    public String getOldId() {
        return oldId;
    }

    public void setOldId(String oldId) {
        this.oldId = oldId;
    }

    public String getNewId() {
        return newId;
    }

    public void setNewId(String newId) {
        this.newId = newId;
    }
}
