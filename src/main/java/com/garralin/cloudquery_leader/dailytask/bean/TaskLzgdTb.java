/*
 * Holds one record as a mutable bean layered on Gallery: each private field has a getter and a
 * setter that pass the value through unchanged, with no validation, defaults or derived values.
 * Fields group by prefix: a jszt block and a syzt block each carry identity and contact details,
 * and the unprefixed fields describe the house. Nothing here links the blocks, so any rule tying,
 * for example, jszt_syzt_sfyz to whether the syzt fields are filled must be kept by callers.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;

/**
 * 农村房屋
 */
public class TaskLzgdTb extends Gallery {
    private String tdly;      // 土地利用现状
    private String fwlb;      // 房屋类别
    private String wysm;
    /**
     * A primitive double, so an area never entered reads as 0.0 and cannot be told apart from a
     * real zero; the setter also accepts negative or NaN values.
     */
    private double fwjzmj;    // 建筑面积
    private String fwsyqk;
    private String xmjszgbm;
    /**
     * Defaults to false; read through ismain() and written through setIsmain.
     */
    private boolean ismain;
    /**
     * The jszt fields from here on are independent strings; none is derived from jszt itself, so
     * changing jszt leaves them as they were.
     */
    private String jszt_sfzh; // 身份证号
    private String jszt_mz;   // 民族
    private String jszt_zzmm; // 政治面貌
    private String jszt_zy;   // 职业
    private String jszt_xz;
    private String jszt_sjh;  // 手机号
    private int cs;
    private String jszt;
    /**
     * Legal-representative and credit-code fields sit beside the person fields above; nothing
     * clears one set when the other is filled, so both may be present at once.
     */
    private String jszt_frdb;        // 法定代表
    private String jszt_tyshxydm;        // 统一社会信用代码
    private String jszt_frdbsfzh;        // 法定代表身份证
    private String jszt_jszjly;
    /**
     * All booleans here default to false until set, so a flag never sent and an explicit false
     * look the same.
     */
    private boolean jszt_syzt_sfyz;

    private boolean jszt_sfbccm;
    /**
     * Stored as a raw int code with 0 as the default; no code-to-label mapping exists in this
     * class.
     */
    private int jslx;        // 建设类型
    private String fwjtyt;
    private String fwjsyj;
    /**
     * The syzt block mirrors the jszt sfzh, mz, zzmm, zy and sjh fields; each block is set on its
     * own and nothing copies values between them.
     */
    private String syzt_sfzh;    // 身份证号
    private String syzt_mz;   // 民族
    private String syzt_zzmm; // 政治面貌
    private String syzt_zy;   // 职业
    private String syzt_sjh;  // 手机号
    private String syzt_qdfwfs;
    private String syzt;
    private String syzt_jszt_gx;
    private boolean syzt_bccm;
    private String jszk;
    private String jfyy;
    private boolean needhc;
    private boolean sfjyfw;
    /**
     * Held as Strings, so comparing or ordering these two values needs the caller to parse them
     * first.
     */
    private String kgsj;
    private String jgsj;

    /**
     * Accessors below run alphabetically by field rather than in declaration order: getters first,
     * then the boolean is-methods, then setters.
     */
    public int getCs() {
        return cs;
    }

    public String getFwjsyj() {
        return fwjsyj;
    }

    public String getFwjtyt() {
        return fwjtyt;
    }

    public double getFwjzmj() {
        return fwjzmj;
    }

    public String getFwlb() {
        return fwlb;
    }

    public String getFwsyqk() {
        return fwsyqk;
    }

    public String getJfyy() {
        return jfyy;
    }

    public String getJgsj() {
        return jgsj;
    }

    public int getJslx() {
        return jslx;
    }

    public String getJszk() {
        return jszk;
    }

    public String getJszt() {
        return jszt;
    }

    public String getJszt_frdb() {
        return jszt_frdb;
    }

    public String getJszt_frdbsfzh() {
        return jszt_frdbsfzh;
    }

    public String getJszt_jszjly() {
        return jszt_jszjly;
    }

    public String getJszt_mz() {
        return jszt_mz;
    }

    public String getJszt_sfzh() {
        return jszt_sfzh;
    }

    public String getJszt_sjh() {
        return jszt_sjh;
    }

    public String getJszt_tyshxydm() {
        return jszt_tyshxydm;
    }

    public String getJszt_xz() {
        return jszt_xz;
    }

    public String getJszt_zy() {
        return jszt_zy;
    }

    public String getJszt_zzmm() {
        return jszt_zzmm;
    }

    public String getKgsj() {
        return kgsj;
    }

    public String getSyzt() {
        return syzt;
    }

    public String getSyzt_jszt_gx() {
        return syzt_jszt_gx;
    }

    public String getSyzt_mz() {
        return syzt_mz;
    }

    public String getSyzt_qdfwfs() {
        return syzt_qdfwfs;
    }

    public String getSyzt_sfzh() {
        return syzt_sfzh;
    }

    public String getSyzt_sjh() {
        return syzt_sjh;
    }

    public String getSyzt_zy() {
        return syzt_zy;
    }

    public String getSyzt_zzmm() {
        return syzt_zzmm;
    }

    public String getTdly() {
        return tdly;
    }

    public String getWysm() {
        return wysm;
    }

    public String getXmjszgbm() {
        return xmjszgbm;
    }

    public boolean isJszt_sfbccm() {
        return jszt_sfbccm;
    }

    public boolean isJszt_syzt_sfyz() {
        return jszt_syzt_sfyz;
    }

    public boolean isNeedhc() {
        return needhc;
    }

    public boolean isSfjyfw() {
        return sfjyfw;
    }

    public boolean isSyzt_bccm() {
        return syzt_bccm;
    }

    public boolean ismain() {
        return ismain;
    }

    /**
     * Every setter assigns its argument as given, so null strings and any int or double value are
     * stored without checks.
     */
    public void setCs(int cs) {
        this.cs = cs;
    }

    public void setFwjsyj(String fwjsyj) {
        this.fwjsyj = fwjsyj;
    }

    public void setFwjtyt(String fwjtyt) {
        this.fwjtyt = fwjtyt;
    }

    public void setFwjzmj(double fwjzmj) {
        this.fwjzmj = fwjzmj;
    }

    public void setFwlb(String fwlb) {
        this.fwlb = fwlb;
    }

    public void setFwsyqk(String fwsyqk) {
        this.fwsyqk = fwsyqk;
    }

    public void setIsmain(boolean ismain) {
        this.ismain = ismain;
    }

    public void setJfyy(String jfyy) {
        this.jfyy = jfyy;
    }

    public void setJgsj(String jgsj) {
        this.jgsj = jgsj;
    }

    public void setJslx(int jslx) {
        this.jslx = jslx;
    }

    public void setJszk(String jszk) {
        this.jszk = jszk;
    }

    public void setJszt(String jszt) {
        this.jszt = jszt;
    }

    public void setJszt_frdb(String jszt_frdb) {
        this.jszt_frdb = jszt_frdb;
    }

    public void setJszt_frdbsfzh(String jszt_frdbsfzh) {
        this.jszt_frdbsfzh = jszt_frdbsfzh;
    }

    public void setJszt_jszjly(String jszt_jszjly) {
        this.jszt_jszjly = jszt_jszjly;
    }

    public void setJszt_mz(String jszt_mz) {
        this.jszt_mz = jszt_mz;
    }

    public void setJszt_sfbccm(boolean jszt_sfbccm) {
        this.jszt_sfbccm = jszt_sfbccm;
    }

    public void setJszt_sfzh(String jszt_sfzh) {
        this.jszt_sfzh = jszt_sfzh;
    }

    public void setJszt_sjh(String jszt_sjh) {
        this.jszt_sjh = jszt_sjh;
    }

    public void setJszt_syzt_sfyz(boolean jszt_syzt_sfyz) {
        this.jszt_syzt_sfyz = jszt_syzt_sfyz;
    }

    public void setJszt_tyshxydm(String jszt_tyshxydm) {
        this.jszt_tyshxydm = jszt_tyshxydm;
    }

    public void setJszt_xz(String jszt_xz) {
        this.jszt_xz = jszt_xz;
    }

    public void setJszt_zy(String jszt_zy) {
        this.jszt_zy = jszt_zy;
    }

    public void setJszt_zzmm(String jszt_zzmm) {
        this.jszt_zzmm = jszt_zzmm;
    }

    public void setKgsj(String kgsj) {
        this.kgsj = kgsj;
    }

    public void setNeedhc(boolean needhc) {
        this.needhc = needhc;
    }

    public void setSfjyfw(boolean sfjyfw) {
        this.sfjyfw = sfjyfw;
    }

    public void setSyzt(String syzt) {
        this.syzt = syzt;
    }

    public void setSyzt_bccm(boolean syzt_bccm) {
        this.syzt_bccm = syzt_bccm;
    }

    public void setSyzt_jszt_gx(String syzt_jszt_gx) {
        this.syzt_jszt_gx = syzt_jszt_gx;
    }

    public void setSyzt_mz(String syzt_mz) {
        this.syzt_mz = syzt_mz;
    }

    public void setSyzt_qdfwfs(String syzt_qdfwfs) {
        this.syzt_qdfwfs = syzt_qdfwfs;
    }

    public void setSyzt_sfzh(String syzt_sfzh) {
        this.syzt_sfzh = syzt_sfzh;
    }

    public void setSyzt_sjh(String syzt_sjh) {
        this.syzt_sjh = syzt_sjh;
    }

    public void setSyzt_zy(String syzt_zy) {
        this.syzt_zy = syzt_zy;
    }

    public void setSyzt_zzmm(String syzt_zzmm) {
        this.syzt_zzmm = syzt_zzmm;
    }

    public void setTdly(String tdly) {
        this.tdly = tdly;
    }

    public void setWysm(String wysm) {
        this.wysm = wysm;
    }

    public void setXmjszgbm(String xmjszgbm) {
        this.xmjszgbm = xmjszgbm;
    }
}
