// Stand-in for the NetEase NIM IM SDK (see NIMClient): sent or received.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
