/*
 * Adds to TaskPrj a set of plain fields, each with a getter and setter that store and return the
 * value unchanged. shape, shapeG and requestid are kept as opaque text that nothing here parses or
 * checks. Unset int fields read 0, the boolean reads false and the Strings read null.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 房屋 (jflz) project: the parcel it lies on, its place and the check result.
 */
public class TaskJflzPrj extends TaskPrj {
    private String tbbh;
    private String xzqdm;
    private String xzqmc;
    private String fwzl;
    private String xzqdmsys;
    private String zu;
    private String mph;
    /**
     * Stored as an int, so it defaults to 0 when unset.
     */
    private int sffz;
    private String sjpc;
    private String sjbh;
    private boolean ismycreate;
    private String updatetime;
    /**
     * shape and shapeG are separate Strings, so setting one leaves the other unchanged.
     */
    private String shape;
    private String requestid;
    /**
     * This type is a String, unlike the int type of TaskLzgdBean.
     */
    private String type;
    private int mpjg;
    private String result;
    private String shapeG;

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

    public String getZu() {
        return zu;
    }

    public void setZu(String zu) {
        this.zu = zu;
    }

    public String getMph() {
        return mph;
    }

    public void setMph(String mph) {
        this.mph = mph;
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

    public String getSjbh() {
        return sjbh;
    }

    public void setSjbh(String sjbh) {
        this.sjbh = sjbh;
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

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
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

    public void setResult(String result) {
        this.result = result;
    }

    public String getShapeG() {
        return shapeG;
    }

    /**
     * Like every setter here, this stores the value as given, null included.
     */
    public void setShapeG(String shapeG) {
        this.shapeG = shapeG;
    }
}
