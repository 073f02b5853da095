package com.garroto.vmssdk.nativeInterface;

import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.ChannelInfo;
import com.garroto.vmssdk.Model.Device;
import com.garroto.vmssdk.Model.Node;
import com.garroto.vmssdk.Model.RangeCondition;
import com.garroto.vmssdk.Model.SearchCondition;
import com.garroto.vmssdk.Model.Session;
import com.garroto.vmssdk.util.SDKError;

import java.util.List;

/**
 * Stand-in for the video platform's native organisation-tree library (libIC2/libvms, not shipped).
 * No video platform can be reached from this build: a login reports a socket-connect error, as
 * the library does when the gateway does not answer, and every query without a session reports
 * an invalid handle, leaving its output untouched.
 */
public class IC2NewTree {

    private static int noSession(long session) {
        return session == 0 ? SDKError.InvalideHandle.code() : SDKError.IC_ERROR_SOCKETCONNECT.code();
    }

    public static int login(String address, String userName, String password, String epid, String clientType, Session session) {
        return SDKError.IC_ERROR_SOCKETCONNECT.code();
    }

    public static int loginOut(long session) {
        return SDKError.OK.code();
    }

    public static int queryNodes(long session, String userName, List<Node> subNodes, int model) {
        return noSession(session);
    }

    public static int queryChannels(long session, int nodeIndex, String puid, List<Channel> channels) {
        return noSession(session);
    }

    public static int queryChannelsDetailByOrg(long session, int nodeIndex, List<Channel> channels) {
        return noSession(session);
    }

    public static int queryChannelsByOrg(long session, int nodeIndex, List<Channel> channels) {
        return noSession(session);
    }

    public static int queryChannelNumByOrgIndex(long session, SearchCondition condition, int[] status) {
        return noSession(session);
    }

    public static int searchChannelList(long session, int offset, String name, List<Channel> channels, int[] getCount, int[] searchCount, int onlyChannel) {
        return noSession(session);
    }

    public static int queryAllDevices(long session, int nodeIndex, int type, List<Device> devices) {
        return noSession(session);
    }

    public static int getChannelDetailInfo(long session, String puid, int channelIndex, Channel channel) {
        return noSession(session);
    }

    public static int getSingleChannel(long session, String puid, int channelIndex, Channel channel) {
        return noSession(session);
    }

    public static int getQueryChnannels(long session, RangeCondition range, int searchInfo, ChannelInfo[] channels, int[] count) {
        return noSession(session);
    }
}
