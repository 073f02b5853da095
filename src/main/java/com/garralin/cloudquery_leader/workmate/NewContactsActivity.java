/*
 * Shows the friend requests handed over by the starting screen and lets the user open, accept or
 * delete each one. The list arrives as a Serializable extra and is bound to a FriendRequestAdapter
 * once. Each accept or delete checks online login and network, then calls the survey logic on a
 * new thread. The result goes back to the main thread as a message code for mHandler, which closes
 * the progress dialog and refreshes the adapter. On the way back, the screen returns an
 * "is_refresh" flag to its caller.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.workmate.adapter.FriendRequestAdapter;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友（收到的朋友请求）
 */
public class NewContactsActivity extends Activity {
    /**
     * Gets its layout manager in initUI, which must run before setRecyclerView attaches the
     * adapter.
     */
    private RecyclerView recyclerView;
    private FriendRequestAdapter friReqAdapter;
    /**
     * Shared by the adapter, the item callbacks, the worker threads and mHandler; items are
     * changed in place, so the adapter sees the changes when notified.
     */
    private List<Personal> reqPersonalList;
    private View title_back;
    private SurveyApp app;
    public static final String BUNDLE_LIST = "BUNDLE_LIST";
    public static final String BUNDLE_POSITION = "BUNDLE_POSITION";
    /**
     * Passed to every server call so failures can fill in a reason, which the failure toasts then
     * append to their text.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Created on first use and reused for every request, with only its title changed.
     */
    private ProgressDialog progressDialog;
    /**
     * Message codes sent from worker threads to mHandler; each pair is one success and one
     * failure.
     */
    private static final int GET_NEW_FRIEND_SUCCESS = 1;
    private static final int GET_NEW_FRIEND_FAIL = 2;
    private static final int UPDATE_STATE_SUCCESS = 3;
    private static final int UPDATE_STATE_FAIl = 4;
    private static final int DELETE_SUCCESS = 5;
    private static final int DELETE_FAIL = 6;
    private Context mContext;
    /**
     * Becomes true only after a successful accept or delete; onBackPressed sends it back so the
     * caller knows whether to reload.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_contacts);
        mContext = this;
        app = (SurveyApp) getApplication();
        // Registered here and removed in onDestroy, so the collector holds this activity only
        // while it exists.
        ActivityCollector.addActivity(this);
        initUI();
        initClick();
        // Assumes the activity was launched through start(); with no extras, getExtras returns
        // null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        reqPersonalList = (List<Personal>) bundle.getSerializable(BUNDLE_LIST);
        setRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    private void initClick() {
        // The title back button always reports is_refresh as true, while the system back key
        // reports the real isRefresh value.
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("is_refresh", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Context must be an Activity, because the cast is needed for startActivityForResult; request
     * code 10 is what the caller matches when this screen finishes. The list must really be
     * Serializable, or the cast fails at runtime.
     */
    public static void start(Context context, List<Personal> reqPersonalList) {
        Intent intent = new Intent(context, NewContactsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_LIST, (Serializable) reqPersonalList);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 10);
    }

    private void getData() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        reqPersonalList = new ArrayList<>();
        if (progressDialog == null)
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        progressDialog.setTitle("正在获取好友请求");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (app.getSurveyLogic().getWaitApplyFriendListFromServer(reqPersonalList, strErr)) {
                    mHandler.sendEmptyMessage(GET_NEW_FRIEND_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(GET_NEW_FRIEND_FAIL);
                }
            }
        }).start();

    }

    private void initUI() {
        title_back = findViewById(R.id.title_back);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Built on the main thread with the activity, so handleMessage runs there and can touch the
     * progress dialog and the adapter. Worker threads must only post codes here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_NEW_FRIEND_SUCCESS:
                    setRecyclerView();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case GET_NEW_FRIEND_FAIL:
                // An accept failure shares this branch, so it shows the same "添加失败！" prefix as a
                // failed fetch.
                case UPDATE_STATE_FAIl:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "添加失败！" + strErr.toString());
                    break;
                // The dialog is closed only when it is showing; both branches still refresh the
                // adapter and set isRefresh. The accepted item's status was already set to 1 on
                // the worker thread before this message.
                case UPDATE_STATE_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        friReqAdapter.notifyDataSetChanged();
                        isRefresh = true;
                    } else {
                        friReqAdapter.notifyDataSetChanged();
                        isRefresh = true;
                    }
                    break;
                // The item at msg.arg1 is removed from reqPersonalList here, so
                // notifyDataSetChanged shows the list without it.
                case DELETE_SUCCESS:
                    reqPersonalList.remove(msg.arg1);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        friReqAdapter.notifyDataSetChanged();
                        isRefresh = true;
                    } else {
                        friReqAdapter.notifyDataSetChanged();
                        isRefresh = true;
                    }
                    break;
                case DELETE_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "删除失败！" + strErr.toString());
                    break;
            }
        }
    };

    /**
     * Builds a new adapter over the current reqPersonalList and sets the listeners, so replacing
     * the list needs another call here.
     */
    private void setRecyclerView() {
        friReqAdapter = new FriendRequestAdapter(mContext, reqPersonalList);
        friReqAdapter.setOnItemClickListener(new FriendRequestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The second argument is derived from the request's status. For example, status 1
                // gives 2, and any other status such as 0 gives 1. The last argument is always 2.
                PersonalDetailActivity.start(mContext, reqPersonalList.get(position), reqPersonalList.get(position).getFriendApplyStatus() == 1 ? 2 : 1, 2);
            }

            @Override
            public void onAccept(View view, final int position) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (progressDialog == null)
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                progressDialog.setTitle("请稍等");
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The empty string and true go straight to the server call. Only on
                        // success is the local item marked with status 1, so a failure leaves the
                        // row unchanged.
                        if (app.getSurveyLogic().isAgreeFriendApplyToServer(reqPersonalList.get(position).getFriendConnectId(), "", true, strErr)) {
                            reqPersonalList.get(position).setFriendApplyStatus(1);
                            mHandler.sendEmptyMessage(UPDATE_STATE_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(UPDATE_STATE_FAIl);
                        }
                    }
                }).start();
            }

            @Override
            public void onRefuse(View view, int position) {

            }

            // Nothing is sent until the user confirms in the dialog; the negative button only
            // closes it.
            @Override
            public void onDelete(View view, final int position) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                showConfirmDlg("是否确定删除", new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        if (progressDialog == null)
                            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                        progressDialog.setTitle("请稍等");
                        progressDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The position captured at click time is read again on the worker
                                // thread, so the list must not shift before the call returns.
                                if (app.getSurveyLogic().ignoreAppleFriend(reqPersonalList.get(position).getFriendConnectId(), strErr)) {
                                    // The position goes in arg1 because sendEmptyMessage cannot
                                    // carry it; the DELETE_SUCCESS branch reads it back.
                                    mHandler.obtainMessage(DELETE_SUCCESS, position, 0).sendToTarget();
                                } else {
                                    mHandler.sendEmptyMessage(DELETE_FAIL);
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onNegativeClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        recyclerView.setAdapter(friReqAdapter);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("is_refresh", isRefresh);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows a two-button confirm dialog with the given title and labels "否" and "是". setSize is
     * called after show with width and height fractions of 0.85 and 0.22.
     */
    private void showConfirmDlg(String title, ConfirmDialog.ConfirmDialogListener dlgListener) {
        ConfirmDialog cfmDialog = new ConfirmDialog(mContext, null, title, 2);
        cfmDialog.setListener(dlgListener);
        cfmDialog.setButtonTexts("否", "是");
        cfmDialog.show();
        cfmDialog.setSize(0.85, 0.22);
    }
}
