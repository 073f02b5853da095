package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One administrative region (work area) of a task: its code, name, level (1 province ... 4 town,
 * 5 village) and parent code, the box and centre the map zooms to, the child regions below it in
 * the area tree, whether the user picked it in a filter, and whether the user may work in it
 * (1 yes, 0 may apply, as the server reports it).
 */
public class RegionEntity {

    private String code;
    private String name;
    private int level;
    private String pcode;
    private boolean chosen;
    private int hasPermission;
    private double lon;
    private double lat;
    private double xmin;
    private double ymin;
    private double xmax;
    private double ymax;
    private List<RegionEntity> regionEntityList = new ArrayList<>(); // the tree builders add children to it

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public int hasPermission() {
        return hasPermission;
    }

    public void setHasPermission(int hasPermission) {
        this.hasPermission = hasPermission;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getXmin() {
        return xmin;
    }

    public void setXmin(double xmin) {
        this.xmin = xmin;
    }

    public double getYmin() {
        return ymin;
    }

    public void setYmin(double ymin) {
        this.ymin = ymin;
    }

    public double getXmax() {
        return xmax;
    }

    public void setXmax(double xmax) {
        this.xmax = xmax;
    }

    public double getYmax() {
        return ymax;
    }

    public void setYmax(double ymax) {
        this.ymax = ymax;
    }

    public List<RegionEntity> getRegionEntityList() {
        return regionEntityList;
    }

    public void setRegionEntityList(List<RegionEntity> regionEntityList) {
        this.regionEntityList = regionEntityList;
    }
}
