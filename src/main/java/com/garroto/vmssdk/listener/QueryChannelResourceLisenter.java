/*
 * Callback with a result code and the list of a channel's Resource objects.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.Resource;

import java.util.List;

public interface QueryChannelResourceLisenter {
    void onResources(int ret, List<Resource> resources);
}
