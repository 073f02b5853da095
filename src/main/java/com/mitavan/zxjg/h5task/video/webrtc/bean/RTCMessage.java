/*
 * Envelope for one signaling frame. It is written out whole with Gson and read back field by
 * field. fromJson reads the Event string first and uses it to choose the concrete BaseData class
 * that Data is decoded into.
 */
package com.mitavan.zxjg.h5task.video.webrtc.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class RTCMessage<T> {
    private EventType Event;
    private String userID;
    private String targetID;
    private T Data;

    /**
     * Room size copied from the frame's Count; it stays 0 on messages built locally.
     */
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTargetID() {
        return targetID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public EventType getEvent() {
        return Event;
    }

    public void setEvent(EventType event) {
        this.Event = event;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }

    @Override
    public String toString() {
        // Gson writes each non-null field under its Java field name and skips null fields such as
        // an unset targetID.
        return new Gson().toJson(this);
    }

    public static RTCMessage<BaseData> fromJson(String json) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(json);
        JsonObject jsonObject = element.getAsJsonObject();
        // Throws if Event is missing or if its text names no constant, because valueOf rejects
        // unknown names.
        EventType event = EventType.valueOf(jsonObject.get("Event").getAsString());
        RTCMessage<BaseData> message;
        switch (event) {
            // Example: a frame whose Event is RTC_IceCandidate has its Data object decoded as
            // RTCCandidate.
            case RTC_IceCandidate:
                message = new RTCMessage<>();
                BaseData data = new Gson().fromJson(jsonObject.get("Data").getAsJsonObject(), RTCCandidate.class);
                message.setData(data);
                break;
            case Peer_Location:
                message = new RTCMessage<>();
                BaseData location = new Gson().fromJson(jsonObject.get("Data").getAsJsonObject(), UserLocation.class);
                message.setData(location);
                break;
            case RTC_Answer:
            case RTC_Offer:
                message = new RTCMessage<>();
                BaseData data2 = new Gson().fromJson(jsonObject.get("Data").getAsJsonObject(), RTCOfferAnswer.class);
                message.setData(data2);
                break;
            case None:
            default:
                // These events carry no payload, so Data is not read and stays null.
                message = new RTCMessage<>();
                break;
        }
        message.setEvent(event);
        message.setUserID(jsonObject.get("UserID").getAsString());
        JsonElement array = jsonObject.get("TargetID");
        // A JSON null TargetID leaves targetID null. UserID and Count, by contrast, must be
        // present, or get throws while reading them.
        if (!array.isJsonNull()){
            message.setTargetID(array.getAsString());
        }
        message.setCount(jsonObject.get("Count").getAsInt());
        return message;
    }
}
