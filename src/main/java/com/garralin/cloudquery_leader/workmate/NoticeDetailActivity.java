/*
 * Shows one work-group notice, lets its author delete it, toggle its pinned state or open it for
 * editing, and displays its attached pictures in a three-column grid. Launch helpers pass the
 * WorkGroup and Notice as serializable extras, and onCreate reads them back before building the
 * screen. Deletion and pinning each run a server call on a background thread, then return to the
 * main thread, either by posting to the UI thread or by sending messages to mHandler. A local
 * broadcast can replace the shown notice and redraw it. After a successful pin, a shortened share
 * payload is sent to the group.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.bean.Notice;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.recycler.ItemViewHolder;
import com.wenld.multitypeadapter.ItemAdapter;

public class NoticeDetailActivity extends BaseActivity {
    /**
     * Extra key used when this screen returns the id of a deleted notice to its caller.
     */
    public static final String NOTICE_ID = "NOTICE_ID";
    /**
     * Request code used by startForResult, so the caller can match the result that deletion sets.
     */
    public static final int NOTICE_DETAIL_START = 211;
    public static final int NOTICE_DETAIL_RESULT = 212;
    /**
     * Action that RefreshBroadcastReceiver listens for, so another screen can push an updated
     * Notice here.
     */
    public static String BROADCAST_REFRESH_NOTICE_DETAIL = "BROADCAST_REFRESH_NOTICE_DETAIL";
    private Notice mNotice;
    private WorkGroup mWorkGroup;
    private ImageView iv_icon;
    private TextView tv_author;
    private TextView tv_date;
    private TextView tv_title;
    private TextView tv_content;
    private RecyclerView photo_recycler;
    private Button btn_top;
    private Button btn_edit;
    private View view_bottom_divider;
    /**
     * Collects error text from the logic-layer calls and JSON failures. Toasts read it after a
     * failed delete or save.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Formats the creation time as year, month and day with Chinese unit characters, then 24-hour
     * hours and minutes.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
    private ItemAdapter<Media> mediaAdapter;
    private static final int POST_SUCCESS = 24;
    private static final int POST_FAIL = 25;
    /**
     * Trimmed notice JSON built by saveNoticeToServer after a successful save. The handler sends
     * it as the share message when the notice is now pinned.
     */
    private String shareJson;
    private RefreshBroadcastReceiver mRefreshBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be found before click handlers are attached, and initData
        // needs btn_top to label the pin button.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nitice_detail);

        mWorkGroup = (WorkGroup) getIntent().getSerializableExtra("FlAG_WORKGROUP");
        mNotice = (Notice) getIntent().getSerializableExtra("FlAG_NOTICE");

        initUI();
        initClick();
        initData();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep a second onDestroy from unregistering a receiver that is
        // not registered, which would throw.
        if (mRefreshBroadcastReceiver != null) {
            unregisterReceiver(mRefreshBroadcastReceiver);
            mRefreshBroadcastReceiver = null;
        }
    }

    private void initClick() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both delete and pin need the server, so offline logins and missing networks are
                // rejected before any dialog or request.
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                showConfirmDlg("是否确定删除？", new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onPositiveClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();

                        if (progressDialog == null)
                            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                        progressDialog.show();

                        // deleteNoticeById blocks, so it runs off the main thread. The outcome is
                        // then posted back to the UI thread to touch views.
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                boolean bf = app.getSurveyLogic().deleteNoticeById(mNotice.getId(), strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        if (bf) {
                                            // On success the deleted id goes back to a caller that
                                            // used startForResult, so it can drop the notice from
                                            // its list.
                                            Intent intent = new Intent();
                                            intent.putExtra(NOTICE_ID, mNotice.getId());
                                            setResult(NOTICE_DETAIL_RESULT, intent);
                                            finish();
                                        } else {
                                            ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + strErr.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // The selected state works as an in-flight flag: it is set before the request and
                // cleared in both handler branches, so double taps cannot send overlapping saves.
                if (btn_top.isSelected()) {
                    return;
                }

                btn_top.setSelected(true);
                if (progressDialog == null)
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                progressDialog.show();
                // The pinned flag is flipped before saving so the saved JSON carries the new
                // state. POST_FAIL flips it back if the save fails.
                mNotice.setTop(!mNotice.isTop());

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        saveNoticeToServer();
                    }
                });
            }
        });

        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNoticeActivity.start(mContext, mWorkGroup, mNotice);
            }
        });
    }

    /**
     * Created on the main thread, so it handles the POST_SUCCESS and POST_FAIL messages from the
     * background save on the UI thread. It is also the handler passed to sendShareMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case POST_SUCCESS:
                    btn_top.setSelected(false);
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                    // Only a newly pinned notice is shared to the group, as a one-element
                    // work-group list. The success toast for pinning comes from case 5, not from
                    // here. Unpinning shows its own toast right away.
                    if (mNotice.isTop()) {
                        List<WorkGroup> workGroupList = new ArrayList<>();
                        workGroupList.add(mWorkGroup);
                        app.getSurveyLogic().sendShareMessage(mHandler, null, workGroupList, shareJson, 8, "", "", strErr);
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "取消置顶成功！");
                    }

                    // The notice list is told to refresh in both the pin and unpin cases, so its
                    // ordering follows the new state.
                    Intent intTop = new Intent();
                    intTop.setAction(NoticeListActivity.BROADCAST_REFRESH_NOTICE_LIST);
                    mContext.sendBroadcast(intTop);
                    refreshTopBtnView();
                    break;
                case POST_FAIL:
                    btn_top.setSelected(false);
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "提交公告到后台失败：" + strErr.toString());
                    // Undoes the optimistic flip from the click handler, so the button label and
                    // model match the server again.
                    mNotice.setTop(!mNotice.isTop());
                    refreshTopBtnView();
                    break;

                // results of sending the share message
                case 5:
                    ToastUtil.showMsgInCenterLong(mContext, "置顶成功！");
                    Intent intSendMsgSuccess = new Intent();
                    intSendMsgSuccess.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                    mContext.sendBroadcast(intSendMsgSuccess);
                    break;
                case 6:
                    // The error code arrives in the message's data bundle under "INT". The other
                    // failure cases read their text under "STR".
                    int err = msg.getData().getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "发送消息失败,错误码：" + err);
                    break;
                case 7:
                    String strError = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "保存消息到本地数据库失败：" + strError);
                    break;
                case 8:
                    String strException = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "发送消息异常：" + strException);
                    break;
            }
        }
    };
    /**
     * Runs on a background thread. It builds the notice JSON, saves it through the logic layer,
     * then reports back to mHandler with POST_SUCCESS or POST_FAIL. Any JSON error also becomes
     * POST_FAIL, with its message added to strErr.
     */
    private void saveNoticeToServer() {
        try {
            JSONObject noticeJson = mNotice.getShareJson();

            JSONArray listArray = new JSONArray();
            List<Media> mediaList = mNotice.getMediaList();
            for (Media media :
                    mediaList) {
                if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
                    //图片的服务器路径
                    if (app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                        String fmt = String.format(Locale.getDefault(), "http://%s.%s/%s",
                                app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath());
                        media.setServerpath(fmt);
                    }
                }
                // Only media flagged as cloud go into the saved "list". Other media are rewritten
                // above but not sent.
                if (media.isCloud()) listArray.put(media.getNoticeJson());
            }

            noticeJson.put("list", listArray);
            String workId = mWorkGroup.getWorkId();
            boolean bf = app.getSurveyLogic().saveNotice(workId, noticeJson.toString(), mNotice, strErr);
            if (bf) {
                // The id is added only after the save succeeds, since saveNotice is given mNotice
                // and the share payload carries the id from it.
                noticeJson.put("id", mNotice.getId());

                String content = mNotice.getContent();
                // Shortens the share preview. A 30-character content becomes its first 24
                // characters plus "...", 27 in all. Content of 25 characters or fewer is kept
                // whole.
                if (content.length() > 25) {
                    //长度超过限制长度
                    noticeJson.remove("content");
                    noticeJson.put("content", content.substring(0, 24) + "...");
                }

                // The share payload keeps at most the first three media entries. For example, five
                // cloud media leave entries 0, 1 and 2.
                if (listArray.length() > 3) {
                    noticeJson.remove("list");
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < 3; ++i) {
                        jsonArray.put(listArray.get(i));
                    }
                    noticeJson.put("list", jsonArray);
                }

                shareJson = noticeJson.toString();
                mHandler.sendEmptyMessage(POST_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(POST_FAIL);
            }
        } catch (JSONException e) {
            strErr.append("构造json失败：").append(e.getMessage());
            mHandler.sendEmptyMessage(POST_FAIL);
        }
    }
    /**
     * Fills the views from mNotice and does nothing if it is null. It is also called again from
     * RefreshBroadcastReceiver, so it resets visibility and rebuilds the picture adapter each
     * time.
     */
    private void initData() {
        if (mNotice != null) {
            Glide.with(mContext).asBitmap().load(mNotice.getIcon())
                    .apply(new RequestOptions().centerCrop().placeholder(R.mipmap.icon_person).error(R.mipmap.icon_person))
                    .into(iv_icon);
            tv_author.setText(mNotice.getAuthor());
            tv_date.setText(sdf.format(new Date(mNotice.getCreateTime())));
            tv_title.setText(mNotice.getTitle());
            tv_content.setText(mNotice.getContent());

            // Only the notice's author sees delete, pin and edit. For everyone else these are
            // hidden, overriding the VISIBLE that initUI set on tv_right.
            if (app.getUserID().equals(mNotice.getUserId())) {
                tv_right.setVisibility(View.VISIBLE);
                btn_top.setVisibility(View.VISIBLE);
                btn_edit.setVisibility(View.VISIBLE);
                view_bottom_divider.setVisibility(View.VISIBLE);
                refreshTopBtnView();
            } else {
                tv_right.setVisibility(View.GONE);
                btn_top.setVisibility(View.GONE);
                btn_edit.setVisibility(View.GONE);
                view_bottom_divider.setVisibility(View.GONE);
            }

            if (CollectionUtil.isNotEmpty(mNotice.getMediaList())) {
                // Three columns match the item size below, where each cell is one third of the
                // screen width on both sides, giving square tiles.
                photo_recycler.setLayoutManager(new GridLayoutManager(mContext, 3));
                mediaAdapter = new ItemAdapter<Media>(mContext, Media.class, R.layout.item_media_layout) {
                    @Override
                    protected void convert(ItemViewHolder holder, Media finalData, int position) {
                        holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(mContext) / 3, DensityUtil.getScreenWidth(mContext) / 3));
                        ImageView helpPic = (ImageView) holder.getView(R.id.item_img);
                        String path;
                        // A local file is preferred when present. Otherwise the server path is
                        // used.
                        if (!TextUtils.isEmpty(finalData.getLocalPath())) {
                            path = finalData.getLocalPath();
                        } else {
                            path = finalData.getServerpath();
                            // For type 1 media whose URL contains "obs", a resize query asks the
                            // server for a 100-pixel-high image instead of the full file.
                            if (finalData.getType() == 1 && path.contains("obs")) {
                                // thumbnail via the storage service's image processing
                                path = path + "?x-image-process=image/resize,m_fixed,h_100";
                            }

                        }
                        Glide.with(mContext).asBitmap()
                                .load(path).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(helpPic);
                        helpPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The viewer gets every media item, not just the tapped one, with
                                // the local path as the image and the server path as the remark.
                                // Position tells it which one to open first. The list travels
                                // through the application object rather than the intent.
                                List<QuestionAnswerPic> picList = new ArrayList<>();
                                for (Media media : mNotice.getMediaList()) {
                                    QuestionAnswerPic pic = new QuestionAnswerPic();
                                    pic.setImagePath(media.getLocalPath());
                                    pic.setRemark(media.getServerpath());
                                    picList.add(pic);
                                }
                                Intent intent = new Intent(mContext, PicShowActivity.class);
                                intent.putExtra("tag", 2);
                                intent.putExtra("pos", position);
                                SurveyApp myApp = ((SurveyApp) getApplication());
                                myApp.setPicList(picList);
                                startActivity(intent);
                            }
                        });
                    }
                };
                mediaAdapter.setItems(mNotice.getMediaList());
                photo_recycler.setAdapter(mediaAdapter);
            } else {
                photo_recycler.setAdapter(null);
            }
        }
    }

    private void initUI() {
        setTitle("公告");
        tv_right.setText("删除");
        tv_right.setTextColor(Color.parseColor("#222222"));
        tv_right.setVisibility(View.VISIBLE);

        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_author = (TextView) findViewById(R.id.tv_author);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        photo_recycler = (RecyclerView) findViewById(R.id.recycler_image);
        btn_top = (Button) findViewById(R.id.btn_top);
        btn_edit = (Button) findViewById(R.id.btn_edit);
        view_bottom_divider = findViewById(R.id.view_bottom_divider);
    }

    private void showConfirmDlg(String msg, HighlightMessageDialog.HighlightDialogListener listener) {
        // The dialog gets no title. Its size is set after show(), as fractions of the screen.
        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, msg, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    private void refreshTopBtnView() {
        // The label names the action a tap will take, so a pinned notice shows the unpin text.
        btn_top.setText(mNotice.isTop() ? "取消置顶" : "置顶公告");
    }

    private class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is ignored unless it carries a serialized Notice under "Notice". When
            // it does, that notice replaces the current one and the screen is redrawn.
            if (intent != null && intent.getSerializableExtra("Notice") != null) {
                mNotice = (Notice) intent.getSerializableExtra("Notice");
                initData();
            }
        }
    }
    private void registerReceiver() {
        // Registers only once per instance and is paired with unregistering in onDestroy.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (mRefreshBroadcastReceiver == null) {
            mRefreshBroadcastReceiver = new RefreshBroadcastReceiver();
            ContextCompat.registerReceiver(this, mRefreshBroadcastReceiver,
                    new IntentFilter(BROADCAST_REFRESH_NOTICE_DETAIL), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * The extras use the same key strings that onCreate reads back, so both sides must change
     * together.
     */
    public static void start(Context context, WorkGroup workGroup, Notice notice) {
        Intent intent = new Intent(context, NoticeDetailActivity.class);
        intent.putExtra("FlAG_WORKGROUP", workGroup);
        intent.putExtra("FlAG_NOTICE", notice);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, or the cast below throws ClassCastException. Use this
     * variant when the caller needs NOTICE_DETAIL_RESULT after a deletion.
     */
    public static void startForResult(Context context, WorkGroup workGroup, Notice notice) {
        Intent intent = new Intent(context, NoticeDetailActivity.class);
        intent.putExtra("FlAG_WORKGROUP", workGroup);
        intent.putExtra("FlAG_NOTICE", notice);
        ((Activity)context).startActivityForResult(intent, NOTICE_DETAIL_START);
    }
}
