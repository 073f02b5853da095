/*
 * Fetches the configuration list for a fixed key from the registered ConfigSource, returning a new
 * empty list when none is registered.
 */
package app.camera.settings;

import androidx.camera.core.impl.p1_2;

import java.util.ArrayList;
import java.util.List;

import capability.ConfigSource;
import capability.ServiceLocator;

public class ConfigListProvider {

    private final String key;

    public ConfigListProvider(String key) {
        this.key = key;
    }

    public List<p1_2> getConfigs() {
        ConfigSource source = ServiceLocator.get(ConfigSource.class);
        if (source == null) {
            return new ArrayList<>();
        }
        return source.getConfigs(key);
    }
}
