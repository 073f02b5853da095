/*
 * Models a server response made of a status string, a message string, a total count and a list of
 * row records. Each row in turn holds a list of media entries. The nested RowsBean and ListBean
 * are plain mutable holders whose getters return the stored references, so the lists a caller
 * receives are the objects' own lists and not copies. No field is parsed, validated or derived
 * from another, so whatever fills these objects decides which fields stay null or zero.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import java.util.List;

public class SynGalleryNetBean {

    private String message;
    private String status;
    /**
     * Nothing recomputes total from rows, so the two can disagree; for example, total can be 40
     * while rows holds 10 entries.
     */
    private int total;
    /**
     * rows stays null until setRows is called, and callers must null-check it. Because the getter
     * returns this same list, edits through it change this response.
     */
    private List<RowsBean> rows;

    public String getMessage() {
        return message;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public String getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * One row record holds place names, a latitude/longitude pair, several cloud and share
     * identifiers, text and time fields, and its own media entries. Being static, it can be
     * created without an outer SynGalleryNetBean.
     */
    public static class RowsBean {

        private String city;
        private String cloudId;
        private String county;
        /**
         * createtime and deleteTime are Strings while time is a long, so comparing them requires
         * converting one form into the other first.
         */
        private String createtime;
        private String deleteTime;
        private String desc;
        private String heading;
        private String id;
        /**
         * isCollect and isDeleted are ints, not booleans, and any int value is stored as given,
         * not only 0 and 1.
         */
        private int isCollect;
        private int isDeleted;
        /**
         * lat and lon default to 0.0 when never set, so an unset position reads as 0,0 and not as
         * missing.
         */
        private double lat;
        private double lon;
        private String mj;
        private String myCloudId;
        private String name;
        private String province;
        private String requestId;
        private String shape;
        private String shareId;
        private String shareType;
        private String shareUser;
        private long time;
        private String type;
        private String uploadStr;
        private String userid;
        private String username;
        private String villiage;
        /**
         * The row's media entries; the list stays null until setList is called, and getList
         * returns that same list.
         */
        private List<ListBean> list;
        private String vipCloudId;
        /**
         * needUpload is the row's only boolean and defaults to false.
         */
        private boolean needUpload;

        public String getCity() {
            return city;
        }

        public String getCloudId() {
            return cloudId;
        }

        public String getCounty() {
            return county;
        }

        public String getCreatetime() {
            return createtime;
        }

        /**
         * Declared to return Object although the field is a String, so callers get the String
         * typed as Object and must cast it to use it as text.
         */
        public Object getDeleteTime() {
            return deleteTime;
        }

        public String getDesc() {
            return desc;
        }

        public String getHeading() {
            return heading;
        }

        public String getId() {
            return id;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public int getIsDeleted() {
            return isDeleted;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public String getMj() {
            return mj;
        }

        public String getMyCloudId() {
            return myCloudId;
        }

        public String getName() {
            return name;
        }

        public String getProvince() {
            return province;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getShape() {
            return shape;
        }

        public String getShareId() {
            return shareId;
        }

        public String getShareType() {
            return shareType;
        }

        public String getShareUser() {
            return shareUser;
        }

        public long getTime() {
            return time;
        }

        public String getType() {
            return type;
        }

        public String getUploadStr() {
            return uploadStr;
        }

        public String getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getVilliage() {
            return villiage;
        }

        public List<ListBean> getList() {
            return list;
        }

        public String getVipCloudId() {
            return vipCloudId;
        }

        public boolean isNeedUpload() {
            return needUpload;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCloudId(String cloudId) {
            this.cloudId = cloudId;
        }

        public void setCounty(String county) {
            this.county = county;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setDeleteTime(String deleteTime) {
            this.deleteTime = deleteTime;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setHeading(String heading) {
            this.heading = heading;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        public void setIsDeleted(int isDeleted) {
            this.isDeleted = isDeleted;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public void setMj(String mj) {
            this.mj = mj;
        }

        public void setMyCloudId(String myCloudId) {
            this.myCloudId = myCloudId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public void setShape(String shape) {
            this.shape = shape;
        }

        public void setShareId(String shareId) {
            this.shareId = shareId;
        }

        public void setShareType(String shareType) {
            this.shareType = shareType;
        }

        public void setShareUser(String shareUser) {
            this.shareUser = shareUser;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUploadStr(String uploadStr) {
            this.uploadStr = uploadStr;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setVilliage(String villiage) {
            this.villiage = villiage;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setVipCloudId(String vipCloudId) {
            this.vipCloudId = vipCloudId;
        }

        public void setNeedUpload(boolean needUpload) {
            this.needUpload = needUpload;
        }

        /**
         * One media entry of a row. galleryid, lat, lon and shape sit next to the media details.
         * Unlike RowsBean, type is an int here and time is a String.
         */
        public static class ListBean {

            /**
             * azimuth and pitch are kept as Strings, so any numeric use needs parsing by the
             * caller.
             */
            private String azimuth;
            private String downloadUrl;
            private String galleryid;
            private String id;
            private double lat;
            private double lon;
            /**
             * mark is an int passed through unchanged; this class gives it no meaning.
             */
            private int mark;
            /**
             * mediasize and mediatimelength are ints, so values above 2147483647 cannot be held,
             * and no unit is stated here.
             */
            private int mediasize;
            private int mediatimelength;
            private String pitch;
            /**
             * serverpath and downloadUrl are separate fields, and neither is derived from the
             * other.
             */
            private String serverpath;
            private String shape;
            private String time;
            private int type;
            private String videorecord;

            public String getAzimuth() {
                return azimuth;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public String getGalleryid() {
                return galleryid;
            }

            public String getId() {
                return id;
            }

            public double getLat() {
                return lat;
            }

            public double getLon() {
                return lon;
            }

            public int getMark() {
                return mark;
            }

            public int getMediasize() {
                return mediasize;
            }

            public int getMediatimelength() {
                return mediatimelength;
            }

            public String getPitch() {
                return pitch;
            }

            public String getServerpath() {
                return serverpath;
            }

            public String getShape() {
                return shape;
            }

            public String getTime() {
                return time;
            }

            public int getType() {
                return type;
            }

            public String getVideorecord() {
                return videorecord;
            }

            public void setAzimuth(String azimuth) {
                this.azimuth = azimuth;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            public void setGalleryid(String galleryid) {
                this.galleryid = galleryid;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public void setLon(double lon) {
                this.lon = lon;
            }

            public void setMark(int mark) {
                this.mark = mark;
            }

            public void setMediasize(int mediasize) {
                this.mediasize = mediasize;
            }

            public void setMediatimelength(int mediatimelength) {
                this.mediatimelength = mediatimelength;
            }

            public void setPitch(String pitch) {
                this.pitch = pitch;
            }

            public void setServerpath(String serverpath) {
                this.serverpath = serverpath;
            }

            public void setShape(String shape) {
                this.shape = shape;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setVideorecord(String videorecord) {
                this.videorecord = videorecord;
            }
        }
    }
}
