package com.garralin.cloudquery_leader.view;

import android.content.Context;

/**
 * A reminder dialog with the confirmation dialog's type rules, made with the message before the
 * title; its buttons are cancel (left) and confirm (right).
 */
public class TipDialog extends ConfirmDialog {

	public TipDialog(Context context, String message, String title, int type) {
		super(context, title, message, type);
	}

	/** null hides that button */
	public void setButtonText(String cancelText, String confirmText) {
		setButtonTexts(cancelText, confirmText);
	}

	public void setHighlightText(String text) {
		addHighlightText(text);
	}

	public void setOnDialogClickListener(final OnDialogClickListener listener) {
		setListener(listener == null ? null : new ConfirmDialogListener() {
			@Override
			public void onPositiveClick(ConfirmDialog dialog) {
				listener.onConfirmClick(TipDialog.this);
			}

			@Override
			public void onNegativeClick(ConfirmDialog dialog) {
				listener.onCancelClick(TipDialog.this);
			}
		});
	}

	public interface OnDialogClickListener {
		void onCancelClick(TipDialog dialog);

		void onConfirmClick(TipDialog dialog);
	}
}
