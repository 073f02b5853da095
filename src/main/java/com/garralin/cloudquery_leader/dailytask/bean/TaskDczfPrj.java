/*
 * Extends TaskPrj with project details: user level, addresses, identifying code, batch, region
 * name and code, analysis result, description, land class, source type and an address-edit flag.
 * getShareJson packs six of these values, including the inherited id, name and area, into a flat
 * JSON object. It falls back to "" for each value and returns null if the JSON building throws.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDczfPrj extends TaskPrj {
    /**
     * Starts at 0 until setLevel is called; this class does not check the value.
     */
    private int level;//用户等级
    private String address;//项目位置
    private String code;//项目标识码
    private String batch;//协查批次
    private String xzqmc;//行政区名称
    private String xzqdm;//行政区代码
    private String innerresult;//内业分析结果
    private String tbAddress;
    private String desc;//项目描述
    private String kgdl;//地类（农用地、未利用地、建设用地）
    private String kgjs;

    private int sourceType;//任务来源

    /**
     * The explicit false is the same as the field's default and is only changed through
     * setAddrEdit.
     */
    private boolean isAddrEdit = false;

    public String getAddress() {
        return address;
    }

    public String getBatch() {
        return batch;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getInnerresult() {
        return innerresult;
    }

    public String getKgdl() {
        return kgdl;
    }

    public String getKgjs() {
        return kgjs;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Every value goes through StringUtil.getString with "" as the fallback. Fields such as code,
     * batch, region, description and land class are not included.
     */
    public JSONObject getShareJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("prj_id", StringUtil.getString(getId(), ""));
            jsonObject.put("prj_name", StringUtil.getString(getPrjName(), ""));
            jsonObject.put("prj_address", StringUtil.getString(getAddress(), ""));
            jsonObject.put("prj_tbAddress", StringUtil.getString(getTbAddress(), ""));
            jsonObject.put("prj_area", StringUtil.getString(getArea(), ""));
            // prj_fromid is filled from getId() like prj_id, so the two entries always carry the
            // same value.
            jsonObject.put("prj_fromid", StringUtil.getString(getId(), ""));
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getTbAddress() {
        return tbAddress;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public String getXzqmc() {
        return xzqmc;
    }

    public boolean isAddrEdit() {
        return isAddrEdit;
    }

    public void setAddrEdit(boolean addrEdit) {
        isAddrEdit = addrEdit;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setInnerresult(String innerresult) {
        this.innerresult = innerresult;
    }

    public void setKgdl(String kgdl) {
        this.kgdl = kgdl;
    }

    public void setKgjs(String kgjs) {
        this.kgjs = kgjs;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setTbAddress(String tbAddress) {
        this.tbAddress = tbAddress;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }
}
