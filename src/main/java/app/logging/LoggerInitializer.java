package app.logging;

import android.content.Context;

import com.mitavan.zxjg.common.base.ActivityTracker;

import u7.a_2;
import u7.b_2;
import u7.g_2;
import u7.i_2;

/**
 * description:日志 初始化
 */
public class LoggerInitializer {


    public static void initialize() {
        Context application = ActivityTracker.appContext;
        i_2 config = i_2.j()
                .d(false)
                .b(0)
                .c(5)
                .e("My custom tag")
                .a();
        g_2.a(new a_2(config));


        String pkg = application.getPackageName();

        // ActivityTracker.appContext must be set before initialize, since its package name is read
        // here.
        LogFileStrategy logFileStrategy = LogFileStrategy.getInstance()
                .create(application, pkg);
        b_2 fileAdapter = new b_2(logFileStrategy);

        g_2.a(fileAdapter);


    }
}
