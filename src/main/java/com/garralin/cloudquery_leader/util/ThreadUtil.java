package com.garralin.cloudquery_leader.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程切换：runOnSubThreadC 在可并发的缓存线程池中执行，runOnSubThreadS 在单线程中依次执行。
 */
public class ThreadUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService CACHED = Executors.newCachedThreadPool();
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** 在主线程执行；已在主线程时立即执行 */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnSubThreadC(Runnable runnable) {
        CACHED.execute(runnable);
    }

    public static void runOnSubThreadS(Runnable runnable) {
        SINGLE.execute(runnable);
    }
}
