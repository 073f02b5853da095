/*
 * Gives the options a signature built from l, so Glide treats a changed l as a new cache key. Null
 * options are ignored.
 */
package com.garralin.cloudquery_leader.util;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Glide 刷新工具类
 */
public class GlideRequestOptionUtil {
    public static void updateOptions(RequestOptions options, long l) {
        if (options != null) {
            options.signature(new ObjectKey(l));
        }
    }
}
