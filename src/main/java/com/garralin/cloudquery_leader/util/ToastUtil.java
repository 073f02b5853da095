package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示信息：可在任意线程调用，提示总在主线程显示。
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showMsg(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, -1, false);
    }

    public static void showMsg(Context context, int resId) {
        if (context != null) {
            showMsg(context, context.getString(resId));
        }
    }

    /**
     * @param durationMs 显示时长（毫秒），超过2秒按长提示显示
     */
    public static void showMsg(Context context, String msg, int durationMs) {
        show(context, msg, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, -1, false);
    }

    public static void showMsgLongTime(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, -1, false);
    }

    public static void showMsgInCenterShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER, false);
    }

    public static void showMsgInCenterLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, Gravity.CENTER, false);
    }

    /**
     * 大字号长提示
     * @param gravity 显示位置，如Gravity.CENTER
     */
    public static void showMsgInCenterLongLager(Context context, String msg, int gravity) {
        show(context, msg, Toast.LENGTH_LONG, gravity, true);
    }

    private static void show(final Context context, final String msg, final int duration, final int gravity,
                             final boolean large) {
        if (context == null || msg == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg, duration, gravity, large);
                }
            });
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast toast = Toast.makeText(appContext, msg, duration);
        if (large) {
            TextView textView = new TextView(appContext);
            textView.setText(msg);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setTextColor(0xFFFFFFFF);
            textView.setBackgroundColor(0xCC333333);
            int pad = DensityUtil.dip2px(appContext, 12);
            textView.setPadding(pad, pad, pad, pad);
            toast.setView(textView);
        }
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
