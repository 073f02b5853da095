/*
 * Shared string tags naming which screen led into preview, plus a recorded-camera request code.
 */
package com.garroto.vmssdk.util;

public class VMSConstant {
    /**
     * 从哪个界面跳转进入预览页面
     */
    public static final String BACK_PLAY = "back";
    public static final String SHI_PLAY = "shihsi";
    public static final String EXIT_PLAY = "backLogin";


    /**
     * 跳转录播摄像机 状态码
     */
    public static final int SPJK_INTENT_REQUEST_CODE = 1011;
}
