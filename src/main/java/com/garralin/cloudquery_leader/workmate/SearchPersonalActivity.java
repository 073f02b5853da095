/*
 * Lets the user look up another user by typed text or by a scanned code, and join a work group
 * through a scanned code. The screen has two panels, a main panel with back, search and scan rows
 * and a search panel with the input field, and isFinishActivity records which one is shown so the
 * back key either closes the activity or returns to the main panel. Typed searches and scanned
 * non-work-group codes both call searchWorkGroupInfoToServer, which fills the shared personal and
 * strErr fields before the UI-thread callback reads them. A scanned code starting with
 * "workGroup:" asks for confirmation and then calls applyWorkGroupByQRCode through an RxJava chain
 * held in compositeDisposable.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.zxing.android.CaptureActivity;
import com.garralin.zxing.bean.ZxingConfig;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

/**
 * Both panels live in one layout, and only their visibility is switched, so no fragments are
 * involved.
 */
public class SearchPersonalActivity extends FragmentActivity {
    private Context mContext;
    private SurveyApp app;
    /**
     * Holds the work-group join subscription; the back key, the main back row and onDestroy each
     * dispose it and set it to null.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Views of the main panel, which is visible when the activity starts.
     */
    private LinearLayout ll_search_main;
    private LinearLayout ll_search_main_back;
    private LinearLayout ll_search_main_personal;
    private LinearLayout ll_search_main_scan;

    /**
     * Views of the search panel: its back row, the input field and the confirm text.
     */
    private LinearLayout ll_search_edit;
    private LinearLayout ll_search_edit_back;
    private GwEditText et_search;
    private TextView searchtitleTvConfirm;

    /**
     * Result row that echoes the typed text and starts the search when tapped, plus the label
     * shown when a search finds nobody.
     */
    private LinearLayout ll_search_edit_personal;
    private TextView ll_search_edit_personal_name;
    private TextView ll_search_edit_personal_no_name;

    private ProgressDialog mProgressDialog;

    /**
     * True while the main panel is shown; the search row sets it to false and both ways back from
     * the search panel set it to true again.
     */
    private boolean isFinishActivity = true;

    /**
     * Replaced by a new instance before each search, filled by searchWorkGroupInfoToServer off the
     * UI thread, then read by the UI callback to choose the next screen.
     */
    private Personal personal = new Personal();

    /**
     * Error text buffer passed to both server calls; its contents are appended to the failure
     * toasts and become the error message in the join chain.
     */
    StringBuffer strErr = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because findViewById resolves against it, and
        // initUI must run before initClick, which attaches listeners to the views it found.
        setContentView(R.layout.activity_search_personal);
        ActivityCollector.addActivity(this);
        mContext = this;
        app = (SurveyApp) getApplication();
        this.compositeDisposable = new CompositeDisposable();
        initUI();
        initClick();

        // One dialog serves both search paths; each path sets its title before showing it.
        mProgressDialog = new ProgressDialog(mContext);

        Common.SetProgressDialog(mProgressDialog, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        // The back key or the main back row may already have disposed it and set it to null, hence
        // the null check.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On the main panel, back disposes pending requests and closes the activity. On the search
        // panel, back only switches panels.
        if (isFinishActivity && keyCode == KeyEvent.KEYCODE_BACK) {
            if (compositeDisposable != null) {
                compositeDisposable.dispose();
                compositeDisposable = null;
            }
            finish();
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) { //返回键：从搜索界面回到主界面
                isFinishActivity = true;
                ll_search_main.setVisibility(View.VISIBLE);
                ll_search_edit.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard was opened on entering the search panel, so it is hidden on the way
                // back.
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                return true;
            }
        }
        // Reached by any non-back key, and also after finish() on the main panel.
        return super.onKeyDown(keyCode, event);
    }


    private void initClick() {
        // Same effect as the back key on the main panel: drop the pending join request and close.
        ll_search_main_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (compositeDisposable != null) {
                    compositeDisposable.dispose();
                    compositeDisposable = null;
                }
                finish();
            }
        });

        //搜索用户
        ll_search_main_personal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online login is checked before network state; if either fails a toast is shown
                // and the panels stay as they are.
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(SearchPersonalActivity.this, "离线登录状态，不支持使用该功能!");
                    return;
                } else {
                    if (!ConnectUtil.isNetworkConnected(SearchPersonalActivity.this)) {
                        ToastUtil.showMsg(SearchPersonalActivity.this, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                }

                // With the flag false the back key returns to the main panel instead of finishing.
                // Clearing the text runs afterTextChanged with an empty value, which hides the
                // result row left from a previous search.
                isFinishActivity = false;
                ll_search_main.setVisibility(View.GONE);
                ll_search_edit.setVisibility(View.VISIBLE);
                et_search.setText("");
                showSoftInputFromWindow(et_search);
            }
        });

        //扫一扫
        ll_search_main_scan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(SearchPersonalActivity.this, "离线登录状态，不支持使用该功能!");
                    return;
                } else {
                    if (!ConnectUtil.isNetworkConnected(SearchPersonalActivity.this)) {
                        ToastUtil.showMsg(SearchPersonalActivity.this, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                }
                // The scanner settings go in the "zxingConfig" extra; the decoded text returns in
                // onActivityResult.
                Intent intent = new Intent(mContext, CaptureActivity.class);
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(false);//是否播放扫描声音
                config.setShake(true);//是否震动
                config.setDecodeBarCode(true);//是否扫描条形码
                config.setReactColor(R.color.blue);//设置扫描框四个角的颜色
                config.setFrameLineColor(R.color.blue);//设置扫描框边框颜色
                config.setScanLineColor(R.color.blue);//设置扫描线的颜色
                config.setFullScreenScan(false);//是否全屏扫描
                intent.putExtra("zxingConfig", config);
                // 0x0F equals 15, the request code that onActivityResult checks for.
                startActivityForResult(intent, 0x0F);
            }
        });

        //搜索界面返回
        ll_search_edit_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

                // Mirrors the back key on the search panel, with the keyboard hidden first.
                isFinishActivity = true;
                ll_search_main.setVisibility(View.VISIBLE);
                ll_search_edit.setVisibility(View.GONE);
            }
        });

        // Shared entry for the typed search; the confirm text also triggers it through
        // callOnClick.
        ll_search_edit_personal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.setTitle("用户搜索中…");
                mProgressDialog.show();

                // A fresh object keeps fields from an earlier result from leaking into this one.
                personal = new Personal();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // The query uses the trimmed text and reports success as a boolean,
                        // putting the found user into personal and any error into strErr.
                        final boolean searchSuccess = app.getSurveyLogic().searchWorkGroupInfoToServer(et_search.getText().toString().trim(), personal, strErr);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //隐藏键盘
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

                                // Three outcomes: success with an id opens the detail screen,
                                // success with an empty id swaps the result row for the no-result
                                // label, and failure shows a toast with strErr.
                                if (searchSuccess) {
                                    mProgressDialog.dismiss();

                                    if (!TextUtils.isEmpty(personal.getId())) {
                                        // The third argument is 2 when the found id equals
                                        // app.getUserID() or the user is already a friend, and 1
                                        // otherwise; the fourth is 2 either way.
                                        if (personal.getId().equals(app.getUserID()) || personal.isMyFriend()) {
                                            PersonalDetailActivity.start(SearchPersonalActivity.this, personal, 2, 2);
                                        } else {
                                            PersonalDetailActivity.start(SearchPersonalActivity.this, personal, 1, 2);
                                        }
                                    } else {
                                        ll_search_edit_personal_no_name.setVisibility(View.VISIBLE);
                                        ll_search_edit_personal.setVisibility(View.GONE);
                                    }

                                } else {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(SearchPersonalActivity.this, "用户搜索失败！" + strErr.toString());
                                }
                            }
                        });
                    }
                });
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the result row in step with the input. For "  ab " the row shows "  ab "
                // untrimmed and hides the no-result label, while the search itself sends "ab";
                // blank text hides the row.
                if (s.toString().trim().length() > 0) {
                    ll_search_edit_personal_no_name.setVisibility(View.GONE);
                    ll_search_edit_personal.setVisibility(View.VISIBLE);
                    ll_search_edit_personal_name.setText(et_search.getText().toString());

                } else {
                    ll_search_edit_personal.setVisibility(View.GONE);
                }
            }
        });

        searchtitleTvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // trim() on a String does not return null, so the equality test against "" is the
                // one that decides.
                if ((et_search.getText().toString().trim() != null)&&!et_search.getText().toString().trim().equals("")) {
                    // Reuses the result row's listener so typed searches run through a single code
                    // path.
                    ll_search_edit_personal.callOnClick();
                } else {
                    Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initUI() {
        ll_search_main = (LinearLayout) findViewById(R.id.ll_search_main);
        ll_search_main_back = (LinearLayout) findViewById(R.id.ll_search_main_back);
        ll_search_main_personal = (LinearLayout) findViewById(R.id.ll_search_main_personal);
        ll_search_main_scan = (LinearLayout) findViewById(R.id.ll_search_main_scan);
        ll_search_edit = (LinearLayout) findViewById(R.id.ll_search_edit);
        ll_search_edit_back = (LinearLayout) findViewById(R.id.ll_search_edit_back);
        et_search = (GwEditText) findViewById(R.id.et_search);
        searchtitleTvConfirm = (TextView) findViewById(R.id.tv_search_confirm);

        ll_search_edit_personal = (LinearLayout) findViewById(R.id.ll_search_edit_personal);
        ll_search_edit_personal_name = (TextView) findViewById(R.id.ll_search_edit_personal_name);
        ll_search_edit_personal_no_name = (TextView) findViewById(R.id.ll_search_edit_personal_no_name);

        ll_search_main.setVisibility(View.VISIBLE);
        ll_search_edit.setVisibility(View.GONE);

        // Whenever the custom field reports a clear, both the result row and the no-result label
        // are hidden, so neither shows until new text arrives.
        et_search.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                ll_search_edit_personal_no_name.setVisibility(View.GONE);
                ll_search_edit_personal.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The field is made focusable before requestFocus so the focus request can succeed, and
     * showSoftInput is called only after the field holds focus.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful scan with request code 15 and a returned intent is handled; any other
        // result goes straight to the super call.
        if ((resultCode == RESULT_OK) && (requestCode == 15) && intent != null) {
            final String codedContent =intent.getStringExtra("codedContent");
            //工作组二维码：确认后申请加入；否则按扫描内容搜索用户
            if(codedContent.startsWith("workGroup:")){
                // The dialog cannot be cancelled, so the user has to choose either cancel or
                // confirm.
                new AlertDialog.Builder(mContext, com.garralin.mobile.R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                        .setCancelable(false)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // The whole scanned string, "workGroup:" prefix included, is
                                // passed to applyWorkGroupByQRCode. A false result becomes an
                                // error carrying strErr's text, so a failed join arrives at the
                                // error consumer rather than the success consumer.
                                compositeDisposable.add(
                                        Flowable.just(codedContent)
                                                .flatMap(new Function<String, Publisher<Boolean>>() {
                                                    @Override
                                                    public Publisher<Boolean> apply(String workGroupCode) throws Exception {
                                                        boolean bSuccess = app.getSurveyLogic(). applyWorkGroupByQRCode(workGroupCode, strErr);
                                                        if (bSuccess)
                                                            return Flowable.just(bSuccess);
                                                        else
                                                            return Flowable.error(new Throwable(strErr.toString()));
                                                    }
                                                })
                                                .compose(RxJavaUtil.flowableTransformerToMain())
                                                .subscribe(new Consumer<Boolean>() {
                                                       @Override
                                                       public void accept(Boolean aBoolean) throws Exception {
                                                           // The confirmation dialog stays open until the
                                                           // request ends, then closes in both consumers.
                                                           dialog.dismiss();
                                                           if (aBoolean) {
                                                               ToastUtil.showMsgInCenterLong(mContext, "加入成功!");
                                                               Intent intent = new Intent();
                                                               // On a successful join an intent with action
                                                               // BROADCAST_NEW_GROUP and no extras is broadcast for
                                                               // receivers registered for that action.
                                                               intent.setAction("BROADCAST_NEW_GROUP");
                                                               mContext.sendBroadcast(intent);
                                                           } else {
                                                               ToastUtil.showMsgInCenterLong(mContext, "加入失败!");
                                                           }
                                                       }
                                                   }
                                                        , new Consumer<Throwable>() {
                                                            @Override
                                                            public void accept(Throwable throwable) throws Exception {
                                                                // The message shown here is strErr's text when the
                                                                // server call returned false, or the message of any
                                                                // exception thrown during the call.
                                                                dialog.dismiss();
                                                                ToastUtil.showMsgInCenterLong(mContext, "加入失败：" + throwable.getMessage());
                                                            }
                                                        }
                                                )
                                );
                            }
                        })
                        .setTitle("确认加入?")
                        .create()
                        .show();
            }else{
                // Any other scanned content runs the same search as the typed path, but with the
                // raw untrimmed string, and an empty id leads to a toast instead of the no-result
                // label.
                mProgressDialog.setTitle("用户搜索中…");
                mProgressDialog.show();

                personal = new Personal();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // The background query fills the new personal object and strErr, as in the
                        // typed search.
                        final boolean searchSuccess = app.getSurveyLogic().searchWorkGroupInfoToServer(codedContent, personal, strErr);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //隐藏键盘
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

                                if (searchSuccess) {
                                    mProgressDialog.dismiss();

                                    if (!TextUtils.isEmpty(personal.getId())) {
                                        // Same choice of the third argument as in the typed
                                        // search: 2 for the current user or a friend, 1 for anyone
                                        // else.
                                        if (personal.getId().equals(app.getUserID()) || personal.isMyFriend()) {
                                            PersonalDetailActivity.start(SearchPersonalActivity.this, personal, 2, 2);
                                        } else {
                                            PersonalDetailActivity.start(SearchPersonalActivity.this, personal, 1, 2);
                                        }
                                    } else {
                                        ToastUtil.showMsg(SearchPersonalActivity.this, "用户不存在！" + strErr.toString());
                                    }

                                } else {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(SearchPersonalActivity.this, "用户搜索失败！"  + strErr.toString());
                                }
                            }
                        });
                    }
                });

            }

        }
        // Called for every result, handled or not, after the checks above.
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
