/*
 * Wraps a list of operation records and turns one record's JSON payload into either a Gallery or a
 * Media. Each OperRecordNetBean carries operation metadata (object id and type, operation type,
 * time and origin, user, parent id) plus a raw data string. getGallery parses data only when
 * objtype is 1, and getMedia only when it is 3, so at most one of them returns non-null for a
 * record. Both read each field under a plain key when present and otherwise under an alternative
 * key, mostly f_-prefixed. Both return null for empty data, missing ids or JSON that fails to
 * parse.
 */
package com.garralin.cloudquery_leader.gallery.netbean;

import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OperRecordListNetBean {

    /**
     * Stays null until setData is called.
     */
    private List<OperRecordNetBean> data;

    public List<OperRecordNetBean> getData() {
        return data;
    }

    public void setData(List<OperRecordNetBean> data) {
        this.data = data;
    }

    public static class OperRecordNetBean {

        /**
         * Raw JSON text. Each getGallery or getMedia call parses it again and builds a new object,
         * so two calls never return the same instance.
         */
        private String data;
        private String id;
        private String objid;
        /**
         * Selects the converter: 1 for getGallery and 3 for getMedia. Any other value makes both
         * return null.
         */
        private int objtype;
        private int optori;
        private String opttime;
        private int opttype;
        private String optuserid;
        private String parentobjid;

        public String getData() {
            return data;
        }

        public Gallery getGallery() {
            if (objtype != 1) {
                return null;
            }
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            try {
                GwJSONObject gjson = new GwJSONObject(new JSONObject(data));
                // keys may come with or without the f_ prefix
                String id = gjson.has("id") ? gjson.getString("id", "null", "") : gjson.getString("f_id", "null", "");
                if (TextUtils.isEmpty(id)) {
                    return null;
                }
                Gallery gallery = new Gallery();
                gallery.setId(id);
                gallery.setCreatTime(gjson.has("createtime") ? gjson.getString("createtime", "null", "") : gjson.getString("f_createtime", "null", ""));
                // The fallback key is f_lastmodifytime, not f_time. If neither key yields text,
                // lastModifyTime is copied from creatTime, so a payload with only createtime ends
                // with both fields equal.
                gallery.setLastModifyTime(gjson.has("time") ? gjson.getString("time", "null", "") : gjson.getString("f_lastmodifytime", "null", ""));
                if (TextUtils.isEmpty(gallery.getLastModifyTime())) {
                    gallery.setLastModifyTime(gallery.getCreatTime());
                }
                gallery.setType(gjson.has("type") ? gjson.getString("type", "null", "") : gjson.getString("f_type", "null", ""));
                gallery.setDesc(gjson.has("desc") ? gjson.getString("desc", "null", "") : gjson.getString("f_desc", "null", ""));
                gallery.setShape(gjson.has("shape") ? gjson.getString("shape", "null", "") : gjson.getString("f_shape", "null", ""));
                gallery.setCloudId(gjson.has("cloudId") ? gjson.getString("cloudId", "null", "") : gjson.getString("f_cloudId", "null", ""));
                gallery.setVipCloudId(gjson.has("vipCloudId") ? gjson.getString("vipCloudId", "null", "") : gjson.getString("f_vipCloudId", "null", ""));
                // webCloudId comes from "myCloudId" or "f_webCloudId", so the fallback key is not
                // just the plain key with a prefix.
                gallery.setWebCloudId(gjson.has("myCloudId") ? gjson.getString("myCloudId", "null", "") : gjson.getString("f_webCloudId", "null", ""));
                // requestId is read only from f_requestid, which has no plain-key form. When that
                // is empty, it falls back to cloudId, then to webCloudId, and stays empty if both
                // are empty. vipCloudId is never used here.
                gallery.setRequestId(gjson.has("f_requestid") ? gjson.getString("f_requestid", "null", "") : "");
                if (TextUtils.isEmpty(gallery.getRequestId())) {
                    if (!TextUtils.isEmpty(gallery.getCloudId())) {
                        gallery.setRequestId(gallery.getCloudId());
                    } else if (!TextUtils.isEmpty(gallery.getWebCloudId())) {
                        gallery.setRequestId(gallery.getWebCloudId());
                    }
                }
                // Numeric fields use getDouble and getInt with no default value, unlike the String
                // reads beside them.
                gallery.setLon(gjson.has("lon") ? gjson.getDouble("lon") : gjson.getDouble("f_lon"));
                gallery.setLat(gjson.has("lat") ? gjson.getDouble("lat") : gjson.getDouble("f_lat"));
                // mj uses the one-argument getString, unlike the surrounding three-argument reads.
                gallery.setMj(gjson.getString(gjson.has("mj") ? "mj" : "f_mj"));
                gallery.setName(gjson.getString(gjson.has("name") ? "name" : "f_name", "null", ""));
                // The gallery name comes from "heading" or "f_GalleryName", which differ in
                // spelling and case.
                gallery.setGalleryName(gjson.getString(gjson.has("heading") ? "heading" : "f_GalleryName", "null", ""));
                // fromId is read only from "shareId", with no f_ alternative.
                gallery.setFromId(gjson.getString("shareId", "null", ""));
                gallery.setGalleryType(gjson.getInt(gjson.has("ori") ? "ori" : "f_gallery_type"));
                return gallery;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("haha", "getGallery: " + e.getMessage());
                return null;
            }
        }

        public String getId() {
            return id;
        }

        /**
         * Returns null unless objtype is 3 and both id and galleryid are non-empty. Either id may
         * come from its plain or its f_ key.
         */
        public Media getMedia() {
            if (objtype != 3) {
                return null;
            }
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            try {
                GwJSONObject gjson = new GwJSONObject(new JSONObject(data));
                // keys may come with or without the f_ prefix
                String id = gjson.has("id") ? gjson.getString("id", "null", "") : gjson.getString("f_id", "null", "");
                String galleryid = gjson.getString(gjson.has("galleryid") ? "galleryid" : "f_galleryid", "null", "");
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(galleryid)) {
                    return null;
                }
                Media media = new Media();
                media.setId(id);
                // The payload's galleryid is stored as the gallery-or-daily-task id.
                media.setGalleryOrDailyTaskId(galleryid);
                media.setType(gjson.has("type") ? gjson.getInt("type") : gjson.getInt("f_type"));
                media.setTime(gjson.has("time") ? gjson.getString("time", "null", "") : gjson.getString("f_time", "null", ""));
                media.setLon(gjson.has("lon") ? gjson.getDouble("lon") : gjson.getDouble("f_lon"));
                media.setLat(gjson.has("lat") ? gjson.getDouble("lat") : gjson.getDouble("f_lat"));
                media.setAzimuth(gjson.has("azimuth") ? gjson.getString("azimuth", "null", "") : gjson.getString("f_azimuth", "null", ""));
                media.setPitch(gjson.has("pitch") ? gjson.getString("pitch", "null", "") : gjson.getString("f_pitch", "null", ""));
                media.setShape(gjson.has("shape") ? gjson.getString("shape", "null", "") : gjson.getString("f_shape", "null", ""));
                media.setVideorecord(gjson.has("videorecord") ? gjson.getString("videorecord", "null", "") : gjson.getString("f_videorecord", "null", ""));
                media.setTimeLength(gjson.has("mediatimelength") ? gjson.getInt("mediatimelength") : gjson.getInt("f_mediatimelength"));
                media.setMediaSize(gjson.has("mediasize") ? gjson.getInt("mediasize") : gjson.getInt("f_mediasize"));
                // The server path is chosen in this order: the plain "serverpath" key whenever
                // present, even if empty. Otherwise f_downloadurl if non-empty, else f_serverpath.
                // For example, f_downloadurl "" with f_serverpath "a" gives "a".
                if (gjson.has("serverpath")) {
                    media.setServerpath(gjson.getString("serverpath", "null", ""));
                } else {
                    String downloadurl = gjson.getString("f_downloadurl", "null", "");
                    if (TextUtils.isEmpty(downloadurl)) {
                        media.setServerpath(gjson.getString("f_serverpath", "null", ""));
                    } else {
                        // Reads f_downloadurl a second time, which yields the same value as the
                        // local downloadurl.
                        media.setServerpath(gjson.getString("f_downloadurl", "null", ""));
                    }
                }
                // mark has no f_ form and is set only when the key exists. Only the value 1 gives
                // true, so 2 gives false. A payload without the key leaves Media's own default in
                // place.
                if (gjson.has("mark")) {
                    media.setMark(gjson.getInt("mark") == 1);
                }
                // typetype is optional and read only under its plain key.
                if(gjson.has("typetype")) {
                    media.setTypeType(gjson.getInt("typetype"));
                }
                return media;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("haha", "getMedia: " + e.getMessage());
                return null;
            }
        }

        public String getObjid() {
            return objid;
        }

        public int getObjtype() {
            return objtype;
        }

        public int getOptori() {
            return optori;
        }

        public String getOpttime() {
            return opttime;
        }

        public int getOpttype() {
            return opttype;
        }

        public String getOptuserid() {
            return optuserid;
        }

        public String getParentobjid() {
            return parentobjid;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setObjid(String objid) {
            this.objid = objid;
        }

        public void setObjtype(int objtype) {
            this.objtype = objtype;
        }

        public void setOptori(int optori) {
            this.optori = optori;
        }

        public void setOpttime(String opttime) {
            this.opttime = opttime;
        }

        public void setOpttype(int opttype) {
            this.opttype = opttype;
        }

        public void setOptuserid(String optuserid) {
            this.optuserid = optuserid;
        }

        public void setParentobjid(String parentobjid) {
            this.parentobjid = parentobjid;
        }
    }
}
