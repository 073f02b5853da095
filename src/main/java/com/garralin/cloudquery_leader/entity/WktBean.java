/*
 * Serializable holder for a wkt string, an xmmc label and a point string, with a helper that
 * parses the point into a MapPos.
 */
package com.garralin.cloudquery_leader.entity;

import android.text.TextUtils;

import com.garralin.mobile.core.MapPos;

import java.io.Serializable;

public class WktBean implements Serializable {


    private String wkt;
    private String xmmc;
    private String point;

    public String getPoint() {
        return point;
    }

    /**
     * Takes the text between the first "(" and the first ")" and splits it on single spaces, so
     * "POINT (120.5 30.2)" gives MapPos(120.5, 30.2). A null or empty point returns null. A point
     * with no ")" makes substring throw, and a doubled space gives an empty token that parseDouble
     * rejects.
     */
    public MapPos getTextPoint(){
        if(TextUtils.isEmpty(point)){
            return null;
        }
        String substring = point.substring(point.indexOf("(")+1, point.indexOf(")"));
        return new MapPos(Double.parseDouble(substring.split(" ")[0]),Double.parseDouble(substring.split(" ")[1]));
    }

    public String getWkt() {
        return wkt;
    }

    public String getXmmc() {
        return xmmc;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    @Override
    public String toString() {
        return "WktBean{" +
                "wkt='" + wkt + '\'' +
                ", xmmc='" + xmmc + '\'' +
                ", point='" + point + '\'' +
                '}';
    }
}
