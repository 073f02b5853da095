// Stand-in for the NetEase NIM IM SDK (see NIMClient): tells the app's main process from others.
package com.netease.nimlib.sdk.util;

import android.app.Application;
import android.content.Context;

public class NIMUtil {
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
