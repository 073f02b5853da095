package com.garralin.cloudquery_leader.dailytask.fragment;

import java.util.TimerTask;

class HideKeyboardTask extends TimerTask {
    final DismissKeyboardListener listener;

    HideKeyboardTask(DismissKeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the Timer's own thread and repeats the same hide call.
     */
    public void run() {
        listener.manager.hideSoftInputFromWindow(listener.fragment.getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }
}
