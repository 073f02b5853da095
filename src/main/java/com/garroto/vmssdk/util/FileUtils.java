/*
 * Builds paths under a tower folder in external storage, creating directories as needed, and
 * writes bitmaps there as JPEG files. The base folder is fixed once when the class loads, and
 * per-device subfolders are named by the puid argument.
 */
package com.garroto.vmssdk.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    // 外部存储路径
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";//保存到SD卡
    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/tower";
    private static final String SAVE_MP4_PATH = SAVE_PIC_PATH + "/tower";

    /**
     * Creates the puid folder but not the file, and returns a path named by the current time in
     * milliseconds, e.g. .../tower/abc/<millis>.mp4.
     */
    public static String createMP4File(String puid) {
        File file = new File(SAVE_MP4_PATH + "/" + puid);
        if (!file.exists()) {
            file.mkdirs();
        }
        String videoFileName = System.currentTimeMillis() + ".mp4";
        String videoFilePath = SAVE_MP4_PATH + "/" + puid + "/" + videoFileName;
        return videoFilePath;
    }

    public static String createSaveVideoPath(String puid) {
        File file = new File(SAVE_MP4_PATH + "/" + puid);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static void deleFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
    /**
     * 获取默认保存路径
     */
    public static String getDefaultSavePath(String childPath) {
        File file = new File(SAVE_REAL_PATH + childPath);
        if(!file.exists()){
            file.mkdirs();
        }
        return SAVE_REAL_PATH + childPath;
    }

    /**
     * 保存截图
     * @param bitmap 图片bitmap
     * @param fileName 文件名
     * @param childPath 子目录
     */
    public static String saveFile(Bitmap bitmap, String fileName, String childPath) throws IOException {

        String path = null;

        if (childPath == null) {
            path = SAVE_REAL_PATH;
        } else {
            path = SAVE_REAL_PATH + "/" + childPath;
        }

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        Log.d("file", "文件保存路径:" + path + "/" + fileName);
        File fi = new File(path, fileName);
        if (!fi.exists()) {
            fi.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fi));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }

        return fi.getAbsolutePath();
    }
}
