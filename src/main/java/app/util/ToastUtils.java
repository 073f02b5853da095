/*
 * Shows toasts from static, process-wide settings: gravity, offsets, text colour, background and
 * an optional custom view. Every show cancels the previous toast first, so at most one toast from
 * this class is on screen. It then builds either a custom-view toast or a system text toast and
 * applies the shared styling. Settings persist across calls, so a showCenter method leaves later
 * toasts centered as well.
 */
package app.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class ToastUtils {

	private static int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
	private static int xOffset;
	private static int yOffset;
	// 0x12000000 means "not set" for both colors
	private static int backgroundColor = 0x12000000;
	/**
	 * -1 means no background resource; when set, it takes precedence over backgroundColor.
	 */
	private static int backgroundResId = -1;
	private static int textColor = 0x12000000;
	/**
	 * Held weakly so the view can be garbage-collected; once it is, toasts fall back to the system
	 * text layout.
	 */
	private static WeakReference<View> viewRef;
	private static Toast toast;

	public static void cancelToast() {
		if (ToastUtils.toast != null) {
			ToastUtils.toast.cancel();
			ToastUtils.toast = null;
		}
	}


	public static void setGravity(Context context, int gravity, int xOffset,
			int yOffset) {
		ToastUtils.gravity = gravity;
		ToastUtils.xOffset = xOffset;
		ToastUtils.yOffset = yOffset;
	}

	private static void showResToast(Context context, int resId, int duration) {
		// getText returns styled text, but toString drops any spans, so only the plain string is
		// shown.
		showToast(
				context,
				context.getResources().getText(resId)
						.toString(),duration);
	}

	private static void showToast(Context context, CharSequence text,
			int duration) {
		// Cancelling comes before the null check, so a call with a null context still removes the
		// current toast.
		ToastUtils.cancelToast();
		if (context == null) {
			return;
		}
		boolean isSystemToast = true;
		if (ToastUtils.viewRef != null) {
			View view = ToastUtils.viewRef.get();
			if (view != null) {
				ToastUtils.toast = new Toast(context.getApplicationContext());
				ToastUtils.toast.setView(view);
				ToastUtils.toast.setDuration(duration);
				isSystemToast = false;
			}
		}
		if (isSystemToast) {
			if (ToastUtils.textColor != 0x12000000) {
				SpannableString ss = new SpannableString(text);
				ss.setSpan(new ForegroundColorSpan(ToastUtils.textColor), 0,
						ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ToastUtils.toast = Toast.makeText(context.getApplicationContext(),
						ss, duration);
			} else {
				ToastUtils.toast = Toast.makeText(context.getApplicationContext(),
						text, duration);
			}
		}
		View toastView = ToastUtils.toast.getView();
		if (ToastUtils.backgroundResId != -1) {
			toastView.setBackgroundResource(ToastUtils.backgroundResId);
		} else if (ToastUtils.backgroundColor != 0x12000000) {
			toastView.setBackgroundColor(ToastUtils.backgroundColor);
		}
		// A yOffset of 0 is replaced by 64 dp rounded to pixels and stored, so the new value
		// sticks for later calls. At density 2.0, 64 × 2 + 0.5 = 128.5 truncates to 128 px. This
		// also replaces the 0 that the showCenter methods set through setGravity.
		if (ToastUtils.yOffset == 0) {
			ToastUtils.yOffset = (int) (64 * context.getResources().getDisplayMetrics().density + 0.5);
		}
		ToastUtils.toast.setGravity(ToastUtils.gravity, ToastUtils.xOffset,
				ToastUtils.yOffset);
		ToastUtils.toast.show();
	}

	public static void showShortRes(Context context, int resId) {
		ToastUtils.showResToast(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, CharSequence text) {
		ToastUtils.showToast(context, text, Toast.LENGTH_LONG);
	}

	public static void showCenterLong(Context context, CharSequence text) {
		ToastUtils.setGravity(context, Gravity.CENTER, 0, 0);
		ToastUtils.showToast(context, text, Toast.LENGTH_LONG);
	}




	public static void showLongRes(Context context, int resId) {
		ToastUtils.showResToast(context, resId, Toast.LENGTH_LONG);
	}

	public static void showShort(Context context, CharSequence text) {
		ToastUtils.showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showCenterShort(Context context, CharSequence text) {
		ToastUtils.setGravity(context, Gravity.CENTER, 0, 0);
		ToastUtils.showToast(context, text, Toast.LENGTH_SHORT);
	}
}
