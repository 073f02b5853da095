package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Checks made before the camera, the recorder and location are used. The checks that take no
 * context use the application of the last context handed to one that does.
 */
public class PermissionUtil {

    private static Context appContext;

    private static Context remember(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return context;
    }

    private static boolean denied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(remember(context), permission) != PackageManager.PERMISSION_GRANTED;
    }

    /** the camera permission is not granted */
    public static boolean isDenied(Context context) {
        return denied(context, Manifest.permission.CAMERA);
    }

    /** no camera can be used on this device */
    public static boolean isRestricted() {
        try {
            return Camera.getNumberOfCameras() == 0;
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** the microphone permission is not granted */
    public static boolean isPermissionDenied(Context context) {
        return denied(context, Manifest.permission.RECORD_AUDIO);
    }

    /** the recorder cannot be opened (another app holds the microphone, or it is blocked) */
    public static boolean isRecordBlocked() {
        AudioRecord record = null;
        try {
            int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
            return record.getState() != AudioRecord.STATE_INITIALIZED;
        } catch (RuntimeException e) {
            return true;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }

    /** mock locations are allowed in the developer settings */
    @SuppressWarnings("deprecation")
    public static boolean isMockLocationEnabled() {
        if (appContext == null) {
            return false;
        }
        String value = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return value != null && !"0".equals(value);
    }

    public static Boolean isGpsMockOn() {
        return isMockLocationEnabled();
    }

    /** neither GPS nor network location is switched on */
    public static boolean isLocationDisabled(Context context) {
        if (context == null) {
            return true;
        }
        LocationManager manager = (LocationManager) remember(context).getSystemService(Context.LOCATION_SERVICE);
        return manager == null || !(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
