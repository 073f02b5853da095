/*
 * Extends Gallery with the survey details of one parcel. It holds the problem category, self-built
 * and already-built counts, areas and sets, the survey result, the investigator id, and
 * before/after pairs of return description and date. getShareJson combines the inherited shape,
 * cloud ids, state and area with the parcel's centre point, formatted to two decimals with degree
 * suffixes, into one JSON object. It returns null if building the JSON throws.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDczfTb extends Gallery {
    private String wtlx;//问题类别 1，一类；2，二类；3，三类；4，四类
    /**
     * Counts and areas are kept as Strings exactly as entered, so any arithmetic must parse them
     * first.
     */
    private String zjds;//自建房-单数
    private String zjmj;//自建房-面积（平方米）
    private String zjts;//自建房-套数（一户是一套）
    private String yjcds;//已建成-单数
    private String yjcmj;//已建成-面积（平方米）
    private String yjcts;//已建成-套数（一户是一套）
    private String result;//调查结果
    private String userid;//调查人ID
    /**
     * Of the return fields, only outDescBefore and outDescAfter go into getShareJson; outresult
     * and both dates do not.
     */
    private String outresult;//退回调查结果
    private String outDescBefore;//退回时原始描述
    private String outDescAfter;//退回时描述
    private String outDateBefore;//退回时原始日期
    private String outDateAfter;//退回时日期

    public String getOutDateAfter() {
        return outDateAfter;
    }

    public String getOutDateBefore() {
        return outDateBefore;
    }

    public String getOutDescAfter() {
        return outDescAfter;
    }

    public String getOutDescBefore() {
        return outDescBefore;
    }

    public String getOutresult() {
        return outresult;
    }

    public String getResult() {
        return result;
    }

    @Override
    public JSONObject getShareJson() {
        JSONObject jsonObject = new JSONObject();

        // When there is no centre point these stay "0", with no decimals and no degree suffix,
        // which differs from the formatted case.
        String lon = "0";
        String lat = "0";
        double lonDouble, latDouble;
        // The null check covers the case where MapUtil.getCenterPoint finds no point for this
        // parcel.
        GeoPoint geoPoint = MapUtil.getCenterPoint(this);
        if (geoPoint != null) {
            // The E6 values are degrees scaled by a million; for example 116500000 / 1e6 = 116.5,
            // which formats to "116.50°E".
            lonDouble = geoPoint.getLongitudeE6() / 1e6;
            latDouble = geoPoint.getLatitudeE6() / 1e6;
            // Locale.CANADA keeps '.' as the decimal separator whatever the device locale, and
            // "%.2f" rounds to two places, so 39.987 becomes "39.99".
            lon = StringUtil.getString(String.format(Locale.CANADA, "%.2f", lonDouble), "0.00") + "°E";
            lat = StringUtil.getString(String.format(Locale.CANADA, "%.2f", latDouble), "0.00") + "°N";
        }

        try {
            jsonObject.put("tb_id", StringUtil.getString(getId(), ""));
            jsonObject.put("tb_outDescBefore", StringUtil.getString(getOutDescBefore(), ""));
            jsonObject.put("tb_outDescAfter", StringUtil.getString(getOutDescAfter(), ""));
            jsonObject.put("tb_shape", StringUtil.getString(getShape(), ""));
            jsonObject.put("tb_shape1", StringUtil.getString(getShape1(), ""));
            jsonObject.put("tb_cloudId", StringUtil.getString(getCloudId(), ""));
            jsonObject.put("tb_vipCloudId", StringUtil.getString(getVipCloudId(), ""));
            // The tb_myCloudId key takes its value from getWebCloudId(), so the key name and the
            // getter name differ.
            jsonObject.put("tb_myCloudId", StringUtil.getString(getWebCloudId(), ""));
            // This is the only entry passed through getStringIgnoreCase, which gets "null" as an
            // extra argument ahead of the "" fallback.
            jsonObject.put("tb_requestid", StringUtil.getStringIgnoreCase(getRequestId(), "null", ""));
            jsonObject.put("tb_lon", lon);
            jsonObject.put("tb_lat", lat);
            // The boolean is written as 1 or 0 rather than true or false.
            jsonObject.put("tb_isMyCreate", isMyCreate() ? 1 : 0);

            // These five values are put without a fallback. If a getter returns a null object,
            // org.json removes the key instead of writing null.
            jsonObject.put("tb_sign", getSign());
            jsonObject.put("tb_droneState", getDroneState());
            jsonObject.put("tb_droneTime", getDroneTime());
            jsonObject.put("tb_taskState", getTaskState());
            jsonObject.put("tb_mj", getMj());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getUserid() {
        return userid;
    }

    public String getWtlx() {
        return wtlx;
    }

    public String getYjcds() {
        return yjcds;
    }

    public String getYjcmj() {
        return yjcmj;
    }

    public String getYjcts() {
        return yjcts;
    }

    public String getZjds() {
        return zjds;
    }

    public String getZjmj() {
        return zjmj;
    }

    public String getZjts() {
        return zjts;
    }

    public void setOutDateAfter(String outDateAfter) {
        this.outDateAfter = outDateAfter;
    }

    public void setOutDateBefore(String outDateBefore) {
        this.outDateBefore = outDateBefore;
    }

    public void setOutDescAfter(String outDescAfter) {
        this.outDescAfter = outDescAfter;
    }

    public void setOutDescBefore(String outDescBefore) {
        this.outDescBefore = outDescBefore;
    }

    public void setOutresult(String outresult) {
        this.outresult = outresult;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setWtlx(String wtlx) {
        this.wtlx = wtlx;
    }

    public void setYjcds(String yjcds) {
        this.yjcds = yjcds;
    }

    public void setYjcmj(String yjcmj) {
        this.yjcmj = yjcmj;
    }

    public void setYjcts(String yjcts) {
        this.yjcts = yjcts;
    }

    public void setZjds(String zjds) {
        this.zjds = zjds;
    }

    public void setZjmj(String zjmj) {
        this.zjmj = zjmj;
    }

    public void setZjts(String zjts) {
        this.zjts = zjts;
    }
}
