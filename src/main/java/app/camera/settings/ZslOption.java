/*
 * Sets CONTROL_ENABLE_ZSL on a request builder from a state code when a ZslCapability is
 * registered: 0 turns it on and 1 turns it off.
 */
package app.camera.settings;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureRequest;

import capability.ServiceLocator;
import capability.ZslCapability;
import options.RequestOptions.RequestBuilder2;

public class ZslOption {

    /**
     * Lint's API-level check is silenced here, so nothing in this method checks the device API
     * level before using the key.
     */
    @SuppressLint("NewApi")
    public void setZslEnabled(
            int zslState,
            RequestBuilder2 builder
    ) {

        ZslCapability supported =
                ServiceLocator.get(ZslCapability.class);

        if (supported == null) {
            return;
        }

        // Any other state leaves the request unchanged.
        switch (zslState) {
            case 0:
                builder.setRequestOption(
                        CaptureRequest.CONTROL_ENABLE_ZSL,
                        true);
                break;

            case 1:
                builder.setRequestOption(
                        CaptureRequest.CONTROL_ENABLE_ZSL,
                        false);
                break;
        }
    }
}
