/*
 * When a TonemapCapability is registered, builds request options with high-quality tonemapping and
 * passes them to the session builder's g; otherwise the builder is not changed.
 */
package app.camera.settings;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.core.impl.SessionConfig;

import capability.ServiceLocator;
import capability.TonemapCapability;
import options.RequestOptions.RequestBuilder2;

public class TonemapOption {

    public static void applyTonemap(SessionConfig.b_2 builder) {

        TonemapCapability supported =
                ServiceLocator.get(TonemapCapability.class);

        if (supported == null) {
            return;
        }

        // A separate RequestBuilder2 holds only the tonemap key.
        RequestBuilder2 tm =
                new RequestBuilder2();

        tm.setRequestOption(
                CaptureRequest.TONEMAP_MODE,
                CaptureRequest.TONEMAP_MODE_HIGH_QUALITY);

        builder.g(tm.build());
    }
}
