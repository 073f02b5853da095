package ui.statusbar;

import android.content.Context;

public class VivoNotchProvider implements NotchProvider {
	@Override
	public int getNotchHeight(Context context) {
		// 27 dp is converted to pixels and rounded. For example, density 3.0 gives 81.5, stored as
		// 81.
		return (int) (context.getResources().getDisplayMetrics().density * 27 + 0.5f);
	}
}
