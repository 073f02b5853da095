/*
 * Creates a ProgressDialog that neither the back key nor a touch outside can close, so the caller
 * must dismiss it.
 */
package com.garralin.cloudquery_leader.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDilogUtil {

    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
