/*
 * Handles the reply to a firmware-info request. On code 10000 it reads the download URL and the
 * ext_code value from data and starts an asynchronous download into targetFile through
 * FileDownloadCallback. Otherwise it reports the server's message to the progress listener, and a
 * network failure of the first request becomes a generic error.
 */
package app.rtk;

import com.woncan.device.listener.ProgressListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FirmwareUpdateCallback implements Callback {

    public final ProgressListener progressListener;
    public final File targetFile;

    public FirmwareUpdateCallback(ProgressListener progressListener, File targetFile) {
        this.progressListener = progressListener;
        this.targetFile = targetFile;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        progressListener.onError(new Exception("网络错误"));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        // With no body, nothing is reported to the listener.
        if (body == null) return;
        String s = body.string();
        try {
            JSONObject jsonObject = new JSONObject(s);
            int code = jsonObject.optInt("code");
            // Only this code counts as success; any other code, including a missing one that
            // optInt reads as 0, reports the message field.
            if (code == 10000) {
                JSONObject data = jsonObject.optJSONObject("data");
                String url = data.optString("firmware_url");
                String md5 = data.optString("ext_code");
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                // A new OkHttpClient is built for the download, and ext_code is handed to
                // FileDownloadCallback with the target file.
                new OkHttpClient().newCall(request).enqueue(new FileDownloadCallback(targetFile, md5));
                return;
            }
            String message = jsonObject.optString("message");
            progressListener.onError(new Exception(message));
        } catch (Exception e) {
            // Parse or lookup failures are logged and passed to the listener.
            e.printStackTrace();
            progressListener.onError(e);
        }
    }
}
