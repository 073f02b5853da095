/*
 * Runs the unblock appeal screen. It takes the reason list passed by start(), builds one
 * AppealBean per reason and lists them through AppealAdapter. On commit it checks every
 * description, gathers all reasons' media, uploads those not yet on the cloud one at a time
 * through OSSAndOBS, then posts a JSON array of the reasons on a background thread. Background
 * steps report back through mHandler, which closes the progress dialog and shows the error, or
 * shows the success dialog that logs the user out.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.LoginActivity;
import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.cloudquery_leader.workmate.bean.AppealBean;
import com.garralin.cloudquery_leader.workmate.bean.DicBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.wenld.multitypeadapter.CommonAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解封申请
 */
public class PersonAppealActivity extends BaseActivity {

    private RecyclerView recycler_view;
    private Button btn_commit;

    /**
     * POST_*, UPLOAD_* and GET_OSS_FAIL are message codes that background work sends to mHandler,
     * and each has its own case there.
     */
    private static final int POST_SUCCESS = 24;
    private static final int UPLOAD_SUCCESS = 22;
    private static final int MAX_MEDIA_NUM = 9;
    /**
     * This is the request code for the media picker; 0x71 is 113, the value MediaClickListener
     * passes.
     */
    private static final int PHOTO_CODE = 0x71;
    private static final int POST_FAIL = 25;
    private static final int UPLOAD_FAIL = 23;
    private static final int GET_OSS_FAIL = 21;
    /**
     * Index into totalMedias of the file being uploaded; it is reset to 0 before each upload run
     * and advanced by upLoadMediaToOss or onSuccess.
     */
    private int ossFileNumber;
    private OSSAndOBS ossAndOBS;
    private CommonAdapter commonAdapter;
    private List<DicBean> dicBeans;
    /**
     * The bean whose placeholder was tapped last; MediaClickListener sets it and onActivityResult
     * reads it.
     */
    AppealBean chosenBean;
    List<AppealBean> appealBeans = new ArrayList<>();

    /**
     * Every bean's list gets this same placeholder object, and the code tells it apart from real
     * images with equals.
     */
    Media addMedia = new Media();
    /**
     * All beans' media in one list, rebuilt on each submit. It holds the same objects as the
     * beans, so marking one as cloud here also marks it in its bean.
     */
    private List<Media> totalMedias = new ArrayList<>();
    /**
     * A reused scratch copy of the media currently being uploaded.
     */
    private Media m_media = new Media();
    /**
     * Passed to the server calls and filled by the upload listener, then shown in the failure
     * toasts; it is cleared at the start of each submit.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * The list must implement Serializable for the cast to succeed.
     */
    public static void start(Context context, List<DicBean> dicBeans) {
        Intent intent = new Intent(context, PersonAppealActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("dicBeans", (Serializable) dicBeans);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person_appeal);

        setTitle("解封申请");

        // initData must come after initView, because initRecycler sets the adapter on
        // recycler_view.
        initView();
        initClick();
        initData();
    }

    private void initClick() {
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInput()) {
                    submitAppeal();
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null when the activity is started without extras, so the activity must
        // be opened with a bundle, as start() does.
        dicBeans = (List<DicBean>) bundle.getSerializable("dicBeans");
        // With no reasons no adapter is attached, and the list stays empty.
        if (CollectionUtil.isNotEmpty(dicBeans)) {
            for (DicBean dicBean : dicBeans) {
                AppealBean appealBean = new AppealBean();
                appealBean.setDicBean(dicBean);
                appealBeans.add(appealBean);
            }
            initRecycler();

        }
    }

    private void initRecycler() {
        commonAdapter = new AppealAdapter(PersonAppealActivity.this, mContext, AppealBean.class, R.layout.item_appeal_layout);
        commonAdapter.setItems(appealBeans);
        recycler_view.setAdapter(commonAdapter);

    }

    private boolean checkInput() {
        // The first bean without a description ends the check, so a single toast covers all
        // missing texts.
        for (AppealBean bean : appealBeans) {
            if (TextUtils.isEmpty(bean.getDesc())) {
                ToastUtil.showMsgInCenterLong(mContext, "请填写解封申诉");
                return false;
            }
        }
        // The keyboard is hidden only after every description has passed the check.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        return true;
    }

    private void initView() {
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
        btn_commit = (Button) findViewById(R.id.btn_commit);

    }

    private void submitSuccess() {
        TwoButtonDialog dialog = new TwoButtonDialog(mContext, null, " 已发送解封申请，请等待审核后登录", 2);
        dialog.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
            @Override
            public void onPositiveClick(TwoButtonDialog dialog) {
                // The positive button logs the user out. It clears the stored password and token,
                // the task data, the open activities, the database, the sessions and the alias
                // binding, signs out of NIMClient and opens the login screen.
                dialog.dismiss();

                SharedPreferences.Editor editor = mContext.getSharedPreferences("user", MODE_PRIVATE).edit();
                editor.putString("password", "");
                editor.putString("login_token", "");
                editor.apply();
                SharedPrefrencesUtil.saveData(mContext, "task_layer_filename", "task_layer_key", "");
                AllConfigTaskInfoHelper.clear();
                ActivityCollector.finishAll();
                SurveyApp app = (SurveyApp) getApplication();
                app.clearDbManager();
                app.getSurveyLogic().clearSessions();
                app.setCanContinueSendRequest(false);
                app.unBindGetuiAlias(app.getUserID());
                app.setNeedBindAlias(true);

                //注销网易云信
                NIMClient.getService(AuthService.class).logout();
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);

            }

            @Override
            public void onNegativeClick(TwoButtonDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.setButtonTexts(null, "知道了");
        dialog.show();
        dialog.setWidthRatio(0.9);
    }

    /**
     * This handler is created on the main thread, so its messages run there and can touch the
     * dialog and toasts; background code only sends message codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case POST_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    submitSuccess();
                    break;
                case UPLOAD_SUCCESS:
                    // Uploading has finished, and the server post is moved back off the main
                    // thread.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            reportToServer();
                        }
                    });
                    break;
                case POST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "发送申请失败：" + strErr.toString());
                    break;
                case UPLOAD_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "上传附件到云盘失败：" + strErr.toString());
                    break;
                case GET_OSS_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "获取云盘信息失败：" + strErr.toString());
                    break;
            }
        }
    };

    private void submitAppeal() {
        // Offline login and a missing network both stop the submit before the progress dialog is
        // shown.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // One progress dialog is created lazily and then reused across submits.
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.show();
        strErr.setLength(0);
        // Rebuilt on each submit so that media added or removed since the last try are counted; it
        // also includes each bean's placeholder.
        totalMedias.clear();
        for (AppealBean bean : appealBeans) {
            if (CollectionUtil.isNotEmpty(bean.getMedias())) {
                totalMedias.addAll(bean.getMedias());
            }
        }

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // 判断是否所有附件都上传到云盘了
                boolean _isAllCloudMedia = false;
                // The flag becomes true as soon as one media is not on the cloud, and a true flag
                // sends the flow to the upload branch.
                for (Media media : totalMedias) {
                    if (!media.isCloud()) {
                        _isAllCloudMedia = true;
                        break;
                    }
                }

                // Uploading starts only when at least one media is in the list, so
                // upLoadMediaToOss can safely read index 0.
                if (_isAllCloudMedia) {
                    // 获取OSS信息并上传
                    getOssAndUpload();
                    return;
                }
                // 所有的都上传云盘，直接提交数据到服务器
                else {
                    reportToServer();
                    return;
                }
            }
        });
    }

    /**
     * 提交数据到服务器
     */
    private void reportToServer() {
        // 上传后组织服务器的具体图片地址
        if (CollectionUtil.isNotEmpty(totalMedias)) {
            for (Media media : totalMedias) {
                if (!TextUtils.isEmpty(media.getServerpath())) {
                    if (!media.getServerpath().startsWith("http") && app.getApplyOss() != null &&
                            !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                        media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s",
                                app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath()));
                    }
                }
            }
        }
        try {
            // Builds one JSON object per reason: type is the reason id, state is 1 for true and 0
            // for false, images joins the cloud server paths, and remark is the description.
            JSONArray jsonArray = new JSONArray();
            for (AppealBean appealBean : appealBeans) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", appealBean.getDicBean().getId());
                jsonObject.put("state", appealBean.isTrue() ? 1 : 0);
                if (CollectionUtil.isNotEmpty(appealBean.getMedias())) {
                    StringBuilder medias = new StringBuilder();
                    for (Media media : appealBean.getMedias()) {
                        // 只有完全上传成功后才使用
                        if (media.isCloud()) {
                            medias.append(media.getServerpath());
                            medias.append(",");
                        }
                    }
                    // Drops the trailing comma, e.g. "a,b," becomes "a,b". With no cloud media,
                    // images is an empty string.
                    if (medias.length() > 0) {
                        medias.deleteCharAt(medias.length() - 1);
                    }
                    jsonObject.put("images", medias.toString());
                }
                jsonObject.put("remark", appealBean.getDesc());
                jsonArray.put(jsonObject);
            }

            // strErr is passed along, and its text appears in the POST_FAIL toast.
            if (app.getSurveyLogic().submitAppealApply(jsonArray.toString(), strErr)) {
                // 成功
                mHandler.sendEmptyMessage(POST_SUCCESS);
            } else {
                // 发送申请到服务器失败
                mHandler.sendEmptyMessage(POST_FAIL);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error is reported in the same way as a failed post.
            mHandler.sendEmptyMessage(POST_FAIL);
        }
    }

    /**
     * 获取OSS上传凭证
     */
    private void getOssAndUpload() {
        // 上传OBS信息初始化
        if (app.getApplyOss() == null) {
            // The holder is created once and passed to getapplyOSS; reportToServer later reads its
            // bucket and endpoint.
            app.setApplyOss(new PubDef.ApplyOss());
        }
        if (!app.getSurveyLogic().getapplyOSS(app.getApplyOss(), strErr)) {
            mHandler.sendEmptyMessage(GET_OSS_FAIL);
            return;
        }

        ossAndOBS = new OSSAndOBS(mContext, app.getApplyOss());
        // The listener drives the upload chain. Each success marks the current media as cloud and
        // starts the next index, and the last success sends UPLOAD_SUCCESS. A failure ends the
        // chain with UPLOAD_FAIL.
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onFailure(String errInfo) {
                strErr.append("云端—").append(errInfo);
                mHandler.sendEmptyMessage(UPLOAD_FAIL);
            }

            @Override
            public void onSuccess() {
                // 上传成功后，将cloud置为TRUE
                totalMedias.get(ossFileNumber).setCloud(true);
                ossFileNumber++;
                if (ossFileNumber < totalMedias.size()) {
                    upLoadMediaToOss();
                } else {
                    mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
                }
            }
        });
        // The counter is reset before the first call because upLoadMediaToOss reads it.
        ossFileNumber = 0;
        upLoadMediaToOss();
    }

    /**
     * 上传附件到OSS
     */
    private void upLoadMediaToOss() {
        // 如果需要上传
        if (!totalMedias.get(ossFileNumber).isCloud() && !totalMedias.get(ossFileNumber).equals(addMedia)) {
            m_media.setId(totalMedias.get(ossFileNumber).getId());
            m_media.setType(totalMedias.get(ossFileNumber).getType());
            m_media.setServerpath(totalMedias.get(ossFileNumber).getServerpath());
            m_media.setLocalPath(totalMedias.get(ossFileNumber).getLocalPath());
            m_media.setMediaSize(totalMedias.get(ossFileNumber).getMediaSize());
            // A missing local file is skipped without being marked as cloud, so reportToServer
            // leaves it out of images.
            if (new File(m_media.getLocalPath()).exists()) {
                String localpath = m_media.getLocalPath();
                // This returns at once; the next step starts from the listener's onSuccess.
                ossAndOBS.putFile(localpath, m_media.getServerpath(), m_media.getType());
                return;
            } else {
                ossFileNumber++;
                if (ossFileNumber < totalMedias.size()) {
                    upLoadMediaToOss();
                    return;
                } else {
                    mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
                    return;
                }
            }
        } else {
            ossFileNumber++;
            if (ossFileNumber < totalMedias.size()) {
                upLoadMediaToOss();
                return;
            } else {
                mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result code goes straight to the base class.
        if (requestCode == PHOTO_CODE && resultCode == 19901026) {
            if (data == null) {
                ToastUtil.showMsg(mContext, "抱歉，文件丢失，请重新选择！");
                return;
            }
            List<Media> medias = chosenBean.getMedias();
            ArrayList<com.dmcbig.mediapicker.entity.Media> selectedFromGrid = data.getParcelableArrayListExtra("select_result");
            for (com.dmcbig.mediapicker.entity.Media media : selectedFromGrid) {
                // The list holds the placeholder, so a size under 10 means fewer than nine real
                // images; picks beyond that are dropped.
                if (medias.size() < 10) {
                    //照片或者拍摄的视频
                    Media newMedia = new Media();
                    newMedia.setId(UUID.randomUUID().toString());
                    newMedia.setTime(String.valueOf(System.currentTimeMillis()));
                    newMedia.setLocalPath(media.path);
                    newMedia.setType(media.mediaType == 3 ? Media.TYPE_VIDEO : Media.TYPE_PHOTO);
                    String suffix = "jpg";
                    // The server path is built from the user id, reason id, time, type and new id,
                    // e.g. media/u1/7/<time>/<type>/<id>.jpg, and the suffix is always jpg.
                    newMedia.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", app.getUserID(), chosenBean.getDicBean().getId(), newMedia.getTime(),
                            newMedia.getType(), newMedia.getId(), suffix));
                    // It is marked as not on the cloud, so the next submit uploads it.
                    newMedia.setCloud(false);
                    medias.add(newMedia);
                    // Refreshing the outer list rebinds the rows, which gives this reason a new
                    // MediaAdapter over the longer list.
                    commonAdapter.notifyDataSetChanged();

                }
            }


        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
