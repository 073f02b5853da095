package com.garralin.cloudquery_leader.dailytask.fragment;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import java.util.Timer;

/**
 * Hides the keyboard when the popup closes, then again 333 ms later via HideKeyboardTask; every
 * dismissal schedules on one shared daemon Timer.
 */
class KeyboardDismissListener implements PopupWindow.OnDismissListener {

    private static final Timer HIDE_TIMER = new Timer(true);

    final WjbsExternalSituationFragment fragment;
    final InputMethodManager inputManager;

    KeyboardDismissListener(WjbsExternalSituationFragment fragment, InputMethodManager imm) {
        this.fragment = fragment;
        this.inputManager = imm;
    }

    @Override
    public void onDismiss() {
        inputManager.hideSoftInputFromWindow(((Activity) fragment.mContext).getWindow().getDecorView().getRootView().getWindowToken(), 0);
        HIDE_TIMER.schedule(new HideKeyboardTask(this), 333);
    }
}
