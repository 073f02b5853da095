/*
 * Serializable bean for one imagery service entry with plain getters and setters. The display
 * label in showText is built only by setShowText from st, et and reso.
 */
package com.garralin.cloudquery_leader.app;

import java.io.Serializable;

public class SdImgServiceBean implements Serializable {

    private String name;

    private String type;

    private String cam;

    private int sl;

    private int el;

    private String url;

    private String lid;

    private boolean isSel;

    private long st;

    private int et;

    private String showText;

    private double reso;

    public String getCam() {
        return cam;
    }

    public int getEl() {
        return el;
    }

    public int getEt() { return et; }

    public String getLid() {
        return lid;
    }

    public String getName() {
        return name;
    }

    public double getReso() { return reso; }

    public String getShowText() { return showText; }

    public int getSl() {
        return sl;
    }

    public long getSt() { return st; }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSel(){
        return isSel;
    }

    public void setCam(String cam) {
        this.cam = cam;
    }

    public void setEl(int el) {
        this.el = el;
    }

    public void setEt(int et) { this.et = et; }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReso(double reso) { this.reso = reso; }

    public void setSel(boolean isSel){
        this.isSel = isSel;
    }

    /**
     * Call this after st, et and reso are set, because those setters do not refresh the label. For
     * example, st 20200105, et 20201231 and reso 0.5 give "2020年1月5日-2020年12月31日,0.5米"; a leading
     * zero is dropped from the month and the day. Parts are added only if the digits exist, so st
     * 2020 gives just "2020年".
     */
    public void setShowText() {
        StringBuilder sb = new StringBuilder();
        String sts = String.valueOf(st);
        if (sts.length() > 3) {
            sb.append(sts, 0, 4).append("年");
        }
        if (sts.length() > 5) {
            if ('0' == sts.charAt(4)) {
                sb.append(sts, 5, 6);
            } else {
                sb.append(sts, 4, 6);
            }
            sb.append("月");
        }
        if (sts.length() > 7) {
            if ('0' == sts.charAt(6)) {
                sb.append(sts, 7, 8);
            } else {
                sb.append(sts, 6, 8);
            }
            sb.append("日");
        }
        // The end date appears only when et is above 3, so et 0 leaves just the start date before
        // the resolution.
        if (et > 3) {
            sb.append("-");
            String ets = String.valueOf(et);
            if (ets.length() > 3) {
                sb.append(ets, 0, 4).append("年");
            }
            if (ets.length() > 5) {
                if ('0' == ets.charAt(4)) {
                    sb.append(ets, 5, 6);
                } else {
                    sb.append(ets, 4, 6);
                }
                sb.append("月");
            }
            if (ets.length() > 7) {
                if ('0' == ets.charAt(6)) {
                    sb.append(ets, 7, 8);
                } else {
                    sb.append(ets, 6, 8);
                }
                sb.append("日");
            }
        }
        sb.append(",").append(reso).append("米");
        this.showText = sb.toString();
    }

    public void setSl(int sl) {
        this.sl = sl;
    }

    public void setSt(long st) { this.st = st; }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
