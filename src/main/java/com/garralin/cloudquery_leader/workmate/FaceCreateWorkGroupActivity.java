/*
 * Runs a screen where people nearby form a work group by all typing the same four-digit number. A
 * keypad fills codeList, and the fourth digit triggers setLocate, which retries the location fix
 * up to three times before fetching the people matched by that code and position. A first
 * successful fetch, delivered through mHandler, switches to the join view. Its grid shares
 * personalList with a background looper thread that queries again about every two seconds and
 * replaces the list when a new member appears. The join button sends the same code and
 * coordinates; on success it stores a local system chat message, broadcasts it and opens the group
 * chat. release(), called on back press and in onDestroy, stops the polling thread and clears its
 * queued work.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.AvatarTransform;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;
import app.recycler.ItemViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class FaceCreateWorkGroupActivity extends BaseActivity {
    /**
     * Message codes that mHandler switches on: GET_SUCCESS_SWITCH comes from the one-off fetch and
     * opens the join view, GET_SUCCESS_PERSON_LIST comes from the polling loop, and
     * GET_FAIL_PERSON_LIST comes from a failed one-off fetch.
     */
    private static final int GET_SUCCESS_SWITCH = 1;
    private static final int GET_SUCCESS_PERSON_LIST = 2;
    private static final int GET_FAIL_PERSON_LIST = 3;
    /**
     * Bundle key under which both fetch paths store the serialized Personal list for mHandler.
     */
    private static final String STR_PERSON_LIST = "peron_list";
    /**
     * Number of digits in a join code; addCode ignores presses past this count, and
     * refreshCodeView starts the lookup on reaching it.
     */
    private static final int CODE_LENGTH = 4;
    /**
     * Cap on setLocate attempts per code entry; with locateNum reset to 0, attempts 1 and 2 retry
     * and the third gives up with a message.
     */
    private static final int MAX_LOACATE_NUM = 3;

    /**
     * Attempts made by setLocate for the current code; it is reset only when a fourth digit is
     * accepted.
     */
    private int locateNum;
    private View view_title_cancel, view_input_num, view_del, view_join_group;
    private TextView tv_result1, tv_result2, tv_result3, tv_result4, tv_num1, tv_num2, tv_num3,
            tv_num4, tv_num5, tv_num6, tv_num7, tv_num8, tv_num9, tv_num0, tv_join1, tv_join2, tv_join3, tv_join4;
    private TextView tv_round1, tv_round2, tv_round3, tv_round4;
    private RecyclerView recycler_view;
    private Button btn_join;
    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;

    /**
     * True while the join view is shown; onBackPressed uses it to return to the keypad instead of
     * finishing.
     */
    private boolean isShowJoinView;

    /**
     * Digits entered so far, in order, at most CODE_LENGTH of them. The fetch, the poll, the join
     * call and the system message each rebuild the code string from this list, so it must still
     * hold the code while the join view is up.
     */
    private List<String> codeList = new ArrayList<>();
    /**
     * Members shown in the join grid; the adapter is bound to this same list, so it is cleared and
     * refilled in place and then notified, never reassigned.
     */
    private List<Personal> personalList = new ArrayList<>();
    /**
     * Filled by joinWorkGroupByCodeAndLocate; its work id and accid decide whether the join is
     * treated as complete.
     */
    private WorkGroup workGroup = new WorkGroup();

    /**
     * Error text buffer passed to every remote and database call and read when building failure
     * toasts; the UI thread, the one-off fetch thread and the polling thread all use it.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Coordinates in degrees, set by a successful setLocate and read by the fetch, the polling
     * loop and the join call.
     */
    private double lon;
    private double lat;

    private LocationOverlay myLocationOverlay;
    /**
     * Handler and Looper of the polling thread, published together under the activity's lock and
     * torn down by release().
     */
    private Handler newPeropleHander;
    private Looper myLooper;

    /**
     * The current polling thread; a started thread goes on to poll only while it is still the
     * value of this field.
     */
    private Thread newPeopleListThread;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FaceCreateWorkGroupActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_create_work_group);
        initUI();
        // initUI must run first, because the listeners are attached to views it looks up.
        initClick();
    }

    private void initUI() {
        setTitleVisiable(View.GONE);
        view_title_cancel = findViewById(R.id.view_title_cancel);
        view_input_num = findViewById(R.id.view_input_num);
        tv_result1 = findViewById(R.id.tv_result1);
        tv_result2 = findViewById(R.id.tv_result2);
        tv_result3 = findViewById(R.id.tv_result3);
        tv_result4 = findViewById(R.id.tv_result4);
        tv_round1 = findViewById(R.id.tv_round1);
        tv_round2 = findViewById(R.id.tv_round2);
        tv_round3 = findViewById(R.id.tv_round3);
        tv_round4 = findViewById(R.id.tv_round4);
        tv_num1 = findViewById(R.id.tv_num1);
        tv_num2 = findViewById(R.id.tv_num2);
        tv_num3 = findViewById(R.id.tv_num3);
        tv_num4 = findViewById(R.id.tv_num4);
        tv_num5 = findViewById(R.id.tv_num5);
        tv_num6 = findViewById(R.id.tv_num6);
        tv_num7 = findViewById(R.id.tv_num7);
        tv_num8 = findViewById(R.id.tv_num8);
        tv_num9 = findViewById(R.id.tv_num9);
        tv_num0 = findViewById(R.id.tv_num0);
        view_del = findViewById(R.id.view_del);
        view_join_group = findViewById(R.id.view_join_group);
        tv_join1 = findViewById(R.id.tv_join1);
        tv_join2 = findViewById(R.id.tv_join2);
        tv_join3 = findViewById(R.id.tv_join3);
        tv_join4 = findViewById(R.id.tv_join4);
        recycler_view = findViewById(R.id.recycler_view);
        btn_join = findViewById(R.id.btn_join);
        // Starts on the keypad view; the false branch only swaps visibilities, so no adapter or
        // polling is set up yet.
        switchJoinGroupView(false);
    }

    /**
     * 未定位到位置时提示开启室内定位的dialog
     */
    private void locateDialog() {
        final HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "暂未定位到您的位置!\n请在开阔处重新定位或打开\n【室内定位】模式", 4);
        dialog.addHighlightText("【室内定位】模式");
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {

            @Override
            public void onPositiveClick(HighlightMessageDialog clickedDialog) {
                dialog.dismiss();
                // The positive button stores isLocByCell as true and reloads it into
                // Common.IS_LOCATE_BY_CELL, so the retry below uses cell positioning; locateNum is
                // not reset here, so the retry counts on from the attempts already made.
                SharedPrefrencesUtil.saveData(mContext, "user", "isLocByCell", true);
                Common.IS_LOCATE_BY_CELL =  (boolean) SharedPrefrencesUtil.getData(mContext, "user", "isLocByCell", false);
                setLocate(0);
            }

            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.setButtonTexts("忽略","开启室内定位");
        dialog.show();
        dialog.setSize(0.87, 0.27);
    }

    private void initClick() {
        view_title_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Each digit key appends its digit through addCode; presses after the fourth digit are
        // dropped there.
        tv_num0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCode("0");
            }
        });
        tv_num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCode("1");
            }
        });
        tv_num2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCode("2");
            }
        });
        tv_num3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCode("3");
            }
        });
        tv_num4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCode("4");
            }
        });
        tv_num5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCode("5");
            }
        });
        tv_num6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCode("6");
            }
        });
        tv_num7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCode("7");
            }
        });
        tv_num8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCode("8");
            }
        });
        tv_num9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCode("9");
            }
        });
        view_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes only the last digit, and does nothing on an empty code.
                removeCode();
            }
        });
        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joining requires an online session, a network connection and at least two
                // members in the grid, checked in that order before the progress dialog is shown.
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                if (personalList.size() < 2) {
                    ToastUtil.showMsgInCenterLong(mContext, "创建工作组至少需要两个成员");
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.show();
                // The join request runs off the UI thread; its result comes back through
                // runOnUiThread before any view or the dialog is touched.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the code from codeList so the join uses the same digits that
                        // listed the members.
                        StringBuilder joinCode = new StringBuilder();
                        for (String code : codeList) {
                            joinCode.append(code);
                        }
                        final boolean isSuccess = app.getSurveyLogic().joinWorkGroupByCodeAndLocate(workGroup, lon, lat, joinCode.toString(), strErr);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (isSuccess) {
                                    // A true result alone is not enough: without both a work id
                                    // and an accid the chat cannot be opened, so that case is
                                    // reported as a failure to get group info.
                                    if (!TextUtils.isEmpty(workGroup.getWorkId()) && !TextUtils.isEmpty(workGroup.getAccid())) {
                                        // saveLocalSysMsg runs before finish, while codeList still
                                        // holds the code it writes into the message.
                                        saveLocalSysMsg();
                                        //外部界面需要刷新聊天列表数据
                                        Intent intent = new Intent();
                                        intent.setAction("BROADCAST_NEW_GROUP");
                                        mContext.sendBroadcast(intent);
                                        finish();
                                        ChatActivity.start(mContext, 2, null, workGroup);
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取群组信息失败：" + strErr);
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "加入工作组失败：" + strErr);
                                }
                            }
                        });

                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Polling stops in both branches; returning to the keypad clears the code, so the
        // placeholder circles show again and a new code must be typed.
        release();
        if (isShowJoinView) {
            codeList.clear();
            refreshCodeView();
            switchJoinGroupView(false);
        } else {
            finish();
        }

    }

    private void addCode(String code) {
        // Caps the code at CODE_LENGTH digits, so refreshCodeView never sees more than four.
        if (codeList.size() < CODE_LENGTH) {
            codeList.add(code);
            refreshCodeView();
        }
    }

    private void removeCode() {
        if (codeList.size() > 0) {
            codeList.remove(codeList.size() - 1);
            refreshCodeView();
        }
    }

    private void refreshCodeView() {
        // Shows one placeholder circle per missing digit and one digit view per entered digit; for
        // example, with 2 digits, round1 and round2 are hidden, result1 and result2 show the
        // digits, and round3 and round4 stay visible.
        int num = codeList.size();
        switch (num) {
            case 1:
                tv_round1.setVisibility(View.GONE);
                tv_round2.setVisibility(View.VISIBLE);
                tv_round3.setVisibility(View.VISIBLE);
                tv_round4.setVisibility(View.VISIBLE);
                tv_result1.setVisibility(View.VISIBLE);
                tv_result2.setVisibility(View.GONE);
                tv_result3.setVisibility(View.GONE);
                tv_result4.setVisibility(View.GONE);
                tv_result1.setText(codeList.get(0));
                break;
            case 2:
                tv_round1.setVisibility(View.GONE);
                tv_round2.setVisibility(View.GONE);
                tv_round3.setVisibility(View.VISIBLE);
                tv_round4.setVisibility(View.VISIBLE);
                tv_result1.setVisibility(View.VISIBLE);
                tv_result2.setVisibility(View.VISIBLE);
                tv_result3.setVisibility(View.GONE);
                tv_result4.setVisibility(View.GONE);
                tv_result1.setText(codeList.get(0));
                tv_result2.setText(codeList.get(1));
                break;
            case 3:
                tv_round1.setVisibility(View.GONE);
                tv_round2.setVisibility(View.GONE);
                tv_round3.setVisibility(View.GONE);
                tv_round4.setVisibility(View.VISIBLE);
                tv_result1.setVisibility(View.VISIBLE);
                tv_result2.setVisibility(View.VISIBLE);
                tv_result3.setVisibility(View.VISIBLE);
                tv_result4.setVisibility(View.GONE);
                tv_result1.setText(codeList.get(0));
                tv_result2.setText(codeList.get(1));
                tv_result3.setText(codeList.get(2));
                break;
            case 4:
                tv_round1.setVisibility(View.GONE);
                tv_round2.setVisibility(View.GONE);
                tv_round3.setVisibility(View.GONE);
                tv_round4.setVisibility(View.GONE);
                tv_result1.setVisibility(View.VISIBLE);
                tv_result2.setVisibility(View.VISIBLE);
                tv_result3.setVisibility(View.VISIBLE);
                tv_result4.setVisibility(View.VISIBLE);
                tv_result1.setText(codeList.get(0));
                tv_result2.setText(codeList.get(1));
                tv_result3.setText(codeList.get(2));
                tv_result4.setText(codeList.get(3));
                // At four digits the code is checked: "1234" is rejected, the list is cleared and
                // this method is called again, which hits case 0 and resets the display; any other
                // code starts locating.
                StringBuilder enteredCode = new StringBuilder();
                for (String code : codeList) {
                    enteredCode.append(code);
                }
                //判断数字过于简单
                if ("1234".equals(enteredCode.toString())) {
                    ToastUtil.showMsgInCenterLong(mContext, "数字过于简单，请重新输入");
                    codeList.clear();
                    refreshCodeView();
                }else {
                    // Reset so that this new code gets the full MAX_LOACATE_NUM attempts.
                    locateNum = 0;
                    //判断定位
                    setLocate(0);
                }
                break;
            case 0:
                tv_round1.setVisibility(View.VISIBLE);
                tv_round2.setVisibility(View.VISIBLE);
                tv_round3.setVisibility(View.VISIBLE);
                tv_round4.setVisibility(View.VISIBLE);
                tv_result1.setVisibility(View.GONE);
                tv_result2.setVisibility(View.GONE);
                tv_result3.setVisibility(View.GONE);
                tv_result4.setVisibility(View.GONE);
                break;
        }
    }

    private void switchJoinGroupView(boolean isShowJoinGroupView) {
        // Showing the join view copies the digits into its header, builds the four-column grid
        // adapter over personalList once (later calls only notify it), and schedules polling 500
        // ms later; hiding only swaps visibilities and leaves stopping the poll to release().
        isShowJoinView = isShowJoinGroupView;
        if (isShowJoinGroupView) {
            view_input_num.setVisibility(View.GONE);
            view_join_group.setVisibility(View.VISIBLE);
            // The header digits are filled only for a complete code.
            if (codeList.size() == 4) {
                tv_join1.setText(codeList.get(0));
                tv_join2.setText(codeList.get(1));
                tv_join3.setText(codeList.get(2));
                tv_join4.setText(codeList.get(3));
            }
            if (commonAdapter == null) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
                recycler_view.setLayoutManager(gridLayoutManager);

                (commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<Personal>(mContext, Personal.class, R.layout
                        .item_work_group_peron_black_bg) {
                    @Override
                    protected void convert(ItemViewHolder holder, Personal peron, int position) {
                        ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(peron.getName());
                        Glide.with(mContext).load(peron.getIconUrl())
                                .apply(new RequestOptions().transform(new AvatarTransform()).placeholder(R.mipmap.icon_person).error(R.mipmap.icon_person))
                                .into(iv_icon);
                    }
                }).setItems(personalList);
                recycler_view.setAdapter(commonAdapter);
            }else {
                // Calling notifyDataSetChanged while the RecyclerView is computing a layout
                // throws, so in that case the notify is deferred with post.
                if (recycler_view.isComputingLayout()) {
                    recycler_view.post(new Runnable() {
                        @Override
                        public void run() {
                            commonAdapter.notifyDataSetChanged();
                        }
                    });
                }else {
                    commonAdapter.notifyDataSetChanged();
                }
            }

            // The delay runs on the UI handler; release removes startLoopRunnable, so a back press
            // within 500 ms keeps the loop from starting.
            mHandler.postDelayed(startLoopRunnable, 500);
        } else {
            view_input_num.setVisibility(View.VISIBLE);
            view_join_group.setVisibility(View.GONE);
        }
    }

    private final Runnable startLoopRunnable = new Runnable() {
        @Override
        public void run() {
            // 定时获取数据
            getFacePeopleLoop();
        }
    };

    /**
     * 保存本地系统消息，并通知聊天界面刷新
     */
    private void saveLocalSysMsg() {
        if (workGroup == null) {
            return;
        }
        // The message session id is the group's accid, which is also the id of the ChatBasic row,
        // so the chat list entry and its last message refer to the same session.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId(UUID.randomUUID().toString());
        chatMessage.setSessionId(workGroup.getAccid());
        chatMessage.setShowTime(true);
        chatMessage.setTime(System.currentTimeMillis());
        chatMessage.setType(2);
        chatMessage.setUserType(2);
        chatMessage.setMsgContentType(21);
        StringBuilder codeBuilder = new StringBuilder();
        for (String code : codeList) {
            codeBuilder.append(code);
        }
        // The content quotes the code from codeList, telling others nearby which number joins the
        // group.
        chatMessage.setContent("你发起了聊天，身边的人可通过数字" + codeBuilder.toString() + "加入");
        ChatBasic chatBasic = new ChatBasic();
        chatBasic.setId(workGroup.getAccid());
        chatBasic.setName(workGroup.getName());
        chatBasic.setChatid(workGroup.getWorkId());
        chatBasic.setTime(String.valueOf(System.currentTimeMillis()));
        chatBasic.setType(2);
        chatBasic.setLastChatMessage(chatMessage);
        // The broadcast to the chat screen is sent only when the database save succeeds; otherwise
        // strErr holds the error and nothing is announced.
        if (ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr)) {
            Intent intent = new Intent();
            intent.setAction(ChatActivity.BROADCAST_ACTION);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ChatMessage", chatMessage);
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
    }

    /**
     * 定时获取新的人脸人员列表
     */
    private void getFacePeopleLoop() {
        // Returns only when the session is offline and no network is connected at the same time;
        // either condition alone still lets the thread start.
        if (!app.isOnlineLogin() && !ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        // Each call creates a new thread with its own Looper, so cloudRunnable can reschedule
        // itself with postDelayed on that thread instead of blocking the UI handler.
        newPeopleListThread = new Thread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 因为子线程没Looper对象，疯狂的new出来的子线程不但要new Handle,还需要new出Looper对象
                 */
                Looper.prepare();
                // Checks, under the same lock as release(), that this thread is still the
                // registered one; if release already set newPeopleListThread to null, the thread
                // exits before creating a handler, and its looper never loops.
                synchronized (FaceCreateWorkGroupActivity.this) {
                    if (Thread.currentThread() != newPeopleListThread) {
                        return;
                    }
                    myLooper = Looper.myLooper();
                    newPeropleHander = new Handler();
                }
                // The first request runs as soon as the loop starts; Looper.loop then blocks until
                // release quits myLooper.
                newPeropleHander.post(cloudRunnable);
                Looper.loop();
            }
        });
        newPeopleListThread.start();
    }

    Runnable cloudRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the polling thread: it queries by the current code and coordinates, hands
            // any successful result to mHandler, and reschedules itself on its own handler.
            long startTime = System.currentTimeMillis();
            // 发送请求
            StringBuilder codeBuilder = new StringBuilder();
            for (String code : codeList) {
                codeBuilder.append(code);
            }
            List<Personal> getList = new ArrayList<>();
            // A false result sends nothing, so a failed poll shows no toast, unlike
            // getFacePersonList.
            if (app.getSurveyLogic().getFacePeopleByCodeAndLocate(getList, lon, lat,codeBuilder.toString(), strErr)) {
                Message msg = new Message();
                msg.what = GET_SUCCESS_PERSON_LIST;
                Bundle bundle = new Bundle();
                bundle.putSerializable(STR_PERSON_LIST, (Serializable) getList);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
            long endTime = System.currentTimeMillis();
            long timeConsume = endTime - startTime; //请求耗时
            long pauseTime = 2 * 1000;//每隔两秒走一次
            // Keeps the start of each request about two seconds after the previous start; a 700 ms
            // request waits 1300 ms, while a 2500 ms request repeats at once.
            if (timeConsume > pauseTime) {
                newPeropleHander.post(this);
            } else {
                newPeropleHander.postDelayed(this, pauseTime - timeConsume);
            }
        }
    };

    private void getFacePersonList() {
        // One-off lookup after a location fix: a failed online or network check shows a toast and
        // stops; otherwise the request runs on a sub thread with the progress dialog up, and the
        // outcome reaches mHandler, which dismisses the dialog.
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
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuilder codeBuilder = new StringBuilder();
                for (String code : codeList) {
                    codeBuilder.append(code);
                }
                List<Personal> getList = new ArrayList<>();
                boolean hasData = app.getSurveyLogic().getFacePeopleByCodeAndLocate(getList, lon, lat,codeBuilder.toString(), strErr);
                if (hasData) {
                    Message msg = new Message();
                    msg.what = GET_SUCCESS_SWITCH;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(STR_PERSON_LIST, (Serializable) getList);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(GET_FAIL_PERSON_LIST);
                }
            }
        });
    }

    /**
     * This is built during activity construction on the main thread, so every message is handled
     * on the UI thread. Every message except the background poll results dismisses the progress
     * dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != GET_SUCCESS_PERSON_LIST && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case GET_SUCCESS_SWITCH:
                    // A successful fetch with an empty list only dismisses the dialog: the keypad
                    // stays and no message is shown.
                    List<Personal> personList = (List<Personal>) msg.getData().getSerializable(STR_PERSON_LIST);
                    if (CollectionUtil.isNotEmpty(personList)) {
                        personalList.clear();
                        personalList.addAll(personList);
                        switchJoinGroupView(true);
                    }
                    break;
                case GET_SUCCESS_PERSON_LIST:
                    List<Personal> personList1 = (List<Personal>) msg.getData().getSerializable(STR_PERSON_LIST);
                    if (CollectionUtil.isNotEmpty(personList1)) {
                        //是否有新增成员
                        boolean isIn = false;
                        // Scans the fetched people for an id missing from personalList, and isIn
                        // ends false at the first one. For example, with {A,B} shown and {A,B,C}
                        // fetched, C is missing, so the grid is replaced; fetching {A} leaves isIn
                        // true, so a list that only loses members leaves the grid unchanged.
                        for (Personal personal : personList1) {
                            isIn = false;
                            for (Personal color : personalList) {
                                if (personal.getId().equals(color.getId())) {
                                    isIn = true;
                                    break;
                                }
                            }
                            if (!isIn) {
                                break;
                            }
                        }

                        if (!isIn) {
                            personalList.clear();
                            personalList.addAll(personList1);
                            // The same deferred notify as in switchJoinGroupView, for a poll that
                            // lands during a layout pass.
                            if (recycler_view.isComputingLayout()) {
                                recycler_view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        commonAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                commonAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                    break;
                case GET_FAIL_PERSON_LIST:
                    ToastUtil.showMsgInCenterLong(mContext, "联网获取人员信息失败：" + strErr.toString());
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also stops polling when the activity is destroyed without a back press, so the looper
        // thread does not keep querying.
        release();
    }

    /**
     * Synchronized with the polling thread's start-up block: a thread started before this call
     * either finds itself unregistered and exits, or has already published myLooper, which is quit
     * here.
     */
    public synchronized void release() {
        // Cancels a loop start that switchJoinGroupView scheduled but that has not run yet.
        mHandler.removeCallbacks(startLoopRunnable);
        if (myLooper != null) {
            // Quitting the looper makes Looper.loop return and the thread end; while the thread is
            // alive it is also interrupted.
            myLooper.quit();
            myLooper = null;
        }

        if (newPeopleListThread != null) {
            //如果子线程不空，并且是活动的，那么就将其强行停止
            if (newPeopleListThread.isAlive()) {
                //中断子线程
                newPeopleListThread.interrupt();
            }
            newPeopleListThread = null;
        }
        if (newPeropleHander != null) {
            // Drops any queued cloudRunnable on the polling handler; the field keeps the old
            // handler until the next polling thread replaces it.
            newPeropleHander.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置定位点
     */
    public boolean setLocate(int mode) {
        // Each call counts one attempt, and a failed fix retries by calling this method again at
        // once, so when locateNum starts at 0 the third failed attempt is the last. With mode 0 a
        // final failure shows a toast; any other mode shows locateDialog for an unlocated result
        // while cell positioning is off.
        locateNum++;
        //初始化定位控件
        if(myLocationOverlay == null){
            myLocationOverlay = app.getMyLocationOverlay();
        }
        // updateLocationState reports its verdict through locWarnType; only 3 and 1 are handled as
        // failures here, and any other value falls through to reading the coordinates.
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, app.getGaodeLocation( ), 60 * 1000, app.getGaodedLocationTime( ), 200, locWarnType);
        Log.i("setLocate","locWarnType:" +  locWarnType);
        //未定位状态
        if (locWarnType.get() == 3) {
            if (locateNum < MAX_LOACATE_NUM) {
                setLocate(0);
                return false;
            }

            // Reads the stored isLocByCell setting directly to choose the message: when cell
            // positioning is already on, the hint to turn it on is left out.
            boolean currentState = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isLocByCell", false);
            if (mode == 0) {
                ToastUtil.showMsg(mContext, currentState ? "暂未定位到您的位置！" : "暂未定位到您的位置,请在开阔处重新定位或打开室内定位模式！");

            } else {
                if (!currentState) {
                    locateDialog();
                }
            }
            return false;
        } else if (locWarnType.get() == 1) {
            //未获取到最新位置
            if (locateNum <  MAX_LOACATE_NUM) {
                setLocate(0);
                return false;
            }
            if (mode == 0) {
                ToastUtil.showMsg(mContext, "未获取到最新位置！");
            }
            return false;
        }
        // The point holds whole millionths of a degree; for example, 103834000 / 1E6 gives
        // 103.834.
        lon = myLocationOverlay.getCurrentPoint().getLongitudeE6() / 1E6;
        lat = myLocationOverlay.getCurrentPoint().getLatitudeE6() / 1E6;
        // A successful fix goes straight on to the people lookup, whose success is what opens the
        // join view.
        getFacePersonList();
        return  true;
    }
}
