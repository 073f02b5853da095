/*
 * Wraps one shared OkHttp client in RxJava Observables that call the survey server and hand its
 * replies to subscribers as strings or bytes. Each request method returns a cold Observable:
 * nothing is sent until subscription. At that point the session cookie for the base URL is read
 * from SurveyLogic.MAP_SESSION, the request is logged, and the call is enqueued on OkHttp's
 * dispatcher. Envelope replies go through parseReply and a status check, and their payload is
 * re-wrapped as {"data":...}. Connection failures and HTTP errors become short user-facing
 * messages. The public endpoint methods only build a path or form fields and delegate to
 * requestString, requestRows, requestBytes, requestPlain, postMultipart or uploadFile.
 */
package com.garralin.cloudquery_leader.net;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.SSLContextUtil;
import com.garralin.cloudquery_leader.app.SSLSocketClient;
import com.garralin.cloudquery_leader.app.ServerBackInfo;
import com.garralin.cloudquery_leader.app.ServerBackRowsInfo;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import app.log.LogUtils2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtils {

    /**
     * Every file part built by postMultipart is labelled with this type, whatever the file
     * actually contains; uploadFile uses its own multipart/form-data type instead.
     */
    public static final MediaType pngMediaType = MediaType.parse("image/png");

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile OkhttpUtils instance = null;

    /**
     * Lazily creates the single instance, so the TLS setup in the constructor runs on the first
     * call rather than at class load. The inner null check stops two threads that both passed the
     * outer check from building two clients.
     */
    public static OkhttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkhttpUtils.class) {
                if (instance == null) {
                    instance = new OkhttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * One client is shared by every request method, so all calls share its connection pool,
     * dispatcher threads and timeouts.
     */
    private OkHttpClient client;

    private OkhttpUtils() {
        // TLS sockets use this context together with SSLContextUtil.trustManager, and host names
        // are checked by SSLSocketClient's verifier, so any change to certificate handling belongs
        // in those two helpers.
        SSLContext sslContext = SSLContextUtil.getDefaultSLLContext();

        // Connect, read and write each allow 60 seconds; when one expires, OkHttp reports an
        // IOException to onFailure, where timeout messages are mapped to the slow-network text.
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory(), SSLContextUtil.trustManager)
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();
    }

    /**
     * Builds a multipart POST of text fields plus file parts and emits the reply the same way
     * requestString does. A null params map or null fileList simply leaves that group of parts
     * out. The form is built inside subscribe, so files are read only when the Observable is
     * subscribed.
     */
    private Observable<String> postMultipart(final String url, final String path,Map<String, String> params, final List<File> fileList) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // FORM makes the body multipart/form-data, which is what addFormDataPart parts are
                // meant for.
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                //处理参数列表
                if (params != null) {
                    // HashMap key order is unspecified, so the order of text fields in the body
                    // can vary between runs.
                    Set<String> keys = params.keySet();
                    for (String key : keys) {
                        builder.addFormDataPart(key, params.get(key));
                    }
                }
                //处理文件列表
                if (fileList != null) {
                    // Each file uses its own name both as the form field name and as the uploaded
                    // file name. For example, a.png becomes field a.png with filename a.png.
                    for (File file:fileList) {
                        builder.addFormDataPart(
                                file.getName(),
                                file.getName(),
                                RequestBody.create(pngMediaType,file));
                    }
                }

                // Sessions are keyed by the base url, not url plus path, so every endpoint on one
                // server shares one cookie. The map is read at subscription time, so a cookie
                // stored after the Observable was created but before subscription is still sent.
                // With no entry, the Cookie header is sent with an empty value.
                Map<String, String> mapSession = SurveyLogic.MAP_SESSION;
                String session = "";
                if (mapSession.containsKey(url)) {
                    session = mapSession.get(url);
                }

                //创建RequestBody
                RequestBody body = builder.build();

                //创建Request
                Request.Builder builder2 = new Request.Builder();
                // url is the server prefix and path starts with a slash, so the two are joined
                // with no separator added here.
                builder2.url(url + path)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie",session);

                // Each request is written both to logcat and to LogUtils2's network log with the
                // current time in milliseconds.
                String info = "url: " + url + path;
                Log.i("test", info);
                LogUtils2.writeNetLog(info,System.currentTimeMillis());

                builder2.post(body);
                final Request request = builder2.build();
                // enqueue returns at once and runs the callback on an OkHttp dispatcher thread, so
                // the emitter fires there unless the subscriber switches threads with observeOn.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Logs the raw IOException message before it is replaced by a user-facing
                        // one, so the original cause stays in the network log.
                        String info = url + path + " , error: " + e.getMessage();
                        Log.e("test", info);
                        LogUtils2.writeNetLog(info,System.currentTimeMillis());
                        if (e.getMessage() != null)
                            Log.e("test","onFailure: " + e.getMessage());

                        // The connect test runs first. For example, "Failed to connect to the
                        // server" gives the maintenance message even if it also contains
                        // "timeout". A null message skips both tests and the IOException itself is
                        // emitted.
                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            emitter.onError(new Throwable("网络连接较慢"));
                        } else {
                            emitter.onError(e);
                        }
                        // In RxJava 2, once onError has run, the emitter is terminated, so this
                        // onComplete has no effect; it only matters on paths that emitted onNext.
                        emitter.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() reads the whole body into memory and closes it, so the
                            // response needs no separate close on this branch.
                            String responseText = response.body().string();
                            String info = url + path + " " + responseText;
                            Log.i("test", info);
                            LogUtils2.writeNetLog(info,System.currentTimeMillis());

                            // On a parse failure, parseReply has already emitted the error, so
                            // returning here ends the stream without onNext.
                            ServerBackInfo serverBackInfo = parseReply(responseText, ServerBackInfo.class, emitter);
                            if (serverBackInfo == null) {
                                return;
                            }
                            Log.i("test", "onResponse: " + serverBackInfo.getStatus() + ", " + serverBackInfo.getMessage());
                            // A null status is turned into "" by StringUtil.getString, so it fails
                            // the "ok" test and goes to the error branch instead of throwing.
                            if (StringUtil.getString(serverBackInfo.getStatus(), "").equalsIgnoreCase("ok")) {
                                // An "ok" reply with null or whitespace-only data still counts as
                                // success and emits an empty string, so subscribers must accept
                                // "".
                                if (serverBackInfo.getData() == null || serverBackInfo.getData().trim().equals("")) {
                                    emitter.onNext("");
                                } else {
                                    // The data string is placed as raw JSON under a "data" key.
                                    // For example, data [1,2] is emitted as {"data":[1,2]}, so
                                    // data must already be valid JSON text for the result to
                                    // parse.
                                    emitter.onNext("{\"data\":" +  serverBackInfo.getData() + "}");
                                }
                            } else {
                                // The server's message becomes the error text, passed through
                                // StringUtil.getString with "null" and "" as its other arguments.
                                emitter.onError(new Throwable(StringUtil.getString(serverBackInfo.getMessage(), "null","")));
                            }
                        } else {
                            // The status code and message come from the status line, not the body,
                            // so they can still be read after close.
                            response.close();
                            String info = url + path + " , error: " + response.code() + ", " +  response.message();
                            Log.e("test", info);
                            LogUtils2.writeNetLog(info,System.currentTimeMillis());

                            // A 404 gets the same maintenance message as a refused connection. Any
                            // other code gives text such as "500 Internal Server Error".
                            if (response.code() == 404) {
                                emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                emitter.onError(new Throwable(response.code() + " " + response.message()));
                            }
                        }
                        emitter.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Sends the installed version code as a query parameter. For example, 42 gives
     * /appConfig/checkUpdate1.action?version=42.
     */
    public Observable<String> checkUpdate(String url, int currentCode) {
        return requestString(url, "/appConfig/checkUpdate1.action?" + "version=" + currentCode);
    }


    /**
     * lastSyncTime goes into the query exactly as given, with no URL encoding, and the start flag
     * is not used when building the request.
     */
    public Observable<String> getSync(String url, String lastSyncTime, boolean start) {
        return requestString(url, String.format(Locale.getDefault(), "/sync/getSync.action?lastSyncTime=%s", lastSyncTime));
    }

    /**
     * When lastSyncTime is null or empty, the parameter is left out entirely. For example, baseId
     * 7 gives /sync/getSyncOne.action?baseId=7.
     */
    public Observable<String> getSyncOne(String url, String lastSyncTime, String baseId,boolean start) {
        return requestString(url,
                TextUtils.isEmpty(lastSyncTime) ? String.format(Locale.getDefault(), "/sync/getSyncOne.action?baseId=%s", baseId)
                        : String.format(Locale.getDefault(), "/sync/getSyncOne.action?lastSyncTime=%s&baseId=%s", lastSyncTime,baseId));
    }

    public Observable<String> getMyPrjList(String url) {
        return requestString(url, "/mywork/getMyPrjList.action");
    }

    /**
     * Sends a GET and expects the server's JSON envelope with status, message and data. It emits
     * the data wrapped under "data", or "" when there is none. Most endpoint methods in this class
     * delegate here.
     */
    public Observable<String> requestString(final String url, final String path) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Session lookup, cookie header and logging match postMultipart; only the request
                // method differs, since no body is set here and the builder's default GET is used.
                Map<String, String> mapSession = SurveyLogic.MAP_SESSION;
                String session = "";
                if (mapSession.containsKey(url)) {
                    session = mapSession.get(url);
                }

                Request.Builder builder = new Request.Builder();
                builder.url(url + path)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie",session);

                String info = "url: " + url + path;
                Log.i("test", info);
                LogUtils2.writeNetLog(info,System.currentTimeMillis());

                final Request request = builder.build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String info = url + path + " , error: " + e.getMessage();
                        Log.e("test", info);
                        LogUtils2.writeNetLog(info,System.currentTimeMillis());

                        if (e.getMessage() != null)
                            Log.e("test","onFailure: " + e.getMessage());
                        // Failures map to the same maintenance and slow-network messages as
                        // postMultipart, so callers see identical text whichever method they used.
                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            emitter.onError(new Throwable("网络连接较慢"));
                        } else {
                            emitter.onError(e);
                        }
                        emitter.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String responseText = response.body().string();
                            String info = url + path + " " + responseText;
                            Log.i("test", info);
                            LogUtils2.writeNetLog(info,System.currentTimeMillis());

                            ServerBackInfo serverBackInfo = parseReply(responseText, ServerBackInfo.class, emitter);
                            if (serverBackInfo == null) {
                                return;
                            }
                            Log.i("test", "onResponse: " + serverBackInfo.getStatus() + ", " + serverBackInfo.getMessage());
                            if (StringUtil.getString(serverBackInfo.getStatus(), "").equalsIgnoreCase("ok")) {
                                // Unlike the other envelope handlers, the trimmed data is also
                                // passed through StringUtil.getStringIgnoreCase with "null" and ""
                                // before the empty test, so the emptiness check here goes through
                                // that helper's result.
                                if (serverBackInfo.getData() == null || StringUtil.getStringIgnoreCase(serverBackInfo.getData().trim(), "null", "").equals("")) {
                                    emitter.onNext("");
                                } else {
                                    emitter.onNext("{\"data\":" +  serverBackInfo.getData() + "}");
                                }
                            } else {
                                emitter.onError(new Throwable(StringUtil.getString(serverBackInfo.getMessage(), "null","")));
                            }
                        } else {
                            // Closing on this branch releases the connection, because the body is
                            // never read when the status is not 2xx.
                            response.close();
                            String info = url + path + " , error: " + response.code() + ", " +  response.message();
                            Log.e("test", info);
                            LogUtils2.writeNetLog(info,System.currentTimeMillis());

                            if (response.code() == 404) {
                                emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                emitter.onError(new Throwable(response.code() + " " + response.message()));
                            }
                        }
                        emitter.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }


    /**
     * page and count are formatted as integers into the page and rows parameters. For example, 2
     * and 20 give ?page=2&rows=20.
     */
    public Observable<String> getMyInterestGroups(String url, int page, int count) {
        return requestRows(url, String.format(Locale.getDefault(), "/interestPoint/getMyInterestGroups.action?page=%d&rows=%d", page, count));
    }

    /**
     * Works like requestString but parses a ServerBackRowsInfo and takes its payload from the rows
     * field instead of data.
     */
    public Observable<String> requestRows(final String url, final String path) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Map<String, String> mapSession = SurveyLogic.MAP_SESSION;
                String session = "";
                if (mapSession.containsKey(url)) {
                    session = mapSession.get(url);
                }

                Request.Builder builder = new Request.Builder();
                builder.url(url + path)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie",session);

                String info = "url: " + url + path;
                Log.i("test", info);
                LogUtils2.writeNetLog(info,System.currentTimeMillis());

                final Request request = builder.build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String info = url + path + " , error: " + e.getMessage();
                        Log.e("test", info);
                        LogUtils2.writeNetLog(info,System.currentTimeMillis());

                        if (e.getMessage() != null)
                            Log.e("test","onFailure: " + e.getMessage());

                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            emitter.onError(new Throwable("网络连接较慢"));
                        } else {
                            emitter.onError(e);
                        }
                        emitter.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String responseText = response.body().string();
                            String info = url + path + " " + responseText;
                            Log.i("test", info);
                            LogUtils2.writeNetLog(info,System.currentTimeMillis());

                            // This is the same parseReply used elsewhere; only the target class
                            // differs, and a failure has already been sent to the emitter.
                            ServerBackRowsInfo serverBackInfo = parseReply(responseText, ServerBackRowsInfo.class, emitter);
                            if (serverBackInfo == null) {
                                return;
                            }
                            Log.i("test", "onResponse: " + serverBackInfo.getStatus() + ", " + serverBackInfo.getMessage());
                            if (StringUtil.getString(serverBackInfo.getStatus(), "").equalsIgnoreCase("ok")) {
                                if (serverBackInfo.getRows() == null || serverBackInfo.getRows().trim().equals("")) {
                                    emitter.onNext("");
                                } else {
                                    // The rows payload is still wrapped under a "data" key, so
                                    // subscribers read paged and unpaged replies the same way. For
                                    // example, rows [] gives {"data":[]}.
                                    emitter.onNext("{\"data\":" +  serverBackInfo.getRows() + "}");
                                }
                            } else {
                                emitter.onError(new Throwable(StringUtil.getString(serverBackInfo.getMessage(), "null","")));
                            }
                        } else {
                            response.close();
                            String info = url + path + " , error: " + response.code() + ", " +  response.message();
                            Log.e("test", info);
                            LogUtils2.writeNetLog(info,System.currentTimeMillis());

                            if (response.code() == 404) {
                                emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                emitter.onError(new Throwable(response.code() + " " + response.message()));
                            }
                        }
                        emitter.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Fetches a raw body such as a file download: there is no envelope parsing, and the bytes of
     * any 2xx reply are emitted unchanged.
     */
    public Observable<byte[]> requestBytes(final String url, final String path) {
        return Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                Map<String, String> mapSession = SurveyLogic.MAP_SESSION;
                String session = "";
                if (mapSession.containsKey(url)) {
                    session = mapSession.get(url);
                }
                Request.Builder builder = new Request.Builder();
                builder.url(url + path)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie",session);

                String info = "url: " + url + path;
                Log.i("test", info);
                LogUtils2.writeNetLog(info,System.currentTimeMillis());

                final Request request = builder.build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String info = url + path + " , error: " + e.getMessage();
                        Log.e("test", info);
                        LogUtils2.writeNetLog(info,System.currentTimeMillis());

                        if (e.getMessage() != null)
                            Log.e("test","onFailure: " + e.getMessage());

                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            emitter.onError(new Throwable("网络连接较慢"));
                        } else {
                            emitter.onError(e);
                        }
                        emitter.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // Only the URL is logged on success, since the binary body is not
                            // text.
                            String info = url + path;
                            Log.i("test", info);
                            LogUtils2.writeNetLog(info,System.currentTimeMillis());

                            // bytes() loads the whole body into memory and closes it, so very
                            // large downloads are held in full before onNext.
                            byte[] data = response.body().bytes();
                            emitter.onNext(data);
                        } else {
                            String info = url + path + " , error: " + response.code() + ", " +  response.message();
                            Log.e("test", info);
                            LogUtils2.writeNetLog(info,System.currentTimeMillis());

                            if (response.code() == 404) {
                                emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                // Unlike the string variants, a non-404 error uses the response
                                // body text as the error message rather than the code and status
                                // text.
                                emitter.onError(new Throwable(response.body().string()));
                            }
                        }
                        emitter.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    public Observable<String> getBizList(String url) {
        return requestString(url, "/mywork/getBizList.action");
    }

    /**
     * bizId is inserted into the query without URL encoding.
     */
    public Observable<String> getPrjListByBizId(String url, String bizId) {
        return requestString(url, String.format(Locale.getDefault(), "/mywork/getPrjListByBizId.action?bizId=%s", bizId));
    }

    /**
     * Carries a numeric error code with its message. For example, code 3 with "bad" gives the
     * message errorCode:3,errMsg:bad.
     */
    public static class DataSimpleNotStateException extends Exception {
        public DataSimpleNotStateException(int errorCode, String errMsg) {
            super("errorCode:" + errorCode + ",errMsg:" + errMsg);
            this.errorCode = errorCode;
            this.errorMsg = errMsg;
        }

        /**
         * Both fields are set only by the constructor; errorCode is exposed by getErrorCode.
         */
        private int errorCode;
        private String errorMsg;

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * The server prefix comes from the app's SurveyLogic, and userid is sent as the index query
     * parameter.
     */
    public Observable<String> getFeedbackByCondition(SurveyApp app, int userid) {
        return requestString(app.getSurveyLogic().getUrlPrefix(), "/feedback/getByCondition?&index=" + userid);
    }

    /**
     * Sends an error report as a multipart form. The device model and Android release are added on
     * top of the caller's fields, and fileList is attached as image parts.
     */
    public Observable<String> addCloudQueryErrorDesc(SurveyApp app, String cloudIds, String userId, String username,
            String version, String phone, String errortype, String content, List<File> fileList) {
        Map<String, String> params = new HashMap<>();
        params.put("cloudIds", cloudIds);
        params.put("userId", userId);
        params.put("username", username);
        // Build.MODEL and Build.VERSION.RELEASE are read from the device, so callers never pass
        // them.
        params.put("phoneType", Build.MODEL);
        params.put("androidVersion", Build.VERSION.RELEASE);
        params.put("version", version);
        params.put("phone", phone);
        params.put("errortype", errortype);
        params.put("content", content);

        return postMultipart(app.getSurveyLogic().getUrlPrefix(), "/feedbackCloudQuery/addCloudQueryErrorDesc.action", params, fileList);

    }

    public Observable<String> addFeedback(SurveyApp app, String userId, String name, String content, String menu, String phone,
            List<File> fileList) {
        Map<String, String> params = new HashMap<>();
        // The server expects the user id under "id" and the menu value under "level", so these
        // keys differ from the parameter names.
        params.put("id", userId);
        params.put("username", name);
        params.put("content", content);
        params.put("level", menu);
        params.put("phoneType", Build.MODEL);
        params.put("androidVersion", Build.VERSION.RELEASE);
        // phone is sent only when it is non-null and non-empty; otherwise the field is left out of
        // the form rather than sent blank.
        if (!TextUtils.isEmpty(phone))
            params.put("phone", phone);

        return postMultipart(app.getSurveyLogic().getUrlPrefix(), "/feedback/addFeedback", params, fileList);
    }

    /**
     * Sends a GET and emits the raw body text with no envelope parsing and no network logging.
     * whole is built once when the Observable is created, not on each subscription.
     */
    public Observable<String> requestPlain(final String url, final String path) {
        final String whole = url + path;
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                Map<String, String> mapSession = SurveyLogic.MAP_SESSION;
                String session = "";
                if (mapSession.containsKey(url)) {
                    session = mapSession.get(url);
                }
                Request request = new Request.Builder()
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie",session)
                        .url(whole)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failures are not mapped to user-facing messages here; the IOException is
                        // wrapped as the cause of a new Throwable.
                        call.cancel();
                        emitter.onError(new Throwable(e));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String responseText = response.body().string();
                            // onComplete is called only on this success path; the error branch
                            // ends the stream through onError alone.
                            emitter.onNext(responseText);
                            emitter.onComplete();
                        } else {
                            response.close();
                            // Only the HTTP reason phrase becomes the error text, so the status
                            // code is not part of the error.
                            emitter.onError(new Throwable(response.message()));
                        }
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Only appName and desc are URL-encoded; id and type are inserted as given.
     */
    public Observable<String> updateAppBasic(String url, String id, String appName, String type, String desc) {
        // A null appName or desc comes back from encodeQuery as null, and %s renders it as the
        // literal text null in the query.
        String path = String.format(Locale.getDefault(), "/jctb/updateAppbasic.action?id=%s&heading=%s&type=%s&desc=%s", id, encodeQuery(appName), type, encodeQuery(desc));
        return requestString(url, path);
    }

    /**
     * Parses a 2xx reply; a reply that is empty or not JSON goes to the emitter as an error and
     * gives null.
     */
    private static <T> T parseReply(String text, Class<T> type, ObservableEmitter<String> emitter) {
        // The reply is typed as String even when the caller emits byte arrays, so this helper
        // serves only the string-emitting methods.
        T reply;
        try {
            // fastjson reports malformed JSON as a RuntimeException, which is caught and sent to
            // the emitter so it does not escape into the OkHttp callback.
            reply = JSON.parseObject(text, type);
        } catch (RuntimeException e) {
            emitter.onError(e);
            return null;
        }
        // parseObject can return null without throwing, for example for an empty body. The raw
        // text then becomes the error message and callers stop on the null result.
        if (reply == null) {
            emitter.onError(new Throwable(text));
        }
        return reply;
    }

    /**
     * Encodes one query value as UTF-8 form data. For example, "a b&c" becomes "a+b%26c", so
     * spaces arrive as plus signs.
     */
    private static String encodeQuery(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so this fallback returns the value
            // unencoded only in theory.
            return value;
        }
    }

    /**
     * Posts one file as the single "file" part and emits the envelope payload like requestString.
     * This method logs nothing to the network log.
     */
    public Observable<String> uploadFile(final String url, final String path, final String fileName, final File file) {
        final String whole = url + path;
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // fileName is the name sent to the server and can differ from the local file's
                // name. The File is rebuilt from its path, so it is read when the body is written.
                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), new File(file.getPath()))).build();
                Map<String, String> mapSession = SurveyLogic.MAP_SESSION;
                String session = "";
                if (mapSession.containsKey(url)) {
                    session = mapSession.get(url);
                }
                Request request = new Request.Builder()
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie",session)
                        .url(whole)
                        .post(requestBody)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The same failure mapping as the other methods, except that the URL is
                        // not logged here.
                        if (e.getMessage() != null)
                            Log.e("test","onFailure: " + e.getMessage());

                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            emitter.onError(new Throwable("网络连接较慢"));
                        } else {
                            emitter.onError(e);
                        }

                        emitter.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String info = response.body().string();
                            // The reply must be the standard envelope. An "ok" status with data
                            // emits {"data":...}, and one with no data emits "".
                            ServerBackInfo serverBackInfo = parseReply(info, ServerBackInfo.class, emitter);
                            if (serverBackInfo == null) {
                                return;
                            }
                            Log.i("test", "onResponse: " + serverBackInfo.getStatus() + ", " + serverBackInfo.getMessage());
                            if (StringUtil.getString(serverBackInfo.getStatus(), "").equalsIgnoreCase("ok")) {
                                if (serverBackInfo.getData() == null || serverBackInfo.getData().trim().equals("")) {
                                    emitter.onNext("");
                                } else {
                                    emitter.onNext("{\"data\":" +  serverBackInfo.getData() + "}");
                                }
                            } else {
                                emitter.onError(new Throwable(StringUtil.getString(serverBackInfo.getMessage(), "null","")));
                            }
                        } else {
                            response.close();
                            if (response.code() == 404) {
                                emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                emitter.onError(new Throwable(response.code() + " " + response.message()));
                            }
                        }
                        emitter.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * A null file turns the call into a plain GET via requestString. Otherwise the file is posted
     * to the same path, with userId as the uploaded file name. For example, ids "1,2" give
     * /sync/uploadSync.action?ids=1,2 either way.
     */
    public Observable<String> uploadSync(String url, String syncids, String userId, File file) {
        String path = String.format(Locale.getDefault(), "/sync/uploadSync.action?ids=%s", syncids);
        if (file == null) {
            return requestString(url, path);
        } else {
            return uploadFile(url, path, userId, file);
        }
    }
}
