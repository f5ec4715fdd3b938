/*
 * Receives login, meeting, call and command events from the video manager. It turns them into
 * toasts, follow-up SDK calls, and result codes passed to QualeRexUtils.callJSFunc. After login,
 * one-way mode (QualeRexUtils.videoMode "1") creates its own meeting and enters the video screen
 * once creation succeeds. Two-way mode reports success and then waits for a call. Incoming calls
 * are accepted automatically, and command strings from the agent are mapped to pass, disconnect or
 * fail results.
 */
package com.wellebex.qualerex.util;

import android.util.Log;

import com.qualerex.cloudroomvideosdk.CRMgrCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.wellebex.qualerex.R;
import com.wellebex.qualerex.common.VideoSDKHelper;
import com.wellebex.qualerex.log.SdkLog;
import com.wellebex.qualerex.tools.CRLog;

/**
 * 消息管理回调事件
 *
 */
final class  QualeRexMgrCallback extends CRMgrCallback {

    public void loginFail(CRVIDEOSDK_ERR_DEF errCode, String loginID) {
        Log.d("tag","【loginFail】登录失败:"+errCode+"--"+loginID);
        VideoSDKHelper.getInstance().showToast(R.string.login_fail, errCode);
        // A login-state error first logs out of the manager; every failure then reports code "-1"
        // with status 0.
        if (errCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR) {
            QualerexVideoMgr.getInstance().logout();
        }
        String code = "-1";
        String info = "登录失败";
        QualeRexUtils.callJSFunc(code, info, 0);
    }

    @Override
    public void loginSuccess(String userID, String param) {
        Log.d("tag","【loginSuccess】登录成功:"+userID);
        CRLog.debug("tag", "onLoginSuccess");
        VideoSDKHelper.getInstance().setLoginUserID(userID);
        QualerexVideoMgr.getInstance().getMeetings();
        // initQueue, called in both branches below, registers mMgrCallback again, so this callback
        // stays active for later meeting and call events.
        QualerexVideoMgr.getInstance().unregisterCallback(QualeRexUtils.mMgrCallback);
        if (QualeRexUtils.videoMode.equals("1")) {
            QualeRexUtils.initQueue();
            Log.d("tag","【单向视频】登录成功");
            QualerexVideoMgr.getInstance().registerCallback(QualeRexUtils.mMgrCallback);
            // The outcome arrives in createMeetingSuccess or createMeetingFail of this same
            // callback.
            QualerexVideoMgr.getInstance().createMeeting("self service", false, "tag");
        } else {
            QualeRexUtils.initQueue();
            String code = "0";
            // Two-way mode reports code "0" with status 1 and the login user ID as info.
            String info = "" + userID;
            QualeRexUtils.callJSFunc(code, info, 1);
        }
    }

    /**
     * @param errCode
     */
    public void lineOff(CRVIDEOSDK_ERR_DEF errCode) {
        Log.d("tag","【lineOff】掉线:"+errCode);
        VideoSDKHelper.getInstance().showToast("掉线", errCode);
        String code = "3";
        String info = "掉线了，请重新连接";
        // Going offline reports code "3" with status 5.
        QualeRexUtils.callJSFunc(code, info, 5);
    }

    public void createMeetingFail(CRVIDEOSDK_ERR_DEF errCode, String param) {
        Log.d("tag","【createMeetingFail】创建会议失败:"+errCode);
        // Resets the assignment state kept in QualeRexUtils; no result is sent to the caller.
        QualeRexUtils.mAcceptAssignUser = false;
        QualeRexUtils.mAssignUserInfo = null;
    }

    /**
     * 创建自有会议回调
     */
    public void createMeetingSuccess(MeetInfo meetInfo, String param) {
        Log.d("tag","【createMeetingSuccess】创建会议成功:"+meetInfo);
        // A null meeting or a non-positive ID is ignored silently, so the caller gets no result in
        // that case.
        if (meetInfo == null || meetInfo.ID <= 0) {
        } else {
            QualeRexUtils.enterVideo(meetInfo.ID, meetInfo.pswd);
        }
    }

    /**
     * @param callID  呼叫ID
     * @param meetInfo 会议信息
     * @param callerID 呼叫者ID
     * @param param
     */
    public void notifyCallIn(String callID, MeetInfo meetInfo, String callerID, String param) {
        Log.d("tag", "notifyCallIn callID:" + callID + " callerID:" + callerID + " param:" + param);
        VideoSDKHelper.getInstance().showToast(R.string.call_in);
        // Accepts with an empty parameter and stores the call and peer IDs in VideoSDKHelper
        // before opening the video screen for the same meeting.
        QualerexVideoMgr.getInstance().acceptCall(callID, meetInfo, "");
        VideoSDKHelper.getInstance().setCallId(callID);
        VideoSDKHelper.getInstance().setPeerUserId(callerID);
        QualeRexUtils.enterVideo(meetInfo.ID, meetInfo.pswd);
    }

    /**
     * @param callID
     * @param meetInfo
     * @param param
     */
    public void notifyCallAccepted(String callID, MeetInfo meetInfo, String param) {
        VideoSDKHelper.getInstance().showToast(R.string.call_accept);
        VideoSDKHelper.getInstance().setCallId(callID);
        // Caller side: once the peer accepts, the meeting from the event is entered.
        QualeRexUtils.enterVideo(meetInfo.ID, meetInfo.pswd);
    }
    @Override
    public void hangupCallFail(String callId, CRVIDEOSDK_ERR_DEF errCode, String param) {
        super.hangupCallFail(callId, errCode, param);
        Log.d("tag", "【QualeRexUtils hangupCallFail】挂断失败："+errCode);
    }

    @Override
    public void hangupCallSuccess(String callId, String param) {
        Log.d("tag", "【QualeRexUtils hangupCallSuccess】挂断成功："+callId);

    }
    @Override
    public void notifyCmdData(String fromID, String cmdData) {
        super.notifyCmdData(fromID, cmdData);

        SdkLog.d("tag", "【notifyCmdData】############结果消息##############" + fromID + "--" + cmdData);
        CRLog.debug("tag", "notifyCmdData");
        // Mapping: "1" becomes code "1" status 4, and "2" becomes code "4" status 0. Any other
        // text becomes code "2" status 6, with the raw text passed as info.
        if (cmdData != null) {
            //呼叫中心消息回调
            if (cmdData.equals("1")) {
                QualeRexUtils.callJSFunc("1", "见证通过", 4);
                SdkLog.d("tag", "############见证通过##############");
            } else if (cmdData.equals("2")) {
                QualeRexUtils.callJSFunc("4", "坐席主动断开连接", 0);
                SdkLog.d("tag", "############坐席主动断开连接##############");
            } else {
                QualeRexUtils.callJSFunc("2", cmdData, 6);
                SdkLog.d("tag", "############见证不通过##############" + cmdData);
            }

        }
    }
}
