/*
 * Edits a single profile field and saves it to the server, with the field chosen by an integer
 * type in the launching intent. onCreate reads that type and the starting value, initUI sets the
 * title, the input limits and the verification row to suit it, and initClick wires the back,
 * send-code and confirm buttons. Server calls run on a background thread through ThreadUtil and
 * post their results back to the UI thread, with updateSucceeded and resultMessage carrying the
 * outcome across. On success the new value is cached in shared preferences and returned to the
 * caller with RESULT_OK before the screen closes.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;

public class ModifyPersonInfoActivity extends BaseActivity {

    /**
     * Selects the edited field: 1 phone number, 2 job title, 3 business area, 4 a numeric account
     * number, 5 workplace, 6 work group name, 7 real name; any other value shows an empty title,
     * and confirming then makes no server call.
     */
    private int infoType;
    private ProgressDialog progressDialog;
    /**
     * Prefill text taken from the "extra_info" extra; initUI passes it through
     * StringUtil.getString with "" as the fallback before showing it.
     */
    private String initialValue;

    private EditText inputEdit;
    private Button confirmButton;
    /**
     * Passed to every server call, then read on the UI thread to show the server's message; it is
     * created lazily by whichever button is tapped first and reused after that.
     */
    private StringBuffer resultMessage;
    /**
     * Written by the background thread and read by the UI runnable it posts; it starts as true, so
     * a type outside 1..7 takes the success path.
     */
    private boolean updateSucceeded = true;
    private View verifyView;
    private GwEditText verifyCodeEdit;
    private Button sendCodeButton;
    /**
     * Read from the intent only for type 6, where it names the group to rename.
     */
    private String groupId;
    /**
     * Held in a field so that onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer countDownTimer;

    /**
     * Must run after initUI, because every listener here uses views that initUI looks up.
     */
    private void initClick() {
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard against the decor view's window token before finishing,
                // so it does not linger over the previous screen.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                ModifyPersonInfoActivity.this.finish();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: network, then online login, then, for the phone type
                // only, a non-empty and valid number; each failure shows a toast and returns
                // before the button is disabled.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (infoType == 1) {
                    // 手机号码为空
                    if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                        ToastUtil.showMsg(ModifyPersonInfoActivity.this, "手机号码不能为空！");
                        inputEdit.requestFocus();
                        return;
                    }
                    // 手机号码不合法
                    if (!PhoneNumUtil.isMobileNO(inputEdit.getText().toString().trim())) {
                        ToastUtil.showMsg(ModifyPersonInfoActivity.this, "手机号码不合法！");
                        inputEdit.requestFocus();
                        inputEdit.setSelection(inputEdit.getText().toString().trim().length());
                        return;
                    }
                }
                if (resultMessage == null) resultMessage = new StringBuffer();
                // Disabling the button blocks repeat requests while the call is in flight; it
                // comes back on failure, or when the countdown ends after a success.
                sendCodeButton.setEnabled(false);
                // 请求验证码
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // The request runs off the UI thread, and whichever runnable is chosen is
                        // posted back, because toasts and button changes must happen on the UI
                        // thread.
                        Runnable runnableUi = null;
                        if (!app.getSurveyLogic().getChangeNumVerifyCode(inputEdit.getText().toString().trim(), resultMessage)) {
                            runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsgInCenterLong(mContext, resultMessage.toString());
                                    sendCodeButton.setEnabled(true);
                                }
                            };
                        } else {
                            runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsgInCenterLong(mContext, "已发送");
                                    //启动60s倒计时
                                    int countDownInterval = 1 * 1000;
                                    countDownTimer = new CountDownTimer(60 * countDownInterval, countDownInterval) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            sendCodeButton.setBackgroundResource(R.color.gray7);
                                            sendCodeButton.setText("已发送(" + millisUntilFinished / 1000 + "s" + ")");
                                        }

                                        @Override
                                        public void onFinish() {
                                            // Only here is the button re-enabled after a
                                            // successful send, so another code cannot be requested
                                            // until the full minute has passed.
                                            sendCodeButton.setEnabled(true);
                                            sendCodeButton.setBackgroundResource(R.drawable.button_blue_bg_selector);
                                            sendCodeButton.setText("获取验证码");
                                        }

                                    };
                                    countDownTimer.start();
                                }
                            };
                        }
                        ThreadUtil.runOnUiThread(runnableUi);
                    }
                });
            }
        });
        // 确认修改
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the phone type, both the number and the code must be non-empty and the
                // number must pass PhoneNumUtil.isMobileNO before any network check; other types
                // skip input checks, so an empty value can be submitted.
                if (infoType == 1) {
                    // 手机号码为空
                    if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                        ToastUtil.showMsg(ModifyPersonInfoActivity.this, "手机号码不能为空！");
                        inputEdit.requestFocus();
                        return;
                    }
                    // 手机号码不合法
                    if (!PhoneNumUtil.isMobileNO(inputEdit.getText().toString().trim())) {
                        ToastUtil.showMsg(ModifyPersonInfoActivity.this, "手机号码不合法！");
                        inputEdit.requestFocus();
                        inputEdit.setSelection(inputEdit.getText().toString().trim().length());
                        return;
                    }
                    //验证码为空
                    if (infoType == 1 && verifyCodeEdit.getText().toString().trim().equals("")) {
                        ToastUtil.showMsg(mContext, "验证码不能为空");
                        verifyCodeEdit.requestFocus();
                        return;
                    }
                }
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                    ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // The dialog is built and styled once and then reused on later taps.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(mContext);
                    Common.SetProgressDialog(progressDialog, 0);
                }
                if (resultMessage == null) resultMessage = new StringBuffer();
                progressDialog.show();
                // Each type picks its own server call; for types 2 to 5, updateUserInfo takes the
                // new value in a different argument slot and null in all the others.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        if (infoType == 1) {
                            // 修改手机
                            updateSucceeded = app.getSurveyLogic().
                                    updatePhoneNum(inputEdit.getText().toString().trim(),
                                            verifyCodeEdit.getText().toString().trim(),
                                            resultMessage);
                        } else if (infoType == 2) {
                            // 修改职务职称
                            updateSucceeded = app.getSurveyLogic().updateUserInfo(
                                    null,
                                    null,
                                    null,
                                    inputEdit.getText().toString().trim(),
                                    null,
                                    null,
                                    null,
                                    resultMessage);
                        } else if (infoType == 3) {
                            // 修改业务领域
                            updateSucceeded = app.getSurveyLogic().updateUserInfo(
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    inputEdit.getText().toString().trim(),
                                    null,
                                    resultMessage);
                        } else if (infoType == 4) {
                            // 修改QQ号
                            updateSucceeded = app.getSurveyLogic().updateUserInfo(
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    inputEdit.getText().toString().trim(),
                                    resultMessage);
                        } else if (infoType == 5) {
                            // 修改工作单位
                            updateSucceeded = app.getSurveyLogic().updateUserInfo(
                                    null,
                                    null,
                                    inputEdit.getText().toString().trim(),
                                    null,
                                    null,
                                    null,
                                    null,
                                    resultMessage);
                        } else if (infoType == 6) {//修改工作组名称
                            updateSucceeded = app.getSurveyLogic().updateWorkGroupInfoToServer(groupId,
                                    inputEdit.getText().toString().trim(),
                                    resultMessage);
                        } else if (infoType == 7) {//修改姓名
                            // The real-name update sends the userId stored under "user"/"userId",
                            // which is "" if it was never saved.
                            String userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                            updateSucceeded = app.getSurveyLogic().updateRname(userId, inputEdit.getText().toString().trim(), resultMessage);
                        }
                        // 更新UI
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismisses the dialog first so it is closed on both success and
                                // failure.
                                progressDialog.dismiss();
                                if (updateSucceeded) {
                                    // Caches the accepted value in the "user" preferences, under
                                    // one key for each field type.
                                    if (infoType == 1) {
                                        SharedPrefrencesUtil.saveData(mContext, "user", "phone_num", inputEdit.getText().toString().trim());
                                    } else if (infoType == 2) {
                                        SharedPrefrencesUtil.saveData(mContext, "user", "zwzc", inputEdit.getText().toString().trim());
                                    } else if (infoType == 3) {
                                        SharedPrefrencesUtil.saveData(mContext, "user", "ywly", inputEdit.getText().toString().trim());
                                    } else if (infoType == 4) {
                                        SharedPrefrencesUtil.saveData(mContext, "user", "qq", inputEdit.getText().toString().trim());
                                    } else if (infoType == 5) {
                                        SharedPrefrencesUtil.saveData(mContext, "user", "dept", inputEdit.getText().toString().trim());
                                    } else if (infoType == 7) {
                                        SharedPrefrencesUtil.saveData(mContext, "user", "rname", inputEdit.getText().toString().trim());
                                    } else if (infoType == 6) {
                                        // A group rename is stored under "group" and also
                                        // broadcast with ChatActivity.BROADCAST_REFRESH_MSG
                                        // carrying the new name, so receivers registered for that
                                        // action can refresh.
                                        SharedPrefrencesUtil.saveData(mContext, "group", "group_name_tmp", inputEdit.getText().toString().trim());
                                        Intent intent = new Intent();
                                        intent.putExtra(ChatActivity.BUNDLE_GROUP_NAME, inputEdit.getText().toString().trim());
                                        intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                                        mContext.sendBroadcast(intent);
                                    }
                                    // 成功
                                    Intent intent = new Intent();
                                    intent.putExtra("result_info", inputEdit.getText().toString().trim());
                                    setResult(Activity.RESULT_OK, intent);
                                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                                    ModifyPersonInfoActivity.this.finish();
                                } else {
                                    // 失败
                                    Toast.makeText(m_Activity, "修改信息失败： " + resultMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Looks up the views and sets the title, input type and filters for infoType; only the phone
     * type shows the verification row, which the send-code and confirm flows rely on.
     */
    private void initUI() {
        inputEdit = (EditText) findViewById(R.id.activity_modify_personinfo_et);
        confirmButton = (Button) findViewById(R.id.activity_modify_personinfo_btn);
        verifyView = (View) findViewById(R.id.ly_verify_view);
        verifyCodeEdit = (GwEditText) findViewById(R.id.verify_code);
        sendCodeButton = (Button) findViewById(R.id.btn_get_verify_code);
        inputEdit.setText(StringUtil.getString(initialValue, ""));
        if (infoType == 2) {
            setTitle("职务职称");
        } else if (infoType == 3) {
            setTitle("业务领域");
        } else if (infoType == 1) {
            setTitle("手机号");
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The filter caps phone input at 11 characters, and the number input type limits the
            // keyboard to digits.
            InputFilter[] filters = {new InputFilter.LengthFilter(11)};
            inputEdit.setFilters(filters);
            verifyView.setVisibility(View.VISIBLE);
        } else if (infoType == 4) {
            setTitle("QQ号");
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (infoType == 7) {
            setTitle("姓名");
            // Rebuilds the text as it would be after the edit and drops the whole edit if the
            // result does not fully match Common.CHINESE_XINJIANG_PATTERN; for example, with dest
            // "ab", replacing range 1..2 with "x" checks "a" + "x" + "" = "ax".
            InputFilter[] filters = {new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // An empty source is a deletion, and returning "" lets it through, so
                    // deletions are always accepted even if the remaining text would not match.
                    if (TextUtils.isEmpty(source)) {
                        return "";
                    }
                    // 拼出修改后的完整文本，仅在符合姓名规则时放行
                    StringBuilder builder = new StringBuilder().append(dest.subSequence(0, dstart)).append(source)
                            .append(dest.subSequence(dend, dest.length()));
                    if (!Common.CHINESE_XINJIANG_PATTERN.matcher(builder.toString()).matches()) {
                        return "";
                    }
                    return source;
                }
            }};
            inputEdit.setFilters(filters);
        } else if (infoType == 5) {
            setTitle("工作单位");
        } else if (infoType == 6) {
            setTitle("工作组名称");
        } else {
            setTitle("");
        }
    }

    /**
     * The extras must be read before initUI and initClick, because both branch on infoType; if the
     * type is missing it defaults to 0, which gives the empty-title case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_person_info);
        // 获取已有的个人信息
        initialValue = getIntent().getStringExtra("extra_info");
        infoType = getIntent().getIntExtra("extra_info_type", 0);
        if (infoType == 6) {
            groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        }
        initUI();
        initClick();
        // Focuses the field and puts the cursor after the prefilled text, measured by its trimmed
        // length.
        inputEdit.requestFocus();
        inputEdit.setSelection(inputEdit.getText().toString().trim().length());
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and cancels the timer so that neither outlives the activity;
        // otherwise later ticks would keep updating the button of a destroyed screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
