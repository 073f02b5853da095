/*
 * Serializable pair of an existence flag and a path that is shortened when built.
 */
package com.mitavan.zxjg.h5task.base;

import android.text.TextUtils;

import java.io.Serializable;

public class FJBean implements Serializable {

    boolean exists;
    String path;

    public FJBean(boolean exists, String path) {
        this.exists = exists;
        if (TextUtils.isEmpty(path)) {
            this.path = path;
            return;
        }
        // Keeps the text after the first "0/", e.g. "/storage/0/a.jpg" gives "a.jpg"; a path
        // without "0/" stays whole.
        String[] parts = path.split("0/", 2);
        this.path = parts.length > 1 ? parts[1] : path;
    }
}
