/*
 * Gives each queue callback it overrides an empty body, so a listener subclasses this and
 * overrides only what it needs; nothing is stored and no method calls another.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.QualerexQueue.QualerexQueueCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.ChatMsg;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;

/** Queue listener with empty bodies: a listener overrides the events it wants. */
public class CRQueueCallback implements QualerexQueueCallback {

    @Override
    public void initQueueDatRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void queueStatusChanged(QueueStatus queStatus) {
    }

    @Override
    public void queuingInfoChanged(QueuingInfo queuingInfo) {
    }

    @Override
    public void startQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void stopQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void startServiceRslt(int queID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void stopServiceRslt(int queID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void autoAssignUser(UserInfo usr) {
    }

    @Override
    public void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF sdkErr, UserInfo usr, String cookie) {
    }

    @Override
    public void cancelAssignUser(int queID, String usrID) {
    }

    /**
     * position is handed on as given; this default ignores it.
     */
    @Override
    public void queueUpSuccess(int position, String cookie) {
    }

    /**
     * Carries errInfo text besides sdkErr.
     */
    @Override
    public void queueUpFail(CRVIDEOSDK_ERR_DEF sdkErr, String errInfo, String cookie) {
    }

    /**
     * A third outcome beside queueUpSuccess and queueUpFail, with only a cookie.
     */
    @Override
    public void queueAlredayExist(String cookie) {
    }

    @Override
    public void queueQuitSuccess(String info, String cookie) {
    }

    @Override
    public void queueQuitFail(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void notifyQueueCancel(String info) {
    }

    /**
     * Carries a cookie, unlike the other notify... methods here.
     */
    @Override
    public void notifyChatMsg(ChatMsg chatMsg, String cookie) {
    }

    /**
     * Same name and String arguments as in the manager callback, but a method of a separate
     * interface: overriding one does not cover the other.
     */
    @Override
    public void notifyCmdData(String type, String data) {
    }
}
