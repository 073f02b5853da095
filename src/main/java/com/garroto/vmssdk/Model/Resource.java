/*
 * Holds the attributes of one resource as plain mutable fields with a getter and setter each, and
 * lets Android pass it between components as a Parcelable. Values are stored one by one through
 * the setters. Nothing validates or derives them, so each field keeps whatever int, long or String
 * was last stored, and unset fields stay at 0 or null. writeToParcel flattens the fields in a
 * fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same sequence. Those two lists form one layout and must change together.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Resource implements Parcelable {

    /**
     * session and handle are the only 64-bit numbers here. They are written with writeLong and
     * read with readLong, so switching either side to an int would shift every later field.
     */
    private long session;
    private int nodeIndex;
    private int nodeType;
    private String puid;
    private long handle;
    private int index;
    private String type;
    /**
     * Flags such as useable, enable and the enableAddText pair are stored as ints rather than
     * booleans and pass through unchanged, so any value, not just 0 or 1, survives a round trip.
     */
    private int useable;
    private String name;
    private String desc;
    private int enable;
    private int connectStatus;
    private int cameraStatus;
    private int brightness;
    private int constrast;
    private int hue;
    private int saturation;

    /**
     * From here on most settings come in Main and Sub pairs. Each side is a separate field with
     * its own getter, setter and place in the parcel, so setting one never touches the other.
     */
    private String resolutionMain;
    private String resolutionSub;
    private int bitRateMain;
    private int bitRateSub;
    private int frameRateMain;
    private int frameRateSub;
    private int imageDefinitionMain;
    private int imageDefinitionSub;
    private int addTimeMain;
    private int addTimeSub;
    private int enableAddTextMain;
    private int enableAddTextSub;
    private String addText;
    private String audioDecoder;
    private String audioDecoderProducerId;

    /**
     * The last five fields follow the stream settings in the parcel layout. Among them only parity
     * is a String, so it uses the string calls while its neighbours use int calls.
     */
    private int baudRate;
    private int dataBits;
    private String parity;
    private int stopBits;
    private int ptzSpeed;


    /**
     * The no-argument constructor leaves numbers at 0 and strings at null. writeString accepts
     * null and readString returns it, so a freshly built instance can be parceled as is.
     */
    public Resource() {
    }

    /**
     * Rebuilds an instance by reading each field in exactly the order writeToParcel writes them. A
     * Parcel holds no field names, so reading session with readInt instead of readLong would pull
     * the wrong bytes into every later field.
     */
    protected Resource(Parcel in) {
        session = in.readLong();
        nodeIndex = in.readInt();
        nodeType = in.readInt();
        puid = in.readString();
        handle = in.readLong();
        index = in.readInt();
        type = in.readString();
        useable = in.readInt();
        name = in.readString();
        desc = in.readString();
        enable = in.readInt();
        connectStatus = in.readInt();
        cameraStatus = in.readInt();
        brightness = in.readInt();
        constrast = in.readInt();
        hue = in.readInt();
        saturation = in.readInt();
        resolutionMain = in.readString();
        resolutionSub = in.readString();
        bitRateMain = in.readInt();
        bitRateSub = in.readInt();
        frameRateMain = in.readInt();
        frameRateSub = in.readInt();
        imageDefinitionMain = in.readInt();
        imageDefinitionSub = in.readInt();
        addTimeMain = in.readInt();
        addTimeSub = in.readInt();
        enableAddTextMain = in.readInt();
        enableAddTextSub = in.readInt();
        addText = in.readString();
        audioDecoder = in.readString();
        audioDecoderProducerId = in.readString();
        baudRate = in.readInt();
        dataBits = in.readInt();
        parity = in.readString();
        stopBits = in.readInt();
        ptzSpeed = in.readInt();
    }

    /**
     * The framework looks up this static field named CREATOR to rebuild Resource objects from a
     * Parcel. createFromParcel hands the Parcel to the protected constructor, and newArray
     * supplies a typed array for parceled arrays or lists.
     */
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            // Every slot of the new array starts as null.
            return new Resource[size];
        }
    };

    /**
     * The getters and setters below read and write single fields with no checks. A String stored
     * by a setter is the same reference that the getter later returns and that gets parceled.
     */
    public String getAddText() {
        return addText;
    }

    public int getAddTimeMain() {
        return addTimeMain;
    }

    public int getAddTimeSub() {
        return addTimeSub;
    }

    public String getAudioDecoder() {
        return audioDecoder;
    }

    public String getAudioDecoderProducerId() {
        return audioDecoderProducerId;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getBitRateMain() {
        return bitRateMain;
    }

    public int getBitRateSub() {
        return bitRateSub;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public int getConstrast() {
        return constrast;
    }

    public int getDataBits() {
        return dataBits;
    }

    public String getDesc() {
        return desc;
    }

    public int getEnable() {
        return enable;
    }

    public int getEnableAddTextMain() {
        return enableAddTextMain;
    }

    public int getEnableAddTextSub() {
        return enableAddTextSub;
    }

    public int getFrameRateMain() {
        return frameRateMain;
    }

    public int getFrameRateSub() {
        return frameRateSub;
    }

    public long getHandle() {
        return handle;
    }

    public int getHue() {
        return hue;
    }

    public int getImageDefinitionMain() {
        return imageDefinitionMain;
    }

    public int getImageDefinitionSub() {
        return imageDefinitionSub;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getNodeIndex() {
        return nodeIndex;
    }

    public int getNodeType() {
        return nodeType;
    }

    public String getParity() {
        return parity;
    }

    public int getPtzSpeed() {
        return ptzSpeed;
    }

    public String getPuid() {
        return puid;
    }

    public String getResolutionMain() {
        return resolutionMain;
    }

    public String getResolutionSub() {
        return resolutionSub;
    }

    public int getSaturation() {
        return saturation;
    }

    public long getSession() {
        return session;
    }

    public int getStopBits() {
        return stopBits;
    }

    public String getType() {
        return type;
    }

    public int getUseable() {
        return useable;
    }

    /**
     * Setters store the argument as given, with no range, trim or null check. For example,
     * setBrightness(-5) keeps -5, and that value is written to the parcel.
     */
    public void setAddText(String addText) {
        this.addText = addText;
    }

    public void setAddTimeMain(int addTimeMain) {
        this.addTimeMain = addTimeMain;
    }

    public void setAddTimeSub(int addTimeSub) {
        this.addTimeSub = addTimeSub;
    }

    public void setAudioDecoder(String audioDecoder) {
        this.audioDecoder = audioDecoder;
    }

    public void setAudioDecoderProducerId(String audioDecoderProducerId) {
        this.audioDecoderProducerId = audioDecoderProducerId;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setBitRateMain(int bitRateMain) {
        this.bitRateMain = bitRateMain;
    }

    public void setBitRateSub(int bitRateSub) {
        this.bitRateSub = bitRateSub;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public void setConstrast(int constrast) {
        this.constrast = constrast;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setEnableAddTextMain(int enableAddTextMain) {
        this.enableAddTextMain = enableAddTextMain;
    }

    public void setEnableAddTextSub(int enableAddTextSub) {
        this.enableAddTextSub = enableAddTextSub;
    }

    public void setFrameRateMain(int frameRateMain) {
        this.frameRateMain = frameRateMain;
    }

    public void setFrameRateSub(int frameRateSub) {
        this.frameRateSub = frameRateSub;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public void setImageDefinitionMain(int imageDefinitionMain) {
        this.imageDefinitionMain = imageDefinitionMain;
    }

    public void setImageDefinitionSub(int imageDefinitionSub) {
        this.imageDefinitionSub = imageDefinitionSub;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void setParity(String parity) {
        this.parity = parity;
    }

    public void setPtzSpeed(int ptzSpeed) {
        this.ptzSpeed = ptzSpeed;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setResolutionMain(String resolutionMain) {
        this.resolutionMain = resolutionMain;
    }

    public void setResolutionSub(String resolutionSub) {
        this.resolutionSub = resolutionSub;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUseable(int useable) {
        this.useable = useable;
    }

    /**
     * Returns 0 because the object writes no file descriptors, only ints, longs and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the fixed order that the Parcel constructor reads them. The flags
     * argument is not consulted. Adding a field means adding it at the same position in both
     * methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(session);
        dest.writeInt(nodeIndex);
        dest.writeInt(nodeType);
        dest.writeString(puid);
        dest.writeLong(handle);
        dest.writeInt(index);
        dest.writeString(type);
        dest.writeInt(useable);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeInt(enable);
        dest.writeInt(connectStatus);
        dest.writeInt(cameraStatus);
        dest.writeInt(brightness);
        dest.writeInt(constrast);
        dest.writeInt(hue);
        dest.writeInt(saturation);
        // resolutionMain and resolutionSub are Strings while the other Main/Sub pairs are ints, so
        // they use writeString here and readString in the constructor.
        dest.writeString(resolutionMain);
        dest.writeString(resolutionSub);
        dest.writeInt(bitRateMain);
        dest.writeInt(bitRateSub);
        dest.writeInt(frameRateMain);
        dest.writeInt(frameRateSub);
        dest.writeInt(imageDefinitionMain);
        dest.writeInt(imageDefinitionSub);
        dest.writeInt(addTimeMain);
        dest.writeInt(addTimeSub);
        dest.writeInt(enableAddTextMain);
        dest.writeInt(enableAddTextSub);
        dest.writeString(addText);
        dest.writeString(audioDecoder);
        dest.writeString(audioDecoderProducerId);
        dest.writeInt(baudRate);
        dest.writeInt(dataBits);
        dest.writeString(parity);
        dest.writeInt(stopBits);
        dest.writeInt(ptzSpeed);
    }
}
