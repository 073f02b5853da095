/*
 * Holds static references to the current activity and the application context, and publishes
 * foreground and background changes through foregroundState. install stores the context, registers
 * lifecycle callbacks that update currentActivity and this instance's two counters, and then runs
 * AppStartup.init. foregroundState starts as true and replays its latest value to each new
 * subscriber.
 */
package com.mitavan.zxjg.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import io.reactivex.subjects.BehaviorSubject;

import startup.AppStartup;

//用于跟踪 应用内所有正在进行生命周期的Activity
public class ActivityTracker {
    /**
     * Number of started activities, not counting restarts caused by a configuration change; a stop
     * that brings it to 0 or below emits false.
     */
    private int startedCount=0;
    /**
     * Goes negative when an activity stops for a configuration change, and the next start cancels
     * that instead of raising startedCount. With one visible activity (startedCount 1), a rotation
     * stop makes this -1, the recreated activity's start brings it back to 0, startedCount stays
     * 1, and nothing is emitted.
     */
    private int configChangeCount=0;
    public static Activity currentActivity;
    public static Context appContext;
    public static WebView webView;
    public static BehaviorSubject<Boolean> foregroundState = BehaviorSubject.createDefault(true);
    public static boolean ready = false;

    //注册Activity 生命周期监听
    private void registerLifecycleCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override public void onActivityStarted(Activity activity) {
                currentActivity = activity;
                //startedCount==0 说明启动第一个界面，发出前台通知
                if (startedCount <=0){
                    foregroundState.onNext(true);
                }
                if (ActivityTracker.this.configChangeCount < 0) {
                    ++ActivityTracker.this.configChangeCount;
                } else {
                    ++ActivityTracker.this.startedCount;
                }
            }

            @Override public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override public void onActivityPaused(Activity activity) { }

            @Override public void onActivityStopped(Activity activity) {
                if (activity.isChangingConfigurations()) {
                    --configChangeCount;
                } else {
                    --startedCount;
                    if (startedCount <= 0){
                        foregroundState.onNext(false);
                    }

                }
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    //初始化 监听所有生命周期
    public void install(Application app){
        // appContext is set before the callbacks are registered and is already set when
        // AppStartup.init runs; each call registers another set of callbacks that share this
        // instance's counters.
        appContext = app.getApplicationContext();
        registerLifecycleCallbacks(app);
        AppStartup.init(app);
    }

}
