package app.util;

import android.os.Environment;

import java.io.File;

/**
 * The folders of the H5 task module, all under one root: the device storage folder named by the
 * base configuration (setBaseDir). zip holds downloaded packages, unzip their contents, h5 the
 * unpacked web app, photo the pictures taken in it.
 */
public class PathConfig {

    private static volatile PathConfig instance;

    private String baseDir = "";

    public static PathConfig getInstance() {
        if (instance == null) {
            synchronized (PathConfig.class) {
                if (instance == null) {
                    instance = new PathConfig();
                }
            }
        }
        return instance;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir == null ? "" : baseDir;
    }

    public String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + baseDir;
    }

    public String getRootDir() {
        return getRootPath();
    }

    public String getZipDir() {
        return getRootPath() + File.separator + "zip";
    }

    public String getZipPath() {
        return getZipDir();
    }

    public String getUnzipDir() {
        return getRootPath() + File.separator + "unzip";
    }

    public String getH5Path() {
        return getRootPath() + File.separator + "h5";
    }

    public String getPhotoDir() {
        return getRootPath() + File.separator + "photo";
    }
}
