/*
 * Holds one preset point as a numeric code and a name, and moves it through Android Parcel,
 * writing the int code before the name string.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PrePoint implements Parcelable {

    private int nPointCode;//预置点编号

    private String szPointName;//预置点名称

    public PrePoint() {

    }

    /**
     * Must read nPointCode and then szPointName to match writeToParcel; reading the string first
     * would misparse the buffer.
     */
    protected PrePoint(Parcel in) {
        nPointCode = in.readInt();
        szPointName = in.readString();
    }

    public static final Creator<PrePoint> CREATOR = new Creator<PrePoint>() {
        @Override
        public PrePoint createFromParcel(Parcel in) {
            return new PrePoint(in);
        }

        @Override
        public PrePoint[] newArray(int size) {
            return new PrePoint[size];
        }
    };

    public String getSzPointName() {
        return szPointName;
    }

    public int getnPointCode() {
        return nPointCode;
    }

    public void setSzPointName(String szPointName) {
        this.szPointName = szPointName;
    }

    public void setnPointCode(int nPointCode) {
        this.nPointCode = nPointCode;
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(nPointCode);
        parcel.writeString(szPointName);
    }
}
