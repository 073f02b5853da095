package com.garralin.cloudquery_leader.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/***
 * 对PopupWindow显示方法的封装：API 24及以上先将高度设为锚点下方的屏幕高度
 *
 */
public class PopupWindowUtil {

    /**
     * Each overload first measures the free space below the anchor: screen height in pixels minus
     * the bottom of the anchor's visible rectangle on screen. For example, a 1920 px screen with
     * the anchor ending at 300 gives 1620. That value is set as the popup height only on API 24
     * and later; on older versions the popup keeps its own height.
     */
    public static void showAsDropDown(PopupWindow popupWindow, View anchorView){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchorView.getGlobalVisibleRect(visibleFrame);
            int height = anchorView.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
        }
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Same height rule, then shows the popup with the given x and y offsets.
     */
    public static void showAsDropDown(PopupWindow popupWindow, View anchorView, int xoff, int yoff){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchorView.getGlobalVisibleRect(visibleFrame);
            int height = anchorView.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
        }
        popupWindow.showAsDropDown(anchorView, xoff, yoff);
    }

    /**
     * Same height rule, then passes the gravity on to the four-argument showAsDropDown.
     */
    public static void showAsDropDown(PopupWindow popupWindow, View anchorView, int xoff, int yoff, int gravity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchorView.getGlobalVisibleRect(visibleFrame);
            int height = anchorView.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
        }
        popupWindow.showAsDropDown(anchorView, xoff, yoff, gravity);
    }

    /**
     * The height comes from the root view's visible bottom, not an anchor's. The position comes
     * from gravity, x and y, in the order showAtLocation takes them.
     */
    public static void showAsLocation(PopupWindow popupWindow, View rootView, int x, int y, int gravity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            rootView.getGlobalVisibleRect(visibleFrame);
            int height = rootView.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
        }
        popupWindow.showAtLocation(rootView, gravity, x, y);
    }
}
