/*
 * Runs a two-step password recovery by phone and SMS code, or, in reset mode, a direct password
 * change for a logged-in user. In recovery, a valid phone number enables the get-code link.
 * Tapping the link starts a background SMS request and a 60-second countdown. Verifying the code
 * then swaps to the new-password layout, which is validated locally before the save runs on a
 * worker thread. Every worker posts its result to the main-thread handler, which updates the UI.
 * After a successful save, the handler clears the session and opens the login screen.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public class ForgetPasswordActivity extends BaseActivity {
    /**
     * Counts countdown ticks. It is reset to 0 on each code request, and the label shows
     * totalSeconds minus this value, so it reads 60, then 59 after one second.
     */
    private int elapsedSeconds = 0;
    private int totalSeconds= 60;

    private LinearLayout modifyPwdLayout;
    private LinearLayout forgetPwdLayout;

    private EditText userNameEdit;
    private EditText phoneEdit;
    private EditText codeEdit;

    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private EditText pwdTipEdit;
    private View pwdTipView;

    /**
     * Set in handleMessage from the arriving message and read there.
     */
    private boolean success;

    /**
     * Holds the text of the arriving message, shown in the failure toast.
     */
    private StringBuffer message = new StringBuffer();
    private StringBuffer buffer = new StringBuffer();

    /**
     * True while the new-password layout is showing. Back navigation reads it to return to the
     * phone layout instead of finishing.
     */
    private boolean modifyMode = false;

    /**
     * Only affects the title. Defaults to true unless the "isForgetPwd" extra says otherwise.
     */
    private boolean forgetPwdMode = true;
    /**
     * When true, the phone and code step is skipped and the save sends the stored credentials.
     * Back navigation always finishes in this mode.
     */
    private boolean resetPwdMode;

    private SurveyApp app;
    private ProgressDialog progressDialog;

    private TextView tvGetCode;

    /**
     * Sets no "isResetPwd" extra, so onCreate reads the default and resetPwdMode stays false.
     */
    public static void start2(Context context, boolean isForgetPwd) {
        Intent intent = new Intent(context,ForgetPasswordActivity.class);
        intent.putExtra("isForgetPwd",isForgetPwd);
        context.startActivity(intent);
    }

    public static void startWithReset(Context context, boolean isForgetPwd, boolean isResetPwd) {
        Intent intent = new Intent(context,ForgetPasswordActivity.class);
        intent.putExtra("isForgetPwd",isForgetPwd);
        intent.putExtra("isResetPwd",isResetPwd);
        context.startActivity(intent);
    }

    /**
     * Returns true only when the text has at least one digit, at least one letter, and nothing
     * outside ASCII letters and digits. For example, "abc12345" passes, "abcdefgh" fails for lack
     * of a digit, and "abc 1234" fails the pattern. An empty string skips the loop and returns
     * false.
     */
    public boolean isValidPassword(String pwd) {
        boolean hasLetter = false;
        boolean hasNumber = false;

        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            if (Character.isDigit(c)) {
                hasNumber = true;
            } else if (Character.isLetter(c)) {
                hasLetter = true;
            }
        }

        // Character.isLetter also accepts non-ASCII letters, so the pattern is what rejects them
        // here.
        return hasNumber && hasLetter && pwd.matches("^[a-zA-Z0-9]+$");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("手机号");
        setContentView(R.layout.activity_forget_password);
        app = (SurveyApp) getApplication();
        // Recovery and save share this dialog, and each sets its own title before showing it. The
        // handler dismisses it only for results 2 and 3, because the SMS request never shows it.
        progressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(progressDialog, 0);

        // Missing extras fall back to recovery mode with reset off.
        if (getIntent() != null) {
            forgetPwdMode = getIntent().getBooleanExtra("isForgetPwd", true);
            resetPwdMode = getIntent().getBooleanExtra("isResetPwd", false);
        }

        // Reads userNameEdit only at click time, by which point onCreate has assigned it below.
        // The logic matches the back-key branch in onKeyDown.
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);
                if (resetPwdMode || !modifyMode)
                    finish();
                else {
                    modifyMode = false;
                    setTitle("手机号");
                    forgetPwdLayout.setVisibility(View.VISIBLE);
                    modifyPwdLayout.setVisibility(View.GONE);
                }
            }
        });

        modifyPwdLayout = (LinearLayout) this.findViewById(R.id.ll_modifypwd);
        forgetPwdLayout = (LinearLayout) this.findViewById(R.id.ll_forgetpwd);

        userNameEdit = (EditText) this.findViewById(R.id.et_user_name);
        phoneEdit = (EditText)this.findViewById(R.id.et_phone);
        codeEdit = (EditText)this.findViewById(R.id.et_code);

        newPwdEdit = (EditText) this.findViewById(R.id.et_newpwd);
        confirmPwdEdit = (EditText) this.findViewById(R.id.et_renewpwd);
        pwdTipEdit = (EditText) this.findViewById(R.id.et_pswtip);
        pwdTipView = this.findViewById(R.id.view_pwdtip);


        userNameEdit.setText("");

        tvGetCode = this.findViewById(R.id.tv_get_code);

        // Reset mode takes precedence over recovery for the title. With neither set, the title
        // stays the phone-number one.
        String titleStr = "手机号";
        if (resetPwdMode)
            titleStr = "修改密码";
        else if (forgetPwdMode)
            titleStr = "找回密码";
        setTitle(titleStr);
        // Reset mode shows the new-password layout straight away, because the user is already
        // logged in and needs no code.
        if (resetPwdMode)
            showModifyPasswordView();


        Button getPwdBtn = (Button) this.findViewById(R.id.bt_get_password);
        Button send = (Button) this.findViewById(R.id.btn_ok);
        // The checks run in order and stop at the first failure, all on trimmed text. For example,
        // "abc1234" fails the 8–16 length check, while "12345678" passes length but fails
        // isValidPassword. The confirmation is compared only after the new password passes every
        // rule, including the initial-password check.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newPwdEdit.getText().toString().trim().equals("")) {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, "新密码不能为空！");
                    return;
                }else if (newPwdEdit.getText().toString().trim().length() < 8 || newPwdEdit.getText().toString().trim().length() > 16) {
                    Toast.makeText(m_Activity,"请设置8-16位的数字和字母组合",Toast.LENGTH_SHORT).show();
                    newPwdEdit.requestFocus();
                    return;
                }else if (!isValidPassword(newPwdEdit.getText().toString().trim())){
                    Toast.makeText(m_Activity,"请设置8-16位的数字和字母组合",Toast.LENGTH_SHORT).show();
                    newPwdEdit.requestFocus();
                    return;
                }else if (Common.isInitialPassword(newPwdEdit.getText().toString().trim())){
                    Toast.makeText(m_Activity,"密码不能与初始密码相同",Toast.LENGTH_SHORT).show();
                    newPwdEdit.requestFocus();
                    return;
                }else if (confirmPwdEdit.getText().toString().trim().equals("")) {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, "确认新密码不能为空！");
                    return;
                }else if (!newPwdEdit.getText().toString().trim().equals(confirmPwdEdit.getText().toString().trim())) {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, "新密码与确认新新密码不一致！");
                    return;
                }


                progressDialog.setTitle("密码修改中…");
                progressDialog.show();
                // The EditText values are read on this worker thread, and the result reaches the
                // UI only through the handler post below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // These locals shadow the same-named fields, so the outcome travels in the
                        // posted message and not through shared state.
                        boolean success;
                        StringBuffer message = new StringBuffer();
                        // Reset mode sends the username and old password from the "user"
                        // preferences together with the new password and tip. Recovery instead
                        // sends the new password, code, phone and tip to
                        // resetPasswordFromServerNew.
                        if (resetPwdMode) {
                            String username = ForgetPasswordActivity.this.getSharedPreferences("user", MODE_PRIVATE).
                                    getString("username", "");
                            String password = ForgetPasswordActivity.this.getSharedPreferences("user", MODE_PRIVATE).
                                    getString("password", "");
                            success = ForgetPasswordActivity.super.app.getSurveyLogic().changePassword(username,
                                    newPwdEdit.getText().toString().trim(), password, pwdTipEdit.getText().toString().trim(), message);
                        }
                        else
                            success = app.getSurveyLogic().resetPasswordFromServerNew(newPwdEdit.getText().toString().trim(), codeEdit.getText().toString().trim(), phoneEdit.getText().toString().trim(),pwdTipEdit.getText().toString().trim(),message);
                        // Worker threads post their own success and message with a code so the UI
                        // runs on the main thread. Code 1 means the SMS was requested, 2 means the
                        // password was saved, and 3 means the code was verified.
                        handler.obtainMessage(2, success ? 1 : 0, 0, message.toString()).sendToTarget();
                    }
                }).start();
            }

        });

        // Every edit first disables the link and greys it out, then re-enables it only if
        // PhoneNumUtil accepts the current text as a mobile number.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvGetCode.setEnabled(false);
                tvGetCode.setTextColor(Color.parseColor("#B9B9B9"));
                if(!PhoneNumUtil.isMobileNO(phoneEdit.getText().toString())){
                    return;
                }
                tvGetCode.setEnabled(true);
                tvGetCode.setTextColor(Color.parseColor("#4287ff"));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checks the phone and code through the same server call used for the save, passing empty
        // strings for the new password and tip. A success posts result 3, which switches to the
        // new-password layout.
        getPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneEdit.getText().toString().trim().equals("")) {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, "手机号不能为空！");
                    return;
                }else if (codeEdit.getText().toString().trim().equals("")) {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, "验证码不能为空！");
                    return;
                }
                progressDialog.setTitle("数据加载中…");
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuffer message = new StringBuffer();
                        boolean success = app.getSurveyLogic().resetPasswordFromServerNew("", codeEdit.getText().toString().trim(), phoneEdit.getText().toString().trim(), "", message);
                        handler.obtainMessage(3, success ? 1 : 0, 0, message.toString()).sendToTarget();
                    }
                }).start();
            }
        });
        // The link is disabled at once so repeated taps during the request cannot start a second
        // one.
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvGetCode.setEnabled(false);
                tvGetCode.setTextColor(Color.parseColor("#B9B9B9"));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuffer message = new StringBuffer();
                        boolean success = app.getSurveyLogic().getCardFromServerNew(phoneEdit.getText().toString().trim(), message);
                        handler.obtainMessage(1, success ? 1 : 0, 0, message.toString()).sendToTarget();
                    }
                }).start();

                // Removing any pending tick first keeps a single countdown chain running. The
                // label starts at 60, and the first tick one second later shows 59.
                handler.removeCallbacks(countdownTask);
                elapsedSeconds =0;
                totalSeconds=60;
                tvGetCode.setText("重新获取"+(totalSeconds-elapsedSeconds));
                handler.postDelayed(countdownTask,1000);
            }

        });

    }

    /**
     * Forces focus onto the field and asks the window to keep the soft keyboard visible. The
     * handler calls it after a successful SMS request so the code can be typed right away.
     */
    public static void focusInput(Activity activity,EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        Window window = activity.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread's looper. That is why worker results are posted here before views are touched. The
     * success and message fields are overwritten on every message.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A nonzero arg1 other than 1 counts as failure, because only 1 is compared.
            success = msg.arg1 == 1;
            message.setLength(0);
            message.append((String) msg.obj);

            if (msg.what == 1) {
                if (success) {
                    focusInput(ForgetPasswordActivity.this, codeEdit);
                }else{
                    // On a failed SMS request, the countdown stops and the link returns to its
                    // enabled state so the user can retry immediately.
                    handler.removeCallbacks(countdownTask);
                    tvGetCode.setEnabled(true);
                    tvGetCode.setTextColor(Color.parseColor("#4287ff"));
                    tvGetCode.setText("获取验证码");
                    ToastUtil.showMsg(ForgetPasswordActivity.this, message.toString());
                }

            }
            else if (msg.what == 2) {
                progressDialog.dismiss();

                if (success) {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, "重置密码成功");
                    // The stored password is blanked with commit, which writes synchronously
                    // before the following teardown starts.
                    SharedPreferences.Editor editor = getSharedPreferences("user",Context.MODE_PRIVATE).edit();
                    editor.putString("password","");
                    editor.commit();
                    finish();

                    // This teardown resets the password-expiry flag, finishes every tracked
                    // activity, clears the database and sessions, and stops further requests. It
                    // also unbinds the push alias, logs out of NIM, and then opens the login
                    // screen.
                    SharedPrefrencesUtil.saveData(mContext, "user", "pwd_out_of_date", 0);
                    ActivityCollector.finishAll();
                    app.clearDbManager();
                    app.getSurveyLogic().clearSessions();
                    app.setCanContinueSendRequest(false);
                    app.unBindGetuiAlias(app.getUserID());
                    app.setNeedBindAlias(true);
                    NIMClient.getService(AuthService.class).logout();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, message.toString());
                }

            } else if (msg.what == 3) {
                progressDialog.dismiss();
                if (success) {
                    showModifyPasswordView();
                } else {
                    ToastUtil.showMsg(ForgetPasswordActivity.this, message.toString());
                }
            }

            // Called after the branches so the base Handler sees every message, including codes
            // that match no branch.
            super.handleMessage(msg);
        }
    };



    /**
     * Each run adds one second and either stops or reposts itself. For example, when
     * elapsedSeconds goes from 59 to 60 it equals totalSeconds, so the label returns to the
     * get-code text and no further run is posted.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds == totalSeconds) {
                tvGetCode.setEnabled(true);
                tvGetCode.setTextColor(Color.parseColor("#4287ff"));
                tvGetCode.setText("获取验证码");
                handler.removeCallbacks(countdownTask);
                return;
            }
            tvGetCode.setText("重新获取" + (totalSeconds - elapsedSeconds));
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Clears the three password fields so earlier input does not carry over, swaps the layouts,
     * and sets modifyMode for the back handling. It also hides the keyboard using the username
     * field's window token.
     */
    private void showModifyPasswordView() {
        newPwdEdit.setText("");
        confirmPwdEdit.setText("");
        pwdTipEdit.setText("");

        forgetPwdLayout.setVisibility(View.GONE);
        modifyPwdLayout.setVisibility(View.VISIBLE);
        modifyMode = true;
        setTitle("修改密码");
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending ticks stops countdownTask from reposting and touching tvGetCode once
        // the activity is destroyed.
        handler.removeCallbacks(countdownTask);
    }

    /**
     * The keyboard is hidden for any key that reaches this method, not only back. A back press
     * repeats the m_back logic and returns true to consume the event, while other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resetPwdMode || !modifyMode)
                finish();
            else {
                modifyMode = false;
                setTitle("手机号");
                forgetPwdLayout.setVisibility(View.VISIBLE);
                modifyPwdLayout.setVisibility(View.GONE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
