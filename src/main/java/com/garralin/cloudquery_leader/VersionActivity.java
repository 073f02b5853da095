/*
 * Shows the app's icon, name and current version together with the latest release details, and
 * lets the user start an update. The current version comes from the installed version name and the
 * latest from the ApkInfo held by SurveyApp; both are parsed as doubles and compared numerically.
 * A tap on the check row goes through checkAndUpdate and installUpdate, which on Android 8.0 and
 * later may first send the user to the unknown-sources settings page with request code 202.
 * onActivityResult then resumes with downloadUpdate when that page returns.
 */
package com.garralin.cloudquery_leader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.AppInfoUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;

public class VersionActivity extends BaseActivity {

    private TextView appName;
    private ImageView appIcon;
    private TextView versionNameText;
    private TextView updateTimeText;
    private TextView newContentText;
    private View checkUpdateView;
    private double currentVersion;// 当前版本号
    /**
     * Stays 0.0 when SurveyApp has no version string, so checkAndUpdate then reports the app as up
     * to date.
     */
    private double latestVersion;// 最新版本号
    private PubDef.ApkInfo apkInfo;
    /**
     * Passed to getApkVersion when the stored release info is read; its content is not read back
     * here.
     */
    private StringBuffer errorMessage=new StringBuffer();
    private SurveyApp app;
    private TextView permissionView;

    /**
     * 检测更新
     */
    private void checkAndUpdate() {
        // Strict comparison: for current 1.2 and latest 1.3 the install path starts, while equal
        // values show the up-to-date toast.
        if (latestVersion > currentVersion) {
            // 开始下载安装包
            installUpdate();
            UpdateApkUtil.setOnUpdateApkListener(null);
        } else {
            ToastUtil.showMsg(VersionActivity.this, "当前已是最新版本...");
        }
    }


    /**
     * 下载更新
     */
    private void downloadUpdate() {
        // Hands the download off to UpdateApkUtil, passing the activity and the application
        // object.
        UpdateApkUtil.processVersion(this,app);

    }


    /**
     * 初始化UI
     */
    private void initUI() {
        // app图标
        appIcon = (ImageView) findViewById(R.id.activity_version_app_iv);
        // app名称
        appName = (TextView) findViewById(R.id.activity_version_app_name);
        // 版本编号
        versionNameText = (TextView) findViewById(R.id.activity_vetsion_name);
        // 更新时间
        updateTimeText = (TextView) findViewById(R.id.activity_version_time);
        // 更新内容
        newContentText = (TextView) findViewById(R.id.activity_version_new);
        //检测更新
        checkUpdateView =  findViewById(R.id.activity_version_checkupdate);
        //查看权限
        permissionView = (TextView) findViewById(R.id.permission);
        //是否有新版本
        LinearLayout tv_new_asdf = (LinearLayout)findViewById(R.id.ll_detection_update);

        try {
            appIcon.setImageDrawable(AppInfoUtil.getAppIcon(this));
        } catch (Exception e) {
            LogUtils.e("VersionActivity", "获取App图标失败！---" + e.getMessage());
            // Any failure reading the icon falls back to the launcher drawable so the header is
            // not blank.
            appIcon.setImageResource(R.drawable.ic_launcher);
        }

        try {
            appName.setText(AppInfoUtil.getAppName(this));
        } catch (Exception e) {
            LogUtils.e("VersionActivity", "获取App名称失败！---" + e.getMessage());
            appName.setText("");
        }

        checkUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline logins cannot update, so the check stops with a toast before versions
                // are compared.
                if (!app.isOnlineLogin()){
                    ToastUtil.showMsg(VersionActivity.this,"离线登录状态，不支持使用该功能!");
                    return;
                }
                checkAndUpdate();
            }
        });

        // Runs after app is set in onCreate; the parsed value is shown through Double's text form,
        // so a version name of 2 displays as 2.0.
        currentVersion = Double.parseDouble(UpdateApkUtil.getVersionName(this));
        versionNameText.setText("当前版本："+currentVersion);

        if (app.getApkInfo() != null && app.getApkInfo().version != null) {
            latestVersion = Double.parseDouble(app.getApkInfo().version);
            // The new-version row is visible only when the latest version is strictly greater than
            // the installed one.
            tv_new_asdf.setVisibility(latestVersion > currentVersion ? View.VISIBLE : View.GONE);
        }

        apkInfo=new PubDef.ApkInfo();

        //从数据库读取版本信息
        if (UserDbManager.getInstance(m_Activity).getApkVersion(apkInfo,errorMessage)) {
            updateTimeText.setText("更新时间：" + apkInfo.createTime);
            newContentText.setText("更新内容：\n" + apkInfo.log);
        }

        permissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_Activity, WebActivity.class));
            }
        });

    }

    /**
     * 跳转到安装未知来源页面
     */
    @SuppressLint("NewApi")
    private void openUnknownSourceSettings() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        //注意这个是8.0新api

        startActivityForResult(
                new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI),
                202);
    }

    /**
     * 安装：8.0及以上无安装权限时先跳转授权
     */
    public void installUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                // Without permission the download waits for the result of the settings page,
                // handled in onActivityResult.
                openUnknownSourceSettings();
            } else {
                downloadUpdate();
            }
        } else {
            downloadUpdate();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings resumes downloading only when install permission is now granted.
        if (resultCode == RESULT_OK || (requestCode == 202 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getPackageManager().canRequestPackageInstalls())) {
            switch (requestCode) {
                //从未知来源安装设置页返回
                case 202:
                    downloadUpdate();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        setTitle("版本信息");
        // Must precede initUI, which reads the application's ApkInfo and, on each tap, its login
        // state.
        app=(SurveyApp)getApplication();

        initUI();
    }
}
