// Stand-in for the NetEase NIM IM SDK (see NIMClient): a request whose result is handed to the
// callback set on it; a result that is already known is handed over at once.
package com.netease.nimlib.sdk;

public class InvocationFuture<T> {
    private boolean done;
    private T result;
    private int code;
    private RequestCallback<T> callback;

    public void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        deliver();
    }

    public void success(T value) {
        result = value;
        code = 200;
        done = true;
        deliver();
    }

    public void failed(int failCode) {
        code = failCode;
        done = true;
        deliver();
    }

    private void deliver() {
        if (!done || callback == null) {
            return;
        }
        if (code == 200) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(code);
        }
    }
}
