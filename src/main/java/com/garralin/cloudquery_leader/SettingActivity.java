/*
 * Builds the settings screen: onCreate sets the layout and initView looks up each row, paints the
 * toggle images from their stored state and binds click handlers that open other screens or flip
 * settings. Settings live in three places: Common.IS_LOCATE_BY_CELL plus the "user" preferences
 * file, the auto-backup flag on the inherited app object, and the "tbStatusSync" string in
 * SharedPrefUtil. Each toggle handler writes its value first and redraws after. The logout text
 * opens a popup that is built once; its unregister button asks for confirmation, runs the
 * unregister call on a worker thread and, on success, clears the stored login data and sessions
 * before opening LoginActivity.
 */
package com.garralin.cloudquery_leader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskLoadHbActivity;
import com.garralin.cloudquery_leader.help.HelpActivity;
import com.garralin.cloudquery_leader.repository.RepositoryActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.QrCodeDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public class SettingActivity extends BaseActivity {
    /**
     * Built together with logoutPopupView on the first showPopupWindow call and reused afterwards,
     * so the listeners inside the popup are bound only once.
     */
    private PopupWindow logoutPopup;
    private View logoutPopupView;
    private LinearLayout modifyPwdItem, modifyPwdDivider;
    private View manualItem;
    private ImageView indoorLocToggle;
    private View versionItem;
    private View qrItem;
    private View taskSettingItem;
    private View helpItem;
    private View loginItem;
    private View gallerySyncItem;
    private View syncTaskItem;
    private View dataLoadItem;
    private View dataLoadDivider;
    private View personInfoItem;
    private ImageView autoBackupToggle;
    private ImageView statusSyncToggle;
    private TextView logoutText;
    private Button logoffButton;

    private View logoutBackView;
    private Button unregisterButton;
    /**
     * Written by the worker thread in the unregister flow and read by the UI-thread callback that
     * thread posts when it finishes.
     */
    private boolean unregisterSuccess;
    /**
     * Passed to unregister, and its text is appended to the failure toast.
     */
    private StringBuffer errorMessage = new StringBuffer();

    /**
     * Looks up the views, matches toggles and visibility to the current state, then binds every
     * handler. It must run after setContentView in onCreate, or the lookups find nothing.
     */
    private void initView() {
        dataLoadItem = findViewById(R.id.user_data_load);
        dataLoadDivider = findViewById(R.id.divider_data_load);
        taskSettingItem = findViewById(R.id.user_task_setting);
        manualItem = findViewById(R.id.user_manual);
        indoorLocToggle = (ImageView) findViewById(R.id.user_indoorloc_toggle);
        gallerySyncItem = findViewById(R.id.activity_setting_gallery_sync);
        syncTaskItem = findViewById(R.id.activity_setting_sync_task);
        loginItem = findViewById(R.id.activity_setting_login);

        personInfoItem = findViewById(R.id.user_personinfo);
        versionItem = findViewById(R.id.user_version);
        qrItem = findViewById(R.id.user_QR);
        helpItem = findViewById(R.id.user_help);
        autoBackupToggle = (ImageView) findViewById(R.id.user_backup_switch);
        logoffButton = (Button) findViewById(R.id.user_logoff);
        logoutText = (TextView) findViewById(R.id.tv_logout);
        modifyPwdItem = (LinearLayout) findViewById(R.id.user_modifypwd);
        modifyPwdDivider = (LinearLayout) findViewById(R.id.user_modifypwd_divider);
        statusSyncToggle = (ImageView) findViewById(R.id.status_sync_toggle);

        // Toggle images are painted from stored state before any listener exists, so the screen
        // opens showing the current values.
        refreshAutoBackupToggle();
        refreshLocateByCellToggle(Common.IS_LOCATE_BY_CELL);

        // Only the role id "10007" hides the data load row and its divider; any other value,
        // including null, shows them.
        if ("10007".equals(app.getRoleId())) {
            dataLoadItem.setVisibility(View.GONE);
            dataLoadDivider.setVisibility(View.GONE);
        } else {
            dataLoadItem.setVisibility(View.VISIBLE);
            dataLoadDivider.setVisibility(View.VISIBLE);
        }

        dataLoadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A task group list that CollectionUtil judges non-empty opens
                // DailyTaskLoadHbActivity; otherwise DailyTaskLoadActivity opens.
                if(CollectionUtil.isNotEmpty(AllConfigTaskInfoHelper.getHelper().getAllTaskGroup())){
                    startActivity(new Intent(mContext, DailyTaskLoadHbActivity.class));
                }else{
                    startActivity(new Intent(mContext, DailyTaskLoadActivity.class));
                }
            }
        });

        taskSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, TaskVisibleSettingActivity.class));
            }
        });
        manualItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, RepositoryActivity.class));

            }
        });

        indoorLocToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the process-wide flag, saves it in file "user" under key "isLocByCell",
                // then redraws from the flag, so the image matches the value just saved.
                boolean isLocByCell = Common.IS_LOCATE_BY_CELL;
                isLocByCell = !isLocByCell;
                Common.IS_LOCATE_BY_CELL = isLocByCell;
                SharedPrefrencesUtil.saveData(mContext, "user", "isLocByCell", isLocByCell);
                refreshLocateByCellToggle(Common.IS_LOCATE_BY_CELL);
            }
        });

        gallerySyncItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery sync and login rows open the same SyncActivity and differ only in
                // the int they pass: 1 here and 2 for the login row.
                SyncActivity.launch(mContext, 1);
            }
        });
        syncTaskItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row only shows a toast and opens nothing.
                ToastUtil.showMsg(mContext,"暂未上线，敬请期待！");
            }
        });
        loginItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncActivity.launch(mContext, 2);
            }
        });

        modifyPwdItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordActivity.startWithReset(SettingActivity.this, false, true);
            }
        });

        personInfoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_Activity, PersonInfoActivity.class));
            }
        });

        versionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_Activity, VersionActivity.class));
            }
        });

        qrItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online-login and network checks apply only when app holds no QR code with a
                // buffer. With a cached buffer the dialog opens even offline.
                if (app.getRQCode() == null || app.getRQCode().buf == null) {
                    if (!app.isOnlineLogin()) {
                        ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                        return;
                    }
                    if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                        ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                }
                new QrCodeDialog(m_Activity, app).show();
            }
        });

        helpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_Activity, HelpActivity.class));
            }
        });

        autoBackupToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the app object, so the image is redrawn by reading the flag
                // back rather than from a local value.
                app.setAutoBackup(!app.isAutoBackup());
                refreshAutoBackupToggle();
            }
        });

        logoffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoff();
            }
        });
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });

        statusSyncToggle.setOnClickListener(view -> toggleStatusSync(view));
        // Only the stored value "3" shows the on image at startup; any other value leaves the
        // image the layout defines.
        if(SharedPrefUtil.getString("tbStatusSync").equals("3")){
            statusSyncToggle.setImageResource(R.drawable.toggle_on);
        }
    }

    /**
     * Asks for confirmation; on yes it closes this screen and then every activity
     * ActivityCollector tracks. Unlike the unregister flow, it clears no stored login data.
     */
    private void logoff() {
        ConfirmDialog dialog = new ConfirmDialog(m_Activity, null, "确定退出吗？",
                2);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onPositiveClick(ConfirmDialog confirmDialog) {
                dialog.dismiss();
                finish();
                ActivityCollector.finishAll();
            }

            @Override
            public void onNegativeClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * Switches the stored "tbStatusSync" between "3" (on image) and "1" (off image). Any value
     * other than "3" counts as off and becomes "3". The image and the stored value always change
     * together.
     */
    private void toggleStatusSync(View view) {
        if(SharedPrefUtil.getString("tbStatusSync").equals("3")){
            statusSyncToggle.setImageResource(R.drawable.toggle_off);
            SharedPrefUtil.putString("tbStatusSync","1");
        }
        else {
            statusSyncToggle.setImageResource(R.drawable.toggle_on);
            SharedPrefUtil.putString("tbStatusSync","3");
        }
    }

    /**
     * Used both at startup and by the click handler, so the same flag always draws the same image.
     */
    private void refreshLocateByCellToggle(boolean isLocByCell) {
        indoorLocToggle.setImageResource(isLocByCell ? R.drawable.toggle_on : R.drawable.toggle_off);
    }

    private void refreshAutoBackupToggle() {
        autoBackupToggle.setImageResource(app.isAutoBackup() ? R.drawable.toggle_on
                : R.drawable.toggle_off);
    }

    /**
     * Builds the popup on first use, or again if either the view or the window is missing, and
     * shows it full size at the top-left of the anchor's window. Later calls only show the
     * existing popup again.
     */
    private void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        if (logoutPopupView == null || logoutPopup == null) {
            logoutPopupView = LayoutInflater.from(mContext).inflate(R.layout.layout_logout,
                    null);
            unregisterButton = (Button) logoutPopupView.findViewById(R.id.btn_unregister);
            logoutBackView = logoutPopupView.findViewById(R.id.logout_back);
            logoutBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    logoutPopup.dismiss();
                }
            });
            unregisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ConfirmDialog dialog = new ConfirmDialog(mContext, null,
                            "请再次确认是否注销账号", 2);
                    dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                            // The inherited progressDialog is created once and reused for later
                            // attempts.
                            if (progressDialog == null) {
                                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                            }
                            progressDialog.show();
                            // unregister runs off the UI thread. Its result comes back through the
                            // unregisterSuccess field and errorMessage, which the UI-thread
                            // callback posted afterwards reads.
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    unregisterSuccess = app.getSurveyLogic().unregister(errorMessage);
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The progress dialog is closed first in both
                                            // outcomes.
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (unregisterSuccess) {
                                                ToastUtil.showMsgInCenterLong(mContext, "注销成功");
                                                // Blanks the saved login name, password, phone and
                                                // token in the "user" file. commit writes
                                                // synchronously, so these values are gone before the
                                                // teardown below runs.
                                                SharedPreferences settings = mContext.getSharedPreferences(
                                                        "user",
                                                        Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = settings.edit();
                                                editor.putString("loginname", "");
                                                editor.putString("password", "");
                                                editor.putString("login_tel", "");
                                                editor.putString("login_token", "");
                                                // 提交修改
                                                editor.commit();
                                                SharedPrefrencesUtil.saveData(mContext,
                                                        "task_layer_filename", "task_layer_key", "");
                                                // Teardown order: cached task config, all tracked
                                                // activities, the database manager, sessions,
                                                // request sending, the push alias of the current
                                                // user id, then the NIM logout. LoginActivity starts
                                                // last, so finishAll does not close it.
                                                AllConfigTaskInfoHelper.clear();
                                                ActivityCollector.finishAll();
                                                app.clearDbManager();
                                                app.getSurveyLogic().clearSessions();
                                                app.setCanContinueSendRequest(false);
                                                app.unBindGetuiAlias(app.getUserID());
                                                app.setNeedBindAlias(true);
                                                NIMClient.getService(AuthService.class).logout();
                                                final Intent intent = new Intent(mContext, LoginActivity.class);
                                                mContext.startActivity(intent);
                                            } else {
                                                // On failure the popup stays open, and the error
                                                // text from unregister is appended to the message.
                                                ToastUtil.showMsgInCenterLong(mContext, "注销失败"
                                                        + errorMessage.toString());
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onNegativeClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    dialog.setSize(0.85, 0.22);

                }
            });
            // Full screen in both directions. The trailing true makes the window focusable, so it
            // takes key events while shown.
            logoutPopup = new PopupWindow(logoutPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        logoutPopup.setFocusable(true);
        logoutPopup.setOutsideTouchable(true);
        logoutPopup.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle("个性化设置");
        initView();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
