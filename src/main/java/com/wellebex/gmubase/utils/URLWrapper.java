/*
 * Opens an HTTP or HTTPS connection to one URL with all its settings applied in a single call:
 * timeouts, redirect policy, method, headers, content type, optional proxy and TLS overrides, and
 * a request body. The URL is parsed in the constructor, so a malformed address fails there with an
 * IOException.
 */
package com.wellebex.gmubase.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 一个地址的 HTTP 连接：方法、超时、请求头、请求体、代理与 TLS 设置
 */
public class URLWrapper {
    private final URL mUrl;

    public URLWrapper(String url) throws IOException {
        mUrl = new URL(url);
    }

    /**
     * Opens the connection; a null method keeps GET, a body is written at once (so the answer can
     * be read next), null settings keep the system's.
     */
    public URLConnection openConnection(String method, int timeout, Map<String, String> headers,
                                        String contentType, byte[] body, boolean followRedirects,
                                        Proxy proxy, SSLSocketFactory sslSocketFactory,
                                        HostnameVerifier hostnameVerifier) throws IOException {
        URLConnection connection = proxy == null ? mUrl.openConnection() : mUrl.openConnection(proxy);
        // The same value, in milliseconds, bounds both connecting and each read; 0 means no limit.
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // The TLS overrides apply only to HTTPS and are ignored for plain HTTP.
        if (connection instanceof HttpsURLConnection) {
            if (sslSocketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            if (hostnameVerifier != null) {
                ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
            }
        }
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setInstanceFollowRedirects(followRedirects);
            // Set before the body is written, since writing opens the connection and the method
            // can't change after that.
            if (method != null) {
                http.setRequestMethod(method);
            }
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        // The body goes last, after every header, because getOutputStream sends the request;
        // setDoOutput must come first or it throws, and try-with-resources closes the stream once
        // written.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }
}
