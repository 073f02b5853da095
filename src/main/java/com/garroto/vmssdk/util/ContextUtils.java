/*
 * Lazily resolves and caches the application Context in one static field. The field is either set
 * directly through init or, on the first getContext call while it is still unset, read from the
 * current ActivityThread by reflection.
 */
package com.garroto.vmssdk.util;

import android.annotation.SuppressLint;
import android.content.Context;

public class ContextUtils {

    private static Context CONTEXT_INSTANCE;


    /**
     * Double-checked locking: the outer check skips the lock once a Context is cached, and the
     * inner check stops two threads from both resolving it.
     */
    public static Context getContext() {
        if (CONTEXT_INSTANCE == null) {
            synchronized (ContextUtils.class) {
                if (CONTEXT_INSTANCE == null) {
                    try {
                        // 通过反射从 ActivityThread 获取 Application
                        @SuppressLint("PrivateApi") Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                        Object o = activityThreadClass.getMethod("currentActivityThread").invoke(activityThreadClass);
                        CONTEXT_INSTANCE = (Context) o.getClass().getMethod("getApplication").invoke(o);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
           }
        }


        return CONTEXT_INSTANCE;
    }

    public static void init(Context context) {
        CONTEXT_INSTANCE = context;
    }


}
