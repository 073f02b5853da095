/*
 * Downloads one URL into savePath/fileName on its own thread and reports to a DownloadListener.
 * When started, run first calls getFileSize, which makes a separate GET only to learn the content
 * length into totalLength. Run then opens a second GET, streams the body into fileName plus .tmp,
 * and renames it to fileName when the byte count matches. totalLength, downloadedBytes and
 * errorMessage are fields shared between these steps and the callbacks posted through
 * ThreadUtil.runOnUiThread. A Thread can be started once, and downloadedBytes starts at zero only
 * for that run.
 */
package download;

import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

// 文件下载器
public class FileDownloader extends Thread {
    // 构造函数参数：文件下在路径，保存路径，文件名称
    private String url = null;
    private String savePath = null;
    private String fileName = null;
    /**
     * The bytes are written under this name until the download completes, so a partial file never
     * sits under the final name.
     */
    private String tempFileName = null;
    private DownloadListener listener;
    // 已经下载好的大小
    private long downloadedBytes = 0;
    // 根据响应获取的文件大小
    private long totalLength;
    private StringBuffer buffer = new StringBuffer();
    // 下载任务过程中遇到的错误信息
    private String errorMessage;
    // 缓冲区大小
    private int bufferSize = 1024 * 128;
    // 停止标志
    private boolean stopped = false;

    /**
     * Only stores the arguments; no network or file work happens until the thread is started.
     */
    public FileDownloader(String url, String savePath, String fileName, DownloadListener listener) {
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
        this.tempFileName = fileName + ".tmp";   // 文件在没下载完成前，名字为原来的基础上加上.tmp后缀
        this.listener = listener;
    }

    // 获取文件长度
    private void getFileSize() {
        HttpURLConnection httpConnection = null;
        int responseCode = -1;
        try {
            URL url = new URL(this.url);
            httpConnection = (HttpURLConnection) url.openConnection();
            // 超时时间设置为3秒
            httpConnection.setRequestMethod("GET");
            // Only the connect timeout is set here; reads use the connection's default.
            httpConnection.setConnectTimeout(3000);
            // Any code other than 200, a missing length (-1) or a zero length returns early and
            // leaves totalLength at 0. Run then sends no Range header and accepts a body of any
            // length.
            responseCode = httpConnection.getResponseCode();
            int length = -1;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                length = httpConnection.getContentLength();
            }
            if (length <= 0)
                return;
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            totalLength = length;
        } catch (Exception e) {
            // Failures of the probe are only printed, so run goes on to the real request with
            // totalLength still 0.
            e.printStackTrace();
        } finally {
            if (httpConnection != null) {
                try {
                    httpConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void run() {
        // This runs on this thread before the download request, so the download waits on two
        // requests in turn. totalLength must be set before the Range header and the completion
        // check below read it.
        this.getFileSize();
        RandomAccessFile outputStream = null;
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(this.url);
            // 得到HTTP连接,并设置超时时间为3秒
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setConnectTimeout(3000);
            httpConnection.setReadTimeout(3000);
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            File targetFile = new File(savePath, fileName);
            File tempFile = new File(savePath, tempFileName);
            // Both old files are removed first because RandomAccessFile does not truncate: a
            // shorter body written over a longer leftover .tmp would keep its trailing bytes.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }
            //输出流
            outputStream = new RandomAccessFile(tempFile, "rwd");
            //要写入的位置是0
            if (totalLength > 0) {
                // With totalLength 5000 the header reads bytes=0-5000. It must be set before
                // getResponseCode, which sends the request.
                httpConnection.setRequestProperty("Range", "bytes=" + 0 + "-" + totalLength);
            }
            // The file was opened in rwd mode, so each content write reaches storage before
            // returning. Writing starts at offset 0 of the fresh file.
            outputStream.seek(0);
            //每次成功写入一点，加多少
            downloadedBytes += 0;
            //响应码，用于判断是否连接成功
            int rc = httpConnection.getResponseCode();
            LogUtils.i("haha", "responsecode=" + rc);
            // A server that ignores Range answers 200 with the whole body, which is accepted too;
            // any other code is reported through onError.
            if (rc == HttpURLConnection.HTTP_PARTIAL || rc == HttpURLConnection.HTTP_OK) {
                long current = System.currentTimeMillis();
                InputStream inStream = httpConnection.getInputStream();
                byte[] buffer = new byte[bufferSize];
                int offset = 0;
                // Each read returns up to bufferSize (1024 * 128 = 131072) bytes. A 300000-byte
                // body therefore takes at least three reads, and each read is written and counted
                // before the next.
                while ((offset = inStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, offset);
                    downloadedBytes += offset;
                    if (listener != null) {
                        // A progress post is made for every read, percent is always 0, and
                        // the count is taken when the post is made.
                        final long downloaded = downloadedBytes;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.updateProgress(0, totalLength, downloaded);
                            }
                        });
                    }
                }
                // The rename and onFinished happen when the length is unknown or the count equals
                // totalLength exactly; otherwise the .tmp file stays and no callback fires. The
                // rename result is not checked.
                if (totalLength <= 0 || downloadedBytes == totalLength) {
                    tempFile.renameTo(targetFile);
                    if (listener != null) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinished();
                            }
                        });
                    }
                }
            } else {
                // errorMessage is a field, and the posted Runnable reads it when it runs, not when
                // it is posted.
                errorMessage = "response code " + rc;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(errorMessage);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // getMessage can return null, in which case onError receives null.
            errorMessage = e.getMessage();
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(errorMessage);
                    }
                }
            });
        } finally {
            // The connection is released and the file closed on every path, including after a
            // response-code error or an exception.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();  //关闭流
                } catch (IOException e) {
                    e.printStackTrace();
                    // A close failure posts a further onError, which can follow an onFinished
                    // already posted for the same run.
                    errorMessage = e.getMessage();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(errorMessage);
                            }
                        }
                    });
                }
            }
        }
    }

}
