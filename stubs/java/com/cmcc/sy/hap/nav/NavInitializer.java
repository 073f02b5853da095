package com.cmcc.sy.hap.nav;

import android.content.ContentResolver;

/**
 * Stand-in for the CMCC positioning SDK (com.cmcc.sy.hap, not served): starts its native positioning service
 * at process start. No such service runs here (its library is not shipped): nothing is started.
 */
public class NavInitializer {

    public static void init(ContentResolver contentResolver) {
    }
}
