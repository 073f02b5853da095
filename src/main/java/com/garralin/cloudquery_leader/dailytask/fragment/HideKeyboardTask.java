/*
 * Repeats a keyboard hide after a delay. The constructor used decides which listener field is set,
 * and the other stays null. run uses KeyboardDismissListener's context when that field is set, and
 * otherwise the fragment and manager of DismissKeyboardListener.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import java.util.TimerTask;
import android.app.Activity;

/**
 * Second keyboard hide for DismissKeyboardListener or KeyboardDismissListener (whichever made it);
 * runs on the Timer's background thread, not the main thread.
 */
class HideKeyboardTask extends TimerTask {
    final DismissKeyboardListener listener;
    final KeyboardDismissListener keyboardListener;

    HideKeyboardTask(DismissKeyboardListener listener) {
        this.listener = listener;
        this.keyboardListener = null;
    }

    public void run() {
        if (keyboardListener != null) {
            this.keyboardListener.inputManager.hideSoftInputFromWindow(((Activity) keyboardListener.fragment.mContext).getWindow().getDecorView().getRootView().getWindowToken(), 0);
            return;
        }
        // After the delay the fragment may be detached, so getActivity can return null; the hide
        // is then skipped.
        Activity activity = listener.fragment.getActivity();
        if (activity == null) {
            return;
        }
        listener.manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    HideKeyboardTask(KeyboardDismissListener listener) {
        this.keyboardListener = listener;
        this.listener = null;
    }
}
