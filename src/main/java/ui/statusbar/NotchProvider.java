/*
 * The contract for notch-height sources, which StatusBarUtils chooses per device.
 */
package ui.statusbar;

import android.content.Context;

public interface NotchProvider {
	public int getNotchHeight(Context context);
}
