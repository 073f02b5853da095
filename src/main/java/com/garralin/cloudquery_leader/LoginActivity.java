/*
 * Login screen offering two modes: username and password (mode 0) or phone number plus SMS code
 * (mode 1). A login tap validates the input and resets the cloud database singleton. With no
 * network it goes straight to offlineLogin; otherwise loginRunnable runs on a new thread, calls
 * the survey logic and posts message 1 to the handler. The handler calls handleLoginResult on the
 * UI thread, which opens MainActivity through onLoginSuccess, shows a toast or dialog, or falls
 * back to offlineLogin. The threads share loginSuccess and errorMessage, and the "user"
 * preferences hold the values that saveLoginState writes and restoreSavedLogin and offlineLogin
 * read back.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.regist.activity.RegistActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.SoftInputUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import app.log.LogUtils2;
import app.db.MissionDbManager2;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面
 */
public class LoginActivity extends Activity {
    /**
     * Shown while a login or password-tip request runs; it is dismissed by handler message 1, by
     * the password-tip UI callback, and in onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Driven only through the handler: message 2 passes arg1 and arg2 to updateProgress, message 6
     * dismisses it, and message 7 dismisses it and shows the data-load-failed dialog.
     */
    private DataExportDialog syncProgressDialog;  //同步进度
    private Context context;
    /**
     * Written on worker threads (the login runnable and the password-tip request) and read on the
     * UI thread after the result is posted back, so it holds the outcome of whichever request
     * finished last.
     */
    private boolean loginSuccess = false;
    /**
     * Shared out-parameter for error text. Survey logic calls, the sensor check and the database
     * managers fill it, and handleLoginResult branches on its exact content.
     */
    private StringBuffer errorMessage = new StringBuffer();
    private List<PubDef.AreaEntity> areaList = new ArrayList<>();
    /**
     * Starts true and is flipped by the remember row; when false at onDestroy, the saved password
     * in the "user" preferences is blanked.
     */
    private boolean rememberPassword = true;    // 是否记住密码
    private long saveTime = 0;
    /**
     * Refreshed from the "isRegist" preference in restoreSavedLogin and onResume;
     * handleLoginResult sets that preference to false on a "7" error and saveLoginState sets it to
     * true.
     */
    private boolean registered = false; // 是否注册
    /**
     * Becomes true only after a successful tip fetch; any edit to or clearing of the username
     * resets it, so the check icon reflects the current name.
     */
    private boolean passwordTipAvailable = false;   // 是否获取到了密码提示语
    /**
     * Emptied and then filled by getPswtipByUsername on the worker thread, and read on the UI
     * thread to build the tip dialog.
     */
    private StringBuffer passwordTip = new StringBuffer();
    private List<LandGradeEntity> landGradeList = new ArrayList<>();
    private List<TaskBiz> taskBizList = new ArrayList<>();
    private List<TaskPrj> taskPrjList = new ArrayList<>();
    private List<Task> taskList = new ArrayList<>();
    private PubDef.VersionEntity versionEntity = new PubDef.VersionEntity();
    /**
     * Taken from the launching intent in onCreate and forwarded to MainActivity as
     * "cloud_shape_wkt" by both the online and offline login paths, but only when it is non-null.
     */
    private String cloudShapeWkt = null;
    /**
     * 0 selects username and password, 1 selects phone and verification code; it is set by the two
     * tab click listeners and persisted under "loginmode_2.13" by saveLoginState.
     */
    private int loginMode = 0;
    private volatile boolean loggingIn = false;

    private SurveyApp app;

    private ImageView backgroundView;      //背景
    private ImageView headImageView;
    private ImageView bottomImageView;
    private ImageView passwordIconView;
    private ImageView logoImageView;    // logo图标
    private ImageView nameImageView;
    private GwEditText usernameEdit;                                  //用户名
    private GwEditText passwordEdit;                                  //密码
    private View usernameView;
    private View passwordView;
    private View rememberView;                                  //记住密码
    private ImageView rememberCheckView;    //记住密码多选按钮

    private View pswtipView;                  //获取密码提示
    private TextView pswtipTextView;            //获取密码提示文字
    private ImageView pswtipCheckView;         //获取密码提示勾选图标
    private TextView pswtipLabelView;           //获取密码文字

    private View loginByPhoneView;
    private TextView loginByPhoneText;
    private View loginByPhoneLine;
    private View loginByPasswordView;
    private TextView loginByPasswordText;
    private View loginByPasswordLine;
    private Button loginButton;                                      //登录按钮

    private TextView registText;                                      //用户注册，并在此进入注册页面
    private TextView versionText;

    private View phoneView;
    private GwEditText phoneEdit;        // 手机号输入框
    private View verifyCodeView;
    private GwEditText verifyCodeEdit;
    private TextView sendCodeButton;

    private TextView bottomText;    // 底部文字
    private TextView logoText;        // logo文字

    /**
     * Rebuilt on each run of loginRunnable, so nothing from an earlier attempt carries over.
     */
    private PubDef.GwLoginInfo loginInfo;

    /**
     * Resend countdown for the SMS button, created only after a code is sent successfully;
     * onDestroy cancels it so it cannot tick against a destroyed view.
     */
    private CountDownTimer countDownTimer;

    /**
     * 登录
     */
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            // Copies the fields of both modes whatever loginMode is; the mode travels as longMode,
            // so the login call receives username, password, phone and code together.
            loginInfo = new PubDef.GwLoginInfo();
            loginInfo.longMode = loginMode;
            loginInfo.loginName = usernameEdit.getText().toString().trim();
            loginInfo.passWord = passwordEdit.getText().toString().trim();
            loginInfo.tel = phoneEdit.getText().toString().trim();
            loginInfo.verifyCode = verifyCodeEdit.getText().toString().trim();
            // Cleared so the login call fills a fresh list rather than appending to areas from an
            // earlier attempt.
            areaList.clear();
            // The result goes into the shared loginSuccess flag, and any failure text is written
            // into errorMessage for handleLoginResult to interpret after message 1.
            loginSuccess = app.getSurveyLogic().login(
                    UpdateApkUtil.getVersionName(LoginActivity.this), app, loginInfo, PhoneUtil.getIMEI(context), PhoneUtil.getMyUUID(context),
                    null, areaList, app.getMyAccount(), errorMessage);
            if (loginSuccess) {
                app.setNeedBindAlias(true);
                // The stored user id is made current before initDbManager is called, and
                // saveLoginState later writes the same app value back under "userId".
                String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId",
                        "");
                app.setUserID(userId);
                app.initDbManager(errorMessage);

                // 获取oss相关信息
                if (app.getApplyOss() == null) {
                    app.setApplyOss(new PubDef.ApplyOss());
                }
                // On success, bucket and endpoint are persisted; on failure, the last persisted
                // pair is reused, so an earlier successful fetch still lets the avatar URL be
                // built.
                boolean getOss = app.getSurveyLogic().getapplyOSS(app.getApplyOss(), errorMessage);
                if (getOss) {
                    // 获取oss参数成功
                    SharedPrefrencesUtil.saveData(context, "user", "oss_bucket", app.getApplyOss().bucket);
                    SharedPrefrencesUtil.saveData(context, "user", "oss_endPoint", app.getApplyOss().endpoint);
                } else {
                    // 获取oss失败
                    app.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user", "oss_bucket", "");
                    app.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user", "oss_endPoint", "");
                }
                // 用户头像地址
                String relativeUrl = (String) SharedPrefrencesUtil.getData(context, "user", "user_imgurl", "");
                if (app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket)
                        && !TextUtils.isEmpty(app.getApplyOss().endpoint) && !TextUtils.isEmpty(relativeUrl)) {
                    String url = "http://" + app.getApplyOss().bucket + "." + app.getApplyOss().endpoint +
                            File.separator + relativeUrl;
                    app.setUserImgUrl(url);
                    SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", url);
                } else {
                    // With any part missing, both the app value and the persisted full URL are
                    // blanked, so a URL from an earlier login does not survive.
                    app.setUserImgUrl("");
                    // 移除用户头像地址配置
                    SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", "");
                }
            }
            // Posted on success and failure alike, so the progress dialog is always dismissed and
            // the result handled on the UI thread.
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * 登录处理
     */
    private void handleLoginResult() {
        String message;
        // Runs on the UI thread from handler message 1. On failure, errorMessage is matched in
        // order: the exact codes "1" to "6", then the prefixes "7" and "0-", then specific server
        // texts, and anything else falls back to offline login.
        if (!loginSuccess) {
            app.setNeedBindAlias(false);
            // Each exact code returns after its feedback; "1" opens the user-not-exist dialog and
            // "2" to "6" show a fixed toast.
            if (errorMessage.toString().equals("1")) {
                showUserNotExistDialog();
                return;
            } else if (errorMessage.toString().equals("2")) {
                message = "用户名或密码错误";
                ToastUtil.showMsg(LoginActivity.this, message);
                return;
            } else if (errorMessage.toString().equals("3")) {
                message = "数据表中该用户没有simid";
                ToastUtil.showMsg(LoginActivity.this, message);
                return;
            } else if (errorMessage.toString().equals("4")) {
                message = "登录账户与设备已绑定，请修改账户信息！";
                ToastUtil.showMsg(LoginActivity.this, message);
                return;
            } else if (errorMessage.toString().equals("5")) {
                message = "该用户已绑定sim卡id";
                ToastUtil.showMsg(LoginActivity.this, message);
                return;
            } else if (errorMessage.toString().equals("6")) {
                message = "审核中...";
                ToastUtil.showMsg(LoginActivity.this, message);
                return;
            } else if (errorMessage.toString().startsWith("7")) {
                String msg = errorMessage.toString().replace("7-", "");
                ToastUtil.showMsg(LoginActivity.this, msg);
                SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isRegist", false);
                editor.commit();
                registText.setVisibility(View.VISIBLE);
            } else if(errorMessage.toString().startsWith("0-")) {
                showUserNotExistDialog();
            } else if(errorMessage.toString().equals("验证码不能为空,且长度必须是6位！")
                    || errorMessage.toString().equals("短信验证码不正确！")) {
                SharedPrefrencesUtil.saveData(context,"user","login_token","");
                ToastUtil.showMsg(context, errorMessage.toString());
            } else if(errorMessage.toString().equals("token已过期")) {
                // 令牌过期，清除保存的令牌
                SharedPrefrencesUtil.saveData(context,"user","login_token","");
                ToastUtil.showMsg(context, "token已过期");
            } else if (errorMessage.toString().contains("密码已过期")) {
                // 走登录成功流程
                StringBuffer expiredMsg = new StringBuffer(errorMessage);
                String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
                app.setUserID(userId);
                app.initDbManager(errorMessage);
                if (app.getApplyOss() == null) {
                    app.setApplyOss(new PubDef.ApplyOss());
                }
                // No OSS request is made on this path; bucket and endpoint come only from the last
                // persisted values.
                app.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user", "oss_bucket", "");
                app.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user", "oss_endPoint", "");
                onLoginSuccess(expiredMsg);
            } else {
                // Catches every remaining failure text, including an empty one. offlineLogin gets
                // true and puts this text in front of its own toast message.
                offlineLogin(true);
            }
        } else {
            // Passing an empty buffer means onLoginSuccess does not set the expired-password flag.
            onLoginSuccess(new StringBuffer());
        }
    }

    /**
     * 校验登录输入合法性
     */
    private boolean validateLoginInput() {
        // Mode 0 needs non-empty trimmed username and password. Mode 1 needs a phone number that
        // passes isMobileNO and a non-empty code. Any other mode value passes. Focus moves to the
        // first field that fails.
        if (loginMode == 0) {
            if (usernameEdit.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(this, "用户名不能为空！");
                usernameEdit.requestFocus();
                return false;
            } else if (passwordEdit.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(this, "密码不能为空！");
                passwordEdit.requestFocus();
                return false;
            }
        } else if (loginMode == 1) {
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "手机号码不能为空！");
                phoneEdit.requestFocus();
                return false;
            } else if (!PhoneNumUtil.isMobileNO(phoneEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "手机号码不合法！");
                phoneEdit.requestFocus();
                // Puts the cursor at the end of the rejected number so it can be corrected in
                // place.
                phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
                return false;
            } else if (TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "验证码不能为空！");
                verifyCodeEdit.requestFocus();
                return false;
            }
        }
        // Reaching here means the checks for the current mode all passed.
        return true;
    }

    /**
     * 检查设备传感器
     */
    private boolean checkDeviceSensors(StringBuffer errorMsg) {
        // Reset first so the caller shows only this check's message.
        errorMsg.setLength(0);
        PhoneUtil.isRoot();
        boolean hasGPS = PhoneUtil.hasGPS(this);
        boolean hasOrientation = PhoneUtil.hasOrientationSensor(this);
        // GPS is tested before orientation, so only the first missing sensor is reported and the
        // method returns false.
        if (!hasGPS) {
            errorMsg.append("该设备无GPS传感器！");
            return false;
        } else if (!hasOrientation) {
            errorMsg.append("该设备无方向传感器！");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 数据加载失败提示框
     */
    private void showDataLoadFailedDialog() {
        // Both buttons close the activity: the positive one calls finish directly, and the
        // negative one's dismiss triggers the dismiss listener, which also calls finish.
        final HighlightMessageDialog dialog = new HighlightMessageDialog(context, null,
                "区域数据未加载成功，请在网络\n较好的条件下重试！", 2);
        dialog.setButtonTexts(null, "退出");
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(HighlightMessageDialog highlightDialog) {
                dialog.dismiss();
                finish();
            }
        });
        // Any dismissal, including by the back key, ends the activity, because touching outside is
        // disabled but cancelling is not.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSize(0.9, 0.23);
    }

    /**
     * 请求密码提示
     */
    private void requestPasswordTip() {
        // The lookup key is the trimmed username in mode 0 and the trimmed phone number in mode 1;
        // an empty key stops the method with a toast before any network check.
        String username = "";
        if (loginMode == 0) {
            if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "请先输入用户名");
                usernameEdit.requestFocus();
                return;
            }
            username = usernameEdit.getText().toString().trim();
        } else if (loginMode == 1) {
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "请先输入手机号码");
                phoneEdit.requestFocus();
                return;
            }
            username = phoneEdit.getText().toString().trim();
        }

        // Connectivity is checked only after the key is validated, so an empty field is reported
        // even when offline.
        if (!ConnectUtil.isNetworkConnected(context)) {
            ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        progressDialog.show();
        progressDialog.setTitle("请稍后…");
        final String accountName = username;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Keeps the progress dialog up for at least about one second: a reply after 300 ms
                // sleeps a further 700 ms, and a reply after 1200 ms does not sleep.
                long startTime = SystemClock.elapsedRealtime();
                passwordTip.setLength(0);
                // Reuses the shared loginSuccess flag to carry the tip result to the UI runnable
                // below.
                loginSuccess = app.getSurveyLogic().getPswtipByUsername(
                        accountName, passwordTip, errorMessage);
                long elapse = SystemClock.elapsedRealtime() - startTime;
                if (elapse < 1000) {
                    try {
                        Thread.sleep(1000 - elapse);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed while the request ran; returning here
                        // avoids touching its dialogs and views.
                        if (isDestroyed()) {
                            return;
                        }
                        progressDialog.dismiss();
                        if (loginSuccess) {
                            passwordTipAvailable = true;
                            setPswtipChecked(passwordTipAvailable);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(true).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                                public void onClick(
                                        android.content.DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                            CharSequence msg;
                            // An empty tip shows a fixed "no tip" message with no title; a
                            // non-empty tip gets a title and is shown as the message.
                            if (passwordTip.length() == 0) {
                                msg = "无密码提示";
                            } else {
                                builder.setTitle("您的密码提示是：");
                                msg = passwordTip;
                            }
                            builder.setMessage(msg);
                            AlertDialog dlgGetMsg = builder.create();
                            dlgGetMsg.show();
                        } else {
                            String msg = errorMessage.toString();
                            // Any "7-" marker is removed before the failure text is shown.
                            if(msg.contains("7-")) {
                                msg = msg.replace("7-","");
                            }
                            ToastUtil.showMsg(context, "获取密码提示失败：" + msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * 恢复上次保存的登录信息
     */
    private void restoreSavedLogin() {
        // Called from onCreate only when the sensor check passes. It restores the registration
        // flag, save time, username, phone number and mode; the password field is not refilled
        // from preferences.
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        registered = preferences.getBoolean("isRegist", false);
        saveTime = preferences.getLong("saveTime", 0);
        registText.setVisibility(View.VISIBLE);
        String loginName = preferences.getString("loginname", "");
        usernameEdit.setText(loginName);
        String tel = preferences.getString("login_tel", "");
        phoneEdit.setText(tel);
        // Calling the tab's own click listener both sets loginMode and switches the visible
        // fields, so a stored 0 selects password login and any other value selects phone login.
        loginMode = preferences.getInt("loginmode_2.13", 0);
        if (loginMode == 0) {
            loginByPasswordView.callOnClick();
        } else {
            loginByPhoneView.callOnClick();
        }
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        // Binds every view first; the listeners registered below rely on these fields being set.
        loginByPhoneView = this.findViewById(R.id.view_login_by_phone);
        loginByPhoneText = (TextView) this.findViewById(R.id.tv_login_by_phone);
        loginByPhoneLine = this.findViewById(R.id.line_login_by_phone);
        loginByPasswordView = this.findViewById(R.id.view_login_by_password);
        loginByPasswordText = (TextView) this.findViewById(R.id.tv_login_by_password);
        loginByPasswordLine = this.findViewById(R.id.line_login_by_password);
        usernameView = this.findViewById(R.id.view_username);
        passwordView = this.findViewById(R.id.view_password);
        phoneView = this.findViewById(R.id.view_phone);
        phoneEdit = (GwEditText) this.findViewById(R.id.et_phone);
        verifyCodeView = this.findViewById(R.id.view_verify_code);
        verifyCodeEdit = (GwEditText) this.findViewById(R.id.et_verify_code);
        sendCodeButton = (TextView) this.findViewById(R.id.tv_send_code);

        headImageView = (ImageView)findViewById(R.id.iv_head);
        passwordIconView = (ImageView)findViewById(R.id.iv_password);
        usernameEdit = (GwEditText) this.findViewById(R.id.activity_login_et_username);
        passwordEdit = (GwEditText) this.findViewById(R.id.activity_login_et_pwd);
        rememberView = this.findViewById(R.id.activity_login_remember);
        rememberCheckView = (ImageView)this.findViewById(R.id.activity_login_remember_check);
        pswtipView = this.findViewById(R.id.activity_login_pswtip);
        pswtipTextView = (TextView)this.findViewById(R.id.tv_pswtip);
        pswtipCheckView = (ImageView)this.findViewById(R.id.activity_login_pswtip_check);
        pswtipLabelView = (TextView)this.findViewById(R.id.activity_login_pswtip_tv);
        loginButton = (Button) this.findViewById(R.id.activity_login_btn);
        registText = (TextView) this.findViewById(R.id.activity_login_tv_regist);
        versionText = (TextView) this.findViewById(R.id.version_num);
        // The version label is the beta prefix followed by the installed version name.
        versionText.setText(Common.VERSION_BETA + SurveyApp.getLocalVersion(this));
        backgroundView = (ImageView)this.findViewById(R.id.bg);
        bottomImageView = (ImageView)this.findViewById(R.id.bottom_iv);
        bottomText = (TextView)this.findViewById(R.id.bottom_tv);
        logoText = (TextView) this.findViewById(R.id.logo_tv);
        logoImageView = (ImageView)this.findViewById(R.id.logo);
        nameImageView = (ImageView)this.findViewById(R.id.name_iv);
        // Shows the tip check as off at start, since no tip has been fetched yet.
        setPswtipChecked(passwordTipAvailable);

        ((TextView)findViewById(R.id.activity_login_tv_forget_password)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordActivity.start2(context, true);
            }
        });

        // Fixed logo size of 200 by 160 dp, converted to pixels for the current screen density.
        ViewGroup.LayoutParams params = logoImageView.getLayoutParams();
        params.height = DensityUtil.dip2px(context, 160f);
        params.width = DensityUtil.dip2px(context, 200f);
        logoImageView.setLayoutParams(params);

        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)bottomImageView.getLayoutParams();
        relativeParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        relativeParams.width = DensityUtil.dip2px(context, 200f);
        relativeParams.setMargins(0, 0, 0, DensityUtil.dip2px(context, 20f));
        bottomImageView.setLayoutParams(relativeParams);

        backgroundView.setImageResource(R.drawable.trun_on_bg);
        logoImageView.setImageResource(R.drawable.login_logo);
        bottomImageView.setVisibility(View.GONE);
        bottomText.setText("示例机构");

        // Clearing the username also clears the password and marks the tip as unavailable, so an
        // old password is not left paired with a new name.
        usernameEdit.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                passwordEdit.setText("");
                passwordTipAvailable = false;
                setPswtipChecked(passwordTipAvailable);
            }
        });
        // Any change to the username text invalidates a fetched password tip.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordTipAvailable = false;
                setPswtipChecked(passwordTipAvailable);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rememberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only the in-memory choice and its icon; it takes effect at login success
                // and in onDestroy.
                rememberPassword = !rememberPassword;
                rememberCheckView.setImageResource(rememberPassword?R.mipmap.icon_check_rec_sel_blue : R.mipmap.icon_check_rec_normal_blue);
            }
        });

        pswtipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordTip();
            }
        });

        // The order is: validate for the current mode, clear the CloudDbManager singleton if one
        // exists, then choose offline or online login by current connectivity.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateLoginInput()) {
                    return;
                }
                if (CloudDbManager.mInstance != null) {
                    CloudDbManager.mInstance.clearInstance();
                }
                // With no network, offlineLogin receives false and adds a network-unavailable line
                // to its message.
                if (!ConnectUtil.isNetworkConnected(context)) {
                    offlineLogin(false);
                } else {
                    startLogin();
                }
            }
        });

        // Registration needs a connection; the extras bundle it attaches is empty.
        registText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(context, RegistActivity.class);
                Bundle b = new Bundle();
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        // Highlights the phone tab, shows the phone and code rows, hides the username and password
        // rows, and sets mode 1; the password tab below mirrors this for mode 0.
        loginByPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginByPhoneText.setTextColor(Color.parseColor("#F3F406"));
                loginByPasswordText.setTextColor(Color.parseColor("#2fdffe"));
                loginByPhoneLine.setVisibility(View.VISIBLE);
                loginByPasswordLine.setVisibility(View.INVISIBLE);
                phoneView.setVisibility(View.VISIBLE);
                verifyCodeView.setVisibility(View.VISIBLE);
                usernameView.setVisibility(View.GONE);
                passwordView.setVisibility(View.GONE);
                loginMode = 1;
            }
        });
        loginByPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginByPasswordText.setTextColor(Color.parseColor("#F3F406"));
                loginByPhoneText.setTextColor(Color.parseColor("#2fdffe"));
                loginByPasswordLine.setVisibility(View.VISIBLE);
                loginByPhoneLine.setVisibility(View.INVISIBLE);
                usernameView.setVisibility(View.VISIBLE);
                passwordView.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.GONE);
                verifyCodeView.setVisibility(View.GONE);
                loginMode = 0;
            }
        });
        // Validates the phone number with the same rules as mode 1 login, then disables the button
        // until the SMS request answers.
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不能为空！");
                    phoneEdit.requestFocus();
                    return;
                } else if (!PhoneNumUtil.isMobileNO(phoneEdit.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不合法！");
                    phoneEdit.requestFocus();
                    phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
                    return;
                }
                // The button stays disabled for the whole request, so repeated taps cannot start
                // parallel sends.
                sendCodeButton.setEnabled(false);
                verifyCodeEdit.requestFocus();
                // 发送短信验证码
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a worker thread, and failure text comes back through the shared
                        // errorMessage.
                        boolean sendOk = app.getSurveyLogic().getLoginVerifyCode(phoneEdit.getText().toString().trim(), errorMessage);
                        if (sendOk) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsgInCenterLong(context, "已发送");
                                    // Counts down 60 000 ms in 1000 ms ticks. Integer division
                                    // shows whole seconds, for example 59 500 ms remaining reads
                                    // "已发送(59s)". onFinish re-enables the button.
                                    countDownTimer = new CountDownTimer(60 * 1000,1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            sendCodeButton.setText("已发送(" + millisUntilFinished / 1000 + "s)");
                                        }

                                        @Override
                                        public void onFinish() {
                                            sendCodeButton.setEnabled(true);
                                            sendCodeButton.setText("获取验证码");
                                        }
                                    };
                                    countDownTimer.start();
                                }
                            });
                        } else {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsgInCenterLong(context, errorMessage.toString());
                                    sendCodeButton.setEnabled(true);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * 开始登录
     */
    private void startLogin() {
        // The dialog is dismissed by handler message 1, which loginRunnable always posts when it
        // finishes.
        progressDialog.show();
        progressDialog.setTitle("请稍后…");
        new Thread(loginRunnable).start();
    }

    /**
     * 登录网易云信
     */
    private void loginNim() {
        // Signs in to the NetEase IM service with the account's accid and token taken from the app
        // account.
        String account = app.getMyAccount().accid;
        String token = app.getMyAccount().token;
        LoginInfo nimInfo = new LoginInfo(account, token);
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        };
        // All callbacks are empty, so the IM result is ignored and navigation to the main screen
        // does not wait for it.
        NIMClient.getService(AuthService.class).login(nimInfo).setCallback(callback);
    }

    /**
     * 登录成功
     */
    private void onLoginSuccess(StringBuffer msg) {
        // Marks the app as logged in online and persists the login fields before building the
        // main-screen intent.
        app.setNeedBindAlias(true);
        app.setLogin(true);
        app.setOnlineLogin(true);
        saveLoginState();

        if (app.getApplyOss() == null) {
            app.setApplyOss(new PubDef.ApplyOss());
        }

        // The expired-password state is stored as 1 under "pwd_out_of_date".
        String str = msg.toString();
        if(str.contains("密码已过期")) {
            SharedPrefrencesUtil.saveData(context, "user", "pwd_out_of_date", 1);
        }
        String userName = (String) SharedPrefrencesUtil.getData(
                context, "user", "username", "");
        app.setUserName(userName);
        String roleNames = (String) SharedPrefrencesUtil.getData(
                context, "user", "roleNames", "");

        boolean man = (Boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
        int level = (Integer) SharedPrefrencesUtil.getData(context, "user", "edit", 0);
        int isNew = (Integer) SharedPrefrencesUtil.getData(context, "user", "isNew", 0);

        // With remember on, the trimmed username and password are written to the same keys that
        // saveLoginState just committed.
        if (rememberPassword) {
            SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("loginname", usernameEdit.getText().toString().trim());
            editor.putString("password", passwordEdit.getText().toString().trim());
            editor.commit();
        }

        // The IM login is only started here; startActivity follows at once.
        loginNim();
        final Intent intent = new Intent(this, MainActivity.class);
        if (cloudShapeWkt != null) {
            intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
        }
        // If saving the account to the user database fails, the failure is only logged and
        // navigation still goes ahead.
        if (!UserDbManager.getInstance(context).updateUserInfo(app.getMyAccount(), msg)) {
            LogUtils2.writeCrashLog(context, "保存用户信息失败：" + msg);
        }
        // The login activity is finished so back navigation from the main screen does not return
        // here.
        startActivity(intent);
        finish();
    }

    /**
     * 离线登录处理
     * @param isNetConnected 网络是否已连接
     */
    private void offlineLogin(boolean isNetConnected) {
        // The server text is copied first because errorMessage is reused by the database calls
        // below.
        StringBuffer server = new StringBuffer();
        server.append(errorMessage);
        SharedPreferences preferences = getSharedPreferences("user",
                Context.MODE_PRIVATE);
        int mode = preferences.getInt("loginmode_2.13", 0);
        String tel = preferences.getString("login_tel", "");
        String token = preferences.getString("login_token", "");
        String savedUsername = preferences.getString("loginname",
                "");
        String savedPassword = preferences.getString("password", "");
        String savedUserId = preferences.getString("userId", "");

        // Offline login needs both a saved username and a saved password; otherwise only the
        // failure text is shown.
        if (TextUtils.isEmpty(savedUsername) || TextUtils.isEmpty(savedPassword)) {
            String msg = "";
            if (server.length() > 0) {
                msg += server.toString() + "\n";
            }
            msg += "离线登录失败！";
            ToastUtil.showMsg(context, msg);
        } else {
            // The current field values are compared with the saved pair exactly after trimming;
            // the phone and code fields play no part, even in mode 1.
            String username = usernameEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            String msg = "";
            if (server.length() > 0) {
                msg += server.toString() + "\n";
            }
            if (!isNetConnected) {
                msg += "当前网络连接不可用\n";
            }
            // Example: server text "X" with a network connection gives "X\n" followed by the
            // partial-functions offline notice. When the text contains the maintenance phrase, the
            // shorter offline notice is used.
            if (savedUsername.equals(username) && savedPassword.equals(password)) {
                if (msg.contains("系统维护中，部分功能暂停使用")) {
                    msg += "离线登录！";
                } else {
                    msg += "离线登录，部分功能不可用！";
                }
                ToastUtil.showMsg(context, msg);
                // 获取oss相关信息
                if (app.getApplyOss() == null) {
                    app.setApplyOss(new PubDef.ApplyOss());
                }
                app.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user", "oss_bucket", "");
                app.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user", "oss_endPoint", "");
                // 用户头像地址
                String relativeUrl = (String) SharedPrefrencesUtil.getData(context, "user", "user_imgurl", "");
                if (app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket)
                        && !TextUtils.isEmpty(app.getApplyOss().endpoint) && !TextUtils.isEmpty(relativeUrl)) {
                    String url = "http://" + app.getApplyOss().bucket + "." + app.getApplyOss().endpoint +
                            File.separator + relativeUrl;
                    app.setUserImgUrl(url);
                    SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", url);
                } else {
                    app.setUserImgUrl("");
                    // 移除用户头像地址配置
                    SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", "");
                }

                // The image source list is loaded from the local database; a failure is only
                // logged and login continues.
                if (UserDbManager.getInstance(context) != null &&
                        UserDbManager.getInstance(context).getImageSourceListFromDb(app.getImageSourceList(), errorMessage)) {
                } else {
                    LogUtils2.writeCrashLog(context, "从数据库中获取数据源失败：" + errorMessage);
                }
                // Offline sessions are marked not online and skip alias binding. The saved user id
                // is set before initDbManager, and the typed username becomes the display name.
                app.setLogin(true);
                app.setOnlineLogin(false);
                app.setNeedBindAlias(false);
                app.setUserID(savedUserId);
                app.initDbManager(errorMessage);
                app.setUserName(username);
                final Intent intent = new Intent(this, MainActivity.class);
                if (cloudShapeWkt != null) {
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                }

                startActivity(intent);
                finish();
            } else {
                msg += "离线登录失败！";
                ToastUtil.showMsg(context, msg);
            }
        }
    }

    /**
     * 设置获取密码提示重选按钮状态
     */
    private void setPswtipChecked(boolean checked) {
        pswtipCheckView.setImageResource(checked ? R.mipmap.icon_check_rec_sel_blue : R.mipmap.icon_check_rec_normal_blue);
    }

    /**
     * 保存登录成功的信息
     */
    private void saveLoginState() {
        // Committed synchronously so the values are on disk before MainActivity starts.
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isRegist", true);
        editor.putInt("loginmode_2.13", loginMode);
        editor.putString("login_tel", phoneEdit.getText().toString().trim());
        editor.putString("loginname", usernameEdit.getText().toString().trim());
        // Stores whatever user id the app holds, which the login runnable or the expired-password
        // branch set from the same preference just before.
        editor.putString("userId", app.getUserID());
        editor.putString("password", passwordEdit.getText().toString().trim());

        editor.commit();
    }

    /**
     * Shown for error "1", for "0-" texts, and when launched with the "userIsExist" extra; both
     * buttons only dismiss it.
     */
    private void showUserNotExistDialog() {
        // 提示对话框
        final HighlightMessageDialog dialog = new HighlightMessageDialog(this, null,
                "您的用户不存在，请联系本单位联络员注册后使用，如有问题可咨询省规划院管理员", 2);
        dialog.setButtonTexts(null, "确定");
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(HighlightMessageDialog highlightDialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setSize(0.92, 0.33);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is registered with the collector, and context and app are assigned before
        // initViews, because the listeners set up there use them.
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_login);
        this.context = this;
        this.app = (SurveyApp) getApplication();
        // Clears any sessions held by the survey logic before a new login starts.
        this.app.getSurveyLogic().clearSessions();
        this.progressDialog = new ProgressDialog(this.context);
        Common.SetProgressDialog(this.progressDialog, 0);

        initViews();
        /*隐藏软键盘*/
        SoftInputUtil.hideSoftInput(this, usernameEdit);
        SoftInputUtil.hideSoftInput(this, passwordEdit);

        // Saved login data is restored only when the device has both GPS and an orientation
        // sensor; otherwise the missing sensor is reported and the fields stay empty.
        if (checkDeviceSensors(errorMessage)) {
            restoreSavedLogin();
        } else {
            ToastUtil.showMsg(this, errorMessage.toString());
        }

        // A launcher can ask for the user-not-exist dialog to be shown at once through this extra.
        if (getIntent().getBooleanExtra("userIsExist", false)) {
            showUserNotExistDialog();
        }
        // Read on each creation and later forwarded to MainActivity by either login path.
        cloudShapeWkt = getIntent().getStringExtra("cloud_shape_wkt");
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog window does not outlive the activity.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // When remember is off, the saved password is blanked, which also disables offline login
        // until the next successful online login.
        if (!rememberPassword) {
            SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("password", "");
            editor.commit();
        }
        // Drops any pending result message; handler message 1 additionally checks isDestroyed in
        // case one is already being handled.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the registration flag and puts focus on the username when it is empty, or on
        // the password otherwise.
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        registered = preferences.getBoolean("isRegist", false);
        registText.setVisibility(View.VISIBLE);
        if (usernameEdit.getText().toString().length() == 0) {
            usernameEdit.requestFocus();
        } else {
            passwordEdit.requestFocus();
        }
    }

    /**
     * 主线程Handler
     */
    private Handler handler = new Handler() {
        // Created without a Looper argument while the activity is constructed, so it is bound to
        // the main thread and every branch runs on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the login result; it is skipped if the activity is destroyed, because
            // the dialog and views would no longer be valid.
            if (msg.what == 1) {
                // 登录，登录后进入主界面
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                handleLoginResult();
            } else if (msg.what == 3) {
                // 注册，注册后，进入注册详细填写界面
                progressDialog.dismiss();
                // Uses the shared loginSuccess flag and, on success, passes the app's role list to
                // the registration screen as a serializable extra.
                if (loginSuccess) {
                    Intent intent = new Intent(context, RegistActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("roleList", (Serializable) app.getRoleList());
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    ToastUtil.showMsg(context, "获取注册数据失败：" + errorMessage);
                }
            } else if (msg.what == 5) {
                // Saves taskList through the mission database manager; a missing manager or a
                // failed save is only logged.
                if (MissionDbManager2.getInstance(context) != null && MissionDbManager2.getInstance(context).syncTasks(taskList, errorMessage)) {
                    // 保存成功
                } else {
                    LogUtils2.writeCrashLog(context, "保存图层信息失败：" + errorMessage);
                }
            } else if (msg.what == 8) {
                // Saves landGradeList to the user database; a failure is only logged.
                if (UserDbManager.getInstance(context) != null && UserDbManager.getInstance(context).saveLandGradeLabelListToDb(landGradeList, errorMessage)) {
                } else {
                    LogUtils2.writeCrashLog(context, "保存耕地等别标注信息失败：" + errorMessage);
                }
            } else if (msg.what == 7) {
                syncProgressDialog.dismiss();
                showDataLoadFailedDialog();
            } else if (msg.what == 2) {
                // arg1 and arg2 are passed to updateProgress exactly as received.
                syncProgressDialog.updateProgress(msg.arg1, msg.arg2);
            } else if (msg.what == 6) {
                syncProgressDialog.dismiss();
            } else if (msg.what == 4) {
                // Saves the app's image source list to the user database; a failure is only
                // logged.
                if (UserDbManager.getInstance(context) != null && UserDbManager.getInstance(context).saveImageSourceListToDb(app.getImageSourceList(), errorMessage)) {
                    // 保存成功
                } else {
                    LogUtils2.writeCrashLog(context, "保存影像数据源信息失败：" + errorMessage);
                }
            }
        }
    };
}
