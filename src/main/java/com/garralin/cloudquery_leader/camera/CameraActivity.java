/*
 * Runs a full-screen camera screen that is configured by intent extras and returns what it
 * captures to the caller. A mediaType of 3 opens it in video mode; any other value opens photo
 * mode. In video mode, a tap on the record button starts recording into tempDir, but only once a
 * location fix exists. Each onBlink callback from the camera container then appends a
 * longitude/latitude/azimuth sample. Stopping snapshots through this activity as CaptureListener,
 * and the successful onAnimtionEnd callback packs the samples as JSON and returns them with the
 * file path and start location. The accelerometer and magnetometer continuously refresh the shared
 * azimuth field, and an OrientationEventListener keeps a 0/90/180/270 rotation that is handed to
 * the recorder.
 */
package com.garralin.cloudquery_leader.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.view.CameraContainer;
import com.garralin.cloudquery_leader.camera.view.CameraContainer.CaptureListener;
import com.garralin.cloudquery_leader.camera.view.CameraContainer.VideoRecordListener;
import com.garralin.cloudquery_leader.camera.view.CameraView;
import com.garralin.cloudquery_leader.camera.view.FilterImageView;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;

import app.location2.LocationOverlay;
import app.state.DoubleStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, capture and sensor listener, so the container, the views and the
 * sensor manager all call back into this one instance, whose fields carry the recording state
 * between those callbacks.
 */
public class CameraActivity extends Activity implements OnClickListener, CaptureListener,SensorEventListener 
{
    /**
     * All three paths come from intent extras and are created in onCreate before any file in them
     * is written or deleted.
     */
    private String picDir, videoDir, tempDir;// 图片、视频及临时文件目录
    private CameraContainer cameraContainer;// 摄像头显示容器
    private RelativeLayout previewFrame;// 预览视图容器
    private ImageView previewImage; // 预览图片
    private LinearLayout previewBar;// 底部bar
    private TextView deleteText;// 取消按钮
    private TextView saveText;// 确认保存按钮
    private TextView cancelText;
    private ImageButton photoButton; // 拍照按钮
    private ImageButton recordButton; // 录像按钮
    private ImageButton switchModeButton;// 摄像与录像切换按钮
    private FilterImageView thumbnailView; // 缩略图预览
    private ImageView videoIcon;// 录像图标
    private ImageView flashIcon;// 闪光灯按钮
    private ImageView switchCameraIcon;// 摄像头切换按钮
    private ImageView settingIcon;// 水印开启/关闭按钮
    private int mediaType;
    private int subType;
    /**
     * Read from the "index" extra, or -1 if that extra is absent. It is embedded in both the
     * picture and video file names and returned as pic_index.
     */
    private int pictureIndex;
    private String missionId;
    private String serialNo;
    private int requestCode;
    private View headerBar;
    private View bottomBar;
    private String picFileName;
    private String videoFileName;
    private SimpleDateFormat timeFormat;
    /**
     * Stays empty until a recording starts; it is then stamped with timeFormat and returned as
     * pic_time.
     */
    private String picTime = "";
    private boolean videoMode = false;// 当前拍照模式标志
    /**
     * True between a successful startRecording and resetRecordButton; it decides whether a record
     * tap starts or stops recording.
     */
    private boolean recording = false;
    private long tapTime;// 用于屏蔽手机拍照连续点击
    /**
     * Gates the result set on the back key and is sent as "hasOperate" on cancel.
     */
    private boolean hasOperated = false;// 判断是否进行相片操作
    private SurveyApp app;
    /**
     * Holds -1 until the orientation listener first fires, then one of 0, 90, 180 or 270; it is
     * passed to startRecording.
     */
    private int orientation = -1;
    private OrientationEventListener orientationListener = null;
    private String photoId;
    private String videoId;
    private String logTag; // 日志标签
    /**
     * The overlay's last location, captured when recording starts; if it is null, the result
     * carries -1.0 for both coordinates.
     */
    private Location location;
    private String placeType;
    /**
     * Starts at 0, so the first tap's delta equals the current epoch milliseconds and always
     * passes the one-second check.
     */
    private long prevTapTime = 0;

    
    private LocationOverlay locationOverlay;
    /**
     * Receives the rounded heading from the orientation sensor in onSensorChanged.
     */
    private DoubleStore orientationSmoother = new DoubleStore();
    
    /**
     * Recomputed after every sensor event, in the range 0 to below 360 degrees, and copied into
     * each location sample.
     */
    private double azimuth;
    /**
     * Both arrays start as zeros and are replaced with clones of the latest readings, so they
     * never share the event's own array.
     */
    private float[] gravityValues = new float[3];
    private float[] geomagneticValues = new float[3];
    private SensorManager sensorManager;
    private Sensor accelerometer; //加速度传感器
    private Sensor magnetometer; //地磁场传感器
    private Sensor orientationSensor; //Orientation传感器


    /**
     * Combines the latest gravity and magnetic readings into a rotation matrix, remaps it and
     * reads the azimuth in radians from values[0]. It converts that to degrees and shifts the
     * result into 0 to 360.
     */
    private double calcAzimuth() {
        float[] r = new float[9];
        float[] outR = new float[9];
        float[] values = new float[3];
        SensorManager.getRotationMatrix(r, null, gravityValues,
                geomagneticValues);// 获取旋转矩阵
        // Mapping X to X and Y to Z measures the heading of the axis out of the back of the
        // screen, which suits a phone held upright for filming rather than lying flat.
        SensorManager.remapCoordinateSystem(r,
                /* X-axis */SensorManager.AXIS_X,SensorManager.AXIS_Z, outR);// 修正旋转矩阵
        SensorManager.getOrientation(outR, values);
        // 将方位角转换到0~360度范围
        return (360 + Math.toDegrees(values[0])) % 360;

    }

    /**
     * Created by the first addLocationItem of a recording; endtime is filled in by
     * stopRecordingSensors and the object is serialized in onAnimtionEnd.
     */
    private VideoLocation videoLocation;
    /**
     * Reset to 0 when a recording starts, which makes the next addLocationItem begin a fresh
     * VideoLocation; it also serves as the 1-based position counter.
     */
    private int itemIndex = 0;
    /**
     * Called from the container's onBlink callback while recording. It expects locationOverlay and
     * its current point to be non-null, which the record button checks before starting.
     */
    public void addLocationItem(){
    	if(itemIndex == 0){   		
    		videoLocation = new VideoLocation();
    		videoLocation.starttime = System.currentTimeMillis();
    		videoLocation.timeinterval = 1;
    		videoLocation.itemsList = new ArrayList<VideoLocation.Item>();
    	}
    	VideoLocation.Item item = videoLocation.new Item();
    	// E6 coordinates are integers in millionths of a degree; for example, 103834000 becomes
    	// 103.834.
    	item.x = locationOverlay.getCurrentPoint().getLongitudeE6() * 1.0/ 1000000;
    	item.y = locationOverlay.getCurrentPoint().getLatitudeE6() * 1.0/ 1000000;
    	item.angel = azimuth;
    	// The pre-increment makes the first sample position 1 and leaves itemIndex non-zero, so
    	// later calls append to the same list.
    	item.position = ++itemIndex;
		videoLocation.itemsList.add(item);
    	
    }
    
    /**
     * Reached from the container's stop callback, from a second record tap and from switching back
     * to photo mode. Passing this as listener routes the outcome back to onTakePictureEnd or
     * onAnimtionEnd; the method then clears the flag and restores the idle shutter image.
     */
    public void resetRecordButton(){
    	cameraContainer.snapshotWithListener(this);// 回调方式获取拍到的照片数据
    	recording = false;
    	recordButton.setBackgroundResource(R.drawable.btn_shutter_record);
    }
    
    /**
     * Produces
     * {"starttime":…,"endtime":…,"timeinterval":1,"items":[{"position":1,"x":…,"y":…,"angel":…},…]}.
     * A JSONException is only printed, so the string returned may be partly filled. It needs a
     * non-null videoLocation with its itemsList.
     */
    private String buildVideoInfoJson(VideoLocation videoLocation){
    	JSONObject object = new JSONObject();
		try {
			object.put("starttime", videoLocation.starttime);
			object.put("endtime", videoLocation.endtime);
			object.put("timeinterval", videoLocation.timeinterval);
			JSONArray array = new JSONArray();
			for(int i=0;i<videoLocation.itemsList.size();i++){
				JSONObject js = new JSONObject();
				js.put("position", videoLocation.itemsList.get(i).position);
				js.put("x", videoLocation.itemsList.get(i).x);
				js.put("y", videoLocation.itemsList.get(i).y);
				js.put("angel", videoLocation.itemsList.get(i).angel);
				
				array.put(js);
			}
			
			object.put("items", array);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("test", object.toString());
		
		return object.toString();
    }
    
    /**
     * Order matters here: directories are read and created first, and app is assigned before
     * initSensors because enableLocationOverlay reads it. Views are wired to this activity, and
     * the mode is chosen from mediaType last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera);
        requestCode = getIntent().getIntExtra("request_code",-1);
        
        picDir = getIntent().getStringExtra("pic_dir");
        videoDir = getIntent().getStringExtra("video_dir");
        tempDir = getIntent().getStringExtra("temp_dir");

        FileUtil.mkDirs(picDir);
        FileUtil.mkDirs(videoDir);
        FileUtil.mkDirs(tempDir);
        mediaType = getIntent().getIntExtra("mediaType", -1);
        subType = getIntent().getIntExtra("subType", -1);
        pictureIndex = getIntent().getIntExtra("index", -1);
        missionId = getIntent().getStringExtra("missionId");
        serialNo = getIntent().getStringExtra("bh");
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        TextView text = (TextView) findViewById(R.id.txt_maxtime_info);
        text.setText("提示：最长15s录制");
        
        app=(SurveyApp)getApplication();
        initSensors();

        headerBar = findViewById(R.id.camera_header_bar);
        bottomBar = findViewById(R.id.camera_bottom_bar);
        cameraContainer = (CameraContainer) findViewById(com.garroto.vmssdk.R.id.container);
        cameraContainer.setMaxTimeLength(15500);
        cameraContainer.setMaxPicSize(200);
        thumbnailView = (FilterImageView) findViewById(R.id.btn_thumbnail);
        thumbnailView.setVisibility(View.GONE);
        videoIcon = (ImageView) findViewById(R.id.videoicon);
        videoIcon.setVisibility(View.GONE);
        photoButton = (ImageButton) findViewById(R.id.btn_shutter_camera);
        recordButton = (ImageButton) findViewById(R.id.btn_shutter_record);
        switchModeButton = (ImageButton) findViewById(R.id.btn_switch_mode);
        switchModeButton.setVisibility(View.GONE);
  
        switchCameraIcon = (ImageView) findViewById(R.id.btn_switch_camera);
        switchCameraIcon.setVisibility(View.GONE);

        flashIcon = (ImageView) findViewById(R.id.btn_flash_mode);
        settingIcon = (ImageView) findViewById(R.id.btn_other_setting);

        thumbnailView.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        switchModeButton.setOnClickListener(this);
        flashIcon.setOnClickListener(this);
        switchCameraIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);

        previewFrame = (RelativeLayout) findViewById(R.id.img_frame);
        previewImage = (ImageView) findViewById(R.id.img_preview);
        previewBar = (LinearLayout) previewFrame.findViewById(R.id.bar_bottom);
        deleteText = (TextView) previewBar.findViewById(R.id.txt_del);
        saveText = (TextView) previewBar.findViewById(R.id.txt_save);
        cancelText = (TextView) previewBar.findViewById(R.id.txt_cancel);

        deleteText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // Ties the container's recording events to this activity: stop resets the button and
        // triggers the snapshot, and each blink records a location sample.
        cameraContainer.setOnVideoRecordListener(new VideoRecordListener() {
			
			@Override
			public void stop() {
				CameraActivity.this.resetRecordButton();
				
			}

			@Override
			public void onBlink() {
				CameraActivity.this.addLocationItem();
				
			}
		});
        logTag = "test";

        // Only the value 3 selects video mode, so a missing extra (-1) falls into photo mode. The
        // "id" extra is kept as photoId or videoId to match the chosen mode.
        if (mediaType != 3) {
            photoButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
            headerBar.setVisibility(View.VISIBLE);
            videoMode = false;
            cameraContainer.resetZoom(0);
            photoId = getIntent().getStringExtra("id");
        } else {
            photoButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
            headerBar.setVisibility(View.GONE);
            videoMode = true;
            cameraContainer.resetZoom(0);
            videoId = getIntent().getStringExtra("id");

        }

        initOrientationListener();

    }

    /**
     * Quantizes the device angle to the nearest quarter turn. For example, 100 maps to 90, 300
     * maps to 270 and 330 maps to 0. OrientationEventListener's unknown value of -1 falls to the
     * else branch and maps to 0. The local variable shadows the field, so the field is written
     * through CameraActivity.this.
     */
    private final void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int angle) {
                int orientation = 0;
                if ((angle >= 0) && (angle <= 45))
                    orientation = 0;
                else if ((angle > 45) && (angle <= 135)) {
                    orientation = 90;
                } else if ((angle > 135) && (angle <= 225)) {
                    orientation = 180;
                } else if ((angle > 225) && (angle <= 315)) {
                    orientation = 270;
                } else {
                    orientation = 0;
                }
                CameraActivity.this.orientation = orientation;
            }
        };
        orientationListener.enable();
    }
    
    /**
     * getDefaultSensor returns null on devices lacking a sensor type; registerSensors skips those.
     * Registration happens before the location overlay is fetched.
     */
    private void initSensors(){
    	sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    	
    	accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    	magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);//地磁场
    	orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);//方向
    	registerSensors();
    	enableLocationOverlay();
    }
    
    /**
     * If the app has no overlay, the field stays null, and the record button then reports that no
     * position is available instead of starting.
     */
    private void enableLocationOverlay(){
    	locationOverlay = app.getMyLocationOverlay();
		if(locationOverlay != null){
			locationOverlay.isReady();
			locationOverlay.requestRefresh();
		}
    }
    
    /**
     * Every present sensor of the three types is registered to this same activity, so
     * onSensorChanged receives all of them.
     */
    private void registerSensors(){
    	if (accelerometer != null) {
			//加速度传感器，用于获取手机的姿态
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		if (magnetometer != null) {
			//地磁场传感器，用于确定手机的朝向
			sensorManager.registerListener(this, magnetometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		if(orientationSensor != null){
			sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
    }
    
    /**
     * Uses the current videoFileName, so it must run after that name is set. It removes a
     * same-named file from both the temp and video directories, so the recording starts with no
     * file of that name left in either.
     */
    private void deleteTempFiles(){		
		File delFile = new File(tempDir + File.separator + videoFileName);
		if (delFile.exists()){
			delFile.delete();
		}
		
		delFile = new File(videoDir + File.separator + videoFileName);
		if (delFile.exists()){
			delFile.delete();
		}
    }

    

    @Override
    public void onClick(View v) {
        // Dispatches every wired control through one switch on the view id.
        switch (v.getId()) {
        case R.id.btn_switch_camera:
            // 切换摄像头
            cameraContainer.stopCamera();
            break;
        case R.id.btn_shutter_record:// 录像拍照
            // 防止过快点击（主要防止快速两次点击）
            long timeCurrent = System.currentTimeMillis();
            tapTime = timeCurrent;
            long timeDelta = timeCurrent-prevTapTime;
            prevTapTime = tapTime;
            if (timeDelta<1000) return;
            
            if (!recording) {
            	// Samples are read from the overlay's current point during recording, so recording
            	// is refused until a point exists.
            	if(locationOverlay == null || locationOverlay.getCurrentPoint() == null){
            		ToastUtil.showMsg(this,"暂未定位到您的位置，请稍后重试！");
            		return;
            	}
            	picTime = timeFormat.format(new Date());
            	location = locationOverlay.getLastLocation();
                // The name depends only on serialNo and pictureIndex, so re-recording the same
                // index reuses it; this is why old copies are deleted first.
                videoFileName = "JCTB_"+serialNo+"_"+pictureIndex+".mp4";
                deleteTempFiles();
                // The container's boolean result becomes the recording flag, so a failed start
                // leaves the screen idle and shows a message.
                recording = cameraContainer.startRecording(tempDir, videoFileName, orientation);
                if (!recording){
                	ToastUtil.showMsg(this,"抱歉，暂无法录制视频！");
                }else{                	
                	// Resetting the counter makes the first blink of this recording create a new
                	// VideoLocation with a fresh start time.
                	itemIndex = 0;
                	recordButton.setBackgroundResource(R.drawable.btn_shutter_recording);
                }              
            } else {
            	resetRecordButton();
            }
            break;
        case R.id.btn_shutter_camera:// 表示切换照片模式下的拍照
            // 点击拍照按钮后立即禁用该按钮，拍照结束后让其生效，这里还有防止快速点击的功能
            photoButton.setClickable(false);
            // The name combines serialNo, the time catalog, missionId and pictureIndex;
            // onTakePictureEnd and the delete button rebuild the path from it.
            picFileName = "JCTB_"+serialNo+"_"+ Common.getTimeCatalog()+"_"+ missionId+"_"+pictureIndex+".jpg";
            cameraContainer.setmPlaceType(placeType);
            cameraContainer.setRootPath(picDir+File.separator);

            break;
        case R.id.btn_switch_mode:// 切换照片或者录像模式
            // Toggles between the two modes by swapping the visible shutter and header. Photo mode
            // resets zoom to 0 and calls resetRecordButton; video mode resets zoom to 5.
            if (videoMode) {
                switchModeButton.setImageResource(R.drawable.ic_switch_camera);
                photoButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
                headerBar.setVisibility(View.VISIBLE);
                videoMode = false;
                cameraContainer.resetZoom(0);
                resetRecordButton();

            } else {
                switchModeButton.setImageResource(R.drawable.ic_switch_video);
                photoButton.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                headerBar.setVisibility(View.GONE);
                videoMode = true;
                cameraContainer.resetZoom(5);
            }
            break;
        // Removes the just-taken picture file and returns from the preview frame to the live
        // camera and its bars.
        case R.id.txt_del:// 删除按钮
            new File(picDir + File.separator + picFileName).delete();
            cameraContainer.setVisibility(View.VISIBLE);
            headerBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            previewFrame.setVisibility(View.GONE);
            break;
        case R.id.txt_save:// 保存按钮
            resetState();
            break;
        case R.id.txt_cancel:// 取消按钮
            resetState();
            System.out.println("bbbbbbbbbbb");
            // On API 21 and below, the outcome goes out as a broadcast that also carries
            // request_code and result_code; on newer versions it is set as the activity result.
            // Either way, the activity then finishes.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
    			Intent action = new Intent();
    			action.setAction("com.leader.activity_for_result");
    			action.putExtra("hasOperate", hasOperated);
    			action.putExtra("result_code", RESULT_OK);
    			action.putExtra("request_code", requestCode);
    			sendBroadcast(action);
    		} else {
    			Intent intent = new Intent();
    			intent.putExtra("hasOperate", hasOperated);
    			setResult(RESULT_OK, intent);
    		}
            this.finish();
            System.gc();
            break;
        case R.id.btn_flash_mode:// 闪光灯开启/关闭
            // Cycles the flash ON → OFF → AUTO → TORCH → ON, keeping the icon in step; any other
            // mode is left unchanged.
            if (cameraContainer.getFlashMode() == CameraView.FlashMode.ON) {

                cameraContainer.setFlashMode(CameraView.FlashMode.OFF);
                flashIcon.setImageResource(R.drawable.btn_flash_off);

            } else if (cameraContainer.getFlashMode() == CameraView.FlashMode.OFF) {
                
                cameraContainer.setFlashMode(CameraView.FlashMode.AUTO);
                flashIcon.setImageResource(R.drawable.btn_flash_auto);
            } else if (cameraContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
                
                cameraContainer.setFlashMode(CameraView.FlashMode.TORCH);
                flashIcon.setImageResource(R.drawable.btn_flash_torch);
            } else if (cameraContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
                
                cameraContainer.setFlashMode(CameraView.FlashMode.ON);
                flashIcon.setImageResource(R.drawable.btn_flash_on);
            } 
            break;
        case R.id.btn_other_setting:// 其他选项
            cameraContainer.toggleWaterMark();
            break;
        }

    }

    /**
     * Stops all sensor callbacks registered in registerSensors and drops this activity from
     * ActivityCollector.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sensorManager!=null){
        	sensorManager.unregisterListener(this);
        }
        
        ActivityCollector.removeActivity(this);
    }

    private void resetState() {
    }


    /**
     * On a back key press, this stops orientation updates and sets a result only when hasOperated
     * is true. It then defers to super, which handles the back key as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                orientationListener.disable();
                if (hasOperated) {
                  
                    Intent intent = new Intent();
                    intent.putExtra("hasOperate", hasOperated);
                    setResult(RESULT_OK, intent);
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }
    

    
    /**
     * The orientation listener is paused and resumed with the activity, so the rotation is only
     * tracked while the screen is active.
     */
    @Override
    protected void onPause() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (orientationListener != null) {
            orientationListener.enable();
        }
        super.onResume();
    }

    /**
     * Re-enables the shutter disabled in onClick. It decodes the saved file at picDir/picFileName
     * rather than using the passed bitmap, then replaces the camera and bars with the preview
     * frame.
     */
    @Override
    public void onTakePictureEnd(Bitmap originalBitmap) {
        photoButton.setClickable(true);
        Bitmap thumbnailBitmap = BitmapFactory.decodeFile(picDir + File.separator + picFileName);
        previewImage.setImageBitmap(thumbnailBitmap);
        cameraContainer.setVisibility(View.GONE);
        headerBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        previewFrame.setVisibility(View.VISIBLE);
    }

    /**
     * A null bitmap is ignored. An unsuccessful end only hides the video icon. On success, this
     * stops the sensors, which sets endtime, then returns the sample JSON, media type, subtype,
     * index, temp file path, start time and coordinates, and finishes.
     */
    @Override
    public void onAnimtionEnd(Bitmap bitmap, boolean isSuc) {// 录制视频结束
        if (bitmap != null) {
            if (isSuc) {
            	
            	stopRecordingSensors();
            	videoIcon.setVisibility(View.GONE);
                
            	Intent intent = new Intent();
            	intent.putExtra("videoInfo", buildVideoInfoJson(videoLocation));
            	intent.putExtra("pic_type", mediaType);
            	intent.putExtra("subType", subType);
                intent.putExtra("pic_index",pictureIndex);
                intent.putExtra("video_path",tempDir+File.separator+videoFileName);
                intent.putExtra("pic_time", picTime);
                // -1.0 marks a missing start location for both coordinates.
                if(location!=null){                
                	intent.putExtra("pic_lon",location.getLongitude());
                	intent.putExtra("pic_lat",location.getLatitude());
                }else{
                	intent.putExtra("pic_lon",-1.0);
                	intent.putExtra("pic_lat",-1.0);
                }
                this.setResult(RESULT_OK,intent);
                this.finish();
            }else{
                videoIcon.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Stamps the end time on the current VideoLocation, so it needs one created by
     * addLocationItem. Unregistering freezes azimuth at its last value.
     */
    private void stopRecordingSensors(){
    	videoLocation.endtime = System.currentTimeMillis();
    	if (sensorManager!=null){
    		sensorManager.unregisterListener(this);
    	}
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * Stores the accelerometer and magnetometer readings for calcAzimuth and turns the orientation
	 * sensor's heading into a signed, rounded value for the smoother. The azimuth is then
	 * recomputed whichever sensor fired.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {		
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
	        gravityValues = event.values.clone();

	    } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
	        geomagneticValues = event.values.clone();
	      
	    }else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
	        
	    	// This maps the heading into -180 to 180; for example, 270 becomes -90.
	    	double value = event.values[0];
	    	if(value>180){
	    		value -= 360;
	    	}
	    	
	    	// Despite its name, this local holds the screen size class; on large and extra-large
	    	// layouts, the heading is shifted by a further -90 degrees.
	    	int orientation = getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (orientation >= Configuration.SCREENLAYOUT_SIZE_LARGE){
            	value -= 90;
            }

	    	// The heading is rounded to whole degrees before storing; for example, -89.6 becomes
	    	// -90.
	    	double roundValue = (double)Math.round(value);
	    	orientationSmoother.setStoredValue(roundValue);
	      
	    }
		azimuth = calcAzimuth();
	}

}
