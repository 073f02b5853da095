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
        this.path = path.split("0/", 2)[1];
    }
}
