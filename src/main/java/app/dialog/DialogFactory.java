/*
 * Three entry points build the same non-cancelable progress dialog; only showLoadingDialog also
 * shows it.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Waiting dialogs: a spinner with a message, shown at once and not cancelable by the user.
 */
public class DialogFactory {

    public static ProgressDialog createProgressDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static ProgressDialog progressDialog(Activity activity, String message) {
        return createProgressDialog(activity, message);
    }

    public static ProgressDialog showLoadingDialog(Activity activity, String message) {
        ProgressDialog dialog = createProgressDialog(activity, message);
        // With a finishing activity the dialog is returned without being shown, so a caller must
        // not assume it is visible.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
