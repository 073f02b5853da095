package com.garroto.vmssdk.tieta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the home key, a long press on it and the recent-apps key, which the system announces
 * as ACTION_CLOSE_SYSTEM_DIALOGS with a "reason".
 */
public class HomeListener {

    public interface KeyFun {
        void home();

        void longHome();

        void recent();
    }

    private final Context context;
    private KeyFun keyFun;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (keyFun == null || reason == null) {
                return;
            }
            if ("homekey".equals(reason)) {
                keyFun.home();
            } else if ("recentapps".equals(reason)) {
                keyFun.recent();
            } else if ("assist".equals(reason)) {
                keyFun.longHome();
            }
        }
    };

    public HomeListener(Context context) {
        this.context = context;
    }

    /**
     * Starts listening with the given callback; passing null stops listening.
     */
    public void setInterface(KeyFun keyFun) {
        boolean first = this.keyFun == null;
        this.keyFun = keyFun;
        if (keyFun == null) {
            if (!first) {
                context.unregisterReceiver(receiver);
            }
        } else if (first) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
    }
}
