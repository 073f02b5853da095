// Stand-in for the NetEase NIM IM SDK (see NIMClient): tells observers of the online state.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Only AuthService sign-in and sign-out set status here; KICKOUT never comes.
 */
public class AuthServiceObserver {
    private final List<Observer<StatusCode>> observers = new ArrayList<>();
    private StatusCode status = StatusCode.UNLOGIN;

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    void setStatus(StatusCode code) {
        if (code == status) {
            return;
        }
        status = code;
        for (Observer<StatusCode> observer : new ArrayList<>(observers)) {
            observer.onEvent(code);
        }
    }
}
