/*
 * Picks a torch mode value by fixed priority. It returns 1 when a registered TorchCapability
 * applies to the given options, else the registered TorchLevelProvider's level, else the FlashInfo
 * mode built from the camera id and characteristics, else 3.
 */
package app.camera.settings;

import androidx.camera.camera2.internal.compat.p_2;
import androidx.camera.core.impl.t0_2;

import capability.CameraInfoFactory;
import capability.FlashInfo;
import capability.ServiceLocator;
import capability.TorchCapability;
import capability.TorchLevelProvider;

public class TorchModeResolver {

    public int resolveTorchMode(t0_2 opt,
                                String id,
                                p_2 chars) {

        TorchCapability alwaysEnabled =
                ServiceLocator.get(TorchCapability.class);

        if (alwaysEnabled != null
                && alwaysEnabled.appliesTo(opt)) {
            return 1;
        }

        TorchLevelProvider level =
                ServiceLocator.get(TorchLevelProvider.class);

        if (level != null) {
            return level.getLevel();
        }

        // CameraInfoFactory runs only when neither registered capability answers, so a registered
        // TorchLevelProvider hides per-camera flash info.
        FlashInfo flash =
                CameraInfoFactory
                        .create(id, chars)
                        .get(FlashInfo.class);

        if (flash != null) {
            return flash.getMode();
        }

        return 3;
    }
}
