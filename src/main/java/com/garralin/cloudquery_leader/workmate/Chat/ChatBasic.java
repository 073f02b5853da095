/*
 * Plain serializable bean for one chat entry. It holds display fields, the last ChatMessage,
 * counters and flags, which callers set and read through accessors; it does no checks or
 * conversion of its own.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import java.io.Serializable;

public class ChatBasic implements Serializable {
    private String iconUrl;
    private String name;
    private String id;

    /**
     * Serializing this object succeeds only if the referenced ChatMessage is serializable as well.
     */
    private ChatMessage lastChatMessage;
    private String time;
    private String chatid;
    /**
     * Stored as a long; it is 0 until setTopTime is called.
     */
    private long topTime;
    private int type;
    private int redNum;
    /**
     * Starts as false on every new instance, and only setChosen changes it.
     */
    private boolean isChosen = false;
    /**
     * Kept as an int rather than a boolean; it is 0 until setIsIgnoreNotify is called.
     */
    private int isIgnoreNotify;

    public int getIsIgnoreNotify() {
        return isIgnoreNotify;
    }

    public void setIsIgnoreNotify(int isIgnoreNotify) {
        this.isIgnoreNotify = isIgnoreNotify;
    }

    public boolean isChosen() {
        return isChosen;
    }

    public void setChosen(boolean chosen) {
        isChosen = chosen;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setType(int type) { this.type = type; }

    public int getType() { return type; }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public ChatMessage getLastChatMessage() {
        return lastChatMessage;
    }

    public void setLastChatMessage(ChatMessage lastChatMessage) {
        this.lastChatMessage = lastChatMessage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRedNum(int redNum) { this.redNum = redNum; }

    public int getRedNum() { return redNum; }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The no-argument constructor leaves strings and lastChatMessage null and numbers at 0.
     */
    public ChatBasic(){}
}
