/*
 * Gives each manager callback it overrides an empty body, so a listener subclasses this and
 * overrides only the events it wants. Most results come in Success and Fail pairs where only the
 * Fail form carries a CRVIDEOSDK_ERR_DEF, and most methods carry back a cookie string. Nothing is
 * stored and no method calls another.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.INVITE_STATUS;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.UserStatus;

import java.util.ArrayList;

/** Manager listener with empty bodies: a listener overrides the events it wants. */
public class CRMgrCallback implements QualerexVideoMgrCallback {

    @Override
    public void createMeetingFail(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void createMeetingSuccess(MeetInfo meetInfo, String cookie) {
    }

    /**
     * No cookie here: the drop is tied to no request, only to sdkErr.
     */
    @Override
    public void lineOff(CRVIDEOSDK_ERR_DEF sdkErr) {
    }

    @Override
    public void loginFail(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    /**
     * usrID comes back with the success; left empty, nothing records it.
     */
    @Override
    public void loginSuccess(String usrID, String cookie) {
    }

    @Override
    public void setDNDStatusFail(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void setDNDStatusSuccess(String cookie) {
    }

    @Override
    public void destroyMeetingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    /**
     * meetings may hold several MeetInfo entries; this default drops the list.
     */
    @Override
    public void getMeetingSuccess(ArrayList<MeetInfo> meetings, String cookie) {
    }

    @Override
    public void getMeetingFailed(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void acceptCallFail(String callID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void acceptCallSuccess(String callID, String cookie) {
    }

    @Override
    public void callFail(String callID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void callSuccess(String callID, String cookie) {
    }

    @Override
    public void hangupCallFail(String callID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void hangupCallSuccess(String callID, String cookie) {
    }

    /**
     * The notify... calls carry useExtDat rather than a cookie.
     */
    @Override
    public void notifyCallAccepted(String callID, MeetInfo meetInfo, String useExtDat) {
    }

    @Override
    public void notifyCallHungup(String callID, String useExtDat) {
    }

    /**
     * Left empty, an incoming call from callerID is neither accepted nor rejected here.
     */
    @Override
    public void notifyCallIn(String callID, MeetInfo meetInfo, String callerID, String param) {
    }

    @Override
    public void notifyCallRejected(String callID, CRVIDEOSDK_ERR_DEF reason, String useExtDat) {
    }

    @Override
    public void rejectCallFail(String callID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void rejectCallSuccess(String callID, String cookie) {
    }

    @Override
    public void sendCmdRlst(String sendId, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void sendBufferRlst(String sendId, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void sendFileRlst(String sendId, String fileName, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    /**
     * sendedLen out of totalLen; e.g. 512 of 2048 is a quarter sent. No division happens here, so
     * a totalLen of 0 does no harm in this default.
     */
    @Override
    public void sendProgress(String sendId, int sendedLen, int totalLen, String cookie) {
    }

    @Override
    public void cancelSendRlst(String sendId, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void notifyCmdData(String sourceUserId, String data) {
    }

    /**
     * Buffer data arrives as a String, as in notifyCmdData.
     */
    @Override
    public void notifyBufferData(String sourceUserId, String data) {
    }

    /**
     * Gets both tmpFile and orgFileName; this default touches neither.
     */
    @Override
    public void notifyFileData(String sourceUserId, String tmpFile, String orgFileName) {
    }

    @Override
    public void notifyCancelSend(String sendId) {
    }

    /**
     * Unlike the Success and Fail pairs, one method takes both sdkErr and the userStatus list.
     */
    @Override
    public void getUserStatusRslt(CRVIDEOSDK_ERR_DEF sdkErr, ArrayList<UserStatus> userStatus, String cookie) {
    }

    @Override
    public void notifyUserStatus(UserStatus uStatus) {
    }

    @Override
    public void startStatusPushRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void stopStatusPushRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void callMorePartyRslt(String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void cancelCallMorePartyRslt(String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void notifyCallMorePartyStatus(String inviteID, INVITE_STATUS status) {
    }

    /**
     * Takes no arguments; any renewal must be done in an override, since this default does
     * nothing.
     */
    @Override
    public void notifyTokenWillExpire() {
    }

    @Override
    public void inviteSuccess(String inviteID, String cookie) {
    }

    @Override
    public void inviteFail(String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void cancelInviteSuccess(String inviteID, String cookie) {
    }

    @Override
    public void cancelInviteFail(String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void acceptInviteSuccess(String inviteID, String cookie) {
    }

    @Override
    public void acceptInviteFail(String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void rejectInviteSuccess(String inviteID, String cookie) {
    }

    @Override
    public void rejectInviteFail(String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    /**
     * Left empty, an incoming invite gets no reply here.
     */
    @Override
    public void notifyInviteIn(String inviteID, String inviterUsrID, String usrExtDat) {
    }

    @Override
    public void notifyInviteAccepted(String inviteID, String usrExtDat) {
    }

    @Override
    public void notifyInviteRejected(String inviteID, CRVIDEOSDK_ERR_DEF reason, String usrExtDat) {
    }

    /**
     * reason is a CRVIDEOSDK_ERR_DEF here too, as in notifyInviteRejected.
     */
    @Override
    public void notifyInviteCanceled(String inviteID, CRVIDEOSDK_ERR_DEF reason, String usrExtDat) {
    }
}
