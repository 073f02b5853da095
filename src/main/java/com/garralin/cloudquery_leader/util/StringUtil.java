/*
 * Converts strings to numbers with caller-chosen fallbacks, swaps in defaults for empty or
 * sentinel strings, tests strings for digits or Chinese characters, and URL-encodes only the
 * Chinese characters of a string. All methods are static and keep no state. Parsing failures are
 * caught and turned into the default instead of being thrown.
 */
package com.garralin.cloudquery_leader.util;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * 字符串转整数
     * @param str
     * @param defValue 对于空字符串或解析失败的字符串，返回该默认值
     * @return
     */
    public static int getInt(String str, int defValue)
    {
        // TextUtils.isEmpty covers both null and "", so neither reaches the parser; text such as
        // "12.5" or " 7" fails parseInt and also yields defValue.
        if(TextUtils.isEmpty(str))
            return defValue;
        try
        {
            return Integer.parseInt(str);
        }
        catch(Exception e)
        {
            return defValue;
        }
    }

    /**
     * 字符串转长整数
     * @param str
     * @param defValue 对于null或解析失败的字符串，返回该默认值
     * @return
     */
    public static long getLong(String str, long defValue)
    {
        // Only null is short-circuited here; an empty string still reaches parseLong, fails, and
        // falls to the same default.
        if(str == null)
            return defValue;
        try
        {
            return Long.parseLong(str);
        }
        catch(Exception e)
        {
            return defValue;
        }
    }

    /**
     * 字符串转浮点
     * @param str
     * @param defValue 对于空字符串或解析失败的字符串，返回该默认值
     * @return
     */
    public static float getFloat(String str, float defValue)
    {
        if(TextUtils.isEmpty(str))
            return defValue;
        try
        {
            return Float.parseFloat(str);
        }
        catch(Exception e)
        {
            return defValue;
        }
    }

    /**
     * 字符串转双精度
     * @param str
     * @param defValue 对于空字符串或解析失败的字符串，返回该默认值
     * @return
     */
    public static double getDouble(String str, double defValue)
    {
        if(TextUtils.isEmpty(str))
            return defValue;
        try
        {
            return Double.parseDouble(str);
        }
        catch(Exception e)
        {
            return defValue;
        }
    }


    /**
     * 为空时返回 defValue
     * @param str
     * @return
     */
    public static String getString(String str, String defValue)  {
        return TextUtils.isEmpty(str) ? defValue : str;
    }

    /**
     * @param str
     * @param KeyStr
     * @param defValue
     * @return  对str进行判空，KeyStr是在判空后匹配是否为特定字符串
     */
    public static String getString(String str,String KeyStr,String defValue) {
        // Returns defValue when str is null or exactly equals KeyStr, so getString("null", "null",
        // "") gives ""; an empty str passes through unchanged.
        if (str == null){
            return defValue;
        }
        if (KeyStr != null) {
            if (str.equals(KeyStr)) {
                return defValue;
            }
        }
        return str;
    }

    public static String getStringIgnoreCase(String str,String KeyStr,String defValue){
        if(str == null){
            return defValue;
        }
        if(KeyStr != null) {
            // Same rule as the three-argument getString, except the sentinel match ignores case,
            // so "NULL" also matches "null".
            if(str.equalsIgnoreCase(KeyStr)){
                return defValue;
            }
        }
        return str;
    }

    /**
     * 字符串转长整数
     * @param str
     * @return
     */
    public static long getLong(String str) {
        // The literal text "null" becomes an empty string, which parseLong rejects, so null,
        // "null" and any unparsable text all return 0.
        if (str == null || str.equals("null")){
            str="";
        }
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 判断字符串是否是整数
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        if(str == null || str.length()==0) {
            return false;
        }
        // Scans from the last character down; a sign or decimal point, as in "-5" or "1.0",
        // returns false, while Character.isDigit also accepts non-ASCII Unicode digits.
        for (int i = str.length(); --i >=0; ) {
            if (!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }

    //判断一个字符串是否含有中文
    public static boolean isContainChinese(String str) {

        // The class spans U+4E00 to U+9FA5; the pattern is compiled on every call, and a null str
        // throws from matcher.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }


    //把字符串进行url格式编码
    public  static String encodeChinese(String str){
        // Yields one string per char; a character outside the Basic Multilingual Plane splits into
        // two surrogate halves that never match, and any empty leading element joins back as
        // nothing.
        String[] input = str.split("");
        try {
            for(int i = 0; i< input.length; i++){
                if(isContainChinese(input[i])){
                    // Replaces only slot i with its UTF-8 percent encoding, so "a中" becomes ["a",
                    // "%E4%B8%AD"] and joins to "a%E4%B8%AD".
                    Arrays.fill(input,i,i+1,URLEncoder.encode(input[i],"utf-8"));
                }
            }
            StringBuilder flag = new StringBuilder();
            for(int j = 0; j< input.length;j++){
                flag.append(input[j]);
            }
            str = flag.toString();
        } catch (Exception e) {
            // str is reassigned only after the join succeeds, so on any exception the input comes
            // back unchanged.
            e.printStackTrace();
        }
        return str;
    }
}
