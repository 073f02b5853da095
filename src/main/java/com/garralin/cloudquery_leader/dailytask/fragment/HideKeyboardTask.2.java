package com.garralin.cloudquery_leader.dailytask.fragment;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Second keyboard hide for KeyboardDismissListener; runs on the Timer's background thread, not the
 * main thread.
 */
class HideKeyboardTask extends TimerTask {

    final KeyboardDismissListener listener;

    HideKeyboardTask(KeyboardDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.inputManager.hideSoftInputFromWindow(((Activity) listener.fragment.mContext).getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }
}
