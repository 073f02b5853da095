package com.garroto.vmssdk.tieta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.garroto.vmssdk.Controller.SessionController;
import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.util.ACache;
import com.garroto.vmssdk.util.PreferencesUtil;

import java.util.ArrayList;

/**
 * Base of the video SDK's screens: sets the layout the subclass names, then lets it fill the
 * screen in initData; holds the cache of channels being played and the progress dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final String TAG = "VMSSDK";
    protected ACache mCache;
    protected PreferencesUtil preferencesUtil;
    /**
     * The channels in the players, as the real-play cache keeps them.
     */
    protected ArrayList<Channel> tempList;
    protected boolean isRelogin;
    private ProgressDialog progressDialog;
    /**
     * The SDK broadcasts a lost platform connection (NotifyUtils); the screen on top is told.
     */
    private final BroadcastReceiver socketInterceptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveSocketTimeOut();
        }
    };

    protected abstract int setRootViewId();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCache = ACache.get(this);
        preferencesUtil = new PreferencesUtil(this);
        setContentView(setRootViewId());
        initData();
        IntentFilter filter = new IntentFilter("com.garroto.vmssdk.socketintercept");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(socketInterceptReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, socketInterceptReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(socketInterceptReceiver);
        stopProgress();
        super.onDestroy();
    }

    /**
     * The connection to the video platform was lost; a screen that can log in again says so.
     */
    protected void onReceiveSocketTimeOut() {
    }

    /**
     * Starts the SDK's notification service for this app (once).
     */
    public static void registerNotify(Context context) {
        SessionController.registerNotify(context);
    }

    public Activity getActivity() {
        return this;
    }

    public String getTag() {
        return TAG;
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSnackBar(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void stopProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isStringNull(TextView textView) {
        return TextUtils.isEmpty(textView.getText().toString().trim());
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
