/*
 * Drives sign-in for the app, either by username and password or by phone number and SMS code, and
 * hands the user on to MainActivity after an online or offline login. A click on the login button
 * validates the input, then either checks saved credentials locally when there is no network or
 * starts loginRunnable on a worker thread. The worker calls the survey logic to log in and fetch
 * business data, caches what it gets in databases and SharedPreferences, and posts results to the
 * main-thread handler. Message 1 triggers handleLoginResult, which either saves prefs and opens
 * MainActivity or falls back to offline login. The fields loginSuccess and errorMessage are shared
 * between the worker and the UI thread.
 */
package com.garralin.cloudquery_gansu;

import android.Manifest;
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
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.cloud.bean.CloudNode;
import com.garralin.cloudquery_gansu.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_gansu.disk.PersonDiskInfo;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_gansu.log.ErrorLogger;
import com.garralin.cloudquery_gansu.permission.annotation.Permission;
import com.garralin.cloudquery_gansu.regist.activity.RegistActivity;
import com.garralin.cloudquery_gansu.util.ActivityCollector;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.DencryptUtil;
import com.garralin.cloudquery_gansu.util.PhoneNumUtil;
import com.garralin.cloudquery_gansu.util.PhoneUtil;
import com.garralin.cloudquery_gansu.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_gansu.util.SoftInputUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.util.UpdateApkUtil;
import com.garralin.cloudquery_gansu.view.ConfirmDialog2;
import com.garralin.cloudquery_gansu.view.GwEditText;
import com.garralin.cloudquery_gansu.view.ProgressView;
import com.garralin.cloudquery_gansu.wyjz.db.WyjzDbManager;
import com.garralin.cloudquery_gansu.wyjz.bean.Task;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Login screen activity that owns both login modes, the SMS code countdown, the password-tip
 * lookup and the background login pipeline.
 */
public class LoginActivity extends Activity {

    private Context context;
    private SurveyApp surveyApp;
    private ProgressDialog progressDialog;
    private ProgressView loadingView;

    private View loginByPhoneView,loginByPasswordView,usernameView,passwordView,phoneView,verifyCodeView;
    private TextView loginByPhoneText,loginByPasswordText,sendCodeText;
    private View loginByPhoneLine,loginByPasswordLine;
    private GwEditText usernameEdit,passwordEdit,phoneEdit,verifyCodeEdit;
    private View rememberView;
    private ImageView rememberCheck;
    private View pswTipView;
    private ImageView pswTipCheck;
    private TextView pswTipText;
    private Button loginButton;
    private TextView registText;
    private TextView versionText;

    /**
     * Built fresh on each online attempt in loginRunnable from the four input boxes and the
     * current loginMode, then passed to the survey logic's login call.
     */
    private PubDef.GwLoginInfo loginInfo;
    /**
     * Written on worker threads (login and password-tip lookup) and read later on the UI thread,
     * so it holds whichever background request finished last.
     */
    private boolean loginSuccess = false;
    /**
     * One buffer shared by most calls in this class as the error out-parameter; each call may
     * overwrite it, so read it straight after the call whose failure you want to report.
     */
    private StringBuffer errorMessage = new StringBuffer();
    private List<PubDef.AreaEntity> areaList = new ArrayList<PubDef.AreaEntity>();
    /**
     * Toggled by the remember row; when false, onDestroy wipes the saved password, which also
     * makes a later offline login fail.
     */
    private boolean rememberPassword = true;
    private long saveTime = 0;
    private boolean isRegist = false;
    private boolean pswTipShown = false;
    /**
     * Filled by getPswtipByUsername on the worker thread; it is cleared before each request so an
     * empty buffer after success means the account has no tip.
     */
    private StringBuffer pswTipBuffer = new StringBuffer();
    private List<LandGradeEntity> landGradeList = new ArrayList<LandGradeEntity>();
    private List<TaskBiz> taskBizList = new ArrayList<TaskBiz>();
    private List<TaskPrj> taskPrjList = new ArrayList<TaskPrj>();
    private List<Task> taskLayerList = new ArrayList<Task>();
    private PubDef.VersionEntity versionEntity = new PubDef.VersionEntity();
    /**
     * Optional WKT shape passed in by the caller; when present it is forwarded unchanged to
     * MainActivity on both the online and offline success paths.
     */
    private String cloudShapeWkt = null;

    /**
     * Only 0 and 1 are set by the mode tabs; validateInput applies no checks for any other value.
     */
    private int loginMode = 0;  //登录方式，0用户名密码 1手机验证码
    /**
     * Volatile because onDestroy sets it on the UI thread while posted callbacks check it before
     * touching dialogs of a destroyed activity.
     */
    private volatile boolean isCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(LoginActivity.this);
        setContentView(R.layout.activity_login);
        context = this;
        surveyApp = (SurveyApp) this.getApplication();
        // Clears the sessions held by the survey logic, so each visit to this screen starts
        // without a previous login session.
        surveyApp.getSurveyLogic().clearSessions();

        progressDialog = new ProgressDialog(context);
        Common.SetProgressDialog(progressDialog, 0);

        bindViews();
        SoftInputUtil.hideSoftInput(LoginActivity.this, usernameEdit);
        SoftInputUtil.hideSoftInput(LoginActivity.this, passwordEdit);

        // Saved login name, phone and mode are restored only when the device has both a GPS and an
        // orientation sensor; otherwise the sensor error is shown and the fields stay empty.
        if (checkDeviceSensors(errorMessage)) {
            restoreLoginState();
        } else{
            ToastUtil.showMsg(LoginActivity.this, errorMessage.toString());
        }
        // A true "userIsExist" extra makes the screen open with the user-not-exist dialog already
        // shown.
        boolean userIsExist = getIntent().getBooleanExtra("userIsExist", false);
        if(userIsExist) {
            showUserNotExistDialog();
        }

        cloudShapeWkt = getIntent().getStringExtra("cloud_shape_wkt");
    }

    @Override
    protected void onDestroy() {
        // Set first so that worker callbacks arriving during or after teardown return early
        // instead of dismissing dialogs or opening screens.
        isCancelled = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
        // Because handleLoginResult always saves the encrypted password through saveLoginPrefs,
        // turning off the remember option relies on this wipe when the activity is destroyed.
        if (!rememberPassword) {
            SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
            SharedPreferences.Editor editor = user.edit();
            editor.putString("password", "");
            editor.commit();
        }
        // Drops any pending login or save messages so the handler does not act after the activity
        // is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads isRegist on each resume, since the registration flow or handleLoginResult may
        // have changed it while this screen was paused.
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        isRegist = user.getBoolean("isRegist", false);
        if (isRegist) {
            registText.setVisibility(View.VISIBLE);
        } else {
            registText.setVisibility(View.VISIBLE);
        }
        // Puts the cursor in the password box when a username was restored, so a returning user
        // only has to type the password.
        if(usernameEdit.getText().toString().length()==0) {
            usernameEdit.requestFocus();
        } else {
            passwordEdit.requestFocus();
        }
    }

    /**
     * 绑定控件，注册监听事件
     */
    private void bindViews() {
        //登录方式
        loginByPhoneView = findViewById(R.id.view_login_by_phone);
        loginByPhoneText = findViewById(R.id.tv_login_by_phone);
        loginByPhoneLine = findViewById(R.id.line_login_by_phone);
        loginByPasswordView = findViewById(R.id.view_login_by_password);
        loginByPasswordText = findViewById(R.id.tv_login_by_password);
        loginByPasswordLine = findViewById(R.id.line_login_by_password);
        //输入框
        usernameView = findViewById(R.id.view_username);
        passwordView = findViewById(R.id.view_password);
        phoneView = findViewById(R.id.view_phone);
        phoneEdit = findViewById(R.id.et_phone);
        verifyCodeView = findViewById(R.id.view_verify_code);
        verifyCodeEdit = findViewById(R.id.et_verify_code);
        sendCodeText = findViewById(R.id.tv_send_code);
        usernameEdit = findViewById(R.id.activity_login_et_username);
        passwordEdit = findViewById(R.id.activity_login_et_pwd);

        rememberView = findViewById(R.id.activity_login_remember);
        rememberCheck = findViewById(R.id.activity_login_remember_check);
        pswTipView = findViewById(R.id.activity_login_pswtip);
        pswTipCheck = findViewById(R.id.activity_login_pswtip_check);
        pswTipText = findViewById(R.id.activity_login_pswtip_tv);
        loginButton = findViewById(R.id.activity_login_btn);
        registText = findViewById(R.id.activity_login_tv_regist);
        versionText = findViewById(R.id.version_num);
        // Version label is the beta prefix from Common followed by the installed version name.
        versionText.setText(Common.VERSION_BETA + SurveyApp.getLocalVersion(LoginActivity.this));
        updatePswTipCheck(pswTipShown);
        TextView forgetPassword = (TextView) findViewById(R.id.activity_login_tv_forget_password);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                it.putExtra("username",usernameEdit.getText().toString());
                startActivity(it);
            }
        });

        // Clearing the username also clears the password and resets the tip check, because both
        // belong to the account that was just removed.
        usernameEdit.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                passwordEdit.setText("");
                pswTipShown = false;
                updatePswTipCheck(pswTipShown);
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the username resets the tip checkbox, since the tip shown before
                // belonged to a different name.
                pswTipShown = false;
                updatePswTipCheck(pswTipShown);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        rememberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the flag and swaps the checkbox icon to match it; the icon
                // starts from the layout, and the flag starts as true.
                rememberPassword = !rememberPassword;
                if (rememberPassword)
                    rememberCheck.setImageResource(R.mipmap.icon_check_rec_sel_blue);
                else
                    rememberCheck.setImageResource(R.mipmap.icon_check_rec_normal_blue);
            }
        });

        pswTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPswTip();
            }
        });
        // 登录
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A failed validation has already shown a toast and moved focus, so nothing else
                // happens on that click.
                if (validateInput()) {
                    // The static CloudDbManager instance is reset before every login attempt, both
                    // online and offline.
                    if(CloudDbManager.mInstance!=null){
                        CloudDbManager.mInstance=null;
                    }
                    boolean isNetWorkAvailable = ConnectUtil
                            .isNetworkConnected(context);
                    // Without a network the saved credentials are checked locally; online logins
                    // can also end up in offlineLogin later, when the server reply is not one of
                    // the known error codes.
                    if (!isNetWorkAvailable) {
                        offlineLogin(false);
                    } else {
                        login2();
                    }
                }
            }

        });
        // 注册
        registText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean isNetWorkAvailable = ConnectUtil
                        .isNetworkConnected(context);
                // Registration needs the server, so the register screen opens only while a network
                // connection is available.
                if (!isNetWorkAvailable) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    Intent it = new Intent(context, RegistActivity.class);
                    Bundle bundle = new Bundle();
                    it.putExtras(bundle);
                    startActivity(it);
                }
            }
        });
        // 手机登录方式
        loginByPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Phone mode highlights its own tab and underline, dims the password tab, and
                // shows only the phone and code inputs.
                loginByPhoneText.setTextColor(Color.parseColor("#666666"));
                loginByPhoneLine.setVisibility(View.VISIBLE);

                loginByPasswordText.setTextColor(Color.parseColor("#2fdffe"));
                loginByPasswordLine.setVisibility(View.INVISIBLE);

                phoneView.setVisibility(View.VISIBLE);
                verifyCodeView.setVisibility(View.VISIBLE);
                usernameView.setVisibility(View.GONE);
                passwordView.setVisibility(View.GONE);
                // loginMode drives validateInput, loginRunnable and saveLoginPrefs, so it must
                // change together with the visible inputs.
                loginMode = 1;
            }
        });
        // 用户名登录方式
        loginByPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginByPasswordText.setTextColor(Color.parseColor("#666666"));
                loginByPasswordLine.setVisibility(View.VISIBLE);

                loginByPhoneText.setTextColor(Color.parseColor("#2fdffe"));
                loginByPhoneLine.setVisibility(View.INVISIBLE);

                usernameView.setVisibility(View.VISIBLE);
                passwordView.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.GONE);
                verifyCodeView.setVisibility(View.GONE);
                // Switching back to password mode restores the username and password inputs and
                // hides the phone fields.
                loginMode = 0;
            }
        });
        //获取验证码
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isNetWorkAvailable = ConnectUtil
                        .isNetworkConnected(context);
                if (!isNetWorkAvailable) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                }
                else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不能为空！");
                    phoneEdit.requestFocus();
                }
                else if (!PhoneNumUtil.isMobileNO(phoneEdit.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不合法！");
                    phoneEdit.requestFocus();
                    phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
                } else {
                    // The button is disabled before the request so repeated taps cannot send
                    // several codes; it is re-enabled on failure or when the countdown ends.
                    sendCodeText.setEnabled(false);
                    verifyCodeEdit.requestFocus();
                    // The code request is a network call, so it runs on a worker thread, and its
                    // result is posted back to the UI thread for the toast and button state.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = surveyApp.getSurveyLogic().getLoginVerifyCode(phoneEdit.getText().toString().trim(),errorMessage);
                            if(result==false) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsgInCenterLong(context, errorMessage.toString());
                                        sendCodeText.setEnabled(true);
                                    }
                                });
                            }
                            else {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsgInCenterLong(context, "已发送");
                                        // Sixty-second countdown with one-second ticks; for
                                        // example 45300 ms remaining shows "已发送(45s)" because the
                                        // division by 1000 truncates.
                                        new CountDownTimer(1000*60, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                sendCodeText.setText("已发送(" + millisUntilFinished/1000 + "s)");
                                            }
                                            @Override
                                            public void onFinish() {
                                                sendCodeText.setEnabled(true);
                                                sendCodeText.setText("获取验证码");
                                            }
                                        }.start();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    //请求密码提示
    private void requestPswTip() {
        // A tip can only be looked up by username, so an empty field stops the request and focuses
        // that field.
        if(TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
            ToastUtil.showMsg(context, "请先输入用户名");
            usernameEdit.requestFocus();
        } else {
            boolean isNetWorkAvailable = ConnectUtil
                    .isNetworkConnected(context);
            if (!isNetWorkAvailable) {
                ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
            } else {
                progressDialog.show();
                progressDialog.setTitle("请稍后…");
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        long start = SystemClock.elapsedRealtime();
                        // Cleared before the call so an empty buffer after success reliably means
                        // the server returned no tip.
                        pswTipBuffer.setLength(0);
                        loginSuccess = surveyApp.getSurveyLogic().getPswtipByUsername(usernameEdit.getText().toString().trim(),pswTipBuffer,errorMessage);
                        long end = SystemClock.elapsedRealtime();
                        // Pads the request to at least one second so the progress dialog does not
                        // flash; for example a 300 ms reply sleeps another 700 ms.
                        if(end-start<1000) {
                            try {
                                Thread.sleep(1000 - (end - start));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have been destroyed during the request and the
                                // sleep, in which case the dialog and toasts are skipped.
                                if (isCancelled) {
                                    return;
                                }
                                progressDialog.dismiss();
                                if(loginSuccess) {
                                    pswTipShown = true;
                                    updatePswTipCheck(pswTipShown);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Success with an empty tip shows "无密码提示" with no title;
                                    // otherwise the tip is shown under the title "您的密码提示是：".
                                    if(pswTipBuffer.length() == 0) {
                                        builder.setMessage("无密码提示");
                                    } else {
                                        builder.setTitle("您的密码提示是：");
                                        builder.setMessage(pswTipBuffer);
                                    }
                                    builder.create().show();
                                } else {
                                    String errorMsg = errorMessage.toString();
                                    // Server errors may carry a "7-" prefix, which is removed
                                    // before the message is shown, the same way handleLoginResult
                                    // does.
                                    if(errorMsg.contains("7-")) {
                                        errorMsg = errorMsg.replace("7-", "");
                                    }
                                    ToastUtil.showMsg(context, "获取密码提示失败：" + errorMsg);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 更新密码提示复选框状态
     */
    private void updatePswTipCheck(boolean isChecked) {
        if (isChecked)
            pswTipCheck.setImageResource(R.mipmap.icon_check_rec_sel_blue);
        else
            pswTipCheck.setImageResource(R.mipmap.icon_check_rec_normal_blue);
    }

    /**
     * 判断设备是否有GPS和方向传感器
     */
    private boolean checkDeviceSensors(StringBuffer errorMessage) {
        // Clears the caller's buffer first so it holds only this check's message; the GPS check
        // runs before the orientation check, so at most one message is added.
        errorMessage.setLength(0);
        PhoneUtil.isRoot();

        boolean gpsAvailable = PhoneUtil.hasGPS(this);
        boolean orientationSensor = PhoneUtil.hasOrientationSensor(this);
        // 是否有GPS
        if (!gpsAvailable) {
            errorMessage.append("该设备无GPS传感器！");
            return false;
        }
        // 是否有方向传感器
        if (!orientationSensor) {
            errorMessage.append("该设备无方向传感器！");
            return false;
        }
        return true;
    }

    // 离线登陆
    private void offlineLogin(boolean isNetWorkAvailable) {
        // Keeps a copy of the current errorMessage, such as an online failure reason, so it can be
        // shown in front of the offline result.
        StringBuffer skipMsg = new StringBuffer();
        skipMsg.append(errorMessage);
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        // Mode and credentials come from what saveLoginPrefs stored after the last successful
        // online login, not from the current screen mode.
        int loginMode = user.getInt("loginmode", 0);
        String loginTel = user.getString("login_tel", "");
        String token = user.getString("login_token", "");
        String loginName = user.getString("loginname", "");
        String o_password = user.getString("password", "");
        String userId = user.getString("userId", "");

        // In password mode, a missing stored name or password means offline login is impossible,
        // and the method stops before encrypting anything.
        if(loginMode==0 && (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(o_password))) {
            String skipMsgStr = skipMsg.length() > 0 ? skipMsg.toString() + "\n" : "";
            skipMsgStr += "离线登录失败！";
            ToastUtil.showMsg(LoginActivity.this, skipMsgStr);
            return;
        }
        String username = usernameEdit.getText().toString().trim();
        String pwdVisual = passwordEdit.getText().toString().trim();
        StringBuffer password = new StringBuffer();
        // The typed password is encrypted with the device id, using the same scheme as
        // encryptPassword, so it can be compared with the stored value as plain strings.
        if(!DencryptUtil.encrypt(pwdVisual, PhoneUtil.getDeviceId(this),password, errorMessage)) {
            ToastUtil.showMsg(LoginActivity.this, "offline encrypt password failed: " + errorMessage);
            return;
        }
        String userPass = password.toString();
        StringBuffer warnBuffer = new StringBuffer();
        if (skipMsg.length() > 0) {
            warnBuffer.append(skipMsg + "\n");
        }
        if (!isNetWorkAvailable) {
            warnBuffer.append("当前网络连接不可用\n");
        }

        // Both the name and the encrypted password must equal the stored values; for a stored
        // phone-mode login the stored name and password from that session are compared the same
        // way.
        if (loginName.equals(username) && o_password.equals(userPass)) {
            String warnString = warnBuffer.toString();
            // When the carried-over message reports system maintenance, the toast only adds
            // "离线登录！" instead of the partial-functionality warning.
            if(warnString.contains("系统维护中，部分功能暂停使用"))
                warnString += "离线登录！";
            else
                warnString += "离线登录，部分功能不可用！";
            ToastUtil.showMsg(LoginActivity.this, warnString);
            // OSS bucket and endpoint are restored from prefs saved by an earlier online login, so
            // the avatar URL can still be built offline.
            if (surveyApp.getApplyOss() == null) {
                surveyApp.setApplyOss(new PubDef.ApplyOss());
            }
            surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(LoginActivity.this, "user", "oss_bucket", "");
            surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(LoginActivity.this, "user", "oss_endPoint", "");

            String imgurl = (String) SharedPrefrencesUtil.getData(LoginActivity.this, "user", "user_imgurl", "");
            if(surveyApp.getApplyOss()==null || TextUtils.isEmpty(surveyApp.getApplyOss().bucket) ||
                    TextUtils.isEmpty(surveyApp.getApplyOss().endpoint) || TextUtils.isEmpty(imgurl)) {
                surveyApp.setUserImgUrl("");
                SharedPrefrencesUtil.saveData(this, "user", "full_user_imgurl", "");
            }
            else {
                String fullImgUrl = "http://" + surveyApp.getApplyOss().bucket + "." + surveyApp.getApplyOss().endpoint + File.separator + imgurl;
                surveyApp.setUserImgUrl(fullImgUrl);
                SharedPrefrencesUtil.saveData(this, "user", "full_user_imgurl", fullImgUrl);
            }

            //从本地数据库中获取数据源
            if (UserDbManager.getInstance(LoginActivity.this)==null||
                    !UserDbManager.getInstance(LoginActivity.this).getImageSourceListFromDb(surveyApp.getImageSourceList(), errorMessage))
            {
                ErrorLogger.log(LoginActivity.this,"从数据库中获取数据源失败："+errorMessage);
            }

            // Marks the session as logged in but offline, and turns off alias binding, before the
            // databases are set up for the stored userId.
            surveyApp.setLogin(true);
            surveyApp.setOnlineLogin(false);
            surveyApp.setNeedBindAlias(false);
            surveyApp.setUserID(userId);
            surveyApp.initDbManager(errorMessage);

            surveyApp.setUserName(username);
            Intent it = new Intent(this, MainActivity.class);
            // MainActivity receives the cloud shape extra only when this activity was started with
            // one.
            if(cloudShapeWkt!=null) {
                it.putExtra("cloud_shape_wkt", cloudShapeWkt);
            }
            startActivity(it);

            // This login screen is closed only on success; on failure it stays open with the
            // warning toast.
            finish();
        } else {
            ToastUtil.showMsg(LoginActivity.this, warnBuffer.toString() + "离线登录失败！");
        }
    }

    /**
     * 读取保存的用户名和手机号，为登录输入框赋值，并恢复登录方式
     */
    private void restoreLoginState() {
        // Re-registration visibility and saveTime are read together with the saved login name and
        // phone number.
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        isRegist = user.getBoolean("isRegist", false);
        saveTime = user.getLong("saveTime", 0);
        if (isRegist) {
            registText.setVisibility(View.VISIBLE);
        } else {
            registText.setVisibility(View.VISIBLE);
        }
        String loginName = user.getString("loginname","");
        usernameEdit.setText(loginName);

        String loginTel = user.getString("login_tel", "");
        phoneEdit.setText(loginTel);

        // Restores the last used mode by clicking its tab programmatically, so the tab colours,
        // visible inputs and loginMode all come from the same listener.
        loginMode = user.getInt("loginmode",0);
        if(loginMode==0) {
            loginByPasswordView.callOnClick();
        } else {
            loginByPhoneView.callOnClick();
        }
    }

    /**
     * 验证用户名密码输入合法性
     */
    private boolean validateInput() {
        // Checks stop at the first failure, which shows a toast and focuses the offending field; a
        // trimmed value of only spaces counts as empty.
        if(loginMode==0) {
            if (usernameEdit.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(LoginActivity.this, "用户名不能为空！");
                usernameEdit.requestFocus();
                return false;
            }
            if (passwordEdit.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(LoginActivity.this, "密码不能为空！");
                passwordEdit.requestFocus();
                return false;
            }
        } else if(loginMode==1) {
            // Phone mode needs a non-empty, valid mobile number and a non-empty code; the code's
            // length is not checked here.
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "手机号码不能为空！");
                phoneEdit.requestFocus();
                return false;
            }
            else if (!PhoneNumUtil.isMobileNO(phoneEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "手机号码不合法！");
                phoneEdit.requestFocus();
                phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
                return false;
            }
            if(TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
                ToastUtil.showMsg(context, "验证码不能为空！");
                verifyCodeEdit.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * 获得读取手机状态权限后开始在线登录
     */
    @Permission(value = Manifest.permission.READ_PHONE_STATE, requestCode = 300)
    private void login2() {
        // Shows the progress dialog and starts a plain thread for loginRunnable; the dialog is
        // dismissed when the handler gets message 1.
        progressDialog.show();
        progressDialog.setTitle("请稍后…");
        new Thread(loginRunnable).start();
    }
    /**
     * Runs off the UI thread: it logs in, then on success fetches and caches each kind of user
     * data, and always ends by sending message 1. Saves that must run on the UI thread are posted
     * as messages 4 and 8 before that.
     */
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            // Every input is copied into the login info regardless of mode, so the server receives
            // empty fields for the inactive mode.
            loginInfo = new PubDef.GwLoginInfo();
            loginInfo.longMode = loginMode;

            loginInfo.loginName = usernameEdit.getText().toString().trim();
            loginInfo.passWord = passwordEdit.getText().toString().trim();
            loginInfo.tel = phoneEdit.getText().toString().trim();
            loginInfo.verifyCode = verifyCodeEdit.getText().toString().trim();

            // Cleared so the area list holds only the areas returned by this login call.
            areaList.clear();
            loginSuccess = surveyApp.getSurveyLogic().login(UpdateApkUtil.getVersionName(LoginActivity.this),surveyApp, loginInfo,
                    PhoneUtil.getIMEI(context),PhoneUtil.getMyUUID(context), null, areaList,surveyApp.getMyAccount(), errorMessage);
            if (loginSuccess) {
                //如果登录成功
                surveyApp.setNeedBindAlias(true);
                // The user id is read from prefs after login, which the login call is expected to
                // have filled for this account.
                String userIdStr = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
                surveyApp.setUserID(userIdStr);
                surveyApp.initDbManager(errorMessage);

                //获取所有业务，成功后清空业务数据表，然后保存业务数据,并更新历史加载记录
                if(surveyApp.getSurveyLogic().getTaskBizList(taskBizList, errorMessage)) {
                    // On a successful business fetch the local business table is cleared first and
                    // then refilled, so it mirrors the server list.
                    boolean clearBiz = GalleryDbManager.getInstance(context).clearTaskBizTable(errorMessage);
                    if (!clearBiz) {
                        Log.e("haha", "清空业务表数据失败: " + errorMessage);
                    }
                    if (CollectionUtil.isNotEmpty(taskBizList)) {
                        boolean saveBiz = GalleryDbManager.getInstance(context).saveTaskBizList(taskBizList, errorMessage);

                        // Carries each business's previous load time over into the new table; the
                        // loop stops at the first business with id "1", so entries after it are
                        // not visited.
                        for (TaskBiz taskBiz : taskBizList) {
                            TaskLoadRecord lastRecord = GalleryDbManager.getInstance(context).getTaskLoadRecord(taskBiz.getId(), errorMessage);
                            if (lastRecord != null && lastRecord.getTime() > 0) {
                                GalleryDbManager.getInstance(context).updateTaskLoadTime(taskBiz.getId(), lastRecord.getTime(), errorMessage);
                            }
                            // For business "1" the project table is cleared and refilled with the
                            // user's general-task projects, and old-data handling runs only after
                            // those projects are saved.
                            if ("1".equals(taskBiz.getId())) {
                                //查询并保存我的一般任务的项目信息
                                boolean clearProjects = GalleryDbManager.getInstance(context).clearTaskPrjTable(errorMessage);
                                if (clearProjects) {
                                    if (!surveyApp.getSurveyLogic().getMyYbrwPrjList(taskPrjList, errorMessage)) {
                                        Log.e("haha", "获取我的一般任务的项目信息失败: " + errorMessage);
                                    } else {
                                        if (!CollectionUtil.isEmpty(taskPrjList)) {
                                            boolean saveProjects = GalleryDbManager.getInstance(context).saveTaskPrjList(taskPrjList, errorMessage);
                                            if (saveProjects) {
                                                boolean handleNewUser = GalleryDbManager.getInstance(context).handleOldData(errorMessage);
                                                if (!handleNewUser) {
                                                    Log.e("haha", "处理老数据失败: " + errorMessage);
                                                }
                                            }

                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }

                //获取影像数据源信息，成功后保存到数据库
                if(surveyApp.getSurveyLogic().getImageSourceListFromServer(surveyApp.getImageSourceList(), errorMessage)) {
                    // The image source list is saved on the UI thread through message 4; because
                    // the handler handles messages in order, the save finishes before message 1 is
                    // handled.
                    handler.sendEmptyMessage(4);
                }

                //获取耕地等级标注信息，成功后保存到数据库
                if(surveyApp.getSurveyLogic().getLandGradeLabel(landGradeList, errorMessage)) {
                    // The land grade labels are saved the same way through message 8.
                    handler.sendEmptyMessage(8);
                }

                //角色列表为空时从服务器获取
                if (surveyApp.getRoleList().size() == 0 || surveyApp.getRoleList() == null) {
                    // Roles are fetched only when the cached role list is empty, so a list already
                    // loaded in this app process is reused.
                    if (surveyApp.getRoleList() == null) {
                        surveyApp.setRoleList(new ArrayList<>());
                    }
                    if (!surveyApp.getSurveyLogic().getRoleList(surveyApp.getRoleList(), errorMessage)) {
                        ErrorLogger.log(context, "获取角色列表失败：" + errorMessage);
                    }
                }
               //获取jfunbox中的网盘信息
                PersonDiskInfo person=new PersonDiskInfo();
                surveyApp.getSurveyLogic().getPersonJFunBoxInfo(person,errorMessage);
                // havePersonDisk is true only when both the disk account and password came back
                // non-empty; a failed fetch leaves them empty and stores false.
                if(TextUtils.isEmpty(person.getAccount())||TextUtils.isEmpty(person.getPassword())){
                    SharedPrefrencesUtil.saveData(context, "user", "havePersonDisk", false);
                }else{
                    SharedPrefrencesUtil.saveData(context, "user", "havePersonDisk", true);
                }

                if (surveyApp.getApplyOss() == null) {
                    surveyApp.setApplyOss(new PubDef.ApplyOss());
                }
                // A successful OSS fetch saves bucket and endpoint for later offline logins; on
                // failure the last saved values are loaded back into the shared ApplyOss object.
                if (surveyApp.getSurveyLogic().getapplyOSS(surveyApp.getApplyOss(),errorMessage))
                {
                    SharedPrefrencesUtil.saveData(LoginActivity.this, "user", "oss_bucket", surveyApp.getApplyOss().bucket);
                    SharedPrefrencesUtil.saveData(LoginActivity.this, "user", "oss_endPoint", surveyApp.getApplyOss().endpoint);
                }
                else
                {
                    surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(LoginActivity.this, "user", "oss_bucket", "");
                    surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(LoginActivity.this, "user", "oss_endPoint", "");
                }

                String imgurl = (String) SharedPrefrencesUtil.getData(LoginActivity.this, "user", "user_imgurl", "");
                // Builds the avatar URL the same way as the offline path, and stores an empty URL
                // when the bucket, endpoint or image path is missing.
                if(surveyApp.getApplyOss()==null || TextUtils.isEmpty(surveyApp.getApplyOss().bucket) ||
                        TextUtils.isEmpty(surveyApp.getApplyOss().endpoint) || TextUtils.isEmpty(imgurl)) {
                    surveyApp.setUserImgUrl("");
                    SharedPrefrencesUtil.saveData(LoginActivity.this, "user", "full_user_imgurl", "");
                } else {
                    String userImgUrl = "http://" + surveyApp.getApplyOss().bucket + "." + surveyApp.getApplyOss().endpoint + File.separator + imgurl;
                    surveyApp.setUserImgUrl(userImgUrl);
                    SharedPrefrencesUtil.saveData(LoginActivity.this, "user", "full_user_imgurl", userImgUrl);
                }

                //从服务器中获取行政区划边界库信息
                if(!surveyApp.getSurveyLogic().getRegionDbInfoFromServer(versionEntity, errorMessage))
                {
                    // A failure to fetch the region database info is only logged, so versionEntity
                    // keeps its default url and version when it is later passed to MainActivity.
                    ErrorLogger.log(context, "获取行政区划边界db信息失败："+errorMessage);
                }

                //获取云查询接口
                if(!surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getCloudNodeList(), 0, errorMessage)) {

                    // Fallback when the server fetch of query items fails: a cached JSON array
                    // string whose elements are JSON strings, each parsed into a CloudNode and
                    // appended to the list.
                    String cloudQueryItems = (String) SharedPrefrencesUtil.getData(LoginActivity.this, "user", "cloudItems", "");
                    if (!TextUtils.isEmpty(cloudQueryItems)) {
                        try {
                            JSONArray jsonArray = new JSONArray(cloudQueryItems);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String itemStr = jsonArray.getString(i);
                                    if (!TextUtils.isEmpty(itemStr)) {
                                        // Elements that are empty or parse to null are skipped; a
                                        // malformed array stops the parse, but nodes added before
                                        // the error stay in the list.
                                        CloudNode cloudItem = JSONObject.parseObject(itemStr, CloudNode.class);
                                        if (cloudItem != null) {
                                            surveyApp.getCloudNodeList().add(cloudItem);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //获取云查询分析
                if(!surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getAnalyseNodeList(),1,errorMessage)) {
                    // Same cache fallback for analysis items, which are requested with type 1
                    // instead of 0 and kept under the "analyseItems" key.
                    String cloudAnalyses = (String) SharedPrefrencesUtil.getData(LoginActivity.this, "user", "analyseItems", "");
                    if(!TextUtils.isEmpty(cloudAnalyses)){
                        try {
                            JSONArray jsonArray = new JSONArray(cloudAnalyses);
                            if (jsonArray != null && jsonArray.length() > 0){
                                for (int i = 0; i < jsonArray.length(); i ++){
                                    String itemStr = jsonArray.getString(i);
                                    if (!TextUtils.isEmpty(itemStr)){
                                        CloudNode cloudItem = JSONObject.parseObject(itemStr, CloudNode.class);
                                        if(cloudItem != null){
                                            surveyApp.getAnalyseNodeList().add(cloudItem);
                                        }
                                    }
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }

                //获取相机配置
                if(!surveyApp.getSurveyLogic().getConfig(surveyApp.getPhotoConfigs(),errorMessage)){
                    // Camera configs fall back to the cached "photoConfigs" array in the same way,
                    // one PhotoConfig per element.
                    String photoConfigs = (String) SharedPrefrencesUtil.getData(LoginActivity.this, "user", "photoConfigs", "");
                    if(!TextUtils.isEmpty(photoConfigs)){
                        try {
                            JSONArray jsonArray = new JSONArray(photoConfigs);
                            if (jsonArray != null && jsonArray.length() > 0){
                                for (int i = 0; i < jsonArray.length(); i ++){
                                    String itemStr = jsonArray.getString(i);
                                    if (!TextUtils.isEmpty(itemStr)){
                                        PhotoConfig photoConfig = JSONObject.parseObject(itemStr, PhotoConfig.class);
                                        if(photoConfig != null){
                                            surveyApp.getPhotoConfigs().add(photoConfig);
                                        }
                                    }
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Sent whether or not the login succeeded, so the UI thread always gets to dismiss the
            // progress dialog and handle the result.
            handler.sendEmptyMessage(1);
        }
    };

    private void handleLoginResult() {
        // Failure replies are matched in order: exact codes "1" to "6", then the prefixes "7" and
        // "0-", then three exact verification messages; anything else is treated as a connection
        // problem and tried offline.
        if (!loginSuccess) {// 登陆失败
            surveyApp.setNeedBindAlias(false);
            // Codes "1" and any "0-" message both lead to the user-not-exist dialog.
            if (errorMessage.toString().equals("1")) {
                showUserNotExistDialog();
            } else if (errorMessage.toString().equals("2")) {
                ToastUtil.showMsg(this, "用户名或密码错误");
            } else if (errorMessage.toString().equals("3")) {
                ToastUtil.showMsg(this, "数据表中该用户没有simid");
            } else if (errorMessage.toString().equals("4")) {
                ToastUtil.showMsg(this, "登录账户与设备已绑定，请修改账户信息！");
            } else if (errorMessage.toString().equals("5")) {
                ToastUtil.showMsg(this, "该用户已绑定sim卡id");
            } else if (errorMessage.toString().equals("6")) {
                ToastUtil.showMsg(this, "审核中...");
            } else if (errorMessage.toString().startsWith("7")) {
                // For a "7" reply the text after "7-" is shown, and isRegist is stored as false so
                // later visits read it as not registered.
                ToastUtil.showMsg(this, errorMessage.toString().replace("7-", ""));
                SharedPreferences user = getSharedPreferences("user",MODE_PRIVATE);
                SharedPreferences.Editor editor = user.edit();
                editor.putBoolean("isRegist", false);
                editor.commit();
                registText.setVisibility(View.VISIBLE);
            } else if (errorMessage.toString().startsWith("0-")) {
                showUserNotExistDialog();
            }
            else if(errorMessage.toString().equals("验证码不能为空,且长度必须是6位！")
                    || errorMessage.toString().equals("短信验证码不正确！")
                    || errorMessage.toString().equals("token已过期")) {
                // A bad or expired SMS code clears the saved login token before the server message
                // is shown.
                SharedPrefrencesUtil.saveData(context, "user","login_token","");
                ToastUtil.showMsg(context, errorMessage.toString());
            }
            else {
                // Passing true means the offline warning does not mention a missing network, but
                // still starts with the online error kept in errorMessage.
                offlineLogin(true);
            }
        } else {// 登录成功
            // The online success flags are set before the prefs are saved, so MainActivity starts
            // with an online, logged-in session.
            surveyApp.setNeedBindAlias(true);
            surveyApp.setLogin(true);
            surveyApp.setOnlineLogin(true);
            // Always stores the mode, phone, name, userId and encrypted password; onDestroy later
            // wipes the password if remember is off.
            saveLoginPrefs();

            String username = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
            surveyApp.setUserName(username);

            String roleNames = (String) SharedPrefrencesUtil.getData(context, "user", "roleNames", "");

            boolean showImages = (boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
            int getShenPi = (int) SharedPrefrencesUtil.getData(context, "user", "edit", 0);
            int isNew = (int) SharedPrefrencesUtil.getData(context, "user", "isNew", 0);
            // When remember is on, name and encrypted password are written again, with the same
            // values saveLoginPrefs just stored.
            if (rememberPassword) {
                //存储账户名和密码
                SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = user.edit();
                editor.putString("loginname", usernameEdit.getText().toString().trim());
                editor.putString("password", encryptPassword(passwordEdit.getText().toString().trim()));
                editor.commit();
            }
            // The messaging login starts before leaving this screen, and its result arrives later
            // through a callback.
            loginNim();
            // MainActivity gets the region database url and version fetched during login, plus the
            // cloud shape when one was given.
            Intent it = new Intent(this, MainActivity.class);
            it.putExtra("path", versionEntity.url);
            it.putExtra("version", versionEntity.version);
            if(cloudShapeWkt!=null) {
                it.putExtra("cloud_shape_wkt", cloudShapeWkt);
            }
            startActivity(it);
            // finish() only schedules teardown, so the account update below still runs in this
            // same call.
            finish();

            if (!UserDbManager.getInstance(LoginActivity.this).updateUserInfo(surveyApp.getMyAccount(), errorMessage))
            {
                ErrorLogger.log(context, "保存用户信息失败：" + errorMessage);
            }
        }
    }

    /**
     * 保存登录信息，以备下次登录使用
     */
    private void saveLoginPrefs() {
        // Everything is committed synchronously so that an immediate offline login on the next
        // launch sees these values.
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        editor.putBoolean("isRegist", true);
        editor.putInt("loginmode", loginMode);
        editor.putString("login_tel", phoneEdit.getText().toString().trim());
        editor.putString("loginname", usernameEdit.getText().toString().trim());
        editor.putString("userId", surveyApp.getUserID());
        // The stored password is the device-bound encryption of the trimmed input, or an empty
        // string when encryption fails.
        editor.putString("password", encryptPassword(passwordEdit.getText().toString().trim()));
        editor.commit();
    }

    /**
     * 按离线登录的校验方式加密密码后再保存
     */
    private String encryptPassword(String pwdVisual) {
        // Uses a local error buffer so that a failure here does not overwrite the shared
        // errorMessage.
        StringBuffer password = new StringBuffer();
        StringBuffer encryptError = new StringBuffer();
        // The device id is the key, so a stored password only matches on the device that saved it.
        if (DencryptUtil.encrypt(pwdVisual, PhoneUtil.getDeviceId(this), password, encryptError)) {
            return password.toString();
        }
        return "";
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it handles
     * messages on the main looper; message codes are 1 login result, 2/6/7 loading view, 3
     * registration data, 4 image sources, 5 layers and 8 land grades.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Message 2 carries the loading progress in arg1 and arg2; 7 closes the loading view
            // and then shows the exit dialog.
            if (msg.what == 2) {
                loadingView.setProgress(msg.arg1, msg.arg2);
            } else if (msg.what == 6) {
                loadingView.dismiss();
            } else if (msg.what == 7) {
                loadingView.dismiss();
                showDataLoadFailDialog();
            } else if(msg.what == 1) {  //登录结果
                // A login that finishes after the activity is destroyed is ignored, so no screen
                // is opened and no prefs are saved.
                if (isCancelled) {
                    return;
                }
                progressDialog.dismiss();
                handleLoginResult();
            } else if(msg.what == 5) {  //图层表
                boolean saveImageSourceListFromServer = false;
                // Each save below checks that the database manager exists, and logs the shared
                // errorMessage when the manager is missing or the save fails.
                if(WyjzDbManager.getInstance(context)!=null) {
                    saveImageSourceListFromServer = WyjzDbManager.getInstance(context).saveTaskList(taskLayerList, errorMessage);
                }
                if(!saveImageSourceListFromServer) {
                    ErrorLogger.log(context, "保存图层信息失败："+errorMessage);
                }
            } else if(msg.what==4) {
                boolean saveImageSourceListFromServer = false;
                if(UserDbManager.getInstance(context)!=null)
                    saveImageSourceListFromServer = UserDbManager.getInstance(context).saveImageSourceListToDb(surveyApp.getImageSourceList(), errorMessage);
                if(!saveImageSourceListFromServer) {
                    ErrorLogger.log(context, "保存影像数据源信息失败："+errorMessage);
                }
            } else if(msg.what==8) {
                boolean saveLandGradeLabelListToDb = false;
                if(UserDbManager.getInstance(context)!=null)
                    saveLandGradeLabelListToDb = UserDbManager.getInstance(context).saveLandGradeLabelListToDb(landGradeList, errorMessage);
                if(!saveLandGradeLabelListToDb) {
                    ErrorLogger.log(context, "保存耕地等级标注信息失败："+errorMessage);
                }
            } else if(msg.what==3) {
                // Message 3 uses loginSuccess as the outcome of fetching registration data and
                // opens registration with the role list on success.
                progressDialog.dismiss();
                if (loginSuccess) {
                    Intent it = new Intent(context, RegistActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("roleList",
                            (Serializable) surveyApp.getRoleList());
                    it.putExtras(bundle);
                    startActivity(it);
                } else {
                    ToastUtil.showMsg(context,  "获取注册数据失败："+errorMessage);
                }
            }
        }
    };

    private void showUserNotExistDialog() {
        // The last constructor argument is 2, paired with setButtonText(null, "确定"), so only the
        // confirm button has text.
        ConfirmDialog2 dialog = new ConfirmDialog2(context, null, "您的用户不存在，请联系省厅主管部门\n及管理员注册后使用", 2);
        dialog.setButtonText(null, "确定");
        dialog.setActionListener(new ConfirmDialog2.ActionDialogListener() {
            @Override
            public void onConfirm(ConfirmDialog2 confirmDialog) {
                // Both buttons just close the dialog; the user stays on the login screen.
                dialog.dismiss();
            }

            @Override
            public void onCancel(ConfirmDialog2 confirmDialog) {
                confirmDialog.dismiss();
            }
        });
        dialog.show();
        dialog.setSize(0.92, 0.23);
    }

    private void showDataLoadFailDialog() {
        // Any way of closing this dialog ends the activity, because the dismiss listener calls
        // finish().
        ConfirmDialog2 dialog = new ConfirmDialog2(context, null, "区域数据未加载成功，请在网络\n较好的条件下重试！", 2);
        dialog.setButtonText(null, "退出");
        dialog.setActionListener(new ConfirmDialog2.ActionDialogListener() {
            @Override
            public void onConfirm(ConfirmDialog2 confirmDialog) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onCancel(ConfirmDialog2 confirmDialog) {
                confirmDialog.dismiss();
            }
        });

        // finish() runs here as well as in onConfirm; the dismiss in onConfirm triggers this
        // listener too.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        // Touching outside does not close it, so the user has to use the button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSize(0.9, 0.23);
    }


    /**
     * 登录即时通讯云服务器
     */
    private void loginNim() {
        // The messaging account id and token come from the account object that the login call was
        // given.
        String accid = surveyApp.getMyAccount().accid;
        String token = surveyApp.getMyAccount().token;
        LoginInfo info = new LoginInfo(accid, token);
        // Login through the NIM AuthService is asynchronous; this activity has usually finished
        // before the callback runs, and failures only show a long toast.
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback() {

            @Override
            public void onSuccess(Object o) {
                // The success result is cast to LoginInfo and passed on to onLoginInfo.
                LoginInfo loginInfo = (LoginInfo) o;
                onLoginInfo(loginInfo);
            }

            @Override
            public void onFailed(int exception) {

                // Failure toast includes the numeric code, and the exception toast includes the
                // throwable text, to help tell the causes apart.
                Toast.makeText(
                        LoginActivity.this,
                        "网易云服务器连接失败，请检查网络并退出重新登录！code_" + exception,
                        Toast.LENGTH_LONG).show();

            }

            @Override
            public void onException(Throwable throwable) {

                Toast.makeText(
                        LoginActivity.this,
                        "网易云服务器连接失败，请检查网络并退出重新登录！exception_"
                                + throwable.toString(), Toast.LENGTH_LONG)
                        .show();

            }

            public void onLoginInfo(LoginInfo loginInfo) {

            }
        });
    }
}
