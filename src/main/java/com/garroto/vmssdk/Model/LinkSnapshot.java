/*
 * Carries one alarm-linked snapshot record (a channel UID, an index and a picture file address)
 * across Android Parcel boundaries. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: Puid, idx, then PictureAddress. Any field added later must be placed
 * at the same position in both.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报警联动抓拍
 */
public class LinkSnapshot implements Parcelable {
    private String Puid;//通道UID
    private int idx;//索引
    private String PictureAddress;//联动文件地址

    public int getIdx() {
        return idx;
    }

    public String getPictureAddress() {
        return PictureAddress;
    }

    public String getPuid() {
        return Puid;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setPictureAddress(String pictureAddress) {
        PictureAddress = pictureAddress;
    }

    public void setPuid(String puid) {
        Puid = puid;
    }

    public LinkSnapshot() {

    }

    /**
     * Android calls this through CREATOR; a null string written for Puid or PictureAddress comes
     * back as null.
     */
    protected LinkSnapshot(Parcel in) {
        Puid = in.readString();
        idx = in.readInt();
        PictureAddress = in.readString();
    }

    public static final Creator<LinkSnapshot> CREATOR = new Creator<LinkSnapshot>() {
        @Override
        public LinkSnapshot createFromParcel(Parcel in) {
            return new LinkSnapshot(in);
        }

        @Override
        public LinkSnapshot[] newArray(int size) {
            return new LinkSnapshot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Puid);
        parcel.writeInt(idx);
        parcel.writeString(PictureAddress);
    }
}
