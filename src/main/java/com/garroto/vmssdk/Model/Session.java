/*
 * Carries the details of one session as mutable fields and lets Android move it between components
 * as a Parcelable. writeToParcel emits handle, sessionId, userName, priority, systemName and
 * systemDesc in that order. The Parcel constructor, reached through CREATOR, reads them back in
 * the same order and with the same types.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Session implements Parcelable {

    private long handle;
    private String sessionId;
    private String userName;
    private int priority;
    private String systemName;
    private String systemDesc;

    public Session() {
    }

    /**
     * Reads one long, two strings, an int and two strings. Changing the order or a type here
     * without the same change in writeToParcel would misread every later field.
     */
    protected Session(Parcel in) {
        handle = in.readLong();
        sessionId = in.readString();
        userName = in.readString();
        priority = in.readInt();
        systemName = in.readString();
        systemDesc = in.readString();
    }

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    public long getHandle() {
        return handle;
    }

    public int getPriority() {
        return priority;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSystemDesc() {
        return systemDesc;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getUserName() {
        return userName;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSystemDesc(String systemDesc) {
        this.systemDesc = systemDesc;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int describeContents() {
        // Returns 0 since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // handle is the one long field and goes first. A null string field is written as null and
        // comes back as null.
        dest.writeLong(handle);
        dest.writeString(sessionId);
        dest.writeString(userName);
        dest.writeInt(priority);
        dest.writeString(systemName);
        dest.writeString(systemDesc);
    }
}
