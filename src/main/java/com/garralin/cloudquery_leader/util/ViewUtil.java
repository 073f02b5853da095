/*
 * Small view helpers. checkViewAdded tests whether a view is a direct child of a parent, and
 * saveView writes a view's drawing cache to a PNG file through savePic.
 */
package com.garralin.cloudquery_leader.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewUtil {
    /**
     * Compares by reference over direct children only. A deeper descendant, or a null parent or
     * view, gives false.
     */
    public static boolean checkViewAdded(ViewGroup parent, View view) {
        if (parent != null && view != null) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View childView = parent.getChildAt(i);
                if (childView == view) {
                    return true;
                }
            }
        }

        return false;
    }

    private static void savePic(Bitmap b, String strFileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            // PNG is lossless, so Bitmap.compress ignores the quality value 90 for this format.
            b.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * 保存当前View到图片
     *
     * @param strImgFileName 保存图片路径
     */
    public static void saveView(View view, String strImgFileName) {
        view.setDrawingCacheEnabled(false);

        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // The cached bitmap is passed on unchecked, and savePic calls compress on it directly, so
        // it must be non-null.
        savePic(bitmap, strImgFileName);
    }
}
