/*
 * Counts satellites with a strong signal from GpsStatus reports and shows that count as a
 * four-level signal indicator. One instance, created with the application context, owns a
 * GpsStatus.Listener and tries to register it at construction. Each satellite status event
 * recomputes the static count and then notifies every registered OnSatelliteListener, which can
 * call refreshSatellite to redraw its views. If building or registering the listener fails, mGpsS
 * stays null and the add and remove methods do nothing.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * GPS 工具类
 */
public class GpsUtils {
    private static GpsUtils mInstance;
    private LocationManager mLocationManager;
    private GpsStatus.Listener mGpsS;
    private List<OnSatelliteListener> mOnSatelliteListenerList = new ArrayList<>();
    /**
     * Static and shared by the listener and refreshSatellite; it holds the result of the latest
     * GPS status event.
     */
    private static int gpscount;

    private GpsUtils(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            mGpsS = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    // 仅在周期性卫星状态报告时统计有效卫星数，并通知监听者
                    Log.i("haha", "onGpsStatusChanged: ");
                    // Reset on every event, so any event other than a satellite status report
                    // leaves the count at 0.
                    gpscount = 0;
                    switch (event) {
                        case GpsStatus.GPS_EVENT_FIRST_FIX:// 第一次定位 :
                            break;
                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:// 周期性报告卫星状况 :
                            GpsStatus status = mLocationManager.getGpsStatus(null);
                            int maxSatellites = status.getMaxSatellites();// 获取最大卫星个数
                            Iterator<GpsSatellite> satellites = status
                                    .getSatellites().iterator();// 创建一个迭代器保存所有卫星
                            // Counts satellites whose signal-to-noise ratio is above 35. The loop
                            // also stops once the count passes getMaxSatellites.
                            while (satellites.hasNext() && gpscount <= maxSatellites) {
                                GpsSatellite satellite = satellites.next();
                                // 获取卫星的信噪比，如果大于35，则被标记为有效卫星
                                if (satellite.getSnr() > 35) {
                                    gpscount++;
                                }
                            }
                            // Listeners are notified only after the count is final, so a listener
                            // reading gpscount sees this report's value.
                            if (mOnSatelliteListenerList != null) {
                                for (int i = 0; i < mOnSatelliteListenerList.size(); i++) {
                                    OnSatelliteListener satelliteListener = mOnSatelliteListenerList.get(i);
                                    if (satelliteListener != null) {
                                        satelliteListener.onSatelliteChange();
                                    }
                                }
                            }
                            break;
                        case GpsStatus.GPS_EVENT_STARTED:// 定位启动 :
                            break;
                        case GpsStatus.GPS_EVENT_STOPPED:// 定位结束:
                            break;
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
            mGpsS = null;
        }

        if (mLocationManager != null && mGpsS != null) {
            // 注册GPS状态监听器
            // Systems that block the GpsStatus APIs (target SDK above 30) throw here: then there is
            // no satellite status, as when the listener cannot be made above.
            try {
                mLocationManager.addGpsStatusListener(mGpsS);
            } catch (Exception e) {
                e.printStackTrace();
                mGpsS = null;
            }
        }
    }

    /**
     * The first call fixes the instance, and later calls return it whatever context they pass.
     */
    public static GpsUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GpsUtils(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Maps the count to an icon, label and colour: below 2 is very weak (grey), 2 is weak (red), 3
     * is medium (amber), and 4 or more is strong (blue). For example, 5 strong satellites give
     * satellite_3 and a blue label.
     */
    public static void refreshSatellite(ImageView imgType, TextView tvInfo) {
        tvInfo.setTextSize(13);
        int color = 0x665252;
        if (gpscount < 2) {
            imgType.setImageResource(R.drawable.satellite_0);
            tvInfo.setText("极弱");
            color = Color.parseColor("#999999");
        } else if (gpscount == 2) {
            imgType.setImageResource(R.drawable.satellite_1);
            tvInfo.setText("弱");
            color = Color.parseColor("#F7043D");
        } else if (gpscount == 3) {
            imgType.setImageResource(R.drawable.satellite_2);
            tvInfo.setText("中");
            color = Color.parseColor("#F7B504");
        } else {
            imgType.setImageResource(R.drawable.satellite_3);
            tvInfo.setText("强");
            color = Color.parseColor("#0598F7");
        }
        tvInfo.setTextColor(color);
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice per report.
     */
    public void addOnSatelliteListener(OnSatelliteListener onSatelliteListener) {
        mOnSatelliteListenerList.add(onSatelliteListener);
    }
    /**
     * Registers the shared listener again, for use after removeSatelliteListener.
     */
    public void addSatelliteListener() {
        if (mLocationManager != null && mGpsS != null) {
            // 注册GPS状态监听器
            mLocationManager.addGpsStatusListener(mGpsS);
        }
    }
    public void removeOnSatelliteListener(OnSatelliteListener onSatelliteListener) {
        if (mOnSatelliteListenerList.contains(onSatelliteListener)) {
            mOnSatelliteListenerList.remove(onSatelliteListener);
        }
    }
    /**
     * Unregisters only the system listener; the OnSatelliteListener list is kept.
     */
    public void removeSatelliteListener() {
        if (mLocationManager != null && mGpsS != null) {
            // 注销GPS状态监听器
            mLocationManager.removeGpsStatusListener(mGpsS);
        }
    }
    public interface  OnSatelliteListener {
        void onSatelliteChange();
    }
}
