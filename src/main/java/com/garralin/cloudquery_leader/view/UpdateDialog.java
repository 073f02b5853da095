/*
 * Builds an update prompt from a title, a message and optional positive and negative buttons.
 * create() inflates the layout, fills the texts and wires button taps to the given DialogInterface
 * listeners with the matching BUTTON_ constant. It hides any button whose text was never set. A
 * forceUpdate of "1" selects forced mode: the positive button stays hidden, outside touches do not
 * cancel, and any key but search finishes the hosting activity.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        /**
         * Only the exact string "1" enables forced mode; null or any other value gives a normal
         * dialog.
         */
        private String forceUpdate;

        private DialogInterface.OnClickListener
                positiveListener,
                negativeListener;

        /**
         * In forced mode this context is cast to Activity when a key arrives, so pass an Activity
         * then.
         */
        public Builder(Context context, String forceUpdate) {
            this.context = context;
            this.forceUpdate = forceUpdate;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }


        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public UpdateDialog create() {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final UpdateDialog dialog = new UpdateDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView) layout.findViewById(R.id.tv_apk_content))
                    .setText(message);
            ((TextView) layout.findViewById(R.id.tv_apk_title))
                    .setText(title);
            // In forced mode the positive button stays hidden even if positiveText is set, since
            // the later branch only sets its text or hides it again.
            if ("1".equals(forceUpdate)) {
                ((TextView) layout.findViewById(R.id.positiveButton)).setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.tv_title))
                        .setText("检测到新版本，请立即更新");
            }
            // set the confirm button
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                // Without a listener no click handler is attached here; with one, the callback
                // gets the dialog and must dismiss it itself, as create() never does.
                if (positiveListener != null) {
                    ((TextView) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (null != negativeText) {
                ((TextView) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                // Same rule as the positive button: the callback receives BUTTON_NEGATIVE and is
                // responsible for closing the dialog.
                if (negativeListener != null) {
                    ((TextView) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // Default for the normal case; forced mode overrides it just below.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout);
            if ("1".equals(forceUpdate)) {//强制更新

                dialog.setCanceledOnTouchOutside(false);

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Every key event is consumed, so back never just cancels the dialog; any
                        // key other than search finishes the activity instead, on both key down
                        // and key up.
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        } else {
                            ((Activity) context).finish();
                            return true;

                        }
                    }
                });

            }
            return dialog;
        }
    }
}
