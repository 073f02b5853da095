// Stand-in for the NetEase NIM IM SDK (see NIMClient): a chat with one person or with a team.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P, Team
}
