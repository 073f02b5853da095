/*
 * Adds to TaskPrj plain fields with pass-through getters and setters, and checks or derives no
 * value. It shares the names tbbh, xzqdm, xzqmc, fwzl, xzqdmsys, sffz, sjpc, ismycreate, type,
 * mpjg and result with TaskJflzPrj. Each class declares its own copy, so values set on one are not
 * seen on the other.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 乱占耕地 (lzgd) project: the parcel, its place, the user level and the check result.
 */
public class TaskLzgdPrj extends TaskPrj {
    private String tbbh;
    private String xzqdm;
    private String xzqmc;
    private String fwzl;
    private String xzqdmsys;
    private int sffz;
    private String sjpc;
    private boolean ismycreate;
    /**
     * yhlevel is an int that reads 0 when unset, while yhxzqdm is a String that reads null.
     */
    private int yhlevel;
    private String yhxzqdm;
    private String type;
    private int mpjg;
    private String result;

    public String getTbbh() {
        return tbbh;
    }

    public void setTbbh(String tbbh) {
        this.tbbh = tbbh;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public String getXzqmc() {
        return xzqmc;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }

    public String getFwzl() {
        return fwzl;
    }

    public void setFwzl(String fwzl) {
        this.fwzl = fwzl;
    }

    public String getXzqdmsys() {
        return xzqdmsys;
    }

    public void setXzqdmsys(String xzqdmsys) {
        this.xzqdmsys = xzqdmsys;
    }

    public int getSffz() {
        return sffz;
    }

    public void setSffz(int sffz) {
        this.sffz = sffz;
    }

    public String getSjpc() {
        return sjpc;
    }

    public void setSjpc(String sjpc) {
        this.sjpc = sjpc;
    }

    /**
     * The accessor has the field's own name, so callers must use ismycreate() to read the flag.
     */
    public boolean ismycreate() {
        return ismycreate;
    }

    public void setIsmycreate(boolean ismycreate) {
        this.ismycreate = ismycreate;
    }

    public int getYhlevel() {
        return yhlevel;
    }

    public void setYhlevel(int yhlevel) {
        this.yhlevel = yhlevel;
    }

    public String getYhxzqdm() {
        return yhxzqdm;
    }

    public void setYhxzqdm(String yhxzqdm) {
        this.yhxzqdm = yhxzqdm;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMpjg() {
        return mpjg;
    }

    public void setMpjg(int mpjg) {
        this.mpjg = mpjg;
    }

    public String getResult() {
        return result;
    }

    /**
     * Stores the value as given, null included.
     */
    public void setResult(String result) {
        this.result = result;
    }
}
