/*
 * Callback with a result code and the list of ICBayonetDataInfo records returned.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.ICBayonetDataInfo;

import java.util.List;

public interface OnQueryBayonetDataListener {
    void onICBayonetDataInfo(int result, List<ICBayonetDataInfo> msgList);
}
