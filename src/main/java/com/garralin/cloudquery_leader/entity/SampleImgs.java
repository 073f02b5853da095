/*
 * Holds a two-level result: a SampleImgs wraps a list of Data records, and each Data carries its
 * own list of Attach records. All three classes are plain holders whose setters store the passed
 * value as given and whose getters return it, with no checks in this code. Both nested classes are
 * static, so they can be created without a SampleImgs instance.
 */
package com.garralin.cloudquery_leader.entity;

import java.util.List;

public class SampleImgs {

    /**
     * Stays null until setData is called, so callers that walk the list need a null check.
     */
    private List<Data> data;


    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }


    /**
     * One record of the outer list. Its id and landcode are separate from the same-named fields on
     * each Attach, and nothing here keeps them equal.
     */
    public static class Data{

        /**
         * Null until set, like the outer list.
         */
        private List<Attach> attachList;
        /**
         * Primitive long, so an unset value reads as 0 rather than null.
         */
        private long createtime;
        private String id;
        private String landcode;


        public List<Attach> getAttachList() {
            return attachList;
        }

        public long getCreatetime() {
            return createtime;
        }

        public String getId() {
            return id;
        }

        public String getLandcode() {
            return landcode;
        }

        public void setAttachList(List<Attach> attachList) {
            this.attachList = attachList;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLandcode(String landcode) {
            this.landcode = landcode;
        }
    }


    /**
     * One attachment entry inside Data.attachList, and every field is independent and unvalidated.
     */
    public static class Attach{
        private String attachName;
        private String attachUrl;
        private String detail;
        private String id;
        private String identifierId;
        private String landcode;
        private String mark;
        private String resolution;
        /**
         * Stored as a raw int, and no range such as 0 to 359 is enforced here.
         */
        private int rotateAngle;
        private String sensorType;

        /**
         * takeType and type are plain ints that read 0 when never set, and this class defines no
         * allowed values for them.
         */
        private int takeType;
        private int type;
        /**
         * A long like Data.createtime, also 0 when unset.
         */
        private long uploadTime;


        /**
         * xzqdm and xzqmc are free strings with no check that they match each other.
         */
        private String xzqdm;
        private String xzqmc;


        public String getAttachName() {
            return attachName;
        }

        public String getAttachUrl() {
            return attachUrl;
        }

        public String getDetail() {
            return detail;
        }

        public String getId() {
            return id;
        }

        public String getIdentifierId() {
            return identifierId;
        }

        public String getLandcode() {
            return landcode;
        }

        public String getMark() {
            return mark;
        }

        public String getResolution() {
            return resolution;
        }

        public int getRotateAngle() {
            return rotateAngle;
        }

        public String getSensorType() {
            return sensorType;
        }

        public int getTakeType() {
            return takeType;
        }

        public int getType() {
            return type;
        }

        public long getUploadTime() {
            return uploadTime;
        }

        public String getXzqdm() {
            return xzqdm;
        }

        public String getXzqmc() {
            return xzqmc;
        }

        public void setAttachName(String attachName) {
            this.attachName = attachName;
        }

        public void setAttachUrl(String attachUrl) {
            this.attachUrl = attachUrl;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIdentifierId(String identifierId) {
            this.identifierId = identifierId;
        }

        public void setLandcode(String landcode) {
            this.landcode = landcode;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public void setRotateAngle(int rotateAngle) {
            this.rotateAngle = rotateAngle;
        }

        public void setSensorType(String sensorType) {
            this.sensorType = sensorType;
        }

        public void setTakeType(int takeType) {
            this.takeType = takeType;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUploadTime(long uploadTime) {
            this.uploadTime = uploadTime;
        }

        public void setXzqdm(String xzqdm) {
            this.xzqdm = xzqdm;
        }

        public void setXzqmc(String xzqmc) {
            this.xzqmc = xzqmc;
        }
    }
}
