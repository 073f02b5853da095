/*
 * Integer codes that tag task messages by kind. The values jump from 3 to 14, 15, 19 and 20, so
 * they do not form a contiguous range.
 */
package com.garralin.cloudquery_leader.app;

public class TaskMessageTypeDef {
    public static final int TYPE_NORMAL = 1;//一般消息
    public static final int TYPE_ASSIGN = 2;//任务分配的消息
    public static final int TYPE_REVOKE = 3;//任务被收回
    public static final int TYPE_DEL_TB = 14;//任务图斑被删除
    public static final int TYPE_DEL_TASK = 15;//任务被删除
    public static final int TYPE_RESET_TUBAN = 19;  //任务删除/重建/分割消失图斑
    public static final int TYPE_YTB = 20;          //把某些疑似图斑变为"一图录入"图斑
}
