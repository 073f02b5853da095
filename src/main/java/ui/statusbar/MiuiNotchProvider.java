package ui.statusbar;

import android.content.Context;

/**
 * MIUI gives the notch height as the system dimension notch_height; without it the status bar
 * height is used.
 */
public class MiuiNotchProvider implements NotchProvider {
	@Override
	public int getNotchHeight(Context context) {
		int resId = context.getResources().getIdentifier("notch_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return new AndroidPNotchProvider().getNotchHeight(context);
	}
}
