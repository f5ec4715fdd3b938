/*
 * Wraps the video SDK in a singleton plus shared statics. It holds the display settings from
 * QualeRexJSAPI, initializes the SDK once, logs in, sets up the queue after login, opens the video
 * activity and relays results to the registered QualeRexJSAPI. The expected order is
 * setQualeRexJSAPI, then init (which sets context and videoMode and registers mMgrCallback), then
 * login. QualeRexMgrCallback later calls initQueue and enterVideo. Created activities are also
 * tracked so that terminalApp can close them.
 */
package com.wellebex.qualerex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qualerex.cloudroomvideosdk.CRMgrCallback;
import com.qualerex.cloudroomvideosdk.CRQueueCallback;
import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.ChatMsg;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.cloudroomvideosdk.model.UserInfo;
import com.wellebex.qualerex.JSAPI.QualeRexJSAPI;
import com.wellebex.qualerex.R;
import com.wellebex.qualerex.activity.OneVideoActivity;
import com.wellebex.qualerex.activity.VideoActivity;
import com.wellebex.qualerex.common.VideoSDKHelper;
import com.wellebex.qualerex.log.SdkLog;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 提供呼叫中心转换等入口
 *
 */
public class QualeRexUtils {

    private static final String TAG = "tag";
    /**
     * Static, yet set by the instance method init. enterVideo uses it to start activities, so it
     * must be set before a meeting is entered.
     */
    public static Context context;

    private LinkedList<Activity> mActivities = new LinkedList<Activity>();

    private static QualeRexUtils mInstance;
    private Toast mToast = null;
    private Handler mMainHandler = new Handler();

    /**
     * Both start at "0" and keep that value until QualeRexJSAPI sets them.
     */
    private String videoWinType = "0";
    private String videoProportionType = "0";
    private String stateContent;
    private int minRecordTime;
    private int maxRecordTime;

    /**
     * Read only by initQualerexVideoSDK, which runs once, so changing it after the first
     * successful init has no effect on the SDK.
     */
    private static boolean isHttps = false;

    /**
     * Static so that the static callJSFunc and both callback objects can reach it; results are
     * dropped while it is null.
     */
    private static QualeRexJSAPI qualeRexJSAPI;

    public void setQualeRexJSAPI(QualeRexJSAPI jsApi) {
        qualeRexJSAPI = jsApi;
    }

    /**
     * Locks the interned "tag" literal, which is the same monitor QualeRexJSAPI.getInstance uses.
     */
    public static QualeRexUtils getInstance() {
        // 同步获取单例
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new QualeRexUtils();
            }
        }
        return mInstance;
    }

    public static void setHttpType(boolean https) {
        isHttps = https;
    }

    /**
     * One shared instance. It is registered in init and initQueue, and unregistered in logout and
     * in loginSuccess.
     */
    static CRMgrCallback mMgrCallback = new QualeRexMgrCallback();
    /**
     * Maps queue events to caller results: removal gives "3"/5, an existing queue or a queue-up
     * failure gives "-1"/0, and success gives "6"/6. Quit, chat and command events are ignored.
     */
    private static CRQueueCallback mQueueCallback = new CRQueueCallback() {

        @Override
        public void queueQuitFail(CRVIDEOSDK_ERR_DEF errCode, String cookie) {
        }

        @Override
        public void queueQuitSuccess(String info, String cookie) {
        }

        /**
         * 收到取消队列
         *
         * @param cancelInfo
         */
        @Override
        public void notifyQueueCancel(String cancelInfo) {
            SdkLog.i(TAG, "notifyQueueCancel");
            String code = "3";
            String info = "您已被服务员从队列中移除";
            QualeRexUtils.callJSFunc(code, info, 5);
        }

        @Override
        public void queueAlredayExist(String cookie) {
            SdkLog.i(TAG, "queueUp fail,queue is existed");
            String code = "-1";
            String info = "队列存在";
            QualeRexUtils.callJSFunc(code, info, 0);
        }

        @Override
        public void queueUpFail(CRVIDEOSDK_ERR_DEF errCode, String errInfo, String cookie) {
            SdkLog.i(TAG, "queueUp fail,errInfo: "+errCode);
            String code = "-1";
            String info = "排队失败";
            QualeRexUtils.callJSFunc(code, info, 0);
        }

        /**
         * 请求排队成功，请耐心等候坐席服务
         *
         * @param position 当前排队位置
         * @param cookie
         */
        @Override
        public void queueUpSuccess(int position, String cookie) {
            SdkLog.i(TAG, "queueUp Success");
            // The queue position is not passed on to the caller.
            String info = "排队成功";
            String code = "6";
            QualeRexUtils.callJSFunc(code, info, 6);
        }

        @Override
        public void notifyChatMsg(ChatMsg chatMsg, String cookie) {
        }

        @Override
        public void notifyCmdData(String type, String data) {
        }
    };

    /**
     * @param context
     * @param object
     */
    public void init(Context context, final JSONObject object) {
        Log.d(TAG, "【init】:开始初始化");
        this.context = context;
        // Read on every call, even when the SDK is already initialized, so the most recent request
        // decides one-way or two-way mode.
        videoMode = object.optString("videoMode");
        // A null context leaves isInit false, so a later call can still initialize.
        if (!isInit) {
            if (this.context != null) {
                isInit = true;
                VideoSDKHelper.getInstance().setContext(this.context.getApplicationContext());
                initQualerexVideoSDK(this.context);
            }
        }
        // Runs on every init, not only the first, so repeated initVideoSDK calls register the same
        // callback again.
        QualerexVideoMgr.getInstance().registerCallback(mMgrCallback);
        Log.d(TAG, "【init】:初始化完成");
    }

    private static boolean isInit = false;
    static String videoMode = "";

    public static void initQualerexVideoSDK(Context context) {
        Log.d(TAG, "【initQualerexVideoSDK】" + "版本:" + QualerexVideoSDK.getInstance().GetQualerexVideoSDKVer());
        SdkInitDat initDat = new SdkInitDat();
        if (isHttps) {
            initDat.datEncType = "1";//0代表用http协议访问api服务器，1代表用https协议访问api服务器。
        } else {
            initDat.datEncType = "0";
        }
        // SDK temp files and logs go to a folder on external storage instead of app-private
        // storage.
        initDat.sdkDatSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoCallDemo";//指定sdk临时文件和日志的存储路径
        initDat.showSDKLogConsole = true;//把sdk日志打印到控制台
        HashMap<String, String> map = new HashMap<String, String>();
        // Parameters are handed to the SDK before init.
        map.put("getHttpURL", "1");
        QualerexVideoSDK.getInstance().setSDKParams(map);
        // The init result is only logged, and the code goes on whether or not init succeeded.
        Log.i(TAG, "【initQualerexVideoSDK】" + "初始化SDK完成：" + QualerexVideoSDK.getInstance().init(context, initDat));
    }

    public static void login(String sdkServerAddr, String nickName, String authPswd, String authAcnt) {
        Log.d(TAG, "【login】：" + sdkServerAddr+"--"+nickName+"--"+"******"+"--"+authAcnt);
        // Each empty check returns silently and logs only the numeric resource ID. No callback
        // fires, so the caller gets no result.
        if (TextUtils.isEmpty(sdkServerAddr)) {
            Log.d(TAG, "【login】:" + R.string.null_server);
            return;
        }
        if (TextUtils.isEmpty(authAcnt)) {
            Log.d(TAG, "【login】:" + R.string.null_account);
            return;
        }
        if (TextUtils.isEmpty(authPswd)) {
            Log.d(TAG, "【login】:" + R.string.null_pswd);
            return;
        }

        QualerexVideoSDK.getInstance().setServerAddr(sdkServerAddr);
        LoginDat loginDat = new LoginDat();
        loginDat.nickName = nickName;
        // The private account is the nickname.
        loginDat.privAcnt = nickName;
        loginDat.authAcnt = authAcnt;//客户工具授权帐号
        loginDat.authPswd = authPswd;//客户工具授权密码
        // The outcome arrives through mMgrCallback as loginSuccess or loginFail.
        QualerexVideoMgr.getInstance().login(loginDat, "user");
    }

    public static void logout() {
        Log.d(TAG, "【logout】退出登录");
        // Video and mic are closed for the current user and queuing is stopped before logging out.
        // The manager callback is removed last.
        String loginUserID = VideoSDKHelper.getInstance().getLoginUserID();
        QualerexVideoMeeting.getInstance().closeVideo(loginUserID);
        QualerexVideoMeeting.getInstance().closeMic(loginUserID);
        QualerexQueue.getInstance().stopQueuing("");
        QualerexVideoMgr.getInstance().logout();
        QualerexVideoMgr.getInstance().unregisterCallback(QualeRexUtils.mMgrCallback);
    }

    public static void uninit() {
        QualerexVideoSDK.getInstance().uninit();
    }

    static public void initQueue() {
        Log.i(TAG, "初始化呼叫队列");
        // Both callbacks are registered before initQueue so that queue and call events are not
        // missed.
        QualerexQueue.getInstance().registerCallback(mQueueCallback);
        QualerexVideoMgr.getInstance().registerCallback(mMgrCallback);
        QualerexQueue.getInstance().initQueue("");
        //上报SDK运行日志
        String loginUserID = VideoSDKHelper.getInstance().getLoginUserID();
        // An empty user ID is only logged, and log reporting still starts with it.
        if (TextUtils.isEmpty(loginUserID)) {
            Log.d(TAG, "LoginUserID is null");
        }
        QualerexVideoSDK.getInstance().startLogReport(loginUserID, "logserver.qualerex.com:12005");
    }

    static void enterVideo(int meetID, String password) {
        // "1" opens OneVideoActivity and anything else opens VideoActivity. Both receive the
        // meetID and password extras.
        if (videoMode.equals("1")) {
            Log.d(TAG, "【enterVideo】进入单向视频界面");
            Intent intent = new Intent(QualeRexUtils.context, OneVideoActivity.class);
            intent.putExtra("meetID", meetID);
            intent.putExtra("password", password);
            QualeRexUtils.context.startActivity(intent);
        } else {
            Log.d(TAG, "【enterVideo】进入双向视频界面");
            Intent intent = new Intent(QualeRexUtils.context, VideoActivity.class);
            intent.putExtra("meetID", meetID);
            intent.putExtra("password", password);
            QualeRexUtils.context.startActivity(intent);
        }
    }

    /**
     * Reset by QualeRexMgrCallback.createMeetingFail.
     */
    static boolean mAcceptAssignUser = false;
    static UserInfo mAssignUserInfo = null;

    /**
     * 添加Activity
     *
     * @param activity
     */
    public void onActivityCreate(Activity activity) {
        // Kept in creation order; terminalApp finishes every activity still in the list.
        mActivities.add(activity);
    }

    public void onActivityDestroy(Activity activity) {
        mActivities.remove(activity);
    }

    public void terminalApp() {
        // The SDK is uninitialized before the activities are finished. Exceptions from finish are
        // ignored, so one failure does not stop the rest.
        QualerexVideoSDK.getInstance().uninit();
        for (Activity activity : mActivities) {
            try {
                activity.finish();
            } catch (Exception e) {
            }
        }
        mActivities.clear();
    }

    public Context getContext() {
        return context;
    }

    /**
     * @param code
     * @param info
     * @param status
     */
    public static void callJSFunc(String code, String info, int status) {

        // Results arriving before setQualeRexJSAPI has run are dropped.
        if (qualeRexJSAPI != null) {
            qualeRexJSAPI.callJSFunc(code, info, status);
        }

    }

    public String getVideoWinType() {
        return videoWinType;
    }

    public void setVideoWinType(String videoWinType) {
        this.videoWinType = videoWinType;
    }

    public String getVideoProportionType() {
        return videoProportionType;
    }

    public void setVideoProportionType(String videoProportionType) {
        this.videoProportionType = videoProportionType;
    }

    /**
     * 设置单向视频提示信息
     *
     * @param stateContent
     */
    public void setStateContent(String stateContent) {
        this.stateContent = stateContent;
    }

    /**
     * 获取单向视频提示信息
     *
     * @return
     */
    public String getStateContent() {
        return this.stateContent;
    }

    /**
     * 设置视频最小时长限制
     * @param time
     */
    public void setMinRecordTime(int time) {
        // Filled from the first part of videoTimeLimit; stays 0 when that field is missing.
        this.minRecordTime = time;
    }
    /**
     * 获取视频最小时长限制
     */
    public int getMinRecordTime() {
        return this.minRecordTime;
    }
    /**
     * 设置视频最大时长限制
     * @param time
     */
    public void setMaxRecordTime(int time) {
        // Filled from the second part of videoTimeLimit; stays 0 when that field is missing.
        this.maxRecordTime = time;
    }

    /**
     * 获取视频最大时长限制
     */
    public int getMaxRecordTime() {
        return this.maxRecordTime;
    }
}
