/*
 * Wraps a list of sample image entries. Each DataBean describes one image attachment with its
 * name, URL, resolution, sensor type, land code, type codes and upload time. Both classes are
 * plain holders with no logic.
 */
package com.garralin.cloudquery_leader.entity;

import java.util.List;

public class SampleImgNet {

    /**
     * Null until setData is called, and the setter stores the list by reference.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String attachUrl;
        private String attachName;
        /**
         * A String, so numeric comparison needs parsing first.
         */
        private String resolution;
        private String sensorType;
        /**
         * takeType and type below are int codes with no constants defined in this class.
         */
        private int takeType;
        private String detail;
        /**
         * Spelled landcode here but landCode in QuestionNet, so code that maps by field name must
         * use each class's own spelling.
         */
        private String landcode;
        private int type;
        private String id;
        /**
         * A long, like QuestionNet.createtime. This class does not fix its unit.
         */
        private long uploadTime;

        public String getAttachUrl() {
            return attachUrl;
        }

        public String getAttachName() {
            return attachName;
        }

        public String getResolution() {
            return resolution;
        }

        public String getSensorType() {
            return sensorType;
        }

        public int getTakeType() {
            return takeType;
        }

        public String getDetail() {
            return detail;
        }

        public String getLandcode() {
            return landcode;
        }

        public int getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public long getUploadTime() {
            return uploadTime;
        }

        public void setAttachUrl(String attachUrl) {
            this.attachUrl = attachUrl;
        }

        public void setAttachName(String attachName) {
            this.attachName = attachName;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public void setSensorType(String sensorType) {
            this.sensorType = sensorType;
        }

        public void setTakeType(int takeType) {
            this.takeType = takeType;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setLandcode(String landcode) {
            this.landcode = landcode;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUploadTime(long uploadTime) {
            this.uploadTime = uploadTime;
        }
    }
}
