/*
 * Streams a successful HTTP response body into a given file and then hands that file's absolute
 * path and the stored key to BDPJni.update. Network failures are only logged. Errors while copying
 * or updating are caught and logged, and both streams are closed in the finally block.
 */
package app.rtk;

import com.woncan.device.bdp.BDPJni;
import com.woncan.device.util.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @ClassName FileDownloadCallback
 * @Description 下载文件并交给 BDPJni 更新的回调
 */
public class FileDownloadCallback implements Callback {

    /**
     * Opening a FileOutputStream on this file truncates any existing content, so each download
     * replaces what was there.
     */
    public final File file;
    /**
     * Passed unchanged to BDPJni.update together with the file's absolute path.
     */
    public final String updateKey;

    public FileDownloadCallback(File file, String updateKey) {
        this.file = file;
        this.updateKey = updateKey;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.i("onFailure:" + e.getMessage());
        //下载失败
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Non-2xx responses, and responses without a body, are dropped without any log or update.
        if (response.isSuccessful()) {
            InputStream is = null;
            DataOutputStream dos = null;
            byte[] buf = new byte[1024];
            int len = 0;
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                try {
                    is = responseBody.byteStream();
                    dos = new DataOutputStream(new FileOutputStream(file));
                    // Copies in 1024-byte chunks and flushes after each write, until read returns
                    // -1 at end of stream.
                    while ((len = is.read(buf)) != -1) {
                        dos.write(buf, 0, len);
                        dos.flush();
                    }
                    // Runs only after the whole body has been copied; if any read or write throws,
                    // the update is skipped.
                    BDPJni.update(file.getAbsolutePath(), updateKey);
                    LogUtil.i("下载成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("onFailure:" + e.getMessage());
                } finally {
                    try {
                        if (null != is) {
                            is.close();
                        }
                        if (null != dos) {
                            dos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
