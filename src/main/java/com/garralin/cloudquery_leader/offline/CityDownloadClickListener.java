/*
 * Resume-button listener for the task dialog. It holds the fragment, the city, and the image and
 * vector states captured when the dialog opened. On a click it starts a CityDownloadRunnable on a
 * new thread, then hides the download dialog and its top button.
 */
package com.garralin.cloudquery_leader.offline;

import android.view.View;

import garralin.tdtlibrary.offline.TOfflineMapManager;

class CityDownloadClickListener implements View.OnClickListener {
    final int vectorState;
    final int imageState;
    final TOfflineMapManager.City city;
    final OfflineMapManageFragment fragment;

    CityDownloadClickListener(OfflineMapManageFragment offlineMapManageFragment, int imageState, TOfflineMapManager.City city, int vectorState) {
        this.fragment = offlineMapManageFragment;
        this.imageState = imageState;
        this.city = city;
        this.vectorState = vectorState;
    }

    @Override
    public void onClick(View view) {
        new Thread(new CityDownloadRunnable(this)).start();
        this.fragment.downloadDialog.setVisibility(View.GONE);
        this.fragment.downloadTopButton.setVisibility(View.GONE);
    }
}
