/*
 * Decodes, scales, rotates and saves Android bitmaps, converts between Base64 text and bytes, and
 * grabs video thumbnails. Large images are decoded in two passes. A bounds-only pass fills the
 * options' outWidth and outHeight, a sample size is derived from those, and a second pass decodes
 * the reduced bitmap. The save methods create the target folder when needed and return silently on
 * null arguments.
 */
package com.garralin.cloudquery_leader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    public static byte[] Base64toImageByte(String base64string) {

        byte[] bytes = Base64.decode(base64string.getBytes(), Base64.DEFAULT);
        return bytes;

    }

    public static String ImageBytetoBase64(byte[] b) {

        // Base64.DEFAULT wraps the output with a line break every 76 characters.
        String imgstring = new String(Base64.encode(b, Base64.DEFAULT ));
        return imgstring;

    }

    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only ever shrinks: an image within the requested size keeps inSampleSize 1. The ratio of
        // the shorter side is used, so that side ends near its target. For example, 4000x3000
        // requested at 1000x1000 gives ratios 3 and 4, and 3 is picked.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 取图片较短边对应的比率作为inSampleSize的值
            inSampleSize = width > height ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Fills a new ARGB_8888 bitmap of the given size with a single colour.
     */
    public static Bitmap createColorBitmap(int color, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }


    public static Bitmap decodeByteArray(byte[] data)  {

        if (data != null) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(data, 0, data.length, option);
            // Targets about 8*256*1024 = 2,097,152 pixels, and the square root spreads the scaling
            // over both sides. For example, 4000x3000 is 12,000,000 pixels: the root of the ratio
            // is about 2.39 and ceil gives 3, so about 1333x1000 is decoded. Images at or under
            // the target stay at 1.
            double sampleSize = Math.sqrt(((double) option.outWidth * 1.0 * option.outHeight) / (8.0 * 256 * 1024));
            if (sampleSize <= 1)
                sampleSize = 1;
            option.inSampleSize = (int) Math.ceil(sampleSize);
            option.inJustDecodeBounds = false;

            return BitmapFactory.decodeByteArray(data, 0, data.length, option);

        }
        else {
            return null;
        }
    }

    public static Bitmap decodeByteArrayByIs(byte[] data)  {

        if (data != null) {
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(is, null, option);
            // Uses the same pixel budget and sample size as decodeByteArray.
            double sampleSize = Math.sqrt(((double) option.outWidth * 1.0 * option.outHeight) / (8.0 * 256 * 1024));
            if (sampleSize <= 1)
                sampleSize = 1;
            option.inSampleSize = (int) Math.ceil(sampleSize);
            option.inJustDecodeBounds = false;

            // 读取尺寸时已消耗流，重新从头读取
            is.reset();
            return BitmapFactory.decodeStream(is, null, option);
        }
        else {
            return null;
        }
    }

    public static Bitmap getBitmap(String path){
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Full-size decode with no sampling, which returns null if the file cannot be decoded.
        option.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path,option);
    }

    public static Bitmap getThumbBitmap(String path, int width, int height) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call returns null and only fills the size fields.
            bitmap = BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }catch (Exception e) {
            LogUtils.e("haha", e.toString());
        }catch (Error e) {
            LogUtils.e("haha", e.toString());
        }

        return bitmap;
    }

    /**
     * 获取视频的缩略图
     *
     * @param videoPath 视频的路径
     * @return 视频缩略图，获取失败时返回 null
     */
    public static Bitmap getVideoThumbnail(String videoPath) {

        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            // The no-argument getFrameAtTime lets the retriever pick a representative frame.
            return media.getFrameAtTime();
        }  catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return null;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return null;
        }  finally {
            // release runs in finally on every path. Since it may throw, its failure is only
            // printed and never replaces the returned thumbnail.
            try {
                media.release();
            } catch (java.io.IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * 图片旋转
     *
     * @param mode
     *            旋转角度
     * @param bit
     *            原图片
     * @return 旋转后的图片
     */
    public static Bitmap rotateImageView(int mode, Bitmap bit) {
        if(bit != null) {
            Matrix m = new Matrix();
            // mode is an angle in degrees. filter=true smooths the rotated pixels, and an angle
            // that is not a right angle enlarges the output to fit the rotated bounds.
            m.postRotate(mode);
            return Bitmap
                    .createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m,
                            true);
        }
        else {
            return null;
        }
    }


    public static void saveBitmapFile(Bitmap bitmap, String outpath, String outfilename) throws IOException {

        if((bitmap == null || outpath == null || outfilename == null))
            return;

        File fileDir = new File(outpath);
        // mkdirs also creates any missing parent folders.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        File file = new File(fileDir, outfilename);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // Saved as JPEG at quality 100, so any alpha channel is dropped. The stream is closed
            // in finally even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }

    }

    public static void saveToSDCard(byte[] data, String outpath, String outfilename) throws IOException {
        if((data == null || outpath == null || outfilename == null))
            return;
        File fileDir = new File(outpath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        File file = new File(fileDir, outfilename);
        // An existing file with that name is overwritten.
        FileOutputStream outStream = new FileOutputStream(file);
        try {
            outStream.write(data);
        } finally {
            outStream.close();
        }
    }

    /**
     * Rotates by 90 degrees like rotateImageView(90, img), but img must not be null.
     */
    public static Bitmap toturn(Bitmap img) {

        Matrix m = new Matrix();
        m.postRotate(90);
        return Bitmap
                .createBitmap(img, 0, 0, img.getWidth(), img.getHeight(),
                        m, true);
    }
}
