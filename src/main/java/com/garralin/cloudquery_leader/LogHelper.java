/*
 * Wraps android.util.Log error and info calls behind one gate, isLoggable, so each public method
 * writes to the system log only while the static enabled flag is set.
 */
package com.garralin.cloudquery_leader;

import android.util.Log;

public class LogHelper
{
	private static String logTag = "garralin";
	private static String[] allowedTags = new String[]
	{ "garralin" };
	private static int minLevel = Log.INFO;
	/**
	 * Starts false as a static boolean default, so nothing is logged until a caller sets it true.
	 */
	public static boolean enabled;

	private static boolean isLoggable(String tag, int level)
	{
		// 遍历允许的标签，匹配结果不影响返回值
		if (allowedTags.length > 1)
		{
			for (int i = 0; i < allowedTags.length; i++)
				if (allowedTags[i].equals(tag))
					break;
		}

		// A null tag throws NullPointerException here, before enabled is read, so tags must be
		// non-null even while logging is off.
		tag.contains(logTag);

		// 是否输出只由全局开关决定
		return enabled;
	}

	public static void error(String tag, String message)
	{
		if (isLoggable(tag, Log.ERROR))
			Log.e(tag, message);
	}

	public static void errorWithCause(String tag, String message,
			Throwable cause)
	{
		if (isLoggable(tag, Log.ERROR))
			Log.e(tag, message, cause);
	}

	public static void info(String tag, String message)
	{
		if (isLoggable(tag, Log.INFO))
			Log.i(tag, message);
	}

	public static void infoWithCause(String tag, String message, Throwable cause)
	{
		if (isLoggable(tag, Log.INFO))
			Log.i(tag, message, cause);
	}
}
