/*
 * Supplies a notch height that is a fixed 80 for every context.
 */
package ui.statusbar;

import android.content.Context;

public class DefaultNotchProvider implements NotchProvider {
	@Override
	public int getNotchHeight(Context context) {
		return 80;
	}
}
