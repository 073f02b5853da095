/*
 * Stores settings in one private SharedPreferences file, read through static getters and written
 * through a typed put. init must run once with the Application before any other call, because
 * every getter and put reads the static prefs field, which stays null until then.
 */
package garralin.tdtlibrary.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;

	public static boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defaultResult) {
		return prefs.getBoolean(key, defaultResult);
	}

	public static int getInt(String key) {
		return prefs.getInt(key, -1);
	}

	public static String getStr(String key) {
		return prefs.getString(key, null);
	}

	public static void init(Application application) {
		prefs = application.getSharedPreferences("JiLinApp",
                Context.MODE_PRIVATE);
	}

	/**
	 * Only Boolean, String and Integer values are written. Any other type is skipped but commit
	 * still runs, and a null value throws on getClass.
	 */
	public static void put(String key, Object value) {
		editor = prefs.edit();
		if (value.getClass() == Boolean.class) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value.getClass() == String.class) {
			editor.putString(key, (String) value);
		} else if (value.getClass() == Integer.class) {
			editor.putInt(key, (Integer) value);
		}

		editor.commit();
	}
}
