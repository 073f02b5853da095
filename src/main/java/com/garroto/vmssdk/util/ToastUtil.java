/*
 * Shows short toasts from any thread, silently ignoring null or empty messages. On the main
 * looper's thread the toast is shown directly. From any other thread the message is wrapped in an
 * RxJava Observable observed on the Android main-thread scheduler, so the toast is built there.
 * One overload takes a caller's Activity, the other a context from ContextUtils.
 */
package com.garroto.vmssdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ToastUtil {
    public static void showToast(final Activity activity, final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Comparing the main looper with the current thread's looper decides whether a direct call
        // is allowed.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Hop onto the main thread before showing the toast
            Observable.just(msg)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Suppresses the lint warning about ignoring the Disposable that subscribe returns.
     */
    @SuppressLint("CheckResult")
    public static void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            Toast.makeText(ContextUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            Observable.just(msg)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            Toast.makeText(ContextUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
