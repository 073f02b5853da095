/*
 * Provides positions from a paired Bluetooth GPS receiver by starting a service in the same app
 * through intents and listening for the broadcasts it sends back. The constructor finds the device
 * address by name. A request registers the receiver, sends the start intent and starts a 2000 ms
 * Timer. Broadcasts update mLocation, and each tick posts through the Handler to report that fix,
 * or a failure carrying the last "Nema" string while no fix has arrived. removeUpdates stops the
 * timer, sends the stop intent and unregisters the receiver.
 */
package com.garralin.mobile.location.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import com.garralin.mobile.location.CLocation;
import com.garralin.mobile.location.CLocationClient;
import com.garralin.mobile.location.CLocationException;
import com.garralin.mobile.location.CLocationListener;
import com.garralin.mobile.location.CLocationOption;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙定位
 */
public class BluetoothLocationClient implements CLocationClient {
    /**
     * Holds the most recent fix from a broadcast. It stays set after removeUpdates, so a later
     * request can report it on its first tick before any new broadcast arrives.
     */
    private CLocation mLocation;
    private Context mContext;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Last "Nema" extra received, used as the failure message; it is null until a broadcast has
     * been received.
     */
    private String mStrNema;
    /**
     * Address of the first bonded device whose name matched. It stays null if none matched and is
     * then sent as null in the start intent.
     */
    private String mStrBlueoothDevice;
    /**
     * Created with the object, so ticks are posted to the Looper of the thread that constructed
     * the client.
     */
    private Handler handler = new Handler();
    /**
     * Guards register and unregister so each runs once; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean mReceiverRegistered;

    /**
     * 广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.garralin.location")) {
                Location mbluetoothLocation = intent.getParcelableExtra("Location");
                // The "Nema" string is stored even when the broadcast carries no Location.
                BluetoothLocationClient.this.mStrNema = intent.getStringExtra("Nema");
                // A broadcast without a Location keeps the previous fix instead of clearing it.
                if (null != mbluetoothLocation) {
                    mLocation = new CLocation(mbluetoothLocation.getTime(), 0, mbluetoothLocation.getAccuracy(), mbluetoothLocation.getLatitude(),mbluetoothLocation.getLongitude(), mbluetoothLocation.getBearing());
                }
            }
        }
    };

    public BluetoothLocationClient(Context context, String btName) {
        this.mContext = context;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        // btName must not be null, since equals is called on it; matching is exact.
        for (BluetoothDevice bd : pairedDevices) {
            if (btName.equals(bd.getName())) {
                mStrBlueoothDevice = bd.getAddress();
                break;
            }
        }

    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    private void releaseReceiver() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    /**
     * 注册接收器
     */
    public void registerReceiver() {
        if (mReceiverRegistered) {
            return;
        }
        // The flag is set before registering, so a repeated call returns early.
        mReceiverRegistered = true;
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.garralin.location");
        // RECEIVER_NOT_EXPORTED exists from API 33 and stops other apps from delivering broadcasts
        // to this receiver; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, mIntentFilter);
        }
    }

    @Override
    public void removeUpdates() {
        // Both stopTimer and releaseReceiver check their state first, so repeating this call is
        // harmless, but the stop intent is sent every time.
        stopTimer();
        stopLocation();
        releaseReceiver();
    }

    @Override
    public void requestLocationUpdates(CLocationOption option, final CLocationListener locationListener) {
        registerReceiver();
        // The start intent is sent on every request, even if locating is already running.
        startLocation();
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLocation != null) {
                            locationListener.onLocateSuccess(BluetoothLocationClient.this, mLocation);
                        } else {

                            locationListener.onLocateFail(BluetoothLocationClient.this, new CLocationException(0, mStrNema));
                        }
                    }
                });
            }
        };
        // The first tick runs at once, so before any broadcast arrives the listener usually gets a
        // failure straight away, then one report every 2000 ms.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 2000);
    }

    @Override
    public void requestSingleUpdate(CLocationOption option, final CLocationListener locationListener) {
        registerReceiver();
        startLocation();
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLocation != null) {
                            locationListener.onLocateSuccess(BluetoothLocationClient.this, mLocation);
                            // After the first success this stops the timer, sends the stop intent
                            // and unregisters, so later broadcasts are ignored.
                            removeUpdates();
                        } else {

                            locationListener.onLocateFail(BluetoothLocationClient.this, new CLocationException(0, mStrNema));
                        }
                    }
                });
            }
        };
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 2000);
    }

    @Override
    public void shutdown() {
        // Only unregisters the receiver; the timer and the service keep running unless
        // removeUpdates is called.
        releaseReceiver();
    }

    /**
     * 启动蓝牙定位
     */
    public void startLocation() {
        Intent startServiceIntent = new Intent();
        startServiceIntent.setAction("org.broeuschmeul.android.gps.bluetooth.provider.nmea.intent.action.START_GPS_PROVIDER");
        // setPackage limits the intent to this app's own package, which startService requires for
        // action-based intents from API 21.
        startServiceIntent.setPackage(mContext.getPackageName());
        startServiceIntent.putExtra("bluetoothDevice", mStrBlueoothDevice);
        mContext.startService(startServiceIntent);
    }

    /**
     * 停止蓝牙定位
     */
    public void stopLocation() {
        Intent startServiceIntent = new Intent();
        startServiceIntent.setAction("org.broeuschmeul.android.gps.bluetooth.provider.nmea.intent.action.STOP_GPS_PROVIDER");
        startServiceIntent.setPackage(mContext.getPackageName());
        // The stop action reaches the service through startService as well, and needs no device
        // address.
        mContext.startService(startServiceIntent);
    }

}
