// Stand-in for the NetEase NIM IM SDK (see NIMClient): start options.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public boolean preloadAttach;
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
