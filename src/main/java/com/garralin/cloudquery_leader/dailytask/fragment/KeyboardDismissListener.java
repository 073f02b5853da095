package com.garralin.cloudquery_leader.dailytask.fragment;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import java.util.Timer;

/**
 * Hides the keyboard when the popup closes, then again 333 ms later via HideKeyboardTask; every
 * dismissal creates a new Timer.
 */
class KeyboardDismissListener implements PopupWindow.OnDismissListener {

    final WjbsExternalSituationFragment fragment;
    final InputMethodManager inputManager;

    KeyboardDismissListener(WjbsExternalSituationFragment fragment, InputMethodManager imm) {
        this.fragment = fragment;
        this.inputManager = imm;
    }

    @Override
    public void onDismiss() {
        inputManager.hideSoftInputFromWindow(((Activity) fragment.mContext).getWindow().getDecorView().getRootView().getWindowToken(), 0);
        new Timer().schedule(new HideKeyboardTask(this), 333);
    }
}
