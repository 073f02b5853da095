// Stand-in for the NetEase NIM audio/video SDK (see NIMClient and AVChatManager): a call request's result.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
