package com.garralin.cloudquery_leader.view;

import android.content.Context;

/**
 * The typed two-button message dialog (see TwoButtonDialog's 4-argument constructor), made with
 * the message before the title, whose listener is handed this dialog.
 */
public class SimpleMessageDialog extends TwoButtonDialog {

	public SimpleMessageDialog(Context context, String message, String title, int type) {
		super(context, title, message, type);
	}

	public void setListener(final SimpleDialogListener listener) {
		super.setListener(listener == null ? null : new TwoButtonDialogListener() {
			@Override
			public void onPositiveClick(TwoButtonDialog dialog) {
				listener.onPositiveClick(SimpleMessageDialog.this);
			}

			@Override
			public void onNegativeClick(TwoButtonDialog dialog) {
				listener.onNegativeClick(SimpleMessageDialog.this);
			}
		});
	}

	public interface SimpleDialogListener {
		public void onPositiveClick(SimpleMessageDialog dialog);

		public void onNegativeClick(SimpleMessageDialog dialog);
	}
}
