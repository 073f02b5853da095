/*
 * Sets or clears the launcher badge through ShortcutBadger.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The unread count on the launcher icon; 0 removes it.
 */
public class BadgeUtil {

    public static void setBadgeCount(Context context, int count) {
        // Zero or negative counts remove the badge: 0 clears it and 3 shows 3.
        if (count <= 0) {
            ShortcutBadger.removeCount(context);
        } else {
            ShortcutBadger.applyCount(context, count);
        }
    }

    /**
     * Same as setBadgeCount.
     */
    public static void setCount(Context context, int count) {
        setBadgeCount(context, count);
    }
}
