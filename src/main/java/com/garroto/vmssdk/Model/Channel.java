/*
 * Holds one channel record that Android passes between components as a Parcelable. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them: strings, ints, two
 * doubles, then the Resource array. Resources are nested through Resource.CREATOR. The getters and
 * setters store and return values without checks, so the resources array is shared with the caller
 * and never copied.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通道: one camera channel of a device (puid + channel index), with its place, its online flag
 * (1 online, -10 has no video), its model type (1 panoramic/multicast) and its resources.
 */
public class Channel implements Parcelable {

    /**
     * Together with index, this names the channel on its device.
     */
    private String puid;
    private int index;
    private String name;
    /**
     * Goes through the parcel like the other fields.
     */
    private int nodeIndex;
    private int onlineFlag;
    private int modelType;
    private double longitude;
    private double latitude;
    /**
     * May be null; the typed-array parcel calls carry a null array.
     */
    private Resource[] resources;

    public Channel() {
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNodeIndex() {
        return nodeIndex;
    }

    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    public int getOnlineFlag() {
        return onlineFlag;
    }

    public void setOnlineFlag(int onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Resource[] getResources() {
        return resources;
    }

    public void setResources(Resource[] resources) {
        this.resources = resources;
    }

    /**
     * The read order must match writeToParcel field for field. Swapping two ints, for example,
     * would silently exchange their values after a round trip.
     */
    protected Channel(Parcel in) {
        puid = in.readString();
        index = in.readInt();
        name = in.readString();
        nodeIndex = in.readInt();
        onlineFlag = in.readInt();
        modelType = in.readInt();
        longitude = in.readDouble();
        latitude = in.readDouble();
        // Each element is rebuilt with Resource.CREATOR, so Resource must write and read its own
        // fields in a matching order.
        resources = in.createTypedArray(Resource.CREATOR);
    }

    /**
     * Parcel reads Channel objects through this static field, which must be named CREATOR.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(puid);
        parcel.writeInt(index);
        parcel.writeString(name);
        parcel.writeInt(nodeIndex);
        parcel.writeInt(onlineFlag);
        parcel.writeInt(modelType);
        parcel.writeDouble(longitude);
        parcel.writeDouble(latitude);
        // The same flags go on to each Resource element.
        parcel.writeTypedArray(resources, flags);
    }

    @Override
    public String toString() {
        // Only puid, index, name and onlineFlag are shown; the other fields are left out.
        return "Channel{puid='" + puid + "', index=" + index + ", name='" + name + "', onlineFlag=" + onlineFlag + "}";
    }
}
