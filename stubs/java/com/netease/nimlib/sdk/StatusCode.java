// Stand-in for the NetEase NIM IM SDK (see NIMClient): the IM account's online state.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED, KICKOUT;

    /** The states the SDK does not leave by logging in again on its own. */
    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
