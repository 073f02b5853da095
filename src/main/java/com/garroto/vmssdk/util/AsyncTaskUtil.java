package com.garroto.vmssdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SDK calls off the main thread: run() on a worker thread, then onTaskFinish with its result
 * on the main thread.
 */
public class AsyncTaskUtil {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface TaskRunable<T> {
        T run();
    }

    public interface PostFinishHandler<T> {
        void onTaskFinish(T t);
    }

    public static <T> void doTask(TaskRunable<T> task) {
        doTask(task, null);
    }

    public static <T> void doTask(final TaskRunable<T> task, final PostFinishHandler<T> handler) {
        EXECUTOR.execute(() -> {
            final T result = task.run();
            if (handler != null) {
                MAIN.post(() -> handler.onTaskFinish(result));
            }
        });
    }
}
