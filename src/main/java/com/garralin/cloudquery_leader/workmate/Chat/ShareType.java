/*
 * Maps share type codes 0 to 8 to display names through getShareName, returning an empty string
 * for any other code. The private-message label sits in the mutable static field message, written
 * by setMessageShare and read on each MESSAGE_SHARE lookup, so it is shared process-wide and must
 * be set before that lookup.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

public class ShareType {
	//私聊的消息
	public static String message = "";
	public static void setMessageShare(String name) {
		message = name;
	}
	public static final int MESSAGE_SHARE = 0;
	public static final int GALLERY_SHARE = 1;
	public static final int CLOUD_SHARE = 2;
	public static final int POI_SHARE = 3;
	public static final int PLATFORM_SHARE = 4;
	public static final int TASK_DCZF_SHARE = 5;
	public static final int CLOUD_ANALYSE_SHARE = 6;
	public static final int CONFIG_TASK_SHARE = 7;
	public static final int NOTICE_MSG_SHARE = 8;

	public static String getShareName(int type) {
		// Left as is for unknown codes, so getShareName(9) returns an empty string.
		String name = "";
		switch (type) {
			case MESSAGE_SHARE:
				name = message;
				break;
			case GALLERY_SHARE:
				name = "云调查分享";
				break;
			case CLOUD_SHARE:
				name = "云查询分享";
				break;
			case POI_SHARE:
				name = "收藏点分享";
				break;
			case PLATFORM_SHARE:
				name = "国土调查云外网工作平台：http://platform.example";
				break;
			case TASK_DCZF_SHARE:
				name = "问题核实分享";
				break;
			case CLOUD_ANALYSE_SHARE:
				name = "云分析分享";
				break;
			case CONFIG_TASK_SHARE:
				name = "任务分享";
				break;
			case NOTICE_MSG_SHARE:
				name = "公告";
				break;
		}
		return name;
	}
}
