/*
 * Shows guide animations in a GifDialog that an outside touch cannot dismiss. The animation comes
 * either from a given resource or from a preset type that is gated by a flag in the "gif"
 * SharedPreferences file.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garralin.cloudquery_leader.view.GifDialog;

/**
 * Gif图工具类
 */
public class GifUtil {

    public static void showGif(Context context, int resId) {
        GifDialog gifDialog = new GifDialog(context);
        gifDialog.setCanceledOnTouchOutside(false);
        gifDialog.setGifResId(resId);
        gifDialog.show();
    }

    public static void showHomeGif(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("gif", Context.MODE_PRIVATE);
        // Guide type 1 appears only while isHome is false, which is also the value when the key is
        // absent.
        boolean isHome = sharedPreferences.getBoolean("isHome", false);
        if (!isHome) {
            GifDialog gifDialog = new GifDialog(context);
            gifDialog.setCanceledOnTouchOutside(false);
            gifDialog.setGifType(1);
            gifDialog.show();
        }
    }
    public static void showNewAddGif(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("gif", Context.MODE_PRIVATE);
        boolean isHome = sharedPreferences.getBoolean("isNewAdd", false);
        if (!isHome) {
            GifDialog gifDialog = new GifDialog(context);
            gifDialog.setCanceledOnTouchOutside(false);
            gifDialog.setGifType(2);
            gifDialog.show();
        }else {
            ToastUtil.showMsg(context, "请移动地图到目标区域，点击绘制图斑！");
        }
    }

}
