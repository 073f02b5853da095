/*
 * Configures the window's status bar: translucent or transparent modes, a solid color, and dark or
 * light icon text. It also provides a notch-based height used as top padding. The height comes
 * from a NotchProvider chosen by API level and ROM, and is stored under the "STATUS_BAR" key after
 * it is first computed. Icon darkness is switched with a system UI visibility flag on M and later,
 * and with a reflective window flag on MIUI ROMs below M.
 */
package ui.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import app.util.PrefsUtils;
import app.res.BarColors;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

	private static final int defaultBarColor = BarColors.statusBar;
	private static boolean enabled = true;

	/**
	 * On P and later every ROM check is skipped. Below P the vendor checks run in this order and
	 * the first match wins. With no match, it also falls back to AndroidPNotchProvider.
	 */
	private static NotchProvider createNotchProvider(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return new AndroidPNotchProvider();
		}
		if (RomUtils.isHuaweiNotch(context)) {
			return new HuaweiNotchProvider();
		}
		if (RomUtils.isOppoNotch(context)) {
			return new DefaultNotchProvider();
		}
		if (RomUtils.isVivoNotch(context)) {
			return new VivoNotchProvider();
		}
		if (RomUtils.isMiuiNotch(context)) {
			return new MiuiNotchProvider();
		}
		return new AndroidPNotchProvider();
	}

	/**
	 * 获取不同手机刘海的高度，结果缓存在 "STATUS_BAR" 中
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = PrefsUtils.getDefaultInt(context, "STATUS_BAR");
		// Only a positive stored value is reused. A computed 0 is also stored but never served, so
		// the provider runs again on every call.
		if (statusBarHeight > 0) {
			return statusBarHeight;
		}
		NotchProvider notchProvider = createNotchProvider(context);
		int notchHeight = notchProvider.getNotchHeight(context);
		PrefsUtils.putDefault(context, "STATUS_BAR", notchHeight);
		return notchHeight;
	}

	private static boolean isLightColor(@ColorInt int color) {
		return ColorUtils.calculateLuminance(color) < 0.5;
	}

	public static void setTranslucentStatus(Window window,
	                                        boolean isImmersiveMode) {
		Context context = window.getContext();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		ViewGroup contentView = (ViewGroup) window.getDecorView();
		View child = contentView.findViewById(android.R.id.content);
		if (child != null) {
			// Top padding keeps the content below the translucent bar. Immersive mode sets it to 0
			// so content runs underneath.
			child.setPadding(0, isImmersiveMode ? 0 : getStatusBarHeight(context), 0, 0);
		}
	}

	public static void setStatusBarColor(Window window, @ColorInt int color) {
		// The status bar color only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
		// FLAG_TRANSLUCENT_STATUS cleared, so the flags are changed before the color is applied.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		View view = window.getDecorView();
		// The existing visibility bits are kept and one extra bit is OR-ed in.
		int uiOptions = view.getSystemUiVisibility();
		uiOptions |= 0x00000100;
		window.getDecorView().setSystemUiVisibility(uiOptions);
		window.setStatusBarColor(color);
		// A luminance of at least 0.5 gives dark icons: white (1.0) makes darkIcon true and black
		// (0.0) makes it false.
		boolean darkIcon = !isLightColor(color);
		setDarkStatusIcon(window, darkIcon);
	}

	private static void setMiuiDarkMode(Window window, boolean dark) {
		try {
			Class clazz = window.getClass();
			// Reads the flag value from the ROM's layout-params class and passes it as the mask to
			// setExtraFlags. Dark sets the bit and light clears it. Any failure is printed and
			// ignored.
			Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void setDarkStatusIcon(Window window, boolean darkIcon) {
		// On M and later only the one visibility bit is toggled. Below M, only a "MIUI" ROM takes
		// the reflective path; elsewhere nothing changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decorView = window.getDecorView();
			int visibility = decorView.getSystemUiVisibility();
			if (darkIcon) {
				visibility |= 0x00002000; //View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
			} else {
				visibility &= ~0x00002000; // ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decorView.setSystemUiVisibility(visibility);
		} else if (RomUtils.isRom("MIUI")) {
			setMiuiDarkMode(window, darkIcon);
		}
	}

	public static void setTransparentStatusBar(Window window) {
		int sdkVersion = Build.VERSION.SDK_INT;
		//绘制系统栏背景
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		View view = window.getDecorView();
		int visibility = view.getSystemUiVisibility();
		int option = 0x00000100 | 0x00000400;
		visibility = visibility | option;
		window.getDecorView().setSystemUiVisibility(visibility);
		// Blending transparent 0 with black at ratio 0.5 gives black with alpha 127. On M and
		// later this color is replaced right away with fully transparent.
		int color = ColorUtils.blendARGB(0, Color.BLACK, 0.5f);
		window.setStatusBarColor(color);
		if (sdkVersion >= Build.VERSION_CODES.M) {
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}



	/** Whether the activity's content view keeps clear of the status bar (false: it is drawn under it). */
	public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Only the first child of the content frame is changed. With no child, the call does
		// nothing.
		View root = content.getChildCount() > 0 ? content.getChildAt(0) : null;
		if (root != null) {
			root.setFitsSystemWindows(fitSystemWindows);
		}
	}

	/** Dark (true) or light status bar text; false where neither the platform nor the ROM can switch it. */
	public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
		// This guard matches the two branches of setDarkStatusIcon, so a return of true means one
		// of them ran.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !RomUtils.isRom("MIUI")) {
			return false;
		}
		setDarkStatusIcon(activity.getWindow(), dark);
		return true;
	}
}
