/*
 * Keeps the video-witness session state in one shared instance. This state covers the toast
 * context, the logged-in user id, the current call and peer ids, and the meeting id with its entry
 * time. setContext must run before any showToast. enterMeeting records the meeting before handing
 * the request to the SDK.
 */
package com.wellebex.qualerex.common;

import android.content.Context;
import android.widget.Toast;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;

/**
 * 视频见证的会话信息：登录的用户、当前呼叫与对方、所在会议，及提示
 */
public class VideoSDKHelper {
    private static final VideoSDKHelper mInstance = new VideoSDKHelper();

    private Context mContext;
    private String mLoginUserID = "";
    private String mCallId = "";
    private String mPeerUserId = "";
    /**
     * Stays 0 until enterMeeting is called.
     */
    private int mCurMeetId = 0;
    private long mEnterTime = 0;

    public static VideoSDKHelper getInstance() {
        return mInstance;
    }

    /**
     * Every showToast overload resolves strings and shows toasts with this context.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /** 登录成功时记下的用户id */
    public void setLoginUserID(String userID) {
        mLoginUserID = userID;
    }

    public String getLoginUserID() {
        return mLoginUserID;
    }

    public void setCallId(String callId) {
        mCallId = callId;
    }

    public String getCallId() {
        return mCallId;
    }

    public void setPeerUserId(String peerUserId) {
        mPeerUserId = peerUserId;
    }

    public String getPeerUserId() {
        return mPeerUserId;
    }

    /** 以登录用户进入会议，并记下会议id和进入时间 */
    public void enterMeeting(int meetId, String password) {
        mCurMeetId = meetId;
        // Milliseconds since the epoch at entry, e.g. a later currentTimeMillis minus this value
        // gives the time spent in the meeting.
        mEnterTime = System.currentTimeMillis();
        // The login id fills both of the last two arguments; before setLoginUserID is called, it
        // is the initial empty string.
        QualerexVideoMeeting.getInstance().enterMeeting(meetId, password, mLoginUserID, mLoginUserID);
    }

    public int getCurMeetId() {
        return mCurMeetId;
    }

    public long getEnterTime() {
        return mEnterTime;
    }

    /** 本端是否为坐席（服务）端：本应用是客户端 */
    public boolean isServer() {
        return false;
    }

    public void showToast(int resId) {
        showToast(mContext.getString(resId));
    }

    public void showToast(int resId, CRVIDEOSDK_ERR_DEF err) {
        showToast(mContext.getString(resId), err);
    }

    /** 提示并附上错误码 */
    public void showToast(String text, CRVIDEOSDK_ERR_DEF err) {
        // The number appended is the error constant's ordinal, its place in the enum declaration,
        // e.g. the third constant gives "text(2)".
        showToast(text + "(" + err.ordinal() + ")");
    }

    private void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
