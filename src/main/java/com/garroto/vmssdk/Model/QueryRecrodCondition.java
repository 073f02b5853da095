/*
 * Holds every filter for an alarm log query and passes them through Android Parcel. The filters
 * cover the device list, alarm type names, time range, levels, query count and offset, link type,
 * acknowledgement and handling state, device name and area, plus a display flag. All fields are
 * public, so callers fill them directly. The arrays travel with their own lengths, while each
 * count field is written as a separate int that nothing here ties to the array length.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 日志查询条件
 */
public class QueryRecrodCondition implements Parcelable {

    public DeviceInfo stDeviceInfo[]; //设备信息
    public int iDevCount;
    public String alarmTypeName[]; //报警类型名称
    public int iAlarmTypeCount;
    public long lAlarmTimeStart;//开始时间
    public long lAlarmTimeEnd;//结束时间
    public int AlarmLevel[];//报警等级
    public int iAlarmLevelCount;
    public int iCout;//查询数量
    public int iOffset;//查询偏移量
    public int LinkType;//联动方式
    public int iLinkTypeCount;
    public int iAckStatus;//报警是否已确认（0-未确认，1-所有报警，2-已确认）
    public int iHandleStatus;//报警事件处理情况
    public String HandleMessage;//报警事件处理信息
    public String DeviceName;//设备名称
    public String Stat;//地区行政ID

    //0，mobilenotwalllink表示 不回显
    //1，mobilealllink表示 回显
    public int nType;

    public QueryRecrodCondition() {

    }

    /**
     * Reads all 18 values in exactly the order writeToParcel writes them; the device array is
     * rebuilt through DeviceInfo.CREATOR, and any array written as null comes back as null.
     */
    protected QueryRecrodCondition(Parcel in) {
        stDeviceInfo = in.createTypedArray(DeviceInfo.CREATOR);
        iDevCount = in.readInt();
        alarmTypeName = in.createStringArray();
        iAlarmTypeCount = in.readInt();
        lAlarmTimeStart = in.readLong();
        lAlarmTimeEnd = in.readLong();
        AlarmLevel = in.createIntArray();
        iAlarmLevelCount = in.readInt();
        iCout = in.readInt();
        iOffset = in.readInt();
        LinkType = in.readInt();
        iLinkTypeCount = in.readInt();
        iAckStatus = in.readInt();
        iHandleStatus = in.readInt();
        HandleMessage = in.readString();
        DeviceName = in.readString();
        Stat = in.readString();
        nType = in.readInt();
    }

    public static final Creator<QueryRecrodCondition> CREATOR = new Creator<QueryRecrodCondition>() {
        @Override
        public QueryRecrodCondition createFromParcel(Parcel in) {
            return new QueryRecrodCondition(in);
        }

        @Override
        public QueryRecrodCondition[] newArray(int size) {
            return new QueryRecrodCondition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedArray passes the flags on to each DeviceInfo and writes no class names, so the
        // reader must know the element type, which the constructor supplies through
        // DeviceInfo.CREATOR.
        parcel.writeTypedArray(stDeviceInfo, i);
        parcel.writeInt(iDevCount);
        parcel.writeStringArray(alarmTypeName);
        parcel.writeInt(iAlarmTypeCount);
        parcel.writeLong(lAlarmTimeStart);
        parcel.writeLong(lAlarmTimeEnd);
        parcel.writeIntArray(AlarmLevel);
        parcel.writeInt(iAlarmLevelCount);
        parcel.writeInt(iCout);
        parcel.writeInt(iOffset);
        parcel.writeInt(LinkType);
        parcel.writeInt(iLinkTypeCount);
        parcel.writeInt(iAckStatus);
        parcel.writeInt(iHandleStatus);
        parcel.writeString(HandleMessage);
        parcel.writeString(DeviceName);
        parcel.writeString(Stat);
        parcel.writeInt(nType);
    }
}
