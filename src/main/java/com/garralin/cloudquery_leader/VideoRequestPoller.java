/*
 * Checks once a minute, through the activity's handler, for a pending video request older than
 * sixty seconds, and shows a failure dialog on the UI thread unless the overlay is already
 * showing.
 */
package com.garralin.cloudquery_leader;

import android.text.TextUtils;

import app.videocache.VideoDb;

class VideoRequestPoller implements Runnable {

	VideoRequestPoller(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// It reschedules itself before any check, so polling continues after the early return
		// below and even if a later step throws.
		activity.handler
				.postDelayed(this, 60000);

		if (activity.overlayView != null
				&& activity.overlayView
						.isShowing()) {
			return;
		}
		boolean hasError = false;
		VideoCallRequest request = new VideoCallRequest();
		boolean result = VideoDb
				.getInstance(activity)
				.loadPendingVideo(request,
						activity.errorLog);
		if (result) {
			long currentTime = System
					.currentTimeMillis();
			// The request time is stored as text; an empty value or the literal "null" means no
			// timeout check is done.
			if (!TextUtils
					.isEmpty(request.requestTime)
					&& !request.requestTime
							.equals("null")) {
				// A non-numeric value makes parseLong throw a NumberFormatException.
				long requestTime = Long
						.parseLong(request.requestTime);
				// Example: requestTime 1000 and currentTime 62000 give 61000, which is over 60000,
				// so the dialog is shown; a difference of exactly 60000 is not.
				if (currentTime - requestTime > 60000) {
					hasError = true;
				}
			}
		}
		if (hasError) {
			activity.runOnUiThread(new VideoFailDialogShower(this,
					request));
		}
	
	}
	
	
	final MainActivity activity;
}
