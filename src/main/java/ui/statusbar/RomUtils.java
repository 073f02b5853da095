/*
 * Names the device's ROM family from system properties and probes that family's own notch API.
 * isRom runs the property probes only on its first call and keeps the result in static fields, so
 * later calls just compare strings. Each isXxxNotch method checks the ROM before its probe, so a
 * vendor probe runs only on the matching ROM. Every has-probe turns a failure into false.
 */
package ui.statusbar;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class RomUtils {

	/* 识别出的 ROM 名称：MIUI、EMUI、OPPO、VIVO 或 Build.MANUFACTURER.toUpperCase 的值 */
	private static String romName;
	/**
	 * This is set as a side effect of isRom. After the manufacturer fallback it holds the last,
	 * empty probe result.
	 */
	private static String romVersion;

	/**
	 * The probes run in a fixed order and the first non-empty property wins, so a device reporting
	 * both the MIUI and EMUI properties is named "MIUI". The comparison is case-sensitive, so pass
	 * the uppercase names.
	 */
	public static boolean isRom(String rom) {
		if (romName != null) {  // 减少调用 getSystemProperty 获取属性的次数
			return romName.equals(rom);
		}
		romVersion = getSystemProperty("ro.miui.ui.version.name");
		if (!TextUtils.isEmpty(romVersion)) {
			romName = "MIUI";
			return romName.equals(rom);
		}
		romVersion = getSystemProperty("ro.build.version.emui");
		if (!TextUtils.isEmpty(romVersion)) {
			romName = "EMUI";
			return romName.equals(rom);
		}
		romVersion = getSystemProperty("ro.build.version.opporom");
		if (!TextUtils.isEmpty(romVersion)) {
			romName = "OPPO";
			return romName.equals(rom);
		}
		romVersion = getSystemProperty("ro.vivo.os.version");
		if (!TextUtils.isEmpty(romVersion)) {
			romName = "VIVO";
			return romName.equals(rom);
		}
		// When no probed property is set, the manufacturer is used: for example, "acme" becomes
		// "ACME".
		romName = Build.MANUFACTURER.toUpperCase();
		return romName.equals(rom);
	}

	/**
	 * Runs the getprop command and returns the first line of its output, or null if the command
	 * cannot be run or read. isRom tests the result with TextUtils.isEmpty, which treats null and
	 * an empty line alike.
	 */
	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader reader = null;
		try {
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = reader.readLine();
			reader.close();
			return line;
		} catch (IOException ex) {
			Log.e("Rom", "Unable to read prop " + propName, ex);
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Calls HwNotchSizeUtil.hasNotchInScreen through reflection. It returns false when the class,
	 * the method or the call fails.
	 */
	private static boolean hasHuaweiNotch(Context context) {
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (boolean) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("test", "hasNotchInScreen ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("test", "hasNotchInScreen NoSuchMethodException");
		} catch (Exception e) {
			Log.e("test", "hasNotchInScreen Exception");
		} finally {
			return ret;
		}
	}

	/**
	 * Reads the integer property ro.miui.notch through the hidden SystemProperties.getInt, with a
	 * default of 0. Only a value of exactly 1 counts as a notch.
	 */
	private static boolean hasMiuiNotch(Context context) {
		int notch = 0;
		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("getInt", String.class, int.class);
			notch = (int) get.invoke(c, "ro.miui.notch", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notch == 1;
	}

	/**
	 * 判断 OPPO 是否存在水滴屏或者刘海屏
	 */
	public static boolean hasOppoNotch(Context context) {
		try {
			return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 判断 VIVO 是否存在刘海屏
	 */
	public static boolean hasVivoNotch(Context context) {
		// Any failure of the reflective FtFeature lookup or call leaves the answer false.
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class FtFeature = cl.loadClass("com.util.FtFeature");
			Method get = FtFeature.getMethod("isFeatureSupport", int.class);
			ret = (boolean) get.invoke(FtFeature, 0x00000020); //0x00000020:是否有刘海
		} catch (Exception e) {
			Log.e("test", "hasNotchInScreen Exception");
		}
		return ret;
	}

	/**
	 * 华为刘海屏
	 */
	public static boolean isHuaweiNotch(Context context) {
		return isRom("EMUI") && hasHuaweiNotch(context);
	}

	/**
	 * 小米刘海屏
	 */
	public static boolean isMiuiNotch(Context context) {
		// The SDK check is also needed here, although createNotchProvider already returns early on
		// P and later.
		return isRom("MIUI") && hasMiuiNotch(context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
	}

	/**
	 * OPPO刘海屏
	 * OPPO刘海屏的高度为80px
	 */
	public static boolean isOppoNotch(Context context) {
		return isRom("OPPO") && hasOppoNotch(context);
	}

	/**
	 * VIVO刘海屏
	 * VIVO刘海屏的高度为：27dp
	 */
	public static boolean isVivoNotch(Context context) {
		return isRom("VIVO") && hasVivoNotch(context);
	}


}
