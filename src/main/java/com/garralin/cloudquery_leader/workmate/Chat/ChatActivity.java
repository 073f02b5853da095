/*
 * Runs a chat screen for either a one-to-one session or a work-group session, using the NIMClient
 * message service to send text, image, video and audio messages and to pull a week of cloud
 * history. Messages on screen live in chatList, which is filled from the local chat database in
 * pages and extended by send callbacks and broadcasts; every change is pushed to ChatAdapter with
 * setChatList. Each outgoing message carries a remote-extension map of sender, target or group
 * fields, and the same keys are read back when history is merged into the database. Share cards in
 * the list call back into handlers that open, accept, preview or cancel shared tasks, configured
 * tasks, cloud queries, galleries and notices, most of them behind a progress dialog and a worker
 * thread or an Rx chain. Four broadcast receivers are registered once and released in onDestroy.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.CloudServiceSelectActivity;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.DailyTaskTbListSelectActivity;
import com.garralin.cloudquery_leader.workmate.MediaSlideActivity;
import com.garralin.cloudquery_leader.workmate.NoticeDetailActivity;
import com.garralin.cloudquery_leader.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_leader.workmate.QuickSnapSelectActivity;
import com.garralin.cloudquery_leader.workmate.WorkGroupDetailActivity;
import com.garralin.cloudquery_leader.workmate.WxCameraActivity;
import com.garralin.cloudquery_leader.workmate.bean.Notice;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import app.db2.TaskDao;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 */

public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for WxCameraActivity. onActivityResult acts on it only together with RESULT_OK,
	 * and then reads "CODE_MODE" to choose between an image and a video send.
	 */
	private static final int WXCAMERA_CODE = 114;// 微信小视频回调标志
	/**
	 * Action that MyBroadcastReceiver listens for; the intent must carry a serializable
	 * "ChatMessage" extra, which the receiver appends to the list when its session id matches this
	 * chat.
	 */
	public static String BROADCAST_ACTION = "Chat";
	SurveyApp mApp;
	
	/**
	 * Gap in milliseconds (60000) after which a message shows its timestamp. Example: previous
	 * message at 10:00:00.000 and a new one at 10:01:00.500 gives 60500 > 60000, so the time is
	 * shown; a gap of exactly 60000 does not show it.
	 */
	public static int TIME_SHOW = 1000 * 60 * 1;
	private PullListView chatHistoryLv;

	private EditText et_send;
	private Button bt_send;
	
	private ImageView iv_audio_switch;
	
	private ImageView iv_add;
	private AudioRecordButton audioRecordBt;
	private View ly_add_share;
	private View ly_task;
	private View iv_quick_snap;
	private View iv_cloud_query;
	private View ly_album;
	private File tmpPicFile;
	
	private View ly_take_photo;
	
	private View view_top_notice;
	private TextView tv_top_notice_title;
	private ChatMessage topNotice;
	private String topNoticeId;
	
	/**
	 * Messages in display order, oldest first. Receivers, send callbacks, paging and share updates
	 * all mutate this one list on the UI thread, and each mutation is followed by
	 * chatAdapter.setChatList so the adapter sees it.
	 */
	List<ChatMessage> chatList = new ArrayList<ChatMessage>();
	/**
	 * Page index passed to getMessageListFromDb: 0 is the newest page, initData resets it to 0,
	 * and each pull-down moves one page older.
	 */
	private int page = 0;
	
	//单聊
	public static final int P2P = 1;
	/**
	 * Extra read by FinishActivityReceiver; it is compared with the accid of the open session.
	 */
	public static final String CHAT_ID = "chat_id";
	public static final String CHAT_MSGID = "msgId";
	public static final String CHAT_TYPE = "chatType";
	public static final String CHAT_P = "personal";
	public static final String CHAT_SHAREID = "shareId";//分享id
	public static final String CHAT_SHARE_ACCEPTEDID = "shareAcceptedId";
	public static final String CHAT_SHARE_CAN_ACCEPT = "canAccept";
	public static final String CHAT_SHARE_CAN_CANCEL = "canCancel";//可取消
	public static final String CHAT_SHARE_TARGET = "userTarget";//分享目标
	public static final String CHAT_SHARE_OPER = "shareoper";//分享操作
	//云查询
	public static final String CHAT_SHARE_CLOUDID = "cloudid";
	public static final String CHAT_SHARE_ANALYSE_TYPE = "analyseType";
	
	private ViewGroup viewGroup;
	
	//工作组
	public static final int TEAM = 2;
	public static final String CHAT_W = "workGroup";
	public static String BUNDLE_GROUP_NAME = "BUNDLE_GROUP_NAME";
	//云调查
	public static final String CHAT_SHARE_GALLERY = "gallery";
	/**
	 * This and CHAT_SHARE_TASK_ISONLINE hold the same key "isOnline", so either constant writes
	 * and reads the same extra.
	 */
	public static final String CHAT_SHARE_GALLERY_ISONLINE = "isOnline";//是否是在线预览 
	public static final String CHAT_SHARE_TASK_ISONLINE = "isOnline";//是否是在线预览 
	public static final String CHAT_SHARE_TASK_DCZF_PRJ = "taskDczfPrj";
	public static final String CHAT_SHARE_TASK_DCZF_TB = "taskDczfTb";
	//任务
	public static final String CHAT_SHARE_TASK_CONFIG_TASK_INFO = "taskTaskInfo";
	public static final String CHAT_SHARE_TASK_CONFIG_TASK_TUBAN = "taskTaskTuban";
	public static final String CHAT_SHARE_TASK_ONLINE_MEDIAS = "onlineMedias";
	
	private FinishActivityReceiver finishAcBroadcastReceiver;
	
	/**
	 * Limit handed to audioRecordBt.setMaxRecordTime in initView.
	 */
	private static final int MAX_AUDIO_TIME = 180; // 最大录制时间
	private static final int PHOTO_CODE = 113;// 相册选择回调标志

	/**
	 * Result of the profile request in seePersonalDetails: written on the worker thread, then read
	 * by the runnable posted to the UI thread after the write.
	 */
	private boolean m_bResult;

	/**
	 * P2P (1) or TEAM (2), taken from the CHAT_TYPE extra in init. init treats every value other
	 * than P2P as a group chat, while most other branches test TEAM explicitly.
	 */
	int m_ChatType;
	private String m_Id;
	private String userId;
	private String username;
	private String userIconUrl;
	
	/**
	 * Baseline window height for the keyboard check in the global layout listener; 0 until the
	 * first layout pass, then overwritten with the last visible bottom each time a large change is
	 * seen.
	 */
	private int firstHeight;

	ChatAdapter chatAdapter;
	ProgressDialog mProgressDialog;
	/**
	 * Error text buffer shared by database and network calls on both the UI and worker threads;
	 * its content is appended to failure toasts, so a message may include text from an earlier
	 * call.
	 */
	StringBuffer strErr = new StringBuffer();
	StringBuffer cloudErr = new StringBuffer();
	/**
	 * Defaults so that getters work before init; init replaces only the one that matches the chat
	 * type, and the other stays an empty object.
	 */
	Personal m_personal = new Personal();
	WorkGroup m_workGroup = new WorkGroup();

	private MyBroadcastReceiver mBroadcastReceiver;
	/**
	 * Appends an incoming message pushed through BROADCAST_ACTION when its session id equals the
	 * peer accid or the group accid, then scrolls to the bottom; messages for other sessions are
	 * dropped.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Assumes the intent has extras and a non-null "ChatMessage"; the session id is then
			// compared with equals, so it must not be null either.
			ChatMessage chatMessage = (ChatMessage) intent.getExtras().getSerializable("ChatMessage");
			// Both accids are checked whatever the chat type; the unused object is the default
			// empty one, so only the active session normally matches.
			if(chatMessage.getSessionId().equals(m_personal.getAccid()) ||
					chatMessage.getSessionId().equals(m_workGroup.getAccid())){
				// The time flag compares now, not the message's own time, with the last entry.
				// Example: last entry 30 s ago hides the time; 90 s ago shows it; an empty list
				// always shows it.
				if (chatList.size() == 0 || (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW)) {
					chatMessage.setShowTime(true);
				} else {
					chatMessage.setShowTime(false);
				}
				chatList.add(chatMessage);
				if(chatAdapter != null){
					chatAdapter.setChatList(chatList);
				}
				scrollMyListViewToBottom();
			}
		}
	}

	/**
	 * 清空消息栏
	 */
	private void clearNotifyMsg(){
		// cancelAll removes every notification this app has posted, not only those of this
		// session; onResume calls it each time the screen comes back.
		NotificationManager manager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancelAll();
	}
	
	//从联系人界面进入。有两类用户
	public static void start(Context context, int chatType, Personal personal, WorkGroup workGroup) {
		// Opens a chat with "from" set to false, so onCreate sends no "chat.back" broadcast. Both
		// personal and workGroup are stored; init keeps only the one matching chatType.
		Intent intent = new Intent(context, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(CHAT_TYPE, chatType);
		bundle.putSerializable(CHAT_P, personal);
		bundle.putSerializable(CHAT_W, workGroup);
		intent.putExtras(bundle);
		intent.putExtra("from", false);
		context.startActivity(intent);
	}
	
	/**
	 * Same as start, but the caller sets "from"; true makes onCreate send a "chat.back" broadcast
	 * once the screen is set up.
	 */
	public static void startFrom(Context context, int chatType, Personal personal, WorkGroup workGroup, boolean from) {
		Intent intent = new Intent(context, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(CHAT_TYPE, chatType);
		bundle.putSerializable(CHAT_P, personal);
		bundle.putSerializable(CHAT_W, workGroup);
		intent.putExtras(bundle);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	/**
	 * Handles the two media pickers. Each branch checks, in order, for data, online login, network
	 * and, for one-to-one chats, a usable peer accid, and returns after a toast on the first
	 * failure; super is called only when no branch returned early.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//微信小视频
		if (requestCode == WXCAMERA_CODE && resultCode == Activity.RESULT_OK) {
			// RESULT_OK without an intent still counts as a failed capture.
			if (data == null) {
				ToastUtil.showMsg(mContext, "抱歉，拍摄失败，请重新拍摄！");
				return;
			}

			if (!mApp.isOnlineLogin()) {
				ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
				return;
			}

			if (!ConnectUtil.isNetworkConnected(m_Activity)) {
				ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
				return;
			}
			
			// An accid that is empty or the literal string "null" means the peer cannot receive
			// messages. Group accids are not checked on this path, unlike in onClick.
			if(m_ChatType == P2P){
				if(TextUtils.isEmpty(m_personal.getAccid()) || "null".equals(m_personal.getAccid())){
					ToastUtil.showMsg(ChatActivity.this, "对方版本过低，无法发送消息！"+strErr.toString());
					return;
				}
			}

			// A missing "CODE_MODE" extra defaults to 0 and is handled as an image; any value
			// other than 0 or 1 sends nothing.
			int mode = data.getIntExtra("CODE_MODE", 0);
			String result = data.getStringExtra("CODE_RESULT_PATH");
			//0为图片，1为视频
			if (mode == 0) {
				if (!TextUtils.isEmpty(result)) {
					sendImgMsg(result);
				}
			}else if(mode == 1){
				if (!TextUtils.isEmpty(result)) {
					sendVideoMsg(result);
				}
			}
		}
		//选择图片视频，19901026为选择器的返回码
		if (requestCode == PHOTO_CODE && resultCode == 19901026) {
			// The picker's own result code is matched in the condition above; a null intent is
			// reported as a lost file.
			if (data == null) {
				ToastUtil.showMsg(mContext, "抱歉，文件丢失，请重新选择！");
				return;
			}
			
			if (!mApp.isOnlineLogin()) {
				ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
				return;
			}

			if (!ConnectUtil.isNetworkConnected(m_Activity)) {
				ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
				return;
			}
			
			if(m_ChatType == P2P){
				if(TextUtils.isEmpty(m_personal.getAccid()) || "null".equals(m_personal.getAccid())){
					ToastUtil.showMsg(ChatActivity.this, "对方版本过低，无法发送消息！"+strErr.toString());
					return;
				}
			}
			
			// Each selected item is sent as a separate message with its own placeholder, so up to
			// six sends (the picker's max_select_count) start in a row. A mediaType other than 1
			// or 3 is skipped silently.
			ArrayList<Media> medias = data.getParcelableArrayListExtra("select_result");
			for (Media media : medias) {
				//1为图片，3为视频
				if(media.mediaType == 1){
					sendImgMsg(media.path);
				}else if(media.mediaType == 3){
					sendVideoMsg(media.path);
				}
			}
		}
		// Reached only when no branch returned early.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 发送文本消息
	 */
	private void sendMessage() {
		// Input that is empty after trimming is ignored, but the untrimmed text is what gets sent,
		// so leading and trailing spaces are kept.
		if(et_send.getText().toString().trim().length() == 0){
			return;
		}
		final String content = et_send.getText().toString();
		// Both stay null for a chat type other than P2P or TEAM, and the builder then receives
		// nulls.
		SessionTypeEnum sessionTypeEnum = null;
		String sessionId = null;
		if(m_ChatType == P2P){
			sessionTypeEnum = SessionTypeEnum.P2P;
			sessionId = m_personal.getAccid();
		}else if(m_ChatType == TEAM){
			sessionTypeEnum = SessionTypeEnum.Team;
			sessionId = m_workGroup.getAccid();
			
			// In a group chat this exact text also lifts the group-wide mute through TeamService
			// before the text itself is sent as a normal message.
			if("解除禁言".equals(content)){
				NIMClient.getService(TeamService.class).muteAllTeamMember(m_workGroup.getAccid(), false);
			}
		}
		// The captured content is used, so text typed while the send is in flight does not change
		// the message.
		final IMMessage textMessage = MessageBuilder.createTextMessage(sessionId, sessionTypeEnum, content);

		// Extension keys shared by all send paths: sender userId, userName and userIconUrl, plus
		// either target fields (userIdTo, userNameTo, userIconUrlTo and "name" as the sender's own
		// name) for one-to-one, or the group "name" and "workId" for groups. onMessageIncoming
		// reads the sender keys back from history.
		if (m_ChatType == P2P) {
			Map<String, Object> map = new HashMap<>();
			map.put("userId", userId);
			map.put("userName", username);
			map.put("userIconUrl", userIconUrl);//自己的头像
			map.put("name", username);

			map.put("userIdTo", m_personal.getId());
			map.put("userNameTo", m_personal.getName());
			map.put("userIconUrlTo", m_personal.getIconUrl());//目标人的头像

			textMessage.setRemoteExtension(map);
		}else if(m_ChatType == TEAM){
			Map<String, Object> map = new HashMap<>();
			map.put("userId", userId);//自己的id
			map.put("userName", username);//自己的名字
			map.put("userIconUrl", userIconUrl);//自己的头像

			map.put("name", m_workGroup.getName());
			map.put("workId", m_workGroup.getWorkId());

			textMessage.setRemoteExtension(map);
		}

		// Unlike image, video and audio sends, a text message appears in the list only after this
		// callback reports success; there is no placeholder to remove on failure.
		NIMClient.getService(MsgService.class).sendMessage(textMessage, false).setCallback(new RequestCallback<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				//修改时间为当前时间
				ChatMessage chatMessage = new ChatMessage();
				// User type 1 marks a message as sent by this user; onMessageIncoming uses 1 for
				// outgoing history and 0 for incoming.
				chatMessage.setUserType(1);
				chatMessage.setTime(System.currentTimeMillis());
				// The text is the content captured before sending, not the input box as it is
				// when the callback runs.
				chatMessage.setContent(content);
				// Time flag computed against the list as it is when the callback runs, so a
				// message received in the meantime counts as the previous one.
				if (chatList.size() == 0 || (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW)) {
					chatMessage.setShowTime(true);
				} else {
					chatMessage.setShowTime(false);
				}
				chatList.add(chatMessage);
				if(chatAdapter != null){
					chatAdapter.setChatList(chatList);
				}
				scrollMyListViewToBottom();
				// Clearing the input fires afterTextChanged, which disables the send button and
				// removes its listener until new text is typed.
				et_send.setText("");
				//插入基本信息
				chatMessage.setId(textMessage.getUuid());
				// The stored record is keyed by the SDK uuid, which is also what checkMessageExit
				// tests during history merges, so this message is not added a second time when
				// history is pulled.
				chatMessage.setSessionId(textMessage.getSessionId());
				chatMessage.setType( textMessage.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
				ChatBasic chatBasic = new ChatBasic();
				chatBasic.setId(textMessage.getSessionId());
				chatBasic.setTime(String.valueOf(System.currentTimeMillis()));
				chatBasic.setType(textMessage.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
				// Copies the extension back into the record. One-to-one chats take the peer fields
				// (userIdTo, userNameTo, userIconUrlTo) for the message user and the session
				// entry; groups take the sender fields for the message and the group name and
				// workId for the session entry. userIconUrl is copied in both cases.
				Map<String, Object> map = textMessage.getRemoteExtension();
				if (map != null) {
					for(Map.Entry<String, Object> entry : map.entrySet()){
						if(entry.getKey().equals("userId")){
							if(textMessage.getSessionType() == SessionTypeEnum.Team) {
								chatMessage.setUserid((String) entry.getValue());
							}
						}
						if(entry.getKey().equals("userIdTo")){
							if(textMessage.getSessionType() == SessionTypeEnum.P2P){
								//个人额外需要对方信息并显示
								chatMessage.setUserid((String) entry.getValue());
								chatBasic.setChatid((String) entry.getValue());
							}
						}
						if(entry.getKey().equals("userName")){
							if(textMessage.getSessionType() == SessionTypeEnum.Team) {
								chatMessage.setUsername((String) entry.getValue());
							}
						}
						if (entry.getKey().equals("userNameTo")) {
							if (textMessage.getSessionType() == SessionTypeEnum.P2P) {
								chatMessage.setUsername((String) entry.getValue());
								chatBasic.setName((String) entry.getValue());
							}
						}
						if (entry.getKey().equals("name")) {
							if (textMessage.getSessionType() == SessionTypeEnum.Team) {
								chatBasic.setName((String) entry.getValue());
							}
						}
						if(entry.getKey().equals("workId")){
							//工作组以workId作为会话标识
							chatBasic.setChatid((String) entry.getValue());
						}
						if(entry.getKey().equals("userIconUrl")){
							chatMessage.setIconUrl((String) entry.getValue());
						}
						if(entry.getKey().equals("userIconUrlTo")){
							if(textMessage.getSessionType() == SessionTypeEnum.P2P) {
								chatBasic.setIconUrl((String) entry.getValue());
							}
						}
					}
				}
				chatBasic.setLastChatMessage(chatMessage);
				// Writes the session summary with this message as its last message, then rewrites
				// the stored icon of every message of user type 1 for this user to the current
				// icon URL.
				ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr);

				ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl, chatMessage.getUserType(), userId, strErr);
			}

			@Override
			public void onFailed(int i) {
				// The button was disabled in onClick; failure re-enables it so the same text can
				// be sent again.
				bt_send.setEnabled(true);
				// In a group chat, code 802 gets its own longer message; every other code is shown
				// as a number.
				if(m_ChatType == TEAM && i == 802){
					ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
				}else{
					Toast.makeText(ChatActivity.this, "发送失败！code_" + i, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onException(Throwable throwable) {
				bt_send.setEnabled(true);
				Toast.makeText(ChatActivity.this, "发送失败！exception_" + throwable.toString(), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 发送图片消息
	 */
	private void sendImgMsg(String filePath) {
		// 1.添加到list中
		final ChatMessage chatMessage = new ChatMessage();
		// Placeholder shown at once, before the upload; both callbacks remove it by reference, and
		// success appends a new message built from the SDK result.
		chatMessage.setUserType(1);
		chatMessage.setTime(System.currentTimeMillis());
		// Local content type 101 is used only for the placeholder; the message built on success
		// takes the SDK's own type value.
		chatMessage.setMsgContentType(101);
		chatMessage.setContent("[图片]");

		// 距上一条消息超过间隔时显示时间
		if (chatList.size() == 0 || (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW)) {
			// Same one-minute rule as for text messages, measured against the current last entry.
			chatMessage.setShowTime(true);
		} else {
			chatMessage.setShowTime(false);
		}

		// Random id, not the SDK uuid; the placeholder is never saved to the database, so this id
		// only lives in memory.
		chatMessage.setId(UUID.randomUUID().toString());
		chatMessage.setSessionId(m_personal.getAccid());
		chatMessage.setType(m_ChatType);
		chatMessage.setUserid(m_personal.getId());
		chatMessage.setUsername(m_personal.getName());
		chatMessage.setIconUrl(userIconUrl);

		// The placeholder goes into the list before the file copy, so a failed copy has to take it
		// out again.
		chatList.add(chatMessage);
		if (chatAdapter != null) {
			chatAdapter.setChatList(chatList);
		}
		scrollMyListViewToBottom();

		// Same session choice as sendMessage; a type other than P2P or TEAM leaves both null.
		SessionTypeEnum sessionTypeEnum = null;
		String sessionId = null;
		if(m_ChatType == P2P){
			sessionTypeEnum = SessionTypeEnum.P2P;
			sessionId = m_personal.getAccid();
		}else if(m_ChatType == TEAM){
			sessionTypeEnum = SessionTypeEnum.Team;
			sessionId = m_workGroup.getAccid();
		}
		//初始化消息
		final IMMessage textMessage = MessageBuilder.createImageMessage(sessionId, sessionTypeEnum, new File(filePath), "【图片】");

		//0.获得缓存中的本地路径,并保存
		String picDirPath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator;
		// Creates the pic folder under the chat data directory on first use; the return value of
		// mkdirs is not checked, so a failure shows up as a failed copy below.
		File picDir = new File(picDirPath);
		if(!picDir.exists()){
			picDir.mkdirs();
		}
		// The copy is named after the SDK uuid, e.g. <CHAT_DB_DIR_PATH>/pic/<uuid>.jpg; onSuccess
		// rebuilds the same path as the local path, so the two must stay in step.
		String newFilePath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator + textMessage.getUuid() + ".jpg";
		//复制文件,如果失败则提示
		if(!FileUtil.copyFile(filePath, newFilePath)){
			// A failed copy aborts before anything is sent and leaves the list without the
			// placeholder.
			ToastUtil.showMsgInCenterLong(mContext, "抱歉，复制图片文件失败，请重试");
			chatList.remove(chatMessage);
			if (chatAdapter != null) chatAdapter.setChatList(chatList);
			return;
		}else{
			// From here on the MD5 and size are read from the copy, while the SDK message keeps
			// the file it was created with.
			filePath = newFilePath;
		}
		//获取目标路径下文件的MD5值,利用属性传输给接收端
		String fileMD5 = FileUtil.getMD5Three(filePath);
		//获取图像信息宽高,利用属性传输给接收端
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds only the image size is read and no bitmap memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int h = options.outHeight;
		int w = options.outWidth;
		// Width divided by height, sent as "widthHeight" so the receiver can size the image before
		// download. Example: 1920x1080 gives about 1.778; a zero width or height gives 0.
		double wh = w != 0 && h != 0 ?  (double)w / (double)h : 0;
		//写入实体类中
		if(m_ChatType == P2P){
			// Image extensions add "fileMD5" and "widthHeight" to the common sender and target or
			// group keys.
			Map<String, Object> map = new HashMap<>();
			map.put("userId", userId);//自己的id
			map.put("userName", username);//自己的名字
			map.put("name", username);
			map.put("userIconUrl", userIconUrl);//自己的头像
			map.put("fileMD5", fileMD5);//文件MD5字串
			map.put("widthHeight", wh);
			
			map.put("userIdTo", m_personal.getId());//目标id
			map.put("userNameTo", m_personal.getName());//目标名字
			map.put("userIconUrlTo", m_personal.getIconUrl());//目标人的头像
			
			textMessage.setRemoteExtension(map);
		}else if(m_ChatType == TEAM){
			Map<String, Object> map = new HashMap<>();
			map.put("userId", userId);//自己的id
			map.put("userName", username);//自己的名字
			map.put("userIconUrl", userIconUrl);//自己的头像
			
			map.put("name", m_workGroup.getName());//工作组名字
			map.put("workId", m_workGroup.getWorkId());//群标志
			map.put("fileMD5", fileMD5);//文件MD5字串
			map.put("widthHeight", wh);
			
			textMessage.setRemoteExtension(map);
		}

		// On success the placeholder is swapped for a message carrying the uploaded URL; on
		// failure or exception the placeholder is removed and a toast explains the cause.
		NIMClient.getService(MsgService.class).sendMessage(textMessage, false).setCallback(new RequestCallback<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				//刷新界面为正式消息
				chatList.remove(chatMessage);
				// A new object is built rather than the placeholder updated, and the time flag is
				// recomputed after the placeholder has been removed.
				ChatMessage message = new ChatMessage();
				message.setUserType(1);
				message.setTime(System.currentTimeMillis());
				message.setMsgContentType(textMessage.getMsgType().getValue());
				// The attachment URL is read after the send has succeeded.
				message.setImageUrl(((ImageAttachment)textMessage.getAttachment()).getUrl());
				message.setContent("[图片]");
				if (chatList.size() == 0 || (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW)) {
					message.setShowTime(true);
				} else {
					message.setShowTime(false);
				}
				chatList.add(message);
				if(chatAdapter != null){
					chatAdapter.setChatList(chatList);
				}
				scrollMyListViewToBottom();
				//入库
				message.setId(textMessage.getUuid());
				message.setSessionId(textMessage.getSessionId());
				message.setType( textMessage.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
				ChatBasic chatBasic = new ChatBasic();
				chatBasic.setId(textMessage.getSessionId());
				chatBasic.setTime(String.valueOf(System.currentTimeMillis()));
				chatBasic.setType(textMessage.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
				//路径 ID.jpg
				String picDirPath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator + textMessage.getUuid() + ".jpg";
				// Local path points at the copy made before sending, so the stored message can
				// show the image without downloading it.
				message.setLocalPath(picDirPath);
				//属性值
				Map<String, Object> map = textMessage.getRemoteExtension();
				// Besides the text-message keys this also copies "fileMD5" and "widthHeight".
				if (map != null) {
					for(Map.Entry<String, Object> entry : map.entrySet()){
						if(entry.getKey().equals("fileMD5")){
							message.setFileMD5((String) entry.getValue());
						}
						if (entry.getKey().equals("widthHeight")) {
							// The value is a Double put in before sending; it goes through a
							// string so the parse works whatever numeric type the map returns.
							message.setWidthHeight(Double.parseDouble(entry.getValue()+""));
						}
						if(entry.getKey().equals("userId")){
							if(textMessage.getSessionType() == SessionTypeEnum.Team) {
								message.setUserid((String) entry.getValue());
							}
						}
						if(entry.getKey().equals("userIdTo")){
							if(textMessage.getSessionType() == SessionTypeEnum.P2P){
								//个人额外需要对方标志和显示
								message.setUserid((String) entry.getValue());
								chatBasic.setChatid((String) entry.getValue());
							}
						}
						if(entry.getKey().equals("userName")){
							if(textMessage.getSessionType() == SessionTypeEnum.Team) {
								message.setUsername((String) entry.getValue());
							}
						}
						if (entry.getKey().equals("userNameTo")) {
							if (textMessage.getSessionType() == SessionTypeEnum.P2P) {
								message.setUsername((String) entry.getValue());
								chatBasic.setName((String) entry.getValue());
							}
						}
						if (entry.getKey().equals("name")) {
							if (textMessage.getSessionType() == SessionTypeEnum.Team) {
								chatBasic.setName((String) entry.getValue());
							}
						}
						if(entry.getKey().equals("workId")){
							//工作组以workId作为会话标识
							chatBasic.setChatid((String) entry.getValue());
						}
						if(entry.getKey().equals("userIconUrl")){
							message.setIconUrl((String) entry.getValue());
						}
						if(entry.getKey().equals("userIconUrlTo")){
							if(textMessage.getSessionType() == SessionTypeEnum.P2P) {
								chatBasic.setIconUrl((String) entry.getValue());
							}
						}
					}
				}
				chatBasic.setLastChatMessage(message);
				ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr);

				ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl, message.getUserType(), userId, strErr);
			}

			@Override
			public void onFailed(int i) {
				// Removes the placeholder and refreshes the adapter before the error toast, so the
				// list shows no pending image.
				chatList.remove(chatMessage);
				if (chatAdapter != null) chatAdapter.setChatList(chatList);
				bt_send.setEnabled(true);
				if(m_ChatType == TEAM && i == 802){
					ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
				}else{
					Toast.makeText(ChatActivity.this, "发送失败！code_" + i, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onException(Throwable throwable) {
				chatList.remove(chatMessage);
				if (chatAdapter != null) chatAdapter.setChatList(chatList);
				bt_send.setEnabled(true);
				Toast.makeText(ChatActivity.this, "发送失败！exception_" + throwable.toString(), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 发送视频消息
	 */
	private void sendVideoMsg(String filePath) {
		// 1.添加到list中
		final ChatMessage chatMessage = new ChatMessage();
		chatMessage.setUserType(1);
		chatMessage.setTime(System.currentTimeMillis());
		// Placeholder with local content type 102; replaced on success by a message built from the
		// SDK's result and type.
		chatMessage.setMsgContentType(102);
		chatMessage.setContent("[视频]");

		// 距上一条消息超过间隔时显示时间
		if (chatList.size() == 0 || (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW)) {
			chatMessage.setShowTime(true);
		} else {
			chatMessage.setShowTime(false);
		}

		// Memory-only id; the stored record uses the SDK uuid set in onSuccess.
		chatMessage.setId(UUID.randomUUID().toString());
		chatMessage.setSessionId(m_personal.getAccid());
		chatMessage.setType(m_ChatType);
		chatMessage.setUserid(m_personal.getId());
		chatMessage.setUsername(m_personal.getName());
		chatMessage.setIconUrl(userIconUrl);

		chatList.add(chatMessage);
		if (chatAdapter != null) {
			chatAdapter.setChatList(chatList);
		}
		scrollMyListViewToBottom();

		SessionTypeEnum sessionTypeEnum = null;
		String sessionId = null;
		if(m_ChatType == P2P){
			sessionTypeEnum = SessionTypeEnum.P2P;
			sessionId = m_personal.getAccid();
		}else if(m_ChatType == TEAM){
			sessionTypeEnum = SessionTypeEnum.Team;
			sessionId = m_workGroup.getAccid();
		}
		
		//解析路径
		File file = new File(filePath);
		// MediaPlayer.create returns null when the file cannot be opened, and the try block also
		// catches exceptions, so duration, width and height all fall back to 0.
		MediaPlayer player = null;
		try {
			player = MediaPlayer.create(mContext, Uri.fromFile(file));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getDuration is in milliseconds; it is sent both to the SDK and as "timeLength".
		long duration = player == null ? 0 : player.getDuration();
		int width = player == null ? 0 : player.getVideoWidth();
		int height = player == null ? 0 : player.getVideoHeight();
		// The player is only needed for metadata, so it is released at once.
		if (player != null) player.release();
		//初始化消息
		final IMMessage textMessage = MessageBuilder.createVideoMessage(sessionId, sessionTypeEnum, file, duration, width, height, "【视频】");
		
		//获得缓存中的本地路径,并保存
		String videoDirPath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator;
		// Video copies go to a separate video folder under the chat data directory.
		File videoDir = new File(videoDirPath);
		if(!videoDir.exists()){
			videoDir.mkdirs();
		}
		// Named after the SDK uuid with .mp4, e.g. <CHAT_DB_DIR_PATH>/video/<uuid>.mp4; onSuccess
		// rebuilds this path as the local path.
		String newFilePath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator + textMessage.getUuid() + ".mp4";
		//复制文件,如果失败则提示
		if(!FileUtil.copyFile(filePath, newFilePath)){
			// A failed copy stops the send before the extension is built.
			ToastUtil.showMsgInCenterLong(mContext, "抱歉，复制视频文件失败，请重试");
			return;
		}else{
			// MD5 is taken from the copy.
			filePath = newFilePath;
		}
		//获取目标路径下文件的MD5值,利用属性传输给接收端
		String fileMD5 = FileUtil.getMD5Three(filePath);
		//写入实体类中
		double wh = width != 0 && height != 0 ?  (double)width / (double)height : 0;
		// Ratio from the player's size. Example: 1280x720 gives about 1.778, 720x1280 gives
		// 0.5625, and a failed probe (0x0) gives 0.
		if(m_ChatType == P2P){
			Map<String, Object> map = new HashMap<>();
			map.put("userId", userId);//自己的id
			map.put("userName", username);//自己的名字
			map.put("userIconUrl", userIconUrl);//自己的头像
			map.put("name", username);
			// Video extensions add "timeLength", "fileMD5" and "widthHeight" in both chat types.
			map.put("timeLength", duration);//文件时长
			map.put("fileMD5", fileMD5);//文件MD5字串
			map.put("widthHeight", wh);
			

			map.put("userIdTo", m_personal.getId());//目标id
			map.put("userNameTo", m_personal.getName());//目标名字
			map.put("userIconUrlTo", m_personal.getIconUrl());//目标人的头像
			
			textMessage.setRemoteExtension(map);
		}else if(m_ChatType == TEAM){
			Map<String, Object> map = new HashMap<>();
			map.put("userId", userId);//自己的id
			map.put("userName", username);//自己的名字
			map.put("userIconUrl", userIconUrl);//自己的头像

			map.put("name", m_workGroup.getName());//工作组名字
			map.put("workId", m_workGroup.getWorkId());//群标志
			map.put("fileMD5", fileMD5);//文件MD5字串
			map.put("timeLength", duration);//文件时长
			map.put("widthHeight", wh);

			textMessage.setRemoteExtension(map);
		}

		// Callbacks mirror those of the image send: success swaps the placeholder for the sent
		// message and saves it, failure removes the placeholder.
		NIMClient.getService(MsgService.class).sendMessage(textMessage, false).setCallback(new RequestCallback<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				//刷新界面为正式消息
				chatList.remove(chatMessage);
				ChatMessage message = new ChatMessage();
				message.setUserType(1);
				message.setTime(System.currentTimeMillis());
				message.setMsgContentType(textMessage.getMsgType().getValue());
				// The video attachment URL is stored in the same imageUrl field used for images.
				message.setImageUrl(((VideoAttachment)textMessage.getAttachment()).getUrl());
				message.setContent("[视频]");
				if (chatList.size() == 0 || (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW)) {
					message.setShowTime(true);
				} else {
					message.setShowTime(false);
				}
				chatList.add(message);
				if(chatAdapter != null){
					chatAdapter.setChatList(chatList);
				}
				scrollMyListViewToBottom();
				//入库
				message.setId(textMessage.getUuid());
				message.setSessionId(textMessage.getSessionId());
				message.setType( textMessage.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
				ChatBasic chatBasic = new ChatBasic();
				chatBasic.setId(textMessage.getSessionId());
				chatBasic.setTime(String.valueOf(System.currentTimeMillis()));
				chatBasic.setType(textMessage.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
				String videoDirPath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator + textMessage.getUuid() + ".mp4";
				// Points at the copy made before sending, named after the SDK uuid.
				message.setLocalPath(videoDirPath);
				//属性值
				Map<String, Object> map = textMessage.getRemoteExtension();
				if (map != null) {
					for(Map.Entry<String, Object> entry : map.entrySet()){
						if(entry.getKey().equals("timeLength")){
							// "timeLength" was put in as a long; going through a string lets
							// parseLong accept it whatever boxed type the map returns.
							message.setTimeLength(Long.parseLong(entry.getValue()+""));
						}
						if(entry.getKey().equals("fileMD5")){
							message.setFileMD5((String) entry.getValue());
						}
						if (entry.getKey().equals("widthHeight")) {
							message.setWidthHeight(Double.parseDouble(entry.getValue()+""));
						}
						if(entry.getKey().equals("userId")){
							if(textMessage.getSessionType() == SessionTypeEnum.Team) {
								message.setUserid((String) entry.getValue());
							}
						}
						if(entry.getKey().equals("userIdTo")){
							if(textMessage.getSessionType() == SessionTypeEnum.P2P){
								//个人额外需要对方信息并显示
								message.setUserid((String) entry.getValue());
								chatBasic.setChatid((String) entry.getValue());
							}
						}
						if(entry.getKey().equals("userName")){
							if(textMessage.getSessionType() == SessionTypeEnum.Team) {
								message.setUsername((String) entry.getValue());
							}
						}
						if (entry.getKey().equals("userNameTo")) {
							if (textMessage.getSessionType() == SessionTypeEnum.P2P) {
								message.setUsername((String) entry.getValue());
								chatBasic.setName((String) entry.getValue());
							}
						}
						if (entry.getKey().equals("name")) {
							if (textMessage.getSessionType() == SessionTypeEnum.Team) {
								chatBasic.setName((String) entry.getValue());
							}
						}
						if(entry.getKey().equals("workId")){
							//工作组以workId作为会话标识
							chatBasic.setChatid((String) entry.getValue());
						}
						if(entry.getKey().equals("userIconUrl")){
							message.setIconUrl((String) entry.getValue());
						}
						if(entry.getKey().equals("userIconUrlTo")){
							if(textMessage.getSessionType() == SessionTypeEnum.P2P) {
								chatBasic.setIconUrl((String) entry.getValue());
							}
						}
					}
				}
				chatBasic.setLastChatMessage(message);
				ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr);

				ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl, message.getUserType(), userId, strErr);
			}

			@Override
			public void onFailed(int i) {
				// Removes the placeholder so no pending video stays in the list.
				chatList.remove(chatMessage);
				if (chatAdapter != null) chatAdapter.setChatList(chatList);
				bt_send.setEnabled(true);
				if(m_ChatType == TEAM && i == 802){
					ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
				}else{
					Toast.makeText(ChatActivity.this, "发送失败！code_" + i, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onException(Throwable throwable) {
				chatList.remove(chatMessage);
				if (chatAdapter != null) chatAdapter.setChatList(chatList);
				bt_send.setEnabled(true);
				Toast.makeText(ChatActivity.this, "发送失败！exception_" + throwable.toString(), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 发送音频消息
	 */
	private void sendAudioMsg(String audioPath) {
		// 1.添加到list中
		final ChatMessage chatMessage = new ChatMessage();
		chatMessage.setUserType(1);
		chatMessage.setTime(System.currentTimeMillis());
		// Placeholder with local content type 103 and the SDK's audio tip as its text.
		chatMessage.setMsgContentType(103);
		// The same tip is used on success and when audio history is merged, so all three show the
		// same text.
		chatMessage.setContent(MsgTypeEnum.audio.getSendMessageTip());

		// 距上一条消息超过间隔时显示时间
		if (chatList.size() == 0 || (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW)) {
			chatMessage.setShowTime(true);
		} else {
			chatMessage.setShowTime(false);
		}

		chatMessage.setId(UUID.randomUUID().toString());
		chatMessage.setSessionId(m_personal.getAccid());
		chatMessage.setType(m_ChatType);
		chatMessage.setUserid(m_personal.getId());
		chatMessage.setUsername(m_personal.getName());
		chatMessage.setIconUrl(userIconUrl);

		chatList.add(chatMessage);
		if (chatAdapter != null) {
			chatAdapter.setChatList(chatList);
		}
		scrollMyListViewToBottom();

		SessionTypeEnum sessionTypeEnum = null;
		String sessionId = null;
		if(m_ChatType == P2P){
			sessionTypeEnum = SessionTypeEnum.P2P;
			sessionId = m_personal.getAccid();
		}else if(m_ChatType == TEAM){
			sessionTypeEnum = SessionTypeEnum.Team;
			sessionId = m_workGroup.getAccid();
		}
		
		// The recorded file is sent as is; unlike images and videos it is not copied into the chat
		// data directory.
		File file = new File(audioPath);
		// The path is turned into a Uri with Uri.parse; if no player can be created, the send is
		// abandoned and the placeholder removed.
		MediaPlayer player = MediaPlayer.create(mContext, Uri.parse(audioPath));
		if(player == null){
			ToastUtil.showMsgInCenterLong(mContext, "初始化音频文件失败，请重试");
			chatList.remove(chatMessage);
			if (chatAdapter != null) chatAdapter.setChatList(chatList);
			return;
		}
		// Duration in milliseconds, passed to the SDK audio builder; the player is released right
		// after.
		long duration = player.getDuration();
		player.release();
		
		// MD5 of the recorded file itself.
		String fileMD5 = FileUtil.getMD5Three(audioPath);
		//初始化消息
		final IMMessage textMessage = MessageBuilder.createAudioMessage(sessionId, sessionTypeEnum, file, duration);
		
		// One-to-one audio sends also carry "timeLength"; group audio sends leave it out, so
		// readers rely on the attachment's duration.
		if(m_ChatType == P2P){
			Map<String, Object> map = new HashMap<>();
			map.put("userId", userId);//自己的id
			map.put("userName", username);//自己的名字
			map.put("name", username);
			map.put("userIconUrl", userIconUrl);//自己的头像
			map.put("timeLength", duration);//文件时长
			map.put("fileMD5", fileMD5);//文件MD5字串

			map.put("userIdTo", m_personal.getId());//目标id
			map.put("userNameTo", m_personal.getName());//目标名字
			map.put("userIconUrlTo", m_personal.getIconUrl());//目标人的头像

			textMessage.setRemoteExtension(map);
		}else if(m_ChatType == TEAM){
			// Group audio extension: sender fields, group name, workId and MD5.
			Map<String, Object> map = new HashMap<>();
			map.put("userId", userId);//自己的id
			map.put("userName", username);//自己的名字
			map.put("userIconUrl", userIconUrl);//自己的头像

			map.put("name", m_workGroup.getName());//工作组名字
			map.put("workId", m_workGroup.getWorkId());//群标志
			map.put("fileMD5", fileMD5);//文件MD5字串
			
			textMessage.setRemoteExtension(map);
		}

		NIMClient.getService(MsgService.class).sendMessage(textMessage, false).setCallback(new RequestCallback<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				//刷新界面为正式消息
				chatList.remove(chatMessage);
				ChatMessage message = new ChatMessage();
				message.setUserType(1);
				message.setTime(System.currentTimeMillis());
				message.setMsgContentType(textMessage.getMsgType().getValue());
				// After upload the attachment supplies the remote URL, the duration and the SDK's
				// local path, which replace the values of the placeholder.
				AudioAttachment att = (AudioAttachment)textMessage.getAttachment();
				message.setImageUrl(att.getUrl());
				// Duration comes from the attachment, so group messages without "timeLength" still
				// get a length.
				message.setTimeLength(att.getDuration());
				message.setLocalPath(att.getPath());
				message.setContent(textMessage.getMsgType().getSendMessageTip());
				if (chatList.size() == 0 || (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW)) {
					message.setShowTime(true);
				} else {
					message.setShowTime(false);
				}
				chatList.add(message);
				if(chatAdapter != null){
					chatAdapter.setChatList(chatList);
				}
				scrollMyListViewToBottom();
				//入库
				message.setId(textMessage.getUuid());
				message.setSessionId(textMessage.getSessionId());
				message.setType( textMessage.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
				ChatBasic chatBasic = new ChatBasic();
				chatBasic.setId(textMessage.getSessionId());
				chatBasic.setTime(String.valueOf(System.currentTimeMillis()));
				chatBasic.setType(textMessage.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
				//属性值
				Map<String, Object> map = textMessage.getRemoteExtension();
				if (map != null) {
					for(Map.Entry<String, Object> entry : map.entrySet()){
						if(entry.getKey().equals("fileMD5")){
							message.setFileMD5((String) entry.getValue());
						}
						if (entry.getKey().equals("widthHeight")) {
							message.setWidthHeight(Double.parseDouble(entry.getValue()+""));
						}
						if(entry.getKey().equals("userId")){
							if(textMessage.getSessionType() == SessionTypeEnum.Team) {
								message.setUserid((String) entry.getValue());
							}
						}
						if(entry.getKey().equals("userIdTo")){
							if(textMessage.getSessionType() == SessionTypeEnum.P2P){
								//个人额外需要对方信息并显示
								message.setUserid((String) entry.getValue());
								chatBasic.setChatid((String) entry.getValue());
							}
						}
						if(entry.getKey().equals("userName")){
							if(textMessage.getSessionType() == SessionTypeEnum.Team) {
								message.setUsername((String) entry.getValue());
							}
						}
						if (entry.getKey().equals("userNameTo")) {
							if (textMessage.getSessionType() == SessionTypeEnum.P2P) {
								message.setUsername((String) entry.getValue());
								chatBasic.setName((String) entry.getValue());
							}
						}
						if (entry.getKey().equals("name")) {
							if (textMessage.getSessionType() == SessionTypeEnum.Team) {
								chatBasic.setName((String) entry.getValue());
							}
						}
						if(entry.getKey().equals("workId")){
							//工作组以workId作为会话标识
							chatBasic.setChatid((String) entry.getValue());
						}
						if(entry.getKey().equals("userIconUrl")){
							message.setIconUrl((String) entry.getValue());
						}
						if(entry.getKey().equals("userIconUrlTo")){
							if(textMessage.getSessionType() == SessionTypeEnum.P2P) {
								chatBasic.setIconUrl((String) entry.getValue());
							}
						}
					}
				}
				chatBasic.setLastChatMessage(message);
				ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr);

				ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl, message.getUserType(), userId, strErr);
			}

			@Override
			public void onFailed(int i) {
				// Removes the placeholder on failure; the recorded file is left where it was.
				chatList.remove(chatMessage);
				if (chatAdapter != null) chatAdapter.setChatList(chatList);
				bt_send.setEnabled(true);
				if(m_ChatType == TEAM && i == 802){
					ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
				}else{
					Toast.makeText(ChatActivity.this, "发送失败！code_" + i, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onException(Throwable throwable) {
				chatList.remove(chatMessage);
				if (chatAdapter != null) chatAdapter.setChatList(chatList);
				bt_send.setEnabled(true);
				Toast.makeText(ChatActivity.this, "发送失败！exception_" + throwable.toString(), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Sets up user fields and the progress dialog before init, because init loads data and builds
	 * views that the send paths use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("hh", "onCreate: chat");
		setContentView(R.layout.activity_chat);
		// Registers the screen with ActivityCollector; onDestroy removes it.
		ActivityCollector.addActivity(this);
		mApp = (SurveyApp)getApplication();

		viewGroup = (ViewGroup) findViewById(android.R.id.content);
		// Current user id and display name come from the "user" preferences with "" as default;
		// every outgoing extension map carries them.
		userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
		username = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
		// The current user's icon URL, also used to update stored icons after each successful
		// send.
		userIconUrl = mApp.getUserImgUrl();

		//初始化进度框
		mProgressDialog = new ProgressDialog(mContext);
		// mProgressDialog is created here, so the null checks before later uses only matter if it
		// is cleared elsewhere.
		Common.SetProgressDialog(mProgressDialog, 0);

		Intent intent = getIntent();
		init(intent);
		// Only openings through startFrom with true send "chat.back"; start always passes false.
		if (intent.getBooleanExtra("from", false)) {
			sendBroadcast(new Intent("chat.back"));
		}
	}

	//初始化
	private void init(Intent intent) {
		// Reads the chat type first because it decides which of the two serializable extras is
		// kept; a missing extra keeps the default empty object.
		Bundle bundle = intent.getExtras();
		m_ChatType = bundle.getInt(CHAT_TYPE);
		if (m_ChatType == P2P) {
			Personal personal = (Personal) bundle.getSerializable(CHAT_P);
			if (personal != null) m_personal = personal;
		} else {
			// Any type other than P2P takes the group branch and shows the group icon in the title
			// bar.
			WorkGroup workGroup = (WorkGroup) bundle.getSerializable(CHAT_W);
			if (workGroup != null) m_workGroup = workGroup;
			//工作组可点击
			title_group_iv.setVisibility(View.VISIBLE);
		}
		// initView must run before initData, because initData attaches the adapter to
		// chatHistoryLv and refreshes the notice bar, which initView looks up.
		initView();
		initData();
		// The cloud pull runs off the UI thread; when it finds new messages, onMessageIncoming
		// saves them and posts initData back to the UI thread.
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				//初始化拉取历史消息
				pullHistoryMessage();
			}
		});
	}

	//初始化数据
	private void initData() {
		// Rebuilds the screen from the database: sets the title, reloads page 0 into a cleared
		// chatList, makes a new adapter, registers receivers once and reads the business
		// permission. RefreshMsgReceiver and onMessageIncoming call it again, which drops any
		// older pages that were loaded.
		String accId = null;
		//title
		if(m_ChatType == P2P){
			setTitle(m_personal.getName());
			accId = m_personal.getAccid();
		}else if(m_ChatType == TEAM){
			setTitle(m_workGroup.getName());
			accId = m_workGroup.getAccid();
		}
		// Clearing and resetting the page means a reload always starts from the newest page.
		chatList.clear();
		page = 0;
		//历史消息
		List<ChatMessage> historyMessageList = new ArrayList<ChatMessage>();
		// On failure the list stays empty and a toast shows the error, but the adapter is still
		// created.
		boolean ret = ChatDbManager.getInstance(this).getMessageListFromDb(historyMessageList, accId, page, strErr);
		if (!ret) {
			ToastUtil.showMsg(this, "获取消息记录失败！" + strErr.toString());
		} else {
			if (historyMessageList.size() > 0) {
				// Copies the page from its last element to its first, so chatList holds the
				// reverse of the order the database returned.
				for (int i = historyMessageList.size() - 1; i > -1; i--) {
					chatList.add(historyMessageList.get(i));
				}
			}
		}
		// A new adapter is made on every call and attached to the list view again.
		chatAdapter = new ChatAdapter(this, chatList, m_ChatType);
		chatAdapter.setOnItemClickListener(new ChatAdapter.OnItemClickListener() {

			@Override
			public void showPersonDetail(int position, String chatSenderId) {
				// 头像点击事件
				if(position == 0){
					// Position 0 opens the profile for the sender id the adapter passes; any other
					// position opens the current user's own profile.
					seePersonalDetails(chatSenderId);
				} else{
					seePersonalDetails(userId);
				}
			}

			@Override
			public void onPicClick(String id) {
				previewMedia(id);
			}

			@Override
			public void onConfigTaskPreviewClick(String configId, String taskId, String msgId, String shareId) {
				previewConfigTask(configId, shareId, msgId);
			}

			@Override
			public void onConfigTaskAcceptClick(String configId, String msgId, String sharer, String shareId) {
				acceptConfigTask(configId, msgId, shareId, sharer);
			}

			@Override
			public void onConfigTaskSeeClick(String configId, String taskId, String msgId, String shareId) {
				seeConfigTask(configId, taskId, msgId, shareId);
			}

			@Override
			public void onConfigTaskSeeMyShareClick(String configId, String taskId, int operType, String sharer, String msgId, String shareId) {
				seeMyShareConfigTask(configId, taskId, operType, sharer, msgId, shareId);
			}

			@Override
			public void onCancelShareConfigTaskClick(String configId, String taskId, String sharer, String msgId, String shareId) {
				cancelMyShareTask(shareId, msgId);
			}

			@Override
			public void onTaskSeeClick(String taskID, String msgId, String shareId) {
				seeTask(taskID, msgId, shareId);
			}

			@Override
			public void onTaskSeeMyShareClick(String taskId, int operType, String sharer, String msgId, String shareId) {
				seeMyShareTask(taskId, operType, sharer, msgId, shareId);
			}

			@Override
			public void onCancelShareTaskClick(String taskId, String sharer, String msgId, String shareId) {
				cancelMyShareTask(shareId, msgId);
			}

			@Override
			public void onTaskPreviewClick(String taskID, String msgId, String shareId) {
				previewTask(shareId, msgId);
			}

			@Override
			public void onTaskAcceptClick(String shareId, String msgId, String taskId) {
				acceptTask(shareId, taskId, msgId);
			}

			@Override
			public void onCloudSeeClick(String requestId, String msgId, int analyseType) {
				seeCloud(requestId, msgId, analyseType);
			}

			@Override
			public void onCloudSeeMyShareClick(String requestId, int operType, String msgId, String shareId, int analyseType) {
				seeMyShareCloud(requestId, operType, msgId, shareId, analyseType);
			}

			@Override
			public void onCancelShareCloudClick(String msgId, String shareId) {
				cancelMyShareCloud(shareId, msgId);
			}

			@Override
			public void onCloudPreviewClick(String requestId, String msgId, String shareId, int analyseType) {
				previewCloud(shareId, msgId, analyseType, false, 0);
			}

			@Override
			public void onCloudAcceptClick(String requestId, String msgId, String shareId, int analyseType) {
				acceptCloud(shareId, msgId, analyseType);
			}

			@Override
			public void onGallerySeeClick(String shareId) {
				seeGallery(shareId);
			}

			@Override
			public void onGallerySeeMyShareClick(String requestId, int operType, String sharer, String msgId, String shareId) {
				seeMyShareGallery(requestId, operType, sharer, msgId, shareId);
			}

			@Override
			public void onCancelShareGalleryClick(String shareId, String taskId, String msgId, String acceptId) {
				// A usable accept id (not empty and not the text "null") goes to the newer cancel
				// call; otherwise the old call gets the share id and task id.
				if(acceptId != null && !acceptId.equals("") && !acceptId.equalsIgnoreCase("null")){
					cancelMyShareGallery(acceptId, msgId);
				}else{
					cancelMyShareOldGallery(shareId, taskId, msgId);
				}
			}

			@Override
			public void onGalleryPreviewClick(String shareId, String msgId, String acceptId) {
				// Same rule: a usable accept id takes the newer preview path, otherwise the older
				// one uses the share id.
				if(acceptId != null && !acceptId.equals("") && !acceptId.equalsIgnoreCase("null")){
					previewNewGallery(acceptId, msgId);
				}else{
					previewGallery(shareId, msgId);
				}
			}

			@Override
			public void onGalleryAcceptClick(String shareId, String msgId, String acceptId) {
				// Same rule for accepting: a usable accept id goes to the newer path, otherwise
				// the share id goes to the older one.
				if(acceptId != null && !acceptId.equals("") && !acceptId.equalsIgnoreCase("null")){
					acceptNewGallery(acceptId, msgId);
				}else{
					acceptGallery(shareId, msgId);
				}
			}

			@Override
			public void onNoticeClick(String noticeId, String msgId) {
				viewNoticeDetail(noticeId, msgId);
			}
		});
		// Attaching the adapter before scrolling lets the posted scroll reach the last row of the
		// reloaded list.
		chatHistoryLv.setAdapter(chatAdapter);
		//滚动
		scrollMyListViewToBottom();
		//注册广播
		registerReceiver();
		
		//检查是否有调查执法业务权限
		List<TaskBiz> items = new ArrayList<>();
		// On a failed read the method returns here, so hasDczfBiz keeps its value and the notice
		// bar is not refreshed.
		ret = TaskDao.getInstance(mContext).getAllBizs(items, strErr);
		if (!ret) {
			Log.e("haha", "getMyBizDataFromDb: "+strErr);
			return;
		}
		// Business id "6" sets hasDczfBiz; acceptTask and previewTask check that flag.
		for (TaskBiz item : items) {
			if("6".equals(item.getId())){
				hasDczfBiz = true;
				break;
			}
		}
		
		//刷新通知信息界面
		refreshTopNoticeView();
	}

	//初始化视图
	private void initView() {
		// Looks up every view before any listener is attached; later code does not check these for
		// null.
		view_top_notice = findViewById(R.id.view_top_notice);
		tv_top_notice_title = (TextView) findViewById(R.id.tv_top_notice_title);
		//发送
		et_send = (EditText)findViewById(R.id.et_send);
		// Starts without focus, so the keyboard does not pop up when the screen opens.
		et_send.clearFocus();
		//录音
		iv_audio_switch = (ImageView)findViewById(R.id.iv_audio_switch);
		audioRecordBt = (AudioRecordButton) findViewById(R.id.audioRecord_bt);
		//分享
		iv_add = (ImageView)findViewById(R.id.iv_add);
		ly_add_share = findViewById(R.id.ly_add_share);
		ly_task = findViewById(R.id.ly_task);
		iv_quick_snap = findViewById(R.id.iv_quick_snap);
		iv_cloud_query = findViewById(R.id.iv_cloud_query);
		ly_album = findViewById(R.id.ly_album);
		ly_take_photo = findViewById(R.id.ly_take_photo);

		bt_send = (Button)findViewById(R.id.bt_send);

		//业务管理
		if("10007".equals(app.getRoleId())){
			// For role id "10007" the task, snapshot and cloud-query entries of the share panel
			// are hidden; for every other role they are shown.
			ly_task.setVisibility(View.GONE);
			iv_quick_snap.setVisibility(View.GONE);
			iv_cloud_query.setVisibility(View.GONE);
		}else{
			ly_task.setVisibility(View.VISIBLE);
			iv_quick_snap.setVisibility(View.VISIBLE);
			iv_cloud_query.setVisibility(View.VISIBLE);
		}

		chatHistoryLv = (PullListView) findViewById(R.id.chatting_history_lv);
		//下拉加载更早的消息
		chatHistoryLv.setOnPullListener(new PullListView.OnPullListener() {
			@Override
			public void loadHeaderData() {
				// The page is advanced before loading. A failed load steps it back, so the next
				// pull asks for the same page again.
				page++;
				// Reads the same session accid as initData, with "" when the chat type is neither
				// P2P nor TEAM.
				List<ChatMessage> historyMessageList = new ArrayList<ChatMessage>();
				String accId = "";
				if(m_ChatType == P2P){
					accId = m_personal.getAccid();
				}else if(m_ChatType == TEAM){
					accId = m_workGroup.getAccid();
				}
				boolean ret = ChatDbManager.getInstance(ChatActivity.this).getMessageListFromDb(historyMessageList, accId, page, strErr);
				// The header is hidden on both outcomes so the pull indicator does not stay on
				// screen.
				if (!ret) {
					page--;
					chatHistoryLv.hideHeaderView();
					ToastUtil.showMsg(ChatActivity.this, "获取消息记录失败！" + strErr.toString());
				} else {
					chatHistoryLv.hideHeaderView();
					// Reverses the older page so it reads oldest first, matching chatList.
					List<ChatMessage> temp = new ArrayList<>();
					if (historyMessageList.size() > 0) {
						for (int i = historyMessageList.size() - 1; i > -1; i--) {
							temp.add(historyMessageList.get(i));
						}
					}
					// Older messages go in front; time flags of the existing first entry are not
					// recomputed.
					chatList.addAll(0, temp);
					chatAdapter.setChatList(chatList);
					// Keeps the view on the row that was at the top before loading. Example: 20
					// older messages are inserted, so row 20 is the old first message.
					chatHistoryLv.setSelection(temp.size());
				}
			}
		});

		// Touching the list hides the keyboard and the share panel; returning false lets the list
		// still scroll.
		chatHistoryLv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
				ly_add_share.setVisibility(View.GONE);
				return false;
			}
		});

		et_send.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled and wired to onClick only while the trimmed text is
				// non-empty, so onClick can only send non-blank text.
				if (s.toString().trim().length() > 0) {
					bt_send.setEnabled(true);
					bt_send.setBackgroundResource(R.drawable.set_chat_bg_b);
					bt_send.setOnClickListener(ChatActivity.this);
				} else {
					bt_send.setEnabled(false);
					bt_send.setBackgroundResource(R.drawable.set_chat_bg_g);
					bt_send.setOnClickListener(null);
				}
			}
		});

		//输入法弹出时的页面监听
		et_send.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Keyboard check from visible window size. Example: root height 2000 and visible
				// bottom 1200 when the keyboard opens: |2000-1200| = 800 > 666, the bottom moved
				// up, so the list scrolls, the share panel closes and the baseline becomes 1200.
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

				//第一次显示时没有高度
				if(firstHeight == 0){
					// The first pass records the root view height as the baseline.
					firstHeight = getWindow().getDecorView().getRootView().getHeight();
				}
				//前一个以高度变化超过1/3为判定条件；后一个为可见区域变小
				boolean hasKeyBoard = Math.abs(firstHeight - rect.bottom) > firstHeight / 3;
				// When the keyboard closes from the example above, the bottom returns to 2000:
				// |1200-2000| = 800 > 400 but the bottom moved down, so only the baseline is reset
				// to 2000.
				boolean effectKeyBoard = firstHeight - rect.bottom > 0;
				if(hasKeyBoard){
					if(effectKeyBoard) {
						//滑动到底部
						scrollMyListViewToBottom();
						firstHeight = rect.bottom;
						ly_add_share.setVisibility(View.GONE);
					}else{
						firstHeight = rect.bottom;
					}
				}
			}
		});
		
		et_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ly_add_share.setVisibility(View.GONE);
			}
		});
		
		// The peer avatar opens the profile only in a one-to-one chat.
		iv_personal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_ChatType == P2P){
					seePersonalDetails(m_personal.getId());
				}
			}
		});
		// In a group chat, fetches fresh group details into m_workGroup by workId on a worker
		// thread before opening the group detail screen; offline or without network it stops with
		// a toast.
		title_group_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_ChatType == TEAM){
					if(!mApp.isOnlineLogin()){
						ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
						return;
					}
					if(!ConnectUtil.isNetworkConnected(m_Activity)){
						ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
						return;
					}
					//网络请求
					if(progressDialog == null){
						progressDialog =  ProgressDilogUtil.getProgressDialog(mContext);
					}
					progressDialog.setTitle("请稍等");
					progressDialog.show();
					ThreadUtil.runOnSubThreadC(new Runnable() {
						@Override
						public void run() {
							//工作组信息
							final boolean bOk = mApp.getSurveyLogic().getWorkGroupById(m_workGroup, m_workGroup.getWorkId(), strErr);
							// Back on the UI thread the dialog is dismissed before either opening
							// the detail screen or showing the error.
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									if (bOk) {
										WorkGroupDetailActivity.start(ChatActivity.this.mContext, m_workGroup);
									} else {
										ToastUtil.showMsgInCenterLong(mContext, "获取工作组详情失败：" + strErr.toString());
									}
								}
							});

						}
					});
				}
			}
		});
		// The back arrow always opens the contacts screen and closes this one; the system back key
		// in onBackPressed does not open contacts.
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
				mContext.startActivity(new Intent(mContext, ContactsActivity.class));
				finish();
			}
		});
		
		//分享
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the panel hides the keyboard first and scrolls so the last message stays
				// visible above the panel; a second tap closes it.
				if(ly_add_share.getVisibility() == View.GONE){
					InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
					ly_add_share.setVisibility(View.VISIBLE);
					//滚动到底部
					scrollMyListViewToBottom();
				}else{
					ly_add_share.setVisibility(View.GONE);
				}
			}
		});
		
		//业务
		ly_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three share entries open selection screens with the chat type and both
				// targets; the type decides which target those screens use.
				DailyTaskTbListSelectActivity.start(mContext, m_ChatType, m_personal, m_workGroup);
			}
		});
		//快照
		iv_quick_snap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickSnapSelectActivity.start(mContext, m_ChatType, m_personal, m_workGroup);
			}
		});
		//云查询
		iv_cloud_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudServiceSelectActivity.start(mContext, m_ChatType, m_personal, m_workGroup);
			}
		});
		//相册
		ly_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the picker for images and videos with request code PHOTO_CODE; the result
				// returns in onActivityResult.
				Intent intent = new Intent(mContext, PickerActivity.class);
				//选择图片和视频
				intent.putExtra("select_mode", 101);
				// Size limit 180 * 1024 * 1024 = 188,743,680, passed as a long, with at most six
				// items.
				intent.putExtra("max_select_size", 180 * 1024 * 1024L);
				intent.putExtra("max_select_count", 6);
				startActivityForResult(intent, PHOTO_CODE);
			}
		});
		//微信小视频
		ly_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WxCameraActivity.class);
				startActivityForResult(intent, WXCAMERA_CODE);
			}
		});
		//切换语音输入
		iv_audio_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between text input and the record button; switching to voice also hides
				// the keyboard.
				iv_audio_switch.setSelected(!iv_audio_switch.isSelected());
				if(iv_audio_switch.isSelected()){
					et_send.setVisibility(View.GONE);
					bt_send.setVisibility(View.GONE);
					audioRecordBt.setVisibility(View.VISIBLE);
					InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
				}else{
					et_send.setVisibility(View.VISIBLE);
					bt_send.setVisibility(View.VISIBLE);
					audioRecordBt.setVisibility(View.GONE);
				}
			}
		});
		//录制信息
		audioRecordBt.setMaxRecordTime(MAX_AUDIO_TIME); // 设置最长录制时间
		// The button is told the permission state now, and again on every touch down below.
		boolean hasRecordPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
		audioRecordBt.setHasRecordPromission(hasRecordPermission); // 设置是否有录音权限
		
		audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// Re-checking on each press lets a permission granted or revoked while the
						// screen is open take effect on the next press; without it a toast asks
						// for the permission.
						boolean hasRecordPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
						if (hasRecordPermission) {
							if (!audioRecordBt.hasRecordPermission()) {
								audioRecordBt.setHasRecordPromission(true);
							}
						} else {
							if (audioRecordBt.hasRecordPermission()) {
								audioRecordBt.setHasRecordPromission(false);
							}
							Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
						}
					}
					default:
						break;
				}
				// Returns false so the record button's own touch handling still runs after this
				// check.
				return false;
			}
		});
		audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
			@Override
			public void onTouchDown() {
			}
			
			@Override
			public void onTouchUp() {
			}
		});
		// The recorded length in seconds is not used; sendAudioMsg reads the duration from the
		// file itself.
		audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnRecordFinishListener() {
			@Override
			public void onRecordFinish(float second, String filePath) {
				//发送录音
				sendAudioMsg(filePath);
			}
		});

		view_top_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The bar is shown only after refreshTopNoticeView has filled topNotice and
				// topNoticeId, so both are set when this click can happen.
				viewNoticeDetail(topNoticeId, topNotice.getId());
			}
		});
	}

	/**
	 * Set in initData when the user has business id "6"; without it task shares are marked with
	 * state 4 instead of being opened.
	 */
	private boolean hasDczfBiz = false;

	//滚动到底部
	private void scrollMyListViewToBottom() {
		// The selection is posted so it runs after the list has laid out the new data; it selects
		// the last row the adapter reports.
		if (chatHistoryLv != null) {
			chatHistoryLv.post(new Runnable() {
				@Override
				public void run() {
					// Select the last row so it will scroll into view...
					chatHistoryLv.setSelection(chatAdapter.getCount() - 1);

				}
			});
		}
	}

	//拉取最近一周的云端历史消息
	private void pullHistoryMessage() {
		// Pulls up to 100 cloud messages of this session from the last seven days, newest first
		// from now, and hands them to onMessageIncoming; failures and exceptions are ignored.
		long currentTime = System.currentTimeMillis();
		// 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms; the long suffix keeps the product from
		// overflowing an int.
		long ONE_WEEK = 7 * 24 * 60 * 60 * 1000L;
		long startTime = currentTime - ONE_WEEK;
		SessionTypeEnum sessionTypeEnum = null;
		String sessionId = null;
		if (m_ChatType == P2P) {
			sessionId = m_personal.getAccid();
			sessionTypeEnum = SessionTypeEnum.P2P;
		} else {
			sessionId = m_workGroup.getAccid();
			sessionTypeEnum = SessionTypeEnum.Team;
		}
		// An empty message at the current time serves as the anchor, so the query starts from now.
		IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionTypeEnum, currentTime);
		NIMClient.getService(MsgService.class)
				.pullMessageHistoryEx(anchor, startTime, 100, QueryDirectionEnum.QUERY_OLD,false)
				.setCallback(new RequestCallback<List<IMMessage>>() {
					@Override
					public void onSuccess(List<IMMessage> imMessages) {
						// A merge that finds new messages ends by posting initData, which reloads
						// the screen from the database.
						onMessageIncoming(imMessages);
					}
					
					@Override
					public void onFailed(int i) {
					}
					
					@Override
					public void onException(Throwable throwable) {
					}
				});
	}

	/**
	 * Registers each receiver only while its field is null, so the repeated initData calls do not
	 * register twice. Every receiver is RECEIVER_NOT_EXPORTED, so it receives only broadcasts from
	 * within the app.
	 */
	private void registerReceiver() {
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BROADCAST_ACTION);
			//注册
			ContextCompat.registerReceiver(this, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		
		//分享操作广播
		if(mGallerySaveBroadcastReceiver == null){
			mGallerySaveBroadcastReceiver = new ShareOperReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("share.oper");
			//注册
			ContextCompat.registerReceiver(this, mGallerySaveBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		
		//消息刷新广播
		if(mRefreshMsgBroadcastReceiver == null){
			mRefreshMsgBroadcastReceiver = new RefreshMsgReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BROADCAST_REFRESH_MSG);
			//注册
			ContextCompat.registerReceiver(this, mRefreshMsgBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		
		//关闭界面广播
		if(finishAcBroadcastReceiver == null){
			finishAcBroadcastReceiver = new FinishActivityReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BROADCAST_FINISH_ACTIVITY);
			//注册
			ContextCompat.registerReceiver(this, finishAcBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}
	/**
	 * Receiver for "share.oper"; despite the field name it records share-operation results of any
	 * kind.
	 */
	private ShareOperReceiver mGallerySaveBroadcastReceiver;
	//接受分享操作广播，记录待更新的消息，在onNewIntent()中刷新
	private class ShareOperReceiver extends BroadcastReceiver {
		
		public ShareOperReceiver() {
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores one pending update; a later broadcast replaces an earlier one that has not
			// yet been applied.
			String msgId = intent.getStringExtra(CHAT_MSGID);//消息标志
			int oper = intent.getIntExtra(CHAT_SHARE_OPER, 0);
			String shareAcceptedId = intent.getStringExtra(CHAT_SHARE_ACCEPTEDID);
			// Broadcasts without a message id are ignored and leave any pending update unchanged.
			if(!TextUtils.isEmpty(msgId)){
				mNeedUpdateMsgId = msgId;
				mShareOperType = oper;
				mShareAcceptedId = shareAcceptedId;
			}
		}
	}
	
	/**
	 * Message id whose share state onNewIntent must update; null when nothing is pending.
	 */
	private String mNeedUpdateMsgId = null;
	
	/**
	 * Share state to apply to that message, taken from CHAT_SHARE_OPER (0 when absent).
	 */
	private int mShareOperType = 0;
	
	/**
	 * Accepted-share id to copy onto the message, applied only when non-empty.
	 */
	private String mShareAcceptedId = null;
	
	private RefreshMsgReceiver mRefreshMsgBroadcastReceiver;
	/**
	 * Action for RefreshMsgReceiver, which reloads the messages and can rename the group title.
	 */
	public static String BROADCAST_REFRESH_MSG = "Chat_Refreh_Msg";
	public static String BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_ACTIVITY";
	//接受广播，刷新消息和标题
	private class RefreshMsgReceiver extends BroadcastReceiver {
		
		public RefreshMsgReceiver() {
		}
		
		/**
		 * Reloads everything through initData, then, for a group chat with a non-empty
		 * BUNDLE_GROUP_NAME extra, stores the new name and shows it as the title.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//更新消息显示
			initData();

			if(intent.hasExtra(BUNDLE_GROUP_NAME)
					&& (intent.getStringExtra(BUNDLE_GROUP_NAME) != null)
					&& !TextUtils.isEmpty(intent.getStringExtra(BUNDLE_GROUP_NAME))
					&& m_ChatType == ChatActivity.TEAM && m_workGroup != null){
				//工作组名改变，刷新title名字
				m_workGroup.setName(intent.getStringExtra(BUNDLE_GROUP_NAME));
				setTitle(m_workGroup.getName());
			}
		}
	}

	//接受广播，当前会话匹配时关闭界面
	private class FinishActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen only when CHAT_ID equals the open session's accid; a matching
			// close also opens the contacts screen.
			String chatId = intent.getStringExtra(CHAT_ID);
			if(m_ChatType == P2P){
				if(!m_personal.getAccid().equals(chatId)){
					return;
				}
			}else{
				if(!m_workGroup.getAccid().equals(chatId)){
					return;
				}
			}
			mContext.startActivity(new Intent(mContext, ContactsActivity.class));
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Checks online login, network and the target accid in that order before sending, each
		// failure ending with a toast; group chats are checked here too.
		if (v.getId() == R.id.bt_send) {
			if(!mApp.isOnlineLogin()){
				ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
				return;
			}
			if(!ConnectUtil.isNetworkConnected(m_Activity)){
				ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
				return;
			}
			if(m_ChatType == P2P){
				if(TextUtils.isEmpty(m_personal.getAccid()) || "null".equals(m_personal.getAccid())){
					ToastUtil.showMsg(ChatActivity.this, "对方版本过低，无法发送消息！"+strErr.toString());
					return;
				}
			}else{
				if(TextUtils.isEmpty(m_workGroup.getAccid()) || "null".equals(m_workGroup.getAccid())){
					ToastUtil.showMsg(ChatActivity.this, "群组版本过低，无法发送消息！"+strErr.toString());
					return;
				}
			}
			// sendMessage works asynchronously, so the button is disabled right after the call;
			// only its failure callbacks enable it again.
			sendMessage();
			//发送过程中禁止再次发送，防止重复发送
			bt_send.setEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open share panel; the next one finishes the screen.
		if ( ly_add_share.getVisibility() == View.VISIBLE) {
			ly_add_share.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("hh", "onRestart: chat");
	}

	@Override
	protected void onResume() {
		// Each time the screen comes back the share panel is closed, the open session is passed to
		// the message service as the current chatting account, and all notifications are cleared.
		super.onResume();
		Log.i("hh", "onResume: chat");
		//置为隐藏
		ly_add_share.setVisibility(View.GONE);
		//设置当前聊天对象
		if(m_ChatType == P2P){
			NIMClient.getService(MsgService.class).setChattingAccount(m_personal.getAccid(), SessionTypeEnum.P2P);
		}else if(m_ChatType == TEAM){
			NIMClient.getService(MsgService.class).setChattingAccount(m_workGroup.getAccid(), SessionTypeEnum.Team);
		}
		//清除消息栏
		clearNotifyMsg();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Applies the pending share update recorded by ShareOperReceiver: the first message with
		// that id gets the new state and, if present, the accepted id. The pending fields are
		// cleared even when no message matched.
		super.onNewIntent(intent);
		Log.i("hh", "onNewIntent: chat");
		//消息界面定向刷新
		if (!TextUtils.isEmpty(mNeedUpdateMsgId) && CollectionUtil.isNotEmpty(chatList)) {
			// Matches by message id; a list entry with a null id would throw here.
			for (int i = 0; i < chatList.size(); i++) {
				if (chatList.get(i).getId().equals(mNeedUpdateMsgId)) {
					chatList.get(i).setIsSaveShare(mShareOperType);
					if (!TextUtils.isEmpty(mShareAcceptedId)) {
						chatList.get(i).setShareAcceptedId(mShareAcceptedId);
					}
					break;
				}
			}
			if(chatAdapter != null){
				chatAdapter.setChatList(chatList);
			}

			//清空
			mNeedUpdateMsgId = null;
			// Reset together with the id so an old state cannot be applied to a later message.
			mShareOperType = 0;
			mShareAcceptedId = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("hh", "onStart: chat");
	}
	@Override
	protected void onPause() {
		// Marks this session's stored messages as no longer new, then tells the message service
		// that no session is open.
		super.onPause();
		Log.i("hh", "onPause: chat");
		String sessionId = null;
		if(m_ChatType == P2P){
			sessionId = m_personal.getAccid();
		}else if(m_ChatType == TEAM){
			sessionId = m_workGroup.getAccid();
		}
		//更新isnew标志
		boolean ret = ChatDbManager.getInstance(this).updateMessageIsNewByBasicID(sessionId, strErr);
		// A failed update only shows a short failure toast; pausing continues.
		if (!ret) {
			Toast.makeText(this, "失败！", Toast.LENGTH_LONG).show();
		}
		// 关闭会话
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("hh", "onStop: chat");
	}
	
	/**
	 * 历史消息处理
	 * @param imMessageList
	 */
	private void onMessageIncoming(List<IMMessage> imMessageList){
		// Merges pulled cloud history into the database. Messages whose uuid is already stored are
		// skipped, the rest are converted, filtered, sorted by time, given time flags and saved; a
		// session record is added if none exists, and initData is then posted to the UI thread.
		List<ChatMessage> chatMessageList = new ArrayList<>();
		for(int i=0; i<imMessageList.size(); i++){
			//本地已存在的消息不再处理
			if(!ChatDbManager.getInstance(mContext).checkMessageExit(imMessageList.get(i).getUuid())){
				ChatMessage chatMessage = new ChatMessage();
				// Outgoing messages are kept only when they were sent from the account now logged
				// in; others are skipped.
				if(imMessageList.get(i).getDirect() == MsgDirectionEnum.Out){
					if(mApp.getMyAccount() == null || mApp.getMyAccount().accid == null){
						continue;//未登陆
					}
					if(!imMessageList.get(i).getFromAccount().equals(mApp.getMyAccount().accid)){
						continue;//如果out（说明是自己发的），但不是登陆account，则放弃
					}
					
					// User type 1 marks the current user's own messages, 0 is used for incoming
					// ones.
					chatMessage.setUserType(1);
					// Content depends on the SDK type: images and videos store the attachment URL
					// with a fixed label, audio adds duration and local path, and every other type
					// keeps the SDK content text.
					chatMessage.setMsgContentType(imMessageList.get(i).getMsgType().getValue());
					if(chatMessage.getMsgContentType() == MsgTypeEnum.image.getValue()){
						chatMessage.setImageUrl(((ImageAttachment)imMessageList.get(i).getAttachment()).getUrl());
						chatMessage.setContent("[图片]");
					}else if(chatMessage.getMsgContentType() == MsgTypeEnum.video.getValue()){
						chatMessage.setImageUrl(((VideoAttachment)imMessageList.get(i).getAttachment()).getUrl());
						chatMessage.setContent("[视频]");
					}else if(chatMessage.getMsgContentType() == MsgTypeEnum.audio.getValue()){
						AudioAttachment audioAttachment = (AudioAttachment)imMessageList.get(i).getAttachment();
						chatMessage.setImageUrl(audioAttachment.getUrl());
						chatMessage.setTimeLength(audioAttachment.getDuration());
						chatMessage.setLocalPath(audioAttachment.getPath());
						chatMessage.setContent(MsgTypeEnum.audio.getSendMessageTip());
					}else{
						chatMessage.setContent(imMessageList.get(i).getContent());
					}
					chatMessage.setSessionId(imMessageList.get(i).getSessionId());
					chatMessage.setTime(imMessageList.get(i).getTime());
					chatMessage.setId(imMessageList.get(i).getUuid());
					chatMessage.setType( imMessageList.get(i).getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
					// Outgoing history reads the sender keys, share keys ("shareJson",
					// "shareType", "shareId") and media keys from the extension; values are turned
					// into strings with String.valueOf.
					Map<String, Object> map = imMessageList.get(i).getRemoteExtension();
					if (map != null) {
						for(Map.Entry<String, Object> entry : map.entrySet()){
							if(entry.getKey().equals("userId")){
								//保存自己的id
								chatMessage.setUserid(String.valueOf(entry.getValue()));
							}
							if(entry.getKey().equals("userName")){
								chatMessage.setUsername(String.valueOf(entry.getValue()));
							}
							if(entry.getKey().equals("shareJson")){
								chatMessage.setShareJson(String.valueOf(entry.getValue()));
							}
							if(entry.getKey().equals("shareType")){
								// A missing or non-numeric share type becomes 0.
								chatMessage.setShareType(StringUtil.getInt(String.valueOf(entry.getValue()), 0));
							}
							if(entry.getKey().equals("shareId")){
								chatMessage.setShareId(String.valueOf(entry.getValue()));
							}
							if(entry.getKey().equals("timeLength")) {
								chatMessage.setTimeLength(StringUtil.getLong(String.valueOf(entry.getValue())));
							}
							if(entry.getKey().equals("fileMD5")) {
								chatMessage.setFileMD5(String.valueOf(entry.getValue()));
							}
							if(entry.getKey().equals("widthHeight")) {
								chatMessage.setWidthHeight(StringUtil.getDouble(String.valueOf(entry.getValue()), 0.0));
							}
							if(entry.getKey().equals("userIconUrl")){
								chatMessage.setIconUrl(String.valueOf(entry.getValue()));
							}
						}
					}
				}else{
					// Incoming messages use user type 0 and the same content rules as outgoing
					// ones.
					chatMessage.setUserType(0);
					chatMessage.setMsgContentType(imMessageList.get(i).getMsgType().getValue());
					if(chatMessage.getMsgContentType() == MsgTypeEnum.image.getValue()){
						chatMessage.setImageUrl(((ImageAttachment)imMessageList.get(i).getAttachment()).getUrl());
						chatMessage.setContent("[图片]");
					}else if(chatMessage.getMsgContentType() == MsgTypeEnum.video.getValue()){
						chatMessage.setImageUrl(((VideoAttachment)imMessageList.get(i).getAttachment()).getUrl());
						chatMessage.setContent("[视频]");
					}else if(chatMessage.getMsgContentType() == MsgTypeEnum.audio.getValue()){
						AudioAttachment audioAttachment = (AudioAttachment)imMessageList.get(i).getAttachment();
						chatMessage.setImageUrl(audioAttachment.getUrl());
						chatMessage.setTimeLength(audioAttachment.getDuration());
						chatMessage.setLocalPath(audioAttachment.getPath());
						chatMessage.setContent(MsgTypeEnum.audio.getSendMessageTip());
					}else{
						chatMessage.setContent(imMessageList.get(i).getContent());
					}
					chatMessage.setSessionId(imMessageList.get(i).getSessionId());
					chatMessage.setTime(imMessageList.get(i).getTime());
					chatMessage.setType( imMessageList.get(i).getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
					chatMessage.setId(imMessageList.get(i).getUuid());
					Map<String, Object> map = imMessageList.get(i).getRemoteExtension();
					if (map != null) {
						for(Map.Entry<String, Object> entry : map.entrySet()){
							// Same keys as outgoing messages, so "userId" here is the sender on
							// the other side.
							if(entry.getKey().equals("userId")){
								//保存对方的id
								chatMessage.setUserid(String.valueOf(entry.getValue()));
							}else if(entry.getKey().equals("userName")){
								chatMessage.setUsername(String.valueOf(entry.getValue()));
							}else if(entry.getKey().equals("shareJson")){
								chatMessage.setShareJson(String.valueOf(entry.getValue()));
							}else if(entry.getKey().equals("shareType")){
								chatMessage.setShareType(StringUtil.getInt(String.valueOf(entry.getValue()), 0));
							}else if(entry.getKey().equals("shareId")){
								chatMessage.setShareId(String.valueOf(entry.getValue()));
							}else if(entry.getKey().equals("timeLength")) {
								chatMessage.setTimeLength(StringUtil.getLong(String.valueOf(entry.getValue())));
							}else if(entry.getKey().equals("fileMD5")) {
								chatMessage.setFileMD5(String.valueOf(entry.getValue()));
							}else if(entry.getKey().equals("widthHeight")) {
								chatMessage.setWidthHeight(StringUtil.getDouble(String.valueOf(entry.getValue()), 0.0));
							}else if(entry.getKey().equals("userIconUrl")){
								chatMessage.setIconUrl(String.valueOf(entry.getValue()));
							}
						}
					}
				}
				//没有用户id或姓名的消息不保存
				if(!TextUtils.isEmpty(chatMessage.getUserid()) && !TextUtils.isEmpty(chatMessage.getUsername())){
					// Only messages with both a user id and a user name are kept; with an empty
					// extension a message is dropped.
					chatMessageList.add(chatMessage);
				}
			}
		}
		
		// Nothing is saved and the screen is not reloaded when every pulled message was skipped or
		// filtered out.
		if(chatMessageList.size() > 0){
			//按消息时间从小到大排序
			Collections.sort(chatMessageList, new Comparator<ChatMessage>(){
				@Override
				public int compare(ChatMessage ma1, ChatMessage ma2) {
					// Ascending by time; Objects.equals compares the boxed values, so two messages
					// with the same time return 0. Example: times 1000 and 2000 give -1, 2000 and
					// 1000 give 1.
					if (Objects.equals(ma1.getTime(), ma2.getTime())) {
						return 0;
					}
					// getTime must not be null here, since longValue would throw.
					return ma1.getTime().longValue() < ma2.getTime().longValue() ? -1 : 1;
				}
			});
			
			//保存数据
			for(int i=0; i<chatMessageList.size(); i++){
				//时间判定
				if (i == 0){
					//第一条肯定显示
					chatMessageList.get(i).setShowTime(true);
				}else{
					//超过间隔时间
					if (chatMessageList.get(i).getTime() - chatMessageList.get(i - 1).getTime() > TIME_SHOW) {
						// Time flags are computed only within this batch: the first pulled message
						// always shows its time, whatever is already stored.
						chatMessageList.get(i).setShowTime(true);
					} else {
						chatMessageList.get(i).setShowTime(false);
					}
				}
				// Each message is saved on its own; the result of saveMessage is not checked.
				ChatDbManager.getInstance(mContext).saveMessage(chatMessageList.get(i), strErr);
			}

			//会话基本信息处理：第一次时存
			String chatId = null;
			String name = null;
			String iconUrl = null;
			if(m_ChatType == P2P){
				chatId = m_personal.getAccid();
				name = m_personal.getName();
				iconUrl = m_personal.getIconUrl();
			}else{
				chatId = m_workGroup.getAccid();
				name = m_workGroup.getName();
			}
			// A session record is created only when none exists; an existing record keeps its time
			// and last message.
			if(!ChatDbManager.getInstance(mContext).checkBasicExit(chatId)){
				ChatBasic chatBasic = new ChatBasic();
				//保存最后一条记录的时间
				chatBasic.setId(chatMessageList.get(0).getSessionId());
				// The record id is the session id of the oldest pulled message, the chat id is
				// this screen's accid, and for groups the icon stays null.
				chatBasic.setChatid(chatId);
				// Time of the newest pulled message, since the list is sorted oldest first.
				chatBasic.setTime(String.valueOf(chatMessageList.get(chatMessageList.size()-1).getTime()));
				chatBasic.setType( m_ChatType );
				chatBasic.setName(name);
				chatBasic.setIconUrl(iconUrl);
				ChatDbManager.getInstance(mContext).saveBasic(chatBasic, strErr);
			}

			// initData touches views, so it is posted to the UI thread.
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initData();
				}
			});
		}
	}
	
	//查看个人信息
	private void seePersonalDetails(final String personId) {
		// Fetches a user profile by id on a worker thread behind the progress dialog, then opens
		// PersonalDetailActivity, or shows the error from strErr.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
			return;
		}

		if (!ConnectUtil.isNetworkConnected(m_Activity)) {
			ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		mProgressDialog.setTitle("用户信息获取中…");
		mProgressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits 200 ms on the worker thread before the request starts.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				final Personal personal = new Personal();

				//网络请求，获得用户信息
				m_bResult = mApp.getSurveyLogic().searchWorkGroupInfoToServer(personId, personal, strErr);
				// Both outcomes dismiss the dialog before the detail screen opens or the toast is
				// shown.
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (m_bResult) {
							mProgressDialog.dismiss();
							PersonalDetailActivity.startFromChat(ChatActivity.this, personal);
						} else {
							mProgressDialog.dismiss();
							ToastUtil.showMsg(ChatActivity.this, "查看用户信息失败！" + strErr.toString());
						}
					}
				});
			}
		});
	}
	
	//清理资源
	@Override
	protected void onDestroy() {
		// Removes the screen from ActivityCollector and unregisters the receivers; the three
		// optional receivers are null-checked and cleared, while mBroadcastReceiver is
		// unregistered directly.
		super.onDestroy();
		Log.i("hh", "onDestroy: chat");
		ActivityCollector.removeActivity(this);
		unregisterReceiver(mBroadcastReceiver);

		if(mGallerySaveBroadcastReceiver != null){
			unregisterReceiver(mGallerySaveBroadcastReceiver);
			mGallerySaveBroadcastReceiver = null;
		}
		if(mRefreshMsgBroadcastReceiver != null){
			unregisterReceiver(mRefreshMsgBroadcastReceiver);
			mRefreshMsgBroadcastReceiver = null;
		}
		if(finishAcBroadcastReceiver != null){
			unregisterReceiver(finishAcBroadcastReceiver);
			finishAcBroadcastReceiver = null;
		}
	}
	
	/**
	 * 查看工作任务
	 * @param taskId
	 * @param msgId
	 * @param shareId
	 */
	private void seeTask(String taskId, final String msgId, final String shareId) {
		// Opens a shared task that is already stored locally: the project is loaded by its source
		// id, its record by the project id, and both go to MainActivity as a local view (not
		// online).
		if (TextUtils.isEmpty(taskId)) {
			ToastUtil.showMsg(mContext, "任务id为空");
			return;
		}
		final TaskDczfPrj prj = new TaskDczfPrj();
		prj.setFromId(taskId);
		final TaskDczfTb tb = new TaskDczfTb();
		
		//查询任务本地信息
		if (TaskDao.getInstance(mContext).loadPrjByFromId(taskId, prj, strErr)) {
			// A project without a stored record is reported as deleted.
			if (TaskDao.getInstance(mContext).loadDczfTbsByPrjId(prj.getId(), tb, strErr)) {
				//跳转显示
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra(CHAT_SHARE_TASK_DCZF_PRJ, prj);
				intent.putExtra(CHAT_SHARE_TASK_DCZF_TB, tb);
				//查看模式标志
				intent.putExtra(CHAT_SHARE_TASK_ISONLINE, false);
				//数据转递
				intent.putExtra(CHAT_TYPE, m_ChatType);
				intent.putExtra(CHAT_P, m_personal);
				intent.putExtra(CHAT_W, m_workGroup);
				mContext.startActivity(intent);
			} else {
				ToastUtil.showMsg(mContext, "该任务已删除!");
			}
		} else {
			ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
		}
	}
	//从分享任务中导入
	private void acceptTask(String shareId, String taskId, final String msgId) {
		// Without business id "6" the share is only marked with state 4 in the database and the
		// list, and nothing is imported; otherwise the import runs on a worker thread behind the
		// progress dialog.
		if(!hasDczfBiz){
			//无任务业务权限，当做任务快照进行处理
			if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4, null, msgId, strErr)){
				// Updates the matching list entry in place, so the card changes without a reload.
				for(int i = 0; i<chatList.size(); i++){
					if(chatList.get(i).getId().equals(msgId)){
						chatList.get(i).setIsSaveShare(4);
						break;
					}
				}
				if(chatAdapter != null){
					chatAdapter.setChatList(chatList);
				}
			}else{
				ToastUtil.showMsgInCenterLong(mContext, "无任务权限");
			}
			return;
		}

		if (TextUtils.isEmpty(taskId)) {
			ToastUtil.showMsg(mContext, "任务id为空");
			return;
		}

		// Recreates the dialog if it is null; the same check guards every share handler below.
		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		// AcceptShareTask receives this screen, the task id, the message id and the share id.
		ThreadUtil.runOnSubThreadC(new AcceptShareTask(this, taskId, msgId, shareId));
	}

	//查看分享有修改权限的任务
	private void seeMyShareTask(String taskId, int operType, String sharer, final String msgId, final String shareId) {
		// Opens a task this user shared: the task must still exist locally. The view is read-only
		// when operType is 2; otherwise cancellation is allowed and the screen receives the
		// message id plus either the share id or, when that is empty or "null", the sharer.
		if (TextUtils.isEmpty(taskId)) {
			ToastUtil.showMsg(mContext, "任务id为空");
			return;
		}
		final TaskDczfPrj prj = new TaskDczfPrj();
		prj.setFromId(taskId);
		final TaskDczfTb tb = new TaskDczfTb();
		
		// A missing task shows a warning snackbar on the content view, or a toast when no content
		// view was found.
		if (!TaskDao.getInstance(mContext).checkDczfTaskByShareIdInDb(prj, strErr)) {
			if(viewGroup != null){
				TSnackbar.make(viewGroup,
						"该任务不存在，可能被删除！",
						0,
						0)
						.setMinHeight(0, DensityUtil.dip2px(mContext, 50.0F))
						.setPromptThemBackground(Prompt.WARNING).show();
			}else{
				//兼容
				ToastUtil.showMsgInCenterShort(mContext, "该任务不存在，可能被删除！");
			}
			return;
		}
		
		// The id is set again before loading by primary id, which is the key used from here on.
		prj.setId(taskId);
		//查询任务本地信息
		if (TaskDao.getInstance(mContext).loadPrjById(taskId, prj, strErr)) {
			if (TaskDao.getInstance(mContext).loadDczfTbsByPrjId(taskId, tb, strErr)) {
				//跳转显示
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra(CHAT_SHARE_TASK_DCZF_PRJ, prj);
				intent.putExtra(CHAT_SHARE_TASK_DCZF_TB, tb);
				//查看模式标志
				intent.putExtra(CHAT_SHARE_TASK_ISONLINE, false);
				//数据转递
				if (operType == 2) {
					//仅仅查看
					intent.putExtra(CHAT_SHARE_CAN_CANCEL, false);
				} else {
					// Cancel rights are granted together with the message id so MainActivity can
					// report back which card changed.
					intent.putExtra(CHAT_SHARE_CAN_CANCEL, true);
					intent.putExtra(CHAT_MSGID, msgId);
					// An empty or "null" share id falls back to the sharer as the target.
					if(shareId == null || shareId.equals("") || shareId.equalsIgnoreCase("null")){
						intent.putExtra(CHAT_SHARE_TARGET, sharer);
					}else{
						intent.putExtra(CHAT_SHAREID, shareId);
					}
				}
				//数据转递
				intent.putExtra(CHAT_TYPE, m_ChatType);
				intent.putExtra(CHAT_P, m_personal);
				intent.putExtra(CHAT_W, m_workGroup);
				mContext.startActivity(intent);
			} else {
				ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
			}
		} else {
			ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
		}
	}

	//取消分享任务
	private void cancelMyShareTask(String shareId, final String msgId) {
		// Cancels a task share on the server from inside an Rx chain; success marks the message as
		// cancelled through afterCancelShare, failure shows the text collected in strErr.
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "任务分享id为空");
			return;
		}

		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		// Copied into a final local so the anonymous subscriber can use it.
		final String shareIdTmp = shareId;

		// The server call runs inside subscribe; emitting onError with strErr's text sends the
		// failure to the error consumer.
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) throws Exception {
				if (mApp.getSurveyLogic().cancelMyShareTask(shareIdTmp, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain())
		.subscribe(new Consumer<String>() {
			@Override
			public void accept(String s) throws Exception {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// The dialog is dismissed before the message state is updated and the toast is
				// shown.
				afterCancelShare(msgId);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Accepts a shared configured task. When its configuration is not yet known locally a download
	 * task runs first; otherwise, with a non-empty share id, ShareConfigTaskRunnable fills fresh
	 * holder objects on a worker thread.
	 */
	final void acceptConfigTask(final String configId, final String msgId, final String shareId, final String sharer){
		LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(configId);
		// The dialog is shown only when it is not already on screen, so a second tap does not
		// stack messages.
		if(lownerConfigInfo == null){
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			if(!mProgressDialog.isShowing()){
				mProgressDialog.setMessage("数据获取中...");
				mProgressDialog.show();
			}

			//下载配置任务信息
			ThreadUtil.runOnSubThreadC(new ConfigTaskDownloadTask(this, configId, msgId, shareId, sharer));
		}else{
			// The share id is checked only on the path where the configuration already exists.
			if(TextUtils.isEmpty(shareId)){
				ToastUtil.showMsg(mContext, "任务分享id为空");
				return;
			}

			final ConfigTaskInfo taskInfo = new ConfigTaskInfo();
			final ConfigTaskTuban taskTuban = new ConfigTaskTuban();
			final ArrayList<TaskField> taskFields = new ArrayList<>();

			if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			mProgressDialog.setMessage("数据获取中...");
			mProgressDialog.show();

			// The holders start empty and are handed to the runnable together with the sharer and
			// message id.
			ThreadUtil.runOnSubThreadC(new ShareConfigTaskRunnable(this, shareId, taskInfo, taskTuban, taskFields, sharer, msgId));
		}
	}

	//接受分享的云查询
	private void acceptCloud(final String shareId, final String msgId, final int analyseType) {
		// Accepts a shared cloud query: needs a share id, online login and network, then runs
		// CloudShareAcceptRunnable on a worker thread behind the dialog.
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "分享id为空");
			return;
		}
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		//提示显示
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		//返回信息封装
		ArrayList cloudList = new ArrayList<>();

		// A new list is created for each accept.
		ThreadUtil.runOnSubThreadC(new CloudShareAcceptRunnable(this, shareId, cloudList, msgId, analyseType));
	}

	//预览分享的云查询
	private void previewCloud(final String shareId, final String msgId, final int analyseType, boolean isMyShare, int operType) {
		// Previews a shared cloud query after the same checks as acceptCloud; isMyShare and
		// operType are true and the given type when reached from seeMyShareCloud, and false and 0
		// from the adapter.
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "云查询分享id为空");
			return;
		}
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		ArrayList cloudList = new ArrayList<>();

		// Unlike the accept path, this uses runOnSubThreadS.
		ThreadUtil.runOnSubThreadS(new CloudServiceImportTask(this, shareId, cloudList, msgId, analyseType, isMyShare, operType));
	}

	//查看云查询
	private void seeCloud(String requestId, final String msgId, final int analyseType) {
		// Opens a stored cloud query only if its request id exists locally and has finished
		// results; each missing step shows its own message.
		if (TextUtils.isEmpty(requestId)) {
			ToastUtil.showMsg(mContext, "云查询requestId为空");
			return;
		}
		// The manager instance is null-checked before each use.
		if (!(CloudDbManager.getInstance(mContext) != null && CloudDbManager.getInstance(mContext).isExistRequestId(requestId, strErr))) {
			ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在，可能被删除！");
		} else {
			if (CloudDbManager.getInstance(mContext) != null && CloudDbManager.getInstance(mContext).isExistDoneStateByRequestId(requestId, strErr)) {
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra(CHAT_SHARE_CLOUDID, requestId);
				intent.putExtra(CHAT_SHARE_ANALYSE_TYPE, analyseType);
				intent.putExtra(CHAT_MSGID, msgId);
				//数据转递
				intent.putExtra(CHAT_TYPE, m_ChatType);
				intent.putExtra(CHAT_P, m_personal);
				intent.putExtra(CHAT_W, m_workGroup);
				mContext.startActivity(intent);
			} else {
				ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在已经查询完成的信息");
			}
		}
	}

	//查看分享有修改权限的云查询
	private void seeMyShareCloud(String requestId, int operType, final String msgId, String shareId,  int analyseType) {
		// Opens a query this user shared when it is stored locally, with cancellation allowed
		// unless operType is 2; otherwise it falls back to an online preview with analyse type 0
		// as the user's own share.
		if (TextUtils.isEmpty(requestId)) {
			ToastUtil.showMsg(mContext, "requestId为空");
			return;
		}

		//判断数据库信息是否存在
		if (CloudDbManager.getInstance(mContext) != null && CloudDbManager.getInstance(mContext).isExistRequestId(requestId, strErr)) {
			// On this path the message id and share id are always passed, even in read-only mode.
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra(CHAT_SHARE_CLOUDID, requestId);
			intent.putExtra(CHAT_SHARE_ANALYSE_TYPE, analyseType);
			if (operType == 2) {
				intent.putExtra(CHAT_SHARE_CAN_CANCEL, false);
			} else {
				intent.putExtra(CHAT_SHARE_CAN_CANCEL, true);
			}
			intent.putExtra(CHAT_MSGID, msgId);
			intent.putExtra(CHAT_SHAREID, shareId);

			//数据转递
			intent.putExtra(CHAT_TYPE, m_ChatType);
			intent.putExtra(CHAT_P, m_personal);
			intent.putExtra(CHAT_W, m_workGroup);
			mContext.startActivity(intent);
		} else {
			// Only the preview path receives analyse type 0; the local path forwards the caller's
			// type.
			previewCloud(shareId, msgId, 0, true, operType);
		}
	}

	//取消分享云查询
	private void cancelMyShareCloud(String shareId, final String msgId) {
		// Cancels a cloud-query share on the server; its flow matches cancelMyShareTask.
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "分享id为空");
			return;
		}

		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		final String shareIdTmp = shareId;

		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) throws Exception {
				// Any failure reaches the error consumer as a Throwable carrying strErr's text.
				if (mApp.getSurveyLogic().cancelShareCloud(shareIdTmp, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String s) throws Exception {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						afterCancelShare(msgId);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	//取消旧版云调查分享
	private void cancelMyShareOldGallery(String requestId, String shareId, final String msgId) {
		// Cancels an older gallery share. The adapter passes its share id as requestId and its
		// task id as shareId, and both go to the server call.
		if (TextUtils.isEmpty(requestId)) {
			ToastUtil.showMsg(mContext, "云调查id为空");
			return;
		}
		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		final String requestIdTmp = requestId;
		final String shareIdTmp = shareId;

		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) throws Exception {
				// Success and failure are handled the same way as in the other cancel methods.
				if (mApp.getSurveyLogic().cancelMyShareOldGallery(requestIdTmp, shareIdTmp, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String s) throws Exception {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						afterCancelShare(msgId);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	//取消云调查分享
	private void cancelMyShareGallery(String shareId, final String msgId) {
		// Cancels a gallery share with the newer call; the adapter passes the accept id as
		// shareId.
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "云调查分享id为空");
			return;
		}
		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		final String shareIdTmp = shareId;

		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) throws Exception {
				if (mApp.getSurveyLogic().cancelMyShareGallery(shareIdTmp, strErr)) {
					emitter.onNext("取消成功！");
				} else {
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String s) throws Exception {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						afterCancelShare(msgId);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 查看分享的云调查
	 */
	private void seeGallery(String requestId) {
		// Opens a gallery stored locally, found by the id the adapter passes as its share id, as a
		// local view.
		if (TextUtils.isEmpty(requestId)) {
			ToastUtil.showMsg(mContext, "云调查id为空");
			return;
		}
		
		// The lookup key is set as the source id before loading.
		Gallery gallery = new Gallery();
		gallery.setFromId(requestId);
		// A gallery that is missing or unreadable is reported with strErr, and nothing opens.
		if(!TaskDao.getInstance(mContext).loadGalleryByFromId(gallery, strErr)){
			//本地不存在或者出故障
			ToastUtil.showMsg(mContext, "获取云调查信息失败：" + strErr);
			return;
		}
					
		//跳转显示
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra(CHAT_SHARE_GALLERY, gallery);
		//查看模式标志
		intent.putExtra(CHAT_SHARE_GALLERY_ISONLINE, false);
		//数据转递
		intent.putExtra(CHAT_TYPE, m_ChatType);
		intent.putExtra(CHAT_P, m_personal);
		intent.putExtra(CHAT_W, m_workGroup);
		mContext.startActivity(intent);
	}
	
	/**
	 * 查看分享有修改权限的云调查
	 */
	private void seeMyShareGallery(String requestId, int operType, String sharer, String msgId, String shareId) {
		// Opens a gallery this user shared. If no gallery has this source id, the id is mapped
		// from a server id to a local gallery id and checked again; when both fail a warning is
		// shown.
		if (TextUtils.isEmpty(requestId)) {
			ToastUtil.showMsg(mContext, "云调查id为空");
			return;
		}
		
		Gallery gallery = new Gallery();
		gallery.setFromId(requestId);
		if(!TaskDao.getInstance(mContext).existsGalleryByFromId(gallery, strErr)){
			// A found mapping replaces the source id, so the load below uses the mapped id.
			String cloudId = TaskDao.getInstance(mContext).getGalleryIdByServerId(requestId, strErr);
			boolean isScanCloud = false;
			if(!TextUtils.isEmpty(cloudId)){
				gallery.setFromId(cloudId);
				isScanCloud = TaskDao.getInstance(mContext).existsGalleryByFromId(gallery, strErr);
			}
			
			// Missing on both checks: snackbar on the content view, or a toast when none was
			// found.
			if(!isScanCloud){
				//本地不存在
				if(viewGroup != null){
					TSnackbar.make(viewGroup,
							"该云调查不存在，可能被删除！",
							0,
							0)
							.setMinHeight(0, DensityUtil.dip2px(mContext, 50.0F))
							.setPromptThemBackground(Prompt.WARNING).show();
				}else{
					//兼容
					ToastUtil.showMsgInCenterShort(mContext, "该云调查不存在，可能被删除！");
				}
				return;
			}
		}
		
		// The final load goes through loadGalleryByShareId, using the id in the gallery object.
		if(!TaskDao.getInstance(mContext).loadGalleryByShareId(gallery, strErr)){
			//本地不存在或者出故障
			ToastUtil.showMsg(mContext, "获取云调查信息失败：" + strErr);
			return;
		}
		
		//跳转显示
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra(CHAT_SHARE_GALLERY, gallery);
		//查看模式标志
		intent.putExtra(CHAT_SHARE_GALLERY_ISONLINE, false);
		// operType 2 opens read-only; other values allow cancelling and pass the message id plus
		// the share id, or the sharer when the share id is empty or "null".
		if (operType == 2) {
			intent.putExtra(CHAT_SHARE_CAN_CANCEL, false);
		} else {
			intent.putExtra(CHAT_SHARE_CAN_CANCEL, true);
			intent.putExtra(CHAT_MSGID, msgId);
			if(shareId == null || shareId.equals("") || shareId.equalsIgnoreCase("null")){
				intent.putExtra(CHAT_SHARE_TARGET, sharer);
			}else{
				intent.putExtra(CHAT_SHAREID, shareId);
			}
		}
		//数据转递
		intent.putExtra(CHAT_TYPE, m_ChatType);
		intent.putExtra(CHAT_P, m_personal);
		intent.putExtra(CHAT_W, m_workGroup);
		mContext.startActivity(intent);
	}
	
	//取消分享
	private void afterCancelShare(String msgId){
		// Stores share state 2 (cancelled) for the message, updates the matching list entry and
		// confirms; when the database update fails, the list is left as it was and the error is
		// shown.
		if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)){
			//刷新chatList，更新本显示
			for(int i = 0; i<chatList.size(); i++){
				if(chatList.get(i).getId().equals(msgId)){
					chatList.get(i).setIsSaveShare(2);// 取消状态
					break;
				}
			}
			if(chatAdapter != null){
				chatAdapter.setChatList(chatList);
			}
			ToastUtil.showMsg(mContext, "取消成功！");
		}else{
			ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
		}
		
	}

	//接受分享后更新消息状态
	final void afterSaveShare(String msgId, String shareAcceptedId){
		// Stores share state 1 with the accepted id for the message, then mirrors both on the
		// matching list entry; nothing changes on screen when the update fails.
		if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, shareAcceptedId, msgId, strErr)){
			for(int i = 0; i<chatList.size(); i++){
				if(chatList.get(i).getId().equals(msgId)){
					chatList.get(i).setIsSaveShare(1);// 保存状态
					// The accepted id is passed through StringUtil.getString with "null" and ""
					// before it is stored on the entry.
					chatList.get(i).setShareAcceptedId(StringUtil.getString(shareAcceptedId, "null", ""));
					break;
				}
			}
			if(chatAdapter != null){
				chatAdapter.setChatList(chatList);
			}
		}
	}
	
	/**
	 * 查看配置任务
	 * @param configId
	 * @param taskId
	 */
	private void seeConfigTask(String configId, String taskId, final String msgId, final String shareId){
		// Opens a configured task from local data through a chain of lookups: configuration entry
		// and database path, task info, table name, table fields, then the record whose f_id
		// equals the task id. The first missing step shows the same deleted message.
		if(TextUtils.isEmpty(taskId) || TextUtils.isEmpty(configId)){
			ToastUtil.showMsgInCenterLong(mContext, "任务id为空");
			return;
		}
		//查找配置任务详情
		LownerConfigInfo item = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(configId);
		// A configuration without a local database path counts as deleted.
		if(item == null || TextUtils.isEmpty(item.locaDbpath)){
			ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
			return;
		}
		// A helper opened on that database path serves the task info and field queries.
		ConfigTaskDao configTaskDao = new ConfigTaskHelper(item.locaDbpath);
		List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
		if(CollectionUtil.isEmpty(configTaskInfos)){
			ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
			return;
		}
		// Only the first task info in the database is used.
		final ConfigTaskInfo taskInfo = configTaskInfos.get(0);
		String tablename = taskInfo.f_tablename;
		if(TextUtils.isEmpty(tablename)){
			ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
			return;
		}
		// The field list is needed to build the data manager that reads records of this table.
		List<TaskField> tablefields = configTaskDao.getTaskFieldsByTableName(TaskField.class, tablename);
		if(CollectionUtil.isEmpty(tablefields)){
			ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
			return;
		}
		// Single quotes in the task id are doubled so the id stays one SQL string literal; for
		// example ab'c becomes 'ab''c'. The table name is inserted as stored in the task info.
		List<ConfigTaskTuban> configTubanList = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, item.locaDbpath, tablename, tablefields)
				.selectDatas("select * from " + taskInfo.f_tablename + " where f_id  =  '" + taskId.replace("'", "''") + "'", strErr);
		if(CollectionUtil.isEmpty(configTubanList)){
			ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
			return;
		}

		final ConfigTaskTuban configTaskTuban = configTubanList.get(0);
		//跳转显示
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra(CHAT_SHARE_TASK_CONFIG_TASK_INFO, taskInfo);
		intent.putExtra(CHAT_SHARE_TASK_CONFIG_TASK_TUBAN, configTaskTuban);
		//查看模式标志
		intent.putExtra(CHAT_SHARE_TASK_ISONLINE, false);
		//数据转递
		intent.putExtra(CHAT_TYPE, m_ChatType);
		intent.putExtra(CHAT_P, m_personal);
		intent.putExtra(CHAT_W, m_workGroup);
		mContext.startActivity(intent);
	}
	
	/**
	 * 查看可撤销的配置任务
	 * @param configId
	 * @param taskId
	 * @param operType
	 * @param sharer
	 * @param msgId
	 * @param shareId
	 */
	private void seeMyShareConfigTask(String configId, String taskId, int operType, String sharer, final String msgId, String shareId){
		// Same lookups as seeConfigTask for a task this user shared; the opened screen then allows
		// cancelling unless operType is 2.
		if(TextUtils.isEmpty(taskId) || TextUtils.isEmpty(configId)){
			ToastUtil.showMsgInCenterLong(mContext, "任务id为空");
			return;
		}
		
		LownerConfigInfo item = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(configId);
		if(item == null || TextUtils.isEmpty(item.locaDbpath)){
			ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
			return;
		}
		
		ConfigTaskDao configTaskDao = new ConfigTaskHelper(item.locaDbpath);
		List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
		if(CollectionUtil.isEmpty(configTaskInfos)){
			ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
			return;
		}
		
		final ConfigTaskInfo taskInfo = configTaskInfos.get(0);
		String tablename = taskInfo.f_tablename;
		if(TextUtils.isEmpty(tablename)){
			ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
			return;
		}
		
		List<TaskField> tablefields = configTaskDao.getTaskFieldsByTableName(TaskField.class, tablename);
		if(CollectionUtil.isEmpty(tablefields)){
			ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
			return;
		}
		
		// The same quote doubling as in seeConfigTask protects the literal.
		List<ConfigTaskTuban> configTubanList = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, item.locaDbpath, tablename, tablefields)
				.selectDatas("select * from " + taskInfo.f_tablename + " where f_id  =  '" + taskId.replace("'", "''") + "'", strErr);
		if(CollectionUtil.isEmpty(configTubanList)){
			ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
			return;
		}
		final ConfigTaskTuban configTaskTuban = configTubanList.get(0);
		//跳转显示
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra(CHAT_SHARE_TASK_CONFIG_TASK_INFO, taskInfo);
		intent.putExtra(CHAT_SHARE_TASK_CONFIG_TASK_TUBAN, configTaskTuban);
		//查看模式标志
		intent.putExtra(CHAT_SHARE_TASK_ISONLINE, false);
		// Unlike the task and gallery variants, this checks for a usable share id first and falls
		// back to the sharer otherwise.
		if(operType == 2){
			//仅仅查看
			intent.putExtra(CHAT_SHARE_CAN_CANCEL, false);
		}else{
			intent.putExtra(CHAT_SHARE_CAN_CANCEL, true);
			intent.putExtra(CHAT_MSGID, msgId);
			if(shareId != null && !shareId.equals("") && !shareId.equalsIgnoreCase("null")){
				intent.putExtra(CHAT_SHAREID, shareId);
			}else{
				intent.putExtra(CHAT_SHARE_TARGET, sharer);
			}
		}
		//数据转递
		intent.putExtra(CHAT_TYPE, m_ChatType);
		intent.putExtra(CHAT_P, m_personal);
		intent.putExtra(CHAT_W, m_workGroup);
		mContext.startActivity(intent);
	}

	/**
	 * Previews a shared task. Without business id "6" it marks the message with state 4 like
	 * acceptTask; otherwise, with a non-empty share id, PreviewShareTask runs behind the dialog.
	 */
	private void previewTask(String shareId, final String msgId) {
		if(!hasDczfBiz){
			//无任务业务权限，当做任务快照进行处理
			if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(4, null, msgId, strErr)){
				for(int i = 0; i<chatList.size(); i++){
					if(chatList.get(i).getId().equals(msgId)){
						chatList.get(i).setIsSaveShare(4);
						break;
					}
				}
				if(chatAdapter != null){
					chatAdapter.setChatList(chatList);
				}
			}else{
				ToastUtil.showMsgInCenterLong(mContext, "无任务权限");
			}
			return;
		}
		
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "任务分享id为空");
			return;
		}

		// The holders start with the share id as source id and are filled by the runnable.
		final TaskDczfPrj prj = new TaskDczfPrj();
		prj.setFromId(shareId);
		final TaskDczfTb tb = new TaskDczfTb();

		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		// Runs on runOnSubThreadS, like the other preview paths.
		ThreadUtil.runOnSubThreadS(new PreviewShareTask(this, shareId, prj, tb, msgId));
	}
	
	//本地没有配置任务时先下载，否则直接预览
	final void previewConfigTask(String configId, String shareId, final String msgId){
		// Previews a shared configured task: an unknown configuration is downloaded first; a known
		// one has a state-4 mark reset to 0, then the preview runnable starts.
		LownerConfigInfo item = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(configId);
		// Downloading is keyed by configId; the share id and message id go along for the next
		// step.
		if(item == null){
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			if(!mProgressDialog.isShowing()){
				mProgressDialog.setMessage("数据获取中...");
				mProgressDialog.show();
			}
			
			ThreadUtil.runOnSubThreadC(new ConfigTaskDownload(this, configId, shareId, msgId));
		}else{
			//更新本地
			for(int i = 0; i<chatList.size(); i++){
				// Only the first entry with this id is checked, and the reset happens only when
				// the database update succeeds.
				if(chatList.get(i).getId().equals(msgId)){
					if(chatList.get(i).getIsSaveShare() == 4
							&& ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(0, null, msgId, strErr)){
						//刷新chatList，显示
						chatList.get(i).setIsSaveShare(0);
						if(chatAdapter != null){
							chatAdapter.setChatList(chatList);
						}
					}
					break;
				}
			}
			
			// The share id is checked after the reset, so an empty id still clears a state-4 mark.
			if (TextUtils.isEmpty(shareId)) {
				ToastUtil.showMsg(mContext, "任务分享id为空");
				return;
			}
			
			final ConfigTaskInfo taskInfo = new ConfigTaskInfo();
			final ConfigTaskTuban taskTuban = new ConfigTaskTuban();
			// The holder list is typed with the gallery Media bean, not the picker's Media class
			// imported above.
			final ArrayList<com.garralin.cloudquery_leader.gallery.bean.Media> taskFields = new ArrayList<>();
			
			if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			if(!mProgressDialog.isShowing()){
				mProgressDialog.setMessage("数据获取中...");
				mProgressDialog.show();
			}
			
			// The dialog is shown only when it is not already visible.
			ThreadUtil.runOnSubThreadS(new PreviewShareConfigTask(this, shareId, taskInfo, taskTuban, taskFields, msgId));
		}
	}

	//预览视频图片
	private void previewMedia(final String msgId){
		// Opens the media slider over every image and video message stored for this session,
		// starting at the tapped one.
		String chatId = "";
		if(m_ChatType == P2P){
			chatId = m_personal.getAccid();
		}else{
			chatId = m_workGroup.getAccid();
		}
		
		List<ChatMessage> medias = new ArrayList<ChatMessage>();
		// A failed read shows the error and opens nothing.
		boolean ret = ChatDbManager.getInstance(mContext).getAllMediaMessageByBasicId(chatId, medias, strErr);
		if(!ret){
			ToastUtil.showMsgInCenterLong(mContext, "获取本地媒体信息出错：" + strErr.toString());
			return;
		}
		// When the message id is not among the stored media, the slider starts at index 0.
		int index = 0;
		for(int i=0; i<medias.size(); i++){
			if(msgId.equals(medias.get(i).getId())){
				index = i;
				break;
			}
		}
		MediaSlideActivity.start(mContext, medias, index);
	}
	
	/**
	 * 接受分享的云调查，新版本服务器接口
	 * @param shareId
	 * @param msgId
	 */
	private void acceptNewGallery(String shareId, String msgId){
		// Accepts a gallery through the newer server call; the adapter passes the accept id as
		// shareId, and AcceptNewGalleryTask does the work on a worker thread.
		if(TextUtils.isEmpty(shareId)){
			ToastUtil.showMsg(mContext, "云调查id为空");
			return;
		}

		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		
		ThreadUtil.runOnSubThreadC(new AcceptNewGalleryTask(this, shareId, msgId));
	}

	//预览分享的云调查，新版本服务器接口
	private void previewNewGallery(String shareId, String msgId){
		// Previews a gallery through the newer server call behind the dialog; the runnable
		// receives only the share id and message id.
		if(TextUtils.isEmpty(shareId)){
			ToastUtil.showMsg(mContext, "云调查分享id为空");
			return;
		}
		
		final Gallery gallery = new Gallery();
		gallery.setFromId(shareId);
		
		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		final String shareIdTmp = shareId;
		// The final copy of the id is what the runnable receives.
		ThreadUtil.runOnSubThreadS(new PreviewShareNewRunnable(this, shareIdTmp, msgId));
	}

	//接受旧版本分享的云调查
	private void acceptGallery(String requestId, String msgId){
		// Accepts an older gallery share by request id on a worker thread.
		if(TextUtils.isEmpty(requestId)){
			ToastUtil.showMsg(mContext, "云调查id为空");
			return;
		}
		
		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		
		ThreadUtil.runOnSubThreadC(new AcceptSharedGalleryTask(this, requestId, msgId));
	}
	
	//预览分享以前版本的云调查
	private void previewGallery(String requestId, String msgId){
		// Previews an older gallery share by request id behind the dialog.
		if(TextUtils.isEmpty(requestId)){
			ToastUtil.showMsg(mContext, "云调查id为空");
			return;
		}
		
		final Gallery gallery = new Gallery();
		gallery.setFromId(requestId);
		
		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		final String requestIdTmp = requestId;
		ThreadUtil.runOnSubThreadS(new PreviewShareRunnable(this, requestIdTmp, msgId));
	}
	
	/**
	 * Opens a notice's details after checking login and network. An empty notice id still marks
	 * the notice as read in the database and refreshes the bar; otherwise the notice is fetched
	 * and it is marked read whether or not the fetch succeeds.
	 */
	private void viewNoticeDetail(final String noticeId, final String msgId){
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
			return;
		}

		if (!ConnectUtil.isNetworkConnected(m_Activity)) {
			ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		if(TextUtils.isEmpty(noticeId)){
			ToastUtil.showMsg(mContext, "公告的id为空");
			// The read flag is updated with the empty id, and the bar is refreshed only if that
			// update reports success.
			boolean ret = ChatDbManager.getInstance(mContext.getApplicationContext()).updateIsReadByNoticeId(noticeId, strErr);
			if(ret){
				refreshTopNoticeView();
			}
			return;
		}

		if (mProgressDialog == null) {// 为了避免多次创建进度条就增加了此处的判断
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		final String noticeIdTmp = noticeId;
		
		// The fetch fills a Notice carrying only the id; success emits it, failure emits strErr's
		// text as an error.
		Observable.create(new ObservableOnSubscribe<Notice>() {
			@Override
			public void subscribe(ObservableEmitter<Notice> emitter) throws Exception {
				Notice notice = new Notice();
				notice.setId(noticeIdTmp);
				if(mApp.getSurveyLogic().getNoticeById(notice, strErr)){
					emitter.onNext(notice);
				}else{
					emitter.onError(new Throwable(strErr.toString()));
				}
			}
		}).compose(RxJavaUtil.transformerToMain())
				.subscribe(new Consumer<Notice>() {
					@Override
					public void accept(Notice notice) throws Exception {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// Marking as read before opening lets the refreshed bar drop this notice.
						boolean ret = ChatDbManager.getInstance(mContext.getApplicationContext()).updateIsReadByNoticeId(noticeIdTmp, strErr);
						if(ret){
							//通知刷新
							refreshTopNoticeView();
						}
						NoticeDetailActivity.start(mContext, m_workGroup, notice);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						//出错时也标记为已读
						boolean ret = ChatDbManager.getInstance(mContext.getApplicationContext()).updateIsReadByNoticeId(noticeIdTmp, strErr);
						// Even a failed fetch marks the notice read, so the bar does not keep
						// offering a notice that cannot be loaded.
						if(ret){
							//通知刷新
							refreshTopNoticeView();
						}
						ToastUtil.showMsgInCenterLong(mContext, throwable.getMessage());
					}
				});
	}
	
	/**
	 * Hides the notice bar first, and for group chats shows it again only when the database has a
	 * pinned unread notice with a usable shareJson. Title and id come from the "title" and "id"
	 * fields of that JSON.
	 */
	private void refreshTopNoticeView(){
		//刷新最新公告
		view_top_notice.setVisibility(View.GONE);
		if(m_ChatType == TEAM){
			topNotice = new ChatMessage();
			topNoticeId = "";
			// topNotice and topNoticeId are reset before the lookup, so no old notice remains
			// after a failed query.
			boolean ret = ChatDbManager.getInstance(mContext.getApplicationContext()).getLastNoticeIsTopAndNotRead(
					topNotice, m_workGroup.getAccid(), strErr);
			if(ret && !TextUtils.isEmpty(topNotice.getId())){
				try {
					// The bar is made visible before the fields are read; a JSON error on any read
					// hides it again.
					JSONObject shareJson = new JSONObject(topNotice.getShareJson());
					view_top_notice.setVisibility(View.VISIBLE);
					// Missing keys throw from getString and go to the catch; the values pass
					// through StringUtil.getString with "null" and "".
					tv_top_notice_title.setText(StringUtil.getString(shareJson.getString("title"), "null", ""));
					topNoticeId = StringUtil.getString(shareJson.getString("id"), "null", "");
				} catch (JSONException e) {
					//错误隐藏
					view_top_notice.setVisibility(View.GONE);
				}
			}
		}
	}
	
}
