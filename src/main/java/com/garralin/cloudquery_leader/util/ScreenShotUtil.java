package com.garralin.cloudquery_leader.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Pictures of views, for sharing and saving.
 */
public class ScreenShotUtil {

    /** the view as drawn now, null while it has no size */
    public static Bitmap getViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** the whole content of a scroll view, scrolled-off parts included, on the given background */
    public static Bitmap getScrollViewBitmap(ScrollView scrollView, int bgColor) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        if (scrollView.getWidth() <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        ViewGroup content = scrollView;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            child.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** header with the whole scroll view content stacked under it */
    public static Bitmap getScrollViewBitmapWithMarge(Bitmap header, ScrollView scrollView, int bgColor) {
        return BitmapUtils.mergeBitmap_TB(header, getScrollViewBitmap(scrollView, bgColor), true);
    }

    /** Writes the bitmap as a PNG to path; false when there is none or it cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
