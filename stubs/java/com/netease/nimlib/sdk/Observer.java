// Stand-in for the NetEase NIM IM SDK (see NIMClient): an event listener.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
