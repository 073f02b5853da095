/*
 * Resumes at most one map kind for a city, on a background thread. It reads the states captured by
 * CityDownloadClickListener and uses the fragment's mapUtil.
 */
package com.garralin.cloudquery_leader.offline;

import com.garralin.cloudquery_leader.util.OfflineMapUtil;

class CityDownloadRunnable implements Runnable {
    final CityDownloadClickListener clickListener;

    CityDownloadRunnable(CityDownloadClickListener cityDownloadClickListener) {
        this.clickListener = cityDownloadClickListener;
    }

    @Override
    public void run() {
        int type;
        OfflineMapUtil mapUtil2;
        CityDownloadClickListener cityDownloadClickListener2 = this.clickListener;
        int i = cityDownloadClickListener2.imageState;
        // Image state 2 or 4 resumes type 2, the type the fragment's image button uses. Otherwise
        // vector state 2 or 4 resumes type 1. Any other pair returns with no call, e.g. image 3
        // and vector 1. Image is checked first, so only one kind is resumed even if both qualify.
        if (i == 2 || i == 4) {
            mapUtil2 = cityDownloadClickListener2.fragment.mapUtil;
            type = 2;
        } else {
            if (cityDownloadClickListener2.vectorState != 2) {
                if (cityDownloadClickListener2.vectorState != 4) {
                    return;
                }
            }
            mapUtil2 = this.clickListener.fragment.mapUtil;
            type = 1;
        }
        mapUtil2.startDownload(this.clickListener.city.getName(), type);
    }
}
