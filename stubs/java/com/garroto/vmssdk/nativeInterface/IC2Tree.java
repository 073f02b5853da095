package com.garroto.vmssdk.nativeInterface;

import com.garroto.vmssdk.util.SDKError;

/**
 * Stand-in for the video platform's native resource-setting call (not shipped). The platform
 * stand-in (VideoPlatform) keeps no image settings: the setting is refused with an invalid handle.
 */
public class IC2Tree {

    public static int setImageDefinition(long session, String puid, String resType, int index, int type, int value) {
        return SDKError.InvalideHandle.code();
    }
}
