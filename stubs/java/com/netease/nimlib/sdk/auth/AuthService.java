// Stand-in for the NetEase NIM IM SDK (see NIMClient): IM sign-in. No IM server can be had, so an
// account with a token is taken as signed in, and one without is refused (code 302); what was sent to
// the account meanwhile is then handed to the receive observers (MsgService).
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MsgService;

public class AuthService {
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        InvocationFuture<LoginInfo> future = new InvocationFuture<>();
        AuthServiceObserver observer = NIMClient.getService(AuthServiceObserver.class);
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            future.failed(302);
        } else {
            NIMClient.setCurrentAccount(info.getAccount());
            observer.setStatus(StatusCode.LOGINED);
            future.success(info);
            NIMClient.getService(MsgService.class).handOver(info.getAccount());
        }
        return future;
    }

    public void logout() {
        NIMClient.setCurrentAccount(null);
        NIMClient.getService(AuthServiceObserver.class).setStatus(StatusCode.UNLOGIN);
    }
}
