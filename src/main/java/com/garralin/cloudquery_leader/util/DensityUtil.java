/*
 * Converts dp to pixels and reads the sizes of the screen, the system bars and views.
 * Navigation-bar detection compares the real display height from getRealMetrics with the height in
 * the resources' display metrics, which leaves the bar out. Bar heights come from the platform's
 * "android" dimen resources, looked up by name, and are 0 when the name is not found.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕可用高度（不含导航栏） */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 当前界面显示内容的高度 */
    public static int getShowScreenHeight(Context context) {
        if (context instanceof Activity) {
            View content = ((Activity) context).getWindow().getDecorView();
            // The decor view reports height 0 until its first layout, so the resource metrics
            // stand in until then.
            if (content.getHeight() > 0) {
                return content.getHeight();
            }
        }
        return getScreenHeight(context);
    }

    /** 屏幕物理高度（含导航栏） */
    public static int getRealHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return getScreenHeight(context);
        }
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static Point getScreenPixel(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimensionByName(context, "status_bar_height");
    }

    public static boolean hasNavBar(Context context) {
        // A real height above the usable height means the difference is taken by a navigation bar;
        // 2340 real against 2190 usable gives true.
        return getRealHeight(context) > getScreenHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return hasNavBar(context) ? getDimensionByName(context, "navigation_bar_height") : 0;
    }

    /** 控件高度；未布局时先测量 */
    public static int getViewHeight(View view) {
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        // UNSPECIFIED specs let the view report its natural size without the parent's limits, so
        // the result can differ from the height it gets once laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private static int getDimensionByName(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, which becomes 0 px here.
        int resId = context.getResources().getIdentifier(name, "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
