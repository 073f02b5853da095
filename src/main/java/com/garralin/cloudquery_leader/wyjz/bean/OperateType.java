/*
 * Integer request and operation codes; all eight values are distinct (3, 4, 5 and 21 to 25), so a
 * handler can switch on them without overlap.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

public class OperateType {
    /**
     * 请求码
     */
    // 云查询新增图斑
    public final static int REQUEST_CLOUD_NEW = 5;
    // 清除
    public final static int CLEAR = 4;
    // 保存
    public final static int SAVE = 3;
    // 预览
    public final static int REQUEST_PREVIEW_PIC = 23;
    public final static int REQUEST_PREVIEW_VIDEO = 24;

    // 拍照、录像、选图
    public final static int REQUEST_TAKEPIC = 21;
    public final static int REQUEST_VIDEO = 22;
    public static final int REQUEST_CHOOSE_PIC = 25;
}
