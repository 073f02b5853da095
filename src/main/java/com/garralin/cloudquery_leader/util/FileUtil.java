/*
 * File and directory helpers on java.io: existence, size, reading and writing bytes, copying,
 * deletion, free space, MD5 and EXIF logging. Every copy method ends in the private copyFile(File,
 * File, Handler, StringBuffer), which creates the target's parent, streams in 64 KB blocks and,
 * when a Handler is given, posts MSG_COPY_PROGRESS for each block. copyDir recurses through the
 * directory tree with the same handler and error buffer. setError replaces the buffer's content,
 * so a caller's buffer holds only the latest reason.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 文件与目录操作。出错时返回false（或0、null），带StringBuffer参数的方法把原因写入其中。
 */
public class FileUtil {

    private static final String TAG = "FileUtil";
    /** copyFile/copyDir 复制进度：msg.obj 为本次复制的字节数（Integer） */
    public static final int MSG_COPY_PROGRESS = 99;

    /** 外部存储根目录 */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean mkDirs(String dir) {
        File file = new File(dir);
        // Checks isDirectory first so that an existing directory counts as success, since mkdirs
        // returns false when nothing needed creating; a regular file at that path gives false.
        return file.isDirectory() || file.mkdirs();
    }

    /** 路径中的文件名 */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getName();
    }

    /** 文件大小（字节），不存在时为0 */
    public static long getFileSize(String path) throws IOException {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        // A path that names a directory throws, unlike a missing path, which gives 0.
        if (!file.isFile()) {
            throw new IOException("不是文件：" + path);
        }
        return file.length();
    }

    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        // listFiles gives null for a directory that cannot be listed, which then adds 0 to the
        // total.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getDirSize(f);
            }
        }
        return size;
    }

    public static byte[] getFileBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            // A single read may return fewer bytes than asked for, so reading repeats until the
            // buffer is full or the stream ends (n < 0).
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            Log.e(TAG, "getFileBytes " + path + ": " + e);
            return null;
        }
    }

    /** 把字节写成文件 destPath/fileName */
    public static boolean getFile(byte[] data, String destPath, String fileName, StringBuffer error) {
        // If the directory cannot be made, the FileOutputStream below throws, and the method
        // returns false with the reason.
        mkDirs(destPath);
        try (OutputStream out = new FileOutputStream(new File(destPath, fileName))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            setError(error, "写文件失败：" + e.getMessage());
            return false;
        }
    }

    public static boolean writeStrToFile(String str, String dir, String fileName) {
        // Passes no error buffer, so only false reaches the caller and the reason is dropped.
        return getFile(str.getBytes(StandardCharsets.UTF_8), dir, fileName, null);
    }

    /** 在应用的图片目录中新建一个文件 */
    public static File createFile(Context context, String fileName) {
        // getExternalFilesDir gives null when external storage is unavailable; the app's internal
        // files directory is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, fileName);
    }

    public static boolean copyFile(String srcPath, String destPath) {
        return copyFile(new File(srcPath), new File(destPath), null, null);
    }

    public static boolean copyFile(File src, File dest) {
        return copyFile(src, dest, null, null);
    }

    /** 复制 srcDir/srcName 到 destDir/destName，目标目录不存在时创建 */
    public static boolean copyFile(String srcDir, String srcName, String destDir, String destName, Handler handler,
                                   StringBuffer error) {
        mkDirs(destDir);
        return copyFile(new File(srcDir, srcName), new File(destDir, destName), handler, error);
    }

    /** 递归复制目录 */
    public static boolean copyDir(String srcDir, String destDir, Handler handler, StringBuffer error) {
        File src = new File(srcDir);
        // listFiles is null when srcDir is missing or is not a directory, and both cases are
        // reported as a missing directory.
        File[] files = src.listFiles();
        if (files == null) {
            setError(error, "目录不存在：" + srcDir);
            return false;
        }
        mkDirs(destDir);
        for (File f : files) {
            // Stops at the first failure, and files already copied stay in place.
            boolean ok = f.isDirectory()
                    ? copyDir(f.getPath(), destDir + File.separator + f.getName(), handler, error)
                    : copyFile(srcDir, f.getName(), destDir, f.getName(), handler, error);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean copyFile(File src, File dest, Handler handler, StringBuffer error) {
        if (!src.isFile()) {
            setError(error, "文件不存在：" + src.getPath());
            return false;
        }
        // Creating the parents here lets the two-File overloads copy into directories that do not
        // exist yet.
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                if (handler != null) {
                    // Each message carries one block's byte count, so a receiver that sums msg.obj
                    // gets the file size; a 153600-byte file read in full blocks posts 65536,
                    // 65536 and 22528.
                    handler.sendMessage(handler.obtainMessage(MSG_COPY_PROGRESS, n));
                }
            }
            return true;
        } catch (IOException e) {
            setError(error, "复制文件失败：" + e.getMessage());
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // Deletes regular files only; a directory or a missing path gives false, and directories
        // go through deleteAllFilesOfDir.
        return file != null && file.isFile() && file.delete();
    }

    /**
     * 删除目录下的所有文件和子目录
     * @param deleteSelf 是否连同该目录一起删除
     */
    public static void deleteAllFilesOfDir(String path, boolean deleteSelf) {
        deleteAllFilesOfDir(new File(path), deleteSelf);
    }

    public static void deleteAllFilesOfDir(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Subdirectories are always removed with their content; deleteSelf governs
                    // only the top directory.
                    deleteAllFilesOfDir(f, true);
                } else {
                    f.delete();
                }
            }
        }
        // When dir is a plain file, listFiles is null and the file itself is deleted whatever
        // deleteSelf says.
        if (deleteSelf || dir.isFile()) {
            dir.delete();
        }
    }

    /** 外部存储剩余空间（字节） */
    public static long getExtStorageFreeSize() {
        return getAvailableBytes(Environment.getExternalStorageDirectory());
    }

    public static long getSDAvailableSize() {
        return getExtStorageFreeSize();
    }

    /** 内部存储剩余空间（字节） */
    public static long getRomAvailableSize() {
        return getAvailableBytes(Environment.getDataDirectory());
    }

    private static long getAvailableBytes(File dir) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot read, and
            // File.getUsableSpace is used instead.
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return dir.getUsableSpace();
        }
    }

    /** MD5（十六进制小写） */
    public static String getMD5Three(String path) {
        // The whole file is read into memory before hashing, and a missing or unreadable file
        // gives null.
        byte[] data = getFileBytes(path);
        if (data == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, and %02x pads it to two
                // digits: byte -1 gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** 在日志中输出图片的拍摄信息 */
    public static void printExif(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // getAttribute returns null for tags the image lacks, so those show as "null" in the
            // log.
            Log.i(TAG, path + " time=" + exif.getAttribute(ExifInterface.TAG_DATETIME)
                    + " lat=" + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
                    + " lon=" + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
                    + " orientation=" + exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        } catch (IOException e) {
            Log.e(TAG, "printExif " + path + ": " + e);
        }
    }

    private static void setError(StringBuffer error, String msg) {
        if (error != null) {
            error.setLength(0);
            error.append(msg);
        }
    }
}
