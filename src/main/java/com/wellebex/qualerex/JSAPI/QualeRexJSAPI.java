/*
 * Turns a JSON request from the caller into video SDK setup and login, and reports outcomes back
 * as broadcasts inside this app. registered must run first, because the static context it sets is
 * used both for SDK init and for every broadcast. initVideoSDK reads the fields, pushes display
 * settings into the QualeRexUtils singleton, registers this object as the result sink, initializes
 * the SDK and logs in. Later SDK results reach callJSFunc (resultType "1"), while local failures
 * go through sendError (resultType "0"). Both paths end in sendBroadcastAction.
 */
package com.wellebex.qualerex.JSAPI;

import android.content.Context;
import android.content.Intent;

import com.wellebex.qualerex.log.SdkLog;
import com.wellebex.qualerex.util.QualeRexUtils;

import org.json.JSONObject;

/**
 * 视频接口
 *
 */

public class QualeRexJSAPI{
    /**
     * Created lazily by getInstance; being public, it can also be replaced from outside.
     */
    public static QualeRexJSAPI mInstance;
    private static final String TAG = "tag";

    /**
     * Static, so every instance shares it. sendBroadcastAction dereferences it, so a result
     * arriving before registered has run fails there.
     */
    public static Context context;

    /**
     * The lock is the interned string literal "tag", which is the same object
     * QualeRexUtils.getInstance locks on, so the two singletons serialize against each other.
     */
    public static QualeRexJSAPI getInstance() {
        // 同步获取单例
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new QualeRexJSAPI();
            }
        }
        return mInstance;
    }

    /**
     * 注册对象
     *
     * @param context
     */
    public void registered(Context context) {
        // Writes the static field through this, so a later call from any instance replaces it for
        // all of them.
        this.context = context;
    }

    /**
     * 初始化/登录 参数传递
     *
     * @param object
     */
    public void initVideoSDK(JSONObject object) {
        String logText = object.toString();
        // Masks the password before logging by replacing its JSON-quoted form, e.g. "abc" becomes
        // "\"******\"". Every field with the same quoted value is masked too.
        String logPwd = object.optString("userPwd");
        if (!logPwd.isEmpty()) {
            logText = logText.replace(JSONObject.quote(logPwd), "\"******\"");
        }
        SdkLog.d("qualerex", "【initVideoSDK】进入接口：" + logText);
        try {
            String userName = object.optString("userName");//必填 用户昵称
            String serverIp = object.optString("serverIp");//必填 视频地址
            String userPwd = object.optString("userPwd");//必填 密码
            String authAcnt = object.optString("authAcnt");//必填 授权帐号
            String datEncType = object.optString("datEncType");//必填传输是否加密：1：加密，0：不加密
            String videoWinType = object.optString("videoWinType");//必填 视频窗口模式
            String videoProportionType = object.optString("videoProportionType");//必填 视频比例模式
            String port = object.optString("port");//端口
            String videoMode = object.optString("videoMode");//1表示 单向；其他表示 双向
            // Set before anything that can throw, so that SDK callbacks relayed through
            // QualeRexUtils.callJSFunc reach this object instead of being dropped.
            QualeRexUtils.getInstance().setQualeRexJSAPI(this);
            QualeRexUtils.getInstance().setVideoWinType(videoWinType);//设置视频窗口模式
            QualeRexUtils.getInstance().setVideoProportionType(videoProportionType);//设置视频比例
            if (videoMode.equals("1")) {
                String stateContent = object.optString("stateContent");//单向视频 显示内容
                QualeRexUtils.getInstance().setStateContent(stateContent);
            }
            String videoTimeLimit = object.optString("videoTimeLimit");//视频时长限制
            // Expected as "min,max": "10,300" gives min 10 and max 300. A value without a comma,
            // or with non-numbers, throws; the catch below turns that into sendError.
            if (videoTimeLimit == null || videoTimeLimit.equals("")) {
            } else {
                String[] limits = videoTimeLimit.split(",");
                QualeRexUtils.getInstance().setMinRecordTime(Integer.parseInt(limits[0]));
                QualeRexUtils.getInstance().setMaxRecordTime(Integer.parseInt(limits[1]));
            }

            // Only "0" turns https off; any other value, including a missing field, selects https.
            if (datEncType.equals("0")) {
                QualeRexUtils.setHttpType(false);
            } else {
                QualeRexUtils.setHttpType(true);
            }

            // Runs after setVideoWinType above, so in one-way mode the caller's window type is
            // overridden.
            if (videoMode.equals("1")) {
                //单向视频 强制设置窗口模式为1
                QualeRexUtils.getInstance().setVideoWinType("1");
            }
            //初始化参数部分
            QualeRexUtils.getInstance().init(context, object);

            // A non-empty port is appended as "host:port"; otherwise serverIp is used as given.
            if (port != null && !port.equals("")) {
                QualeRexUtils.login(serverIp + ":" + port, userName, userPwd, authAcnt);
            } else {
                QualeRexUtils.login(serverIp, userName, userPwd, authAcnt);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // getMessage may be null, and it is then broadcast as the info extra.
            sendError(e.getMessage());
        }
    }

    /**
     * The argument is ignored; the logout steps live in QualeRexUtils.logout.
     */
    public void logout(JSONObject object) {
        QualeRexUtils.logout();
    }

    /**
     * 错误信息回调
     *
     * @param msg
     */
    public void sendError(String msg) {
        // Errors use resultType "0", an empty code and status 0.
        String resultType = "0";
        String code = "";
        sendBroadcastAction(code, msg, 0, resultType);
    }

    /**
     * Every extra is sent as a string, e.g. status 5 becomes "5". setPackage limits delivery to
     * receivers in this app's own package.
     */
    public void sendBroadcastAction(String code, String info, int status, String resultType) {
        SdkLog.i("qualerex【结果】", "resultType:" + resultType + ";code:" + code + ";msg:" + info + ":status:" + status);
        Intent intent = new Intent("videoBroadcastReceiver");
        intent.setPackage(context.getPackageName());
        intent.putExtra("resultType", resultType);
        intent.putExtra("code", code);
        intent.putExtra("info", info);
        intent.putExtra("status", status + "");

        context.sendBroadcast(intent);
    }

    /**
     * 接口回调方法
     *
     * @param code
     * @param info
     * @param status 状态码
     */
    public void callJSFunc(String code, String info, int status) {
        // resultType "1" separates SDK results from the local errors sent by sendError.
        String resultType = "1";//1：结果

        sendBroadcastAction(code, info, status, resultType);
    }
}
