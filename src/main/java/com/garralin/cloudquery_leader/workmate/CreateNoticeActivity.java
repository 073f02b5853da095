/*
 * Lets the user compose or edit a notice for a work group (title, content, a pinned flag and up to
 * nine photos or videos) and publish it. onCreate reads the work group and optional notice from
 * the intent, then initUI, initClick and initData bind the views and build a four-column media
 * grid whose first cell is the addMedia "add" tile. Publishing runs checkInput, then
 * releaseNotice, then a worker thread that either uploads unsynced media one file at a time
 * through OSSAndOBS or calls saveNoticeToServer directly. Every outcome is posted as a code to
 * mHandler, which reports it or continues the chain. The shared state is medias, the ossFileNumber
 * cursor, strErr and shareJson.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.dmcbig.mediapicker.PickerActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.view.EditTextWithScrollView;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.bean.Notice;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.recycler.ItemViewHolder;

public class CreateNoticeActivity extends BaseActivity {

    /**
     * Intent extra key for the Notice being edited; start() writes it and onCreate reads the same
     * key spelled as a literal.
     */
    public final static String FlAG_NOTICE = "FlAG_NOTICE";

    /**
     * Never null after onCreate. checkInput copies the form into it, and after a successful save
     * its id is added to the share JSON.
     */
    private Notice mNotice;
    private WorkGroup mWorkGroup;

    /**
     * Message codes posted to mHandler from worker threads and upload callbacks; each one drives
     * the next step or a failure toast.
     */
    private static final int POST_SUCCESS = 24;
    private static final int POST_FAIL = 25;

    private static final int UPLOAD_SUCCESS = 22;
    private static final int UPLOAD_FAIL = 23;
    private static final int GET_OSS_FAIL = 21;

    /**
     * Collects error text from getapplyOSS, upload failures and JSON errors for the failure
     * toasts; it is cleared each time a publish is confirmed.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Limit on user-picked items; medias also holds addMedia, so the list itself may reach
     * MAX_MEDIA_NUM + 1 = 10 entries.
     */
    private static final int MAX_MEDIA_NUM = 9;
    private static final int PHOTO_CODE = 113;
    private EditText tv_notice_title;
    private EditTextWithScrollView ets_content;
    private ImageView iv_is_top;
    private RecyclerView photo_recycler;
    private com.wenld.multitypeadapter.CommonAdapter mediaAdapter;
    /**
     * Sentinel entry for the "add" tile, recognised with equals; initData inserts it once at index
     * 0, which shifts every real item by one position.
     */
    private Media addMedia = new Media();
    private List<Media> medias = new ArrayList<>();
    private OSSAndOBS ossAndOBS;
    /**
     * Scratch copy of the entry currently being uploaded, refilled for each file.
     */
    private Media m_media = new Media();
    /**
     * Index into medias of the entry being uploaded; upLoadMediaToOss and the listener's onSuccess
     * both advance it.
     */
    private int ossFileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice);

        mWorkGroup = (WorkGroup) getIntent().getSerializableExtra("FlAG_WORKGROUP");
        mNotice = (Notice) getIntent().getSerializableExtra("FlAG_NOTICE");
        if (mNotice == null) {
            mNotice = new Notice();
        }
        initUI();
        initClick();
        initData();
    }

    /**
     * Fills the form from mNotice, copies its media into medias, then builds the adapter that
     * draws each cell and handles delete, add and preview taps.
     */
    private void initData() {
        if (mNotice != null) {
            tv_notice_title.setText(mNotice.getTitle());
            iv_is_top.setSelected(mNotice.isTop());
            ets_content.setText(mNotice.getContent());
            if (CollectionUtil.isNotEmpty(mNotice.getMediaList())) {
                medias.addAll(mNotice.getMediaList());
            }
        }
        photo_recycler.setLayoutManager(new GridLayoutManager(mContext, 4));
        mediaAdapter = new com.wenld.multitypeadapter.CommonAdapter<Media>(mContext, Media.class, R.layout.item_media_layout) {
            @Override
            protected void convert(ItemViewHolder holder, Media item, int position) {

                // Cells are square, a quarter of the screen width each; a 1080 px wide screen
                // gives 270×270 cells, matching the four-column layout manager.
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                        DensityUtil.getScreenWidth(mContext) / 4,
                        DensityUtil.getScreenWidth(mContext) / 4
                ));
                ImageView itemImg = (ImageView) holder.getView(R.id.item_img);
                ImageView ivDel = (ImageView) holder.getView(R.id.iv_del);

                if (addMedia.equals(item)) {
                    ivDel.setVisibility(View.GONE);
                } else {
                    ivDel.setVisibility(View.VISIBLE);
                }
                RequestBuilder<Bitmap> requestBuilder = null;
                RequestOptions requestOptions = null;
                if (item.equals(addMedia)) {
                    requestBuilder = Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.add_new_pic_gray);
                    requestOptions = new RequestOptions()
                            .centerCrop();
                } else {
                    // A local path takes priority, so newly picked items that are not yet uploaded
                    // load from the device; otherwise the server path is used.
                    String newPath = "";
                    if (!TextUtils.isEmpty(item.getLocalPath())) {
                        newPath = item.getLocalPath();
                    } else {
                        newPath = item.getServerpath();
                        // photos on OBS are loaded as a resized thumbnail
                        if (item.getType() == 1 && newPath.contains("obs")) {
                            newPath = newPath + "?x-image-process=image/resize,m_fixed,h_100";
                        }
                    }
                    requestBuilder = Glide.with(mContext)
                            .asBitmap()
                            .load(newPath);
                    requestOptions = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.error_pic);
                }

                requestBuilder.apply(requestOptions).into(itemImg);

                // Deleting frees a slot, so the next picker launch allows one more selection; the
                // add tile hides this button and cannot be removed this way.
                ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        medias.remove(item);
                        mediaAdapter.notifyDataSetChanged();
                    }
                });
                itemImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.equals(addMedia)) {
                            Intent intent = new Intent(mContext, PickerActivity.class);
                            intent.putExtra("select_mode", 100);
                            long maxSize = 188743680L;
                            intent.putExtra("max_select_size", maxSize);
                            // medias.size() counts addMedia, hence the + 1. With three photos the
                            // size is 4, so 9 - 4 + 1 = 6 more may be picked.
                            intent.putExtra("max_select_count", MAX_MEDIA_NUM - medias.size() + 1);
                            startActivityForResult(intent, PHOTO_CODE);
                        } else {
                            // The viewer list skips addMedia, so grid positions are one ahead of
                            // list indexes; tapping position 2 opens picture 1. The list is passed
                            // through the application object, not the intent.
                            List<QuestionAnswerPic> picList = new ArrayList<>();
                            for (Media m : medias) {
                                if (!addMedia.equals(m)) {
                                    QuestionAnswerPic picInfo = new QuestionAnswerPic();
                                    picInfo.setImagePath(m.getLocalPath());
                                    picInfo.setRemark(m.getServerpath());
                                    picList.add(picInfo);
                                }
                            }
                            Intent intent = new Intent(mContext, PicShowActivity.class);
                            intent.putExtra("tag", 2);
                            intent.putExtra("pos", position - 1);
                            ((SurveyApp) getApplication()).setPicList(picList);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        // Guards against inserting the sentinel a second time; contains relies on Media.equals.
        if (medias.contains(addMedia) == false)  //标识不存在点击添加界面
        {
            medias.add(0, addMedia);
        }
        mediaAdapter.setItems(medias);
        photo_recycler.setAdapter(mediaAdapter);
    }

    private void initClick() {
        // The publish button validates the form and only then starts the publish flow.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    releaseNotice();
                }
            }
        });
        iv_is_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_is_top.setSelected(!iv_is_top.isSelected());
            }
        });
        ets_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int count = editable.length();
                // The toast fires only when the length is exactly 1000; this watcher does not
                // shorten the text.
                if (count == 1000) {
                    ToastUtil.showMsg(mContext, "最多输入1000字");
                }
            }
        });
    }

    private void initUI() {
        setTitle("公告编辑");
        tv_right.setText("发布");
        tv_right.setTextColor(Color.parseColor("#222222"));
        tv_right.setVisibility(View.VISIBLE);
        tv_notice_title = findViewById(R.id.tv_notice_title);
        iv_is_top = findViewById(R.id.iv_is_top);
        ets_content = findViewById(R.id.ets_content);
        photo_recycler = findViewById(R.id.phote_recycler);
    }

    /**
     * Title and content must be non-empty after trimming, and failure returns false with mNotice
     * untouched. On success the trimmed values and pinned state are written into mNotice and the
     * soft keyboard is hidden.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(tv_notice_title.getText().toString().trim())) {
            ToastUtil.showMsgInCenterLong(mContext, "请输入标题");
            return false;
        }
        if (TextUtils.isEmpty(ets_content.getText().toString().trim())) {
            ToastUtil.showMsgInCenterLong(mContext, "请输入内容");
            return false;
        }
        if (mNotice == null) {
            mNotice = new Notice();
        }
        mNotice.setTitle(tv_notice_title.getText().toString().trim());
        mNotice.setContent(ets_content.getText().toString().trim());
        mNotice.setTop(iv_is_top.isSelected());
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        return true;
    }

    /**
     * The offline-login and network checks run on the UI thread before the confirmation dialog.
     * Only a positive answer clears strErr, shows the reused progress dialog and moves the
     * decision and the network work to a worker thread.
     */
    private void releaseNotice() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        showConfirmDlg("是否确定发布？", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onNegativeClick(final ConfirmDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(final ConfirmDialog dialog) {
                dialog.dismiss();
                strErr.setLength(0);
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        boolean isNeedUpload = false;
                        // A single entry with isCloud false is enough to require the upload pass.
                        // The scan includes addMedia, which upLoadMediaToOss skips anyway.
                        for (Media media : medias) {
                            if (!media.isCloud()) {
                                isNeedUpload = true;
                                break;
                            }
                        }
                        if (isNeedUpload) {
                            getOssAndUpload();
                        } else {
                            saveNoticeToServer();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the worker thread. It creates the shared ApplyOss holder if the application has
     * none, and getapplyOSS fills it and reports failure through strErr. Files go up one at a
     * time: each putFile success marks that entry as cloud and starts the next, and the last one
     * posts UPLOAD_SUCCESS.
     */
    private void getOssAndUpload() {
        if (app.getApplyOss() == null) {
            PubDef.ApplyOss applyOss = new PubDef.ApplyOss();
            app.setApplyOss(applyOss);
        }
        boolean result = app.getSurveyLogic().getapplyOSS(app.getApplyOss(), strErr);
        if (!result) {
            mHandler.sendEmptyMessage(GET_OSS_FAIL);
            return;
        }
        ossAndOBS = new OSSAndOBS(mContext, app.getApplyOss());
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onFailure(String err) {
                strErr.append("云端—").append(err);
                mHandler.sendEmptyMessage(UPLOAD_FAIL);
            }

            @Override
            public void onSuccess() {
                medias.get(ossFileNumber).setCloud(true);
                ossFileNumber++;
                if (ossFileNumber < medias.size()) {
                    upLoadMediaToOss();
                } else {
                    //气泡图片和视频文件均上传完成
                    mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
                }
            }
        });
        // The cursor is reset only after the listener is attached, so the first completion
        // callback already has somewhere to go.
        ossFileNumber = 0;
        upLoadMediaToOss();
    }

    private void saveNoticeToServer() {
        try {
            JSONObject jsonShare = mNotice.getShareJson();
            JSONArray mediaList = new JSONArray();
            for (Media media : medias) {
                if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
                    if (app.getApplyOss() != null
                            && !TextUtils.isEmpty(app.getApplyOss().bucket)
                            && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                        String fileURL = String.format(Locale.getDefault(), "http://%s.%s/%s", app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath());
                        media.setServerpath(fileURL);
                    }
                }
                if (media.isCloud()) {
                    JSONObject json = media.getNoticeJson();
                    mediaList.put(json);
                }
            }
            jsonShare.put("list", mediaList);


            // The full notice is saved first. Only afterwards is a smaller copy built for the chat
            // share, which is stored in shareJson before POST_SUCCESS is posted.
            if (app.getSurveyLogic().saveNotice(mWorkGroup.getWorkId(),
                    jsonShare.toString(),
                    mNotice, strErr)) {
                jsonShare.put("id", mNotice.getId());
                String noticeContent = mNotice.getContent();
                // Long content is cut for the share preview; 30 characters become the first 24
                // plus "...", so 27 in all.
                if (noticeContent.length() > 25) {
                    noticeContent = noticeContent.substring(0, 24) + "...";
                    jsonShare.remove("content");
                    jsonShare.put("content", noticeContent);
                }
                // The share preview keeps just the first three media entries; the saved notice
                // keeps all of them.
                if (mediaList.length() > 3) {
                    jsonShare.remove("list");
                    JSONArray mediaList2 = new JSONArray();
                    for (int i = 0; i < 3; ++i) {
                        mediaList2.put(mediaList.get(i));
                    }
                    jsonShare.put("list", mediaList2);
                }
                shareJson = jsonShare.toString();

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
     * Shows a yes/no confirmation ("否" as negative, "是" as positive) sized relative to the window
     * after it is shown; the listener decides what each button does.
     */
    private void showConfirmDlg(String message, ConfirmDialog.ConfirmDialogListener listener) {
        ConfirmDialog dlg = new ConfirmDialog(mContext, null, message, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("否", "是");
        dlg.show();
        dlg.setSize(0.85, 0.22);
    }


    /**
     * Launcher. A null notice opens an empty form, because onCreate then creates a fresh Notice.
     */
    public static void start(Context context, WorkGroup workGroup, Notice notice) {
        Intent starter = new Intent(context, CreateNoticeActivity.class);
        starter.putExtra("FlAG_WORKGROUP", workGroup);
        starter.putExtra(FlAG_NOTICE, notice);
        context.startActivity(starter);
    }

    /**
     * Recursive step over medias from ossFileNumber. Entries already marked cloud, the addMedia
     * sentinel and entries whose local file is missing are skipped; missing files stay unmarked
     * and are left out of the saved list. For [add, cloudA, newB], indexes 0 and 1 are skipped, B
     * is uploaded, and its onSuccess moves to index 3, equal to the size, so UPLOAD_SUCCESS is
     * posted.
     */
    private void upLoadMediaToOss() {
        if (medias.get(ossFileNumber).isCloud() || medias.get(ossFileNumber).equals(addMedia)) {
            ossFileNumber++;
            if (ossFileNumber < medias.size()) {
                upLoadMediaToOss();
                return;
            }
            mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
            return;
        }

        m_media.setId(medias.get(ossFileNumber).getId());
        m_media.setType(medias.get(ossFileNumber).getType());
        m_media.setServerpath(medias.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(medias.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(medias.get(ossFileNumber).getMediaSize());

        // The upload key is the relative server path assigned when the item was picked, so the
        // later URL prefix in saveNoticeToServer points at the uploaded object.
        String ossPath = m_media.getServerpath();
        if (new File(m_media.getLocalPath()).exists()) {
            ossAndOBS.putFile(m_media.getLocalPath(), ossPath, m_media.getType());
        } else {
            ossFileNumber++;
            if (ossFileNumber < medias.size()) {
                upLoadMediaToOss();
                return;
            }
            mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
        }
    }

    /**
     * Turns each picker selection into a local Media with a random id, the current time in
     * milliseconds and a type (video when the picker's mediaType is 3, photo otherwise). Its
     * server path is media/userId/workId/time/type/id.jpg, and it starts unmarked as cloud.
     * Additions stop once medias holds ten entries, so extra picks are dropped without notice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_CODE) {
            if (resultCode == 19901026) {
                if (data == null) {
                    ToastUtil.showMsg(mContext, "抱歉，文件丢失，请重新选择！");
                    return;
                }
                ArrayList<com.dmcbig.mediapicker.entity.Media> selectPaths = data.getParcelableArrayListExtra("select_result");
                for (com.dmcbig.mediapicker.entity.Media media : selectPaths) {
                    if (medias.size() < MAX_MEDIA_NUM + 1) {
                        Media m = new Media();
                        m.setId(UUID.randomUUID().toString());
                        m.setTime(String.valueOf(System.currentTimeMillis()));
                        m.setLocalPath(media.path);
                        m.setType(media.mediaType == 3 ? Media.TYPE_VIDEO : Media.TYPE_PHOTO);
                        String markdown = "jpg";
                        m.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", app.getUserID(), mWorkGroup.getWorkId(), m.getTime(), m.getType(), m.getId(), markdown));
                        m.setCloud(false);
                        medias.add(m);
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created on the UI thread with no looper argument, so it binds to the main looper and every
     * toast, dialog dismissal and finish below runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Codes 5 to 8 are never posted by this class; they arrive on mHandler, which is
                // handed to sendShareMessage. Code 5 shows success, broadcasts refreshes to the
                // chat, the notice list and the notice detail (with the updated Notice), then
                // closes the screen.
                case 5: {
                    ToastUtil.showMsgInCenterLong(mContext, "发布成功！");

                    Intent refreshMsgIntent = new Intent();
                    refreshMsgIntent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                    mContext.sendBroadcast(refreshMsgIntent);

                    Intent refreshListIntent = new Intent();
                    refreshListIntent.setAction(NoticeListActivity.BROADCAST_REFRESH_NOTICE_LIST);
                    mContext.sendBroadcast(refreshListIntent);

                    Intent refreshDetailIntent = new Intent();
                    refreshDetailIntent.setAction(NoticeDetailActivity.BROADCAST_REFRESH_NOTICE_DETAIL);
                    refreshDetailIntent.putExtra("Notice", mNotice);
                    mContext.sendBroadcast(refreshDetailIntent);

                    finish();
                }
                break;
                case 6: {
                    // Failure codes 6, 7 and 8 read their detail from the message bundle, as an
                    // int under "INT" or a string under "STR".
                    int code = msg.getData().getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "发布失败,错误码：" + code);
                }
                break;
                case 8: {
                    String str = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "发布失败,发送异常：" + str);
                }
                break;
                case 7: {
                    String str = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "发布失败,保存到本地数据库失败：" + str);
                }
                break;
                // The save succeeded, so the trimmed shareJson is sent to this one work group; the
                // screen stays open until a later code 5 arrives.
                case POST_SUCCESS: {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    List<WorkGroup> workGroups = new ArrayList<>();
                    workGroups.add(mWorkGroup);

                    app.getSurveyLogic().sendShareMessage(mHandler, null, workGroups, shareJson, 8, "", "", strErr);
                }
                break;
                case POST_FAIL: {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "提交公告到后台失败：" + strErr.toString());
                }
                break;
                // Uploads are finished; saving needs the network, so it is moved back off the main
                // thread.
                case UPLOAD_SUCCESS: {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            saveNoticeToServer();
                        }
                    });
                }
                break;
                case UPLOAD_FAIL: {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "上传附件到云盘失败：" + strErr.toString());
                }
                break;
                case GET_OSS_FAIL: {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "获取云盘信息失败：" + strErr.toString());
                }
                ;
                default:
                    break;
            }
        }
    };

    /**
     * Written by saveNoticeToServer on a worker thread just before POST_SUCCESS is posted, and
     * read when that message is handled.
     */
    private String shareJson;

}
