// Stand-in for the NetEase NIM IM SDK (not served by any registry; its natives cannot load here).
// The IM service itself cannot be had: this keeps the SDK's calls working locally. Services are
// plain classes with a no-arg constructor, made once per class by getService.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Context context;
    private static SDKOptions options;
    private static boolean notification = true;
    private static String currentAccount;

    /** The SDK's start in a new process of the app: its services (and the IM server's side they hold) start anew. */
    public static synchronized void init(Context ctx, LoginInfo info, SDKOptions sdkOptions) {
        services.clear();
        currentAccount = null;
        context = ctx.getApplicationContext();
        options = sdkOptions;
    }

    /** The IM account signed in through AuthService, or null. */
    public static String getCurrentAccount() {
        return currentAccount;
    }

    /** Set by AuthService on sign-in and sign-out (the stand-in's own bookkeeping). */
    public static void setCurrentAccount(String account) {
        currentAccount = account;
    }

    public static void toggleNotification(boolean on) {
        notification = on;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no NIM service " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }
}
