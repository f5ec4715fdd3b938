/*
 * Stand-in for the far side of a video-witness call, which the meeting server relays (neither can
 * be had here): an agent, user id "jj", who calls the logged-in user about a meeting, enters it
 * with camera and mic open, sends commands and messages, plays media, shares and marks a screen,
 * takes the user out of the queue, drops the line or hangs up. The start command and tests play it.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.Size;

public final class StandInAgent {
    public static final String AGENT_ID = "jj";
    /** The meeting the agent is in, 0 when none, and the agent's call. */
    private static int sMeetID = 0;
    private static String sCallID = null;

    private StandInAgent() {
    }

    private static QualerexVideoMeeting meeting() {
        return QualerexVideoMeeting.getInstance();
    }

    /** Calls the logged-in user about a new meeting the agent is in; returns the call id. */
    public static String callIn(String param) {
        MeetInfo meetInfo = QualerexVideoMgr.getInstance().newMeeting();
        String callID = QualerexVideoMgr.getInstance().newCall(meetInfo);
        synchronized (StandInAgent.class) {
            sMeetID = meetInfo.ID;
            sCallID = callID;
        }
        QualerexVideoMgr.events().notifyCallIn(callID, meetInfo, AGENT_ID, param);
        return callID;
    }

    static synchronized boolean isInMeeting(int meetID) {
        return meetID != 0 && meetID == sMeetID;
    }

    /** Enters the meeting the user is in, with camera and mic open. */
    public static void enterMeeting() {
        int meetID = meeting().getMeetID();
        if (meetID == 0) {
            return;
        }
        synchronized (StandInAgent.class) {
            sMeetID = meetID;
        }
        meeting().memberEntered(AGENT_ID);
    }

    static void leaveMeeting() {
        synchronized (StandInAgent.class) {
            sMeetID = 0;
        }
        meeting().memberLeft(AGENT_ID);
    }

    public static void sendCmd(String data) {
        QualerexVideoMgr.events().notifyCmdData(AGENT_ID, data);
    }

    public static void sendBuffer(String data) {
        QualerexVideoMgr.events().notifyBufferData(AGENT_ID, data);
    }

    /** Hangs up the agent's call and leaves the meeting. */
    public static void hangup() {
        String callID;
        synchronized (StandInAgent.class) {
            callID = sCallID;
            sCallID = null;
        }
        if (QualerexVideoMgr.getInstance().endCall(callID)) {
            leaveMeeting();
            QualerexVideoMgr.events().notifyCallHungup(callID, "");
        }
    }

    /** The server loses the user's line: a meeting the user is in drops, then the session ends. */
    public static void dropLine() {
        if (meeting().getMeetID() != 0) {
            QualerexVideoMeeting.events().meetingDropped();
        }
        QualerexVideoMgr.getInstance().logout();
        QualerexVideoMgr.events().lineOff(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOSERVER_RSP);
    }

    public static void cancelQueuing() {
        QualerexQueue.getInstance().cancelByAgent();
    }

    public static void startMedia(int width, int height) {
        meeting().startMedia(AGENT_ID, new Size(width, height));
    }

    public static void stopMedia() {
        meeting().stopMedia(MEDIA_STOP_REASON.MEDIA_CLOSE);
    }

    public static void startScreenShare(int width, int height) {
        meeting().startScreenShareBy(AGENT_ID, new Size(width, height));
    }

    public static void stopScreenShare() {
        meeting().stopScreenShareBy();
    }

    public static void setMarking(boolean started) {
        meeting().setMarking(started);
    }

    public static void enableOtherMark(boolean enable) {
        meeting().setEnableOtherMark(enable);
    }

    public static void sendMark(ScreenMarkData markData) {
        markData.userID = AGENT_ID;
        meeting().sendMarkData(markData);
    }
}
