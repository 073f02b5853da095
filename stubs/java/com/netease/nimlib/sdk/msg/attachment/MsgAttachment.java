// Stand-in for the NetEase NIM IM SDK (see NIMClient): what a message carries besides its text.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
}
