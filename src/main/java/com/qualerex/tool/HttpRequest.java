/*
 * Wraps one HttpURLConnection that sends a GET or POST on a background thread and reports the
 * outcome to QualerexVideoSDK.httpRequestFinished under the caller's qtObjectPtr. A caller gets an
 * instance from createHttpRequest, may set headers with setRawHeader, then calls get or post.
 * Calling close marks the request closed, so a result that arrives afterwards is dropped. HTTPS
 * connections get a lazily built socket factory and hostname verifier that all instances share.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.os.Build;

import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

@SuppressLint("NewApi")
public class HttpRequest {
    /**
     * Opened in createHttpRequest and null when the URL could not be opened; both the worker
     * thread and close use it.
     */
    private HttpURLConnection connection = null;
    private String qtObjectPtr = "0";
    /**
     * Written by close and read before reporting, both under the lock on TAG, a single interned
     * string shared by every instance.
     */
    private boolean closed = false;
    private static final String TAG = "HttpRequest";
    private static HostnameVerifier TRUSTED_VERIFIER;
    private static SSLSocketFactory TRUSTED_FACTORY;

    private HttpRequest(HttpURLConnection connection, String qtObjectPtr) {
        this.connection = connection;
        this.qtObjectPtr = qtObjectPtr;
    }

    /**
     * Opens the connection without connecting, and for HTTPS installs the shared factory and
     * verifier before any request is sent. A failure is printed and an instance is still returned,
     * holding a null connection.
     */
    static HttpRequest createHttpRequest(String url, String qtObjectPtr) {
        HttpURLConnection conn = null;
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection)requestUrl.openConnection();
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection)conn;
                httpsUrlConnection.setSSLSocketFactory(getTrustedFactory());
                httpsUrlConnection.setHostnameVerifier(getTrustedVerifier());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return new HttpRequest(conn, qtObjectPtr);
    }

    private void httpRequestFinished(final String qtObjectPtr, final int httpCode, final int netState, final String data) {
        QualerexVideoSDK.getInstance().httpRequestFinished(qtObjectPtr, httpCode, netState, data);
    }

    /**
     * Headers must be set before get or post, because the worker thread connects later; any
     * failure here is ignored.
     */
    void setRawHeader(String header,String value) {
        try {
            connection.setRequestProperty(header, value);
        }catch (Exception ex){
        }
    }

    void get() {
        sendHttpRequestAsync("", false);
    }

    void post(String data) {
        sendHttpRequestAsync(data, true);
    }

    /**
     * Runs the blocking request on a new thread, so get and post return at once and the result
     * arrives only through the callback.
     */
    private void sendHttpRequestAsync(final String data, final boolean bPost) {
        final HttpURLConnection conn = connection;
        new Thread(new Runnable() {
            public void run(){
                sendHttpRequestSync(conn, data, bPost);
            }
        }).start();
    }

    /**
     * Reports once per call unless closed; httpCode, netState and resData start at 0, 0 and empty
     * and are overwritten as far as the request gets.
     */
    final void sendHttpRequestSync(HttpURLConnection conn, String data, boolean bPost) {
        int netState = 0;
        int httpCode = 0;
        String resData = "";

        try {
            conn.setRequestMethod( bPost?"POST":"GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);

            if (bPost) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
            }

            //建立连接
            conn.connect();

            // The body goes out in the platform default charset, after connect.
            if (bPost){
                //发送数据
                OutputStream out = conn.getOutputStream();
                out.write(data.getBytes());
                out.flush();
                out.close();
            }

            //读取返回
            httpCode = conn.getResponseCode();
            InputStream inputStream = conn.getInputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            String line;
            boolean isFirst = true;

            // Separators go only between lines, so a body of "a\nb\n" yields "a", a separator,
            // then "b", with nothing trailing.
            while ((line = bReader.readLine()) != null){
                if(isFirst) {
                    isFirst = false;
                }else{
                    buffer.append(lineSeparator());
                }
                buffer.append(line);
            }
            resData = buffer.toString();

            inputStream.close();
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception defaults to 99; host, service and URL exceptions become 3 and socket
            // timeouts become 4.
            netState = 99;

            MeetingTool.javaLog(MeetingTool.LOG_LEVEL.WARN, "sendHttpRequestSync ex:" + e.toString());
            if (e instanceof UnknownHostException
                    || e instanceof UnknownServiceException
                    || e instanceof MalformedURLException) {
                netState = 3;
            } else if (e instanceof SocketTimeoutException) {
                netState = 4;       //连接超时
            }
        }

        // Checking closed and calling back under one lock keeps close from slipping in between the
        // check and the callback.
        synchronized (TAG) {
            if(!closed) {
                httpRequestFinished(qtObjectPtr, httpCode, netState, resData);
            }
        }
    }

    //拼接返回数据时的换行符
    private String lineSeparator() {
        // System.lineSeparator exists only from KitKat on; older releases use a newline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return System.lineSeparator();
        } else {
            return "\n";
        }
    }

    /**
     * Sets closed under the lock first so a finishing worker drops its callback, then disconnects
     * outside the lock and ignores errors.
     */
    void close() {
        synchronized (TAG) {
            closed = true;
        }
        try {
            if(connection != null) {
                connection.disconnect();
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Built once and cached in a static field without locking; if creation fails, null is returned
     * and creation is tried again on the next call.
     */
    @SuppressLint("TrulyRandom")
    private static SSLSocketFactory getTrustedFactory() throws IOException {
        if(TRUSTED_FACTORY == null) {
            try {
                // 创建并初始化SSLContext对象，使用系统默认的证书校验
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                TRUSTED_FACTORY = sslContext.getSocketFactory();
            } catch (Exception e) {
            }
        }
        return TRUSTED_FACTORY;
    }

    /**
     * Caches the platform default hostname verifier on first use.
     */
    private static HostnameVerifier getTrustedVerifier() {
        if(TRUSTED_VERIFIER == null) {
            TRUSTED_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
        }

        return TRUSTED_VERIFIER;
    }
}
