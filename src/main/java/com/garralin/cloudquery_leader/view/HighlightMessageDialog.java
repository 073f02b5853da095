/*
 * Wraps ConfirmDialog's listener so the caller's HighlightDialogListener receives this dialog as
 * its own subtype.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;

/**
 * The confirmation dialog with highlighted texts (see ConfirmDialog for the type rules), whose
 * listener is handed this dialog.
 */
public class HighlightMessageDialog extends ConfirmDialog {

	public HighlightMessageDialog(Context context, String title, String message, int type) {
		super(context, title, message, type);
	}

	public void setListener(final HighlightDialogListener listener) {
		// A null listener is passed on as null. Otherwise each button click is forwarded with this
		// dialog in place of the ConfirmDialog argument.
		super.setListener(listener == null ? null : new ConfirmDialogListener() {
			@Override
			public void onPositiveClick(ConfirmDialog dialog) {
				listener.onPositiveClick(HighlightMessageDialog.this);
			}

			@Override
			public void onNegativeClick(ConfirmDialog dialog) {
				listener.onNegativeClick(HighlightMessageDialog.this);
			}
		});
	}

	public interface HighlightDialogListener {
		public void onPositiveClick(HighlightMessageDialog dialog);

		public void onNegativeClick(HighlightMessageDialog dialog);
	}
}
