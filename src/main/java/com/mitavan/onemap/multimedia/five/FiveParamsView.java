/*
 * Shows FiveParams data on the camera screen: satellite status, direction and wind-level text, the
 * hawkeye map, and a blinking distance readout. startTracking starts the manager's rotation and
 * sends each update to refreshParams. refreshParams updates the text views, then asks HawkeyeView
 * to draw. onMapResult writes the distance and sets JsMapApi.locationRequestState to
 * MAP_DOING_SUCCESS, which lets FiveParamsManager accept updates again. release detaches from the
 * manager, clears it and stops the blink loop.
 */
package com.mitavan.onemap.multimedia.five;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavan.onemap.multimedia.DimenIds;
import com.mitavan.onemap.multimedia.DrawableIds;
import com.mitavan.onemap.multimedia.MultiMediaIds;
import com.mitavan.onemap.multimedia.StringIds;
import com.mitavan.onemap.multimedia.config.FiveParamsMapResult;
import com.mitavan.onemap.multimedia.config.MultiMediaConfig;
import com.mitavan.onemap.multimedia.hawkeye.HawkeyeView;
import com.mitavan.onemap.multimedia.hawkeye.JsMapApi;
import com.mitavan.zxjg.common.business.data.FiveParams;

import java.text.DecimalFormat;

import app.util.DirectionUtils;

/**
 * 根据五参对象刷新五参界面
 */

public class FiveParamsView {

    private DecimalFormat decimalFormat = new DecimalFormat("#.########");
    private String accuracyText = "";
    private Context context;
    private final HawkeyeView hawkeyeView;
    private final TextView directionView;
    private final TextView accuracyView;
    private final TextView satelliteView;
    private final ImageView signalIcon;
    /**
     * Stays null until a refreshable distance first appears. The no-argument Handler binds to the
     * Looper of the thread that runs updateDistance.
     */
    private Handler refreshHandler = null;
    private FiveParamsManager paramsManager;

    private final TextView distanceLabel;
    private final TextView distanceView;


    public FiveParamsView(View clientRootView, FiveParamsManager paramsManager) {

        // The application context holds no reference to the activity that owns the views.
        this.context = clientRootView.getContext().getApplicationContext();
        this.paramsManager = paramsManager;
        hawkeyeView = (HawkeyeView) clientRootView.findViewById(MultiMediaIds.hawkeyeView);
        directionView = (TextView) clientRootView.findViewById(MultiMediaIds.directionText);
        accuracyView = (TextView) clientRootView.findViewById(MultiMediaIds.accuracyText);
        satelliteView = (TextView) clientRootView.findViewById(MultiMediaIds.satelliteText);
        signalIcon = (ImageView) clientRootView.findViewById(MultiMediaIds.signalIcon);

        distanceLabel = (TextView) clientRootView.findViewById(MultiMediaIds.distanceLabel);
        distanceView = (TextView) clientRootView.findViewById(MultiMediaIds.distanceText);
    }

    /**
     * More than 4 satellites shows the enough state, and 0 to 4 shows the lacking state. For
     * example, 5 shows enough and 4 shows lacking. A negative count leaves the display unchanged.
     */
    private void updateSatelliteStatus(int count) {
        int satelliteUseCount = count;
        if (satelliteUseCount > 4) {
            this.satelliteView.setText(context.getResources().getString(StringIds.satelliteEnoughText));
            signalIcon.setBackgroundResource(DrawableIds.drawableBgId);
            this.satelliteView.setTextColor(context.getResources().getColor(DimenIds.secondDimenId));
        } else if (satelliteUseCount < 0) {
            return;
        } else {
            this.satelliteView.setText(context.getResources().getString(StringIds.satelliteLackText));
            signalIcon.setBackgroundResource(DrawableIds.drawableIconId);
            this.satelliteView.setTextColor(context.getResources().getColor(DimenIds.firstDimenId));
        }


    }

    private void refreshParams(FiveParams params, int gpsAccuracy) {
        updateSatelliteStatus(params.getSatelliteCount());

        // The accuracy field carries the phone orientation set by FiveParamsManager, and here it
        // is shown as wind-level text.
        accuracyText = DirectionUtils.getWindLevelText(context, params.getAccuracy());
        String direction = DirectionUtils.getDirectionText(context, params.getAzimuth());

        updateDirectionAndAccuracy(direction, accuracyText);

        // The text views are already updated, but without positive coordinates the map is not
        // asked to draw.
        if (params.getLon() <= 0 || params.getLat() <= 0) {
            return;
        }

        // The lambda captures the shared record, so the distance written in onMapResult lands on
        // the manager's object.
        hawkeyeView.drawLocationOrUpdate(params, result -> onMapResult(params, result));
    }

    private void onMapResult(FiveParams params, FiveParamsMapResult result) {
        // 已经销毁，不更新
        if (!hawkeyeView.isAttachedToWindow()) {
            return;
        }

        FiveParamsMapResult.FiveParamsResultBean fiveParamsResult = result.getFiveParamsResult();
        if (fiveParamsResult != null) {
            // The double is turned into text, so 12.5 becomes "12.5". A null bean leaves the
            // distance as it was.
            params.setDistance(fiveParamsResult.getDistance() + "");
            // 刷新界面上的距离数据
            updateDistance(params.getDistance());
        }
        // This is set even when the bean is null, so the MAP_DOING gate in FiveParamsManager is
        // always released once a result is processed.
        JsMapApi.locationRequestState.set(MultiMediaConfig.MAP_DOING_SUCCESS);
    }

    /**
     * Counts blink ticks. It is reset to 0 on each even tick, so it only ever holds 0 or 1 between
     * messages.
     */
    private long blinkCounter = 0;

    @SuppressLint("HandlerLeak")
    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                blinkCounter++;
                if (blinkCounter % 2 == 0) {
                    blinkCounter = 0;
                    distanceView.setTextColor(context.getResources().getColor(DimenIds.thirdDimenId));
                } else {
                    distanceView.setTextColor(context.getResources().getColor(DimenIds.firstDimenId));
                }
                // The handler reposts itself, so the loop keeps running until
                // removeCallbacksAndMessages is called.
                refreshHandler.sendEmptyMessageDelayed(1, 500);
            }
        }
    }

    private void updateDistance(String distance) {
        // An empty distance hides both the label and the value.
        if (TextUtils.isEmpty(distance)) {
            distanceLabel.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
            return;
        }

        distanceLabel.setVisibility(View.VISIBLE);
        distanceView.setVisibility(View.VISIBLE);
        // Shown with an M suffix, so "12.5" becomes "12.5M".
        distanceView.setText(distance + "M");
        // Blinking starts only when no handler exists yet. Otherwise pending ticks are removed,
        // which freezes the colour on the last tick.
        if (paramsManager.isAbleToRefreshDistanceInfo()) {
            if (refreshHandler == null) {
                refreshHandler = new RefreshHandler();
                refreshHandler.sendEmptyMessage(1);
            }
        } else {
            if (refreshHandler != null) {
                refreshHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * 更新方向与风级
     */
    private void updateDirectionAndAccuracy(String newDirection, String newAccuracy) {
        if (!TextUtils.isEmpty(newDirection)) {
            directionView.setText(newDirection);
        }

        if (!TextUtils.isEmpty(newAccuracy)) {
            accuracyView.setText(newAccuracy);
            // Only the warn and severe texts get the second colour. Every other non-empty text
            // gets the first colour.
            if (context.getResources().getString(StringIds.accuracyWarnText).equals(newAccuracy) || context.getResources().getString(StringIds.accuracySevereText).equals(newAccuracy)) {
                accuracyView.setTextColor(context.getResources().getColor(DimenIds.secondDimenId));
            } else {
                accuracyView.setTextColor(context.getResources().getColor(DimenIds.firstDimenId));
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // The callback is detached before clear, and clear also stops the rotation sensor. After
        // this call, paramsManager is null.
        if (this.paramsManager != null) {
            this.paramsManager.setCallback(null);
            this.paramsManager.clear();
            this.paramsManager = null;
        }
        if (this.refreshHandler != null) {
            this.refreshHandler.removeCallbacksAndMessages(null);
            this.refreshHandler = null;
        }
        // The context is nulled here, so no refresh or update method may run after release.
        this.context = null;
        this.blinkCounter = 0;
    }

    /**
     * usingBackCamera : 当前是否使用后置摄像头
     */
    public void startTracking(boolean usingBackCamera) {
        // Rotation starts before the callback is set. Events in between are dropped by the
        // manager's null-callback check.
        paramsManager.startRotation(usingBackCamera);
        paramsManager.setCallback((fiveParams, gpsAccuracy) -> refreshParams(fiveParams, gpsAccuracy));
    }

}
