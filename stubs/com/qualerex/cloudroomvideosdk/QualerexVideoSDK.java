/*
 * Stand-in for the video-meeting engine's SDK entry point (a Java skin over a native engine that
 * can't be had here): it keeps the engine's start-up state, its parameters and the meeting
 * server's address, writes the SDK log to the Android log, and makes the engine's HTTP requests
 * to the meeting server through HttpRequest, taking their results on its native side
 * (httpRequestFinished).
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.tool.HttpRequest;

import java.util.HashMap;

public class QualerexVideoSDK {
    private static final String TAG = "QualerexVideoSDK";
    private static final QualerexVideoSDK mInstance = new QualerexVideoSDK();

    private Context mContext = null;
    private SdkInitDat mInitDat = null;
    private final HashMap<String, String> mParams = new HashMap<String, String>();
    private String mServerAddr = "";
    /** The engine's HTTP requests under way: object id -> {HttpRequest, HttpAnswer}. */
    private final HashMap<String, Object[]> mHttpRequests = new HashMap<String, Object[]>();
    private int mNextHttpRequest = 1;

    /** What the engine does with the answer to an HTTP request: its HTTP code, 0 when unreached. */
    interface HttpAnswer {
        void answer(int httpCode);
    }

    public static QualerexVideoSDK getInstance() {
        return mInstance;
    }

    public static void logInfo(String text) {
        Log.i(TAG, text);
    }

    public String GetQualerexVideoSDKVer() {
        return "1.0 stand-in";
    }

    public synchronized CRVIDEOSDK_ERR_DEF init(Context context, SdkInitDat initDat) {
        if (context == null || initDat == null) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_PARAM_ERR;
        }
        mContext = context.getApplicationContext();
        mInitDat = initDat;
        logInfo("init datEncType:" + initDat.datEncType + " path:" + initDat.sdkDatSavePath);
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    public synchronized boolean isInitSuccess() {
        return mInitDat != null;
    }

    synchronized Context getContext() {
        return mContext;
    }

    /** Ends every session and forgets the start-up data. */
    public void uninit() {
        QualerexVideoMgr.getInstance().logout();
        synchronized (this) {
            mInitDat = null;
        }
    }

    public synchronized void setSDKParams(HashMap<String, String> params) {
        mParams.putAll(params);
    }

    public synchronized void setServerAddr(String serverAddr) {
        mServerAddr = serverAddr == null ? "" : serverAddr;
    }

    public synchronized String getServerAddr() {
        return mServerAddr;
    }

    /** The log report goes nowhere from this machine: it is noted in the log. */
    public void startLogReport(String userID, String logServer) {
        logInfo("startLogReport user:" + userID + " server:" + logServer);
    }

    public void writeLog(SDK_LOG_LEVEL_DEF level, String text) {
        int priority = level == SDK_LOG_LEVEL_DEF.SDKLEVEL_ERR ? Log.ERROR
                : level == SDK_LOG_LEVEL_DEF.SDKLEVEL_WARN ? Log.WARN
                : level == SDK_LOG_LEVEL_DEF.SDKLEVEL_INFO ? Log.INFO : Log.DEBUG;
        Log.println(priority, TAG, text);
    }

    /**
     * Posts body to path on the meeting server through HttpRequest, with the header when one is
     * named, as the engine does; answer gets the HTTP code.
     */
    void post(String path, String header, String value, String body, HttpAnswer answer) {
        Object request;
        synchronized (mHttpRequests) {
            String objectPtr = Integer.toString(mNextHttpRequest++);
            request = callJava(HttpRequest.class, null, "createHttpRequest", "http://" + getServerAddr() + path, objectPtr);
            mHttpRequests.put(objectPtr, new Object[] { request, answer });
        }
        if (header != null) {
            callJava(HttpRequest.class, request, "setRawHeader", header, value);
        }
        callJava(HttpRequest.class, request, "post", body);
    }

    /** The native side of HttpRequest: the result of the request the engine made as objectPtr. */
    public void httpRequestFinished(String objectPtr, int httpCode, int netState, String data) {
        Object[] request;
        synchronized (mHttpRequests) {
            request = mHttpRequests.remove(objectPtr);
        }
        if (request != null) {
            callJava(HttpRequest.class, request[0], "close");
            ((HttpAnswer) request[1]).answer(httpCode);
        }
    }

    /** Calls a method of the SDK's Java side by name, as the native engine does through JNI. */
    static Object callJava(Class<?> cls, Object target, String name, Object... args) {
        try {
            for (java.lang.reflect.Method method : cls.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
