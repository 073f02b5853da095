package app.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background worker pool: execute runs a task on it, remove takes a task that has not
 * started yet out of its queue, newThread makes a named background thread for a long task.
 */
public class TaskExecutor implements ThreadFactory {

    private static volatile TaskExecutor instance;

    private final AtomicInteger count = new AtomicInteger();
    private final ThreadPoolExecutor pool;

    private TaskExecutor() {
        int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
        pool = new ThreadPoolExecutor(cores, cores * 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), this);
        pool.allowCoreThreadTimeOut(true);
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public boolean remove(Runnable task) {
        return task != null && pool.remove(task);
    }

    @Override
    public Thread newThread(Runnable task) {
        Thread thread = new Thread(task, "task-executor-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
