/*
 * Runs the full-screen capture screen. It finds its views once the window is attached, then
 * requests camera, audio, storage and location permissions, and only after they are granted does
 * it build the rest. Setup then flows from the intent extras into a watermark manager, its overlay
 * view, the hawkeye view and a MultiMediaHelper, which owns the camera and all saving. The
 * activity itself only handles mode and setting buttons, volume keys and lifecycle cleanup. Two
 * static status counters shared with other classes are reset to 0 on every resume and on destroy.
 */
package com.mitavan.onemap.multimedia;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mitavan.onemap.multimedia.config.MultiMediaConfig;
import com.mitavan.onemap.multimedia.five.FiveParamsManager;
import com.mitavan.onemap.multimedia.five.FiveParamsView;
import com.mitavan.onemap.multimedia.hawkeye.HawkeyeView;
import com.mitavan.onemap.multimedia.hawkeye.JsMapApi;
import com.mitavan.zxjg.common.base.BaseActivity;

import app.camera.CameraFocalInfo;
import app.security.DeviceTimeChecker;
import app.util.FileUtils2;
import app.util.GeoUtils;
import app.util.PermissionUtils2;

import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/multimedia/multimediaactivity")
public class MultiMediaActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The window decor view, passed to FiveParamsView so the overlay can reach views across the
	 * whole screen.
	 */
	private View rootView;
	private HawkeyeView hawkeyeView;
	private TextView focusHint;
	private FrameLayout surfaceContainer;
	private LinearLayout backTx;
	private TextView btnBtn;
	private ConstraintLayout bottomPhotoLayout;
	private TextView tvSetting;
	private CheckBox cbHd;

	private boolean mIsTakePicture = true;//true 拍照  false 摄影
	private boolean mIsHawkEyeShow = true;//true 鹰眼窗口显示 false 不显示

	private FiveParamsView mFiveParamsUIProxy;
	private FiveParamsManager mFiveParamsManager;
	private MultiMediaHelper mMultiMediaHelper;


	/**
	 * The buttons handled here get this listener only in init, after permissions are granted, so
	 * mMultiMediaHelper is already set when a click arrives.
	 */
	@Override
	public void onClick(View v) {
		//防止快速点击
		if (GeoUtils.isRapidCall()) return;
		int id = v.getId();
        // Tapping the preview thumbnail closes the screen just like the back control does.
        if (id == MultiMediaIds.backTx || id == MultiMediaIds.bottomPhotoLayout) {
            finish();
        } else if (id == MultiMediaIds.btnBtn) {
            // Switching mode always hides and unchecks the HD checkbox, because it is only offered
            // in photo mode.
            mIsTakePicture = !mIsTakePicture;
            mMultiMediaHelper.switchCaptureMode(mIsTakePicture);
            cbHd.setChecked(false);
            cbHd.setVisibility(View.GONE);
        } else if (id == MultiMediaIds.tvSetting) {
            // Acts as a toggle. In photo mode the first tap shows the checkbox and the next tap
            // hides it. In video mode a tap can only hide it.
            if (cbHd.getVisibility() == View.GONE && mIsTakePicture) {
                cbHd.setVisibility(View.VISIBLE);
                return;
            }
            cbHd.setVisibility(View.GONE);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// The window goes full screen before the content view is set, so the layout is measured
		// without a status bar.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.layoutMultiMedia);
	}

	/**
	 * Views are looked up here rather than in onCreate, and initView must run before
	 * checkPermissions, because init uses the fields it fills.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 初始化控件
		initView();
		// 初始化函数，包括权限的检查
		checkPermissions();
	}

	private void checkPermissions() {
		List<String> permissions = new ArrayList<>();
		permissions.add(Manifest.permission.CAMERA);
		permissions.add(Manifest.permission.RECORD_AUDIO);
		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

		// The whole camera setup in init runs only from onGranted. On denial the user can only
		// confirm a dialog, which closes the screen.
		PermissionUtils2.getInstance().requestPermissions(this, new PermissionUtils2.PermissionCallback() {
			@Override
			public void onGranted() {
				init();
			}

			@Override
			public void onDenied() {
				new android.app.AlertDialog.Builder(MultiMediaActivity.this)
						.setTitle("系统提示")
						.setMessage("授权失败，请通过后台应用设置重新授权!")
						.setPositiveButton("确定", (dialog, which) -> finish()).show();
			}
		}, permissions);
	}

	private void init() {
		Intent intent = getIntent();
		// Without an intent the screen cannot read its parameters, so it shows an error dialog and
		// finishes instead of opening the camera.
		if (intent == null) {
			new android.app.AlertDialog.Builder(this)
					.setTitle("系统提示")
					.setMessage("入参错误，相机初始化错误!")
					.setPositiveButton("确定", (dialog, which) -> finish()).show();
			return;
		}

		// 通用配置进行初始化
		MultiMediaConfig.init(getApplicationContext());
		// 给传感器提供透镜参数信息
		CameraFocalInfo.getInstance().updateFocalLength(this);
		// Photo mode is the default when the caller omits IS_TAKE_PICTURE.
		mIsTakePicture = intent.getBooleanExtra("IS_TAKE_PICTURE", true);

		// 水印管理类
		mFiveParamsManager = new FiveParamsManager(getApplicationContext(), intent);
		// The manager must exist before the helper is built, because the helper's capture
		// controllers and camera switching both feed it.
		mFiveParamsUIProxy = new FiveParamsView(rootView, mFiveParamsManager);
		initHawkeyeView(intent);
		// 相机初始化
		mMultiMediaHelper = new MultiMediaHelper(this, intent, surfaceContainer, mFiveParamsManager);
		// initCamera must follow the helper's constructor and come before isBackCamera is queried,
		// so the overlay tracks the actual lens.
		mMultiMediaHelper.initCamera(mIsTakePicture);
		// 水印view显示
		mFiveParamsUIProxy.startTracking(mMultiMediaHelper.isBackCamera());

		// Listeners are attached last, so no click can reach a helper that is only partly set up.
		backTx.setOnClickListener(this);
		btnBtn.setOnClickListener(this);
		bottomPhotoLayout.setOnClickListener(this);
		tvSetting.setOnClickListener(this);
	}

	private void initHawkeyeView(Intent intent) {
		// INVISIBLE rather than GONE keeps the hawkeye area's space in the layout when it is
		// turned off.
		mIsHawkEyeShow = intent.getBooleanExtra("IS_HAWKEYE_SHOW", true);
		hawkeyeView.setVisibility(mIsHawkEyeShow ? View.VISIBLE : View.INVISIBLE);

		// An inline SHAPE string wins over SHAPE_PATH. The file is read only when SHAPE is absent.
		if (intent.hasExtra("SHAPE")) {
			String shapeStr = intent.getStringExtra("SHAPE");
			hawkeyeView.setShapeStr(shapeStr);
		} else if (intent.hasExtra("SHAPE_PATH")) {
			String shapePath = intent.getStringExtra("SHAPE_PATH");
			String shape = FileUtils2.readTextByPath(shapePath);
			hawkeyeView.setShapeStr(shape);
		}
		if (intent.hasExtra("UUID")) {
			String uuid = intent.getStringExtra("UUID");
			hawkeyeView.setTakePhotoUUID(uuid);
		}
		// 设置鹰眼宽高
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams layoutParams = hawkeyeView.getLayoutParams();
		int screenHeight = displayMetrics.heightPixels;
		int screenWidth = displayMetrics.widthPixels;

		// Makes a square half the shorter screen side. For example, 1080 by 2340 pixels gives min
		// 1080, so the view becomes 540 by 540.
		int min = Math.min(screenHeight, screenWidth);
		layoutParams.width = min / 2;
		layoutParams.height = min / 2;
		hawkeyeView.setLayoutParams(layoutParams);
	}


	/**
	 * The TextView and LinearLayout fields receive findViewById results directly, so the layout
	 * must define these ids with matching view types.
	 */
	private void initView() {
		rootView = getWindow().getDecorView();
		focusHint = findViewById(MultiMediaIds.focusHint);
		hawkeyeView = findViewById(MultiMediaIds.hawkeyeView);
		surfaceContainer = findViewById(MultiMediaIds.surfaceContainer);
		backTx = findViewById(MultiMediaIds.backTx);
		btnBtn = findViewById(MultiMediaIds.btnBtn);
        bottomPhotoLayout = findViewById(MultiMediaIds.bottomPhotoLayout);
		tvSetting = findViewById(MultiMediaIds.tvSetting);
		cbHd = findViewById(MultiMediaIds.cbHd);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper is null until permissions are granted, so results arriving earlier are
		// dropped.
		if (mMultiMediaHelper != null) {
			mMultiMediaHelper.forwardActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.t("MultiMediaActivity").i("onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.t("MultiMediaActivity").i("onResume");
		// Both shared counters are reset on each return to the screen, so a capture or location
		// request left pending elsewhere does not block this one.
		JsMapApi.locationRequestState.set(0);
		FiveParamsManager.takePhotoStatus.set(0);

		DeviceTimeChecker.getInstance().checkTime(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// In photo mode a volume key takes a picture and is consumed. Otherwise the helper
				// returns false and the key does nothing further here.
				return mMultiMediaHelper.handleVolumeKey();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.t("MultiMediaActivity").i("onDestroy");
		// The helper is released first so the camera and its controller stop before the watermark
		// manager they feed is cleared.
		if (mMultiMediaHelper != null) {
			mMultiMediaHelper.release();
			mMultiMediaHelper = null;
		}
		if (mFiveParamsManager != null) {
			mFiveParamsManager.clear();
			mFiveParamsManager = null;
		}
		if (mFiveParamsUIProxy != null) {
			mFiveParamsUIProxy.release();
			mFiveParamsUIProxy = null;
		}

		// Deletes the temporary video file that the shared config tracks, if one was recorded,
		// when the screen goes away.
		if (MultiMediaConfig.sTempRecordVideoFile != null) {
			MultiMediaConfig.sTempRecordVideoFile.delete();
		}
		JsMapApi.locationRequestState.set(0);
		FiveParamsManager.takePhotoStatus.set(0);
	}

	/**
	 * Shows the zoom factor with one decimal place, so 3f becomes "3.0x".
	 */
	public void setFocusHint(float hint) {
		DecimalFormat f = new DecimalFormat("0.0");
		String s = f.format(hint);
		focusHint.setText(s + "x");
	}
}
