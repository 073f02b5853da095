/*
 * Shows the signed-in user's profile and lets the user edit single fields, change the password and
 * replace the avatar. Values come from the "user" shared preferences and from UserDbManager. Each
 * editable row opens an editing screen under its own request code, and onActivityResult writes the
 * returned "result_info" into the matching TextView. The avatar path is a chain: openPhotoPicker
 * (request 6), then startCrop into a timestamped JPEG (request 7), then a background upload
 * through OSSAndOBS. After that the object key is reported to the server, preferences and Glide
 * options are refreshed, and "user.img.update" is broadcast. tempImagePath carries the crop file
 * from step 6 to step 7.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.AppInfoUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GlideRequestOptionUtil;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.File;
import java.util.List;

public class PersonInfoActivity extends BaseActivity {
	private ImageView appIconView;
	private TextView appNameText;
	private View headView;
	private TextView usernameText;
	private TextView userIdText;
	private TextView rnameText;
	private View rnameParent;
	private ImageView rnameArrow;
	private TextView institutionLabel;
	private TextView institutionText;
	private View institutionRoot;
	private View institutionParent;
	private ImageView institutionArrow;
	private View zwzcParent;
	private TextView zwzcText;
	private View ywlyParent;
	private TextView ywlyText;
	private View phoneParent;
	private TextView phoneText;
	private View qqParent;
	private TextView qqText;
	private TextView bzText;
	private View qrParent;
	private TextView xqfwText;
	private TextView levelText;
	private Button modifyButton;//密码修改
	private ProgressDialog progressDialog;
	/**
	 * Passed to every SurveyLogic and UserDbManager call below, and its contents are shown in the
	 * failure toasts.
	 */
	StringBuffer errorBuffer = new StringBuffer();
	SurveyApp app;
	
	ImageView headImageView;
	/**
	 * Output file of the crop step. It is set when the picker returns (request 6) and read by the
	 * upload (request 7), so it must survive activity recreation.
	 */
	String tempImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the crop target so the request 7 handler can still find the file if the
		// activity was recreated while the crop screen was open.
		if (savedInstanceState != null) {
			tempImagePath = savedInstanceState.getString("tempImagePath");
		}
		setContentView(R.layout.activity_person_info);
		setTitle("个人信息");
		// The inherited edit action is hidden; fields are edited through the per-row screens
		// started in initClick.
		tv_edit.setVisibility(View.GONE);
		app = (SurveyApp) getApplication();
		progressDialog = new ProgressDialog(mContext);
		Common.SetProgressDialog(progressDialog, 0);
		// initUI must run first: initClick and initData dereference the views it looks up.
		initUI();
		initClick();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; without it a recreated activity would have a null
		// tempImagePath when the crop result arrives.
		outState.putString("tempImagePath", tempImagePath);
	}
	
	private void initClick() {
		
		//编辑事件（修改联系方式）
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed number must be non-empty and pass PhoneNumUtil.isMobileNO before any
				// upload starts.
				if(TextUtils.isEmpty(phoneText.getText().toString().trim())){
					ToastUtil.showMsg(PersonInfoActivity.this, "手机号码不能为空！");
				}else if(!PhoneNumUtil.isMobileNO(phoneText.getText().toString().trim())){
					ToastUtil.showMsg(PersonInfoActivity.this, "手机号码不合法！");
				}else{
					//上传
					progressDialog.setTitle("数据上传中…");
					progressDialog.show();
					// The network update runs off the main thread; both outcomes are posted back
					// with runOnUiThread because the dialog and views may only be touched on the
					// UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Only the phone number is sent; the other six arguments are null.
							if(!app.getSurveyLogic().updateUserInfo(phoneText.getText().toString(), null, null, null, null, null, null, errorBuffer)){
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
										//信息更新
										SharedPreferences sp = mContext.getSharedPreferences("user", MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("tel", phoneText.getText().toString());
										editor.commit();
									}
								});
							}
						}
					}).start();
				}
			}
		});
		
		//修改密码
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Password change needs an online login and a live network, checked in that order
				// so the offline message wins when both fail.
				if(!app.isOnlineLogin()){
					ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
				}else if (!ConnectUtil.isNetworkConnected(m_Activity)){
					ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
				}
				else {
					openModifyPassword();
				}
			}
		});
		
		// Tapping the avatar goes through openPhotoPicker, which applies the same online and
		// network checks.
		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPhotoPicker();
			}
		});
		
		//单位职称
		zwzcParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dtlType = new Intent(PersonInfoActivity.this.mContext,
						ModifyJobRankActivity.class);
				dtlType.putExtra("last_jobrank", zwzcText.getText().toString());
				// Request code 1; the current job rank is passed as "last_jobrank" so the editor
				// starts from it.
				startActivityForResult(dtlType, 1);
			}
		});
		
		//电话号码
		phoneParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dtlType = new Intent(PersonInfoActivity.this.mContext,
						ModifyPersonInfoActivity.class);
				dtlType.putExtra("extra_info", phoneText.getText().toString().trim());
				// For ModifyPersonInfoActivity the field kind travels in "extra_info_type", while
				// onActivityResult routes by request code. Here both are phone: type 1, code 2.
				dtlType.putExtra("extra_info_type", 1);
				startActivityForResult(dtlType, 2);
			}
		});
		
		//QQ号码
		qqParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dtlType = new Intent(PersonInfoActivity.this.mContext,
						ModifyPersonInfoActivity.class);
				dtlType.putExtra("extra_info", qqText.getText().toString().trim());
				// QQ uses type 4 and request code 4.
				dtlType.putExtra("extra_info_type", 4);
				startActivityForResult(dtlType, 4);
			}
		});
		
		//业务领域
		ywlyParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dtlType = new Intent(PersonInfoActivity.this.mContext,
						ModifyPersonInfoActivity.class);
				dtlType.putExtra("extra_info", ywlyText.getText().toString().trim());
				// Business area uses type 3 and request code 3.
				dtlType.putExtra("extra_info_type", 3);
				startActivityForResult(dtlType, 3);
			}
		});
		
		//真实姓名
		rnameParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dtlType = new Intent(PersonInfoActivity.this.mContext,
						ModifyPersonInfoActivity.class);
				dtlType.putExtra("extra_info", rnameText.getText().toString().trim());
				// Real name uses type 7 but request code 8. onActivityResult matches on 8, so
				// changing either number alone would send the result to the wrong row.
				dtlType.putExtra("extra_info_type", 7);
				startActivityForResult(dtlType, 8);
			}
		});
		
		qrParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dtlType = new Intent(PersonInfoActivity.this.mContext,
						PersonQRActivity.class);
				// Opened without a result; nothing on this screen changes when it closes.
				mContext.startActivity(dtlType);
			}
		});
	}
	
	private void initData() {
		// If the app name lookup throws, a fixed fallback name is shown.
		try {
			appNameText.setText(AppInfoUtil.getAppName(this));
		} catch (Exception e) {
			e.printStackTrace();
			appNameText.setText("智能管理");
		}
		
		// Glide is only called for a non-empty URL; otherwise the head image keeps whatever the
		// layout sets.
		if(!TextUtils.isEmpty(app.getUserImgUrl())){
			Glide.with(mContext.getApplicationContext())
					.load(app.getUserImgUrl())
					.apply(app.getUserImgOption())
					.into(headImageView);
		}
		// Each getData call returns Object and is cast. The "" default leaves a row blank when its
		// key is absent, but a value stored with another type would fail the cast.
		usernameText.setText((CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "username", ""));
		userIdText.setText((CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "userId", ""));
		qqText.setText((CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "qq", ""));
		bzText.setText((CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "bz", ""));
		xqfwText.setText((CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "xqfw", ""));
		// A missing level defaults to 0, which getUserLevelName turns into an empty string.
		int nlevel=(Integer) SharedPrefrencesUtil.getData(mContext, "user", "userLevel", 0);
		levelText.setText(getUserLevelName(nlevel));
		// The institution is shown only when getUserInfo returns true, read from
		// app.getMyAccount() with "" as the fallback.
		if(UserDbManager.getInstance(this).getUserInfo(app.getMyAccount(), errorBuffer)){
			institutionText.setText(StringUtil.getString(app.getMyAccount().institution, ""));
		}else{
			institutionText.setText("");
		}
		String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
		phoneText.setText(phoneNum);
		String zwzc = (String) SharedPrefrencesUtil.getData(mContext, "user", "zwzc", "");
		zwzcText.setText(zwzc);
		String ywly = (String) SharedPrefrencesUtil.getData(mContext, "user", "ywly", "");
		ywlyText.setText(ywly);
		rnameText.setText((CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "rname", ""));
	}
	
	private void initUI() {
		appIconView = (ImageView) findViewById(R.id.activity_personinfo_iv);
		appNameText = (TextView) findViewById(R.id.activity_personinfo_app_name);
		headView=findViewById(R.id.activity_personinfo_head);
		headImageView=findViewById(R.id.activity_personinfo_head_iv);
		usernameText=findViewById(R.id.activity_personinfo_username);
		userIdText=findViewById(R.id.activity_personinfo_id);
		rnameText=findViewById(R.id.activity_personinfo_rname);
		rnameParent=findViewById(R.id.activity_personinfo_rname_parent);
		rnameArrow=findViewById(R.id.activity_personinfo_rname_right);
		institutionLabel = findViewById(R.id.activity_personinfo_institution_label);
		institutionText=findViewById(R.id.activity_personinfo_institution);
		institutionRoot=findViewById(R.id.activity_personinfo_institution_root);
		institutionParent=findViewById(R.id.activity_personinfo_institution_parent);
		institutionArrow=findViewById(R.id.activity_personinfo_institution_right);
		// roleId is compared as a String, so a value stored with another type never matches and
		// the second label is used.
		Object roleId = SharedPrefrencesUtil.getData(mContext, "user", "roleId", ""); //用户身份标识
		if("10007".equals(roleId)){
			institutionLabel.setText("所属单位：");
		}else{
			institutionLabel.setText("工作单位：");
		}
		zwzcParent=findViewById(R.id.activity_personinfo_zwzc);
		zwzcText=findViewById(R.id.activity_personinfo_zwzc_tv);
		ywlyParent=findViewById(R.id.activity_personinfo_ywly);
		ywlyText=findViewById(R.id.activity_personinfo_ywly_tv);
		phoneParent=findViewById(R.id.activity_personinfo_phonenum);
		phoneText=findViewById(R.id.activity_personinfo_phonenum_tv);
		qqParent=findViewById(R.id.activity_personinfo_qq);
		qqText=findViewById(R.id.activity_personinfo_qq_tv);
		bzText = findViewById(R.id.activity_personinfo_bz_tv);
		qrParent=findViewById(R.id.activity_personinfo_qr);
		modifyButton = (Button) findViewById(R.id.activity_personinfo_btn_modify);
		xqfwText = findViewById(R.id.activity_personinfo_xqfw);
		levelText = findViewById(R.id.activity_personinfo_qxdj);
		// If the icon lookup throws, the bundled logo is shown instead.
		try {
			appIconView.setImageDrawable(AppInfoUtil.getAppIcon(this));
		} catch (Exception e) {
			appIconView.setImageResource(R.drawable.log_logo);
		}
	}

	/**
	 * 图片裁剪
	 *
	 * @param activity
	 * @param source
	 * @param target
	 * @param aspectX
	 * @param aspectY
	 * @param outputX
	 * @param outputY
	 * @param crop
	 */
	public static void startCrop(Activity activity, Uri source, Uri target, int aspectX, int aspectY, int outputX, int outputY, int crop) {
		// The crop is started through the implicit "com.android.camera.action.CROP" action, so
		// another app performs it and answers with the given request code.
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
		}
		// Callers pass file Uris built with Uri.fromFile for both source and target.
		intent.setDataAndType(source, "image/*");
		//拉伸
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);//输出是X方向的比例
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);//输出X方向的像素
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);//设置是否保留比例
		// With return-data false, the result Intent carries no bitmap. The request 7 handler reads
		// the JPEG from the target file instead, which is why the target must equal tempImagePath.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, target);//设置输出路径，不设置只返回Bitmap
		intent.putExtra("return-data", false);//是否返回图像
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);   //设置是否启用人脸识别
		activity.startActivityForResult(intent, crop);
	}
	
	/**
	 * Reached only after the online and network checks in the modify button handler.
	 */
	private void openModifyPassword() {
		ForgetPasswordActivity.startWithReset(this, false, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled editor, picker or crop leaves every view and
		// tempImagePath unchanged.
		if(resultCode == RESULT_OK){
			String changedInfo = "";
			// Request codes 1 to 5 and 8 all read "result_info" and only update the on-screen
			// text; any saving is left to the editing screen.
			if(requestCode == 1){
				changedInfo = data.getStringExtra("result_info");
				zwzcText.setText(changedInfo);
			}else if(requestCode == 2){
				changedInfo = data.getStringExtra("result_info");
				phoneText.setText(changedInfo);
			}else if(requestCode == 3){
				changedInfo = data.getStringExtra("result_info");
				ywlyText.setText(changedInfo);
			}else if(requestCode == 4){
				changedInfo = data.getStringExtra("result_info");
				qqText.setText(changedInfo);
			}else if(requestCode == 5){
				changedInfo = data.getStringExtra("result_info");
				institutionText.setText(changedInfo);
			}else if(requestCode == 8){
				changedInfo = data.getStringExtra("result_info");
				rnameText.setText(changedInfo);
			}else if (requestCode==6){//头像选择
				// Only the first picked path is used, and it must exist on disk before cropping
				// starts.
				List<String> list=data.getStringArrayListExtra("picker_result");
				if(CollectionUtil.isNotEmpty(list)&&new File(list.get(0)).exists()){
					//临时路径保存
					File file=new File(SurveyApp.TEMP_PATH);
					// The temp directory is created on demand so the crop app can write its output
					// there.
					if (!file.exists()){
						file.mkdirs();
					}
					// A fresh name per crop, "<TEMP_PATH>/<currentTimeMillis>.jpg", so an earlier
					// crop file is never reused.
					tempImagePath= SurveyApp.TEMP_PATH+File.separator+System.currentTimeMillis()+".jpg";
					//跳转裁剪页面
					startCrop(m_Activity, Uri.fromFile(new File(list.get(0))),
							Uri.fromFile(new File(tempImagePath)),
							1, 1, 200, 200, 7);

				}
			}else if (requestCode==7){//头像裁剪完回调
				// Credential fetch, upload and server report are network calls, so the whole chain
				// starts on a background thread.
				ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
						// The ApplyOss holder is created lazily and then passed to getapplyOSS.
						// Only a true result lets the upload start.
						if (app.getApplyOss() == null){
							app.setApplyOss(new PubDef.ApplyOss());
						}
						if (app.getSurveyLogic().getapplyOSS(app.getApplyOss(), errorBuffer)) {
							OSSAndOBS OSSAndOBS = new OSSAndOBS(mContext, app.getApplyOss());
							// The key depends only on the user ID, so user "u42" always gets
							// "headImg/u42/u42.jpg". Because the key never changes, the cache
							// timestamp below is needed to make Glide load the new image.
							String path = String.format("headImg/%s/%s.jpg", app.getUserID(), app.getUserID());//objectKey
							OSSAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
								@Override
								public void onFailure(String error) {
									ToastUtil.showMsg(mContext,"头像设置失败："+error);
								}
								@Override
								public void onSuccess() {
									// After the file is stored, the key is reported to the server;
									// the outcome is then handled on the UI thread.
									boolean isSuccess = app.getSurveyLogic().uploadHeadImgUrl(path, errorBuffer);
									ThreadUtil.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (isSuccess){
												String url="http://"+app.getApplyOss().bucket+"."+app.getApplyOss().endpoint+File.separator+path;
												Log.i("haha","img url: "+url);
												//保存
												SharedPrefrencesUtil.saveData(mContext, "user", "user_imgurl",path);
												if (app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint) && !TextUtils.isEmpty(path)) {
													app.setUserImgUrl(url);
													SharedPrefrencesUtil.saveData(mContext, "user", "full_user_imgurl",url);
												}
												else{
													app.setUserImgUrl("");
													SharedPrefrencesUtil.saveData(mContext, "user", "full_user_imgurl","");
												}

												//刷新缓存
												long ntime = System.currentTimeMillis();
												SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
												SharedPreferences.Editor editor = sp.edit();
												editor.putLong("user_url_time", ntime);
												editor.commit();

												//刷新当前头像
												Glide.get(mContext).clearMemory();
												GlideRequestOptionUtil.updateOptions(app.getUserImgOption(),ntime);
												GlideRequestOptionUtil.updateOptions(app.getMapUserImgOption(),ntime);
												Glide.with(mContext.getApplicationContext())
														.asBitmap()
														.load(url)
														.apply(app.getUserImgOption())
														.listener(new RequestListener<Bitmap>() {
															@Override
															public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
																e.printStackTrace();
																Log.e("haha","img onLoadFailed: "+e.getMessage());

																return false;
															}

															@Override
															public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
																Log.i("haha","img onResourceReady: ");

																return false;
															}
														})
														.into(headImageView);

												// Broadcast so other screens can reload the avatar.
												Intent intent = new Intent("user.img.update");
												sendBroadcast(intent);
											}else{
												ToastUtil.showMsg(mContext,"头像设置失败："+errorBuffer);
											}
										}
									});
								}
							});
							// If the crop produced no file, no upload starts and neither OSSAndOBS
							// callback runs.
							if (new File(tempImagePath).exists()){
								OSSAndOBS.putFile(tempImagePath, path, 1);
							}
						}else{
							// A failed credential fetch is reported on the UI thread with the text
							// collected in errorBuffer.
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showMsg(mContext,"头像设置失败："+errorBuffer);
								}
							});
						}
					}
				});

			}
		}
	}
	
	
	@PermissionCancel(rquestCode = 122)
	public void onTakeMediaPermissionCancel(){
		ToastUtil.showMsg(mContext,"请在设置中打开拍照权限，否则该功能无法使用！");
	}
	
	@Permission(requestCode = 122, value = "android.permission.CAMERA")
	public void openPhotoPicker(){
		// Same online-login and network checks as the password change, in the same order.
		if(!app.isOnlineLogin()){
			ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
		}else if (!ConnectUtil.isNetworkConnected(m_Activity)){
			ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
		}
		else{
			Intent intent =new Intent(mContext,PhotoPickerActivity.class);
			intent.putExtra("is_show_camera",true);
			intent.putExtra("select_mode", 0);
			intent.putExtra("str_title","");
			// The picker's result returns under request code 6, which starts the crop.
			startActivityForResult(intent,6);
		}
	}

	/**
	 * 获取用户等级名称
	 */
	public String getUserLevelName(int nlevel){
		// Any level outside 1 to 6, including the default 0, yields an empty string.
		String strLevelName = "";
		// Levels 1 to 6 map in order to national, provincial, city, county, township and village.
		switch (nlevel){
			case 1:
				strLevelName = "国家级";
				break;
			case 2:
				strLevelName = "省级";
				break;
			case 3:
				strLevelName = "市级";
				break;
			case 4:
				strLevelName = "县级";
				break;
			case 5:
				strLevelName = "乡镇级";
				break;
			case 6:
				strLevelName = "村级";
				break;
		}

		return strLevelName;
	}
}
