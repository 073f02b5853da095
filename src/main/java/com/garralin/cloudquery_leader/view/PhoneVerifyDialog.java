/*
 * Collects a verification code for the phone number saved in preferences and passes the entered
 * code to a listener. onCreate binds the views, fills the phone field from the "user" preferences
 * entry and locks it, then wires the send, cancel and OK buttons. The send button validates the
 * number, requests a code through the app's survey logic on a background thread, and posts the
 * result back to the UI thread, where success starts a 60-second countdown and failure shows the
 * error text. The OK button repeats the number checks, requires a non-blank code, passes it to the
 * listener if one is set and dismisses the dialog.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

public class PhoneVerifyDialog extends Dialog {
    private OnVerifyCodeListener listener;
    private Context context;
    private TextView titleView, cancelButton, okButton, sendCodeButton;
    private EditText phoneInput, codeInput;

    /**
     * Shared between the worker thread, which hands it to getLoginVerifyCode, and the UI runnable,
     * which shows its text on failure; it is cleared before each request so an earlier message
     * doesn't carry over.
     */
    private StringBuffer errorMessage = new StringBuffer();
    private SurveyApp app;

    public PhoneVerifyDialog(Context context) {
        super(context);
        this.context = context;

        // The application context must be a SurveyApp, or this cast throws when the dialog is
        // built.
        app = (SurveyApp) context
                .getApplicationContext();
    }

    public void setListener(OnVerifyCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Width is the display width times percent, truncated to int; the context must be an Activity
     * and percent must not be null.
     */
    public void setWidthPercent(Double percent) {
        Window localWindow = getWindow();
        Display d = ((Activity) context).getWindowManager()
                .getDefaultDisplay();// 获取屏幕宽、高度
        WindowManager.LayoutParams p = localWindow.getAttributes();
        p.width = (int) (d.getWidth() * percent); // 宽度设置为屏幕的多少
        localWindow.setAttributes(p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_check_password);

        titleView = findViewById(R.id.tv_title);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_verify_code);
        sendCodeButton = findViewById(R.id.tv_send_code);
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);

        // The field is filled before the watcher below is added, so the saved number never
        // triggers it; the send button starts blue even when no number is saved and the field
        // holds the empty default.
        phoneInput.setEnabled(false);
        String phoneNum = (String) SharedPrefrencesUtil.getData(context, "user", "phone_num", "");
        phoneInput.setText(phoneNum);
        sendCodeButton.setBackgroundResource(R.drawable.selector_blue_r22);

        // Only the background changes here; the enabled state and the checks in the click handlers
        // are separate, so a gray button can still be tapped and will show the matching toast.
        phoneInput.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim()) || !PhoneNumUtil.isMobileNO(phoneInput.getText().toString().trim())) {
                    sendCodeButton.setBackgroundResource(R.drawable.selectot_gray_r22);
                } else {
                    sendCodeButton.setBackgroundResource(R.drawable.selector_blue_r22);
                }
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不能为空！");
                    phoneInput.requestFocus();
                } else if (!PhoneNumUtil.isMobileNO(phoneInput.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不合法！");
                    phoneInput.requestFocus();
                    phoneInput.setSelection(phoneInput.getText().toString().trim().length());
                } else {
                    // Disabled before the request so repeated taps can't start parallel requests;
                    // it is enabled again by the failure runnable or by the countdown's onFinish.
                    sendCodeButton.setEnabled(false);
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            errorMessage.setLength(0);
                            // Runs on the worker thread; a true result means the code was sent,
                            // and on false the message shown to the user is whatever ends up in
                            // errorMessage.
                            boolean res = app.getSurveyLogic().getLoginVerifyCode(phoneInput.getText().toString().trim(),
                                    errorMessage);
                            // The result runnable is chosen here and both run on the UI thread,
                            // because they update the button and show toasts.
                            ThreadUtil.runOnUiThread(res ?
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showMsgInCenterLong(context, "已发送");
                                            // Counts 60 000 ms in 1 000 ms steps; onTick shows
                                            // millisUntilFinished / 1000 with integer division,
                                            // e.g. 42 500 ms left shows 42s, and the button stays
                                            // disabled until onFinish restores its label.
                                            new CountDownTimer(60 * 1000, 1000) {
                                                public void onTick(long millisUntilFinished) {
                                                    sendCodeButton.setText("已发送(" + millisUntilFinished / 1000 + "s)");
                                                }
                                                public void onFinish() {
                                                    sendCodeButton.setEnabled(true);
                                                    sendCodeButton.setText("获取验证码");
                                                }
                                            }.start();
                                        }
                                    }
                                    :
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showMsgInCenterLong(context, errorMessage.toString());
                                            sendCodeButton.setEnabled(true);
                                        }
                                    });
                        }
                    });
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These checks repeat the send button's, so the number is validated again at
                // submit time, then a blank code is refused.
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不能为空！");
                    phoneInput.requestFocus();
                } else if (!PhoneNumUtil.isMobileNO(phoneInput.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "手机号码不合法！");
                    phoneInput.requestFocus();
                    phoneInput.setSelection(phoneInput.getText().toString().trim().length());
                } else if (codeInput.getText().toString().trim().equals("")) {
                    ToastUtil.showMsg(context, "验证码不能为空");
                    codeInput.requestFocus();
                } else {
                    // The code is not checked against anything here; the listener receives the
                    // trimmed text, and the dialog closes whether or not a listener was set.
                    if (listener != null) {
                        listener.onVerifyCodeEntered(codeInput.getText().toString().trim());
                    }
                    dismiss();
                }
            }
        });
    }

    // 返回输入的验证码
    public interface OnVerifyCodeListener {
        void onVerifyCodeEntered(String verifyCode);
    }
}
