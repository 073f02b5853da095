/*
 * Builds the video-failure dialog on the UI thread, showing the request's name and number, stores
 * it in the activity's overlayView, stretches it to the display width, and wires its buttons to
 * VideoFailDialogListener.
 */
package com.garralin.cloudquery_leader;

import android.view.WindowManager;

import com.garralin.cloudquery_leader.view.TwoButtonDialog;


class VideoFailDialogShower implements Runnable {

	VideoFailDialogShower(VideoRequestPoller poller, VideoCallRequest request) {
		this.poller = poller;
		this.request = request;
	}

	@Override
	public void run() {
		// Saving the dialog in overlayView is what makes VideoRequestPoller skip its checks while
		// the dialog is showing.
		poller.activity.overlayView = new TwoButtonDialog(
				poller.activity.context, "视频请求失败！", "任务："
						+ request.name + "\n" + "编号："
						+ request.tbbh);
		poller.activity.overlayView.show();
		// The width is changed after show(), reading the window's current attributes and writing
		// them back with the full display width.
		WindowManager.LayoutParams params = poller.activity.overlayView
				.getWindow().getAttributes();
		params.width = poller.activity
				.getWindowManager().getDefaultDisplay()
				.getWidth();
		poller.activity.overlayView.getWindow()
				.setAttributes(params);
		poller.activity.overlayView.setLeftButtonText(
				"");
		poller.activity.overlayView.setRightButtonText(
				"知道了");
		// Back and outside taps cannot close the dialog, so the right button is the only way to
		// dismiss it.
		poller.activity.overlayView
				.setCancelable(false);
		poller.activity.overlayView
				.setCanceledOnTouchOutside(false);
		poller.activity.overlayView.setListener(
				new VideoFailDialogListener(this));
	}
	
	
	final VideoRequestPoller poller;
	final VideoCallRequest request;
}
