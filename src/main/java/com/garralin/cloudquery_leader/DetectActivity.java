/*
 * Checks on launch that the device is not rooted, has GPS and has an orientation sensor. The
 * answers are read at once in initViews, but each is revealed only when the handler gets message
 * 1, 2 or 3, posted after 500, 1000 and 1500 ms while the matching icon spins. A failed check
 * shows the operate button labelled "退出" and the fail image. Once all three messages have arrived,
 * the screen either opens LoginActivity and closes, when no check failed, or stays on the fail
 * image. Quitting or destroying the screen clears pending messages so no late result touches the
 * views.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.PhoneUtil;

/**
 * Description:检测
 */
public class DetectActivity extends Activity {
    private TextView quitText;
    private TextView operateButton;
    private ImageView resultImage;
    private ImageView rootImage;
    private TextView rootText;
    private ImageView gpsImage;
    private TextView gpsText;
    private ImageView orientationImage;
    private TextView orientationText;
    /**
     * Each animation is kept in a field so the handler can cancel it when its own result arrives
     * or when an earlier check fails.
     */
    private RotateAnimation rootAnimation;
    private RotateAnimation gpsAnimation;
    private RotateAnimation orientationAnimation;
    private boolean rooted;
    private boolean hasGps;
    private boolean hasOrientationSensor;

    /**
     * Incremented once per handled message, so it reaches 3 only after all three delayed messages
     * have run.
     */
    private int checkCount = 0;

    private void startGpsCheck() {
        // One full turn about the icon centre at constant speed; repeat count 1 plays it twice,
        // 3000 ms in all, unless the handler cancels it after 1000 ms.
        gpsAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator(); //设置插补器，匀速旋转
        gpsAnimation.setInterpolator(interpolator);
        gpsAnimation.setDuration(1500);
        gpsAnimation.setRepeatCount(1);
        gpsAnimation.setFillAfter(true);
        gpsAnimation.setStartOffset(10);
        gpsImage.setAnimation(gpsAnimation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, 1000);
    }

    private void initViews() {
        quitText = (TextView) findViewById(R.id.activity_detect_quit);
        resultImage = (ImageView) findViewById(R.id.activity_detect_iv);
        rootImage = (ImageView) findViewById(R.id.activity_detect_root_iv);
        rootText = (TextView) findViewById(R.id.activity_detect_root_tv);
        gpsImage = (ImageView) findViewById(R.id.activity_detect_gps_iv);
        gpsText = (TextView) findViewById(R.id.activity_detect_gps_tv);
        orientationImage = (ImageView) findViewById(R.id.activity_detect_orientation_iv);
        orientationText = (TextView) findViewById(R.id.activity_detect_orientation_tv);
        operateButton = (TextView) findViewById(R.id.activity_detect_operate);
        quitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the pending check messages before finishing so they cannot update views or
                // start LoginActivity afterwards.
                handler.removeCallbacksAndMessages(null);
                finish();
            }
        });
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the "开始使用" label the login screen is opened before finishing; with "退出",
                // set on any failure, the screen only finishes.
                String operate = operateButton.getText().toString();
                if (operate.equals("开始使用")) {
                    Intent intent = new Intent(DetectActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        // All three results are computed synchronously here, before any animation starts; the
        // delays below only pace how the results are shown.
        rooted = PhoneUtil.isRoot();
        hasGps = PhoneUtil.hasGPS(this);
        hasOrientationSensor = PhoneUtil.hasOrientationSensor(this);

        // The staggered delays (500, 1000, 1500 ms) make the results appear one after another,
        // root first.
        startRootCheck();
        startGpsCheck();
        startOrientationCheck();


    }

    private void startOrientationCheck() {
        orientationAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator(); //设置插补器，匀速旋转
        orientationAnimation.setInterpolator(interpolator);
        orientationAnimation.setDuration(1500);
        orientationAnimation.setRepeatCount(1);
        orientationAnimation.setFillAfter(true);
        orientationAnimation.setStartOffset(10);
        orientationImage.setAnimation(orientationAnimation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(3);
            }
        }, 1500);
    }

    private void startRootCheck() {
        rootAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator(); //设置插补器，匀速旋转
        rootAnimation.setInterpolator(interpolator);
        rootAnimation.setDuration(1500);
        rootAnimation.setRepeatCount(1);
        rootAnimation.setFillAfter(true);
        rootImage.setAnimation(rootAnimation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 500);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_detect);
        initViews();
    }

    /**
     * Message 1 is root, 2 is GPS and 3 is the orientation sensor; each cancels its own spinning
     * animation and sets the success or fail icon and text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    checkCount++;
                    rootAnimation.cancel();
                    if (!rooted) {
                        rootImage.setImageResource(R.drawable.icon_success);
                        rootText.setText("设备未ROOT");
                    } else {
                        // A rooted device also stops the other two spinners, but their messages
                        // stay queued and still arrive and count, so checkCount still reaches 3.
                        rootImage.setImageResource(R.drawable.icon_fail);
                        rootText.setText("设备已ROOT");
                        gpsAnimation.cancel();
                        orientationAnimation.cancel();
                        operateButton.setVisibility(View.VISIBLE);
                        operateButton.setText("退出");
                        operateButton.setBackgroundResource(R.drawable.bg_yellow_r2_selector);
                        resultImage.setImageResource(R.drawable.detect_fail);
                    }
                    break;
                case 2:
                    checkCount++;
                    gpsAnimation.cancel();
                    if (hasGps) {
                        gpsImage.setImageResource(R.drawable.icon_success);
                        gpsText.setText("具备GPS定位功能");
                    } else {
                        // A missing GPS stops only the orientation spinner, since the root result
                        // has already been shown by then.
                        gpsImage.setImageResource(R.drawable.icon_fail);
                        gpsText.setText("不具备GPS定位功能");
                        orientationAnimation.cancel();
                        operateButton.setVisibility(View.VISIBLE);
                        operateButton.setText("退出");
                        operateButton.setBackgroundResource(R.drawable.bg_yellow_r2_selector);
                        resultImage.setImageResource(R.drawable.detect_fail);
                    }
                    break;
                case 3:
                    checkCount++;
                    orientationAnimation.cancel();
                    if (!hasOrientationSensor) {
                        orientationText.setText("不具备方向传感器");
                        orientationImage.setImageResource(R.drawable.icon_fail);
                        operateButton.setVisibility(View.VISIBLE);
                        operateButton.setText("退出");
                        operateButton.setBackgroundResource(R.drawable.bg_yellow_r2_selector);
                        resultImage.setImageResource(R.drawable.detect_fail);
                    } else {
                        orientationText.setText("具备方向传感器");
                        orientationImage.setImageResource(R.drawable.icon_success);

                    }
                    break;
            }
            // The button is made VISIBLE only by a failed check, so if it is still GONE all three
            // passed. Example: not rooted, GPS present, no sensor means message 3 shows the
            // button, and at count 3 the fail image stays and login is not opened.
            if (checkCount == 3) {
                if (operateButton.getVisibility() == View.GONE) {
                    resultImage.setImageResource(R.drawable.detect_success);
                    Intent intent = new Intent(DetectActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    resultImage.setImageResource(R.drawable.detect_fail);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears delayed messages still pending, for example if the screen closes within the first
        // 1500 ms.
        handler.removeCallbacksAndMessages(null);
        ActivityCollector.removeActivity(this);
    }

}
