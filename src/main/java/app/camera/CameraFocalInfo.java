/*
 * Holds one shared focal-length value. updateFocalLength fills it from the camera2 characteristics
 * of the second listed camera id, and getFocalLength reads it back truncated to an int.
 */
package app.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.SizeF;

public class CameraFocalInfo {
    private static final CameraFocalInfo instance = new CameraFocalInfo();
    /**
     * Starts at 0 and keeps its last value until an update assigns a new one; being public,
     * callers may also read the untruncated float.
     */
    public float focalLength;

    public static CameraFocalInfo getInstance() {
        return instance;
    }


    public int getFocalLength(){
        return (int)focalLength;
    }

    /**
     * 按35mm画幅对角线换算第二个摄像头的等效焦距
     */
    public void updateFocalLength(Context context) {
        SizeF size = new SizeF(0, 0);
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = cm.getCameraIdList();
            // With fewer than two camera ids, focalLength is left unchanged.
            if (cameraIds.length > 1) {
                CameraCharacteristics cs = cm.getCameraCharacteristics(cameraIds[1]);
                size = cs.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                // Example: a 6.4 by 4.8 mm sensor has a diagonal of 8.0, giving a factor of
                // 43.27/8.0 = 5.40875. A first focal length of 4.0 then stores 21.635, and
                // getFocalLength returns 21.
                float diag = (float) (43.27 / Math.sqrt(Math.pow(size.getWidth(), 2) + Math.pow(size.getHeight(), 2)));
                float[] focals = cs.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                // Only the first listed focal length is used.
                if (focals.length > 0) {
                    focalLength = focals[0] * diag;
                }
            }
        } catch (CameraAccessException e) {
            // On access failure the stack trace is printed and the previous value is kept.
            e.printStackTrace();
        }
    }
    private CameraFocalInfo() {}
}
