/*
 * Pairs a float progress with a long time as public fields that callers set directly. It parcels
 * them as a float followed by a long, and the constructor behind CREATOR reads them back in that
 * same order.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoTimeInfo implements Parcelable {

    public float progress;
    public long time;

    public VideoTimeInfo() {
    }

    protected VideoTimeInfo(Parcel in) {
        progress = in.readFloat();
        time = in.readLong();
    }

    public static final Creator<VideoTimeInfo> CREATOR = new Creator<VideoTimeInfo>() {
        @Override
        public VideoTimeInfo createFromParcel(Parcel in) {
            return new VideoTimeInfo(in);
        }

        @Override
        public VideoTimeInfo[] newArray(int size) {
            return new VideoTimeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(progress);
        dest.writeLong(time);
    }
}
