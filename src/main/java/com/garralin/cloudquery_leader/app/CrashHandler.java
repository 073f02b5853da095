/*
 * Singleton that init installs as the process-wide default handler. init must run first, because
 * the report needs mContext to look up the version. setLogDir must also be called before a crash,
 * or no file is written. On a crash the report is saved first, then the exception goes to the
 * handler found at init.
 */
package com.garralin.cloudquery_leader.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes an exception that nothing caught: writes the app version, the device and the stack trace
 * to a file in the log folder, then hands the exception on to the handler that was set before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private SurveyLogic mSurveyLogic;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private String mLogDir;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context, SurveyLogic surveyLogic) {
        mContext = context;
        mSurveyLogic = surveyLogic;
        // The current default is captured before this instance replaces it, so delegation can
        // still reach it.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // a second init keeps the handler it found the first time, never this one
        if (previous != this) {
            mDefaultHandler = previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setLogDir(String logDir) {
        mLogDir = logDir;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is written before delegating, because the platform's default handler normally
        // ends the process.
        saveCrashInfo(thread, ex);
        // With no earlier handler the exception stops here and only the failing thread ends.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        // Without a log folder nothing is written, but the exception is still passed on.
        if (mLogDir == null) {
            return;
        }
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // The version stays empty when the package lookup fails; the report is written anyway.
        String version = "";
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
        }
        // The name has one-second resolution. FileWriter replaces an existing file, so a second
        // crash in the same second overwrites the first report.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File dir = new File(mLogDir);
        // A missing folder is created; if that fails, no report is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // try-with-resources closes the writer. A write error is only logged, so delegation still
        // follows.
        try (FileWriter writer = new FileWriter(new File(dir, "crash_" + time + ".txt"))) {
            writer.write("version: " + version + "\n");
            writer.write("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n");
            // The address comes from SurveyLogic's static state, so it does not depend on
            // mSurveyLogic.
            writer.write("server: " + SurveyLogic.getUrlPrefix() + "\n");
            writer.write("thread: " + thread.getName() + "\n");
            writer.write(trace.toString());
        } catch (Exception e) {
            Log.e(TAG, "crash log not written", e);
        }
    }
}
