/*
 * An instance forwards each recognized broadcast to the listener given at construction, which must
 * be non-null because calls to it are not guarded. Registering for the plug and Bluetooth actions
 * is left to whoever creates the receiver.
 */
package com.mitavan.zxjg.h5task.video.webrtc;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns wired-headset plug broadcasts and Bluetooth connection state broadcasts into
 * HeadsetAction values for one listener.
 */
public class HeadsetConnectionReceiver extends BroadcastReceiver
{
    private HeadsetActionListener listener;

    public interface HeadsetActionListener
    {
        void onHeadsetAction(HeadsetAction action);
    }

    public enum HeadsetAction
    {
        ACTION_HEADSET_IN,
        ACTION_HEADSET_OUT,
        ACTION_HEADSET_BTIN,
        ACTION_HEADSET_BTOUT
    }

    public HeadsetConnectionReceiver(HeadsetActionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts with no action, or with any other action, produce no callback.
        if (action != null)
        {
            switch (action)
            {
                case Intent.ACTION_HEADSET_PLUG:
                    // A state of 0 means unplugged and any other value means plugged. A missing
                    // extra defaults to 0 and reports OUT.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 0)
                    {
                        listener.onHeadsetAction(HeadsetAction.ACTION_HEADSET_OUT);
                    }
                    else
                    {
                        listener.onHeadsetAction(HeadsetAction.ACTION_HEADSET_IN);
                    }
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    // A missing extra counts as disconnected and reports BTOUT. The transitional
                    // connecting and disconnecting states match neither case and are ignored.
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                    switch (bluetoothState)
                    {
                        case BluetoothAdapter.STATE_CONNECTED:
                            listener.onHeadsetAction(HeadsetAction.ACTION_HEADSET_BTIN);
                            break;
                        case BluetoothAdapter.STATE_DISCONNECTED:
                            listener.onHeadsetAction(HeadsetAction.ACTION_HEADSET_BTOUT);
                            break;
                    }
                    break;
            }
        }
    }
}
