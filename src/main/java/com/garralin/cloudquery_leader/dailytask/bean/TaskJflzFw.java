/*
 * Holds one record as plain fields, each with a getter and setter, on top of the fields inherited
 * from Gallery. No accessor checks, converts or derives anything: each setter stores its argument
 * as given and each getter returns it. Fields left unset read as 0 for int, 0.0 for double, false
 * for boolean and null for String, so a zero flag or count cannot be told apart from one never
 * set. Several names also appear on TaskJflzPrj (fwzl, sjbh, sjpc, updatetime); each class keeps
 * its own copy and nothing here copies one to the other.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;

/**
 * 房屋 (fw) of a jflz project: its use, area, builder and the check answers.
 */
public class TaskJflzFw extends Gallery {
    /**
     * Stored as an int, so a record that never had it set reads 0.
     */
    private int jslx;
    /**
     * Like the other double fields, this one defaults to 0.0, and the class applies no scale or
     * rounding.
     */
    private double fwmj;
    private String fwlb;
    private String fwxs;
    private String tdqdfs;
    private String jfyy;
    /**
     * Stored as a String with no parsing, so its format is whatever the setter was given.
     */
    private String kgsj;
    /**
     * Shares the jszt_ prefix with the next two fields, but this one is an int while jszt_zzmm and
     * jszt_xz are Strings.
     */
    private int jszt_sfbccm;
    private String jszt_zzmm;
    private String jszt_xz;
    private String sffhyhyzzc;
    private String sfcz;
    private double qztdmj;
    private double zygdmj;
    /**
     * The double fields qztdmj, zygdmj and cgbdqfddzjdmj are independent; no total or relation
     * between them is kept here.
     */
    private double cgbdqfddzjdmj;
    private String fhcxghqk;
    private String fhtdlyztghqk;
    private int sfbxzcf;
    private int sfss;
    private String bcsm;
    private int sffpxm;
    private String dcrymc;
    /**
     * dcsj, updatetime and submittime are Strings, not the epoch-millisecond longs used by
     * TaskLoadRecord, so any ordering or comparison of them is left to the caller.
     */
    private String dcsj;
    private String updatetime;
    private String submittime;
    /**
     * Both booleans default to false when the record is built without them.
     */
    private boolean ismain;
    private boolean needhc;
    private String xmmc;
    private String bmmc;
    private double zyyjjbntmj;
    private int yhdzyy;
    private int zygdlx;
    private int ydsxqk;
    private int myhfhgydsxyy;
    private int fysfsl;
    private int sfsjbmymqyq;
    private String lyqk;
    private int ybcncpdscxg;
    private String hsjg;
    private String sjbh;
    private String sjpc;
    /**
     * Defaults to 0 when unset.
     */
    private int status;
    private String fwzl;
    private String grxm;
    private String dwmc;
    private String jsztmc;
    private String grsfzh;

    public int getJslx() {
        return jslx;
    }

    public void setJslx(int jslx) {
        this.jslx = jslx;
    }

    public double getFwmj() {
        return fwmj;
    }

    public void setFwmj(double fwmj) {
        this.fwmj = fwmj;
    }

    public String getFwlb() {
        return fwlb;
    }

    public void setFwlb(String fwlb) {
        this.fwlb = fwlb;
    }

    public String getFwxs() {
        return fwxs;
    }

    public void setFwxs(String fwxs) {
        this.fwxs = fwxs;
    }

    public String getTdqdfs() {
        return tdqdfs;
    }

    public void setTdqdfs(String tdqdfs) {
        this.tdqdfs = tdqdfs;
    }

    public String getJfyy() {
        return jfyy;
    }

    public void setJfyy(String jfyy) {
        this.jfyy = jfyy;
    }

    public String getKgsj() {
        return kgsj;
    }

    public void setKgsj(String kgsj) {
        this.kgsj = kgsj;
    }

    /**
     * The accessor keeps the underscore of the field name, as getJszt_zzmm and getJszt_xz do.
     */
    public int getJszt_sfbccm() {
        return jszt_sfbccm;
    }

    public void setJszt_sfbccm(int jszt_sfbccm) {
        this.jszt_sfbccm = jszt_sfbccm;
    }

    public String getJszt_zzmm() {
        return jszt_zzmm;
    }

    public void setJszt_zzmm(String jszt_zzmm) {
        this.jszt_zzmm = jszt_zzmm;
    }

    public String getJszt_xz() {
        return jszt_xz;
    }

    public void setJszt_xz(String jszt_xz) {
        this.jszt_xz = jszt_xz;
    }

    public String getSffhyhyzzc() {
        return sffhyhyzzc;
    }

    public void setSffhyhyzzc(String sffhyhyzzc) {
        this.sffhyhyzzc = sffhyhyzzc;
    }

    public String getSfcz() {
        return sfcz;
    }

    public void setSfcz(String sfcz) {
        this.sfcz = sfcz;
    }

    public double getQztdmj() {
        return qztdmj;
    }

    public void setQztdmj(double qztdmj) {
        this.qztdmj = qztdmj;
    }

    public double getZygdmj() {
        return zygdmj;
    }

    public void setZygdmj(double zygdmj) {
        this.zygdmj = zygdmj;
    }

    public double getCgbdqfddzjdmj() {
        return cgbdqfddzjdmj;
    }

    public void setCgbdqfddzjdmj(double cgbdqfddzjdmj) {
        this.cgbdqfddzjdmj = cgbdqfddzjdmj;
    }

    public String getFhcxghqk() {
        return fhcxghqk;
    }

    public void setFhcxghqk(String fhcxghqk) {
        this.fhcxghqk = fhcxghqk;
    }

    public String getFhtdlyztghqk() {
        return fhtdlyztghqk;
    }

    public void setFhtdlyztghqk(String fhtdlyztghqk) {
        this.fhtdlyztghqk = fhtdlyztghqk;
    }

    public int getSfbxzcf() {
        return sfbxzcf;
    }

    public void setSfbxzcf(int sfbxzcf) {
        this.sfbxzcf = sfbxzcf;
    }

    public int getSfss() {
        return sfss;
    }

    public void setSfss(int sfss) {
        this.sfss = sfss;
    }

    public String getBcsm() {
        return bcsm;
    }

    public void setBcsm(String bcsm) {
        this.bcsm = bcsm;
    }

    public int getSffpxm() {
        return sffpxm;
    }

    public void setSffpxm(int sffpxm) {
        this.sffpxm = sffpxm;
    }

    public String getDcrymc() {
        return dcrymc;
    }

    public void setDcrymc(String dcrymc) {
        this.dcrymc = dcrymc;
    }

    public String getDcsj() {
        return dcsj;
    }

    public void setDcsj(String dcsj) {
        this.dcsj = dcsj;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getSubmittime() {
        return submittime;
    }

    public void setSubmittime(String submittime) {
        this.submittime = submittime;
    }

    /**
     * The accessor has the field's own name, not an is or get prefix, so code reading this flag
     * must call ismain().
     */
    public boolean ismain() {
        return ismain;
    }

    public void setIsmain(boolean ismain) {
        this.ismain = ismain;
    }

    /**
     * Unlike ismain(), this flag's getter uses the isNeedhc form.
     */
    public boolean isNeedhc() {
        return needhc;
    }

    public void setNeedhc(boolean needhc) {
        this.needhc = needhc;
    }

    public String getXmmc() {
        return xmmc;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public String getBmmc() {
        return bmmc;
    }

    public void setBmmc(String bmmc) {
        this.bmmc = bmmc;
    }

    public double getZyyjjbntmj() {
        return zyyjjbntmj;
    }

    public void setZyyjjbntmj(double zyyjjbntmj) {
        this.zyyjjbntmj = zyyjjbntmj;
    }

    public int getYhdzyy() {
        return yhdzyy;
    }

    public void setYhdzyy(int yhdzyy) {
        this.yhdzyy = yhdzyy;
    }

    public int getZygdlx() {
        return zygdlx;
    }

    public void setZygdlx(int zygdlx) {
        this.zygdlx = zygdlx;
    }

    public int getYdsxqk() {
        return ydsxqk;
    }

    public void setYdsxqk(int ydsxqk) {
        this.ydsxqk = ydsxqk;
    }

    public int getMyhfhgydsxyy() {
        return myhfhgydsxyy;
    }

    public void setMyhfhgydsxyy(int myhfhgydsxyy) {
        this.myhfhgydsxyy = myhfhgydsxyy;
    }

    public int getFysfsl() {
        return fysfsl;
    }

    public void setFysfsl(int fysfsl) {
        this.fysfsl = fysfsl;
    }

    public int getSfsjbmymqyq() {
        return sfsjbmymqyq;
    }

    public void setSfsjbmymqyq(int sfsjbmymqyq) {
        this.sfsjbmymqyq = sfsjbmymqyq;
    }

    public String getLyqk() {
        return lyqk;
    }

    public void setLyqk(String lyqk) {
        this.lyqk = lyqk;
    }

    public int getYbcncpdscxg() {
        return ybcncpdscxg;
    }

    public void setYbcncpdscxg(int ybcncpdscxg) {
        this.ybcncpdscxg = ybcncpdscxg;
    }

    public String getHsjg() {
        return hsjg;
    }

    public void setHsjg(String hsjg) {
        this.hsjg = hsjg;
    }

    public String getSjbh() {
        return sjbh;
    }

    public void setSjbh(String sjbh) {
        this.sjbh = sjbh;
    }

    public String getSjpc() {
        return sjpc;
    }

    public void setSjpc(String sjpc) {
        this.sjpc = sjpc;
    }

    /**
     * Returns 0 both for a status never set and for one set to 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFwzl() {
        return fwzl;
    }

    public void setFwzl(String fwzl) {
        this.fwzl = fwzl;
    }

    public String getGrxm() {
        return grxm;
    }

    public void setGrxm(String grxm) {
        this.grxm = grxm;
    }

    public String getDwmc() {
        return dwmc;
    }

    public void setDwmc(String dwmc) {
        this.dwmc = dwmc;
    }

    public String getJsztmc() {
        return jsztmc;
    }

    public void setJsztmc(String jsztmc) {
        this.jsztmc = jsztmc;
    }

    public String getGrsfzh() {
        return grsfzh;
    }

    /**
     * Like every setter here, this stores the value as given, null included.
     */
    public void setGrsfzh(String grsfzh) {
        this.grsfzh = grsfzh;
    }
}
