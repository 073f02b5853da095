/*
 * Callback with a result code, the Resource searched, an int type and the VideoFileInfo list
 * found.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.Resource;
import com.garroto.vmssdk.Model.VideoFileInfo;

import java.util.List;

public interface QueryFileListener {
    void onFiles(int ret, Resource resource, int type, List<VideoFileInfo> fileInfoList);
}
