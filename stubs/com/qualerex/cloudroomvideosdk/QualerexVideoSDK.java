/*
 * Stand-in for the video-meeting engine's SDK entry point (a Java skin over a native engine that
 * can't be had here): it keeps the engine's start-up state, its parameters and the meeting
 * server's address, writes the SDK log to the Android log, and takes the native side of
 * HttpRequest (httpRequestFinished) for the engine's HTTP requests.
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;

import java.util.HashMap;

public class QualerexVideoSDK {
    private static final String TAG = "QualerexVideoSDK";
    private static final QualerexVideoSDK mInstance = new QualerexVideoSDK();

    private Context mContext = null;
    private SdkInitDat mInitDat = null;
    private final HashMap<String, String> mParams = new HashMap<String, String>();
    private String mServerAddr = "";
    /** Finished HTTP requests of the engine: object id -> {httpCode, netState, data}. */
    private final HashMap<String, Object[]> mHttpResults = new HashMap<String, Object[]>();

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

    /** The native side of HttpRequest: the result of the request the engine made as objectPtr. */
    public void httpRequestFinished(String objectPtr, int httpCode, int netState, String data) {
        synchronized (mHttpResults) {
            mHttpResults.put(objectPtr, new Object[] { httpCode, netState, data });
            mHttpResults.notifyAll();
        }
    }

    /** Waits up to timeoutMs for the result of the engine's HTTP request objectPtr. */
    public Object[] waitHttpResult(String objectPtr, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (mHttpResults) {
            while (!mHttpResults.containsKey(objectPtr) && System.currentTimeMillis() < end) {
                mHttpResults.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return mHttpResults.remove(objectPtr);
        }
    }
}
