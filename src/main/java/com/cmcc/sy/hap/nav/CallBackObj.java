/*
 * Receives callbacks from the native SDK and routes their output. rtcm counts each delivery, logs
 * errors or login success, dumps the payload as hex and forwards it to whichever handler
 * CallbackRegistry holds. offerLog decodes native log lines and adds them to a static queue.
 * startLogWriter starts one background thread that prunes SDK day logs older than seven days and
 * then drains that queue into today's file.
 */
package com.cmcc.sy.hap.nav;

import android.util.Log;

import com.cmcc.sy.hap.inner.SdkLogger;
import com.cmcc.sy.hap.puzzle.StringUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 接受sdk回调函数
 */

public class CallBackObj {
    private static final String logTag = CallBackObj.class.getCanonicalName();
    private static AtomicLong rtcmCount = new AtomicLong(0);// 记录rtcm接收次数
    private static AtomicLong messageCount = new AtomicLong(0);
    private static AtomicLong logCount = new AtomicLong(0);

    /**
     * Set when the writer thread starts; this class never clears it.
     */
    private static AtomicBoolean logWriterRunning = new AtomicBoolean();
    /**
     * Unbounded thread-safe queue: offerLog adds lines and the writer thread polls them.
     */
    static Queue<String> logQueue = new LinkedBlockingQueue<>();
    private static String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Writes each byte as two uppercase hex digits, high nibble first, then a space. 0x3A gives
     * "3A ", and -1 gives "FF " because the masks work on the int-promoted value. Null or empty
     * input gives an empty string.
     */
    static String bytesToHex(byte[] bytes) {
        String hex = "";
        if (null != bytes && bytes.length != 0) {
            for (int i = 0; i < bytes.length; i++) {
                hex = hex + (String.valueOf(HEX_DIGITS.charAt((bytes[i] & 240) >> 4)) + String.valueOf(HEX_DIGITS.charAt(bytes[i] & 15))) + " ";
            }
        }
        return hex;
    }

    public void offerLog(final byte[] logArr, final int flag) {
        // Null or empty arrays are dropped. Others are decoded as UTF-8, echoed to logcat and
        // queued for the file writer, which writes them without adding separators.
        if (logArr != null && logArr.length > 0) {
            String lineToAppend = new String(logArr, Charset.forName("UTF-8"));
            Log.i(logTag, "SdkCLog=>" + lineToAppend);
            logQueue.add(lineToAppend);
        }
    }

    public static void resetRtcmCount() {
        rtcmCount.set(0);
    }

    /**
     * rtcm回调函数
     */
    public void rtcm( byte[] rtcm,int size,int code) {
        rtcmCount.incrementAndGet();
            // Any status other than 2001 is treated as error text carried in the payload. A 2001
            // status with fewer than 50 bytes is taken as the login acknowledgement.
            if(code != 2001){
                try{
                    //错误信息
                    String strErrorLog=new String(rtcm);
                    SdkLogger.logInfo(logTag, strErrorLog);
                }catch (Exception e){
                    SdkLogger.logError(logTag, e.getMessage());
                }
            }else if(size < 50){
                //登录成功提示
                SdkLogger.logSuccess(logTag, "Login Success!");
            }


        //调试输出接收次数、长度与状态
        SdkLogger.logDebug("rtcmReceiveTimes:" + rtcmCount.get() + ", rtcm len:" + size + ", status:" + code);
        //调试数据
        SdkLogger.logDebug("rtcmData_hex:" + bytesToHex(rtcm));
        //自定义回调函数
        if (CallbackRegistry.getCallback() != null) {
            // A registered callback takes precedence, and the consumer is tried only when no
            // callback is set. With neither set, the data is only logged.
            CallbackRegistry.getCallback().rtcmConsumer(rtcm,size,code);
        } else if (CallbackRegistry.getConsumer() != null) {
            CallbackRegistry.getConsumer().accept(rtcm,size, code);
        }


    }

    public static native void printLog();


    static void startLogWriter(String logDir) {
        if (StringUtils2.isEmpty(logDir)) {
            return;
        }

        if (logWriterRunning.get()) {
            return;
        }
        logWriterRunning.set(true);


        final String dirWithEndSlash = logDir + "/";
        Executor logWriter = Executors.newSingleThreadExecutor();
        logWriter.execute(() -> writeLogFile(dirWithEndSlash));

    }

    private static void writeLogFile(final String dir) {
        FileOutputStream fos;
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // 指定要转换的时区
            df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Calendar nowCal = Calendar.getInstance(df.getTimeZone());
            nowCal.setTimeInMillis(System.currentTimeMillis());
            Date now = nowCal.getTime();

            // 清理旧日志
            String dirFile = dir;
            File executePathDir = new File(dirFile);
            File[] logFiles = executePathDir.listFiles();
            if (logFiles != null && logFiles.length > 0) {
                for (File file : logFiles) {
                    // Only regular files named with the SDK log prefix are considered. The prefix
                    // and the .txt suffix are stripped to leave the yyyy-MM-dd date.
                    if (file.isFile() && StringUtils2.startsWith(file.getName(), "cmccAndroidSdkLog_")) {
                        // 仅处理sdk日志文件
                        // 检查日志是否旧文件
                        String dateStr = file.getName();
                        dateStr = StringUtils2.replace(dateStr, "cmccAndroidSdkLog_", "");
                        dateStr = StringUtils2.replace(dateStr, ".txt", "");
                        try {
                            nowCal.set(Calendar.MINUTE, 0);
                            nowCal.set(Calendar.SECOND, 0);
                            nowCal.set(Calendar.MILLISECOND, 0);
                            Date today = nowCal.getTime();
                            Date existedDate = df.parse(dateStr);
                            // Age is now, with minutes, seconds and milliseconds cleared, minus
                            // the parsed date at midnight. 7*24*60*60*1000 is 604,800,000 ms, so a
                            // file dated eight days back is deleted and one dated six days back is
                            // kept. Names that fail to parse are logged and the files kept.
                            if (today.getTime() - existedDate.getTime() >= 7 * 24 * 60 * 60 * 1000) {
                                // 日志文件是超过7日的旧文件，删除
                                file.delete();
                            }
                        } catch (Exception ex) {
                            Log.e(logTag, ex.getMessage());
                        }
                    }
                }
            }


            // Appends to today's file, so a restart on the same day continues it. If any setup
            // step throws, fos stays null; queued lines still drain but reach only logcat.
            String cPlusPlusLogPath = dir + "cmccAndroidSdkLog_" + df.format(now) + ".txt";
            File cPlusPlusLogFile = new File(cPlusPlusLogPath);
            if (!cPlusPlusLogFile.exists()) {
                cPlusPlusLogFile.createNewFile();
            }
            fos = new FileOutputStream(cPlusPlusLogFile, true);
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
            fos = null;
        }
        try {
            // Never exits. It sleeps one second whenever the queue is empty, so a line can wait
            // about a second before it is written.
            while (true) {
                if (logQueue.isEmpty()) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        Log.e(logTag, ex.getMessage());
                    }
                } else {
                    String lineToAppend = logQueue.poll();
                    Log.d(logTag, "lineToAppend=>" + lineToAppend);
                    if (fos != null) {
                        try {
                            fos.write(lineToAppend.getBytes());
                        } catch (Exception ex) {
                            Log.e(logTag, ex.getMessage());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
        }
    }
}
