/*
 * Describes one picture attached to a question or reply, either as raw bytes or as a file path,
 * with optional naming, ordering and location fields. Parceling carries only name, description,
 * imagePath and imageBytes. A copy rebuilt from a Parcel therefore has remark and picName null,
 * sortIndex 0, coordinates 0.0, and sourceType and sourceId -1.
 */
package com.garralin.cloudquery_leader.help.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionAnswerPic implements Parcelable {
    private byte[] imageBytes;
    private String imagePath;
    private int sortIndex;
    private String name;
    private String description;
    private String remark;
    /**
     * These two start at -1 instead of 0, both on a new object and on one rebuilt from a Parcel.
     */
    private int sourceType = -1;
    private int sourceId = -1;

    private double altitude;
    private double latitude;
    private double longitude;

    private String picName;
    
    public String getPicName() {
        return picName;
    }

    public QuestionAnswerPic() {
    }


    /**
     * Read order must match writeToParcel: name, description, imagePath, then the byte array.
     */
    protected QuestionAnswerPic(Parcel in) {
        name = in.readString();
        description = in.readString();
        imagePath = in.readString();
        // If imageBytes was null when written, createByteArray gives back null, so callers may see
        // null here.
        imageBytes = in.createByteArray();
    }

    public static final Creator<QuestionAnswerPic> CREATOR = new Creator<QuestionAnswerPic>() {
        @Override
        public QuestionAnswerPic createFromParcel(Parcel in) {
            return new QuestionAnswerPic(in);
        }

        @Override
        public QuestionAnswerPic[] newArray(int size) {
            return new QuestionAnswerPic[size];
        }
    };

    public double getAltitude() {
        return altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int describeContents() {
        return 0;
    }

    public double getLongitude() {
        return longitude;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(imagePath);
        dest.writeByteArray(imageBytes);
    }
}
