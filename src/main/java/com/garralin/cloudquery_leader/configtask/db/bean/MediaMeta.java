package com.garralin.cloudquery_leader.configtask.db.bean;

/**
 * One item of a certificate's details (its name, e.g. 证书编号, and the value filled in for it);
 * kept as JSON in the parcel's f_zsxx field.
 */
public class MediaMeta {

    private String name;
    private String value;

    public MediaMeta() {
    }

    public MediaMeta(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
