/*
 * Data holder for one captured media record, carrying its ids, text timestamps, position, shooting
 * values and the download, view and tile addresses. Every field is filled and read through plain
 * setters and getters with no parsing or validation. The format field is a free string; the three
 * FORMAT_ constants give the values jpg, mp4 and osgb, but nothing here forces format to be one of
 * them.
 */
package com.garralin.cloudquery_leader.gallery.bean;

public class FlyResult {
    private String appkey;
    /**
     * Kept as text exactly as received; no date parsing happens in this class.
     */
    private String createtime;
    private String downloadurl;
    private String format;
    private String id;
    private String jctbid;//拍摄图班id
    /**
     * Primitive doubles default to 0.0, so a record whose position was never set reads as 0,0
     * rather than as missing.
     */
    private double latitude;
    private double longitude;
    private double psfyj;
    private double psgd;
    private String psjd;
    private String pssj;
    private String tag;
    /**
     * An int that defaults to 0 when never set, so an unset value cannot be told apart from an
     * explicit 0.
     */
    private int tilestate;
    private String tileurl;
    private String videorecord;
    private String viewUrlSign;//签名
    private String viewurl;
    /**
     * Lower-case values; setFormat does not normalise case, so comparing against these constants
     * is case-sensitive.
     */
    public static  final String FORMAT_JPG = "jpg";
    public static  final String FORMAT_MP4 = "mp4";
    public static  final String FORMAT_OSGB = "osgb";
    public String getAppkey() {
        return appkey;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    public String getJctbid() {
        return jctbid;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getPsfyj() {
        return psfyj;
    }

    public double getPsgd() {
        return psgd;
    }

    public String getPsjd() {
        return psjd;
    }

    public String getPssj() {
        return pssj;
    }

    public String getTag() {
        return tag;
    }

    public int getTilestate() {
        return tilestate;
    }

    public String getTileurl() {
        return tileurl;
    }

    public String getVideorecord() {
        return videorecord;
    }

    public String getViewUrlSign() {
        return viewUrlSign;
    }

    public String getViewurl() {
        return viewurl;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    /**
     * Stored as given, including null or values outside the FORMAT_ constants.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJctbid(String jctbid) {
        this.jctbid = jctbid;
    }

    /**
     * Any double is accepted, with no check that latitude stays within -90 to 90.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Likewise unchecked; a value outside -180 to 180 is kept as is.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPsfyj(double psfyj) {
        this.psfyj = psfyj;
    }

    public void setPsgd(double psgd) {
        this.psgd = psgd;
    }

    public void setPsjd(String psjd) {
        this.psjd = psjd;
    }

    public void setPssj(String pssj) {
        this.pssj = pssj;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTilestate(int tilestate) {
        this.tilestate = tilestate;
    }

    public void setTileurl(String tileurl) {
        this.tileurl = tileurl;
    }

    public void setVideorecord(String videorecord) {
        this.videorecord = videorecord;
    }

    /**
     * Stored unchanged alongside viewurl; the two are set separately, so nothing keeps the
     * signature matched to the current view address.
     */
    public void setViewUrlSign(String viewUrlSign) {
        this.viewUrlSign = viewUrlSign;
    }

    public void setViewurl(String viewurl) {
        this.viewurl = viewurl;
    }
}
