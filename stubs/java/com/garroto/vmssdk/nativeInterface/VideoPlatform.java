package com.garroto.vmssdk.nativeInterface;

import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.CyclePointInfo;
import com.garroto.vmssdk.Model.PreCyclePointInfo;
import com.garroto.vmssdk.Model.PrePoint;
import com.garroto.vmssdk.Model.Resource;
import com.garroto.vmssdk.util.SDKError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the video platform, the server that commands the cameras and that the SDK's native libraries
 * talk to (not reachable from this build). It holds what such a platform holds and the stand-in natives
 * (IC2NewTree, ICBusiness) answer from it: its organisation nodes and the channels of their devices, read from a
 * plain seed file (stubs/video/platform.json), the sessions it has opened, and each PTZ channel's preset points
 * and cruise plan, kept in memory. No network is used: the address a login names is never dialled.
 */
final class VideoPlatform {
    static final File SEED = new File("stubs/video/platform.json");
    private static VideoPlatform held;

    final String systemName;
    final List<JSONObject> nodes = new ArrayList<>();
    final List<JSONObject> channels = new ArrayList<>();
    private final Set<Long> sessions = new HashSet<>();
    private long lastHandle;
    private final Map<String, List<PrePoint>> presets = new HashMap<>();
    private final Map<String, List<Integer>> cruises = new HashMap<>();

    /** The platform, read from the seed on first use; a missing seed gives an empty platform. */
    static synchronized VideoPlatform get() {
        if (held == null) {
            JSONObject seed = new JSONObject();
            try {
                seed = new JSONObject(new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // no seed here: nothing held
            }
            held = new VideoPlatform(seed);
        }
        return held;
    }

    private VideoPlatform(JSONObject seed) {
        systemName = seed.optString("systemName");
        JSONArray n = seed.optJSONArray("nodes");
        for (int i = 0; n != null && i < n.length(); i++) {
            nodes.add(n.optJSONObject(i));
        }
        JSONArray c = seed.optJSONArray("channels");
        for (int i = 0; c != null && i < c.length(); i++) {
            JSONObject row = c.optJSONObject(i);
            channels.add(row);
            List<PrePoint> points = new ArrayList<>();
            JSONArray p = row.optJSONArray("presets");
            for (int j = 0; p != null && j < p.length(); j++) {
                points.add(point(p.optJSONObject(j).optInt("code"), p.optJSONObject(j).optString("name")));
            }
            List<Integer> cruise = new ArrayList<>();
            JSONArray r = row.optJSONArray("cruise");
            for (int j = 0; r != null && j < r.length(); j++) {
                cruise.add(r.optInt(j));
            }
            presets.put(key(row.optString("puid"), row.optInt("index")), points);
            cruises.put(key(row.optString("puid"), row.optInt("index")), cruise);
        }
    }

    synchronized long open() {
        sessions.add(++lastHandle);
        return lastHandle;
    }

    synchronized boolean close(long session) {
        return sessions.remove(session);
    }

    /** OK for a session this platform opened and has not closed, else an invalid handle. */
    synchronized int check(long session) {
        return sessions.contains(session) ? SDKError.OK.code() : SDKError.InvalideHandle.code();
    }

    /** The channel row of a device's channel, or null. */
    JSONObject channel(String puid, int index) {
        for (JSONObject row : channels) {
            if (row.optString("puid").equals(puid) && row.optInt("index") == index) {
                return row;
            }
        }
        return null;
    }

    /** The node and the nodes under it. */
    Set<Integer> subtree(int nodeIndex) {
        Set<Integer> found = new HashSet<>();
        found.add(nodeIndex);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JSONObject node : nodes) {
                if (found.contains(node.optInt("parent")) && found.add(node.optInt("index"))) {
                    grew = true;
                }
            }
        }
        return found;
    }

    /** Fills channel from its row; with resources, its video ("IV") and, for a PTZ camera, its "PTZ" resource. */
    static Channel fill(Channel channel, JSONObject row, long session, boolean resources) {
        channel.setPuid(row.optString("puid"));
        channel.setIndex(row.optInt("index"));
        channel.setName(row.optString("name"));
        channel.setNodeIndex(row.optInt("node"));
        channel.setOnlineFlag(row.optInt("online"));
        channel.setModelType(row.optInt("model"));
        channel.setLongitude(row.optDouble("lon"));
        channel.setLatitude(row.optDouble("lat"));
        if (resources) {
            List<Resource> list = new ArrayList<>();
            list.add(resource(row, "IV", session));
            if (row.optBoolean("ptz")) {
                list.add(resource(row, "PTZ", session));
            }
            channel.setResources(list.toArray(new Resource[0]));
        }
        return channel;
    }

    private static Resource resource(JSONObject row, String type, long session) {
        Resource r = new Resource();
        r.setSession(session);
        r.setNodeIndex(row.optInt("node"));
        r.setPuid(row.optString("puid"));
        r.setIndex(row.optInt("index"));
        r.setType(type);
        r.setName(row.optString("name"));
        r.setUseable(1);
        r.setEnable(1);
        r.setConnectStatus(row.optInt("online"));
        return r;
    }

    /** The preset points of a PTZ channel (the list itself), or null for a channel without PTZ. */
    List<PrePoint> presets(String puid, String resType, int index) {
        JSONObject row = channel(puid, index);
        return "PTZ".equals(resType) && row != null && row.optBoolean("ptz") ? presets.get(key(puid, index)) : null;
    }

    /** The cruise plan of a channel: the codes of the preset points it visits. */
    PreCyclePointInfo cruise(String puid, int index) {
        List<CyclePointInfo> points = new ArrayList<>();
        for (int code : cruises.get(key(puid, index))) {
            CyclePointInfo p = new CyclePointInfo();
            p.setUiPointCode(code);
            points.add(p);
        }
        PreCyclePointInfo info = new PreCyclePointInfo();
        info.setCyclePointInfo(points);
        info.setnCyclePointArraySize(points.size());
        return info;
    }

    static PrePoint point(int code, String name) {
        PrePoint p = new PrePoint();
        p.setnPointCode(code);
        p.setSzPointName(name);
        return p;
    }

    private static String key(String puid, int index) {
        return puid + "/" + index;
    }
}
