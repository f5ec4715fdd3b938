/*
 * Stand-in for the video-meeting engine's call-centre queue (native, with the meeting server,
 * can't be had here): the logged-in user can join and leave one service queue; its events go out
 * through QueueCallback. The agent removing the user from the queue is played by StandInAgent.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.ChatMsg;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;

public class QualerexQueue {
    private static final QualerexQueue mInstance = new QualerexQueue();

    public interface QualerexQueueCallback {
        void initQueueDatRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void queueStatusChanged(QueueStatus queStatus);

        void queuingInfoChanged(QueuingInfo queuingInfo);

        void startQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void stopQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void startServiceRslt(int queID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void stopServiceRslt(int queID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void autoAssignUser(UserInfo usr);

        void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF sdkErr, UserInfo usr, String cookie);

        void cancelAssignUser(int queID, String usrID);

        void queueUpSuccess(int position, String cookie);

        void queueUpFail(CRVIDEOSDK_ERR_DEF sdkErr, String errInfo, String cookie);

        void queueAlredayExist(String cookie);

        void queueQuitSuccess(String info, String cookie);

        void queueQuitFail(CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void notifyQueueCancel(String info);

        void notifyChatMsg(ChatMsg chatMsg, String cookie);

        void notifyCmdData(String type, String data);
    }

    /** The queue the user waits in, 0 when none. */
    private int mQueuingID = 0;

    public static QualerexQueue getInstance() {
        return mInstance;
    }

    static QueueCallback events() {
        return QueueCallback.getInstance();
    }

    public void registerCallback(QualerexQueueCallback callback) {
        QueueCallback.getInstance().registerCallback(callback);
    }

    public void unregisterCallback(QualerexQueueCallback callback) {
        QueueCallback.getInstance().unregisterCallback(callback);
    }

    private static CRVIDEOSDK_ERR_DEF loginState() {
        return QualerexVideoMgr.getInstance().getUserID() == null
                ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_LOGIN : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    /** Sets up the queues and puts the logged-in user in the service queue (id 1). */
    public void initQueue(String cookie) {
        events().initQueueDatRslt(loginState(), cookie);
        startQueuing(1, cookie);
    }

    public void startQueuing(int queID, String cookie) {
        CRVIDEOSDK_ERR_DEF err = loginState();
        if (err != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            events().startQueuingRslt(err, cookie);
            events().queueUpFail(err, "not logged in", cookie);
            return;
        }
        synchronized (this) {
            if (mQueuingID != 0) {
                events().queueAlredayExist(cookie);
                return;
            }
            mQueuingID = queID;
        }
        QueuingInfo info = new QueuingInfo();
        info.queID = queID;
        info.position = 1;
        events().startQueuingRslt(err, cookie);
        events().queuingInfoChanged(info);
        events().queueUpSuccess(info.position, cookie);
    }

    public void stopQueuing(String cookie) {
        boolean queuing;
        synchronized (this) {
            queuing = mQueuingID != 0;
            mQueuingID = 0;
        }
        CRVIDEOSDK_ERR_DEF err = queuing ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR
                : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_QUE_NOUSER;
        events().stopQueuingRslt(err, cookie);
        if (queuing) {
            events().queueQuitSuccess("", cookie);
        } else {
            events().queueQuitFail(err, cookie);
        }
    }

    /** The agent took the user out of the queue. */
    void cancelByAgent() {
        synchronized (this) {
            if (mQueuingID == 0) {
                return;
            }
            mQueuingID = 0;
        }
        events().notifyQueueCancel("");
    }

    synchronized void reset() {
        mQueuingID = 0;
    }
}
