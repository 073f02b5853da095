/*
 * Describes one alarm-linked recording: the device and its type, the recording and pre-record
 * lengths, the stream type, the storage type, a file path and an availability flag. It is a
 * Parcelable, and writeToParcel and the protected constructor share a fixed sequence of nine
 * String, int and long values that both sides must keep identical. Setters store values as given,
 * with no range checks.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkRecord implements Parcelable {

    private String Puid;

    private int idx;

    private int iDevType;

    /**
     * Held as a long, so it takes eight bytes in the Parcel and must be written with writeLong and
     * read with readLong.
     */
    private long lRecordTime;

    private long lPerecordTime;

    private int iStreamType;

    private String StorageType;

    private String FilePath;

    private int iFileAvailable;

    public LinkRecord() {

    }

    /**
     * The order is String, int, int, long, long, int, String, String, int. Reading lRecordTime
     * with readInt instead of readLong would leave four bytes unread and shift every later field.
     */
    protected LinkRecord(Parcel p) {
        Puid = p.readString();
        idx = p.readInt();
        iDevType = p.readInt();
        lRecordTime = p.readLong();
        lPerecordTime = p.readLong();
        iStreamType = p.readInt();
        StorageType = p.readString();
        FilePath = p.readString();
        iFileAvailable = p.readInt();
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public static final and
     * be named CREATOR.
     */
    public static final Creator<LinkRecord> CREATOR = new Creator<LinkRecord>() {
        public LinkRecord createFromParcel(Parcel p) {
            return new LinkRecord(p);
        }

        @Override
        public LinkRecord[] newArray(int size) {
            return new LinkRecord[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 录像文件地址
     *
     * @return
     */
    public String getFilePath() {
        return FilePath;
    }

    /**
     * 设备idx
     *
     * @return
     */
    public int getIdx() {
        return idx;
    }

    /**
     * 设备puid
     *
     * @return
     */
    public String getPuid() {
        return Puid;
    }

    /**
     * 录像存储类型：0-记录仪录像，1-前端sd卡录像，默认为前端录像
     *
     * @return
     */
    public String getStorageType() {
        return StorageType;
    }

    /**
     * 设备类型
     *
     * @return
     */
    public int getiDevType() {
        return iDevType;
    }

    /**
     * 录像文件是否可用 1：是 0：否
     *
     * @return
     */
    public int getiFileAvailable() {
        return iFileAvailable;
    }

    /**
     * 码流类型
     *
     * @return
     */
    public int getiStreamType() {
        return iStreamType;
    }

    /**
     * 预前录像时间（单位：秒）
     *
     * @return
     */
    public long getlPerecordTime() {
        // No method here relates this value to lRecordTime; a pre-record time of 5 and a record
        // time of 30 are stored and parcelled exactly as given.
        return lPerecordTime;
    }

    /**
     * 录像时长（单位：秒）
     *
     * @return
     */
    public long getlRecordTime() {
        return lRecordTime;
    }

    /**
     * 录像文件地址
     *
     */
    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    /**
     * 设备idx
     *
     */
    public void setIdx(int idx) {
        this.idx = idx;
    }

    /**
     * 设备puid
     *
     */
    public void setPuid(String puid) {
        Puid = puid;
    }

    /**
     * 录像存储类型：0-记录仪录像，1-前端sd卡录像，默认为前端录像
     *
     */
    public void setStorageType(String storageType) {
        StorageType = storageType;
    }

    /**
     * 设备类型
     *
     */
    public void setiDevType(int iDevType) {
        this.iDevType = iDevType;
    }

    /**
     * 录像文件是否可用 1：是 0：否
     *
     * @param iFileAvailable
     */
    public void setiFileAvailable(int iFileAvailable) {
        this.iFileAvailable = iFileAvailable;
    }

    /**
     * 码流类型
     *
     */
    public void setiStreamType(int iStreamType) {
        this.iStreamType = iStreamType;
    }

    /**
     * 预前录像时间（单位：秒）
     *
     */
    public void setlPerecordTime(long lPerecordTime) {
        this.lPerecordTime = lPerecordTime;
    }

    /**
     * 录像时长（单位：秒）
     *
     */
    public void setlRecordTime(long lRecordTime) {
        this.lRecordTime = lRecordTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Puid);
        dest.writeInt(idx);
        dest.writeInt(iDevType);
        dest.writeLong(lRecordTime);
        dest.writeLong(lPerecordTime);
        dest.writeInt(iStreamType);
        dest.writeString(StorageType);
        dest.writeString(FilePath);
        // This is the last field written, so a new field appended after it must also be read after
        // iFileAvailable in the constructor.
        dest.writeInt(iFileAvailable);
    }
}
