package com.mitavan.onemap.multimedia.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mitavan.onemap.multimedia.config.MultiMediaConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Compresses a captured photo to JPEG: an image larger than the HD size (4000x3000 either way round)
 * is decoded at the largest power-of-two step that keeps its longer side at or above that size's.
 */
public class CompressEngine {
    private static final int QUALITY = 90;

    public static byte[] compress(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            throw new IOException("no image data");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int limit = Math.max(MultiMediaConfig.HD_MAX_PIC_WIDTH, MultiMediaConfig.HD_MAX_PIC_HEIGHT);
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= limit) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
