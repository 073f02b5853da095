/*
 * Bundles a cruise configuration with its list of preset points and a stored array size, and
 * carries them through Android Parcel. The list goes first via writeTypedList, then the CycleInfo
 * as a nested Parcelable, then the size. The protected constructor reads them back in that order,
 * using CyclePointInfo.CREATOR and the class loader of CycleInfo.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PreCyclePointInfo implements Parcelable {

    private List<CyclePointInfo> cyclePointInfo; //预置点集

    private CycleInfo cycleInfo; //巡航设置

    /**
     * Stored separately from the list; nothing here keeps it equal to cyclePointInfo.size().
     */
    private int nCyclePointArraySize; //数组大小

    public PreCyclePointInfo() {

    }

    public CycleInfo getCycleInfo() {
        return cycleInfo;
    }

    public List<CyclePointInfo> getCyclePointInfo() {
        return cyclePointInfo;
    }

    public int getnCyclePointArraySize() {
        return nCyclePointArraySize;
    }

    public void setCycleInfo(CycleInfo cycleInfo) {
        this.cycleInfo = cycleInfo;
    }

    public void setCyclePointInfo(List<CyclePointInfo> cyclePointInfo) {
        this.cyclePointInfo = cyclePointInfo;
    }

    public void setnCyclePointArraySize(int nCyclePointArraySize) {
        this.nCyclePointArraySize = nCyclePointArraySize;
    }

    protected PreCyclePointInfo(Parcel in) {
        cyclePointInfo = in.createTypedArrayList(CyclePointInfo.CREATOR);
        // writeParcelable records the class name, so readParcelable needs a class loader that can
        // find CycleInfo; a null cycleInfo comes back as null.
        cycleInfo = in.readParcelable(CycleInfo.class.getClassLoader());
        nCyclePointArraySize = in.readInt();
    }

    public static final Creator<PreCyclePointInfo> CREATOR = new Creator<PreCyclePointInfo>() {
        @Override
        public PreCyclePointInfo createFromParcel(Parcel in) {
            return new PreCyclePointInfo(in);
        }

        @Override
        public PreCyclePointInfo[] newArray(int size) {
            return new PreCyclePointInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(cyclePointInfo);
        parcel.writeParcelable(cycleInfo, i);
        parcel.writeInt(nCyclePointArraySize);
    }
}
