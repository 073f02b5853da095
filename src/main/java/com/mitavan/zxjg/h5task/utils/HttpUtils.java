/*
 * Makes blocking GET requests with HttpURLConnection and reads the whole body as one string.
 * httpGet opens the connection, applies timeouts and, for https URLs, a default TLS socket
 * factory, then uses readStream to collect the body as UTF-8. It must be called off the main
 * thread, because it blocks until the body is read or a timeout fires.
 */
package com.mitavan.zxjg.h5task.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtils {

    /**
     * Reads 8K characters at a time until end of stream; the reader, and with it the stream, is
     * closed whether reading succeeds or throws.
     */
    public static String readStream(InputStream is, String charset)
            throws IOException {
        InputStreamReader input = new InputStreamReader(is, charset);
        try {
            StringBuilder builder = new StringBuilder(1024 * 8);
            char[] chars = new char[1024 * 8];
            int len;
            while ((len = input.read(chars)) != -1) {
                builder.append(chars, 0, len);
            }
            return builder.toString();
        } finally {
            // A failure while closing is ignored so it cannot replace the returned text or the
            // read error.
            try {
                input.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the whole response body; an error status makes getInputStream throw an IOException
     * instead, and the connection is disconnected either way.
     */
    public static String httpGet(String url) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        URL get = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) get.openConnection();
        connection.setRequestMethod("GET");
        // Times are in milliseconds: up to 10 s to connect and 15 s between reads.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        if (url.startsWith("https://")) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            https.setSSLSocketFactory(defaultSocketFactory());
            https.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }

        try {
            InputStream is = connection.getInputStream();
            return readStream(is, "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    // Null trust managers select the platform's default certificate validation
    private static SSLSocketFactory defaultSocketFactory() throws KeyManagementException, NoSuchAlgorithmException{
        // A new context is built on every https call.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, null, new SecureRandom());
        SSLSocketFactory socketFactory = ctx.getSocketFactory();
        return socketFactory;
    }
}
