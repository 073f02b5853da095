/*
 * One track point with longitude, latitude, batch, time string, submit status, distance and
 * accuracy, moved between the bean, a database row (ContentValues and Cursor) and a JSON object.
 * The row and the JSON use different key names, and each leaves some fields out: the row write
 * omits ID, and the JSON carries only the coordinates, time, distance and accuracy. Setters return
 * this for chaining.
 */
package com.mitavan.onemap.db.locus;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocusBean implements Serializable {
    /**
     * Both stay 0.0 unless set; the two-argument constructor sets only these two.
     */
    private double lon, lat;
    private String batch;//轨迹批次
    private String time;//轨迹时间
    /**
     * submitStatus starts at 0, and fillContentValues writes that 0 unless it is changed first.
     */
    private int id, submitStatus = 0;
    private double distance, locationAccuracy;

    public LocusBean() {
    }

    public LocusBean(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public LocusBean setLon(double lon) {
        this.lon = lon;
        return this;
    }

    public LocusBean setLat(double lat) {
        this.lat = lat;
        return this;
    }

    public LocusBean setBatch(String batch) {
        this.batch = batch;
        return this;
    }

    public LocusBean setTime(String time) {
        this.time = time;
        return this;
    }

    public LocusBean setId(int id) {
        this.id = id;
        return this;
    }

    public LocusBean setSubmitStatus(int submitStatus) {
        this.submitStatus = submitStatus;
        return this;
    }

    public LocusBean setDistance(double distance) {
        this.distance = distance;
        return this;
    }

    public LocusBean setLocationAccuracy(double locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
        return this;
    }

    /**
     * lon goes to LONGITUDE, lat to LATITUDE and time to CREATE_TIME; ID is not written, and a
     * null batch or time is put as SQL NULL.
     */
    public void fillContentValues(ContentValues values) {
        values.put("LONGITUDE", this.lon);
        values.put("LATITUDE", this.lat);
        values.put("CREATE_TIME", this.time);
        values.put("SUBMITSTATUS", this.submitStatus);
        values.put("BATCH", this.batch);
        values.put("DISTANCE", this.distance);
        values.put("LOCATION_ACCURACY", this.locationAccuracy);
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public String getBatch() {
        return batch;
    }

    public String getTime() {
        return time;
    }

    public int getId() {
        return id;
    }

    public int getSubmitStatus() {
        return submitStatus;
    }

    public double getDistance() {
        return distance;
    }

    public double getLocationAccuracy() {
        return locationAccuracy;
    }

    /**
     * Also reads ID, which the writer skips. A column missing from the cursor keeps the field's
     * current value, so a cursor with only LONGITUDE and LATITUDE updates just lon and lat. The
     * cursor must be on a row.
     */
    @SuppressLint("Range")
    public void loadFrom(Cursor cursor) {
        if (cursor.getColumnIndex("ID") >= 0) {
            this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        }
        if (cursor.getColumnIndex("LONGITUDE") >= 0) {
            this.lon = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
        }
        if (cursor.getColumnIndex("LATITUDE") >= 0) {
            this.lat = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
        }
        if (cursor.getColumnIndex("BATCH") >= 0) {
            this.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
        }
        if (cursor.getColumnIndex("CREATE_TIME") >= 0) {
            this.time = cursor.getString(cursor.getColumnIndex("CREATE_TIME"));
        }
        if (cursor.getColumnIndex("SUBMITSTATUS") >= 0) {
            this.submitStatus = cursor.getInt(cursor.getColumnIndex("SUBMITSTATUS"));
        }
        if (cursor.getColumnIndex("DISTANCE") >= 0) {
            this.distance = cursor.getDouble(cursor.getColumnIndex("DISTANCE"));
        }
        if (cursor.getColumnIndex("LOCATION_ACCURACY") >= 0) {
            this.locationAccuracy = cursor.getDouble(cursor.getColumnIndex("LOCATION_ACCURACY"));
        }
    }

    /**
     * lon is keyed X and lat Y, and the time key is spelled RrcordTime, so anything reading this
     * object must use that spelling. A null time removes the key instead of storing null, and a
     * NaN or infinite number makes put throw JSONException.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("X", this.lon);
        object.put("Y", this.lat);
        object.put("RrcordTime", this.time);
        object.put("distance", this.distance);
        object.put("locationAccuracy", this.locationAccuracy);
        return object;
    }

    /**
     * The debug text leaves out id and submitStatus.
     */
    @Override
    public String toString() {
        return "LocusBean{" +
                "lon=" + lon +
                ", lat=" + lat +
                ", time='" + time + '\'' +
                ", batch='" + batch + '\'' +
                ", distance=" + distance +
                ", locationAccuracy=" + locationAccuracy +
                '}';
    }
}
