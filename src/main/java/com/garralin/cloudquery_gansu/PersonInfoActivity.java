/*
 * Shows the signed-in user's profile, read mostly from the "user" shared preferences and the local
 * user database. Each editable row opens an edit screen, and its "result_info" reply is written
 * back into the matching view in onActivityResult. Changing the head image is a chain: a
 * camera-permission method opens the photo picker (request 6), and the chosen file is cropped into
 * a temporary JPEG (request 7). A background thread then fetches object-storage credentials,
 * uploads the file and registers the key with the server, and the cached image is refreshed on the
 * main thread. tempImagePath links the crop request to its result, so it is kept across
 * recreation, and errorBuffer is shared by every background call.
 */
package com.garralin.cloudquery_gansu;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.OSSAndOBS;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.permission.annotation.Permission;
import com.garralin.cloudquery_gansu.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_gansu.util.AppInfoUtil;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.GlideRequestOptionUtil;
import com.garralin.cloudquery_gansu.util.PhoneNumUtil;
import com.garralin.cloudquery_gansu.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_gansu.util.SobotUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;

import java.io.File;
import java.util.List;

public class PersonInfoActivity extends BaseActivity {
	private ImageView appIconView;
	private TextView appNameView;

	private View headLayout;
	private ImageView headImageView;
	private TextView usernameView;
	private TextView userIdView;
	private View realNameLayout;
	private TextView realNameView;
	private ImageView realNameArrowView;
	private View institutionLayout;
	private TextView institutionView;
	private ImageView institutionArrowView;

	private View jobRankLayout;
	private TextView jobRankView;
	private View businessFieldLayout;
	private TextView businessFieldView;
	private View phoneLayout;
	private TextView phoneView;
	private View qqLayout;
	private TextView qqView;
	private TextView remarkView;
	private View qrCodeLayout;
	private TextView serviceScopeView;
	private TextView permissionLevelView;
	// 修改密码
	private Button modifyButton;

	/**
	 * Passed to each logic and database call below; its text is what the failure toasts display.
	 */
	private StringBuffer errorBuffer = new StringBuffer();
	private SurveyApp surveyApp;

	/**
	 * Destination of the crop step: set when a picked photo is sent to the cropper and read when
	 * the crop result (request 7) arrives, so it has to survive activity recreation in between.
	 */
	private String tempImagePath;
	private ProgressDialog progressDialog;//修改用户信息进度框

	private ImageView sobotIconView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the crop destination if the activity was destroyed while the picker or cropper
		// was in front; without it the upload after request 7 would have no path to read.
		if (savedInstanceState != null) {
			tempImagePath = savedInstanceState.getString("tempImagePath");
		}
		setContentView(R.layout.activity_person_info);
		setTitle("个人信息");
		// Hides the title-bar edit action that comes from BaseActivity.
		tv_edit.setVisibility(View.GONE);

		surveyApp = (SurveyApp) getApplication();
		// The dialog is created before bindListeners because the edit handler shows it; initViews
		// must run before fillUserInfo, which writes into the views it looks up.
		progressDialog = new ProgressDialog(mContext);
		Common.SetProgressDialog(progressDialog,0);
		initViews();
		bindListeners();
		fillUserInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempImagePath", tempImagePath);
	}

	private void initViews() {
		appIconView = (ImageView) findViewById(R.id.activity_personinfo_iv);
		appNameView = (TextView) findViewById(R.id.activity_personinfo_app_name);

		headLayout = findViewById(R.id.activity_personinfo_head);
		headImageView = (ImageView) findViewById(R.id.activity_personinfo_head_iv);
		usernameView = (TextView) findViewById(R.id.activity_personinfo_username);
		userIdView = (TextView) findViewById(R.id.activity_personinfo_id);
		realNameView = (TextView) findViewById(R.id.activity_personinfo_rname);
		realNameLayout = findViewById(R.id.activity_personinfo_rname_parent);
		realNameArrowView = (ImageView) findViewById(R.id.activity_personinfo_rname_right);
		institutionView = (TextView) findViewById(R.id.activity_personinfo_institution);
		institutionLayout = findViewById(R.id.activity_personinfo_institution_parent);
		institutionArrowView = (ImageView) findViewById(R.id.activity_personinfo_institution_right);
		// The institution row is shown as editable only when the stored roleId equals "10007": the
		// arrow appears and the text loses its padding. The same check gates the row's click
		// handler.
		if("10007".equals(SharedPrefrencesUtil.getData(mContext,"user","roleId",""))){
			institutionArrowView.setVisibility(View.VISIBLE);
			institutionView.setPadding(0,0,0,0);
		}
		jobRankLayout = findViewById(R.id.activity_personinfo_zwzc);
		jobRankView = (TextView) findViewById(R.id.activity_personinfo_zwzc_tv);
		businessFieldLayout = findViewById(R.id.activity_personinfo_ywly);
		businessFieldView = (TextView) findViewById(R.id.activity_personinfo_ywly_tv);
		phoneLayout = findViewById(R.id.activity_personinfo_phonenum);
		phoneView = (TextView) findViewById(R.id.activity_personinfo_phonenum_tv);
		qqLayout = findViewById(R.id.activity_personinfo_qq);
		qqView = (TextView) findViewById(R.id.activity_personinfo_qq_tv);
		remarkView = (TextView) findViewById(R.id.activity_personinfo_bz_tv);
		qrCodeLayout = findViewById(R.id.activity_personinfo_qr);
		modifyButton = (Button) findViewById(R.id.activity_personinfo_btn_modify);
		serviceScopeView = (TextView) findViewById(R.id.activity_personinfo_xqfw);
		permissionLevelView = (TextView) findViewById(R.id.activity_personinfo_qxdj);

		sobotIconView = (ImageView)findViewById(R.id.iv_sobot);
		// The icon starts hidden, and nothing in this class shows it again.
		sobotIconView.setVisibility(View.GONE);

		// Falls back to a bundled logo if the app icon cannot be read.
		try {
			Drawable appIcon = AppInfoUtil.getAppIcon(this);
			appIconView.setImageDrawable(appIcon);
		} catch (Exception e) {
			appIconView.setImageResource(R.drawable.log_logo);
		}
	}

	/**
	 * Fills every label from stored values and does not contact the server. String keys default to
	 * "", so a missing entry shows a blank row.
	 */
	private void fillUserInfo() {
		try {
			appNameView.setText(AppInfoUtil.getAppName(this));
		} catch (Exception e) {
			e.printStackTrace();
			appNameView.setText("智能管理");
		}

		// The head image loads only when the application holds a URL, using the shared request
		// options that the upload path later updates.
		if (!TextUtils.isEmpty(surveyApp.getUserImgUrl())) {
			Glide.with(mContext.getApplicationContext()).load(surveyApp.getUserImgUrl())
					.apply(surveyApp.getUserImgOption()).into(headImageView);
		}

		usernameView.setText((String) SharedPrefrencesUtil.getData(mContext,
				"user", "username", ""));
		userIdView.setText((String) SharedPrefrencesUtil.getData(mContext,
				"user", "userId", ""));
		qqView.setText((String) SharedPrefrencesUtil.getData(mContext, "user",
				"qq", ""));
		remarkView.setText((String) SharedPrefrencesUtil.getData(mContext,
				"user", "bz", ""));
		serviceScopeView.setText((String) SharedPrefrencesUtil.getData(mContext,
				"user", "xqfw", ""));
		// The level is stored as an int with default 0, which levelToName turns into an empty
		// label.
		int levelCode = (int) SharedPrefrencesUtil.getData(mContext,
				"user", "userLevel", 0);
		permissionLevelView.setText(levelToName(levelCode));

		// getUserInfo fills the application's account object in place and reports success; on
		// failure the institution is blanked rather than left showing old text.
		if (UserDbManager.getInstance(PersonInfoActivity.this).getUserInfo(
				this.surveyApp.getMyAccount(), this.errorBuffer)) {
			institutionView.setText(StringUtil.getString(
					this.surveyApp.getMyAccount().institution, ""));
		} else {
			institutionView.setText("");
		}
		String phoneStr = (String)SharedPrefrencesUtil.getData(mContext,
				"user", "phone_num", "");
		phoneView.setText(phoneStr);

		String ZWZC = (String)SharedPrefrencesUtil.getData(mContext,
				"user", "zwzc", "");
		jobRankView.setText(ZWZC);

		String YWLY = (String)SharedPrefrencesUtil.getData(mContext,
				"user", "ywly", "");
		businessFieldView.setText(YWLY);

		String realName = (String)SharedPrefrencesUtil.getData(mContext,
				"user", "rname", "");
		realNameView.setText(realName);
	}

	private void bindListeners() {

		// Saves only the phone number. It must be non-empty and pass PhoneNumUtil.isMobileNO; the
		// update then runs off the main thread with the other fields passed as null, and each
		// outcome returns to the main thread to dismiss the dialog.
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (TextUtils.isEmpty(phoneView.getText().toString().trim())){
					ToastUtil.showMsg(PersonInfoActivity.this, "手机号码不能为空！");
				}else if(!PhoneNumUtil.isMobileNO(phoneView.getText().toString().trim())){
					ToastUtil.showMsg(PersonInfoActivity.this, "手机号码不合法！");
				}else {
					progressDialog.setTitle("数据上传中…");
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (!surveyApp.getSurveyLogic().updateUserInfo(phoneView.getText().toString(),null,null,null,null,null,null,errorBuffer)){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										ToastUtil.showMsg(PersonInfoActivity.this, "编辑失败！" + errorBuffer.toString());
									}
								});
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showMsg(PersonInfoActivity.this, "修改成功！");
										progressDialog.dismiss();
										tv_edit.setText("编辑");

										// After the server accepts, the number is also kept
										// locally under the "tel" key.
										SharedPreferences userInfo = mContext.getSharedPreferences("user", 0);
										SharedPreferences.Editor editor = userInfo.edit();
										editor.putString("tel",phoneView.getText().toString());
										editor.commit();
									}
								});
							}
						}
					}).start();
				}
			}
		});

		modifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Password change needs an online session and a live network; if either check
				// fails, a toast is shown and the screen does not open.
				if(!surveyApp.isOnlineLogin()){
					ToastUtil.showMsg(m_Activity,"离线登录状态，不支持使用该功能!");
					return ;
				}
				if(!ConnectUtil.isNetworkConnected(m_Activity)){
					ToastUtil.showMsg(m_Activity,"当前网络连接不可用，请打开网络后再重试！");
					return ;
				}
				openModifyPwd();
			}
		});

		headLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the annotated permission method rather than opening the picker
				// directly.
				requestCameraPermission();
			}
		});

		jobRankLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each edit row starts its screen for a result under its own request code, and
				// onActivityResult maps that code back to the view.
				Intent intent = new Intent(mContext,
						ModifyJobRankActivity.class);
				intent.putExtra("last_jobrank",
						jobRankView.getText().toString());
				startActivityForResult(intent, 1);
			}
		});

		phoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// extra_info_type tells ModifyPersonInfoActivity which field is edited; here it is
				// type 1 under request code 2.
				Intent intent1 = new Intent(mContext,
						ModifyPersonInfoActivity.class);
				intent1.putExtra("extra_info", phoneView.getText().toString()
						.trim());
				intent1.putExtra("extra_info_type", 1);
				startActivityForResult(intent1, 2);
			}
		});

		qqLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ModifyPersonInfoActivity.class);
				intent.putExtra("extra_info", qqView.getText().toString()
						.trim());
				intent.putExtra("extra_info_type", 4);
				startActivityForResult(intent, 4);
			}
		});

		businessFieldLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ModifyPersonInfoActivity.class);
				intent.putExtra("extra_info", businessFieldView.getText().toString()
						.trim());
				intent.putExtra("extra_info_type", 3);
				startActivityForResult(intent, 3);
			}
		});

		realNameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ModifyPersonInfoActivity.class);
				intent.putExtra("extra_info", realNameView.getText().toString()
						.trim());
				intent.putExtra("extra_info_type", 7);
				// Request code 7 is taken by the crop result, so this row uses 8 even though its
				// type is 7.
				startActivityForResult(intent, 8);
			}
		});

		institutionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-checks the role at click time, so for other roles the row accepts clicks but
				// does nothing.
				if("10007".equals(SharedPrefrencesUtil.getData(mContext,"user","roleId",""))){
					Intent intent = new Intent(mContext,
							ModifyPersonInfoActivity.class);
					intent.putExtra("extra_info", institutionView.getText().toString()
							.trim());
					intent.putExtra("extra_info_type", 5);
					startActivityForResult(intent, 5);
				}
			}
		});

		qrCodeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PersonQRActivity.class);
				mContext.startActivity(intent);
			}
		});

		sobotIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SobotUtil.startSobot(mContext);
			}
		});

	}

	private void openModifyPwd() {
		Intent intent = new Intent(this, ModifyPwdActivity.class);
		startActivity(intent);
	}

	/**
	 * Maps the stored level 1 to 4 onto national, provincial, city and county labels; any other
	 * value, such as the default 0, yields an empty string. For example, 3 gives 市级.
	 */
	public String levelToName(int code) {
		String name = "";
		switch (code) {
			case 1:
				name = "国家级";
				break;
			case 2:
				name = "省级";
				break;
			case 3:
				name = "市级";
				break;
			case 4:
				name = "县级";
				break;
			default:
				break;
		}
		return name;
	}

	/**
	 * The annotation names the camera permission with request code 122; the body itself only opens
	 * the picker.
	 */
	@Permission(value = Manifest.permission.CAMERA, requestCode = 122)
	public void requestCameraPermission(){
		openPhotoPicker(this);
	}

	/**
	 * Static, with the activity passed in explicitly. It applies the same online and network
	 * checks as the password button, then opens the picker with the camera option, select_mode 0
	 * and an empty title, and the result returns under request code 6.
	 */
	static final void openPhotoPicker(PersonInfoActivity activity) {
		if (!activity.surveyApp.isOnlineLogin()){
			ToastUtil.showMsg(activity.m_Activity,"离线登录状态，不支持使用该功能!");
		}else if (!ConnectUtil.isNetworkConnected(activity.m_Activity)){
			ToastUtil.showMsg(activity.m_Activity,"当前网络连接不可用，请打开网络后再重试！");
		}else {
			Intent intent = new Intent(activity.mContext, PhotoPickerActivity.class);
			intent.putExtra("is_show_camera", true);
			intent.putExtra("select_mode", 0);
			intent.putExtra("str_title", "");
			activity.startActivityForResult(intent, 6);
		}
	}

	/**
	 * Builds the generic crop intent: the cropper reads uri and writes a JPEG to desUri instead of
	 * returning bitmap data, and the result arrives under requestCode. The only caller passes 1:1
	 * and 200 by 200, giving a square 200-pixel image.
	 */
	public static void startCrop(Activity activity, Uri uri, Uri desUri, int aspectX, int aspectY, int width, int height, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(1);
		}
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, so backing out of an edit screen
		// leaves the row unchanged.
		if (resultCode == RESULT_OK) {
			// Replies from the edit screens only update the displayed text; nothing is saved here.
			if (requestCode == 1) {
				String jobRankstr = data.getStringExtra("result_info");
				jobRankView.setText(jobRankstr);
			} else if (requestCode == 2) {
				String phoneStr = data.getStringExtra("result_info");
				phoneView.setText(phoneStr);
			} else if (requestCode == 3) {
				String ywly = data.getStringExtra("result_info");
				businessFieldView.setText(ywly);
			} else if (requestCode == 4) {
				String qq = data.getStringExtra("result_info");
				qqView.setText(qq);
			} else if (requestCode == 5) {
				String ywly = data.getStringExtra("result_info");
				institutionView.setText(ywly);
			} else if (requestCode == 8) {
				String rname = data.getStringExtra("result_info");
				realNameView.setText(rname);
			} else if (requestCode == 6) {
				// Only the first picked path is used; an empty or missing list, or a file that no
				// longer exists, ends the flow without a crop.
				List<String> selectedFiles = data.getStringArrayListExtra("picker_result");
				if (CollectionUtil.isNotEmpty(selectedFiles)) {
					File file = new File(selectedFiles.get(0));
					if (file.exists()) {
						File tempDir = new File(SurveyApp.TEMP_PATH);
						if (!tempDir.exists()) {
							tempDir.mkdirs();
						}

						// A new name for each crop, of the form TEMP_PATH/<current millis>.jpg, so
						// each crop writes its own file.
						tempImagePath = SurveyApp.TEMP_PATH
								+ File.separator + System.currentTimeMillis()
								+ ".jpg";
						startCrop(m_Activity,
								Uri.fromFile(new File(selectedFiles.get(0))),
								Uri.fromFile(new File(tempImagePath)),
								1, 1, 200, 200, 7);
					}
				}
			} else if (requestCode == 7) {
				// Fetching credentials, uploading and registering with the server are network
				// calls, so they run on a background thread.
				ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
						// Creates the holder if absent; getapplyOSS then fills it in place, and
						// the callback reads bucket and endpoint from this same object.
						if (surveyApp.getApplyOss() == null) {
							surveyApp.setApplyOss(new PubDef.ApplyOss());
						}
						final boolean ret0 = surveyApp.getSurveyLogic().getapplyOSS(surveyApp.getApplyOss(),
								errorBuffer);
						if (ret0) {
							OSSAndOBS ossAndOBS = new OSSAndOBS(mContext, surveyApp.getApplyOss());
							// The key depends only on the user ID, e.g. headImg/42/42.jpg, so each
							// new head image overwrites the same object; this is why the caches
							// are invalidated below.
							final String imagePath = String.format("headImg/%s/%s.jpg", surveyApp.getUserID(),
									surveyApp.getUserID());
							ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {

								@Override
								public void onSuccess() {
									// Tells the server the new key; only the boolean result is
									// carried into the main-thread block that does all the UI and
									// cache work.
									final boolean ret = surveyApp.getSurveyLogic().uploadHeadImgUrl(imagePath, errorBuffer);
									ThreadUtil.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (ret) {
												String imgUrl = "http://"
														+ surveyApp.getApplyOss().bucket + "."
														+ surveyApp.getApplyOss().endpoint + File.separator + imagePath;
												Log.i("haha", "img url: " + imgUrl);
												// The relative key is stored even when the full URL
												// below is blanked.
												SharedPrefrencesUtil.saveData(mContext,
														"user", "user_imgurl", imagePath);
												// The full URL is kept only when bucket, endpoint
												// and key are all non-empty; otherwise the cached
												// URL is cleared, so fillUserInfo skips loading it.
												if (surveyApp.getApplyOss() != null
														&& !TextUtils.isEmpty(
														surveyApp.getApplyOss().bucket)
														&& !TextUtils.isEmpty(
														surveyApp.getApplyOss().endpoint)
														&& !TextUtils.isEmpty(imagePath)) {
													surveyApp.setUserImgUrl(imgUrl);
													SharedPrefrencesUtil.saveData(mContext,
															"user", "full_user_imgurl", imgUrl);
												} else {
													surveyApp.setUserImgUrl("");
													SharedPrefrencesUtil.saveData(mContext,
															"user", "full_user_imgurl", "");
												}

												// The URL does not change between uploads, so the
												// time is stored, the memory cache is cleared and
												// the time is applied to both shared option sets
												// before reloading.
												long currentTime = System.currentTimeMillis();
												SharedPreferences userInfo = getSharedPreferences("user", 0);
												SharedPreferences.Editor editor = userInfo.edit();
												editor.putLong("user_url_time", currentTime);
												editor.commit();

												Glide.get(mContext).clearMemory();
												GlideRequestOptionUtil
														.updateOptions(surveyApp.getUserImgOption(), currentTime);
												GlideRequestOptionUtil
														.updateOptions(surveyApp.getMapUserImgOption(), currentTime);
												Glide.with(mContext.getApplicationContext()).asBitmap().load(imgUrl).apply(surveyApp.getUserImgOption()).
														listener(new RequestListener<Bitmap>() {
															@Override
															public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
																e.printStackTrace();
																Log.e("haha", "img onLoadFailed: " + e.getMessage());
																return false;
															}

															@Override
															public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
																Log.i("haha", "img onResourceReady: ");
																return false;
															}
														}).into(headImageView);
												// Notifies receivers registered for this action that
												// the head image changed.
												Intent intent = new Intent("user.img.update");
												sendBroadcast(intent);
											} else {
												ToastUtil.showMsg(mContext, "头像设置失败：" + String.valueOf(errorBuffer));
											}

										}
									});

								}

								@Override
								public void onFailure(String msg) {
									ToastUtil.showMsg(mContext, "头像设置失败：" + msg);
								}
							});

							// The upload starts only if the cropped file exists; otherwise the
							// flow ends here with no message.
							File imgFile = new File(tempImagePath);
							if (imgFile.exists()) {
								ossAndOBS.putFile(tempImagePath, imagePath, 1);
							}
						} else {
							// The message shown comes from errorBuffer as left by getapplyOSS.
							ThreadUtil.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtil.showMsg(mContext, "头像设置失败：" + String.valueOf(errorBuffer));
								}
							});

						}
					}
				});
			}
		}

	}
}
