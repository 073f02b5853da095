/*
 * Caches whether the camera's Quirks contain ZslSupportCapability, checked once at construction
 * and read by isEnabled.
 */
package app.camera.settings;

import androidx.camera.core.impl.Quirks;

import capability.ZslSupportCapability;

public class ZslSupportFlag {
    private final boolean enabled;

    public ZslSupportFlag(Quirks cameraInfo) {
        enabled = cameraInfo
                .contains(ZslSupportCapability.class);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
