/*
 * Parcelable holder of a single int point code. The parcel constructor reads the one int that
 * writeToParcel writes, so a round trip gives back the same code.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 巡航预置点: one preset point of a cruise plan, by its point code.
 */
public class CyclePointInfo implements Parcelable {

    private int uiPointCode;

    public CyclePointInfo() {
    }

    public int getUiPointCode() {
        return uiPointCode;
    }

    public void setUiPointCode(int uiPointCode) {
        this.uiPointCode = uiPointCode;
    }

    /**
     * Reads back the single int that writeToParcel writes. Adding a field means adding it to both
     * methods in the same order.
     */
    protected CyclePointInfo(Parcel in) {
        uiPointCode = in.readInt();
    }

    public static final Creator<CyclePointInfo> CREATOR = new Creator<CyclePointInfo>() {
        @Override
        public CyclePointInfo createFromParcel(Parcel in) {
            return new CyclePointInfo(in);
        }

        @Override
        public CyclePointInfo[] newArray(int size) {
            return new CyclePointInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The point code is the only data the parcel carries.
        parcel.writeInt(uiPointCode);
    }
}
