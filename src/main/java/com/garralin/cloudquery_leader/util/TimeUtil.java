/*
 * Converts between date-time strings and millisecond timestamps using SimpleDateFormat patterns,
 * and renders timestamps as short labels such as today, yesterday, month-day or full date. Three
 * static formatters are shared by several methods, and sdf can be swapped through setSdf, which
 * changes what dateToStamp(String) and stampToDate(long) produce. Other methods build a fresh
 * formatter on each call or use the one the caller passes in. All formatting uses the device's
 * default time zone, except getStartTimeOfDay, which takes an explicit zone.
 */
package com.garralin.cloudquery_leader.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

     /**
      * SimpleDateFormat keeps mutable state while parsing and formatting, so these shared
      * instances must be used from one thread at a time.
      */
     private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
     /**
      * The pattern starts with a space, so stampToDateSfm output looks like " 08:05:09".
      */
     private static SimpleDateFormat sdf1 = new SimpleDateFormat(" HH:mm:ss", Locale.getDefault());
     private static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static SimpleDateFormat getSdf() {
        return sdf;
    }

    /**
     * Replaces only the formatter behind dateToStamp(String) and stampToDate(long); sdf1 and sdf2
     * stay as they are.
     */
    public static void setSdf(SimpleDateFormat mSdf) {
        TimeUtil.sdf = mSdf;
    }

    // 将时间转换为时间戳
    public static long dateToStamp(String s) throws ParseException {
        // A ParseException reaches the caller; parse reads from the start of s and ignores any
        // trailing text after a full match.
        Date date = sdf.parse(s);
        long ts = date.getTime();
        return ts;
    }

    public static long dateToStamp(SimpleDateFormat simpleDateFormat, String s) {
        // A parse failure leaves ts at 0, so an unparsable string and the epoch itself give the
        // same result.
        long ts = 0;
        try {
            Date date = simpleDateFormat.parse(s);
            ts = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ts;
    }

    //将时间字符串转为时间戳，解析失败时返回null
    public static String dateToStamp(String s,SimpleDateFormat mSdf) {
        // Only text containing '-' is parsed; anything else, such as a string that is already a
        // number, is returned as is, null included, and a failed parse returns null.
        if (isTimeInDate(s)) {
            try {
                Date date = mSdf.parse(s);
                return "" + date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return s;
        }
    }

    public static long dateToStampLong(String str) throws ParseException {
        // Builds its own formatter, so a formatter installed through setSdf has no effect here.
        SimpleDateFormat mSdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = mSdf.parse(str);
        long ts = date.getTime();
        return ts;
    }

    public static String dateToStampStr(String str, String pattern) throws ParseException {
        // The caller supplies the pattern; an invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException before any parsing.
        SimpleDateFormat mSdf =new SimpleDateFormat(pattern, Locale.getDefault());
        Date date = mSdf.parse(str);
        long ts = date.getTime();
        return String.valueOf(ts);
    }

    // 将时间戳转为时间
    public static String stampToDate(long s){
        Date date = new Date(s);
        return sdf.format(date);
    }

    public static String stampToDate(SimpleDateFormat simpleDateFormat, long s) {
        Date date = new Date(s);
        return simpleDateFormat.format(date);
    }

    public static String stampToDate(long s, SimpleDateFormat dateFormat){
        Date date = new Date(s);
        return dateFormat.format(date);
    }

    /**
     * Formats the date part only, as yyyy-MM-dd.
     */
    public static String stampToDate1(long s){
        Date date = new Date(s);
        return sdf2.format(date);
    }

    public static String stampToDateYear(String s){
        SimpleDateFormat mSdf =new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        // Long.valueOf throws NumberFormatException for null or non-numeric s; the result is in
        // the device time zone.
        Date date = new Date(Long.valueOf(s));
        return mSdf.format(date);
    }

    public static String stampToDate(String s) {
        SimpleDateFormat mSdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(Long.valueOf(s));
        return mSdf.format(date);
    }

    private static boolean isTimeInDate(String dateStr) {
        // A '-' anywhere qualifies, so a negative number string such as "-1" is also sent to the
        // date parser.
        return dateStr != null && dateStr.contains("-");
    }

    public static String stampToDateSfm(long s) {
        Date date = new Date(s);
        return sdf1.format(date);
    }


    /**
     * 获取指定时间在指定时区的当天开始时间
     *
     * @param mills MilliSeconds
     * @param TimeZone 时区，为空时使用GMT+8
     * @return
     */
    public static long getStartTimeOfDay(long mills, String TimeZone) {
        // 默认时区 中国
        Calendar calendar = Calendar.getInstance(java.util.TimeZone.getTimeZone(TextUtils.isEmpty(TimeZone) ? "GMT+8" : TimeZone));
        // The calendar works in the chosen zone: for mills = 0 and GMT+8 the local time is 08:00,
        // so clearing the fields gives -28,800,000.
        calendar.setTimeInMillis(mills);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     *获取日期为今天,昨天的转换字符串,其他返回各种形式时间
     *
     * @param MilliSeconds
     * @return
     */
    public static String getDateToString(long MilliSeconds,String style) {
        // Decides the label by comparing the calendar year and day-of-year ("D") of the stamp with
        // those of the current clock.
        Date currentDate = new Date(MilliSeconds);
        SimpleDateFormat foramt = new SimpleDateFormat("yyyy");
        int year =Integer.valueOf(foramt.format(currentDate));//根据时间戳获取年份
        foramt = new SimpleDateFormat("D");
        int date =Integer.valueOf(foramt.format(currentDate));//根据时间戳获取一年中的第几天
        String str_date = "";
        Date nowDate = new Date(System.currentTimeMillis());
        foramt = new SimpleDateFormat("yyyy");
        int nowYear =Integer.valueOf(foramt.format(nowDate));//获取当前年份
        foramt = new SimpleDateFormat("D");
        int nowDay =Integer.valueOf(foramt.format(nowDate));//获取当天是一年中的第几天
        boolean isLeap = false;
        // Across a year boundary, the stamp counts as yesterday only when today is day 1 and the
        // stamp fell on the last day of its year: 366 in a leap year, 365 otherwise.
        if(nowYear - year == 1){
            if(year%400 == 0){ //闰年 366天
                isLeap =true;
            }else if(year%4 ==0 && year%100 != 0){
                isLeap =true;
            }else{ //平年 365天
                isLeap =false;
            }
            if(nowDay ==1){ //在两年交接的地方
                if((date == (isLeap ?366 :365))){
                    str_date= "昨天";
                }
            }
        }else if(nowYear == year){ //同年
            // Within the same year, a gap of one day gives yesterday and zero gives today; a stamp
            // later in the year gets no label and falls to the date formats.
            if(nowDay  - date ==1){
                str_date ="昨天";
            }
            if(nowDay - date ==0){
                str_date= "今天";
            }
        }
        SimpleDateFormat format ;
        String time = "";

        if(TextUtils.isEmpty(str_date)){ //非今天昨天
            if(year - nowYear ==0){ //同年
                style="MM月dd日 HH:mm";
                format = new SimpleDateFormat(style);
                time = format.format(currentDate);
            }else{ //非同年
                style="yyyy年MM月dd日";
                format = new SimpleDateFormat(style);
                time = format.format(currentDate);
            }
        }else{//今天或昨天
            String hourAndMin = "HH:mm";
            format = new SimpleDateFormat(hourAndMin);
            String datetimeStr = format.format(currentDate);
            // Removing "今天" leaves " HH:mm" with a leading space for today, such as " 09:30",
            // while yesterday gives "昨天 09:30".
            time =str_date.replace("今天","") + " " +datetimeStr;
        }
        return time;
    }

    /**
     * 获取日期为今天,昨天的转换字符串,其他返回各种形式时间
     *
     * @return
     */
    public static String getDateToString2(long mills) {
        // Here nowYear and nowDay come from the given mills, while year and date come from the
        // current clock.
        Date currentDate = new Date(mills);
        SimpleDateFormat foramt = new SimpleDateFormat("yyyy");
        int nowYear = Integer.valueOf(foramt.format(currentDate));//根据时间戳获取年份
        foramt = new SimpleDateFormat("D");
        int nowDay = Integer.valueOf(foramt.format(currentDate));//根据时间戳获取一年中的第几天
        foramt = new SimpleDateFormat("yyyy");
        int year = Integer.valueOf(foramt.format(new Date(System.currentTimeMillis())));//获取当前年份
        foramt = new SimpleDateFormat("D");
        int date = Integer.valueOf(foramt.format(new Date(System.currentTimeMillis())));//获取当天是一年中的第几天
        String str_date = "";
        // The leap test applies to the stamp's own year, because the cross-year branch needs the
        // length of that year.
        boolean isLeap = nowYear % 400 == 0 || (nowYear % 4 == 0 && nowYear % 100 != 0);
        if (year - nowYear == 1) {
            if (date == 1) {  //在两年交接的地方
                if (nowDay == (isLeap ? 366 : 365)) {
                    str_date = "昨天";
                }
            }
        } else if (year == nowYear) {// 同年
            if (date - nowDay == 1) {
                str_date = "昨天";
            }
            if (date - nowDay == 0) {
                str_date = "今天";
            }
        }
        String style = "MM月dd日";
        SimpleDateFormat format = new SimpleDateFormat(style);
        String time = "";
        if (TextUtils.isEmpty(str_date)) { //判断是否是今天或者昨天  不是则判断是否是在同一个年份下  然后按照对应格式显示
            if (nowYear - year == 0) {
                format = new SimpleDateFormat(style);
                time = format.format(currentDate);
            } else {
                style = "yyyy年MM月dd日";
                format = new SimpleDateFormat(style);
                time = format.format(currentDate);
            }
        } else {
            // Yesterday shows only the word with no time; today shows just HH:mm.
            if ("昨天".equals(str_date)) {
                time = "昨天";
            } else {
                format = new SimpleDateFormat("HH:mm");
                time = format.format(currentDate);
            }
        }
        return time;
    }
}
