/*
 * A lazily created singleton that builds a ConfigTaskGroupHelper for a path that exists on disk
 * and records it in a static map under the given key. Each call constructs a new helper, even for
 * a key seen before, and replaces the earlier map entry. An empty path or a missing file returns
 * null and leaves the map untouched.
 */
package com.garralin.cloudquery_leader.configtask.db.auto;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

public class ConfigTaskGroupFactory {

    private static ConfigTaskGroupFactory factory;
    private static Map<String, ConfigTaskGroupHelper> groupHelperMap = new Hashtable<>();

    private ConfigTaskGroupFactory() {
    }

    public static ConfigTaskGroupFactory getFactory() {
        if (factory == null) {
            // The second check inside the lock stops a thread that waited on the lock from
            // creating another instance.
            synchronized (ConfigTaskGroupFactory.class) {
                if (factory == null) {
                    factory = new ConfigTaskGroupFactory();
                }
            }
        }
        return factory;
    }

    public ConfigTaskGroupHelper getConfigTaskGroupHelper(String path, String key) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(path, key);
        // Hashtable rejects a null key, so a null key throws here after the helper has already
        // been built.
        groupHelperMap.put(key, helper);
        return helper;
    }
}
