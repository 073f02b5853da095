/*
 * Shows a list of colleagues passed in by the launching intent, lets the user tick people one by
 * one or all at once, and sends the chosen ids to the server on a background thread. The
 * select-all icon, the adapter and sendInvite all work on the same personalList and each
 * Personal's chosen flag. The worker thread reports back through the handler. On success the
 * handler opens a system share chooser with the link text and marks the page to close when it
 * stops. Skipping instead stores the current time under a per-user key.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.adapter.InviteRecyAdapter;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 选择要邀请的同事的页面
public class InviteChooseActivity extends Activity {

    private TextView tv_close;
    private TextView tv_skip;
    private TextView tv_dep_name;
    private ImageView iv_all_choose;
    private RecyclerView recycler_view;
    private Button btn_send;
    private List<Personal> personalList = new ArrayList<>();

    private InviteRecyAdapter adapter;

    private Context mContext;
    private SurveyApp app;
    /**
     * Read from the "needWarn" extra; it only decides whether the skip entry is shown.
     */
    private boolean mNeedWarn;
    private ProgressDialog progressDialog;

    /**
     * Set once the server accepts the invite, so that onStop closes this page after the share
     * chooser has covered it.
     */
    private boolean isShareSucces;
    private static final int INVITE_SUCCESS = 1;
    private static final int INVITE_FAIL = 2;
    /**
     * Its text is appended to the failure toast.
     */
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer urlBuf = new StringBuffer();

    /**
     * Created on the main thread along with the activity, so the dialog, toasts and share intent
     * are touched only here and never from the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INVITE_SUCCESS: // 邀请成功
                    isShareSucces = true;
                    // The dialog is dismissed before the chooser opens, so it is not left showing
                    // when the user returns.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String textContent = "我正在使用国土调查云，功能很强大，您也来看看吧！"+ urlBuf.toString();
                    shareLink(textContent);
                    break;
                case INVITE_FAIL: // 邀请失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext,"邀请失败：" + strErr.toString());
                    break;
            }
        }
    };

    private void initClick(){
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
            }
        });

        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip time is written before finishing, while the context is still in use.
                skipInvite();
                finish();
            }
        });

        // 全选
        iv_all_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the icon first, then copies its new state onto every person;
                // notifyDataSetChanged redraws the rows so they match.
                iv_all_choose.setSelected(!iv_all_choose.isSelected());
                if(iv_all_choose.isSelected()){
                    for (Personal personal:personalList){
                        personal.setChosen(true);
                    }
                } else {
                    for (Personal personal:personalList){
                        personal.setChosen(false);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });

        // 选择邀请的用户
        adapter = new InviteRecyAdapter(mContext,personalList);
        adapter.setOnItemClickListener(new InviteRecyAdapter.OnItemClickListener() {
            @Override
            public void onSelect(View view, int posi, boolean isSelect) {
                // Ticking a row keeps select-all on only if every person is now chosen. With three
                // people and two already ticked, ticking the third leaves it on. Unticking any row
                // clears it at once.
                personalList.get(posi).setChosen(isSelect);
                boolean isAllchosen = true;
                if (isSelect) {
                    iv_all_choose.setSelected(true);
                    for (Personal personal : personalList) {
                        if (!personal.isChosen()) {
                            isAllchosen = false;
                            break;
                        }
                    }
                } else {
                    isAllchosen = false;
                }

                if (!isAllchosen) {
                    iv_all_choose.setSelected(false);
                }
            }
        });
        recycler_view.setAdapter(adapter);

        // 邀请
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();

            }
        });
    }
    private void initUI() {
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        tv_dep_name = (TextView) findViewById(R.id.tv_dep_name);
        // Labels the page from the first person's getDepId, or leaves it empty for an empty list;
        // personalList must already be set from the intent.
        tv_dep_name.setText(personalList.size() > 0 ? personalList.get(0).getDepId() : "");

        iv_all_choose = (ImageView) findViewById(R.id.iv_all_choose);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        btn_send = (Button) findViewById(R.id.btn_send);

        if (mNeedWarn) {
            tv_skip.setVisibility(View.VISIBLE);
        } else {
            tv_skip.setVisibility(View.GONE);
        }


    }

    // 发送邀请
    private void sendInvite() {
        // Checked before anything else, so no dialog or thread starts without a network.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // In an offline login the selection is never sent.
        if (app.isOnlineLogin()) {
            List<Personal> selectlist = new ArrayList<Personal>();
            for (Personal personal : personalList) {
                if (personal.isChosen()) {
                    selectlist.add(personal);
                }
            }

            if (selectlist.size() > 0) {
                // Joins the chosen ids with commas and drops the trailing one. For ids 12 and 34
                // the loop builds "12,34," and deleteCharAt leaves "12,34".
                StringBuffer sb = new StringBuffer();
                for (Personal personal : selectlist) {
                    sb.append(personal.getId()).append(",");
                }
                if(sb.length() > 0){
                    sb.deleteCharAt(sb.length()-1);
                }

                // Built once and reused on later sends.
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.show();
                // The server call runs off the UI thread, and only its boolean result comes back,
                // as a message.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The handler's share text appends whatever urlBuf holds after this call.
                        handler.sendEmptyMessage(app.getSurveyLogic().sendInvite(sb.toString(), urlBuf) ? INVITE_SUCCESS : INVITE_FAIL);
                    }
                }).start();
            } else {
                ToastUtil.showMsgInCenterShort(mContext,"请至少选择一个用户");
            }
        } else {
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
        }
    }

    private void shareLink(String textContent){
        Intent shareIntent = new Intent();
        // A plain-text ACTION_SEND wrapped in a chooser, so the user picks which app shares the
        // text.
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"f分享");
        shareIntent.putExtra(Intent.EXTRA_TEXT, textContent);
        shareIntent = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(shareIntent);
    }

    public static final String SKIP_INVITE = "SKIP_INVITE";
    public static final String SKIP_DATE = "SKIP_DATE";
    /**
     * 5 × 24 × 3600 × 1000 = 432,000,000 ms, which is five days.
     */
    public static final long SKIP_GAP = 5L * 24 * 3600 * 1000;

    // 用户点击跳过邀请，记录跳过的时间
    private void skipInvite() {
        // The key is the user id with SKIP_DATE appended, so each user has a separate skip time
        // saved under SKIP_INVITE.
        SharedPrefrencesUtil.saveData(mContext, SKIP_INVITE,
                app.getUserID() + SKIP_DATE, System.currentTimeMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_choose);

        // Paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this);
        mContext = this;
        app = (SurveyApp) getApplication();

        Bundle bundle = getIntent().getExtras();
        // Replaces the field's empty list. initUI and initClick run after this so the label and
        // adapter use the passed list.
        personalList = (List<Personal>) bundle.getSerializable("list");
        mNeedWarn = bundle.getBoolean("needWarn");
        initUI();
        initClick();

        // Reset on each creation, so the page closes in onStop only after a success in this
        // instance.
        isShareSucces = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(InviteChooseActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without a successful invite, leaving for another app keeps this page open for the user
        // to return to.
        if(isShareSucces){
            finish();
       }
    }
}
