/*
 * Plain serializable holder for one chat message shown in a conversation: sender identity,
 * direction, text or media payload, voice playback flag and share data. All state lives in private
 * fields reached through matching getters and setters, with no validation and no required call
 * order. The int constants give values for type (MESSAGE_FROM, MESSAGE_TO, MASSAGE_SYSTEM) and for
 * isSaveShare (the SHARE_* values), while shareType takes its values from ShareType.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import java.io.Serializable;

/**
 * 用于显示聊天消息对象，提供需要的属性
 */
public class ChatMessage implements Serializable {

	/**
	 * The three direction codes are the distinct ints 0, 1 and 2, so a switch on getType() can
	 * tell incoming, outgoing and system rows apart.
	 */
	public static final int MASSAGE_SYSTEM = 2;
	public static final int MESSAGE_FROM = 0;
	public static final int MESSAGE_TO = 1;
	private String SessionId;
	private String userid;      // 发起者ID
	private int userType;       // 发起者用户类型

	private int type;      // 0: from, 1: to, 2: system(系统)

	/**
	 * Stays 0 unless setMsgContentType is called; the class defines no named constants for this
	 * field.
	 */
	private int msgContentType = 0;
	/**
	 * Values for isSaveShare; SHARE_NONE is 0, the default of that int field, so a message never
	 * passed through the share flow reads as SHARE_NONE.
	 */
	public static final int SHARE_NONE = 0;
	public static final int SHARE_SAVED = 1;
	public static final int SHARE_CANCELED = 2;
	public static final int SHARE_DELETEED = 3;
	public static final int SHARE_DENIED = 4;

	public static final String IMAGE_SHOW_NAME = "[图片]";
	public static final String VIDEO_SHOW_NAME = "[视频]";

	/**
	 * Codes 101 to 103 and 21 lie outside the 0 to 4 range of the direction and share constants,
	 * so they cannot be confused with those values.
	 */
	public static final int TMP_IMG_CODE = 101;
	public static final int TMP_VIDEO_CODE = 102;
	public static final int TMP_AUDIO_CODE = 103;

	public static final int LOCAL_SYS_MSG = 21;

	/**
	 * Starts at 2 rather than the int default 0, so a new message holds that read state until
	 * setIsRead is called.
	 */
	private int isRead = 2;        // 消息是否查看
	private String iconUrl;         // 用户头像地址
	private String id;              // 消息id

	private String username;        // 名称
	private String content;         // 内容
	/**
	 * Boxed Long, so it is null until setTime is called; unboxing that null into a long throws
	 * NullPointerException.
	 */
	private Long time;              // 发送时间
	private boolean isShowTime;     // 是否展示时间
	private String imageUrl;        // 图片消息地址
	/**
	 * Stays 0.0 until set, so a caller dividing by it must check first.
	 */
	private double widthHeight;     // 图片宽高比

	private String localPath;       // 图片消息本地路径
	private long timeLength;        // 语音时长

	private String fileMD5;

	private boolean isStart;        // 语音动画是处于播放还是暂停状态

	private int shareType;          // 分享类型，具体见 ShareType
	private String shareId;
	private String shareAcceptedId;
	private String shareJson;
	private int isSaveShare;         // 分享消息本地处理状态，见 SHARE_* 常量

	/**
	 * Returned as CharSequence although only a String can be stored through setContent, so it can
	 * be passed straight to a TextView.
	 */
	public CharSequence getContent() {
		return content;
	}

	public String getFileMD5() {
		return fileMD5;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getIsRead() {
		return isRead;
	}


	public int getIsSaveShare() {
		return isSaveShare;
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getMsgContentType() {
		return msgContentType;
	}

	public String getSessionId() {
		return SessionId;
	}

	public String getShareAcceptedId() {
		return shareAcceptedId;
	}

	public String getShareId() {
		return shareId;
	}

	public String getShareJson() {
		return shareJson;
	}

	public int getShareType() {
		return shareType;
	}


	public Long getTime() {
		return time;
	}

	public long getTimeLength() {
		return timeLength;
	}

	public int getType() {
		return type;
	}

	public int getUserType() {
		return userType;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public double getWidthHeight() {
		return widthHeight;
	}

	public boolean isShowTime() {
		return isShowTime;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public void setIsSaveShare(int isSaveShare) {
		this.isSaveShare = isSaveShare;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setMsgContentType(int msgContentType) {
		this.msgContentType = msgContentType;
	}

	/**
	 * Writes the capitalised SessionId field; the parameter differs in case, so no this qualifier
	 * is needed.
	 */
	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public void setShareAcceptedId(String shareAcceptedId) {
		this.shareAcceptedId = shareAcceptedId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public void setShareJson(String shareJson) {
		this.shareJson = shareJson;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public void setShowTime(boolean showTime) {
		isShowTime = showTime;
	}

	public void setStart(boolean start) {
		isStart = start;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public void setTimeLength(long timeLength) {
		this.timeLength = timeLength;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWidthHeight(double widthHeight) {
		this.widthHeight = widthHeight;
	}
}
