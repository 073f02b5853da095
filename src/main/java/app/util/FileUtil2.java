package app.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File and folder helpers of the task, gallery and H5 screens. The current directory (set when a
 * gallery opens) is where voice notes are recorded; the checks that need no context use the
 * application of the last context handed in.
 */
public class FileUtil2 {

    private static String currentDir;
    private static Context appContext;

    private static Context remember(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return context;
    }

    // ---- folders

    /** makes the folder (and its parents) when missing; true when it exists afterwards */
    public static boolean prepareDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean initDir(String path) {
        return prepareDir(path);
    }

    public static boolean createDir(String path) {
        return prepareDir(path);
    }

    public static boolean mkdirs(String path) {
        return prepareDir(path);
    }

    /** deletes what the folder holds and keeps the folder */
    public static boolean clearDir(String path) {
        File[] children = new File(path).listFiles();
        boolean ok = true;
        if (children != null) {
            for (File child : children) {
                ok &= child.isDirectory() ? deleteDirectory(child) : child.delete();
            }
        }
        return ok;
    }

    public static boolean cleanDirectory(String path) {
        return clearDir(path);
    }

    public static boolean clearDirectory(String path) {
        return clearDir(path);
    }

    /** deletes the folder with everything in it */
    public static boolean deleteDirectory(File dir) {
        if (!dir.exists()) {
            return false;
        }
        clearDir(dir.getPath());
        return dir.delete();
    }

    /** tells the media scanner about the files in a folder (or the file), so they show over USB */
    public static void scanFile(String path) {
        if (appContext == null) {
            return;
        }
        File file = new File(path);
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        if (files == null || files.length == 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(appContext, paths, null, null);
    }

    public static void setCurrentDir(String path) {
        currentDir = path;
    }

    /** the current directory when one is set, else the app's own record folder */
    public static String getRecordDirPath(Context context) {
        remember(context);
        if (currentDir != null) {
            prepareDir(currentDir);
            return currentDir;
        }
        File dir = new File(context.getFilesDir(), "record");
        prepareDir(dir.getPath());
        return dir.getAbsolutePath();
    }

    /** empties the app's cache folders */
    public static boolean clearCache(Context context) {
        if (context == null) {
            return false;
        }
        remember(context);
        boolean ok = clearDir(context.getCacheDir().getPath());
        if (context.getExternalCacheDir() != null) {
            ok &= clearDir(context.getExternalCacheDir().getPath());
        }
        return ok;
    }

    /** the files of a folder the filter accepts; null when the folder cannot be listed */
    public static List<File> listFilesMatching(String dirPath, FileFilter filter) {
        File[] files = new File(dirPath).listFiles(filter);
        return files == null ? null : new ArrayList<>(Arrays.asList(files));
    }

    public static long folderSize(String path) {
        File file = new File(path);
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child.getPath());
            }
        }
        return size;
    }

    // ---- files

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean pathExists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /** the file is there and is a plain file */
    public static boolean checkFile(File file) {
        return file != null && file.isFile();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    public static long fileSize(String path) {
        return new File(path).length();
    }

    public static long getLength(File file) {
        return file == null ? 0 : file.length();
    }

    public static long lastModified(File file) {
        return file.lastModified();
    }

    /** renames the file at path to the name (or path) to; false when that name is taken */
    public static boolean rename(String path, String to) {
        File from = new File(path);
        File dest = to.contains("/") ? new File(to) : new File(from.getParentFile(), to);
        return from.exists() && !dest.exists() && from.renameTo(dest);
    }

    public static String readText(File file) {
        return FileUtils2.readText(file);
    }

    public static String readContent(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean writeString(File file, String text) {
        if (file.getParentFile() != null) {
            prepareDir(file.getParentFile().getPath());
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String src, String dest) {
        File to = new File(dest);
        if (to.getParentFile() != null) {
            prepareDir(to.getParentFile().getPath());
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** copies a folder with everything in it (or a file) */
    public static boolean copyTree(String src, String dest) {
        File from = new File(src);
        if (!from.isDirectory()) {
            return copyFile(src, dest);
        }
        boolean ok = prepareDir(dest);
        File[] children = from.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= copyTree(child.getPath(), new File(dest, child.getName()).getPath());
            }
        }
        return ok;
    }

    public static boolean moveFile(String src, String dest) {
        File from = new File(src);
        File to = new File(dest);
        if (to.getParentFile() != null) {
            prepareDir(to.getParentFile().getPath());
        }
        return from.renameTo(to) || (copyFile(src, dest) && from.delete());
    }

    public static boolean moveTree(String src, String dest) {
        File from = new File(src);
        if (!from.isDirectory()) {
            return moveFile(src, dest);
        }
        return from.renameTo(new File(dest)) || (copyTree(src, dest) && deleteDirectory(from));
    }

    /** the file's MD5 in hex, "" when it cannot be read */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** the tag kept beside a downloaded attachment to tell later whether it changed */
    public static String fileTag(File file) {
        return getFileMd5(file);
    }

    // ---- content uris

    /** the display name of a picked document, null when the provider gives none */
    public static String queryName(Context context, Uri uri) {
        remember(context);
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider that refuses the query gives no name
        }
        return uri.getLastPathSegment();
    }

    /** a file for a picked uri: the file itself, or a copy of the content in the cache folder */
    public static File getFileFromUri(Context context, Uri uri) {
        remember(context);
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = queryName(context, uri);
        if (name != null) {
            name = new File(name).getName();
        }
        File copy = new File(context.getCacheDir(), name == null || name.isEmpty() || name.equals(".") || name.equals("..") ? "picked" : name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            out.write(readAll(in));
            return copy;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
