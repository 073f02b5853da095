package com.garralin.cloudquery_leader.app;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory and host name check that the app's HTTP clients use: the platform's
 * defaults.
 */
public class SSLSocketClient {
    public static SSLSocketFactory getSSLSocketFactory() {
        return SSLContextUtil.getDefaultSLLContext().getSocketFactory();
    }

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
