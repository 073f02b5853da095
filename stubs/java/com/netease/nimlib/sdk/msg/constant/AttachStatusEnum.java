// Stand-in for the NetEase NIM IM SDK (see NIMClient): transfer state of an attachment.
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferring, transferred, fail
}
