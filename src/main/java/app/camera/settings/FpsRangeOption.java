/*
 * Reads a target frame-rate range once from the camera's Quirks via FpsRangeProvider, then writes
 * it into a request builder as CONTROL_AE_TARGET_FPS_RANGE.
 */
package app.camera.settings;

import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import androidx.camera.core.impl.Quirks;

import capability.FpsRangeProvider;
import options.RequestOptions.RequestBuilder2;

public class FpsRangeOption {

    private final Range<Integer> fpsRange;

    public FpsRangeOption(Quirks cameraInfo) {
        FpsRangeProvider provider =
                cameraInfo.get(FpsRangeProvider.class);
        fpsRange = (provider == null)
                ? null
                : provider.getRange();
    }

    public void applyFpsRange(RequestBuilder2 builder) {
        // With no provider, the builder is left untouched.
        if (fpsRange != null) {
            builder.setRequestOption(
                    CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                    fpsRange);
        }
    }
}
