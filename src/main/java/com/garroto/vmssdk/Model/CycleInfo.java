package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Filled and read by the native side only; carried in parcels by the classes that hold it.
 */
public class CycleInfo implements Parcelable {

    public CycleInfo() {
    }

    protected CycleInfo(Parcel in) {
    }

    public static final Creator<CycleInfo> CREATOR = new Creator<CycleInfo>() {
        @Override
        public CycleInfo createFromParcel(Parcel in) {
            return new CycleInfo(in);
        }

        @Override
        public CycleInfo[] newArray(int size) {
            return new CycleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
