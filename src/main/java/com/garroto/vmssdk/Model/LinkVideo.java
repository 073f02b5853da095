/*
 * Holds one alarm-linked recording record (a duration, a capture point, the channel device UID, an
 * index and a device type) and serializes it through Android Parcel. writeToParcel and the
 * protected Parcel constructor share one fixed order: three strings, then two ints. CREATOR is the
 * entry point Android uses to reach that constructor.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报警联动录像
 */
public class LinkVideo implements Parcelable {

    /**
     * The duration is kept as text rather than a number, so callers must parse it themselves.
     */
    private String StayTime;//录像时长

    private String Prepoint;//抓拍点

    private String Puid;//通道设备uid

    private int idx;//索引

    private int iDevType;//设备类型：1-视频，2-门禁控制器，3-门磁，

    public int getIdx() {
        return idx;
    }

    public String getPrepoint() {
        return Prepoint;
    }

    public String getPuid() {
        return Puid;
    }

    public String getStayTime() {
        return StayTime;
    }

    public int getiDevType() {
        return iDevType;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setPrepoint(String prepoint) {
        Prepoint = prepoint;
    }

    public void setPuid(String puid) {
        Puid = puid;
    }

    public void setStayTime(String stayTime) {
        StayTime = stayTime;
    }

    public void setiDevType(int iDevType) {
        this.iDevType = iDevType;
    }

    public LinkVideo() {

    }

    /**
     * Reads StayTime, Prepoint, Puid, idx and iDevType in write order; swapping two reads of the
     * same type would silently mix the values rather than fail.
     */
    protected LinkVideo(Parcel in) {
        StayTime = in.readString();
        Prepoint = in.readString();
        Puid = in.readString();
        idx = in.readInt();
        iDevType = in.readInt();
    }

    public static final Creator<LinkVideo> CREATOR = new Creator<LinkVideo>() {
        @Override
        public LinkVideo createFromParcel(Parcel in) {
            return new LinkVideo(in);
        }

        @Override
        public LinkVideo[] newArray(int size) {
            return new LinkVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(StayTime);
        parcel.writeString(Prepoint);
        parcel.writeString(Puid);
        parcel.writeInt(idx);
        parcel.writeInt(iDevType);
    }
}
