package com.mitavan.landcloud.module;

import com.garralin.cloudquery_gansu.R;

/**
 * The icon of the module's notifications: the app's own.
 */
public class IconRes {
    public static final int icon = R.mipmap.ic_launcher;
}
