package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 工具类
 */
public final class PrefsUtils {




	/**
	 * 清除SharedPreference
	 * 
	 * @param context
	 *            applicationContext
	 * @param fileName
	 *            偏好配置文件名
	 */
	public static void clearPreferences(Context context, String fileName) {
		// apply() updates memory at once and writes to disk in the background. The commit is
		// asynchronous and no result is returned.
		SharedPreferences sp = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * 获取boolean偏好,默认false
	 * 
	 * @param context
	 *            applicationContext
	 * @param fileName
	 *            偏好配置文件名
	 * @param key
	 *            偏好Key值
	 * @return boolean
	 */
	public static boolean getBoolean2(Context context, String fileName,
									 String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		// A missing key and a stored false read the same.
		return sp.getBoolean(key, false);
	}

	/**
	 * 获取Int偏好,如果没有则默认为0
	 * 
	 * @param context
	 *            applicationContext
	 * @param fileName
	 *            偏好配置文件名
	 * @param key
	 *            偏好Key值
	 * @return int
	 */
	public static int getInt2(Context context, String fileName, String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		// A missing key and a stored 0 read the same. A key stored as another type makes getInt
		// throw ClassCastException.
		return sp.getInt(key, 0);
	}



	/**
	 * 获取默认配置文件,偏好的Int值
	 * 
	 * @param context
	 *            applicationContext
	 * @param key
	 *            偏好Key值
	 * @return int
	 */
	public static int getDefaultInt(Context context, String key) {
		// The default preferences are a separate store from the named files, so keys saved with
		// put() are not visible here.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt(key, 0);
	}

	/**
	 * 获取默认配置文件,偏好的长整型值
	 * 
	 * @param context
	 *            applicationContext
	 * @param key
	 *            偏好Key值
	 * @return long
	 */
	public static long getDefaultLong(Context context, String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getLong(key, 0);
	}

	/**
	 * 获取默认配置文件,偏好的字符串值
	 * 
	 * @param context
	 *            applicationContext
	 * @param key
	 *            偏好Key值
	 * @return String
	 */
	public static String getDefaultString(Context context, String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		String defValue = "";
		// A missing key and a stored empty string read the same.
		return sp.getString(key, defValue);
	}
	public static String getString2(Context context, String fileName,
								   String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		String defValue = "";
		return sp.getString(key, defValue);
	}
	/**
	 * 删除一个偏好
	 * 
	 * @param context
	 *            applicationContext
	 * @param fileName
	 *            偏好配置文件名
	 * @param key
	 *            偏好Key值
	 */
	public static void removePreference(Context context, String fileName,
										String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove(key);
		editor.apply();
	}

	/**
	 * 默认的配置文件,设置一个偏好 支持类型,Int,bool,字符串等
	 * 
	 * @param context
	 *            applicationContext
	 * @param key
	 *            偏好Key值
	 * @param object
	 *            数值
	 */
	public static void putDefault(Context context, final String key,
								 final Object object) {
		final Editor editor = PreferenceManager.getDefaultSharedPreferences(
				context).edit();
		// Only String, Long, Integer, Boolean and Float are written. A null or any other type
		// stores nothing, yet an empty edit is still applied.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		}
		editor.apply();
	}

	/**
	 * 设置一个偏好 支持类型,Int,bool,字符串等
	 * 
	 * @param context
	 *            applicationContext
	 * @param fileName
	 *            偏好配置文件名
	 * @param key
	 *            偏好Key值
	 * @param object
	 *            数值
	 */
	public static void put(Context context, String fileName, final String key,
						   final Object object) {
		final Editor editor = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE).edit();
		// Same type dispatch as putDefault. Integer and Long go to different slots, so read back
		// with the matching getter.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		}
		editor.apply();
	}

}
