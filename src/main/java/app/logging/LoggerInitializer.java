/*
 * Registers two Logger adapters, a logcat one with pretty formatting and a disk one backed by
 * LogFileStrategy, which is keyed by the package name. ActivityTracker.appContext must be set
 * before initialize is called. Each call adds another pair of adapters.
 */
package app.logging;

import android.content.Context;

import com.mitavan.zxjg.common.base.ActivityTracker;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

/**
 * description:日志 初始化
 */
public class LoggerInitializer {


    public static void initialize() {
        Context application = ActivityTracker.appContext;
        // No thread info and zero stack lines, so each entry carries only the fixed tag and
        // message.
        PrettyFormatStrategy config = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(5)
                .tag("My custom tag")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(config));


        String pkg = application.getPackageName();

        LogFileStrategy logFileStrategy = LogFileStrategy.getInstance()
                .create(application, pkg);
        DiskLogAdapter fileAdapter = new DiskLogAdapter(logFileStrategy);

        Logger.addLogAdapter(fileAdapter);


    }
}
