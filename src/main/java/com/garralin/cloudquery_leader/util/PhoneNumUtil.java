/*
 * Checks whether a string is 11 digits long and starts with 1.
 */
package com.garralin.cloudquery_leader.util;

import android.text.TextUtils;

public class PhoneNumUtil {
	public static boolean isMobileNO(String mobiles) {
		if(TextUtils.isEmpty(mobiles))
			return false;

		// matches() must cover the whole string, so longer strings or strings with spaces are
		// rejected.
		return mobiles.matches("[1]\\d{10}");
	}
}
