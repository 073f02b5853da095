/*
 * Serializable record of one approval item, filled from JSON by fastjson, whose getters and
 * setters read and write fields directly. Three fields take their JSON key from a @JSONField name
 * instead of the field name. The int fields read 0 whenever nothing has set them.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ApproveItemBean implements Serializable {
    private String f_createtime;
    private String f_id;
    private int f_review_stage;
    private int f_sjlx;
    private int f_status;
    /**
     * fastjson reads the JSON key f_szqy into this field and writes it back under that key, so the
     * key on the wire is fixed by the annotation and not by the field name; the next two
     * annotations map f_tbbh and f_tbmc the same way.
     */
    @JSONField(name = "f_szqy")
    private String f_wfdd;
    @JSONField(name = "f_tbbh")
    private String f_xsbh;
    @JSONField(name = "f_tbmc")
    private String f_xsmc;
    /**
     * pushStatus and resultStatus have no annotation, so they bind to JSON keys spelled like the
     * fields themselves, and they are held as strings, unlike the int status fields above.
     */
    private String pushStatus;
    private String resultStatus;

    public String getF_createtime() {
        return this.f_createtime;
    }

    public String getF_id() {
        return this.f_id;
    }

    public int getF_review_stage() {
        return this.f_review_stage;
    }

    public int getF_sjlx() {
        return this.f_sjlx;
    }

    public int getF_status() {
        return this.f_status;
    }

    public String getF_wfdd() {
        return this.f_wfdd;
    }

    public String getF_xsbh() {
        return this.f_xsbh;
    }

    public String getF_xsmc() {
        return this.f_xsmc;
    }

    public String getPushStatus() {
        return this.pushStatus;
    }

    public String getResultStatus() {
        return this.resultStatus;
    }

    public void setF_createtime(String f_createtime) {
        this.f_createtime = f_createtime;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public void setF_review_stage(int f_review_stage) {
        this.f_review_stage = f_review_stage;
    }

    public void setF_sjlx(int f_sjlx) {
        this.f_sjlx = f_sjlx;
    }

    public void setF_status(int f_status) {
        this.f_status = f_status;
    }

    public void setF_wfdd(String f_wfdd) {
        this.f_wfdd = f_wfdd;
    }

    public void setF_xsbh(String f_xsbh) {
        this.f_xsbh = f_xsbh;
    }

    public void setF_xsmc(String f_xsmc) {
        this.f_xsmc = f_xsmc;
    }

    public void setPushStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }
}
