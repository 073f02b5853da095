package com.garroto.vmssdk.widget.normal;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A choice dialog: a title, a message, a cancel entry and the other entries. The chosen entry's
 * position among the others goes to the listener; cancel gives -1.
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private final AlertDialog.Builder builder;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (msg != null && others == null) {
            builder.setMessage(msg);
        }
        if (others != null) {
            builder.setItems(others, (dialog, which) -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, which);
                }
            });
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, (dialog, which) -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, -1);
                }
            });
        }
    }

    public AlertView setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public void show() {
        builder.show();
    }
}
