/*
 * Stand-in for the video-meeting engine's manager facade (a Java skin over a native engine and
 * the meeting server, which can't be had here). It keeps the session in this process: login
 * gives the user id, created meetings get ids, calls are accepted and hung up; its events go out
 * through MgrCallback. The other side of a call (the agent) is played by StandInAgent.
 */
package com.qualerex.cloudroomvideosdk;

import android.text.TextUtils;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.INVITE_STATUS;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.UserStatus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

public class QualerexVideoMgr {
    private static final QualerexVideoMgr mInstance = new QualerexVideoMgr();

    public interface QualerexVideoMgrCallback {
        void createMeetingFail(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void createMeetingSuccess(MeetInfo meetInfo, String cookie);

        void lineOff(CRVIDEOSDK_ERR_DEF sdkErr);

        void loginFail(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void loginSuccess(String usrID, String cookie);

        void setDNDStatusFail(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void setDNDStatusSuccess(String cookie);

        void destroyMeetingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void getMeetingSuccess(ArrayList<MeetInfo> meetings, String cookie);

        void getMeetingFailed(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void acceptCallFail(String callID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void acceptCallSuccess(String callID, String cookie);

        void callFail(String callID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void callSuccess(String callID, String cookie);

        void hangupCallFail(String callID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void hangupCallSuccess(String callID, String cookie);

        void notifyCallAccepted(String callID, MeetInfo meetInfo, String useExtDat);

        void notifyCallHungup(String callID, String useExtDat);

        void notifyCallIn(String callID, MeetInfo meetInfo, String callerID, String param);

        void notifyCallRejected(String callID, CRVIDEOSDK_ERR_DEF reason, String useExtDat);

        void rejectCallFail(String callID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void rejectCallSuccess(String callID, String cookie);

        void sendCmdRlst(String sendId, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void sendBufferRlst(String sendId, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void sendFileRlst(String sendId, String fileName, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void sendProgress(String sendId, int sendedLen, int totalLen, String cookie);

        void cancelSendRlst(String sendId, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void notifyCmdData(String sourceUserId, String data);

        void notifyBufferData(String sourceUserId, String data);

        void notifyFileData(String sourceUserId, String tmpFile, String orgFileName);

        void notifyCancelSend(String sendId);

        void getUserStatusRslt(CRVIDEOSDK_ERR_DEF sdkErr, ArrayList<UserStatus> userStatus, String cookie);

        void notifyUserStatus(UserStatus uStatus);

        void startStatusPushRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void stopStatusPushRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void callMorePartyRslt(String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void cancelCallMorePartyRslt(String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void notifyCallMorePartyStatus(String inviteID, INVITE_STATUS status);

        void notifyTokenWillExpire();

        void inviteSuccess(String inviteID, String cookie);

        void inviteFail(String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void cancelInviteSuccess(String inviteID, String cookie);

        void cancelInviteFail(String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void acceptInviteSuccess(String inviteID, String cookie);

        void acceptInviteFail(String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void rejectInviteSuccess(String inviteID, String cookie);

        void rejectInviteFail(String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void notifyInviteIn(String inviteID, String inviterUsrID, String usrExtDat);

        void notifyInviteAccepted(String inviteID, String usrExtDat);

        void notifyInviteRejected(String inviteID, CRVIDEOSDK_ERR_DEF reason, String usrExtDat);

        void notifyInviteCanceled(String inviteID, CRVIDEOSDK_ERR_DEF reason, String usrExtDat);
    }

    private String mUserID = null;
    private int mNextMeetID = 80001;
    private int mNextCallID = 1;
    /** The meeting server's meetings and the calls in progress, by id. */
    final HashMap<Integer, MeetInfo> mMeetings = new HashMap<Integer, MeetInfo>();
    final HashMap<String, MeetInfo> mCalls = new HashMap<String, MeetInfo>();

    public static QualerexVideoMgr getInstance() {
        return mInstance;
    }

    static MgrCallback events() {
        return MgrCallback.getInstance();
    }

    public void registerCallback(QualerexVideoMgrCallback callback) {
        MgrCallback.getInstance().registerCallback(callback);
    }

    public void unregisterCallback(QualerexVideoMgrCallback callback) {
        MgrCallback.getInstance().unregisterCallback(callback);
    }

    synchronized String getUserID() {
        return mUserID;
    }

    /**
     * Logs in at the server address set on QualerexVideoSDK: a POST to its /login with the account
     * as HTTP basic authorization, answered through HttpRequest. The user id is the private
     * account, or the nick name when that is empty.
     */
    public void login(LoginDat loginDat, String cookie) {
        CRVIDEOSDK_ERR_DEF err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
        if (!QualerexVideoSDK.getInstance().isInitSuccess()) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_INIT;
        } else if (TextUtils.isEmpty(QualerexVideoSDK.getInstance().getServerAddr())
                || loginDat == null || TextUtils.isEmpty(loginDat.authAcnt)) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_PARAM_ERR;
        }
        if (err != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            events().loginFail(err, cookie);
            return;
        }
        String account = Base64.getEncoder().encodeToString(
                (loginDat.authAcnt + ":" + loginDat.authPswd).getBytes(StandardCharsets.UTF_8));
        QualerexVideoSDK.getInstance().post("/login", "Authorization", "Basic " + account, "", httpCode -> {
            if (httpCode != 200) {
                events().loginFail(httpCode == 0 ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOSERVER_RSP
                        : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ANCTPSWD_ERR, cookie);
                return;
            }
            String userID = TextUtils.isEmpty(loginDat.privAcnt) ? loginDat.nickName : loginDat.privAcnt;
            synchronized (this) {
                mUserID = userID;
            }
            QualerexVideoMeeting.getInstance().setNickName(userID, loginDat.nickName);
            events().loginSuccess(userID, cookie);
        });
    }

    /** Leaves any meeting, drops the calls and ends the session. */
    public void logout() {
        QualerexVideoMeeting.getInstance().exitMeeting();
        QualerexQueue.getInstance().reset();
        synchronized (this) {
            mUserID = null;
            mCalls.clear();
        }
    }

    public void getMeetings() {
        if (getUserID() == null) {
            events().getMeetingFailed(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_LOGIN, "");
            return;
        }
        ArrayList<MeetInfo> meetings;
        synchronized (this) {
            meetings = new ArrayList<MeetInfo>(mMeetings.values());
        }
        events().getMeetingSuccess(meetings, "");
    }

    public void createMeeting(String subject, boolean bCallMeeting, String cookie) {
        if (getUserID() == null) {
            events().createMeetingFail(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_LOGIN, cookie);
            return;
        }
        events().createMeetingSuccess(newMeeting(), cookie);
    }

    /** A meeting on the server, with the next id and a password made from it. */
    synchronized MeetInfo newMeeting() {
        MeetInfo meetInfo = new MeetInfo();
        meetInfo.ID = mNextMeetID++;
        meetInfo.pswd = Integer.toString(meetInfo.ID % 1000 * 7 + 100000);
        mMeetings.put(meetInfo.ID, meetInfo);
        return meetInfo;
    }

    synchronized MeetInfo findMeeting(int meetID) {
        return mMeetings.get(meetID);
    }

    /** A call to the logged-in user about meetInfo; returns the call id. */
    synchronized String newCall(MeetInfo meetInfo) {
        String callID = "call" + mNextCallID++;
        mCalls.put(callID, meetInfo);
        return callID;
    }

    synchronized boolean endCall(String callID) {
        return callID != null && mCalls.remove(callID) != null;
    }

    public void acceptCall(String callID, MeetInfo meetInfo, String usrExtDat) {
        boolean known;
        synchronized (this) {
            known = callID != null && mCalls.containsKey(callID);
        }
        if (known) {
            events().acceptCallSuccess(callID, usrExtDat);
        } else {
            events().acceptCallFail(callID, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_CALL_NOT_EXIST, usrExtDat);
        }
    }

    public void hangupCall(String callID, String usrExtDat) {
        if (endCall(callID)) {
            StandInAgent.leaveMeeting();
            events().hangupCallSuccess(callID, usrExtDat);
        } else {
            events().hangupCallFail(callID, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_CALL_NOT_EXIST, usrExtDat);
        }
    }

    /**
     * Invites userID into the meeting; the agent (StandInAgent.AGENT_ID) accepts and enters it,
     * anyone else is unknown to the server. Returns the invitation id.
     */
    public String callMoreParty(String userID, MeetInfo meetInfo, String usrExtDat, String cookie) {
        String inviteID;
        synchronized (this) {
            inviteID = "invite" + mNextCallID++;
        }
        if (!StandInAgent.AGENT_ID.equals(userID) || getUserID() == null) {
            events().callMorePartyRslt(inviteID, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_USER_NOT_EXIST, cookie);
            return inviteID;
        }
        events().callMorePartyRslt(inviteID, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, cookie);
        events().notifyCallMorePartyStatus(inviteID, INVITE_STATUS.INVITE_ACCEPTED);
        StandInAgent.enterMeeting();
        return inviteID;
    }
}
