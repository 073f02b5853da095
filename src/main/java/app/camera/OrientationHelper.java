/*
 * Reports the display rotation in degrees to a subclass through onRotationChanged. startListening
 * stores the display, enables orientation events and dispatches the current rotation at once.
 * After that, each event re-reads the display rotation and dispatches only when it differs from
 * the last value the listener saw. stopListening disables events and clears the display.
 */
package app.camera;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;

/**
 * 通过通知监听当前摄像头的方向变化
 * Helper to determine the camera orientation based on orientation events.
 */
public abstract class OrientationHelper {

    /**
     * Maps Surface rotation indexes to degrees, e.g. 3 to 270.
     */
    static final SparseIntArray rotationMap = new SparseIntArray();

    private final OrientationEventListener orientationListener;
    private int currentOrientation = 0;//0,90,180,270
    Display display;

    static {
        rotationMap.put(0, 0);
        rotationMap.put(1, 90);
        rotationMap.put(2, 180);
        rotationMap.put(3, 270);
    }

    public OrientationHelper(Context context) {
        orientationListener = new OrientationEventListener(context) {
            // Starts at -1, so the first event always dispatches, even when startListening just
            // sent the same value.
            private int lastRotation = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    // 手机平放时，检测不到有效的角度
                    return;
                }
                // Events that arrive after stopListening find no display and are ignored.
                if (display == null) {
                    return;
                }
                int rotation = display.getRotation();
                if (lastRotation != rotation) {
                    lastRotation = rotation;
                    dispatchRotation(rotationMap.get(rotation));
                }
            }
        };
    }

    private void dispatchRotation(int dispatchRotation) {
        currentOrientation = dispatchRotation;
        onRotationChanged(dispatchRotation);
    }

    public abstract void onRotationChanged(int rotation);

    public void stopListening() {
        orientationListener.disable();
        display = null;
    }

    public void startListening(Display display) {
        this.display = display;
        orientationListener.enable();
        dispatchRotation(rotationMap.get(display.getRotation()));
    }
}
