package com.garralin.cloudquery_leader.gallery.bean;

/**
 * The server id (newId) given to a gallery that was uploaded under its local id (oldId).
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
