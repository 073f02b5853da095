/*
 * Holds one snapshot of the aircraft's position and attitude, filled from a JSON string by parse.
 * parse returns either a complete object or null, never a partly filled one.
 */
package app.uav;

import org.json.JSONObject;

/**
 * 当前飞行状态存储类
 */
public class FlightState {

    //--- 飞机状态变量 --------------------------------------
    private double longitude;
    private double latitude;
    private int pitch;
    private int yaw;
    private int status;
    private double height;


    /**
     * 解析飞行状态JSON字符串,解析失败返回null
     */
    public static FlightState parse(String rsp) {
        // longitude, latitude, pitch and yaw are required, and a missing or non-numeric value
        // throws, which makes the result null. getInt truncates a number, so a pitch of 12.7 is
        // stored as 12. status is always set to 0.
        FlightState info;
        try {
            JSONObject flight = new JSONObject(rsp);
            info = new FlightState();
            info.setLongitude(flight.getDouble("longitude"));
            info.setLatitude(flight.getDouble("latitude"));
            info.setPitch(flight.getInt("pitch"));
            info.setYaw(flight.getInt("yaw"));
            // optDouble gives NaN when height is absent, so a snapshot without height parses
            // successfully with a NaN height.
            info.setHeight(flight.optDouble("height"));
            info.setStatus(0);
        } catch (Exception ex) {
            info = null;
        }
        return info;
    }


    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }


    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setYaw(int yaw) {
        this.yaw = yaw;
    }

    public int getPitch() {
        return pitch;
    }

    public int getYaw() {
        return yaw;
    }

}
