/*
 * Listener that receives each refreshed five-parameter record together with the GPS accuracy as an
 * integer.
 */
package com.mitavan.onemap.multimedia.five;

import com.mitavan.zxjg.common.business.data.FiveParams;

/**
 * 五参数部分功能回调接口
 */

public interface FiveParamsCallback {

    void onFiveParamsChanged(FiveParams fiveParams, int gpsAccuracy);

}
