/*
 * Serializable holder for one video line's connection settings: link type, TCP endpoint, login
 * names and passwords for the PC and mobile sides, user id, shape data and its tag, area code,
 * WebRTC socket URL and room name. Every field starts null except LinkType. LinkType starts at -1,
 * so a line whose type was never set can be told apart from one set to 0.
 */
package com.mitavan.zxjg.h5task.video.webrtc.bean;

import java.io.Serializable;

/**
 * 转换类
 */

public class VideoLineBean implements Serializable {
    //连接方式
    private int LinkType = -1;
    private String TcpClientEndpoint;
    private String PCUserName;
    private String PcUserPwd;
    private String MbUserName;
    private String MbUserPwd;
    private String UserID;
    private String Shape;
    private String XZQDM;
    private String ShapeTag;
    /**
     * Matches the url argument that SignalingClient's constructor takes before it appends the sid
     * and rid query.
     */
    private String WebRtcSocketUrl;
    /**
     * Holds a room name, and the ids SignalingClient sends are plain strings.
     */
    private String RoomName;

    /**
     * Returns -1 until setLinkType has been called.
     */
    public int getLinkType() {
        return LinkType;
    }

    public String getMbUserName() {
        return MbUserName;
    }

    public String getMbUserPwd() {
        return MbUserPwd;
    }

    public String getPCUserName() {
        return PCUserName;
    }

    public String getPcUserPwd() {
        return PcUserPwd;
    }

    public String getRoomName() {
        return RoomName;
    }

    public String getShape() {
        return Shape;
    }

    public String getShapeTag() {
        return ShapeTag;
    }

    public String getTcpClientEndpoint() {
        return TcpClientEndpoint;
    }

    public String getUserID() {
        return UserID;
    }

    public String getWebRtcSocketUrl() {
        return WebRtcSocketUrl;
    }

    /**
     * The accessor is spelled Xzqdm while the field it returns is XZQDM.
     */
    public String getXzqdm() {
        return XZQDM;
    }

    public void setLinkType(int linkType) {
        LinkType = linkType;
    }

    public void setMbUserName(String mbUserName) {
        MbUserName = mbUserName;
    }

    public void setMbUserPwd(String mbUserPwd) {
        MbUserPwd = mbUserPwd;
    }

    /**
     * Uses the capital PC prefix, unlike the Pc prefix of the matching password accessors.
     */
    public void setPCUserName(String PCUserName) {
        this.PCUserName = PCUserName;
    }

    public void setPcUserPwd(String pcUserPwd) {
        PcUserPwd = pcUserPwd;
    }

    public void setRoomName(String roomName) {
        RoomName = roomName;
    }

    public void setShape(String shape) {
        Shape = shape;
    }

    public void setShapeTag(String shapeTag) {
        ShapeTag = shapeTag;
    }

    public void setTcpClientEndpoint(String tcpClientEndpoint) {
        TcpClientEndpoint = tcpClientEndpoint;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setWebRtcSocketUrl(String webRtcSocketUrl) {
        WebRtcSocketUrl = webRtcSocketUrl;
    }

    public void setXzqdm(String xzqdm) {
        XZQDM = xzqdm;
    }
}
