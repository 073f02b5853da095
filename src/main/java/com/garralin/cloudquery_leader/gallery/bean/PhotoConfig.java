/*
 * Holds eight numeric limits as four min/max pairs named for area, drone, photo and video, all
 * starting at zero. Setters store values as given, so a min larger than its max is kept unchanged.
 */
package com.garralin.cloudquery_leader.gallery.bean;

public class PhotoConfig {

    /**
     * Only the area pair uses double; the other six limits are int, so only area can hold a
     * fractional limit.
     */
    private double areamax;
    private double areamin;
    private int dronemax;
    private int dronemin;
    private int photomax;
    private int photomin;
    private int videomax;
    private int videomin;

    public double getAreamax() {
        return areamax;
    }

    public double getAreamin() {
        return areamin;
    }

    public int getDronemax() {
        return dronemax;
    }

    public int getDronemin() {
        return dronemin;
    }

    public int getPhotomax() {
        return photomax;
    }

    public int getPhotomin() {
        return photomin;
    }

    public int getVideomax() {
        return videomax;
    }

    public int getVideomin() {
        return videomin;
    }

    public void setAreamax(double areamax) {
        this.areamax = areamax;
    }

    public void setAreamin(double areamin) {
        this.areamin = areamin;
    }

    public void setDronemax(int dronemax) {
        this.dronemax = dronemax;
    }

    public void setDronemin(int dronemin) {
        this.dronemin = dronemin;
    }

    public void setPhotomax(int photomax) {
        this.photomax = photomax;
    }

    public void setPhotomin(int photomin) {
        this.photomin = photomin;
    }

    public void setVideomax(int videomax) {
        this.videomax = videomax;
    }

    public void setVideomin(int videomin) {
        this.videomin = videomin;
    }
}
