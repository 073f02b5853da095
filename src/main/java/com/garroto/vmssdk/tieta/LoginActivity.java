/*
 * Logs in as soon as the screen's data is set up, using fixed platform parameters. On success it
 * clears the cached playing state, opens VideoActivity and closes itself; on failure it shows a
 * toast built from the SDK error code.
 */
package com.garroto.vmssdk.tieta;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.garroto.vmssdk.Controller.SessionController;
import com.garroto.vmssdk.Model.Session;
import com.garroto.vmssdk.R;
import com.garroto.vmssdk.listener.LoginListener;
import com.garroto.vmssdk.util.NetUtils;
import com.garroto.vmssdk.util.SDKError;

public class LoginActivity extends BaseActivity {

    private Handler handler = new Handler();

    @Override
    protected void initData() {
        login();
    }

    @Override
    protected int setRootViewId() {
        return R.layout.activity_login;
    }

    private void login() {
       showProgress(getTag());
        SessionController sessionController = new SessionController();
        //平台信息
        sessionController.setParam("203.0.113.10:9060", "system",   "YOUR_PASSWORD", "system");
        sessionController.login(new LoginListener() {
            @Override
            public void onLogin(int ret, Session session) {
                Log.i(TAG, "login_result" + ret);
                // The login result is posted to the handler, which was created with the activity,
                // so stopProgress, the toasts and the navigation run on that thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopProgress();
                        if( ret == 0){
                            preferencesUtil.clearRealPlaying(mCache);
                            Intent intent = new Intent(LoginActivity.this, VideoActivity.class);
                            startActivity(intent);
                            finish();
                            // Resets the shared NetUtils.socketIntercept value after a successful
                            // login; ChannelTreeActivity sets it to 2 after a relogin.
                            NetUtils.socketIntercept = -1;

                        }else {
                            String tip = "";
                            // Two SDK messages are replaced before display: a disabled user is
                            // shown as locked and an unknown error as a failed login; any other
                            // code shows its SDK message unchanged.
                            if("用户被禁用".equals(SDKError.getMsgByCode(ret))) {
                                tip = "用户被锁定";

                            }else if("未知错误".equals(SDKError.getMsgByCode(ret))) {
                                tip = "登录失败";
                            } else {
                                tip = SDKError.getMsgByCode(ret);
                            }
                            showShortToast(tip);
                            Log.e(TAG, "run: 登陆失败 错误码："+ret+"  "+SDKError.getMsgByCode(ret) );
                        }
                    }
                });
            }
        });
    }
}
