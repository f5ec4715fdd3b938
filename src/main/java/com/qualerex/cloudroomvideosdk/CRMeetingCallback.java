/*
 * Gives each meeting callback it overrides an empty body, so a listener subclasses this and
 * overrides only the events it needs while the rest are ignored. No state is kept and no method
 * calls another, so overriding one leaves the others unchanged. Results of requests and notify...
 * events share this one class; an override of a result method is the only place its outcome can be
 * read.
 */
package com.qualerex.cloudroomvideosdk;

import android.graphics.Rect;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting.QualerexVideoCallback;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.DiskSummary;
import com.qualerex.cloudroomvideosdk.model.FileInfo;
import com.qualerex.cloudroomvideosdk.model.MAIN_PAGE;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MIXER_STATE;
import com.qualerex.cloudroomvideosdk.model.MixerOutputInfo;
import com.qualerex.cloudroomvideosdk.model.NetDiskDocDir;
import com.qualerex.cloudroomvideosdk.model.NetDiskDocFilePageInfo;
import com.qualerex.cloudroomvideosdk.model.RECORD_FILE_STATE;
import com.qualerex.cloudroomvideosdk.model.RECORD_STATE;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.SubPage;
import com.qualerex.cloudroomvideosdk.model.SubPageInfo;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VIDEO_WALL_MODE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;

import java.util.ArrayList;

/** Meeting listener with empty bodies: a listener overrides the events it wants. */
public class CRMeetingCallback implements QualerexVideoCallback {

    /**
     * Takes no arguments, so it says nothing of which device changed.
     */
    @Override
    public void audioDevChanged() {
    }

    @Override
    public void notifyAllAudioClose(String userID) {
    }

    /**
     * The result for devID comes as a boolean, not an error code; left empty, a failed open goes
     * unnoticed.
     */
    @Override
    public void openVideoRslt(String devID, boolean bSuccess) {
    }

    /**
     * Both old and new status are passed, so an override can act on the transition without keeping
     * earlier values.
     */
    @Override
    public void audioStatusChanged(String userID, ASTATUS oldStatus, ASTATUS newStatus) {
    }

    @Override
    public void defVideoChanged(String userID, short videoID) {
    }

    /**
     * Left empty, the outcome in errCode is dropped; an override must read it to learn how entry
     * went.
     */
    @Override
    public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF errCode) {
    }

    /**
     * Carries newName along with sdkErr, so an override sees which name the result is about.
     */
    @Override
    public void setNickNameRsp(CRVIDEOSDK_ERR_DEF sdkErr, String userID, String newName) {
    }

    @Override
    public void notifyNickNameChanged(String userID, String oldName, String newName) {
    }

    @Override
    public void stopMeetingRslt(CRVIDEOSDK_ERR_DEF errCode) {
    }

    @Override
    public void meetingDropped() {
    }

    @Override
    public void meetingStopped() {
    }

    /**
     * Gives the previous and the current level for userID; nothing here compares them.
     */
    @Override
    public void micEnergyUpdate(String userID, int oldLevel, int newLevel) {
    }

    @Override
    public void notifyRoomStateChanged(boolean lock) {
    }

    @Override
    public void notifyLockRoomFail(boolean isLock) {
    }

    /**
     * level is handed on untouched; no scale or range is checked here.
     */
    @Override
    public void netStateChanged(int level) {
    }

    /**
     * changedRect marks the updated area within a frame of frameSize; this default drops both.
     */
    @Override
    public void notifyScreenShareData(String userID, Rect changedRect, Size frameSize) {
    }

    @Override
    public void startScreenShareRslt(CRVIDEOSDK_ERR_DEF sdkErr) {
    }

    @Override
    public void stopScreenShareRslt(CRVIDEOSDK_ERR_DEF sdkErr) {
    }

    @Override
    public void startScreenMarkRslt(CRVIDEOSDK_ERR_DEF sdkErr) {
    }

    @Override
    public void stopScreenMarkRslt(CRVIDEOSDK_ERR_DEF sdkErr) {
    }

    @Override
    public void notifyScreenShareStarted() {
    }

    @Override
    public void notifyScreenShareStopped() {
    }

    @Override
    public void notifyVideoData(UsrVideoId usrVideoID, long frameTime) {
    }

    @Override
    public void notifyScreenMarkStarted() {
    }

    @Override
    public void notifyScreenMarkStopped() {
    }

    @Override
    public void enableOtherMark(boolean bEnable) {
    }

    @Override
    public void sendMarkData(ScreenMarkData mkData) {
    }

    /**
     * Gets the whole list of marks at once, unlike sendMarkData, which gets one.
     */
    @Override
    public void sendAllMarkData(ArrayList<ScreenMarkData> mkDatList) {
    }

    @Override
    public void clearAllMarks() {
    }

    @Override
    public void userEnterMeeting(String userID) {
    }

    @Override
    public void userLeftMeeting(String userID) {
    }

    @Override
    public void videoDevChanged(String userID) {
    }

    @Override
    public void videoStatusChanged(String userID, VSTATUS oldStatus, VSTATUS newStatus) {
    }

    @Override
    public void notifyMediaOpened(int totalTime, Size picSZ) {
    }

    @Override
    public void notifyMediaPause(String userID, boolean bPause) {
    }

    @Override
    public void notifyMediaStart(String userID) {
    }

    @Override
    public void notifyMediaStop(String userID, MEDIA_STOP_REASON reason) {
    }

    @Override
    public void notifyMediaData(String userID, int curPos) {
    }

    @Override
    public void notifyIMmsg(String fromUserID, String text, int sendTime) {
    }

    /**
     * taskID and cookie come back with the result so an override can match it to the message sent.
     */
    @Override
    public void sendIMmsgRlst(String taskID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    @Override
    public void notifySwitchToPage(MAIN_PAGE mainPage, SubPage subPage) {
    }

    @Override
    public void notifyVideoWallMode(VIDEO_WALL_MODE wallMode) {
    }

    @Override
    public void notifyMainVideo(String userID) {
    }

    @Override
    public void notifyInitBoards(ArrayList<SubPageInfo> boards) {
    }

    /**
     * Element data arrives as one String in elementDatas; any parsing is left to an override.
     */
    @Override
    public void notifyInitBoardPageDat(SubPage subPage, int boardPageNO, String bkImgID, String elementDatas, String operatorID) {
    }

    @Override
    public void notifyCreateBoard(SubPageInfo board, String operatorID) {
    }

    @Override
    public void notifyCloseBoard(SubPage boardID, String operatorID) {
    }

    @Override
    public void notifyAddBoardElement(SubPage boardID, int boardPageNO, String elementData, String operatorID) {
    }

    @Override
    public void notifyModifyBoardElement(SubPage boardID, int boardPageNO, String elementData, String operatorID) {
    }

    /**
     * Takes a list of elementIDs, so one call can cover several deletions on page boardPageNO.
     */
    @Override
    public void notifyDelBoardElement(SubPage boardID, int boardPageNO, ArrayList<String> elementIDs, String operatorID) {
    }

    @Override
    public void notifyMouseHotSpot(SubPage boardID, int boardPageNO, int x, int y, String operatorID) {
    }

    /**
     * Reports page boardPageNO out of totalPageNO with totalStep; no range check is made here.
     */
    @Override
    public void notifyBoardCurPageNo(SubPage boardID, int boardPageNO, int totalPageNO, int totalStep, String operatorID) {
    }

    @Override
    public void recordErr(CRVIDEOSDK_ERR_DEF err) {
    }

    @Override
    public void recordStateChanged(int state) {
    }

    /**
     * The error arrives as a plain int here, not as CRVIDEOSDK_ERR_DEF as in recordErr.
     */
    @Override
    public void cancelUploadRecordFileErr(int err) {
    }

    @Override
    public void notifyRecordFileStateChanged(String fileName, RECORD_FILE_STATE state) {
    }

    @Override
    public void uploadRecordFileSuccess(String fileName, String fileUrl) {
    }

    @Override
    public void notifyRecordFileUploadProgress(String fileName, int percent) {
    }

    /**
     * Also a plain int error, keyed by fileName.
     */
    @Override
    public void uploadRecordFileErr(String fileName, int err) {
    }

    @Override
    public void svrRecordStateChanged(RECORD_STATE state, CRVIDEOSDK_ERR_DEF err) {
    }

    @Override
    public void svrRecContentsChanged() {
    }

    /**
     * audioDat is a raw byte array; this default neither reads nor keeps it.
     */
    @Override
    public void notifyAudioPCMData(int aSide, byte[] audioDat) {
    }

    @Override
    public void getNetDiskSummaryRslt(DiskSummary statRs) {
    }

    @Override
    public void getNetDiskFileListRslt(ArrayList<FileInfo> list) {
    }

    @Override
    public void notifyNetDiskFileDeleteRslt(String fileID, boolean isSucceed) {
    }

    /**
     * isUpload tells the direction of the transfer whose percent is reported.
     */
    @Override
    public void notifyNetDiskTransforProgress(String fileID, int percent, boolean isUpload) {
    }

    @Override
    public void listNetDiskDocFileRslt(String dir, CRVIDEOSDK_ERR_DEF sdkERR, NetDiskDocDir docDir) {
    }

    @Override
    public void getNetDiskDocFilePageInfoRslt(String svrPathFileName, CRVIDEOSDK_ERR_DEF sdkErr, NetDiskDocFilePageInfo docFilePageInfo) {
    }

    @Override
    public void deleteNetDiskDocFileRslt(String svrPathFileName, CRVIDEOSDK_ERR_DEF sdkErr) {
    }

    @Override
    public void notifyNetDiskDocFileTrsfProgress(String svrPathFileName, int percent) {
    }

    @Override
    public void locMixerOutputInfo(String mixerID, String nameOrUrl, MixerOutputInfo info) {
    }

    @Override
    public void locMixerStateChanged(String mixerID, MIXER_STATE state) {
    }

    /**
     * Gives operatorID and err along with state, unlike locMixerStateChanged, which has only
     * mixerID and state.
     */
    @Override
    public void svrMixerStateChanged(String operatorID, MIXER_STATE state, CRVIDEOSDK_ERR_DEF err) {
    }

    @Override
    public void svrMixerCfgChanged() {
    }

    @Override
    public void svrMixerOutputInfo(MixerOutputInfo info) {
    }

    @Override
    public void sendMeetingCustomMsgRslt(String taskID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    /**
     * The receiving half beside sendMeetingCustomMsgRslt: carries the text from fromUserID, with
     * no cookie.
     */
    @Override
    public void notifyMeetingCustomMsg(String fromUserID, String text) {
    }
}
