package com.garralin.cloudquery_leader.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through and drops the repeats that follow within 500 ms
 * (a double tap opens a screen once).
 */
public abstract class ClickCallback implements View.OnClickListener {

    private static final long INTERVAL = 500;

    private long lastClick = -INTERVAL;

    public abstract void onViewClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < INTERVAL) {
            return;
        }
        lastClick = now;
        onViewClick(v);
    }
}
