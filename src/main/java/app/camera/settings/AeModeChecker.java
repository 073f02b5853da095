/*
 * Reports whether any capture request asks for auto or always flash. This applies only when an
 * AeModeCapability was registered at construction and the caller says flash is supported.
 */
package app.camera.settings;

import android.hardware.camera2.CaptureRequest;

import java.util.List;

import capability.AeModeCapability;
import capability.ServiceLocator;

public class AeModeChecker {
    private final boolean aeModeSupported;

    public AeModeChecker() {
        AeModeCapability supported =
                ServiceLocator.get(AeModeCapability.class);

        aeModeSupported = (supported != null);
    }

    /**
     * 判断 AE 模式中是否包含 Auto / Flash
     */
    public boolean containsFlashAuto(
            List<CaptureRequest> requests,

            boolean supportFlash
    ) {

        if (!aeModeSupported || !supportFlash) {
            return false;
        }

        // The first matching request ends the scan, and an empty list returns false.
        for (CaptureRequest req : requests) {
            int mode =
                    req.get(CaptureRequest.CONTROL_AE_MODE);

            if (mode == CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                    || mode == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH) {

                return true;
            }
        }

        return false;
    }
}
