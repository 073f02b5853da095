/*
 * Holds one service node as data: its id, name, region code and the CloudQueryItem list it offers,
 * with plain getters and setters. The ip field has no accessor and is read only by toString.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.List;

public class CloudNode {
    private String id;
    private String name;

    private String regioncode;
    private String ip;

    /**
     * Not initialised, so getItems returns null until setItems runs.
     */
    private List<CloudQueryItem> items;

    public String getId() {
        return id;
    }

    public List<CloudQueryItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public String getRegioncode() {
        return regioncode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItems(List<CloudQueryItem> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegioncode(String regioncode) {
        this.regioncode = regioncode;
    }

    @Override
    public String toString() {
        return "CloudNode{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", regioncode='" + regioncode + '\'' +
                ", ip='" + ip + '\'' +
                ", items=" + items +
                '}';
    }
}
