/*
 * Callback receiving an integer login result code together with a Session.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.Session;

/**
 * 主要处理登录回调
 */
public interface LoginListener {
    void onLogin(int result, Session session);
}
