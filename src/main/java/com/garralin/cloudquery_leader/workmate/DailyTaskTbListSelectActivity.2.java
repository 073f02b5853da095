package com.garralin.cloudquery_leader.workmate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares the selected daily-task or config-task tubans into a chat one at a time. Each item is
 * shared to the server first, then posted as a chat message, then the next item is started.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {

    private ConfigTaskInfo taskInfo;
    private List<TaskField> taskFields;
    private Handler handler = new Handler();
    /**
     * One error buffer is reused for every item and written from background threads.
     * StringBuffer's methods are synchronized.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * 消息聊天传递过来的属性
     */
    private int m_ChatType;
    private List<String> targetUserIds;

    private int shareSuccessNum;
    private int shareNum;
    private List<ConfigTaskTuban> shareConfigList = new ArrayList<>();
    private List<TaskDczfPrj> shareDczfList = new ArrayList<>();

    /**
     * 5 shares daily-task projects with their tubans, and 7 shares config-task tubans. Cases 3 and
     * 5 both branch on this value.
     */
    private int mShareType = 5;

    /**
     * Message codes: 11 and 111 start the server share of one item on a background thread, 3 posts
     * the chat message after the server share succeeds, 5 counts a finished item and starts the
     * next one, and 4, 9, 12, 112, 6, 7 and 8 report failures.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11: {
                    // msg.obj must be the item's List<Media>, and the bundle must carry "prj" and
                    // "tb".
                    List<Media> mediaList = (List<Media>) msg.obj;
                    Bundle bundle = msg.getData();
                    TaskDczfPrj prj = (TaskDczfPrj) bundle.getSerializable("prj");
                    TaskDczfTb tb = (TaskDczfTb) bundle.getSerializable("tb");

                    // Fresh buffers for each item, so one share's id and image URL are never mixed
                    // into the next.
                    StringBuffer shareId = new StringBuffer();
                    StringBuffer imageUrl = new StringBuffer();
                    // The network call runs off the main thread. The result comes back to mHandler
                    // as message 3 on success or 4 on failure.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only share type 5 builds and sends anything in this branch.
                                if (mShareType == 5) {
                                    // Builds {"prj": {..., "tb": {..., "list": [media, ...]}}},
                                    // with the media list nested inside the tuban and the tuban
                                    // inside the project.
                                    JSONObject objBean = new JSONObject();
                                    JSONObject prjJson = prj.getShareJson();
                                    JSONObject tbJson = tb.getShareJson();
                                    JSONArray array = new JSONArray();
                                    for (Media media : mediaList) {
                                        if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
                                            if (app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                                media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath()));
                                            }
                                        }
                                        array.put(media.getShareJson());
                                    }
                                    tbJson.put("list", array);
                                    prjJson.put("tb", tbJson);
                                    objBean.put("prj", prjJson);
                                    Log.i("haha", "run: " + objBean.toString());

                                    //新建消息
                                    boolean result = true;

                                    // Chat type 1 shares to the user ids in targetUserIds. Chat
                                    // type 2 treats the same list as work group ids.
                                    if (m_ChatType == 1) {
                                        // shareId and imageUrl are read back after this call and
                                        // forwarded in message 3. strErr holds the error text
                                        // shown by the failure toasts.
                                        result = app.getSurveyLogic().shareGallery(shareId, tb.getId(), objBean.toString(), 1, targetUserIds, imageUrl, strErr);
                                    } else if (m_ChatType == 2) {
                                        result = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, tb.getId(), objBean.toString(), 1, targetUserIds, imageUrl, strErr);
                                    }
                                    if (result) {
                                        //检测到有媒体分享成功
                                        Message message = new Message();
                                        message.what = 3;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("prj", prj);
                                        bundle.putSerializable("tb", tb);
                                        bundle.putString("shareId", shareId.toString());
                                        bundle.putString("imageUrl", imageUrl.toString());
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                    } else {
                                        mHandler.sendEmptyMessage(4);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(4);
                            }
                        }
                    });
                }
                break;
                case 111: {
                    // msg.obj must be the item's List<Media>, and the bundle must carry
                    // "configTuban".
                    List<Media> mediaList = (List<Media>) msg.obj;
                    Bundle bundle = msg.getData();
                    ConfigTaskTuban configTuban = (ConfigTaskTuban) bundle.getSerializable("configTuban");

                    StringBuffer shareId = new StringBuffer();
                    StringBuffer imageUrl = new StringBuffer();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only share type 7 builds and sends anything in this branch.
                                if (mShareType == 7) {
                                    // Builds {"info": task info, "tb": {..., "list": [media,
                                    // ...]}}, with the task info beside the tuban instead of
                                    // wrapping it.
                                    JSONObject objBean = new JSONObject();
                                    objBean.put("info", taskInfo.getShareJson());
                                    JSONObject configJson = configTuban.getShareJson();
                                    JSONArray array = new JSONArray();
                                    for (Media media : mediaList) {
                                        if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
                                            if (app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                                media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath()));
                                            }
                                        }
                                        array.put(media.getShareJson());
                                    }
                                    configJson.put("list", array);
                                    objBean.put("tb", configJson);
                                    boolean result = true;
                                    // Stays empty when no task field name ends with "f_id".
                                    String f_id = "";
                                    // the last field whose name ends with "f_id" wins
                                    for (TaskField field : taskFields) {
                                        if (field.f_fieldname.endsWith("f_id")) {
                                            // getValue() must return a String here. Any other type
                                            // throws ClassCastException, which the JSONException
                                            // catch below does not handle.
                                            f_id = (String) field.getValue();
                                        }
                                    }
                                    //新建消息
                                    if (m_ChatType == 1) {
                                        result = app.getSurveyLogic().shareGallery(shareId, f_id, objBean.toString(), 1, targetUserIds, imageUrl, strErr);
                                    } else if (m_ChatType == 2) {
                                        result = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, f_id, objBean.toString(), 1, targetUserIds, imageUrl, strErr);
                                    }
                                    if (result) {
                                        //检测到有媒体分享成功
                                        Message message = new Message();
                                        message.what = 3;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("configTuban", configTuban);
                                        bundle.putString("shareId", shareId.toString());
                                        bundle.putString("imageUrl", imageUrl.toString());
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                    } else {
                                        mHandler.sendEmptyMessage(4);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(4);
                            }
                        }
                    });
                }
                break;
                case 12:
                case 112:
                    //失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                    break;
                case 9:
                    //暂无权限
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "暂无权限");
                    break;
                case 3: {
                    Bundle bundle = msg.getData();
                    String shareId = bundle.getString("shareId");
                    String imageUrl = bundle.getString("imageUrl");
                    // The chat message type follows mShareType, and the bundle keys read here must
                    // match those written by case 11 or 111.
                    if (mShareType == 5) {
                        TaskDczfPrj prj = (TaskDczfPrj) bundle.getSerializable("prj");
                        TaskDczfTb tb = (TaskDczfTb) bundle.getSerializable("tb");
                        sendTaskDczfMsg(shareId, imageUrl, prj);
                    } else if (mShareType == 7) {
                        ConfigTaskTuban configTuban = (ConfigTaskTuban) bundle.getSerializable("configTuban");
                        sendConfigTaskMsg(shareId, imageUrl, configTuban);
                    }
                }
                break;
                case 4:
                    //网络请求失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A server message about submitting to the unit cloud is shown as is. Every
                    // other error gets the network-failure prefix.
                    if (strErr.toString().contains("提交到单位云的云调查")) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败：" + strErr.toString());
                    }
                    break;
                case 5: {
                    // one item shared; finish when all are done, else share the next one
                    shareSuccessNum++;
                    // Finishes only when the count equals shareNum exactly. With shareNum 3, the
                    // third message 5 closes the activity.
                    if (shareSuccessNum == shareNum) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "分享成功！");
                        Intent intent = new Intent();
                        // Tells ChatActivity to reload its messages before this screen finishes.
                        intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                        mContext.sendBroadcast(intent);
                        finish();
                    } else if (mShareType == 7) {
                        // Items are shared in list order, so the success count is also the index
                        // of the next item. After the first success the count is 1 and the item at
                        // index 1 is sent.
                        if (shareSuccessNum < shareConfigList.size()) {
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    sendSingleShare(shareConfigList.get(shareSuccessNum));
                                }
                            });
                        }
                    } else if (mShareType == 5) {
                        if (shareSuccessNum < shareDczfList.size()) {
                            TaskDczfPrj prj = shareDczfList.get(shareSuccessNum);
                            TaskDczfTb tb = new TaskDczfTb();
                            // fills tb with the project's tuban from the local database
                            if (taskdb.DailyTaskDbManager.getInstance(mContext.getApplicationContext())
                                    .getTaskDczfTb(prj.getId(), tb, strErr)) {
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendSingleShare(prj, tb);
                                    }
                                });
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "未识别分享数据类型！");
                    }
                }
                break;
                case 6:
                    //失败
                    int errCode = msg.getData().getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,错误码：" + errCode);
                    break;
                case 7:
                    //失败
                    String localize = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,保存到本地数据库失败：" + localize);
                    break;
                case 8:
                    //失败
                    String stException = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,发送异常：" + stException);
                    break;
            }
        }
    };

}
