/*
 * Uses zip4j to extract every entry of a password-protected archive into a directory and returns
 * true on success. Any Exception, including the one raised by a null password, is logged to both
 * Log and Logger and turned into false.
 */
package app.util;

import android.util.Log;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import com.orhanobut.logger.Logger;

public class ZipUtils2 {

    public static boolean unzip(File srcFile, String destDirPath, String password) {
        try {
            ZipFile zipFile = new ZipFile(srcFile);
            zipFile.setPassword(password.toCharArray());
            zipFile.extractAll(destDirPath);

            return true;
        } catch (Exception e) {
            Log.d("DemoSDK", "upZipFile: error->" + e.getMessage());
            Logger.t("ZipEncipherUtils").e("资源文件解压失败\n" + e.getMessage());

            return false;
        }
    }
}
