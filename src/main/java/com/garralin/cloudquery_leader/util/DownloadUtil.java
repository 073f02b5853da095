/*
 * Downloads a URL into a directory on an OkHttp background thread, streaming the body to a file
 * named after the last path segment and reporting progress, success or failure to a listener. One
 * lazily created instance holds one OkHttpClient with very long timeouts. Listener callbacks run
 * on OkHttp's callback thread, not the main thread, so UI work there must be posted.
 */
package com.garralin.cloudquery_leader.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载器
 */
public class DownloadUtil {
    /**
     * Created on the first call to get() and reused after that.
     */
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    private boolean isCancel = false;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // 100000 seconds per phase is about 27.8 hours, so in practice calls do not time out.
        okHttpClient = builder
                //设置超时
                .connectTimeout(100000, TimeUnit.SECONDS)
                .writeTimeout(100000, TimeUnit.SECONDS)
                .readTimeout(100000, TimeUnit.SECONDS)
                .build();
    }

    /**
     * @param url      下载连接
     * @param dirPath  下载到此目录 完整路径
     * @param listener 下载监听
     */
    public void download(final String url, final String dirPath, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the request asynchronously, so download returns at once and results arrive
        // only through the listener.
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response closes the body and reports failure before any file is
                // created.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                InputStream is = null;
                // Reads in 1 KB chunks, and each chunk triggers one progress callback.
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // 储存下载文件的目录
                    String savePath = isExistDir(dirPath);
                    long total = response.body().contentLength();
                    // The file name is everything after the last '/' in url's path, e.g.
                    // ".../files/a.apk" gives "a.apk". An existing file of that name is
                    // overwritten.
                    File file = new File(savePath, getNameFromUrl(url));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percentage written so far: 512 of 2048 bytes gives 25. Float math avoids
                        // an integer division that would stay 0 until the end.
                        int progress = (int) (sum * 1.0f / total * 100);
                        listener.onDownloading(progress, total);
                        if (isCancel) {
                            // 取消下载：不回调成功
                            isCancel = false;
                            return;
                        }
                    }
                    // The stream is flushed here but only closed in finally, after
                    // onDownloadSuccess has returned.
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    // Any failure while reading or writing, including a missing body or a
                    // directory error, reports failure, and a partly written file stays on disk.
                    listener.onDownloadFailed();
                } finally {
                    // Close errors are swallowed so that both streams still get a close attempt.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }


    /**
     * @param url 分割网络请求地址获取文件名
     * @return 文件名
     */
    private String getNameFromUrl(String url) {
        // Drops any query or fragment first, so '.../x/a.apk?v=2#top' gives 'a.apk', while a path
        // ending in '/' gives an empty name.
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * 创建下载目录，返回其绝对路径
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(saveDir);
        // mkdirs returns false when the directory already exists; createNewFile then does nothing
        // for an existing directory, and its path is still returned.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }


    /**
     * Called from OkHttp's thread. progress is a 0–100 percentage of total when the length is
     * known.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress 下载进度
         */
        void onDownloading(long progress, long total);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
