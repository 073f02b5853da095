/*
 * Groups six alarm-linkage parts into one object: email, map, record, snapshot, video and wall.
 * Each part is read and replaced through its own accessor. Each part is a separate type, and
 * LinkEmail, LinkMap and LinkRecord each parcel their own fields in a fixed order.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkAlarmInfo implements Parcelable {

	private LinkEmail stLinkEmail;

	private LinkMap stLinkMap;

	private LinkRecord stLinkRecord;

	private LinkSnapshot stLinkSnapshot;

	private LinkVideo stLinkVideo;

	private LinkWall stLinkWall;

	/**
	 * Leaves all six parts null. Each getter returns null until its setter has been called, so
	 * callers must check before use.
	 */
	public LinkAlarmInfo() {

	}

	protected LinkAlarmInfo(Parcel p) {

	}

	public static final Creator<LinkAlarmInfo> CREATOR = new Creator<LinkAlarmInfo>() {
		public LinkAlarmInfo createFromParcel(Parcel p) {
			return new LinkAlarmInfo(p);
		}

		@Override
		public LinkAlarmInfo[] newArray(int size) {
			return new LinkAlarmInfo[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 邮件联动
	 * 
	 * @return
	 */
	public LinkEmail getStLinkEmail() {
		// Returns the stored object itself rather than a copy, so changing it also changes what
		// this LinkAlarmInfo holds; the other five getters work the same way.
		return stLinkEmail;
	}

	/**
	 * 地图联动
	 * 
	 * @return
	 */
	public LinkMap getStLinkMap() {
		return stLinkMap;
	}

	/**
	 * 录像联动
	 * 
	 * @return
	 */
	public LinkRecord getStLinkRecord() {
		return stLinkRecord;
	}

	/**
	 * 图片捕获联动
	 * 
	 * @return
	 */
	public LinkSnapshot getStLinkSnapshot() {
		return stLinkSnapshot;
	}

	/**
	 * 视频联动
	 * 
	 * @return
	 */
	public LinkVideo getStLinkVideo() {
		return stLinkVideo;
	}

	/**
	 * 客户端弹出
	 * 
	 * @return
	 */
	public LinkWall getStLinkWall() {
		return stLinkWall;
	}

	/**
	 * 邮件联动
	 * 
	 * 
	 */
	public void setStLinkEmail(LinkEmail stLinkEmail) {
		this.stLinkEmail = stLinkEmail;
	}

	/**
	 * 地图联动
	 * 
	 * 
	 */
	public void setStLinkMap(LinkMap stLinkMap) {
		this.stLinkMap = stLinkMap;
	}

	/**
	 * 录像联动
	 * 
	 * 
	 */
	public void setStLinkRecord(LinkRecord stLinkRecord) {
		this.stLinkRecord = stLinkRecord;
	}

	/**
	 * 图片捕获联动
	 * 
	 * 
	 */
	public void setStLinkSnapshot(LinkSnapshot stLinkSnapshot) {
		this.stLinkSnapshot = stLinkSnapshot;
	}

	/**
	 * 视频联动
	 * 
	 * 
	 */
	public void setStLinkVideo(LinkVideo stLinkVideo) {
		this.stLinkVideo = stLinkVideo;
	}

	/**
	 * 客户端弹出
	 * 
	 * 
	 */
	public void setStLinkWall(LinkWall stLinkWall) {
		this.stLinkWall = stLinkWall;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
