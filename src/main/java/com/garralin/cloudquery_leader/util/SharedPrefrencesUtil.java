package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 按文件名和键存取简单配置，值的类型由存入的值决定（String、Integer、Boolean、Float、Long）。
 */
public class SharedPrefrencesUtil {

    public static void saveData(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * @return 存入的值；没有存过时返回defValue
     */
    public static Object getData(Context context, String fileName, String key, Object defValue) {
        Object value = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? defValue : value;
    }

    /** 以JSON保存一个列表 */
    public static void saveBeen(Context context, String fileName, String key, List<?> list) {
        saveData(context, fileName, key, JSON.toJSONString(list));
    }

    /** 读出saveBeen保存的JSON */
    public static String getJsonBeen(Context context, String fileName, String key, String defValue) {
        Object value = getData(context, fileName, key, defValue);
        return value instanceof String ? (String) value : defValue;
    }
}
