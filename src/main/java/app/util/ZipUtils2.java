package app.util;

import android.util.Log;

import java.io.File;

import zip.ZipArchive;
import log.Logger2;

public class ZipUtils2 {

    /**
     * password must not be null. toCharArray would throw, and the catch would report that as
     * failure.
     */
    public static boolean unzip(File srcFile, String destDirPath, String password) {
        try {
            ZipArchive zipFile = new ZipArchive(srcFile);
            zipFile.setPassword(password.toCharArray());
            zipFile.extractAll(destDirPath);

            return true;
        } catch (Exception e) {
            Log.d("DemoSDK", "upZipFile: error->" + e.getMessage());
            Logger2.tag("ZipEncipherUtils").e("资源文件解压失败\n" + e.getMessage());

            return false;
        }
    }
}
