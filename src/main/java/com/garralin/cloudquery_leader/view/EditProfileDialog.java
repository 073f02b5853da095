/*
 * Dialog for editing the user's real name, phone number or both, chosen by the two show flags
 * passed to the constructor. Changing the phone needs a verification code. The send-code button
 * checks the number, asks for a code on a worker thread, then runs a 60-second countdown. The
 * confirm button checks the visible fields, sends the updates on a worker thread, and saves the
 * ones that worked to the "user" preferences on the UI thread. Cancel clears stored credentials
 * and local state, logs out of the services, finishes all activities and opens the login screen.
 * Both worker tasks report failures through the shared errorMsg buffer.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.LoginActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public class EditProfileDialog  extends Dialog {
    private EditText rnameEdit,phoneEdit,verifyCodeEdit;
    private TextView sendCodeView,cancelView,confirmView;
    private View rnameRow,phoneRow;
    // 用于接收接口返回的错误信息
    private StringBuffer errorMsg = new StringBuffer();
    private ProgressDialog progressDialog;
    /**
     * Both flags start true so that a hidden section, whose update never runs, counts as a success
     * when the confirm result decides whether to close.
     */
    private boolean nameUpdated = true;
    private boolean phoneUpdated = true;
    /**
     * Must be an Activity when setWidthRatio is called, because that method casts it to read the
     * display size.
     */
    private Context context;
    private SurveyApp app;
    private boolean showRname,showPhone;

    public EditProfileDialog(Context context,SurveyApp app,boolean showRname,boolean showPhone) {
        super(context);
        this.context = context;
        this.app = app;
        this.showRname = showRname;
        this.showPhone = showPhone;
    }
    /**
     * Sizes the window width as a fraction of the display width, e.g. 1080 px times 0.8 gives 864
     * px; the height keeps the layout's value.
     */
    public void setWidthRatio(Double widthRatio) {
        Window window = this.getWindow();
        Display display = ((Activity)this.context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = (int)(display.getWidth() * widthRatio);
        window.setAttributes(wlp);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_rname_phone);
        rnameRow = findViewById(R.id.view_rname);
        phoneRow = findViewById(R.id.view_phone);
        rnameEdit = findViewById(R.id.et_rname);
        phoneEdit = findViewById(R.id.et_phone);
        verifyCodeEdit = findViewById(R.id.et_verify_code);
        sendCodeView = findViewById(R.id.tv_send_code);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);


        // Checks the name field as a whole. It builds the text that would result from the edit and
        // accepts the typed input only if that full text matches the pattern; otherwise it drops
        // the input.
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions arrive with an empty source, and returning "" lets them go through
                // unchanged.
                if (TextUtils.isEmpty(source)) {
                    return "";
                }
                // For example, with dest "ab", dstart and dend both 1, and source "x", the text
                // checked is "axb".
                String content = dest.subSequence(0, dstart).toString() + source + dest.subSequence(dend, dest.length());
                boolean match = Common.CHINESE_XINJIANG_PATTERN.matcher(content).matches();
                if (match) {
                    return source;
                }
                return "";
            }
        };
        InputFilter[] inputFilters = new InputFilter[]{emojiFilter};
        rnameEdit.setFilters(inputFilters);
        // Hidden rows use GONE so they take no space. The click handlers also check the same
        // flags, so a hidden section is never validated or sent.
        if(showRname){
            rnameRow.setVisibility(View.VISIBLE);
        }else{
            rnameRow.setVisibility(View.GONE);
        }
        if(showPhone){
            phoneRow.setVisibility(View.VISIBLE);
        }else {
            phoneRow.setVisibility(View.GONE);
        }
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a visible phone row there is no number to send a code to, so the tap is
                // ignored.
                if (!showPhone){
                    return;
                }
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不能为空！");
                    phoneEdit.requestFocus();
                    return;
                }
                if (!PhoneNumUtil.isMobileNO(phoneEdit.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不合法！");
                    phoneEdit.requestFocus();
                    phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
                    return;
                }
                // The button stays disabled while the request runs. It is enabled again only when
                // the request fails or the countdown ends, which blocks repeated requests.
                sendCodeView.setEnabled(false);
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // errorMsg is shared with the confirm task, so it is emptied before each
                        // call to hold only this call's failure text.
                        errorMsg.setLength(0);
                        // The network call runs off the UI thread. Its result is shown through
                        // runOnUiThread because views may only be touched on the UI thread.
                        if (!app.getSurveyLogic().getChangeNumVerifyCode(phoneEdit.getText().toString().trim(), errorMsg)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                public void run() {
                                    ToastUtil.showMsgInCenterLong(context, errorMsg.toString());
                                    sendCodeView.setEnabled(true);
                                }
                            });
                        } else {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                public void run() {
                                    ToastUtil.showMsgInCenterLong(context, "已发送");
                                    // Ticks once per second for 60 s. The label shows whole
                                    // seconds left by integer division, e.g. 59990 ms shows "59s".
                                    new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            sendCodeView.setText("已发送(" + millisUntilFinished / 1000 + "s)");
                                        }

                                        @Override
                                        public void onFinish() {
                                            sendCodeView.setEnabled(true);
                                            sendCodeView.setText("获取验证码");
                                        }
                                    }.start();
                                }
                            });

                        }
                    }
                });
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel logs the user out instead of only closing the dialog. The following steps
                // wipe session data and then open the login screen.
                dismiss();
                SharedPreferences.Editor editor = context.getSharedPreferences("user",
                        Context.MODE_PRIVATE).edit();
                editor.putString("password", "");
                editor.putString("login_token", "");
                // commit writes synchronously, so the emptied password and token are stored before
                // the rest of the logout runs.
                editor.commit();
                SharedPrefrencesUtil.saveData(context,"task_layer_filename","task_layer_key","");
                // 清理掉缓存中的信息
                AllConfigTaskInfoHelper.clear();
                // 退出登录
                ActivityCollector.finishAll();
                // 清理掉数据库
                app.clearDbManager();

                // Sessions are cleared and further requests are stopped so that no background call
                // runs with the old login.
                app.getSurveyLogic().clearSessions();
                app.setCanContinueSendRequest(false);
                // 解绑个推
                app.unBindGetuiAlias(app.getUserID());
                // Makes the next login bind the push alias again after the unbind above.
                app.setNeedBindAlias(true);
                // 注销云信
                NIMClient.getService(AuthService.class).logout();
                // This starts the login screen after finishAll has closed the activities in the
                // collector.
                Intent intent = new Intent(context,LoginActivity.class);
                context.startActivity(intent);
            }
        });
        phoneEdit.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Changes only the send button's look, gray for an empty or invalid number and
                // blue otherwise. Whether a tap is accepted is still checked in the click handler.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                        || (!PhoneNumUtil.isMobileNO(phoneEdit.getText().toString()
                        .trim()))) {
                    sendCodeView.setBackgroundResource(R.drawable.selectot_gray_r22);
                } else {
                    sendCodeView.setBackgroundResource(R.drawable.selector_blue_r22);
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order, name, phone empty, phone valid, code empty, and only
                // the first failure is shown and focused on each tap.
                if (showRname && TextUtils.isEmpty(rnameEdit.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "姓名不能为空！");
                    rnameEdit.requestFocus();
                } else if(showPhone && TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
                    ToastUtil.showMsg(context, "手机号码不能为空！");
                    phoneEdit.requestFocus();
                }else if (showPhone && !PhoneNumUtil.isMobileNO(phoneEdit.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不合法！");
                    phoneEdit.requestFocus();
                    phoneEdit.setSelection(phoneEdit.getText().toString().trim()
                            .length());
                }else if(showPhone && verifyCodeEdit.getText().toString().trim().equals("")){
                    ToastUtil.showMsg(context, "验证码不能为空");
                    verifyCodeEdit.requestFocus();
                }else {
                    // Created on the first confirm and reused on later ones.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                        Common.SetProgressDialog(progressDialog, 0);
                    }
                    progressDialog.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        public void run() {
                            errorMsg.setLength(0);
                            // Both updates run one after the other on the same worker thread and
                            // may both write into errorMsg, so a toast can carry text from either
                            // call.
                            if (showRname) {
                                // The user id comes from the "user" preferences, with "" as the
                                // fallback when none is stored.
                                nameUpdated = app.getSurveyLogic().updateRname((String) SharedPrefrencesUtil.getData(context,"user","userId",""),
                                        rnameEdit.getText().toString().trim(), errorMsg);
                            }
                            if (showPhone) {
                                phoneUpdated = app.getSurveyLogic().updatePhoneNum(phoneEdit.getText().toString().trim(), verifyCodeEdit.getText().toString().trim(), errorMsg);
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Each success is saved locally on its own. If only one update
                                    // worked, that value is still saved even though the dialog
                                    // stays open with an error toast.
                                    progressDialog.dismiss();
                                    if(showRname && nameUpdated){
                                        SharedPrefrencesUtil.saveData(context,"user","rname",rnameEdit
                                                .getText().toString().trim());
                                    }
                                    if(showPhone && phoneUpdated){
                                        SharedPrefrencesUtil.saveData(context,"user","phone_num",phoneEdit.getText()
                                                .toString().trim());
                                    }
                                    // The dialog closes only when every shown update succeeded;
                                    // hidden sections count as successes because their flags stay
                                    // true.
                                    if (nameUpdated && phoneUpdated) {
                                        dismiss();
                                    } else {
                                        Toast.makeText(context,"修改信息失败： " + errorMsg,Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
