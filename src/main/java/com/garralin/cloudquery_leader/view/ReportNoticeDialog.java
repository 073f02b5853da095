package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

/**
 * The notice shown to a reported user: the message with the report reasons highlighted, a
 * confirm button and an appeal button (hidden when its text is null).
 */
public class ReportNoticeDialog extends ConfirmDialog {

	private final Context context;

	public ReportNoticeDialog(Context context, String message, String title, int type) {
		super(context, title, message, type);
		this.context = context;
	}

	public void setReasons(List<String> reasons) {
		setHighlightTexts(reasons);
	}

	public void setButtonText(String confirmText, String appealText) {
		setButtonTexts(confirmText, appealText);
	}

	/** the width as a share of the screen's */
	public void setWidth(double widthRatio) {
		Window window = getWindow();
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (metrics.widthPixels * widthRatio);
		window.setAttributes(lp);
	}

	public void setOnDialogClickListener(final OnDialogClickListener listener) {
		setListener(listener == null ? null : new ConfirmDialogListener() {
			@Override
			public void onPositiveClick(ConfirmDialog dialog) {
				listener.onAppealClick(ReportNoticeDialog.this);
			}

			@Override
			public void onNegativeClick(ConfirmDialog dialog) {
				listener.onConfirmClick(ReportNoticeDialog.this);
			}
		});
	}

	public interface OnDialogClickListener {
		void onAppealClick(ReportNoticeDialog dialog);

		void onConfirmClick(ReportNoticeDialog dialog);
	}
}
