/*
 * Handles the buttons of the video-failure dialog: only the right button acts, closing the
 * activity's overlay, deleting the failed video request by its id, and resetting the video icon on
 * the daily task detail page when that page is visible.
 */
package com.garralin.cloudquery_leader;

import com.garralin.cloudquery_leader.view.TwoButtonDialog;

import app.videocache.VideoDb;

class VideoFailDialogListener implements TwoButtonDialog.ButtonClickListener {

	VideoFailDialogListener(VideoFailDialogShower shower) {
		this.shower = shower;
	}

	/**
	 * Left button does nothing; VideoFailDialogShower sets its text to an empty string.
	 */
	@Override
	public void onLeftButtonClick() {
		
	}

	@Override
	public void onRightButtonClick() {
		// The dialog is dismissed before the record is removed, which lets VideoRequestPoller
		// resume its checks on the next tick.
		shower.poller.activity.overlayView.dismiss();
		VideoDb.getInstance(
				shower.poller.activity).deleteVideoById(
				shower.request.id,
				shower.poller.activity.errorLog);
		if (shower.poller.activity.pageManager.getDailyTaskPrjTbDetail()
				.isVisible()) {
			shower.poller.activity.pageManager.getDailyTaskPrjTbDetail()
					.resetVideoIcon();
		}
	}
	
	
	final VideoFailDialogShower shower;
}
