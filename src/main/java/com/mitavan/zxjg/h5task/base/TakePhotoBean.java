/*
 * Serializable bean for one record: a shape, a UUID, a user name, an untyped JSON values object
 * and a nested FieldsBean of ten string fields. Its only constructor fills three of the five
 * fields from an Android Parcel. The remaining two stay null until their setters run.
 */
package com.mitavan.zxjg.h5task.base;

import android.os.Parcel;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class TakePhotoBean implements Serializable {

    private String Shape;
    /**
     * Kept as a raw Gson JsonObject, so whatever keys it holds are carried without a fixed Java
     * type.
     */
    private JsonObject Values;
    private String UUID;
    private String UserName;
    /**
     * Null unless setFields is called, since the Parcel constructor never reads it.
     */
    private FieldsBean Fields;

    /**
     * Reads UUID, then Shape, then UserName; the Parcel must hold three strings written in exactly
     * this order, or values land in the wrong fields. Values and Fields are not read here.
     */
    protected TakePhotoBean(Parcel in) {
        UUID = in.readString();
        Shape = in.readString();
        UserName = in.readString();
    }

    public FieldsBean getFields() {
        return Fields;
    }

    public String getShape() {
        return Shape;
    }

    public String getUUID() {
        return UUID;
    }

    public String getUserName() {
        return UserName;
    }

    public JsonObject getValues() {
        return Values;
    }

    public void setFields(FieldsBean Fields) {
        this.Fields = Fields;
    }

    public void setShape(String Shape) {
        this.Shape = Shape;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public void setValues(JsonObject Values) {
        this.Values = Values;
    }

    /**
     * Ten plain string fields with matching getters and setters and no checks; null or empty
     * strings are stored as given.
     */
    public static class FieldsBean implements Serializable {

        private String FJPATH;
        private String FJBLOB;
        private String FJTYPE;
        private String FJJYM;
        private String FJLOCATION;
        private String FJTIME;
        private String FJKEY;
        private String FJNAME;
        private String EXIF;
        private String FJSUBTYPE;

        public String getEXIF() {
            return EXIF;
        }

        public String getFJBLOB() {
            return FJBLOB;
        }

        public String getFJJYM() {
            return FJJYM;
        }

        public String getFJKEY() {
            return FJKEY;
        }

        public String getFJLOCATION() {
            return FJLOCATION;
        }

        public String getFJNAME() {
            return FJNAME;
        }

        public String getFJPATH() {
            return FJPATH;
        }

        public String getFJSUBTYPE() {
            return FJSUBTYPE;
        }

        public String getFJTIME() {
            return FJTIME;
        }

        public String getFJTYPE() {
            return FJTYPE;
        }

        public void setEXIF(String EXIF) {
            this.EXIF = EXIF;
        }

        public void setFJBLOB(String FJBLOB) {
            this.FJBLOB = FJBLOB;
        }

        public void setFJJYM(String FJJYM) {
            this.FJJYM = FJJYM;
        }

        public void setFJKEY(String FJKEY) {
            this.FJKEY = FJKEY;
        }

        public void setFJLOCATION(String FJLOCATION) {
            this.FJLOCATION = FJLOCATION;
        }

        public void setFJNAME(String FJNAME) {
            this.FJNAME = FJNAME;
        }

        public void setFJPATH(String FJPATH) {
            this.FJPATH = FJPATH;
        }

        public void setFJSUBTYPE(String FJSUBTYPE) {
            this.FJSUBTYPE = FJSUBTYPE;
        }

        public void setFJTIME(String FJTIME) {
            this.FJTIME = FJTIME;
        }

        public void setFJTYPE(String FJTYPE) {
            this.FJTYPE = FJTYPE;
        }
    }
}
