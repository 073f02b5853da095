/*
 * Downloads a URL to a file with a single shared HTTP client set up in the private constructor.
 * download queues the request asynchronously; its callback checks the status, makes the target
 * directory, streams the body to disk in 10 KB chunks and reports progress, success or failure
 * through DownloadCallback on the client's worker thread. A failed copy deletes the partial file
 * before onFailure2 fires. getInstance creates the instance, and with it the client, on first use.
 */
package com.mitavan.zxjg.h5task.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDownloader {
    private static HttpDownloader instance;
    /**
     * Static but assigned only in the constructor, so it stays null until getInstance has run
     * once; download checks for that.
     */
    private static OkHttpClient client;

    private HttpDownloader() {
        // Redirects are not followed, failed connections are not retried and nothing is cached;
        // the pool keeps at most one idle connection for 10 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectionPool(new ConnectionPool(1, 10, TimeUnit.SECONDS));
        try {
            // Use the platform's default trust manager
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the platform's installed CA
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Takes the first trust manager the factory returns and expects it to be an
            // X509TrustManager; OkHttp needs that object alongside the socket factory.
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            builder.sslSocketFactory(sslSocketFactory, trustManager);
        } catch (Exception e) {
            // Any setup failure surfaces as an unchecked exception from getInstance, and no
            // instance is stored.
            throw new RuntimeException(e);
        }
        client = builder.build();
    }

    /**
     * Creates the instance on first call without locking.
     */
    public static HttpDownloader getInstance() {
        if (instance == null) {
            instance = new HttpDownloader();
        }
        return instance;
    }

    static String fileNameFromUrl(String url) {
        return lastPathSegment(url);
    }

    private static String lastPathSegment(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * mkdirs returns false when the directory already exists or cannot be made; createNewFile is
     * then tried, which leaves an existing directory in place and returns false without throwing.
     */
    private static String ensureDirectory(String dir) throws IOException {
        File file = new File(dir);
        if (!file.mkdirs()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }

    public void download(String url, String path, String fileName, DownloadCallback downloadCallback) {
        // Returns without calling any callback method, so the caller gets no result for a null
        // client or an empty url, path or fileName.
        if (client == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName))
            return;
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue returns at once; both callback methods run later on OkHttp's dispatcher thread,
        // not the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancellations all end here with no exception passed
                // on.
                downloadCallback.onFailure2();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream in = null;
                FileOutputStream out = null;
                byte[] buffer = new byte[10 * 1024];
                String pathAbsolute;
                String fName;
                // Non-2xx statuses close the response and fail without creating a file; with
                // redirects off, a 3xx answer also lands here.
                if (!response.isSuccessful()) {
                    response.close();
                    downloadCallback.onFailure2();
                    return;
                }
                // A directory failure closes the response and reports failure before any file is
                // opened.
                try {
                    pathAbsolute = ensureDirectory(path);
                } catch (IOException e) {
                    response.close();
                    downloadCallback.onFailure2();
                    return;
                }
                fName = TextUtils.isEmpty(fileName) ? fileNameFromUrl(url) : fileName;
                try {
                    in = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, and that value goes to
                    // onProgress as max unchanged.
                    long total = response.body().contentLength();
                    File outFile = new File(pathAbsolute, fName);
                    out = new FileOutputStream(outFile);
                    long sum = 0;//总共下载了多少
                    int len = 0;//每次下载了多少
                    // read returns -1 at the end of the body; each chunk is at most the 10 KB
                    // buffer.
                    while (-1 != (len = in.read(buffer))) {
                        out.write(buffer, 0, len);
                        sum += len;
                        // Called once per chunk with the running byte count; for a 25 KB body with
                        // full reads that is 10240, 20480, then 25600.
                        downloadCallback.onProgress(sum, total);
                    }
                    out.flush();
                    downloadCallback.onSuccess(outFile);
                } catch (Exception e) {
                    // Deletes the partly written file so a failed download leaves nothing under
                    // that name; onSuccess is not called after a failure here.
                    File file = new File(pathAbsolute, fName);
                    if (file.exists()) file.delete();
                    downloadCallback.onFailure2();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * All three methods run on the HTTP worker thread, so implementations must move UI work to the
     * main thread themselves.
     */
    public interface DownloadCallback {
        /**
         * max is the response's content length, which may be -1.
         */
        void onProgress(long progress, long max);

        void onSuccess(File file);

        void onFailure2();
    }
}
