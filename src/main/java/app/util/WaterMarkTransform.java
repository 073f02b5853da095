/*
 * Applies a text watermark as a Glide bitmap transformation. On each transform the text size is
 * converted from sp to pixels and, when scaling is on, adjusted to the picture through
 * BitmapWatermark. equals, hashCode and the disk cache key all use the text, the size and the
 * scaling flag, so differing watermarks are cached apart.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that writes the watermark text on a loaded photo (see BitmapWatermark):
 * scaled to the photo when scaleToPicture is set, else at the text size given in sp.
 */
public class WaterMarkTransform extends BitmapTransformation {

    private final Context context;
    private final boolean scaleToPicture;
    private final String text;
    private float textSizeSp = 14f;

    public WaterMarkTransform(Context context, boolean scaleToPicture, String text) {
        // Holds the application context when there is one, so a retained transformation does not
        // keep a screen's context alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.scaleToPicture = scaleToPicture;
        // Null text becomes "", so equals, hashCode and the cache key never meet null.
        this.text = text == null ? "" : text;
    }

    /**
     * The size takes part in equality and the cache key, so set it before handing the transform to
     * Glide.
     */
    public void setTextSize(float textSizeSp) {
        this.textSizeSp = textSizeSp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Example: at a scaled density of 2, 14sp gives 28px; with scaling and a factor of 100,
        // that becomes 28*100/50 = 56px, and integer division truncates.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.getResources().getDisplayMetrics());
        if (scaleToPicture) {
            // computeScaleFactor gives 50 for a 1920x1080 picture
            px = Math.max(1, px * BitmapWatermark.computeScaleFactor(toTransform) / 50);
        }
        return BitmapWatermark.addWatermark(context, toTransform, text, px);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WaterMarkTransform)) {
            return false;
        }
        WaterMarkTransform other = (WaterMarkTransform) o;
        return other.scaleToPicture == scaleToPicture && other.text.equals(text) && other.textSizeSp == textSizeSp;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal transforms hash alike.
        return (text + textSizeSp + scaleToPicture).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class name prefix keeps this key apart from other transformations built from similar
        // values.
        messageDigest.update(("WaterMarkTransform" + text + textSizeSp + scaleToPicture).getBytes(StandardCharsets.UTF_8));
    }
}
