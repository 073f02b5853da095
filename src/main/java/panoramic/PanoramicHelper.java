package panoramic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;

import com.mitavan.zxjg.common.business.data.FiveParams;
import com.mitavan.zxjg.common.business.location.LocationInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.FileUtils2;
import app.util.PathConfig;
import app.util.ServiceUtils;
import event.DownloadApkEvent;
import gps.GpsInfo;

/**
 * Hands a photo task to the panoramic camera app and picks up what it makes: the task's parameters
 * (user, parcel shape) are left as params.json in the type's folder under the app's root folder,
 * where the camera app also leaves its pictures; each new .jpg there is reported with the device's
 * position at that moment.
 */
public class PanoramicHelper {

    public interface OnFileListener {
        void onFile(File file, FiveParams fiveParams);
    }

    private final String packageName;
    private final PanoramicTypes type;
    private FileObserver observer;
    private OnFileListener listener;
    private String userName = "";

    public PanoramicHelper(String packageName, PanoramicTypes type) {
        this.packageName = packageName;
        this.type = type;
    }

    File getWorkDir() {
        return new File(PathConfig.getInstance().getRootPath(), type.dirName);
    }

    /**
     * The camera app's launch intent; when it is not installed, its download address is offered
     * (DownloadApkEvent) and null is returned.
     */
    public Intent getLaunchIntent(Activity activity, String downloadUrl) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            EventBus.getDefault().post(new DownloadApkEvent(downloadUrl));
        }
        return intent;
    }

    /** Leaves the task's extras (USERNAME, SHAPE or SHAPE_PATH) as params.json for the camera app. */
    public void saveParams(Activity activity, Intent params) {
        JSONObject json = new JSONObject();
        Bundle extras = params.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    json.put(key, String.valueOf(extras.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        userName = params.getStringExtra("USERNAME");
        File dir = getWorkDir();
        dir.mkdirs();
        FileUtils2.writeText(new File(dir, "params.json"), json.toString());
    }

    public void setOnFileListener(OnFileListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    public void startWatching() {
        stopWatching();
        File dir = getWorkDir();
        dir.mkdirs();
        observer = new FileObserver(dir.getAbsolutePath(), FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO) {
            @Override
            public void onEvent(int event, String path) {
                if (path != null && path.toLowerCase(Locale.ROOT).endsWith(".jpg")) {
                    onPicture(new File(dir, path));
                }
            }
        };
        observer.startWatching();
    }

    void onPicture(File file) {
        OnFileListener current = listener;
        if (current != null) {
            current.onFile(file, currentPosition());
        }
    }

    private FiveParams currentPosition() {
        FiveParams params = new FiveParams();
        params.setUserName(userName);
        params.setDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        GpsInfo gps = ServiceUtils.loadService(GpsInfo.class);
        LocationInfo info = gps == null ? null : gps.getLocationInfo();
        if (info != null && info.location != null && info.location.length >= 3) {
            params.setLon(info.location[0]);
            params.setLat(info.location[1]);
            params.setHeight(info.location[2]);
        }
        return params;
    }

    public void stopWatching() {
        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
    }

    public void release() {
        stopWatching();
        listener = null;
    }
}
