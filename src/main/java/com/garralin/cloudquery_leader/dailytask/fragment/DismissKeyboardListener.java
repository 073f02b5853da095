/*
 * Hides the soft keyboard when the construction popup closes: once at once, and again 333 ms later
 * through HideKeyboardTask.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import java.util.Timer;

class DismissKeyboardListener implements PopupWindow.OnDismissListener {

    /**
     * A single daemon timer thread shared by every instance runs the delayed hides.
     */
    private static final Timer HIDE_TIMER = new Timer(true);

    final DCZFWyxxFragment fragment;
    final InputMethodManager manager;

    DismissKeyboardListener(DCZFWyxxFragment fragment, InputMethodManager manager) {
        this.fragment = fragment;
        this.manager = manager;
    }

    @Override
    public void onDismiss() {
        manager.hideSoftInputFromWindow(fragment.getActivity().getWindow().getDecorView().getWindowToken(), 0);
        HIDE_TIMER.schedule(new HideKeyboardTask(this), 333L);
    }
}
