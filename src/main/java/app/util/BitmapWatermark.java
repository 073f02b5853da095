/*
 * Stamps images with text and encodes them as JPEG. addWatermark first draws two right-aligned
 * text lines over half-transparent boxes in the bottom-right corner of a copy of the bitmap. It
 * then lays a faint, rotated, tiled text read from preferences over a fresh ARGB_8888 bitmap.
 * watermarkToJpegBytes chains that with bitmapToJpegBytes, which recycles the bitmap it encodes,
 * while saveCompressedBitmap lowers JPEG quality step by step toward a size limit before writing a
 * file. computeScaleFactor derives a size value from how the image compares with 1920x1080.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.mitavan.zxjg.common.base.ActivityTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 位图水印与压缩工具。
 */
public class BitmapWatermark {

    /**
     * Parent directories are created first. Any exception while writing is swallowed and yields
     * false, so true means the bytes reached the file.
     */
    public static boolean saveCompressedBitmap(File toFile, Bitmap bitmap, int limitKB) {
        File parent = toFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        Bitmap.CompressFormat jpeg = Bitmap.CompressFormat.JPEG;
        final int MAX_QUALITY = 100;
        int currentQuality = MAX_QUALITY;
        bitmap.compress(jpeg, currentQuality, boas);
        Log.d("BitmapUtils", "compressBitmapToFileShrink before shrink file size:" + boas.toByteArray().length);
        // The size in KB uses integer division, so 1023 bytes counts as 0 KB.
        while (boas.toByteArray().length / 1024 > limitKB) {
            boas.reset();
            currentQuality -= 3;
            bitmap.compress(jpeg, currentQuality, boas);
            Log.d("BitmapUtils", "compressBitmapToFileShrink compress file size:" + boas.toByteArray().length + " compressPercent:" + currentQuality);
            // Quality goes 100, 97, ..., 82, 79 and the loop stops right after the pass at 79, so
            // the written file can still be larger than limitKB.
            if (currentQuality < (MAX_QUALITY * 0.8)) {
                // 图片质量不能压缩太多
                break;
            }
        }
        Log.d("BitmapUtils", "compressBitmapToFileShrink file size:" + boas.toByteArray().length);
        try (FileOutputStream fos = new FileOutputStream(toFile)) {
            fos.write(boas.toByteArray());
            fos.flush();
            return true;
        } catch (Exception e) {
        }
        // 写入失败时返回 false
        return false;
    }

    /**
     * Expects gLatLng to hold at least four comma-separated fields. Fields 0-1 form the upper line
     * and fields 2-3 the lower line; extra fields are dropped, and fewer than four throw
     * ArrayIndexOutOfBoundsException. Drawing happens on a mutable copy, so the input bitmap is
     * not changed.
     */
    private static Bitmap drawWatermark(Bitmap bitmap, String gLatLng, TextPaint textPaint, int textSizePX) {
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(0x80, 0x00, 0x00, 0x00));
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        // getConfig can return null, so ARGB_8888 is used to give copy a concrete config.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        Rect textRect = new Rect();
        textPaint.getTextBounds(gLatLng, 0, gLatLng.length(), textRect);
        String[] lines = gLatLng.split(",");
        String line0 = lines[0] + "," + lines[1];
        String line1 = lines[2] + "," + lines[3];
        float xTextWatermarkLine = textPaint.measureText(line0.trim());
        float xTextLatLng = textPaint.measureText(line1.trim());
        textPaint.ascent();
        textPaint.descent();

        // Both lines end textSizePX from the right edge, with baselines one and two text sizes
        // above the bottom: for a 1000 px tall image at 40 px they are 960 and 920.
        float xWatermarkLine = bitmap.getWidth() - xTextWatermarkLine - textSizePX;
        float xLatLng = bitmap.getWidth() - xTextLatLng - textSizePX;
        float yWatermarkLine = bitmap.getHeight() - textSizePX * 2;
        float yLatLng = bitmap.getHeight() - textSizePX;
        // 水印背景（半透明）
        canvas.drawRect(xWatermarkLine, yWatermarkLine + 5, xWatermarkLine + xTextWatermarkLine, -textSizePX + 5 + yWatermarkLine, paint);
        canvas.drawRect(xLatLng, yLatLng + 5, xLatLng + xTextLatLng, -textSizePX + 5 + yLatLng, paint);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(line0, xWatermarkLine, yWatermarkLine, textPaint);
        canvas.drawText(line1, xLatLng, yLatLng, textPaint);
        return bitmap;
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap, then writes white text at alpha 50 on a canvas
     * rotated 45 degrees about the top center; save and restore confine the rotation to the
     * tiling.
     */
    public static Bitmap tileTextWatermark(Bitmap bitmap, String strWaterMark, int textSizePX) {
        int w = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        cv.drawBitmap(bitmap, 0, 0, null);
        cv.save();
        cv.rotate(45, w / 2, 0);
        // 创建画笔
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(Typeface.DEFAULT);
        p.setColor(Color.argb(50, 255, 255, 255)); // 半透明
        p.setTextSize(textSizePX);
        p.setDither(true);
        p.setFilterBitmap(true);
        Rect rect = new Rect();
        p.getTextBounds(strWaterMark, 0, strWaterMark.length(), rect);
        // The counts come from integer division before ceil, e.g. 1080 px wide with 200 px wide
        // text gives 1080/400 = 2 columns.
        int w_count = (int) Math.ceil(w / (rect.width() * 2));
        int h_count = (int) Math.ceil(height / (rect.height() * 2));
        for (int i = 0; i < w_count; i++) {
            for (int j = 0; j < h_count; j++) {
                // Each position steps by twice the text width plus half a width, then is scaled by
                // 1.4, e.g. i = 1 with a 200 px width gives (400 + 100) * 1.4 = 700.
                int left = (int) ((i * rect.width() * 2 + rect.width() / 2) * 1.4);
                int top = (int) ((j * rect.width() * 2 + rect.width() / 2) * 1.4);
                cv.drawText(strWaterMark, left, top, p);
            }
        }
        cv.restore();
        return bmp;
    }

    /**
     * 给图片右下角添加文字水印，并平铺背景水印
     */
    public static Bitmap addWatermark(Context activity, Bitmap bitmap, String watermarkText, int textSizePX) {
        TextPaint gLatLngPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        gLatLngPaint.setColor(Color.WHITE);
        gLatLngPaint.setTypeface(Typeface.DEFAULT);
        gLatLngPaint.setTextSize(textSizePX);
        gLatLngPaint.setTextAlign(Paint.Align.LEFT);
        // The corner text comes from the caller, while the tiled text comes from preferences
        // through getWatermarkText.
        Bitmap bitmapWatermark = drawWatermark(bitmap, watermarkText, gLatLngPaint, textSizePX);
        bitmapWatermark = tileTextWatermark(bitmapWatermark, getWatermarkText(), textSizePX);
        return bitmapWatermark;
    }

    /**
     * Compares the image with 1920x1080 in its own orientation, takes the smaller axis ratio with
     * a floor of 0.5 and returns it times 50, rounded. For 4000x3000, min(2.083, 2.778) gives 104.
     * For 800x600, 0.417 is raised to 0.5, which gives 25, so the result is at least 25.
     */
    public static int computeScaleFactor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float widthScale;
        float heightScale;
        if (width > height) {
            widthScale = width / 1920.0f;
            heightScale = height / 1080.0f;
        } else {
            widthScale = width / 1080.0f;
            heightScale = height / 1920.0f;
        }
        float result = Math.min(widthScale, heightScale);
        return Math.round((result < 0.5f ? 0.5f : result) * 50.0f);
    }

    private static String getWatermarkText() {
        // An empty or null BG_WATERMARK preference falls back to the fixed default text.
        String watermarkText = PrefsUtils.getDefaultString(ActivityTracker.appContext, "BG_WATERMARK");
        if (TextUtils.isEmpty(watermarkText)) {
            watermarkText = "国土调查云";
        }
        return watermarkText;
    }

    /**
     * quality is a fraction scaled to 0-100 and truncated, e.g. 0.855 gives 85. The bitmap is
     * recycled after encoding, so callers must not draw it again; any exception returns null.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap, float quality) {
        byte[] bitmapJpegBytes;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (quality * 100), baos);
            bitmapJpegBytes = baos.toByteArray();
            baos.close();
            bitmap.recycle();
        } catch (Exception e) {
            bitmapJpegBytes = null;
        }
        return bitmapJpegBytes;
    }

    /**
     * The bitmap recycled here is the newly built watermarked one, so the caller's bitmap stays
     * usable.
     */
    public static byte[] watermarkToJpegBytes(Context activity, Bitmap bitmap, String watermarkText, int textSizePX, float quality) {
        bitmap = BitmapWatermark.addWatermark(activity, bitmap, watermarkText, textSizePX);
        if (null == bitmap)
            return null;
        return bitmapToJpegBytes(bitmap, quality);
    }

}
