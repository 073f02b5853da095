/*
 * Base activity that registers itself with the default EventBus in onCreate and unregisters in
 * onDestroy, with isRegistered guards against registering or unregistering twice. The empty
 * AppEvent handler gives EventBus at least one @Subscribe method, which it needs in order to
 * register the class. Permission results are passed on to the PermissionUtils2 singleton after the
 * framework's handling.
 */
package com.mitavan.zxjg.common.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import event.AppEvent;
import app.util.PermissionUtils2;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(AppEvent event) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 回调权限处理结果
        PermissionUtils2.getInstance().onRequestResult(this, requestCode, permissions, grantResults);
    }

}
