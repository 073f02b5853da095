/*
 * Describes one video file as mutable fields with plain getters and setters, and makes it passable
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor, reached
 * through CREATOR, share one fixed sequence of fields, so both must change together. Nothing
 * relates the fields to each other. Setting beginTime or endTime leaves time unchanged, and no
 * size or range is checked.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoFileInfo implements Parcelable {

    private long session;
    private String puid;
    private String resType;
    private int channelIndex;
    private int fileType;
    private String name;
    private String path;
    private String reasons;
    private String id;

    /**
     * The four long fields stay 64-bit and are parceled with writeLong. Reading any of them with
     * readInt would shift all the fields after it.
     */
    private long size;
    private long beginTime;
    private long endTime;
    private long time;

    private int noInSencod;


    /**
     * A new instance has zero numbers and null strings, which the parcel methods carry through
     * unchanged.
     */
    public VideoFileInfo() {
    }

    /**
     * Reads a long, two strings, two ints, four strings, four longs and a final int, mirroring
     * writeToParcel exactly. Long and int reads take different widths from the parcel, so a type
     * mismatch corrupts the rest of the object.
     */
    protected VideoFileInfo(Parcel in) {
        session = in.readLong();
        puid = in.readString();
        resType = in.readString();
        channelIndex = in.readInt();
        fileType = in.readInt();
        name = in.readString();
        path = in.readString();
        reasons = in.readString();
        id = in.readString();
        size = in.readLong();
        beginTime = in.readLong();
        endTime = in.readLong();
        time = in.readLong();
        noInSencod = in.readInt();
    }

    /**
     * Static CREATOR that the framework uses to rebuild instances. createFromParcel delegates to
     * the protected constructor, and newArray returns a null-filled array of the given length.
     */
    public static final Creator<VideoFileInfo> CREATOR = new Creator<VideoFileInfo>() {
        @Override
        public VideoFileInfo createFromParcel(Parcel in) {
            return new VideoFileInfo(in);
        }

        @Override
        public VideoFileInfo[] newArray(int size) {
            return new VideoFileInfo[size];
        }
    };

    public long getBeginTime() {
        return beginTime;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFileType() {
        return fileType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNoInSencod() {
        return noInSencod;
    }

    public String getPath() {
        return path;
    }

    public String getPuid() {
        return puid;
    }

    public String getReasons() {
        return reasons;
    }

    public String getResType() {
        return resType;
    }

    public long getSession() {
        return session;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoInSencod(int noInSencod) {
        this.noInSencod = noInSencod;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types here are the contract with the constructor above, so a new field
        // must be added to both at the same position.
        dest.writeLong(session);
        dest.writeString(puid);
        dest.writeString(resType);
        dest.writeInt(channelIndex);
        dest.writeInt(fileType);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(reasons);
        dest.writeString(id);
        dest.writeLong(size);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeLong(time);
        dest.writeInt(noInSencod);
    }


}
