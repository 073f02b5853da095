/*
 * Builds one X509 trust manager when the class loads, from the default factory.
 * getDefaultSLLContext makes a new TLS context around that manager on every call. Setup failures
 * are rethrown as IllegalStateException.
 */
package com.garralin.cloudquery_leader.app;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The platform's default TLS context and the trust manager that checks server certificates
 * against the system's trusted roots.
 */
public class SSLContextUtil {
    /**
     * A failure in this static initialiser surfaces as ExceptionInInitializerError on first use of
     * the class.
     */
    public static final X509TrustManager trustManager = systemTrustManager();

    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509 manager found is used; if there is none, the throw after the loop
            // applies.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("no system trust manager", e);
        }
        throw new IllegalStateException("no system trust manager");
    }

    public static SSLContext getDefaultSLLContext() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null random means the
            // default source is used.
            context.init(null, new TrustManager[]{trustManager}, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("no TLS context", e);
        }
    }
}
