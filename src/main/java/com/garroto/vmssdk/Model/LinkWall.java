/*
 * Pairs an alarm plan identifier with a video wall identifier and passes them through Android
 * Parcel as two ints.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报警联动回显
 */
public class LinkWall implements Parcelable {

    private int iPlanId;//报警预案标识

    private int iWallId;//视频墙标识

    public int getiPlanId() {
        return iPlanId;
    }

    public int getiWallId() {
        return iWallId;
    }

    public void setiPlanId(int iPlanId) {
        this.iPlanId = iPlanId;
    }

    public void setiWallId(int iWallId) {
        this.iWallId = iWallId;
    }

    public LinkWall() {

    }

    /**
     * Reads iPlanId before iWallId, mirroring writeToParcel; because both are ints, reversing one
     * side would swap the identifiers without any error.
     */
    protected LinkWall(Parcel in) {
        iPlanId = in.readInt();
        iWallId = in.readInt();
    }

    public static final Creator<LinkWall> CREATOR = new Creator<LinkWall>() {
        @Override
        public LinkWall createFromParcel(Parcel in) {
            return new LinkWall(in);
        }

        @Override
        public LinkWall[] newArray(int size) {
            return new LinkWall[size];
        }
    };

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(iPlanId);
        parcel.writeInt(iWallId);
    }
}
