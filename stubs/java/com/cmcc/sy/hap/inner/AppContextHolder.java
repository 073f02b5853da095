package com.cmcc.sy.hap.inner;

import android.content.Context;

/**
 * Stand-in for the CMCC positioning SDK (com.cmcc.sy.hap, not served): keeps the application context for the SDK.
 */
public class AppContextHolder {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
