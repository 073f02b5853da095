/*
 * Keeps one process-wide list of subscriber objects. A send scans each subscriber's own declared
 * methods for a RegisterRxBus mark whose method equals the tag and that takes one parameter, and
 * posts one call per match to the main thread.
 */
package com.garralin.cloudquery_leader.configtask.databus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands data between screens by tag: a registered object's methods marked with RegisterRxBus
 * receive, on the main thread, the data sent under their tag.
 */
public class RxBus {
    private static final String TAG = "RxBus";
    private static RxBus instance;
    /**
     * A copy-on-write list lets register and unRegister run while a send is iterating.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RxBus getInstance() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    public void register(Object subscriber) {
        // An object registered twice is delivered to only once.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unRegister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void sendDataActoin(final Object data, final String tag) {
        for (final Object subscriber : subscribers) {
            // Only methods declared in the subscriber's own class are seen; inherited marked
            // methods are not.
            for (final Method method : subscriber.getClass().getDeclaredMethods()) {
                RegisterRxBus mark = method.getAnnotation(RegisterRxBus.class);
                if (mark == null || !mark.method().equals(tag) || method.getParameterTypes().length != 1) {
                    continue;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A subscriber unregistered after the send but before this runs gets
                        // nothing.
                        if (!subscribers.contains(subscriber)) {
                            return;
                        }
                        try {
                            method.setAccessible(true);
                            method.invoke(subscriber, data);
                        } catch (Exception e) {
                            Log.e(TAG, "deliver " + tag + " to " + subscriber, e);
                        }
                    }
                });
            }
        }
    }
}
