/*
 * Holds one location and orientation record (longitude, latitude, height, azimuth, yaw, pitch,
 * roll and fix details) and converts it to and from org.json objects and Android Parcels.
 * jsonToLocation and jsonToLocations parse text through jsonToFiveParams, which maps keys x and y
 * to lon and lat, and locationToJson and locationsToJson turn records back into JSON. The JSON
 * form and the Parcel form each carry a different subset of the fields. A record passed through
 * one of them can come back with other fields at their default values.
 */
package com.mitavan.zxjg.common.business.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiveParams implements Parcelable, Cloneable {
    protected double lon;//经度
    protected double lat;//纬度
    /**
     * Angles are kept as short, and JSON input is cast to it, so a yaw of 40000 becomes -25536.
     */
    protected short azimuth;//方位角
    protected String distance;
    protected short yaw;
    protected short pitch;
    protected short roll;

    /**
     * Set only by setFocal or from JSON; neither constructor nor the Parcel form carries it.
     */
    private int focal;

    private String expand;

    private String userName;//用户名
    private String datetime;//定位时间
    /**
     * JSON input is cast to byte, so an accuracy of 200 becomes -56.
     */
    private byte accuracy;//精度
    private double height;//海拔高度

    protected short roll_2;
    private int satelliteCount;
    private double positioningAccuracy;//定位精度
    public int takePhotoStatus;//拍照状态


    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<FiveParams> CREATOR = new Parcelable.Creator<FiveParams>() {
        @Override
        public FiveParams createFromParcel(Parcel source) {
            return new FiveParams(source);
        }

        @Override
        public FiveParams[] newArray(int size) {
            return new FiveParams[size];
        }
    };

    public FiveParams() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change must be made in
     * both places; fields outside this list keep their defaults.
     */
    public FiveParams(Parcel source) {
        userName = source.readString();
        lon = source.readDouble();
        lat = source.readDouble();
        // Short angles travel as int in the Parcel and are cast back here.
        azimuth = (short) source.readInt();
        datetime = source.readString();
        accuracy = source.readByte();
        distance = source.readString();
        yaw = (short) source.readInt();
        pitch = (short) source.readInt();
        roll = (short) source.readInt();
        height = source.readDouble();
    }

    /**
     * Copies every field except focal and expand, which stay 0 and null.
     */
    public FiveParams(String userName, double lon, double lat, double height, short azimuth, String datetime,
                      byte accuracy, String distance, short yaw, short pitch, short roll, short roll_2, int satelliteCount,
                      double positioningAccuracy, int takePhotoStatus) {
        this.userName = userName;
        this.lon = lon;
        this.lat = lat;
        this.height = height;
        this.azimuth = azimuth;
        this.datetime = datetime;
        this.accuracy = accuracy;
        this.distance = distance;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.roll_2 = roll_2;

        this.satelliteCount = satelliteCount;
        this.positioningAccuracy = positioningAccuracy;
        this.takePhotoStatus = takePhotoStatus;
    }

    /**
     * json格式tolocation
     */
    private static FiveParams jsonToFiveParams(JSONObject o) {
        FiveParams location = null;
        // A missing required key (x, y, pitch, yaw, roll, accuracy) returns null, not a partly
        // filled object. distance may be missing: locationToJson leaves out a null one.
        try {
            location = new FiveParams();
            // JSON keys x and y hold longitude and latitude.
            location.setLon(o.getDouble("x"));
            location.setLat(o.getDouble("y"));
            // org.json's getInt drops the fraction of a decimal value, so a pitch of 12.9 becomes
            // 12 before the cast to short.
            location.setPitch((short) o.getInt("pitch"));
            location.setYaw((short) o.getInt("yaw"));
            location.setRoll((short) o.getInt("roll"));
            location.setAccuracy((byte) o.getInt("accuracy"));
            location.setDistance(o.optString("distance", null));
            if (o.has("height")) {
                // optDouble gives NaN for a value that is not a number, such as "n/a", which is
                // stored as 0; an absent key also leaves height at 0.
                double height = o.optDouble("height");
                if (Double.isNaN(height)) height = 0;
                location.setHeight(height);
            }
            if (o.has("roll_2")) {
                location.setRoll_2((short) o.getInt("roll_2"));
            }
            if (o.has("satellite_count")) {
                location.setSatelliteCount(o.getInt("satellite_count"));
            }
            if (o.has("location_accuracy")) {
                location.setPositioningAccuracy(o.getDouble("location_accuracy"));
            }
            if (o.has("focal")) {
                // Read as a double and truncated, so a focal of 35.8 becomes 35.
                location.setFocal((int)o.getDouble("focal"));
            }
            if (o.has("expand")) {
                location.setExpand(o.getString("expand"));
            }
            if (o.has("datetime")){
                location.setDatetime(o.getString("datetime"));
            }
            if (o.has("username")){
                location.setUserName(o.getString("username"));
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            location = null;
        }
        return location;
    }

    /**
     * json格式tolocation
     */
    public static FiveParams jsonToLocation(String json) {
        // Null or empty text returns null without parsing; malformed text is logged and also
        // returns null.
        FiveParams location = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject o = null;
            try {
                o = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (o != null) location = jsonToFiveParams(o);
        }
        return location;
    }

    /**
     * json格式tolocations
     */
    public static List<FiveParams> jsonToLocations(String json) {
        // The result is never null; malformed text yields an empty list.
        List<FiveParams> locations = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on an element that is not an object, and the catch ends the
                // loop, so for [valid, 5, valid] only the first entry is returned.
                JSONObject o = array.getJSONObject(i);
                FiveParams location = jsonToFiveParams(o);
                // An object that lacks a required key is skipped without a log from this method.
                if (location != null) locations.add(location);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return locations;
    }

    /**
     *  location转json
     */
    public static JSONObject locationToJson(FiveParams location) {
        // location must not be null: the resulting NullPointerException is not caught here.
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("accuracy", location.getAccuracy());
            // org.json rejects NaN or infinite doubles with a JSONException, which is caught; the
            // object keeps only the keys put before that point, so a NaN lon leaves just accuracy.
            object.put("x", location.getLon());
            object.put("y", location.getLat());
            object.put("yaw", location.getYaw());
            object.put("pitch", location.getPitch());
            object.put("roll", location.getRoll());
            object.put("distance", location.getDistance());
            object.put("height", location.getHeight());
            object.put("roll_2", location.getRoll_2());
            object.put("satellite_count", location.getSatelliteCount());
            object.put("location_accuracy", location.getPositioningAccuracy());
            object.put("focal", location.getFocal());
            // put with a null value adds no key, so a null datetime or username is left out.
            // azimuth, expand and takePhotoStatus are never written, so parsing this output leaves
            // them at their defaults.
            object.put("datetime", location.getDatetime());
            object.put("username", location.getUserName());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return object;
    }

    /**
     * 多个Location转json
     */
    public static JSONArray locationsToJson(List<FiveParams> locations) {
        JSONArray array = new JSONArray();
        // A null or empty list gives an empty array.
        if (null != locations && !locations.isEmpty()) {
            for (FiveParams location : locations) {
                JSONObject object = locationToJson(location);
                if (null != object) array.put(object);
            }
        }
        return array;
    }

    /**
     * 根据指北针的方向值，转换方向值
     */
    private static short parseDirectionByDegree(float degree, float bearing) {
        // Degree is turned relative to bearing and wrapped: degree 30 and bearing 90 give (30 - 90
        // + 360) % 360 = 300. Java's % keeps the sign, so the result stays in 0 to 359 only while
        // degree - bearing is above -360; the cast to short drops the fraction.
        float ret = (degree - bearing + 360) % 360;
        return (short) ret;
    }

    @Override
    public FiveParams clone() {
        try {
            // A shallow copy is enough because every field is a primitive or an immutable String.
            return (FiveParams) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The constructor fallback does not carry focal or expand.
        return new FiveParams(userName, lon, lat, height, azimuth, datetime, accuracy, distance, yaw, pitch, roll, roll_2, satelliteCount, positioningAccuracy, takePhotoStatus);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the Parcel.
        return 0;
    }

    public byte getAccuracy() {
        return accuracy;
    }

    public short getAzimuth() {
        return azimuth;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDistance() {
        return distance;
    }

    public String getExpand(){ return expand;}

    public void setExpand(String expand) {

        this.expand = expand;
    }

    /**
     * Stores the values as JSON text, for example
     * {"F":4.2,"PSW":0.5,"PSH":0.5,"PixelX":4000,"PixelY":3000}.
     */
    public void setExpand(float F, float PSW, float PSH, int PixelX, int PixelY) {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("F", F);
        jsonobject.addProperty("PSW", PSW);
        jsonobject.addProperty("PSH", PSH);
        jsonobject.addProperty("PixelX", PixelX);
        jsonobject.addProperty("PixelY", PixelY);
        this.expand = jsonobject.toString();

    }

    public int getFocal() {
        return focal;
    }


    public double getHeight() {
        return height;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public short getPitch() {
        return pitch;
    }

    public double getPositioningAccuracy() {
        return positioningAccuracy;
    }

    public short getRoll() {
        return roll;
    }

    public short getRoll_2() {
        return roll_2;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public int getTakePhotoStatus() {
        return takePhotoStatus;
    }

    public String getUserName() {
        return userName;
    }

    public short getYaw() {
        return yaw;
    }

    public void setAccuracy(byte accuracy) {
        this.accuracy = accuracy;
    }

    public void setAzimuth(short azimuth) {
        this.azimuth = azimuth;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * This setter and the other setters that return this can be chained; the others return void.
     */
    public FiveParams setFocal(int focal) {
        this.focal = focal;
        return this;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setPitch(short pitch) {
        this.pitch = pitch;
    }

    public FiveParams setPositioningAccuracy(double positioningAccuracy) {
        this.positioningAccuracy = positioningAccuracy;
        return this;
    }

    public void setRoll(short roll) {
        this.roll = roll;
    }

    public void setRoll_2(short roll_2) {
        this.roll_2 = roll_2;
    }

    public FiveParams setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
        return this;
    }

    public FiveParams setTakePhotoStatus(int takePhotoStatus) {
        this.takePhotoStatus = takePhotoStatus;
        return this;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setYaw(short yaw) {
        this.yaw = yaw;
    }

    @Override
    public String toString() {
        // Values are joined with no separator: user "a", lon 1.5, lat 2.0, azimuth 90 and a null
        // datetime give "a1.52.090null".
        return userName + lon + lat + azimuth + datetime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's reads; focal, expand, roll_2,
        // satelliteCount, positioningAccuracy and takePhotoStatus are not written.
        dest.writeString(userName);
        dest.writeDouble(lon);
        dest.writeDouble(lat);
        dest.writeInt(azimuth);
        dest.writeString(datetime);
        dest.writeByte(accuracy);
        dest.writeString(distance);
        dest.writeInt(yaw);
        dest.writeInt(pitch);
        dest.writeInt(roll);
        dest.writeDouble(height);
    }
}
