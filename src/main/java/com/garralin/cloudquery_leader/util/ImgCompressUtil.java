package com.garralin.cloudquery_leader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Image compression for photos before they are stored or sent.
 */
public class ImgCompressUtil {

    /** the longest side a compressed picture keeps */
    private static final int MAX_SIDE = 1280;

    /**
     * Writes srcPath to destPath as a JPEG of the given quality, scaled down so that its longest
     * side is at most 1280 px. Returns false when the source cannot be read or the file written.
     */
    public static boolean compressImage(String srcPath, String destPath, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (side / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, bitmap.getWidth() * MAX_SIDE / longest),
                    Math.max(1, bitmap.getHeight() * MAX_SIDE / longest), true);
        }
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        return qualityCompress(bitmap, dest, quality);
    }

    /** Writes the bitmap to file as a JPEG of the given quality. */
    public static boolean qualityCompress(Bitmap bitmap, File file, int quality) {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            return false;
        }
    }
}
