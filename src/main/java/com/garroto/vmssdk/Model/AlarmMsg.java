/*
 * Carries one alarm record between Android components as a Parcelable. It holds device, channel,
 * timing, handling, location and extension fields, plus two nested Parcelable structures. Values
 * come in through setters on an instance made with the empty constructor, or through the Parcel
 * constructor, which CREATOR calls when a parcel is unmarshalled. writeToParcel and the Parcel
 * constructor walk the same 35 values in the same order. Adding, removing or reordering a value in
 * one without the other shifts every later value and corrupts the rebuilt object.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmMsg implements Parcelable {
    /**
     * Leaves every int and long at 0 and every String and nested object at null until a setter is
     * called, and toString shows those defaults.
     */
    public AlarmMsg(){

    }
    /**
     * Reads values in the order writeToParcel wrote them, not in field declaration order; the
     * LinkAlarmInfo is the 13th value and the DustNoiseMsg the 17th. Each nested object is read
     * with its own class's loader so the framework can find its CREATOR. A null written by
     * writeParcelable or writeString comes back as null.
     */
    protected AlarmMsg(Parcel in) {
        alarmTypeName = in.readString();
        typeRemark = in.readString();
        puid = in.readString();
        iChannelIdx = in.readInt();
        lAlarmTime = in.readLong();
        iAlarmLevel = in.readInt();
        iDevAddr = in.readInt();
        iLinkType = in.readInt();
        alarmRootDeviceName = in.readString();
        ChannelName = in.readString();
        Name = in.readString();
        iChannelType = in.readInt();
        stLinkInfo = in.readParcelable(LinkAlarmInfo.class.getClassLoader());
        LinkChnName = in.readString();
        iLinkChnType = in.readInt();
        details = in.readString();
        stDnMsg = in.readParcelable(DustNoiseMsg.class.getClassLoader());
        devName = in.readString();
        iHandleStatus = in.readInt();
        HandleMessage = in.readString();
        iAlarmId = in.readInt();
        latitude = in.readString();
        longitude = in.readString();
        position = in.readString();
        HandleUser = in.readString();
        uid = in.readString();
        OrgName = in.readString();
        iSourceType = in.readInt();
        pointLatitude = in.readString();
        pointLongitude = in.readString();
        extend = in.readString();
        nStat = in.readInt();
        ack_status = in.readInt();
        Business = in.readString();
        ReceiveUser = in.readString();
    }

    //设备地址
    private int iDevAddr;
    //报警通道号
    private int iChannelIdx;
    //报警级别
    private int iAlarmLevel;
    //报警类型
    private int iLinkType;
    //报警源设备
    private String alarmRootDeviceName;
    //报警源通道
    private String ChannelName;
    //报警时间s
    private long lAlarmTime;
    /**
     * Parcelled as the 21st value, between HandleMessage and latitude. Only the Parcel constructor
     * and setiAlarmId assign it.
     */
    private int iAlarmId;
    /**
     * Parcelled as the 19th value, right after devName. The class gives its numbers no meaning.
     */
    private int iHandleStatus;
    //编号
    private String puid;
    //报警类型
    private String alarmTypeName;
    //报警类型备注
    private String typeRemark;
    /**
     * Parcelled near the end as the 34th value, after ack_status, yet toString prints it right
     * after ChannelName.
     */
    private String Business;

    /**
     * Separate from devName and ChannelName, and written as the 11th parcel value, straight after
     * ChannelName.
     */
    private String Name;
    //channel type
    private int iChannelType;
    //link recording information
    private LinkAlarmInfo stLinkInfo;
    //channel name
    private String LinkChnName;
    //Linked Channel Type
    private int iLinkChnType;
    //Alarm Details
    private String details;
    //Dust alarm extended structure
    private DustNoiseMsg stDnMsg;
    //devices name,(Name of the root device for devices, name of the parent device for channels)
    private String devName;
    /**
     * latitude, longitude and position are kept as strings and parcelled 22nd to 24th in that
     * order. Nothing here parses them as numbers, so any format passes through unchanged.
     */
    private String latitude;
    private String longitude;
    private String position;
    /**
     * HandleUser is parcelled 25th and HandleMessage 20th, so the two are not next to each other
     * in the parcel even though they are declared together.
     */
    private String HandleUser;
    private String HandleMessage;
    //该设备所属机构ID，第三方不管
    private String uid;
    /**
     * Parcelled 27th, after uid and before iSourceType.
     */
    private String OrgName;
    /**
     * Parcelled 28th as a plain int. This class never checks it against extend, so any pair of
     * values passes through as given.
     */
    private int    iSourceType;
    //点坐标:纬度/经度
    private String pointLatitude;
    /**
     * Parcelled as the 30th value, right after pointLatitude.
     */
    private String pointLongitude;
    //报警来源扩展  数据类型由子数据中的iSourceType确定
    private String extend;
    //Whether an alarm is being processed  0:未告警  1:告警中
    private int    nStat;
    /**
     * Parcelled 33rd, between nStat and Business. It is the only field whose getter and setter
     * keep an underscore in the name.
     */
    private int ack_status;
    //消警人列表
    private String ReceiveUser;
    /**
     * The static field the Android framework looks up to rebuild instances. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array whose slots are all null
     * until filled.
     */
    public static final Creator<AlarmMsg> CREATOR = new Creator<AlarmMsg>() {
        @Override
        public AlarmMsg createFromParcel(Parcel in) {
            return new AlarmMsg(in);
        }

        @Override
        public AlarmMsg[] newArray(int size) {
            return new AlarmMsg[size];
        }
    };
    /**
     * The accessors below read and write fields directly with no validation, so null strings and
     * any int values, including negatives, are stored as given.
     */
    public int getAck_status() {
        return ack_status;
    }

    public String getAlarmRootDeviceName() {
        return alarmRootDeviceName;
    }

    public String getAlarmTypeName() {
        return alarmTypeName;
    }

    public String getBusiness() {
        return Business;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public String getDetails() {
        return details;
    }

    public String getDevName() {
        return devName;
    }

    public String getExtend() {
        return extend;
    }

    public String getHandleMessage() {
        return HandleMessage;
    }

    public String getHandleUser() {
        return HandleUser;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLinkChnName() {
        return LinkChnName;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return Name;
    }

    public String getOrgName() {
        return OrgName;
    }

    public String getPointLatitude() {
        return pointLatitude;
    }

    public String getPointLongitude() {
        return pointLongitude;
    }

    public String getPosition() {
        return position;
    }

    public String getPuid() {
        return puid;
    }

    public String getReceiveUser() {
        return ReceiveUser;
    }

    public DustNoiseMsg getStDnMsg() {
        return stDnMsg;
    }

    public LinkAlarmInfo getStLinkInfo() {
        return stLinkInfo;
    }

    public String getTypeRemark() {
        return typeRemark;
    }

    public String getUid() {
        return uid;
    }

    public int getiAlarmId() {
        return iAlarmId;
    }

    public int getiAlarmLevel() {
        return iAlarmLevel;
    }

    public int getiChannelIdx() {
        return iChannelIdx;
    }

    public int getiChannelType() {
        return iChannelType;
    }

    public int getiDevAddr() {
        return iDevAddr;
    }

    public int getiHandleStatus() {
        return iHandleStatus;
    }

    public int getiLinkChnType() {
        return iLinkChnType;
    }

    public int getiLinkType() {
        return iLinkType;
    }

    public int getiSourceType() {
        return iSourceType;
    }

    public long getlAlarmTime() {
        return lAlarmTime;
    }

    public int getnStat() {
        return nStat;
    }

    public void setAck_status(int ack_status) {
        this.ack_status = ack_status;
    }

    public void setAlarmRootDeviceName(String alarmRootDeviceName) {
        this.alarmRootDeviceName = alarmRootDeviceName;
    }

    public void setAlarmTypeName(String alarmTypeName) {
        this.alarmTypeName = alarmTypeName;
    }

    public void setBusiness(String business) {
        Business = business;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setHandleMessage(String handleMessage) {
        HandleMessage = handleMessage;
    }

    public void setHandleUser(String handleUser) {
        HandleUser = handleUser;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLinkChnName(String linkChnName) {
        LinkChnName = linkChnName;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setOrgName(String orgName) {
        OrgName = orgName;
    }

    public void setPointLatitude(String pointLatitude) {
        this.pointLatitude = pointLatitude;
    }

    public void setPointLongitude(String pointLongitude) {
        this.pointLongitude = pointLongitude;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setReceiveUser(String receiveUser) {
        ReceiveUser = receiveUser;
    }

    /**
     * Stores the caller's DustNoiseMsg reference itself, so later changes made through that
     * reference show here. Only a parcel round trip yields a separate instance.
     */
    public void setStDnMsg(DustNoiseMsg stDnMsg) {
        this.stDnMsg = stDnMsg;
    }

    /**
     * Like setStDnMsg, this keeps the passed LinkAlarmInfo by reference.
     */
    public void setStLinkInfo(LinkAlarmInfo stLinkInfo) {
        this.stLinkInfo = stLinkInfo;
    }

    public void setTypeRemark(String typeRemark) {
        this.typeRemark = typeRemark;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setiAlarmId(int iAlarmId) {
        this.iAlarmId = iAlarmId;
    }

    public void setiAlarmLevel(int iAlarmLevel) {
        this.iAlarmLevel = iAlarmLevel;
    }

    public void setiChannelIdx(int iChannelIdx) {
        this.iChannelIdx = iChannelIdx;
    }

    public void setiChannelType(int iChannelType) {
        this.iChannelType = iChannelType;
    }

    public void setiDevAddr(int iDevAddr) {
        this.iDevAddr = iDevAddr;
    }

    public void setiHandleStatus(int iHandleStatus) {
        this.iHandleStatus = iHandleStatus;
    }

    public void setiLinkChnType(int iLinkChnType) {
        this.iLinkChnType = iLinkChnType;
    }

    public void setiLinkType(int iLinkType) {
        this.iLinkType = iLinkType;
    }

    public void setiSourceType(int iSourceType) {
        this.iSourceType = iSourceType;
    }

    public void setlAlarmTime(long lAlarmTime) {
        this.lAlarmTime = lAlarmTime;
    }

    public void setnStat(int nStat) {
        this.nStat = nStat;
    }

    /**
     * Lists all 35 fields, but not in parcel order: ack_status and Business appear right after
     * ChannelName. Nested objects use their own toString, and null values print as the word null.
     */
    @Override
    public String toString() {
        return "AlarmMsg{" +
                "alarmTypeName='" + alarmTypeName + '\'' +
                ", typeRemark='" + typeRemark + '\'' +
                ", puid='" + puid + '\'' +
                ", iChannelIdx=" + iChannelIdx +
                ", lAlarmTime=" + lAlarmTime +
                ", iAlarmLevel=" + iAlarmLevel +
                ", iDevAddr=" + iDevAddr +
                ", iLinkType=" + iLinkType +
                ", alarmRootDeviceName='" + alarmRootDeviceName + '\'' +
                ", ChannelName='" + ChannelName + '\'' +
                ", ack_status=" + ack_status +
                ", Business='" + Business + '\'' +
                ", Name='" + Name + '\'' +
                ", iChannelType=" + iChannelType +
                ", stLinkInfo=" + stLinkInfo +
                ", LinkChnName='" + LinkChnName + '\'' +
                ", iLinkChnType=" + iLinkChnType +
                ", details='" + details + '\'' +
                ", stDnMsg=" + stDnMsg +
                ", devName='" + devName + '\'' +
                ", iHandleStatus=" + iHandleStatus +
                ", HandleMessage='" + HandleMessage + '\'' +
                ", iAlarmId=" + iAlarmId +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", position='" + position + '\'' +
                ", HandleUser='" + HandleUser + '\'' +
                ", uid='" + uid + '\'' +
                ", OrgName='" + OrgName + '\'' +
                ", iSourceType=" + iSourceType +
                ", pointLatitude='" + pointLatitude + '\'' +
                ", pointLongitude='" + pointLongitude + '\'' +
                ", extend='" + extend + '\'' +
                ", nStat=" + nStat +
                ", ReceiveUser='" + ReceiveUser + '\'' +
                '}';
    }

    /**
     * Returning 0 sets no content flags, so the parcel is not marked as carrying file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 35 values in the exact order the Parcel constructor reads them. Strings use
     * writeString, ints use writeInt, the alarm time uses writeLong, and the two nested objects
     * use writeParcelable with the caller's flags passed on. Changing the type of any write would
     * misalign every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alarmTypeName);
        dest.writeString(typeRemark);
        dest.writeString(puid);
        dest.writeInt(iChannelIdx);
        // lAlarmTime is the only long in the parcel and must be read back with readLong as the
        // fifth value.
        dest.writeLong(lAlarmTime);
        dest.writeInt(iAlarmLevel);
        dest.writeInt(iDevAddr);
        dest.writeInt(iLinkType);
        dest.writeString(alarmRootDeviceName);
        dest.writeString(ChannelName);
        dest.writeString(Name);
        dest.writeInt(iChannelType);
        dest.writeParcelable(stLinkInfo, flags);
        dest.writeString(LinkChnName);
        dest.writeInt(iLinkChnType);
        dest.writeString(details);
        dest.writeParcelable(stDnMsg, flags);
        dest.writeString(devName);
        dest.writeInt(iHandleStatus);
        dest.writeString(HandleMessage);
        dest.writeInt(iAlarmId);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(position);
        dest.writeString(HandleUser);
        dest.writeString(uid);
        dest.writeString(OrgName);
        dest.writeInt(iSourceType);
        dest.writeString(pointLatitude);
        dest.writeString(pointLongitude);
        dest.writeString(extend);
        dest.writeInt(nStat);
        dest.writeInt(ack_status);
        dest.writeString(Business);
        dest.writeString(ReceiveUser);
    }
}
