/*
 * Shows one work-group member's profile and lets the current user add them as a friend, open a
 * chat, switch their admin role, remove them from the group, or report them. Which actions appear
 * depends on the relationship and caller role passed in the launching intent. startForResult packs
 * the group id, Personal, relationship and caller role into a Bundle, and onCreate reads it back
 * before binding views, filling them and wiring listeners. Each network action shows the shared
 * progress dialog, runs a server call on a background thread that writes errors into strErr, and
 * posts a what-code to mHandler, which dismisses the dialog and updates the UI. Successful role or
 * membership changes set isModifyFlag so that leaving the screen returns RESULT_OK.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.bean.DicBean;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import java.util.ArrayList;
import java.util.List;

public class WorkGroupPersonDetailActivity extends BaseActivity {

    public static final int CHAT = 2;

    public static final int ADD = 1;

    /**
     * 添加管理员成功
     */
    public static final int ADD_ADMIN_SUCCESS = 3;

    /**
     * 添加管理员失败
     */
    public static final int ADD_ADMIN_FAIL = 4;

    /**
     * 移除管理员成功
     */
    public static final int REMOVE_ADMIN_SUCCESS = 5;

    /**
     * 移除管理员失败
     */
    public static final int REMOVE_ADMIN_FAIL = 6;

    /**
     * 移除群成员成功
     */
    public static final int REMOVE_PERSON_SUCCESS = 7;

    /**
     * 移除群成员失败
     */
    public static final int REMOVE_PERSON_FAIL = 8;

    /**
     * Bundle keys written by startForResult and read by parseIntent; both sides must use the same
     * constant or the extra comes back as null or 0.
     */
    public static final String BUMDLE_GROUP_ID = "BUMDLE_GROUP_ID";

    public static final String RELATIONSHIP = "RELATIONSHIP";

    public static final String GROUP_ROLE = "GROUP_ROLE";

    public static final String BUNDLE_PERSON = "type";

    /**
     * Private handler codes for the add-friend result; the other handler codes use 3 to 10, so
     * each what value reaches exactly one case in mHandler.
     */
    private static final int POST_SUCCESS = 1;

    private static final int POST_FAIL = 2;

    /**
     * Both report-check outcomes reach the same handler case, which calls checkUserReport.
     */
    private static final int CHECK_SUCCESS = 9;
    private static final int CHECK_FAIL = 10;

    /**
     * Error buffer passed to every server call made from a background thread; the add-friend
     * failure toast appends its current contents.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Set only by the admin-change and member-removal successes; backBtnClick reads it to decide
     * whether to return RESULT_OK.
     */
    private boolean isModifyFlag = false;
    /**
     * Filled by reportToServer through findUserProsecuteinfo; checkUserReport opens the report
     * screen directly only when this string and dicBeans are both empty.
     */
    private String appealRecords;
    private List<DicBean> dicBeans = new ArrayList<>();

    private ImageView iv_icon;

    private TextView tv_name, tv_id, tv_dep_name, tv_job_name, tv_business_area, tv_phone, tv_beizhu, tv_person_role;

    private Button btn_chat, btn_add, btn_remove;

    private ImageView iv_is_admin;

    private View ly_is_admin;
    private RelativeLayout ly_report;

    private Personal personal;

    private String workGroupId;
    /**
     * Value 1 shows the add-friend button; any other value shows the chat button instead.
     */
    private int relationship;

    /**
     * The caller's own role, compared in initData against 1 and 2, the same numbers the profile
     * labels as admin and group owner.
     */
    private int myRole;

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper; background runnables post codes here so that all view changes happen
     * on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case POST_SUCCESS: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterShort(mContext, "添加成功");
                }
                break;
                case POST_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterShort(mContext, "添加失败：" + strErr.toString());
                }
                break;
                // Updating the local role to 1 means the next tap on the admin toggle calls the
                // remove branch instead of adding again.
                case ADD_ADMIN_SUCCESS: {
                    isModifyFlag = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    personal.setWorkGroupRole(1);
                    tv_person_role.setText("管理员");
                    iv_is_admin.setSelected(true);
                }
                break;
                case ADD_ADMIN_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "设置管理员失败");
                }
                break;
                case REMOVE_ADMIN_SUCCESS: {
                    isModifyFlag = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    personal.setWorkGroupRole(0);
                    tv_person_role.setText("成员");
                    iv_is_admin.setSelected(false);
                }
                break;
                case REMOVE_ADMIN_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "移除管理员失败");
                }
                break;

                // Once the member has left the group, the remove button and admin toggle no longer
                // apply, so both are hidden.
                case REMOVE_PERSON_SUCCESS: {
                    isModifyFlag = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterShort(mContext, "移除成功");
                    btn_remove.setVisibility(View.GONE);
                    ly_is_admin.setVisibility(View.GONE);
                }
                break;
                case REMOVE_PERSON_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "移除失败");
                }
                break;
                // Both codes run the same steps, after which control falls into default, which
                // only breaks; checkUserReport then decides from whatever appealRecords and
                // dicBeans hold at that moment.
                case CHECK_SUCCESS:
                case CHECK_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    checkUserReport();
                default:
                    break;
            }
        }
    };


    /**
     * Opens the report screen straight away when there are no appeal records and dicBeans is
     * empty. Otherwise it first shows a notice that the account was already reported, and its
     * positive button still opens the report screen. Example: appealRecords "" with an empty list
     * goes straight through; any non-empty record text shows the dialog first.
     */
    private void checkUserReport() {
        if (TextUtils.isEmpty(appealRecords) && !CollectionUtil.isNotEmpty(dicBeans)) {
            PersonReportActivity.start(WorkGroupPersonDetailActivity.this, personal.getId(), personal.getName());
        } else {
            HighlightMessageDialog highlightDialog = new HighlightMessageDialog(mContext, null, " 该账户已被举报，请稍后举报！", 2);
            highlightDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                @Override
                public void onNegativeClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositiveClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                    PersonReportActivity.start(mContext, personal.getId(), personal.getName());
                }
            });
            highlightDialog.setButtonTexts(null, "知道了");
            highlightDialog.show();
            highlightDialog.setSize(0.85, 0.22);
        }
    }

    /**
     * Assumes the intent carries extras; a missing int key reads as 0, which shows the chat button
     * and hides the remove and admin controls.
     */
    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        workGroupId = bundle.getString(BUMDLE_GROUP_ID);
        relationship = bundle.getInt(RELATIONSHIP);
        myRole = bundle.getInt(GROUP_ROLE);
        personal = (Personal) bundle.getSerializable(BUNDLE_PERSON);
    }


    private void initUI() {
        iv_icon = findViewById(R.id.iv_icon);
        tv_person_role = findViewById(R.id.tv_person_role);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_dep_name = (TextView) findViewById(R.id.tv_dep_name);
        tv_job_name = (TextView) findViewById(R.id.tv_job_name);
        tv_business_area = (TextView) findViewById(R.id.tv_business_area);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);

        btn_chat = findViewById(R.id.btn_chat);
        btn_add = findViewById(R.id.btn_add);
        btn_remove = findViewById(R.id.btn_remove);

        iv_is_admin = findViewById(R.id.iv_is_admin);
        ly_is_admin = findViewById(R.id.ly_is_admin);
        ly_report = findViewById(R.id.ly_report);
    }

    /**
     * Each network action repeats the same guards, online login and then connectivity, before
     * showing the progress dialog, so offline use never starts a request.
     */
    private void initClick() {
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                // The progress dialog is created lazily once and reused by every action; each
                // handler case dismisses it only if it is showing.
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.show();
                // The add-friend request runs on a plain thread and passes an empty string as its
                // second argument; the result comes back as POST_SUCCESS or POST_FAIL.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (app.getSurveyLogic().addFriendToServer(personal.getId(),"", strErr)) {
                            mHandler.sendEmptyMessage(POST_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(POST_FAIL);
                        }
                    }
                }).start();
            }
        });
        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatActivity.start(mContext, 1, personal, null);
            }
        });


        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                // A member whose role is 1 is refused here with a toast; they must first lose the
                // admin role through the toggle before they can be removed.
                if (personal.getWorkGroupRole() == 1) {
                    ToastUtil.showMsgInCenterLong(mContext, "不能移除管理员，请先删除管理员角色");
                } else {

                    showConfirmDlg("是否确定移除该成员", new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onNegativeClick(HighlightMessageDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick(HighlightMessageDialog dialog) {
                            dialog.dismiss();
                            if (progressDialog == null) {
                                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                            }
                            progressDialog.show();

                            // removePersonFromWorkGroup takes a list, so the single member id is
                            // wrapped in a one-element list.
                            ThreadUtil.runOnSubThreadS(new Runnable() {
                                @Override
                                public void run() {
                                    List<String> userIds = new ArrayList<>();
                                    userIds.add(personal.getId());
                                    boolean result = app.getSurveyLogic().removePersonFromWorkGroup(workGroupId,
                                            userIds, strErr);
                                    if (result) {
                                        mHandler.sendEmptyMessage(REMOVE_PERSON_SUCCESS);
                                    } else {
                                        mHandler.sendEmptyMessage(REMOVE_PERSON_FAIL);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        // Toggles the admin role in the direction given by the member's current role, read on the
        // background thread: 0 adds admin, 1 removes it, and any other role posts no message.
        iv_is_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.show();


                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {

                        // The handler updates personal's role only after success, so a failed call
                        // leaves the role, label and toggle state unchanged.
                        if (personal.getWorkGroupRole() == 0) {
                            boolean result = app.getSurveyLogic().addAdminToWorkGroup(workGroupId,
                                    personal.getId(),
                                    strErr);
                            if (result) {
                                mHandler.sendEmptyMessage(ADD_ADMIN_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(ADD_ADMIN_FAIL);
                            }
                        } else if (personal.getWorkGroupRole() == 1) {
                            boolean result = app.getSurveyLogic().removeAdminToWorkGroup(workGroupId,
                                    personal.getId(),
                                    strErr);
                            if (result) {
                                mHandler.sendEmptyMessage(REMOVE_ADMIN_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(REMOVE_ADMIN_FAIL);
                            }
                        }
                    }
                });
            }
        });
        ly_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportToServer();
            }
        });
    }

    /**
     * Before the report screen opens, this fetches the member's existing prosecution info so
     * checkUserReport can warn about earlier reports.
     */
    private void reportToServer() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A local buffer is used so that appealRecords is replaced only when the lookup
                // succeeds; on failure it keeps its previous value, initially null.
                StringBuffer appealRecordBuffer = new StringBuffer();
                if (app.getSurveyLogic().findUserProsecuteinfo(personal.getId(), appealRecordBuffer, dicBeans, strErr)) {
                    appealRecords = appealRecordBuffer.toString();
                    mHandler.sendEmptyMessage(CHECK_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CHECK_FAIL);
                }
            }
        }).start();
    }

    /**
     * Fills the profile texts and avatar, then sets button visibility from relationship, the
     * member's role and the caller's role. The self-check comes last so that it overrides every
     * earlier visibility choice.
     */
    private void initData() {
        setTitle("详细资料");

        tv_business_area.setText(StringUtil.getString(personal.getBusiness(), "null", ""));
        tv_name.setText(StringUtil.getString(personal.getName(), "null", ""));
        tv_id.setText(("ID：") + StringUtil.getString(personal.getId(), "null", ""));
        tv_dep_name.setText(StringUtil.getString(personal.getDepId(), "null", ""));
        tv_job_name.setText(StringUtil.getString(personal.getPost(), "null", ""));
        tv_phone.setText(StringUtil.getString(personal.getPhone(), "null", ""));
        tv_beizhu.setText(StringUtil.getString(personal.getDesc(), "null", ""));

        // The person icon serves as both the placeholder while loading and the image shown if the
        // avatar fails to load.
        Glide.with(mContext).load(personal.getIconUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_person)
                        .error(R.mipmap.icon_person))
                .into(iv_icon);

        if (relationship == 1) {
            btn_add.setVisibility(View.VISIBLE);
            btn_chat.setVisibility(View.GONE);
        } else {
            btn_add.setVisibility(View.GONE);
            btn_chat.setVisibility(View.VISIBLE);
        }

        // The selected state of the toggle mirrors admin status; the handler cases keep it in step
        // after each change.
        iv_is_admin.setSelected(personal.getWorkGroupRole() == 1);

        // Roles 0, 1 and 2 map to member, admin and group-owner labels; any other value leaves the
        // text from the layout.
        switch (personal.getWorkGroupRole()) {
            case 0:
                tv_person_role.setText("成员");
                break;
            case 1:
                tv_person_role.setText("管理员");
                break;
            case 2:
                tv_person_role.setText("群主");
                break;
        }

        // Caller role 1 may remove only plain members (role 0) and never sees the admin toggle;
        // role 2 sees both controls for anyone; all other roles see neither. Example: myRole 1
        // viewing a role-1 member hides the remove button.
        if (myRole == 1) {
            if (personal.getWorkGroupRole() == 0) {
                btn_remove.setVisibility(View.VISIBLE);
            } else {
                btn_remove.setVisibility(View.GONE);
            }
            ly_is_admin.setVisibility(View.GONE);
        } else if (myRole == 2) {
            btn_remove.setVisibility(View.VISIBLE);
            ly_is_admin.setVisibility(View.VISIBLE);
        } else {
            btn_remove.setVisibility(View.GONE);
            ly_is_admin.setVisibility(View.GONE);
        }

        // When the profile is the logged-in user's own, all four action views are hidden whatever
        // the earlier rules chose; this requires a non-null personal id.
        if (personal.getId().equals(app.getUserID())) {
            ly_is_admin.setVisibility(View.GONE);
            btn_chat.setVisibility(View.GONE);
            btn_remove.setVisibility(View.GONE);
            btn_add.setVisibility(View.GONE);
        }
    }

    /**
     * 返回按钮点击事件
     */
    private void backBtnClick() {
        // Without a change no result is set, so the caller receives the default RESULT_CANCELED
        // and need not reload the member list.
        if (isModifyFlag) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Context is cast to Activity so that startActivityForResult can deliver the result back,
     * which means callers must pass an Activity.
     */
    public static void startForResult(Context context, String groupId, Personal personal, int relationship, int myRole, int requestCode) {
        Intent intent = new Intent(context, WorkGroupPersonDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(RELATIONSHIP, relationship);
        bundle.putInt(GROUP_ROLE, myRole);
        bundle.putString(BUMDLE_GROUP_ID, groupId);
        bundle.putSerializable(BUNDLE_PERSON, personal);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Shows a two-button confirmation with 否 and 是; the caller's listener decides what each button
     * does and must dismiss the dialog itself.
     */
    private void showConfirmDlg(String title, HighlightMessageDialog.HighlightDialogListener listener) {
        HighlightMessageDialog highlightDialog = new HighlightMessageDialog(mContext, null, title, 2);
        highlightDialog.setListener(listener);
        highlightDialog.setButtonTexts("否", "是");
        highlightDialog.show();
        highlightDialog.setSize(0.85, 0.22);

    }


    @Override
    public void onBackPressed() {
        // Sends the back key through the same path as the title back button so that RESULT_OK is
        // set before the activity finishes.
        backBtnClick();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_group_person_detail);

        // Registered with ActivityCollector here and removed again in onDestroy.
        ActivityCollector.addActivity(this);
        parseIntent();

        // Views must be found before initData and initClick use them, so the order of these three
        // calls matters.
        initUI();
        initData();
        initClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
