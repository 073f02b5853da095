/*
 * Downloads a remote file to path/name and resumes from the length already on disk by sending an
 * HTTP Range header. Each source URL is first passed through a server endpoint under
 * SurveyLogic.getUrlPrefix() with the stored session cookie, and the original is used when that
 * yields nothing. Running calls are kept in a static map keyed by the resolved URL, so
 * isDownloading and cancel can reach them while release drops them when a transfer ends. download
 * reports through a DownloadCallback and downloadBlocking returns a boolean plus errMsg. Both run
 * the request on the calling thread.
 */
package app.download;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SSLSocketClient;
import com.garralin.cloudquery_leader.app.SurveyLogic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FileDownloader {
    private static FileDownloader instance;
    /**
     * Keys are resolved URLs, not the ossUrl given to download. A second download of the same URL
     * replaces the earlier entry.
     */
    private static Map<String, Call> calls = new Hashtable<>();

    private OkHttpClient client;

    /**
     * True only while a call for this URL is registered and has started. Because release removes
     * the entry, a finished download reports false.
     */
    public static boolean isDownloading(String url) {
        Call call = calls.get(url);
        return call !=null && call.isExecuted();
    }

    public static void cancel(String url) {
        Call call = calls.get(url);
        if(call != null) {
            // Cancelling makes the blocked execute or read throw, and download's catch then sees
            // isCanceled and calls onCancel.
            call.cancel();
            calls.remove(url);
        }
    }

    private String url =  "http://203.0.113.10:8095/landCloudWork/tempUrl/getUrl.action";
    /**
     * Null or empty input is returned unchanged. Otherwise the URL is returned from data only on a
     * successful response whose status is "OK" (any case) and whose data is non-empty. Any other
     * response or exception falls back to ossUrl; for example, status "ok" with data "" returns
     * ossUrl.
     */
    private String getRealUrl(String ossUrl){
        if(TextUtils.isEmpty(ossUrl)){
            return ossUrl;
        }
        String getUrl = SurveyLogic.getUrlPrefix() + "/tempUrl/getUrl.action?sourceUrl=" + Uri.encode(ossUrl);
        Log.i("haha", "checkObs getUrl.action: "+getUrl);

        String cookie = "";
        Map<String, String> map = SurveyLogic.MAP_SESSION;
        if (map.containsKey(SurveyLogic.getUrlPrefix())) {
            // The cookie saved for the current prefix is sent. Without one, an empty Cookie header
            // is sent.
            cookie = map.get(SurveyLogic.getUrlPrefix());
        }
        Request request = new Request.Builder()
                .url(getUrl)
                .addHeader("Cookie", cookie)
                .build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                //{"status":"OK","data":""}
                JSONObject jsonObject = new JSONObject(responseBody);
                String status = jsonObject.getString("status");
                if(status.equalsIgnoreCase("OK")){
                    String realUrl = jsonObject.getString("data");
                    if(!TextUtils.isEmpty(realUrl)){
                        Log.i("haha", "checkObs get: "+realUrl);
                        return realUrl;
                    }
                }
            }
            response.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return ossUrl;
    }

    public static FileDownloader getInstance(){
        if(instance == null){
            synchronized (FileDownloader.class){
                if(instance == null){
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    private FileDownloader(){
        // The long read timeout lets large transfers keep the connection open. TLS uses the socket
        // factory and hostname verifier from SSLSocketClient.
        client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.MINUTES)//设置读取超时时间
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();
    }

    public void download(String ossUrl, final String path, final String name, final DownloadCallback callback){
        String url = getRealUrl(ossUrl);
        Log.i("haha", "download checkObs: "+url);
        File dest = new File(path, name);
        long downloadByteIndex = 0;

        if(!dest.exists()){
            File dir = new File(path);
            if (!dir.exists()){
                dir.mkdirs();  //创建文件夹
            }
            try {
                dest.createNewFile();  //创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            // The existing length is the resume offset. For example, 500 bytes on disk sends
            // "bytes=500-".
            downloadByteIndex = dest.length();
        }
        // Only a partly present file is compared with the remote size. A remote size of 0 is
        // reported as an error, and an equal size counts as already complete, with no transfer.
        // Example: 1000 local and 1000 remote calls onSuccess at once.
        if(downloadByteIndex != 0){
            long cl = getContentLength(url);
            if(cl == 0){
                callback.onError(new IllegalArgumentException("获取文件大小为0"));
                return;
            }
            if(cl == downloadByteIndex){
                callback.onSuccess();
                return;
            }
        }
        Request getIntervalRequest = new Request.Builder().url(url)
                .header("RANGE", "bytes=" + Long.toString(downloadByteIndex) + "-").build();

        Call call = client.newCall(getIntervalRequest);
        calls.put(url, call);
        Response response = null;
        RandomAccessFile currentFile = null;
        try {
            response = call.execute();
            if(response.isSuccessful()){
                byte[] buf = new byte[2048];
                int len = 0;
                long total = response.body().contentLength();
                InputStream is =  response.body().byteStream();
                // Mode "rwd" writes file content through to storage on each write.
                currentFile = new RandomAccessFile(dest, "rwd");
                // A non-206 success means the server ignored the range and is sending the whole
                // file, so the local file is truncated and writing restarts at 0.
                if (response.code() != 206) {
                    downloadByteIndex = 0;
                    currentFile.setLength(0);
                }
                // Adding the offset makes the percentage cover the whole file. Example: offset 500
                // and a 1500-byte body give total 2000, and after 500 more bytes the progress is
                // 1000*100/2000 = 50.
                total += downloadByteIndex;
                currentFile.seek(downloadByteIndex);
                int lastProgress = 0;
                while ((len = is.read(buf)) != -1) {
                    currentFile.write(buf, 0, len);
                    downloadByteIndex += len;
                    int progress = (int) (downloadByteIndex * 100 / total);
                    // A callback fires only when the whole-number percentage changes and is above
                    // 0, so many small reads do not repeat the same value.
                    if (progress > 0 && progress != lastProgress) {
                        callback.onProgress(progress, downloadByteIndex, total);
                    }
                    lastProgress = progress;
                }
                callback.onSuccess();
            }else {
                callback.onError(new Throwable(response.message()));
            }
        }catch (Exception e){
            if (call.isCanceled()) {
                callback.onCancel();
            }else {
                callback.onError(e);
            }
        } finally {
            // Runs on every path, so the map entry is removed even after errors or cancellation.
            release(url, response, currentFile);
        }
    }

    /** Ends a download: forgets its call and closes its response and file. */
    private void release(String url, Response response, RandomAccessFile currentFile) {
        calls.remove(url);
        if (response != null) {
            response.close();
        }
        if (currentFile != null) {
            try {
                currentFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same resume, size check and 206 rules as download but returns the outcome. It
     * returns true when the file was already complete, and messages are appended to errMsg without
     * clearing it.
     */
    public boolean downloadBlocking(String ossUrl, final String path, final String name, final StringBuffer errMsg){
        String url = getRealUrl(ossUrl);
        File dest = new File(path, name);
        long downloadByteIndex = 0;

        if(!dest.exists()){
            File dir = new File(path);
            if (!dir.exists()){
                dir.mkdirs();  //创建文件夹
            }
            try {
                dest.createNewFile();  //创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            downloadByteIndex = dest.length();
        }
        if(downloadByteIndex != 0){
            long cl = getContentLength(url);
            if(cl == 0){
                errMsg.append("获取文件大小为0");
                return false;
            }
            if(cl == downloadByteIndex){
                return true;
            }
        }
        Request getIntervalRequest = new Request.Builder().url(url)
                .header("RANGE", "bytes=" + Long.toString(downloadByteIndex) + "-").build();

        Call call = client.newCall(getIntervalRequest);
        calls.put(url, call);
        Response response = null;
        RandomAccessFile currentFile = null;
        try {
            response = call.execute();
            if(response.isSuccessful()){
                byte[] buf = new byte[2048];
                int len = 0;
                long total = response.body().contentLength();
                InputStream is =  response.body().byteStream();
                currentFile = new RandomAccessFile(dest, "rwd");
                // As in download, a full 200 response truncates the file and restarts at offset 0.
                if (response.code() != 206) {
                    downloadByteIndex = 0;
                    currentFile.setLength(0);
                }
                currentFile.seek(downloadByteIndex);
                while ((len = is.read(buf)) != -1) {
                    currentFile.write(buf, 0, len);
                    downloadByteIndex += len;
                    long progress = downloadByteIndex * 100 / total;
                }
                return true;
            }else {
                errMsg.append(response.message());
                return false;
            }
        }catch (Exception e){
            errMsg.append(e.getMessage());
            return false;
        } finally {
            release(url, response, currentFile);
        }
    }

    //请求远程文件大小，若出错，返回0
    public long getContentLength(String ossUrl) {
        // Uses a fresh default OkHttpClient, so the timeouts and TLS settings of the shared client
        // do not apply to this request.
        OkHttpClient client = new OkHttpClient();
        // download passes an already resolved URL, so it goes through the resolver a second time
        // and is kept as is when nothing usable comes back.
        String url = getRealUrl(ossUrl);
        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                // Only the reported length is read and the body is closed unread. OkHttp reports
                // -1 for an unknown length, which download treats as neither 0 nor complete, so
                // the ranged transfer proceeds.
                long contentLength = response.body().contentLength();
                response.body().close();
                return contentLength;
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
