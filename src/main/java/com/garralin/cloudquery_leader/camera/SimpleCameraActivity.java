/*
 * A full-screen camera screen takes photos and videos stamped with the device location and compass
 * heading, and hands the saved file paths back to the caller. onCreate reads the request code,
 * media directory and mode flags from the launching intent, then sets up sensors, views,
 * listeners, the embedded map, the location overlay and the satellite listener in that order.
 * Every sensor event recomputes the shared azimuth field and refreshes the heading label and map
 * marker. Shutter clicks and volume keys check for a non-zero location fix before capture, and
 * each finished photo or video appends its path to resultPaths. While recording, each tick from
 * the camera container adds a point with position and heading to a VideoLocation track.
 */
package com.garralin.cloudquery_leader.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.view.Camera2Container;
import com.garralin.cloudquery_leader.camera.view.CameraContainer;
import com.garralin.cloudquery_leader.camera.view.CameraView;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.ui.MapView;

import app.compass.DirectionFormatter;
import app.location2.LocationOverlay;
import app.map.MapLayerController;
import app.state.DoubleStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义相机：拍照、录像，并记录位置与方位角
 */
public class SimpleCameraActivity extends Activity implements OnClickListener,CameraContainer.CaptureListener,SensorEventListener {

    // 两次录像点击间隔不足1s时忽略
    private long lastClickTime;
    /**
     * Time of the current record click, compared with lastClickTime: clicks at 10000 ms and 10600
     * ms give a gap of 600, which is under 1000, so the second click is dropped.
     */
    private long recordClickTime;
    private View backButton;
    private View headerBar;
    private View azimuthView;
    private TextView azimuthText;
    private TextView satelliteText;
    private ImageView satelliteImage;
    /**
     * Set true when a photo capture starts and cleared in onTakePictureEnd; while it is true,
     * another photo shutter click only shows a toast.
     */
    private boolean processing = false;
    private boolean recordMode = false; // 摄影或者摄像模式的切换
    /**
     * Read from the needRecordMode extra before initViews runs; when false the mode switch button
     * is hidden, so the screen stays in the mode given by isRecordMode.
     */
    private boolean needRecordMode = false;
    /**
     * Holds the result of startRecording; while true, the next accepted record click calls
     * stopRecording instead of starting a new video.
     */
    private boolean recording = false;  // 监听是否进行录像
    private Camera2Container cameraContainer; // 自定义相机布局
    private ImageView thumbnailImage;
    private ImageView videoIcon;
    private ImageView callUavButton;
    private ImageView switchModeButton;
    private ImageView switchCameraButton;
    private ImageView flashButton;
    private ImageView otherSettingButton;
    private ImageButton shutterPhotoButton;
    private ImageButton shutterRecordButton;
    private RelativeLayout imageFrame;
    private ImageView previewImage;
    private TextView deleteText;
    private TextView saveText;
    private TextView cancelText;
    private View rightBar;
    private LinearLayout thumbnailLayout;
    private LinearLayout bottomBar;
    private String photoFileName;
    /**
     * Sent back as the hasOperate extra by the cancel action, and by the back key when it is true.
     */
    private boolean operated = false;
    /**
     * Comes from the media_dir extra and is created in onCreate; photo and video names are joined
     * to it with File.separator to build both the result paths and the delete targets.
     */
    private String mediaDir; // 重要，结果保存路径
    private String videoFileName;
    /**
     * Track built by addVideoPoint, created afresh on the first tick of a recording; markVideoEnd
     * stamps its end time when the video thumbnail arrives.
     */
    private VideoLocation videoLocation;
    /**
     * Time of the previous volume key press; it is updated on every press, even ignored ones, so
     * presses at 5000, 5800 and 6500 ms fire only the first, since each later gap is under 1000
     * ms.
     */
    private long lastVolumeKeyTime = 0;
    /**
     * From the request_code extra, defaulting to -1, and echoed back in the result broadcast.
     */
    private int requestCode;
    // 图片路径列表
    private List<String> resultPaths = new ArrayList<>();
    private SurveyApp surveyApp;
    private Context context;
    // 地图布局
    private ViewGroup mapLayout = null;
    private MapView mapView = null;
    private MapLayerController mapHelper = null;
    /**
     * Defaults to 1 and is overridden by the map_type extra before initMap passes it to
     * switchMapType.
     */
    private int mapType = 1;
    private LocationOverlay locationHelper = null;
    // 定位信息
    private LocationManager locationManager;
    private Criteria criteria;
    /**
     * Last fix read from locationHelper; it is refreshed before each capture and on each heading
     * refresh, and it feeds the coordinates written on photos.
     */
    private Location location;

    //罗盘
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;//加速传感器
    private Sensor magneticSensor; // 磁场传感器
    private Sensor orientationSensor;
    /**
     * Receives the rounded orientation-sensor angle from onSensorChanged.
     */
    private DoubleStore compassFilter = new DoubleStore();
    /**
     * Heading in degrees within [0, 360), written by computeAzimuth on each sensor event and read
     * by the heading label, the map marker, photo text and video points.
     */
    private double azimuth;

    //GPS卫星接口
    private GpsUtils gpsUtils;
    private GpsUtils.OnSatelliteListener satelliteListener;
    /**
     * Latest accelerometer and magnetic readings, each replaced by a copy of the event array; both
     * stay zero-filled until their first event arrives.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticValues = new float[3];

    //视频打点
    private List<Integer> positionList=new ArrayList<>();
    /**
     * Number of points in the current video track; 0 means the next addVideoPoint starts a new
     * VideoLocation. It is reset when recording starts and when the video thumbnail arrives.
     */
    private int videoItemPosition=0;

    //方向角，根据磁场传感器与加速度传感器数值来算
    private double computeAzimuth() {
        float[] R = new float[9];
        float[] Rs = new float[9];
        float[] values = new float[3];
        // Builds the rotation matrix from the gravity and geomagnetic vectors, with no inclination
        // matrix requested. When a vector is still all zeros, R stays zero and the result comes
        // out as 0 degrees.
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticValues);
        // Mapping device X to X and Z to Y makes the azimuth follow the direction the back of the
        // device faces when held upright, as a camera is held, rather than its top edge when lying
        // flat.
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, Rs);
        SensorManager.getOrientation(Rs, values);
        double azimuth = Math.toDegrees(values[0]);
        // getOrientation gives radians in [-π, π], so the degrees fall in [-180, 180]; adding 360
        // and taking the remainder folds them into [0, 360): -90 becomes 270, and 45 becomes 405 %
        // 360 = 45.
        azimuth = (azimuth + 360.0) % 360.0;
        return azimuth;
    }

    /**
     * Called right after a new timestamp name is chosen, so recording starts without any leftover
     * file at the same path.
     */
    private void deleteVideoFile(){
        File file = new File(this.mediaDir + File.separator + this.videoFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    // 绑定点击事件
    private void bindClickListeners() {
        thumbnailLayout.setOnClickListener(this);
        shutterPhotoButton.setOnClickListener(this);
        shutterRecordButton.setOnClickListener(this);
        switchModeButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        otherSettingButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        callUavButton.setOnClickListener(this);
        // Returns every captured path as a JSON array string under resultPathList. On API levels
        // up to Lollipop it does this through a broadcast that also carries result_code -1 and the
        // request code; on later levels it uses setResult. onBackPressed routes through this
        // listener.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent1 = new Intent();
                    intent1.setAction("com.leader.activity_for_result");
                    int resultCode = RESULT_OK; //-1
                    intent1.putExtra("resultPathList", JSON.toJSONString(resultPaths));
                    intent1.putExtra("result_code", resultCode);
                    intent1.putExtra("request_code", requestCode);
                    sendBroadcast(intent1);
                } else {
                    Intent intent2 = new Intent();
                    intent2.putExtra("resultPathList", JSON.toJSONString(resultPaths));
                    setResult(RESULT_OK,intent2);
                }
                finish();
            }
        });
        // Camera container callbacks during recording: each tick appends a track point, and stop
        // runs the same stopRecording used by the record button.
        cameraContainer.setOnVideoRecordListener(new Camera2Container.VideoRecordListener() {
            @Override
            public void onTick() {
                addVideoPoint();
            }

            @Override
            public void stop() {
                stopRecording();
            }
        });
    }

    private void discardCapture() {

    }

    private void initLocation() {
        // 获取地理位置管理器
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // 定位条件
        criteria = new Criteria();
        criteria.setAccuracy( Criteria.ACCURACY_FINE );  // 高精度
        criteria.setAltitudeRequired( false );
        criteria.setBearingRequired( false );
        criteria.setCostAllowed( true );
        criteria.setPowerRequirement( Criteria.POWER_LOW );  // 低功耗

        // Needs mapHelper and mapView, so it must run after initMap. Without an overlay it shows a
        // toast and returns, leaving locationHelper null, and both shutter paths then refuse to
        // capture.
        locationHelper = mapHelper.getLocationOverlay();
        if(locationHelper == null) {
            Toast.makeText(context, "请先定位再拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        locationHelper.setFollowLocation(false);

        locationHelper.isReady();
        // When a point is already known, the map is centred on it and the marker is drawn with the
        // current heading.
        if(locationHelper.getCurrentPoint() != null) {
            mapView.setFocusPos(mapHelper.getCurrentMapPos(), 0.5f);
            location = locationHelper.getLastLocation();
            mapHelper.updateLocationMarker(location.getLongitude(),location.getLatitude(),azimuth);
        }

        // 定位变化回调
        locationHelper.setCallback(new LocationOverlay.OverlayCallback() {
            @Override
            public void onLocationChanged(Location loc) {
              // Stores the overlay's last location on each change, rather than the loc argument.
              location = locationHelper.getLastLocation();
            }
        });
        // Final read, so location is set even when no current point existed above; it may still be
        // null.
        location = locationHelper.getLastLocation();
    }

    private void initMap() {
        mapHelper = new MapLayerController(this);
        mapHelper.switchMapType(mapType);
        mapView = mapHelper.getMapView();
        // A view can have only one parent, and addView throws if the map view is still attached
        // elsewhere, so it is detached first.
        if (mapView.getParent() != null) {
            ((ViewGroup) mapView.getParent()).removeView(mapView);
        }

        mapLayout.addView(mapView);

    }

    /**
     * Sensors absent on a device come back null, and registerSensors skips those. Listeners are
     * registered here and unregistered only in onDestroy, so readings continue while the screen is
     * paused.
     */
    private void initSensors() {
        // 获取传感器管理服务
        sensorManager = (SensorManager) getSystemService( Context.SENSOR_SERVICE );
        // 获取加速传感器 传感器类型为 TYPE_ACCELEROMETER
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 获取地磁传感器 传感器类型 TYPE_MAGNETIC_FIELD
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        registerSensors();
    }

    /**
     * Must run before bindClickListeners and updateModeUi, which use these views. The camera
     * container id comes from the library's own R class.
     */
    private void initViews() {

        headerBar = findViewById(R.id.camera_header_bar);
        headerBar.setVisibility(View.GONE);
        rightBar = findViewById(R.id.camera_right_bar);

        cameraContainer = (Camera2Container) findViewById(com.garroto.vmssdk.R.id.container);
        mapLayout = (ViewGroup) findViewById(R.id.activity_selfcamera_map_layout);
        // Limits passed to the camera container; their handling lives inside it.
        cameraContainer.setMaxTimeLength(15500);
        cameraContainer.setMaxPicSize(1024);

        thumbnailLayout = (LinearLayout) findViewById(R.id.btn_thumbnail_layout);
        thumbnailImage = (ImageView) findViewById(R.id.btn_thumbnail);
        videoIcon = (ImageView) findViewById(R.id.videoicon);
        videoIcon.setVisibility(View.GONE);
        callUavButton = (ImageView) findViewById(R.id.btn_call_uav);
        callUavButton.setVisibility(View.GONE);

        shutterPhotoButton = (ImageButton) findViewById(R.id.btn_shutter_camera);
        shutterRecordButton = (ImageButton) findViewById(R.id.btn_shutter_record);
        switchModeButton = (ImageView) findViewById(R.id.btn_switch_mode);
        // Relies on needRecordMode, which onCreate reads from the intent before calling this
        // method.
        if (!needRecordMode) {
            switchModeButton.setVisibility(View.GONE);
        }
        switchCameraButton = (ImageView) findViewById(R.id.btn_switch_camera);
        switchCameraButton.setVisibility(View.GONE);
        flashButton = (ImageView) findViewById(R.id.btn_flash_mode);
        otherSettingButton = (ImageView) findViewById(R.id.btn_other_setting);

        imageFrame = (RelativeLayout) findViewById(R.id.img_frame);

        previewImage = (ImageView) findViewById(R.id.img_preview);
        // The delete, save and cancel buttons are looked up inside the image frame's bottom bar.
        bottomBar = (LinearLayout) imageFrame.findViewById(R.id.bar_bottom);
        deleteText = (TextView) bottomBar.findViewById(R.id.txt_del);
        saveText = (TextView) bottomBar.findViewById(R.id.txt_save);
        cancelText = (TextView) bottomBar.findViewById(R.id.txt_cancel);

        backButton = findViewById(R.id.activity_selfcamera_back);

        azimuthView = findViewById(R.id.activity_selfcamera_azimuth);
        azimuthText = (TextView) findViewById(R.id.activity_selfcamera_azimuth_tv);
        satelliteText = (TextView) findViewById(R.id.activity_selfcamera_tv_satellite);
        satelliteImage = (ImageView) findViewById(R.id.activity_selfcamera_iv_satellite);
    }

    private void registerSensors() {
        if (accelerometerSensor != null) {
            // 注册事件回调监听
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (magneticSensor != null) {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (orientationSensor != null) {
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Scales the view from nothing to full size about its centre while fading it in over 100 ms;
     * AnimationSet(true) makes both parts share one interpolator.
     */
    private void playShowAnimation(View target) {
        // 以view中心缩放
        ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 设置渐变
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);

        AnimationSet as = new AnimationSet(true);
        as.addAnimation(sa);
        as.addAnimation(aa);

        as.setDuration(100);
        // view或layout设置显示的方法
        target.startAnimation(as);
    }

    private void markVideoEnd() {
        // Leaves the end time unset when no tick ever created a track.
        if(videoLocation!=null){
            videoLocation.endtime = System.currentTimeMillis();
        }
    }

    /**
     * Runs on every sensor event. When the map exists, it rereads the last location and moves the
     * marker only if that location is non-null.
     */
    private void refreshAzimuth() {
        azimuthText.setText(DirectionFormatter.formatDirection(azimuth));
        if(mapHelper!=null){
            location = locationHelper.getLastLocation();
            if(location != null) {
                mapHelper.updateLocationMarker(location.getLongitude(),location.getLatitude(),azimuth);
            }
        }
    }

    /**
     * Uses the shared GpsUtils instance. The listener redraws the satellite icon and count text,
     * and it is removed in onDestroy, while onPause and onResume turn the utility's own satellite
     * listening off and on.
     */
    public void initSatelliteListener(){
        //设置卫星状态监听
        gpsUtils = GpsUtils.getInstance(this);
        satelliteListener = new GpsUtils.OnSatelliteListener() {
            @Override
            public void onSatelliteChange() {
                GpsUtils.refreshSatellite(satelliteImage,satelliteText);
            }
        };
        gpsUtils.addOnSatelliteListener(satelliteListener);
    }

    /**
     * Shows one shutter at a time, and the switch button's icon points to the other mode. Photo
     * mode shows the heading view and zooms to 5; record mode hides the heading view and zooms to
     * 0.
     */
    public void updateModeUi(boolean is_recordMode) {
        if (!is_recordMode) {
            // 拍照模式
            switchModeButton.setImageResource(R.drawable.btn_shutter_self_video_normal);
            shutterPhotoButton.setVisibility(View.VISIBLE);
            shutterRecordButton.setVisibility(View.GONE);
            azimuthView.setVisibility(View.VISIBLE);

            cameraContainer.zoomTo(5);
        } else {
            // 录像模式
            switchModeButton.setImageResource(R.drawable.btn_shutter_self_camera_normal);
            shutterPhotoButton.setVisibility(View.GONE);
            shutterRecordButton.setVisibility(View.VISIBLE);
            azimuthView.setVisibility(View.GONE);

            cameraContainer.zoomTo(0);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onAnimtionEnd(Bitmap bitmap, boolean isVideo) {
        // A null bitmap changes nothing. For a video, it closes the track, shows the thumbnail
        // with the video badge, adds the video path and resets the point counter.
        if(bitmap!=null){
            if(isVideo){
                markVideoEnd();
                thumbnailImage.setImageBitmap(bitmap);
                videoIcon.setVisibility(View.VISIBLE);
                resultPaths.add(mediaDir+ File.separator +videoFileName);
                // 视频打点序号重置
                videoItemPosition=0;
            }
            else{
                videoIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
          // Sends the back key through the back button's listener, so results are returned the
          // same way.
          backButton.callOnClick();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Returns only the hasOperate extra, with no path list, and finishes.
            case R.id.txt_cancel:
                discardCapture();
                System.out.println("bbbbbbbbbbb");
                Intent it5 = new Intent();
                it5.putExtra("hasOperate", operated);
                setResult(RESULT_OK, it5);
                finish();
                System.gc();
                break;
            case R.id.txt_save: {
                discardCapture();
                break;
            }
            // Deletes the current photo file and puts the live camera view and bars back in place
            // of the preview frame.
            case R.id.txt_del: {
                File pic = new File(mediaDir + File.separator + photoFileName);
                pic.delete();
                cameraContainer.setVisibility(View.VISIBLE);
                headerBar.setVisibility(View.VISIBLE);
                rightBar.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_switch_mode:
                // In record mode, stopRecording runs before toggling, so switching modes stops any
                // recording first.
                if (recordMode) {
                    stopRecording();
                }
                recordMode = !recordMode;
                updateModeUi(recordMode);
                break;
            // Finishes with RESULT_OK but without resultPathList, using a broadcast on API levels
            // up to Lollipop as the back button does.
            case R.id.btn_thumbnail_layout:
                // 低版本通过广播返回结果
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent1 = new Intent();
                    intent1.setAction("com.leader.activity_for_result");
                    int resultCode = RESULT_OK; //-1
                    intent1.putExtra("result_code", resultCode);
                    intent1.putExtra("request_code", requestCode);
                    sendBroadcast(intent1);
                } else {
                    Intent intent2 = new Intent();
                    setResult(RESULT_OK,intent2);
                }
                finish();
                break;
            case R.id.btn_shutter_camera:
                if (processing) {
                    ToastUtil.showMsg(context, "\u6b63\u5728\u5904\u7406,\u8bf7\u7a0d\u540e\u91cd\u8bd5!");
                    return;
                }
                // Refuses capture unless the overlay exists, it has a current point, and that
                // point's E6 latitude and longitude are both non-zero.
                if(locationHelper == null || locationHelper.getCurrentPoint() == null
                        || locationHelper.getCurrentPoint().getLatitudeE6() ==0
                        || locationHelper.getCurrentPoint().getLongitudeE6() ==0) {
                    ToastUtil.showMsg(context, "\u6682\u672a\u5b9a\u4f4d\u5230\u60a8\u7684\u4f4d\u7f6e\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                    return;
                }
                location = locationHelper.getLastLocation();
                // A second check on the last Location object rejects a null value or a zero
                // latitude or longitude.
                if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                    ToastUtil.showMsg(context, "\u6682\u672a\u5b9a\u4f4d\u5230\u60a8\u7684\u4f4d\u7f6e\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                    return;
                }
                // The processing flag and the unclickable button both block repeat clicks until
                // onTakePictureEnd clears them.
                processing = true;
                shutterPhotoButton.setClickable(false);
                // The current millisecond time gives each photo a unique name in mediaDir.
                photoFileName = System.currentTimeMillis() + ".jpg";
                cameraContainer.setRootPath(mediaDir+File.separator);

                String text1 = "Lon:"  + location.getLongitude()+"\uff0c"
                        + "Lat:" + location.getLatitude();
                String text2 = DirectionFormatter.formatDirection(azimuth)+"\uff0c"+TimeUtil.stampToDate(System.currentTimeMillis());
                // Two text lines go to the container: longitude and latitude, then heading with
                // the formatted capture time.
                cameraContainer.setTwoInfoTexts(text1,text2);
                // 拍照并保存到指定路径
                cameraContainer.startCameraWithListener(this, photoFileName);
                break;
            case R.id.btn_flash_mode:
                // Cycles ON → OFF → AUTO → TORCH → ON and updates the icon each step; any other
                // mode is left unchanged.
                if (cameraContainer.getFlashMode() == CameraView.FlashMode.ON) {
                    cameraContainer.setFlashMode(CameraView.FlashMode.OFF);
                    flashButton.setImageResource(R.drawable.btn_flash_off);

                } else
                    if (cameraContainer.getFlashMode() == CameraView.FlashMode.OFF) {
                        cameraContainer.setFlashMode(CameraView.FlashMode.AUTO);
                        flashButton.setImageResource(R.drawable.btn_flash_auto);

                    } else
                        if (cameraContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
                            cameraContainer.setFlashMode(CameraView.FlashMode.TORCH);
                            flashButton.setImageResource(R.drawable.btn_flash_torch);
                        } else
                            if (cameraContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
                                cameraContainer.setFlashMode(CameraView.FlashMode.ON);
                                flashButton.setImageResource(R.drawable.btn_flash_on);
                            }
                break;
            case R.id.btn_switch_camera:
                cameraContainer.stopPreview();
                break;
            case R.id.btn_other_setting:
                cameraContainer.toggleWaterMark();
                break;

            case R.id.btn_shutter_record:
                recordClickTime = System.currentTimeMillis();
                Log.i("SimpleCameraActivity", "onClick: " + (recordClickTime - lastClickTime));
                // Gap since the previous record click; lastClickTime is updated before the check,
                // so rapid repeated clicks keep being dropped.
                long timeD = recordClickTime - lastClickTime;
                lastClickTime = recordClickTime;
                if (timeD < 1000) {
                    return;
                }
                if (!recording) {
                    // Starting a video needs the same location fix as a photo; stopping does not
                    // check it.
                    if(locationHelper == null || locationHelper.getCurrentPoint() == null
                            || locationHelper.getCurrentPoint().getLatitudeE6() ==0
                            || locationHelper.getCurrentPoint().getLongitudeE6() ==0) {
                        ToastUtil.showMsg(context, "\u6682\u672a\u5b9a\u4f4d\u5230\u60a8\u7684\u4f4d\u7f6e\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                        return;
                    }
                    location = locationHelper.getLastLocation();
                    if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                        ToastUtil.showMsg(context, "\u6682\u672a\u5b9a\u4f4d\u5230\u60a8\u7684\u4f4d\u7f6e\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                        return;
                    }
                    videoFileName = System.currentTimeMillis() + ".mp4";
                    deleteVideoFile();
                    // recording stays false when the container cannot start, and a toast reports
                    // the failure.
                    recording = cameraContainer.startRecording(this.mediaDir, videoFileName);
                    if(recording) {
                        // 视频发送点标记重置
                        videoItemPosition=0;
                        shutterRecordButton.setBackgroundResource(R.drawable.btn_shutter_recording);
                    } else {
                        ToastUtil.showMsg(context, "\u62b1\u6b49\uff0c\u6682\u65e0\u6cd5\u5f55\u5236\u89c6\u9891\uff01");
                    }
                } else {
                    // Any accepted click while recording stops it.
                    this.stopRecording();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        // 全屏无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window settings precede setContentView, which requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_self_camera2);
        surveyApp = (SurveyApp) this.getApplication();
        context = this;

        // 获取相关参数
        this.requestCode = this.getIntent().getIntExtra("request_code", -1);
        // All extras are read before the views are set up, because needRecordMode decides button
        // visibility and recordMode sets the initial UI.
        this.mediaDir = this.getIntent().getStringExtra("media_dir");
        this.recordMode = this.getIntent().getBooleanExtra("isRecordMode", false);
        this.needRecordMode = this.getIntent().getBooleanExtra("needRecordMode", false);
        this.mapType = this.getIntent().getIntExtra("map_type", mapType);

        // The media directory is created before anything writes into it.
        FileUtil.mkDirs(this.mediaDir);

        //设置倾斜角传感器
        initSensors();

        // Views are found before listeners are bound and before initMap adds the map view to
        // mapLayout.
        initViews();
        bindClickListeners();

        //地图及相关功能初始化
        initMap();
        // Runs after initMap because it reads mapHelper's location overlay and mapView.
        initLocation();

        //设置卫星状态监听
        initSatelliteListener();

        // Applies the starting mode taken from the isRecordMode extra.
        updateModeUi(recordMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销传感器
        if(sensorManager != null) {
            // One unregisterListener(this) call removes this activity from every sensor it was
            // registered with.
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        if(mapHelper != null) {
            mapHelper.removeLocationMarker();
            mapHelper.release();
            mapHelper = null;
        }

        if(gpsUtils!=null&&satelliteListener!=null){
            gpsUtils.removeOnSatelliteListener(satelliteListener);
        }
        locationHelper = null;
        cameraContainer =null;
        ActivityCollector.removeActivity(this);
        // Forces portrait orientation as the screen is destroyed.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Sets the hasOperate result only when operated is true, then passes on to super,
                // so the usual back handling through onBackPressed still follows.
                if (!operated) {

                } else {
                    Intent it5 = new Intent();
                    it5.putExtra("hasOperate", operated);
                    setResult(RESULT_OK, it5);
                }

                break;
            // Volume keys act as the shutter for the current mode, with presses less than 1000 ms
            // apart ignored.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                long now = System.currentTimeMillis();
                if (now - this.lastVolumeKeyTime > 1000) {
                    if (recordMode) {
                        shutterRecordButton.callOnClick();
                    } else {
                        shutterPhotoButton.callOnClick();
                    }
                }

                lastVolumeKeyTime = now;

                // Returning true consumes the key, so the system volume does not change.
                return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Key-up events for the volume keys are also consumed, matching onKeyDown.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            default:
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Stops satellite and location updates while paused; onResume turns them back on.
        if(gpsUtils!=null){
            gpsUtils.removeSatelliteListener();
        }
        if (locationHelper != null) {
            locationHelper.startTracking();
            locationHelper.unregisterListeners();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (locationHelper != null) {
            // Asks the overlay for a fresh fix and re-registers its listeners.
            locationHelper.requestRefresh();
            locationHelper.register();
        }
        if(gpsUtils!=null){
            gpsUtils.addSatelliteListener();
        }
        super.onResume();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {//加速传感器数值
            // The event's values array is copied with clone, since the framework may reuse it for
            // later events.
            accelerometerValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){//地磁传感器数值
            magneticValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            double fAngle = event.values[0];
            // Folds the orientation angle into [-180, 180]: 270 becomes -90.
            if(fAngle > 180){
                fAngle -= 360;
            }
            // Despite its name, this tests whether the screen size class is large or bigger; if
            // so, 90 more is subtracted, so -90 becomes -180.
            boolean screenPortrait =
                    (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            if(screenPortrait){
                fAngle -=90;
            }
            compassFilter.setStoredValue(Math.round(fAngle));
            Log.i("--YK-->", "-\u7ed5Y\u8f74\u503c->" + event.values[1]);
        }
        // Events from all three sensor types recompute the heading from the two stored arrays and
        // refresh the label and the map marker.
        azimuth = this.computeAzimuth();
        this.refreshAzimuth();
    }

    /**
     * 拍摄结束进行UI变化
     *
     * @param bitmap
     */
    @Override
    public void onTakePictureEnd(Bitmap bitmap) {
        // A null bitmap re-enables the shutter and clears processing without recording any path.
        if (bitmap == null) {
            processing = false;
            shutterPhotoButton.setClickable(true);
            return;
        }
        shutterPhotoButton.setClickable(true);
        playShowAnimation(cameraContainer);
        // 设置结果页面
        previewImage.setImageBitmap(bitmap);
        // 设置图片预览
        thumbnailImage.setImageBitmap(bitmap);
        videoIcon.setVisibility(View.GONE);
        cameraContainer.setVisibility(View.VISIBLE); // 拍摄视图
        headerBar.setVisibility(View.GONE);

        // The path is added only after a bitmap arrives, so failed captures never reach
        // resultPaths.
        resultPaths.add(mediaDir + File.separator + photoFileName);
        processing = false;
    }

    public void addVideoPoint(){
        // The first tick of a recording starts a new track with its start time and an interval of
        // 1.
        if(videoItemPosition==0){
            videoLocation = new VideoLocation();
            videoLocation.starttime = System.currentTimeMillis();
            videoLocation.timeinterval = 1;
            videoLocation.itemsList = new ArrayList<>();
        }
        VideoLocation.Item item = videoLocation.new Item();
        // Converts E6 integers to degrees: 103834000 gives 103.834. The point's position is
        // 1-based, so the first tick stores 1.
        item.x = locationHelper.getCurrentPoint().getLongitudeE6()  * 1.0 / 1e6;
        item.y = locationHelper.getCurrentPoint().getLatitudeE6() * 1.0 / 1e6;
        item.angel = azimuth;
        item.position = ++videoItemPosition;
        videoLocation.itemsList.add(item);
    }

    public void stopRecording(){
        // Hands this activity to the container's takePicture as the listener, then marks recording
        // as stopped and restores the idle record button image.
        cameraContainer.takePicture(this);
        recording = false;
        shutterRecordButton.setBackgroundResource(R.drawable.btn_shutter_self_record);
    }
}
