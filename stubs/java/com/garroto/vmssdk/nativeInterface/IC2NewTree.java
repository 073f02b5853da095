package com.garroto.vmssdk.nativeInterface;

import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.ChannelInfo;
import com.garroto.vmssdk.Model.Device;
import com.garroto.vmssdk.Model.Node;
import com.garroto.vmssdk.Model.RangeCondition;
import com.garroto.vmssdk.Model.SearchCondition;
import com.garroto.vmssdk.Model.Session;
import com.garroto.vmssdk.util.SDKError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the video platform's native organisation-tree library (libIC2/libvms, not shipped), answering
 * from the platform stand-in {@link VideoPlatform}: a login opens a session on it (the address is not dialled),
 * and the queries of an open session list its nodes, devices and channels; any other handle is refused as
 * invalid, leaving the output untouched.
 */
public class IC2NewTree {

    public static int login(String address, String userName, String password, String epid, String clientType, Session session) {
        VideoPlatform platform = VideoPlatform.get();
        session.setHandle(platform.open());
        session.setSessionId(epid + "-" + session.getHandle());
        session.setUserName(userName);
        session.setSystemName(platform.systemName);
        return SDKError.OK.code();
    }

    public static int loginOut(long session) {
        return VideoPlatform.get().close(session) ? SDKError.OK.code() : SDKError.InvalideHandle.code();
    }

    /** Every node of the platform, each with its parent's index (0 above the top). */
    public static int queryNodes(long session, String userName, List<Node> subNodes, int model) {
        VideoPlatform platform = VideoPlatform.get();
        int r = platform.check(session);
        for (int i = 0; r == 0 && i < platform.nodes.size(); i++) {
            Node node = new Node();
            node.setSession(session);
            node.setIndex(platform.nodes.get(i).optInt("index"));
            node.setParentIndex(platform.nodes.get(i).optInt("parent"));
            node.setName(platform.nodes.get(i).optString("name"));
            subNodes.add(node);
        }
        return r;
    }

    public static int queryChannels(long session, int nodeIndex, String puid, List<Channel> channels) {
        return channelsAt(session, nodeIndex, puid, channels, false);
    }

    public static int queryChannelsDetailByOrg(long session, int nodeIndex, List<Channel> channels) {
        return channelsAt(session, nodeIndex, null, channels, true);
    }

    public static int queryChannelsByOrg(long session, int nodeIndex, List<Channel> channels) {
        return channelsAt(session, nodeIndex, null, channels, false);
    }

    /** The channels directly under a node (of one device when puid is given), with their resources or not. */
    private static int channelsAt(long session, int nodeIndex, String puid, List<Channel> channels, boolean resources) {
        VideoPlatform platform = VideoPlatform.get();
        int r = platform.check(session);
        for (int i = 0; r == 0 && i < platform.channels.size(); i++) {
            JSONObject row = platform.channels.get(i);
            if (row.optInt("node") == nodeIndex && (puid == null || puid.equals(row.optString("puid")))) {
                channels.add(VideoPlatform.fill(new Channel(), row, session, resources));
            }
        }
        return r;
    }

    /** status[0]: the online channels under the condition's node and the nodes below it; status[1]: all of them. */
    public static int queryChannelNumByOrgIndex(long session, SearchCondition condition, int[] status) {
        VideoPlatform platform = VideoPlatform.get();
        int r = platform.check(session);
        if (r == 0) {
            Set<Integer> under = platform.subtree(condition.getnOrgIndex());
            status[0] = 0;
            status[1] = 0;
            for (JSONObject row : platform.channels) {
                if (under.contains(row.optInt("node"))) {
                    status[0] += row.optInt("online") == 1 ? 1 : 0;
                    status[1]++;
                }
            }
        }
        return r;
    }

    /**
     * The channels whose name holds name (all for an empty name), one page of them: offset is the page, as the
     * callers count it, getCount[0] its size on the way in and the channels given on the way out;
     * searchCount[0] receives how many channels match.
     */
    public static int searchChannelList(long session, int offset, String name, List<Channel> channels, int[] getCount, int[] searchCount, int onlyChannel) {
        VideoPlatform platform = VideoPlatform.get();
        int r = platform.check(session);
        if (r == 0) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject row : platform.channels) {
                if (name == null || row.optString("name").contains(name)) {
                    found.add(row);
                }
            }
            int from = Math.min(found.size(), offset * getCount[0]);
            int to = Math.min(found.size(), from + getCount[0]);
            for (JSONObject row : found.subList(from, to)) {
                channels.add(VideoPlatform.fill(new Channel(), row, session, false));
            }
            getCount[0] = to - from;
            searchCount[0] = found.size();
        }
        return r;
    }

    /** The devices (by their puid) that have channels directly under the node. */
    public static int queryAllDevices(long session, int nodeIndex, int type, List<Device> devices) {
        List<Channel> channels = new ArrayList<>();
        int r = channelsAt(session, nodeIndex, null, channels, false);
        List<String> puids = new ArrayList<>();
        for (Channel channel : channels) {
            if (!puids.contains(channel.getPuid())) {
                puids.add(channel.getPuid());
                Device device = new Device();
                device.setNodeIndex(nodeIndex);
                device.setPuid(channel.getPuid());
                devices.add(device);
            }
        }
        return r;
    }

    /** Fills channel with the device's channel and its resources; a channel the platform lacks does not exist. */
    public static int getChannelDetailInfo(long session, String puid, int channelIndex, Channel channel) {
        VideoPlatform platform = VideoPlatform.get();
        int r = platform.check(session);
        if (r == 0) {
            JSONObject row = platform.channel(puid, channelIndex);
            if (row == null) {
                return SDKError.IC_ERROR_OBJNOTEXIST.code();
            }
            VideoPlatform.fill(channel, row, session, true);
        }
        return r;
    }

    public static int getSingleChannel(long session, String puid, int channelIndex, Channel channel) {
        return getChannelDetailInfo(session, puid, channelIndex, channel);
    }

    /** The channels placed inside the range, at most count[0] of them; count[0] receives how many. */
    public static int getQueryChnannels(long session, RangeCondition range, int searchInfo, ChannelInfo[] channels, int[] count) {
        VideoPlatform platform = VideoPlatform.get();
        int r = platform.check(session);
        if (r == 0) {
            int n = 0;
            for (JSONObject row : platform.channels) {
                double lon = row.optDouble("lon");
                double lat = row.optDouble("lat");
                if (n < Math.min(count[0], channels.length)
                        && lon >= Math.min(range.getdLongitudeStart(), range.getdLongitudeEnd())
                        && lon <= Math.max(range.getdLongitudeStart(), range.getdLongitudeEnd())
                        && lat >= Math.min(range.getdLatitudeStart(), range.getdLatitudeEnd())
                        && lat <= Math.max(range.getdLatitudeStart(), range.getdLatitudeEnd())) {
                    ChannelInfo info = new ChannelInfo();
                    info.setSzPUID(row.optString("puid"));
                    info.setnChnIdx(row.optInt("index"));
                    info.setSzChnName(row.optString("name"));
                    info.setSzPUName(row.optString("name"));
                    info.setDbChnLongitude(lon);
                    info.setDbChnLatitude(lat);
                    channels[n++] = info;
                }
            }
            count[0] = n;
        }
        return r;
    }
}
