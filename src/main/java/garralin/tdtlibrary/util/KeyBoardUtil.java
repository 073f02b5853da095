/*
 * Hides or shows the soft keyboard through the system InputMethodManager.
 */
package garralin.tdtlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtil
{
	public static void hideSoftInptAlways(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		View view = activity.getCurrentFocus();
		// The window token comes from the focused view, so with nothing focused the keyboard is
		// left as it is.
		if (view != null)
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	public static void showSoftInput(Context context,final View view)
	{
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(view, 0);
	}
}
