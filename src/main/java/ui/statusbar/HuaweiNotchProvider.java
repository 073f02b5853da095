/*
 * Reads a two-element size array from the platform class HwNotchSizeUtil through reflection and
 * reports its smaller element as the notch height. Any lookup failure leaves the default array {0,
 * 0}, which gives 0.
 */
package ui.statusbar;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class HuaweiNotchProvider implements NotchProvider {

	private int[] getNotchSize(Context context) {
		int ret[] = new int[]{0, 0};
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) get.invoke(HwNotchSizeUtil);
		} catch (Exception e) {
			Log.e("test", "getNotchSize Exception");
		}
		return ret;
	}

	@Override
	public int getNotchHeight(Context context) {
		int[] nothSize = getNotchSize(context);
		int width = nothSize[0];
		int height = nothSize[1];
		// For {200, 80} this returns 80.
		return width > height ? height : width;
	}
}
