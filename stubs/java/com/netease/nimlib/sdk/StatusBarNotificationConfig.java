// Stand-in for the NetEase NIM IM SDK (see NIMClient): notification options.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public boolean showBadge;
}
