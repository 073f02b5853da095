/*
 * Lets a user report another user in two steps: pick a report reason from a dictionary loaded on a
 * worker thread, then fill a form with the reason, an optional description and up to nine picked
 * images. On commit, a worker thread uploads every media item not yet marked as cloud, one at a
 * time, through OSSAndOBS. It then posts the report with the comma-joined image URLs, fetches
 * notices, stores them and broadcasts a refresh. Worker steps report to mHandler, which dismisses
 * the progress dialog and shows toasts built from the shared strErr buffer.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.view.EditTextWithScrollView;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.DicBean;
import com.wenld.multitypeadapter.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.recycler.ItemViewHolder;

/**
 * @Despciption: 人员违规举报
 */
public class PersonReportActivity extends BaseActivity {


    /**
     * Message codes that worker threads send to mHandler; each one either starts the next submit
     * step or ends the chain with a toast.
     */
    private static final int GET_OSS_FAIL = 21;
    private static final int UPLOAD_SUCCESS = 22;
    private static final int UPLOAD_FAIL = 23;
    private static final int POST_SUCCESS = 24;
    private static final int POST_FAIL = 25;
    private static final int REFRESH_MSG = 26;

    /**
     * Error text buffer handed to every survey-logic call and appended by the upload listener;
     * failure toasts show its whole contents.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * view_refresh is the loading state, view_dic the reason list and view_submit the form; the
     * back button switches between the last two.
     */
    private View view_refresh, view_dic, view_submit;
    private RecyclerView recycler_dic, recycler_pic;
    private CommonAdapter commonAdapter, mediaAdapter;
    private List<DicBean> dicBeans = new ArrayList<>();
    private TextView tv_notice_tips, tv_user, tv_reason, tv_pic_num;
    private EditTextWithScrollView ets_desc;
    private Button btn_commit;
    private String userId, userName;
    private DicBean chosenDic;
    /**
     * Placeholder tile recognised by equals; it renders as the "add picture" tile and opens the
     * picker, and it has no delete icon.
     */
    private Media addMedia = new Media();
    private List<Media> medias = new ArrayList<>();

    private static final int MAX_MEDIA_NUM = 9;
    private final static int PHOTO_CODE = 0x71;
    /**
     * Index into medias of the item being uploaded; upLoadMediaToOss advances it past skipped
     * items and onSuccess advances it after an upload.
     */
    private int ossFileNumber;
    /**
     * Scratch copy of the item being uploaded, refilled for each file.
     */
    private Media m_media = new Media();
    private OSSAndOBS ossAndOBS;


    /**
     * The handler runs on the thread that created the activity, so the dialog and toasts run
     * there, while the success steps hop back to a worker thread for their network calls.
     */
    private Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Success chain: UPLOAD_SUCCESS runs reportToServer, which sends POST_SUCCESS, which
            // runs refreshMag, which sends REFRESH_MSG.
            switch (msg.what) {
                case UPLOAD_SUCCESS://上传成功
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            reportToServer();
                        }
                    };
                    ThreadUtil.runOnSubThreadC(runnable);
                    break;
                case UPLOAD_FAIL://上传失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "上传附件到云盘失败：" + strErr.toString());
                    break;
                case POST_SUCCESS:
                    //提交成功,刷新消息列表
                    Runnable runnable2 = new Runnable() {
                        @Override
                        public void run() {
                            refreshMag();
                        }
                    };
                    ThreadUtil.runOnSubThreadC(runnable2);
                    break;
                // refreshMag sends this whether or not the notice fetch worked, so every
                // successful post ends with the success toast and finish.
                case REFRESH_MSG:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "举报成功！");
                    finish();
                    break;
                case POST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "提交失败：" + strErr.toString());
                    break;
                case GET_OSS_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "获取云盘信息失败：" + strErr.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_report);
        setTitle("举报");

        // Extras come from start(); userId identifies the reported user in the report and in each
        // media storage path.
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("name");

        // Views must be looked up before listeners attach to them, and getData needs view_refresh
        // and recycler_dic ready.
        initView();
        initClick();
        getData();
    }

    private void initClick() {
        // On the form, back returns to the reason list instead of closing, and picked images are
        // kept; onBackPressed routes here too.
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view_submit.getVisibility() == View.VISIBLE) {
                    view_submit.setVisibility(View.GONE);
                    view_dic.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        });

        tv_notice_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotice(view_dic);
            }
        });

        ets_desc.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns only when the length is exactly 200; this listener does not cap the text
                // itself.
                if (s.length() == 200) {
                    ToastUtil.showMsg(mContext, "最多输入200字");
                }
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    releaseNotice();
                }
            }
        });

    }

    /**
     * Returns true only when a reason is shown and at least one real image sits beside the
     * placeholder; it hides the soft keyboard only on success.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(tv_reason.getText().toString().trim())) {
            ToastUtil.showMsgInCenterLong(mContext, "请选择举报理由");
            return false;
        }

        // 列表中只有"添加"占位项时视为未选择图片
        if (CollectionUtil.isEmpty(medias) || (medias.size() == 1 && medias.contains(addMedia))) {
            ToastUtil.showMsgInCenterLong(mContext, "请选择举证图片");
            return false;
        }

        // Hides the soft keyboard using the decor view's window token.
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        return true;
    }

    private void initView() {
        view_refresh = findViewById(R.id.view_refresh);
        view_dic = findViewById(R.id.view_dic);
        tv_notice_tips = findViewById(R.id.tv_notice_tips);
        recycler_dic = findViewById(R.id.recycler_dic);
        recycler_dic.setLayoutManager(new LinearLayoutManager(mContext));
        view_submit = findViewById(R.id.view_submit);
        tv_user = findViewById(R.id.tv_user);
        tv_reason = findViewById(R.id.tv_reason);
        tv_pic_num = findViewById(R.id.tv_pic_num);
        tv_pic_num.setText("0/" + MAX_MEDIA_NUM + "张");
        recycler_pic = findViewById(R.id.recycler_pic);
        // Four columns; convert sizes each tile to a quarter of the screen width to match.
        recycler_pic.setLayoutManager(new GridLayoutManager(mContext, 4));
        ets_desc = findViewById(R.id.ets_desc);
        btn_commit = findViewById(R.id.btn_commit);

    }

    /**
     * Fills dicBeans on a worker thread, then restores the views on the UI thread. On failure the
     * list stays empty and only a toast tells the user to leave.
     */
    private void getData() {
        view_refresh.setVisibility(View.VISIBLE);
        view_dic.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Fills dicBeans in place; flag is effectively final, so the UI runnable can
                // capture it.
                boolean flag = app.getSurveyLogic().getTreeEnumByKey("DIC_SDCZCBZ", dicBeans, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view_refresh.setVisibility(View.GONE);
                        view_dic.setVisibility(View.VISIBLE);
                        if (flag) {
                            initRecycler();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取举报理由失败，请退出重试");
                        }
                    }
                });
            }
        });

    }

    /**
     * Each row shows the reason text; tapping one stores it and swaps the list for the form.
     */
    private void initRecycler() {
        commonAdapter = new CommonAdapter<DicBean>(mContext, DicBean.class, R.layout.item_dic) {
            @Override
            protected void convert(ItemViewHolder holder, final DicBean dic, int position) {

                View itemView = holder.getItemView();
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                tv_name.setText(dic.getText());

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        view_dic.setVisibility(View.GONE);
                        view_submit.setVisibility(View.VISIBLE);

                        // reportToServer later reads this reason's id.
                        chosenDic = dic;
                        initSubmitView();

                    }
                });
            }
        };

        commonAdapter.setItems(dicBeans);
        recycler_dic.setAdapter(commonAdapter);
    }

    /**
     * The media adapter is built only while mediaAdapter is null, so choosing another reason after
     * going back updates the labels and keeps the images already picked.
     */
    private void initSubmitView() {
        if (chosenDic == null) {
            return;
        }

        tv_user.setText(userName);
        tv_reason.setText(chosenDic.getText());

        if (mediaAdapter == null) {
            mediaAdapter = new CommonAdapter<Media>(mContext, Media.class, R.layout.item_media_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final Media media, final int position) {
                    // Square tiles, a quarter of the screen width, fill the four-column grid.
                    holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(mContext) / 4,
                            DensityUtil.getScreenWidth(mContext) / 4));

                    final ImageView itemImg = (ImageView) holder.getView(R.id.item_img);
                    ImageView del = (ImageView) holder.getView(R.id.iv_del);
                    // The placeholder gets no delete icon, so it stays in the list.
                    if (addMedia.equals(media)) {
                        del.setVisibility(View.GONE);
                    } else {
                        del.setVisibility(View.VISIBLE);
                    }

                    RequestBuilder<Bitmap> bitmapRequestBuilder = null;
                    RequestOptions options = null;
                    if (media.equals(addMedia)) {
                        bitmapRequestBuilder = Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic_gray);
                        options = new RequestOptions().centerCrop();
                    } else {
                        String imagePath;
                        // The local file takes priority; the server path is used only when there
                        // is no local path.
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            imagePath = media.getLocalPath();
                        } else {
                            imagePath = media.getServerpath();

                            // For type 1 items whose server path contains "obs", appends an
                            // image-processing query that asks for a resized image 100 pixels
                            // high.
                            if (media.getType() == 1) {
                                if (imagePath.contains("obs")) {
                                    imagePath += "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            }
                        }
                        bitmapRequestBuilder = Glide.with(mContext).asBitmap().load(imagePath);
                        options = new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic);

                    }
                    bitmapRequestBuilder.apply(options).into(itemImg);

                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            medias.remove(media);
                            mediaAdapter.notifyDataSetChanged();
                            // Size minus one leaves out the placeholder: removing one of two
                            // photos from [add, a, b] leaves size 2 and shows "1/9张".
                            String text = (medias.size() - 1) + "/9张";
                            tv_pic_num.setText(text);
                        }
                    });

                    itemImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (media.equals(addMedia)) {

                                Intent intent = new Intent(mContext, PickerActivity.class);
                                intent.putExtra("select_mode", 100);
                                long maxSize = 188743680L;//180MB
                                intent.putExtra("max_select_size", maxSize);
                                // Remaining slots count the placeholder back in: placeholder plus
                                // 3 photos gives size 4, so 9 - 4 + 1 = 6 more can be picked.
                                intent.putExtra("max_select_count", MAX_MEDIA_NUM - medias.size() + 1);
                                startActivityForResult(intent, PHOTO_CODE);
                            } else {

                                // Builds the preview list without the placeholder and hands it
                                // over through the application object, not the intent.
                                List<QuestionAnswerPic> picList = new ArrayList<>();; //新建一个数据源
                                for (Media media : medias) {
                                    if (addMedia.equals(media)) {
                                        continue;
                                    }
                                    QuestionAnswerPic picture = new QuestionAnswerPic();
                                    picture.setImagePath(media.getLocalPath());
                                    picture.setRemark(media.getServerpath());
                                    picList.add(picture);
                                }
                                Intent mIntent = new Intent(mContext, PicShowActivity.class);
                                mIntent.putExtra("tag", 2);
                                // 位置
                                mIntent.putExtra("pos", position - 1);
                                // 图片
                                SurveyApp app = (SurveyApp) getApplication();
                                app.setPicList(picList);
                                startActivity(mIntent);
                            }

                        }
                    });
                }
            };

            // Inserts the placeholder at index 0 only when it is absent, so it is never added
            // twice.
            if (!medias.contains(addMedia)) {
                medias.add(0, addMedia);
            }
            mediaAdapter.setItems(medias);

            recycler_pic.setAdapter(mediaAdapter);
        }
    }

    /**
     * Opens a full-screen, focusable popup at the top-left of the anchor's window; its title back
     * button dismisses it.
     */
    private void showNotice(View anchor) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_window_report_notice, null, false);
        final PopupWindow popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        View ib_back = (View) convertView.findViewById(R.id.title_back);
        TextView title = convertView.findViewById(R.id.title_tv);
        title.setText("举报须知");
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Rejects offline logins and a missing network before the progress dialog appears; the dialog
     * is created once and reused.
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

        if (progressDialog == null)
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);

        progressDialog.show();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The upload path is taken if any item, the placeholder included, reports isCloud
                // false; otherwise the report is posted directly.
                boolean uploadCloud = false;
                for (Media item : medias) {
                    if (!item.isCloud()) {
                        uploadCloud = true;
                        break;
                    }
                }

                if (uploadCloud) {
                    getOssAndUpload();
                } else {
                    reportToServer();
                }
            }
        };
        ThreadUtil.runOnSubThreadC(runnable);

    }

    /**
     * Creates the ApplyOss holder on first use and fills it from the server; failure ends the
     * chain with GET_OSS_FAIL before any upload.
     */
    private void getOssAndUpload() {
        if (app.getApplyOss() == null) {
            app.setApplyOss(new PubDef.ApplyOss());
        }

        if (!app.getSurveyLogic().getapplyOSS(app.getApplyOss(), strErr)) {
            mHandler.sendEmptyMessage(GET_OSS_FAIL);
            return;
        }

        ossAndOBS = new OSSAndOBS(mContext, app.getApplyOss());
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onFailure(String msg) {
                // A failed upload stops the chain; items uploaded before it keep their cloud flag,
                // so a retry skips them.
                strErr.append("云端—").append(msg);
                mHandler.sendEmptyMessage(UPLOAD_FAIL);
            }

            @Override
            public void onSuccess() {
                // Works because upLoadMediaToOss returns right after putFile without advancing, so
                // ossFileNumber still points at the file just uploaded.
                medias.get(ossFileNumber).setCloud(true);
                ossFileNumber++;
                if (ossFileNumber < medias.size()) {
                    upLoadMediaToOss();
                } else {
                    mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
                }
            }
        });
        // The index must be reset before the first call, or a retry would resume from the old
        // position.
        ossFileNumber = 0;
        upLoadMediaToOss();
    }

    /**
     * Turns relative server paths into full URLs and joins the paths of cloud items with commas,
     * so items that were never uploaded are left out.
     */
    private void reportToServer() {
        //图片url地址集合，逗号分隔
        StringBuilder picUrlList = new StringBuilder();
        for (Media media : medias) {
            if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")
                    && app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                //补全为完整的OSS存储照片地址
                media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", app.getApplyOss().bucket,
                        app.getApplyOss().endpoint, media.getServerpath()));
            }
            if (media.isCloud()) {
                picUrlList.append(media.getServerpath()).append(",");
            }
        }

        // Drops the trailing comma; skipped when no item was added.
        if (picUrlList.length() > 0) {
            picUrlList.deleteCharAt(picUrlList.length() - 1);
        }

        // Sends an empty string when the description is blank.
        String desc = TextUtils.isEmpty(ets_desc.getText()) ? "" : ets_desc.getText().toString();

        if (app.getSurveyLogic().submitUserProsecute(userId, chosenDic.getId(), picUrlList.toString(), desc, strErr)) {
            mHandler.sendEmptyMessage(POST_SUCCESS);
        } else {
            mHandler.sendEmptyMessage(POST_FAIL);
        }
    }

    /**
     * Fetches notices, saves them locally and, if the save succeeds, confirms their non-empty ids
     * as one comma-separated list. For ids "a", "" and "b", it sends "a,b".
     */
    private void refreshMag() {
        List<PubDef.GwMessage> msgs = new ArrayList<>();

        if (app.getSurveyLogic().getProsecuteNotices(msgs, strErr)) {
            boolean result = UserDbManager.getInstance(mContext).saveTextMessage(msgs, strErr);
            if (result) {
                StringBuilder ids = new StringBuilder();
                for (PubDef.GwMessage msg : msgs) {
                    if (!TextUtils.isEmpty(msg.id)) {
                        if (ids.length() > 0) {
                            ids.append(",");
                        }
                        ids.append(msg.id);
                    }
                }
                if (ids.length() > 0) {
                    //向服务器确认收到消息
                    app.getSurveyLogic().confirmMessage(ids.toString(), strErr);
                }
            }
            //发送广播通知刷新消息
            Intent intent = new Intent("new.msg");
            // The broadcast goes out whenever the fetch succeeds, even if the save failed.
            sendBroadcast(intent);
        }
        mHandler.sendEmptyMessage(REFRESH_MSG);
    }

    /**
     * Launches the screen with the extras read in onCreate.
     */
    public static void start(Context context, String userId, String userName) {
        Intent starter = new Intent(context, PersonReportActivity.class);
        starter.putExtra("userId", userId);
        starter.putExtra("name", userName);
        context.startActivity(starter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only picker results for PHOTO_CODE that carry this exact result code; all others
        // just reach the superclass.
        if (requestCode == PHOTO_CODE && resultCode == 19901026) {
            if (data != null) {
                ArrayList<com.dmcbig.mediapicker.entity.Media> mSelectPath = data.getParcelableArrayListExtra("select_result");
                for (com.dmcbig.mediapicker.entity.Media media : mSelectPath) {
                    // Ten entries means the placeholder plus nine images. With the placeholder
                    // plus 7 photos, 4 picks add 2 and the loop stops.
                    if (medias.size() < 10) {
                        Media newMedia = new Media();
                        newMedia.setId(UUID.randomUUID().toString());
                        newMedia.setTime(String.valueOf(System.currentTimeMillis()));
                        newMedia.setLocalPath(media.path);
                        // Picker media type 3 maps to video; every other type is stored as a
                        // photo.
                        newMedia.setType(media.mediaType == 3 ? Media.TYPE_VIDEO : Media.TYPE_PHOTO);
                        // The relative storage path combines the current user's id, the reported
                        // user's id, the timestamp, the type and a random id, always with a "jpg"
                        // extension; reportToServer later turns it into a full URL.
                        newMedia.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", app.getUserID(), userId, newMedia.getTime(),
                                newMedia.getType(), newMedia.getId(), "jpg"));
                        // Marking the item not cloud makes releaseNotice choose the upload path
                        // for it.
                        newMedia.setCloud(false);

                        medias.add(newMedia);
                        mediaAdapter.notifyDataSetChanged();
                    } else {
                        break;
                    }
                }
                // The count leaves out the placeholder, matching the delete handler.
                String text = (medias.size() - 1) + "/9张";
                tv_pic_num.setText(text);
            } else {
                ToastUtil.showMsg(mContext, "抱歉，文件丢失，请重新选择！");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the title back button, so it steps back from the form
        // the same way.
        m_back.callOnClick();
    }

    /**
     * Starts from ossFileNumber. The first item that is neither uploaded nor the placeholder, and
     * whose local file exists, is uploaded, and the method returns to wait for the listener. Items
     * it skips advance the index recursively.
     */
    private void upLoadMediaToOss() {
        if (!medias.get(ossFileNumber).isCloud() && !medias.get(ossFileNumber).equals(addMedia)) {
            m_media.setId(medias.get(ossFileNumber).getId());
            m_media.setType(medias.get(ossFileNumber).getType());
            m_media.setServerpath(medias.get(ossFileNumber).getServerpath());
            m_media.setLocalPath(medias.get(ossFileNumber).getLocalPath());
            m_media.setMediaSize(medias.get(ossFileNumber).getMediaSize());

            File file = new File(m_media.getLocalPath());
            if (file.exists()) {
                ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());
                return;
            } else {
                // An item whose local file is gone is skipped and stays non-cloud, so
                // reportToServer leaves it out of the URL list.
                ossFileNumber++;
                if (ossFileNumber < medias.size()) {
                    upLoadMediaToOss();
                    return;
                }
            }
        } else {
            ossFileNumber++;
            if (ossFileNumber < medias.size()) {
                upLoadMediaToOss();
                return;
            }
        }
        // Reached once the index runs past the end with nothing left to upload, which also covers
        // a list with no pending items.
        mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
    }

}
