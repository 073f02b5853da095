/*
 * Stores a flat record of eight text fields, one int and one boolean as a serializable bean. Each
 * accessor reads or writes exactly one field with no validation, so null or any text passes
 * through unchanged.
 */
package com.mitavan.zxjg.h5task.base;

import java.io.Serializable;

public class AppData implements Serializable{

    private String APPVERNAME;
    private String UPDATECONTENT;
    /**
     * Defaults to false when never set, so a record filled without this field reads false from
     * isMustUpdate.
     */
    private boolean mustUpdate;
    private String APPNAME;
    private String APPRENAME;
    /**
     * Primitive int, so a missing value reads as 0 rather than null.
     */
    private int APPVER;
    private String BSM;
    private String APPDATE;
    private String APPOSNAME;
    private String APPHTTPPATH;

    public String getAPPDATE() {
        return APPDATE;
    }

    public String getAPPHTTPPATH() {
        return APPHTTPPATH;
    }

    public String getAPPNAME() {
        return APPNAME;
    }

    public String getAPPOSNAME() {
        return APPOSNAME;
    }

    public String getAPPRENAME() {
        return APPRENAME;
    }

    public int getAPPVER() {
        return APPVER;
    }

    public String getAPPVERNAME() {
        return APPVERNAME;
    }

    public String getBSM() {
        return BSM;
    }

    public String getUPDATECONTENT() {
        return UPDATECONTENT;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    public void setAPPDATE(String APPDATE) {
        this.APPDATE = APPDATE;
    }

    public void setAPPHTTPPATH(String APPHTTPPATH) {
        this.APPHTTPPATH = APPHTTPPATH;
    }

    public void setAPPNAME(String APPNAME) {
        this.APPNAME = APPNAME;
    }

    public void setAPPOSNAME(String APPOSNAME) {
        this.APPOSNAME = APPOSNAME;
    }

    public void setAPPRENAME(String APPRENAME) {
        this.APPRENAME = APPRENAME;
    }

    public void setAPPVER(int APPVER) {
        this.APPVER = APPVER;
    }

    /**
     * The only setter here that returns this, so it can start a chained call; the other setters
     * return void.
     */
    public AppData setAPPVERNAME(String APPVERNAME) {
        this.APPVERNAME = APPVERNAME;
        return this;
    }

    public void setBSM(String BSM) {
        this.BSM = BSM;
    }

    public void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public void setUPDATECONTENT(String UPDATECONTENT) {
        this.UPDATECONTENT = UPDATECONTENT;
    }

}
