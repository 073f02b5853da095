/*
 * Callback delivering a result code and the list of queried banners.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.ICBannerInfo;

import java.util.List;

public interface OnQueryBannerListener {
    void onBannersFinish(int result, List<ICBannerInfo> bannersInfo);
}
