/*
 * Hides or shows the soft keyboard through the system InputMethodManager service, either for a
 * whole activity window or for one EditText. Each method looks the service up from the given
 * context on every call and keeps no state between calls.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的隐藏与弹出
 */
public class SoftInputUtil {
    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        // The decor view's window token stands for the whole activity window, so the keyboard is
        // hidden without needing to know which view holds focus.
        InputMethodManager mInputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(activity.getWindow()
                .getDecorView().getWindowToken(), 0);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the service lookup yields null, the call does nothing.
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     */
    public static void showSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 passes no extra show options.
            imm.showSoftInput(editText, 0);
        }
    }
}
