/*
 * Holds a device PUID and index for a map linkage and passes them through a Parcel as one string
 * followed by one int.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkMap implements Parcelable {

	private String Puid;

	private int idx;

	public LinkMap() {

	}

	/**
	 * Reads must follow the order used by writeToParcel, string then int; reading the int first
	 * would consume the string's bytes and misplace both values.
	 */
	protected LinkMap(Parcel p) {
		Puid = p.readString();
		idx = p.readInt();
	}

	public static final Creator<LinkMap> CREATOR = new Creator<LinkMap>() {
		public LinkMap createFromParcel(Parcel p) {
			return new LinkMap(p);
		}

		@Override
		public LinkMap[] newArray(int size) {
			return new LinkMap[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 设备索引
	 * 
	 * @return
	 */
	public int getIdx() {
		return idx;
	}

	/**
	 * 联动设备PUID
	 * 
	 * @return
	 */
	public String getPuid() {
		return Puid;
	}

	/**
	 * 设备索引
	 * 
	 * 
	 */
	public void setIdx(int idx) {
		this.idx = idx;
	}

	/**
	 * 联动设备PUID
	 * 
	 * 
	 */
	public void setPuid(String puid) {
		Puid = puid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Puid);
		dest.writeInt(idx);
	}
}
