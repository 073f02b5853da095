package com.mitavan.zxjg.common.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fa.l_2;

import event.AppEvent;
import app.util.PermissionUtils2;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // p is called only when j returns false for this activity, so a repeated onCreate does not
        // call it twice.
        if (!fa.c_2.c().j(this)) {
            fa.c_2.c().p(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, and only when j reports this activity.
        if (fa.c_2.c().j(this)) {
            fa.c_2.c().r(this);
        }
        super.onDestroy();
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    @l_2
    public void onEvent(AppEvent event) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 回调权限处理结果
        PermissionUtils2.getInstance().onRequestResult(this, requestCode, permissions, grantResults);
    }

}
