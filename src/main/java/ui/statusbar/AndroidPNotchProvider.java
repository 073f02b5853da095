package ui.statusbar;

import android.content.Context;

/**
 * Android P and later: a notch lies within the status bar, so its height is the status bar's.
 */
public class AndroidPNotchProvider implements NotchProvider {
	@Override
	public int getNotchHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
