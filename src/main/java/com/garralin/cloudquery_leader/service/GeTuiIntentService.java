/*
 * Receives callbacks from the push SDK's intent service and turns them into app broadcasts,
 * activity launches or log lines. When a notification arrives, and when pass-through data has a
 * type of 3, 14 or 15, it sends a "new.msg.push" broadcast so open screens can refresh. Tapping a
 * notification builds an activity back stack chosen by the app's login state and the notification
 * title. A new client id is rebroadcast under "getui.clientId". Command receipts are routed by
 * action code to three helpers that map the result code to a string resource and log it.
 */
package com.garralin.cloudquery_leader.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.SplashActivity;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.message.MessageActivity;
import com.garralin.cloudquery_leader.message.TaskAssignActivity;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */

public class GeTuiIntentService extends GTIntentService {
    private static final String TAG = "GetuiSdkDemo";

    private static int cnt;

    /**
     * 别名响应
     */
    private void bindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
        // sn and code come back as strings; code is parsed with Integer.valueOf, which throws
        // NumberFormatException if it is not numeric.
        String sn = bindAliasCmdMessage.getSn();
        String code = bindAliasCmdMessage.getCode();

        // Starts from the unknown-exception text, so any code not listed below, such as 30004, is
        // logged with that text.
        int text = R.string.bind_alias_unknown_exception;
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.bind_alias_success;
                break;
            case 30001:
                text = R.string.bind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.bind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.bind_alias_error_request_filter;

                break;
            case 30005:
                text = R.string.bind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.bind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.bind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.bind_alias_error_sn_invalid;
                break;
            default:
                break;
        }

        // The resource id is resolved to text only for the log; no user-facing message is shown.
        Log.d(TAG, "bindAlias result sn = " + sn + ", code = " + code + ", text = "
                + getResources().getString(text));

    }

    /**
     * tag回调
     */
    private void setTagResult(SetTagCmdMessage tagCommandResult) {

        String sn = tagCommandResult.getSn();
        String code = tagCommandResult.getCode();

        // Same pattern as bindAliasResult: the default text covers unlisted codes, e.g. 20007 logs
        // the unknown-exception text.
        int text = R.string.add_tag_unknown_exception;
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.add_tag_success;
                break;

            case 20001:
                text = R.string.add_tag_error_count;
                break;

            case 20002:
                text = R.string.add_tag_error_frequency;
                break;

            case 20003:
                text = R.string.add_tag_error_repeat;
                break;

            case 20004:
                text = R.string.add_tag_error_unbind;
                break;

            // Code 20005 breaks without reassigning, so it logs the same unknown-exception text as
            // the default case.
            case 20005:
                break;

            case 20006:
                text = R.string.add_tag_error_null;
                break;

            case 20008:
                text = R.string.add_tag_error_not_online;
                break;

            case 20009:
                text = R.string.add_tag_error_black_list;
                break;

            case 20010:
                text = R.string.add_tag_error_exceed;
                break;

            default:
                break;
        }

        Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = "
                + getResources().getString(text));
    }

    /**
     * 接收别名取消响应
     */
    private void unbindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();

        // Mirrors bindAliasResult code for code, only with the unbind_alias strings.
        int text = R.string.unbind_alias_unknown_exception;
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.unbind_alias_success;
                break;
            case 30001:
                text = R.string.unbind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.unbind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.unbind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.unbind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.unbind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.unbind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.unbind_alias_error_sn_invalid;
                break;
            default:
                break;
        }

        Log.d(TAG, "unbindAlias result sn = " + sn + ", code = " + code + ", text = "
                + getResources().getString(text));
    }

    /**
     * 通知消息到达
     */
    @Override
    public void onNotificationMessageArrived(Context context,
                                             GTNotificationMessage msg) {

        Log.d(TAG, "onNotificationMessageArrived -> " + "appid = " + msg.getAppid()
                + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId()
                + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId()
                + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
        // Only the "new.msg.push" action is sent, with no extras, so receivers learn that
        // something arrived but not what it was.
        Intent intent = new Intent("new.msg.push");
        context.sendBroadcast(intent);
    }

    /**
     * 通知消息点击
     */
    @Override
    public void onNotificationMessageClicked(Context context,
                                             GTNotificationMessage msg) {
        Log.d(TAG, "onNotificationMessageClicked -> " + "appid = " + msg.getAppid()
                + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId()
                + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId()
                + "\ntitle = " + msg.getTitle()
                + "\ncontent = " + msg.getContent());
        // Logged out: the array stays at one element and only SplashActivity starts. Logged in:
        // three intents, MainActivity, then ContactsActivity, then a target picked from the title.
        Intent[] intents = new Intent[1];
        if (!((SurveyApp) this.getApplicationContext()).isOnlineLogin()) {
            Intent intent = new Intent(this.getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intents[0] = intent;
        } else {
            // startActivities stacks these in order, so the last intent is on top and Back returns
            // through ContactsActivity to MainActivity.
            intents = new Intent[3];
            Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent intent2 = new Intent(this.getApplicationContext(), ContactsActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intents[0] = intent;
            intents[1] = intent2;
            // This is a substring match, unlike the exact matches below. For example, a title
            // containing "视频预约" opens TaskAssignActivity with msg_type 6.
            if (msg.getTitle().contains("视频预约")) {
                Intent intent1 = new Intent(this.getApplicationContext(), TaskAssignActivity.class);
                intent1.putExtra("msg_type", 6);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents[2] = intent1;
            } else if (msg.getTitle().equals("指派任务通知")
                    || msg.getTitle().equals("任务删除通知")
                    || msg.getTitle().equals("任务图斑删除通知")) {
                Intent intent1 = new Intent(this.getApplicationContext(), TaskAssignActivity.class);
                intent1.putExtra("msg_type", 2);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents[2] = intent1;
            } else {
                Intent intent1 = new Intent(this.getApplicationContext(), MessageActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents[2] = intent1;
            }

        }
        // The intents are started from the application context rather than an activity, which is
        // why each intent carries FLAG_ACTIVITY_NEW_TASK.
        this.getApplicationContext().startActivities(intents);


    }

    /**
     * 获取ClientID（PushId）
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.i(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        // The id is sent as an app-wide broadcast instead of being stored here, so some registered
        // receiver has to save or upload it.
        Intent intent = new Intent("getui.clientId");
        intent.putExtra("clientId", clientid);
        sendBroadcast(intent);

    }

    /**
     * cid 离线上线通知
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        // Online state is only logged and triggers no broadcast.
        Log.d(TAG, "onReceiveOnlineState -> " + (b ? "online" : "offline"));

    }

    /**
     * 各种事件处理回执
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

        // Only actions 10009, 10010 and 10011 are handled, each cast to its matching message
        // class. Any other action is only logged above.
        int action = cmdMessage.getAction();

        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10010) {
            bindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if (action == 10011) {
            unbindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        }
    }

    /**
     * onReceiveMessageData 处理透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        String appid = message.getAppid();
        String taskid = message.getTaskId();
        String messageid = message.getMessageId();
        byte[] payload = message.getPayload();
        String pkg = message.getPkgName();
        String cid = message.getClientId();



        Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);

        // A null payload is logged as an error and ignored; an empty string after decoding is also
        // skipped.
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            Log.d(TAG, "receiver payload = " + data);
            if (!TextUtils.isEmpty(data)) {
                GwJSONObject jsonObject = null;
                try {
                    // For example, {"type":14} sends "new.msg.push" while {"type":2} does nothing.
                    // A JSONException, such as from invalid JSON, is printed and the message is
                    // dropped.
                    jsonObject = new GwJSONObject(new JSONObject(data));
                    int type = jsonObject.getInt("type");
                    if (type == 3 || type == 14 || type == 15) {
                        Intent intent = new Intent("new.msg.push");
                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }

    }

    /**
     * 个推内置 Service 启动信息
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        // Only logs the pid of the SDK's built-in service.
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }
}
