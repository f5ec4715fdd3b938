/*
 * Stand-in for the video-meeting engine's meeting facade (a Java skin over a native engine and
 * the meeting server, which can't be had here). It keeps the meeting in this process: members
 * with their mic and camera statuses and a front and a back camera each, the watched videos,
 * the shared media and screen with their pen marks, local mixers writing their output files,
 * record files and uploads; its events go out through MeetingCallback. Video, media and screen
 * frames are generated pictures of the asked size, sent at the video frame rate on the main
 * looper. The other side of a call (the agent) is played by StandInAgent.
 */
package com.qualerex.cloudroomvideosdk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.DiskSummary;
import com.qualerex.cloudroomvideosdk.model.FileInfo;
import com.qualerex.cloudroomvideosdk.model.MAIN_PAGE;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MIXER_OUTPUT_STATE;
import com.qualerex.cloudroomvideosdk.model.MIXER_OUTPUT_TYPE;
import com.qualerex.cloudroomvideosdk.model.MIXER_STATE;
import com.qualerex.cloudroomvideosdk.model.MemberInfo;
import com.qualerex.cloudroomvideosdk.model.MixerCfg;
import com.qualerex.cloudroomvideosdk.model.MixerCotent;
import com.qualerex.cloudroomvideosdk.model.MixerOutPutCfg;
import com.qualerex.cloudroomvideosdk.model.MixerOutputInfo;
import com.qualerex.cloudroomvideosdk.model.NetDiskDocDir;
import com.qualerex.cloudroomvideosdk.model.NetDiskDocFilePageInfo;
import com.qualerex.cloudroomvideosdk.model.RECORD_FILE_STATE;
import com.qualerex.cloudroomvideosdk.model.RECORD_STATE;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.RecordFileShow;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.SubPage;
import com.qualerex.cloudroomvideosdk.model.SubPageInfo;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VIDEO_WALL_MODE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;
import com.qualerex.screencapture.ScreenCapture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class QualerexVideoMeeting {
    private static final String TAG = "QualerexVideoMeeting";
    private static final QualerexVideoMeeting mInstance = new QualerexVideoMeeting();

    public interface QualerexVideoCallback {
        void audioDevChanged();

        void notifyAllAudioClose(String userID);

        void openVideoRslt(String devID, boolean bSuccess);

        void audioStatusChanged(String userID, ASTATUS oldStatus, ASTATUS newStatus);

        void defVideoChanged(String userID, short videoID);

        void enterMeetingRslt(CRVIDEOSDK_ERR_DEF errCode);

        void setNickNameRsp(CRVIDEOSDK_ERR_DEF sdkErr, String userID, String newName);

        void notifyNickNameChanged(String userID, String oldName, String newName);

        void stopMeetingRslt(CRVIDEOSDK_ERR_DEF errCode);

        void meetingDropped();

        void meetingStopped();

        void micEnergyUpdate(String userID, int oldLevel, int newLevel);

        void notifyRoomStateChanged(boolean lock);

        void notifyLockRoomFail(boolean isLock);

        void netStateChanged(int level);

        void notifyScreenShareData(String userID, Rect changedRect, Size frameSize);

        void startScreenShareRslt(CRVIDEOSDK_ERR_DEF sdkErr);

        void stopScreenShareRslt(CRVIDEOSDK_ERR_DEF sdkErr);

        void startScreenMarkRslt(CRVIDEOSDK_ERR_DEF sdkErr);

        void stopScreenMarkRslt(CRVIDEOSDK_ERR_DEF sdkErr);

        void notifyScreenShareStarted();

        void notifyScreenShareStopped();

        void notifyVideoData(UsrVideoId usrVideoID, long frameTime);

        void notifyScreenMarkStarted();

        void notifyScreenMarkStopped();

        void enableOtherMark(boolean bEnable);

        void sendMarkData(ScreenMarkData mkData);

        void sendAllMarkData(ArrayList<ScreenMarkData> mkDatList);

        void clearAllMarks();

        void userEnterMeeting(String userID);

        void userLeftMeeting(String userID);

        void videoDevChanged(String userID);

        void videoStatusChanged(String userID, VSTATUS oldStatus, VSTATUS newStatus);

        void notifyMediaOpened(int totalTime, Size picSZ);

        void notifyMediaPause(String userID, boolean bPause);

        void notifyMediaStart(String userID);

        void notifyMediaStop(String userID, MEDIA_STOP_REASON reason);

        void notifyMediaData(String userID, int curPos);

        void notifyIMmsg(String fromUserID, String text, int sendTime);

        void sendIMmsgRlst(String taskID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void notifySwitchToPage(MAIN_PAGE mainPage, SubPage subPage);

        void notifyVideoWallMode(VIDEO_WALL_MODE wallMode);

        void notifyMainVideo(String userID);

        void notifyInitBoards(ArrayList<SubPageInfo> boards);

        void notifyInitBoardPageDat(SubPage subPage, int boardPageNO, String bkImgID, String elementDatas, String operatorID);

        void notifyCreateBoard(SubPageInfo board, String operatorID);

        void notifyCloseBoard(SubPage boardID, String operatorID);

        void notifyAddBoardElement(SubPage boardID, int boardPageNO, String elementData, String operatorID);

        void notifyModifyBoardElement(SubPage boardID, int boardPageNO, String elementData, String operatorID);

        void notifyDelBoardElement(SubPage boardID, int boardPageNO, ArrayList<String> elementIDs, String operatorID);

        void notifyMouseHotSpot(SubPage boardID, int boardPageNO, int x, int y, String operatorID);

        void notifyBoardCurPageNo(SubPage boardID, int boardPageNO, int totalPageNO, int totalStep, String operatorID);

        void recordErr(CRVIDEOSDK_ERR_DEF err);

        void recordStateChanged(int state);

        void cancelUploadRecordFileErr(int err);

        void notifyRecordFileStateChanged(String fileName, RECORD_FILE_STATE state);

        void uploadRecordFileSuccess(String fileName, String fileUrl);

        void notifyRecordFileUploadProgress(String fileName, int percent);

        void uploadRecordFileErr(String fileName, int err);

        void svrRecordStateChanged(RECORD_STATE state, CRVIDEOSDK_ERR_DEF err);

        void svrRecContentsChanged();

        void notifyAudioPCMData(int aSide, byte[] audioDat);

        void getNetDiskSummaryRslt(DiskSummary statRs);

        void getNetDiskFileListRslt(ArrayList<FileInfo> list);

        void notifyNetDiskFileDeleteRslt(String fileID, boolean isSucceed);

        void notifyNetDiskTransforProgress(String fileID, int percent, boolean isUpload);

        void listNetDiskDocFileRslt(String dir, CRVIDEOSDK_ERR_DEF sdkERR, NetDiskDocDir docDir);

        void getNetDiskDocFilePageInfoRslt(String svrPathFileName, CRVIDEOSDK_ERR_DEF sdkErr, NetDiskDocFilePageInfo docFilePageInfo);

        void deleteNetDiskDocFileRslt(String svrPathFileName, CRVIDEOSDK_ERR_DEF sdkErr);

        void notifyNetDiskDocFileTrsfProgress(String svrPathFileName, int percent);

        void locMixerOutputInfo(String mixerID, String nameOrUrl, MixerOutputInfo info);

        void locMixerStateChanged(String mixerID, MIXER_STATE state);

        void svrMixerStateChanged(String operatorID, MIXER_STATE state, CRVIDEOSDK_ERR_DEF err);

        void svrMixerCfgChanged();

        void svrMixerOutputInfo(MixerOutputInfo info);

        void sendMeetingCustomMsgRslt(String taskID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);

        void notifyMeetingCustomMsg(String fromUserID, String text);
    }

    static final short FRONT_CAMERA = 1;
    static final short BACK_CAMERA = 2;
    private static final int[] SIZE_HEIGHTS = { 128, 256, 360, 480, 720, 1080 };

    static class Member {
        ASTATUS audio = ASTATUS.ACLOSE;
        VSTATUS video = VSTATUS.VCLOSE;
        short defVideo = FRONT_CAMERA;
        int energy = 0;
    }

    private int mMeetID = 0;
    private final LinkedHashMap<String, Member> mMembers = new LinkedHashMap<String, Member>();
    private final HashMap<String, String> mNickNames = new HashMap<String, String>();
    private ArrayList<UsrVideoId> mWatchedVideos = new ArrayList<UsrVideoId>();
    private VideoCfg mVideoCfg = new VideoCfg();
    private boolean mSpeakerOut = true;
    private String mMediaUserID = null;
    private Size mMediaSize = null;
    private int mMediaPos = 0;
    private String mScreenSharer = "";
    private Size mShareSize = null;
    /** The screen this device captures while it shares, as ARGB pixels. */
    private int[] mCapturedScreen = null;
    private boolean mEnableOtherMark = false;
    private final ArrayList<ScreenMarkData> mMarks = new ArrayList<ScreenMarkData>();
    private final HashMap<String, ArrayList<MixerOutPutCfg>> mLocMixers = new HashMap<String, ArrayList<MixerOutPutCfg>>();
    private final HashMap<String, MixerCfg> mLocMixerCfgs = new HashMap<String, MixerCfg>();
    private MIXER_STATE mSvrMixerState = MIXER_STATE.MIXER_NULL;
    private final ArrayList<RecordFileShow> mRecordFiles = new ArrayList<RecordFileShow>();
    /** Where each record file lies on this device, by its name. */
    private final HashMap<String, File> mRecordPaths = new HashMap<String, File>();
    private long mFrameNo = 0;
    private boolean mTicking = false;
    private final Handler mTickHandler = new Handler(Looper.getMainLooper());

    public static QualerexVideoMeeting getInstance() {
        return mInstance;
    }

    static MeetingCallback events() {
        return MeetingCallback.getInstance();
    }

    public void registerCallback(QualerexVideoCallback callback) {
        MeetingCallback.getInstance().registerCallback(callback);
    }

    public void unregisterCallback(QualerexVideoCallback callback) {
        MeetingCallback.getInstance().unregisterCallback(callback);
    }

    // ---------------------------------------------------------------- meeting and members

    /** Enters a meeting the server holds, with its password; the agent may already be in it. */
    public void enterMeeting(int meetID, String pswd, String userID, String nickName) {
        CRVIDEOSDK_ERR_DEF err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
        com.qualerex.cloudroomvideosdk.model.MeetInfo meetInfo = QualerexVideoMgr.getInstance().findMeeting(meetID);
        String myUserID = getMyUserID();
        if (TextUtils.isEmpty(myUserID)) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_LOGIN;
        } else if (meetInfo == null) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MEETNOTEXIST;
        } else if (!meetInfo.pswd.equals(pswd)) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ANCTPSWD_ERR;
        }
        if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            synchronized (this) {
                mMeetID = meetID;
                mMembers.clear();
                mMembers.put(myUserID, new Member());
                if (!TextUtils.isEmpty(nickName)) {
                    mNickNames.put(myUserID, nickName);
                }
            }
        }
        // The server's answer arrives after the call returns, as the engine's does.
        final CRVIDEOSDK_ERR_DEF result = err;
        final int enteredID = meetID;
        mTickHandler.post(new Runnable() {
            @Override
            public void run() {
                events().enterMeetingRslt(result);
                if (result == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR && StandInAgent.isInMeeting(enteredID)) {
                    StandInAgent.enterMeeting();
                }
            }
        });
    }

    /** Leaves the meeting: members, media, shared screen, marks and local mixers end with it. */
    public void exitMeeting() {
        ArrayList<String> mixers;
        synchronized (this) {
            if (mMeetID == 0) {
                return;
            }
            mixers = new ArrayList<String>(mLocMixers.keySet());
        }
        for (String mixerID : mixers) {
            destroyLocMixer(mixerID);
        }
        synchronized (this) {
            mMeetID = 0;
            mMembers.clear();
            mWatchedVideos.clear();
            mMediaUserID = null;
            mScreenSharer = "";
            mCapturedScreen = null;
            mMarks.clear();
            mSvrMixerState = MIXER_STATE.MIXER_NULL;
            mTicking = false;
        }
        mTickHandler.removeCallbacks(mTick);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SDKUIHelper.getInstance().exitMeeting();
            }
        });
    }

    synchronized int getMeetID() {
        return mMeetID;
    }

    /** The logged-in user's id, "" before login. */
    public String getMyUserID() {
        String userID = QualerexVideoMgr.getInstance().getUserID();
        return userID == null ? "" : userID;
    }

    synchronized void setNickName(String userID, String nickName) {
        mNickNames.put(userID, TextUtils.isEmpty(nickName) ? userID : nickName);
    }

    public synchronized String getNickName(String userID) {
        String nickName = mNickNames.get(userID);
        return nickName == null ? userID : nickName;
    }

    public synchronized ArrayList<MemberInfo> getAllMembers() {
        ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
        for (String userID : mMembers.keySet()) {
            MemberInfo member = new MemberInfo();
            member.userId = userID;
            members.add(member);
        }
        return members;
    }

    /** Adds a member who entered the meeting with mic and camera open, as the agent does. */
    void memberEntered(String userID) {
        synchronized (this) {
            if (mMeetID == 0 || mMembers.containsKey(userID)) {
                return;
            }
            mMembers.put(userID, new Member());
        }
        events().userEnterMeeting(userID);
        openMic(userID);
        openVideo(userID);
    }

    void memberLeft(String userID) {
        synchronized (this) {
            if (mMembers.remove(userID) == null) {
                return;
            }
            if (userID.equals(mMediaUserID)) {
                mMediaUserID = null;
            }
            if (userID.equals(mScreenSharer)) {
                mScreenSharer = "";
            }
        }
        events().userLeftMeeting(userID);
    }

    // ---------------------------------------------------------------- mic and camera

    public void openMic(String userID) {
        setAudio(userID, ASTATUS.AOPEN);
    }

    public void closeMic(String userID) {
        setAudio(userID, ASTATUS.ACLOSE);
    }

    private void setAudio(String userID, ASTATUS status) {
        ASTATUS old;
        synchronized (this) {
            Member member = mMembers.get(userID);
            if (member == null || member.audio == status) {
                return;
            }
            old = member.audio;
            member.audio = status;
        }
        events().audioStatusChanged(userID, old, status);
        schedule();
    }

    public synchronized ASTATUS getAudioStatus(String userID) {
        Member member = mMembers.get(userID);
        return member == null ? ASTATUS.ANULL : member.audio;
    }

    public void openVideo(String userID) {
        if (setVideo(userID, VSTATUS.VOPEN)) {
            events().openVideoRslt(userID + "." + getDefaultVideo(userID), true);
        }
    }

    public void closeVideo(String userID) {
        setVideo(userID, VSTATUS.VCLOSE);
    }

    private boolean setVideo(String userID, VSTATUS status) {
        VSTATUS old;
        synchronized (this) {
            Member member = mMembers.get(userID);
            if (member == null || member.video == status) {
                return false;
            }
            old = member.video;
            member.video = status;
        }
        events().videoStatusChanged(userID, old, status);
        schedule();
        return true;
    }

    public synchronized VSTATUS getVideoStatus(String userID) {
        Member member = mMembers.get(userID);
        return member == null ? VSTATUS.VNULL : member.video;
    }

    /** Every member has a front and a back camera. */
    public synchronized ArrayList<UsrVideoInfo> getAllVideoInfo(String userID) {
        ArrayList<UsrVideoInfo> infos = new ArrayList<UsrVideoInfo>();
        if (!mMembers.containsKey(userID)) {
            return infos;
        }
        String[] names = { "FRONT camera", "BACK camera" };
        for (short videoID = FRONT_CAMERA; videoID <= BACK_CAMERA; videoID++) {
            UsrVideoInfo info = new UsrVideoInfo();
            info.userId = userID;
            info.videoID = videoID;
            info.videoName = names[videoID - FRONT_CAMERA];
            infos.add(info);
        }
        return infos;
    }

    public synchronized short getDefaultVideo(String userID) {
        Member member = mMembers.get(userID);
        return member == null ? 0 : member.defVideo;
    }

    public void setDefaultVideo(String userID, short videoID) {
        synchronized (this) {
            Member member = mMembers.get(userID);
            if (member == null || member.defVideo == videoID
                    || videoID < FRONT_CAMERA || videoID > BACK_CAMERA) {
                return;
            }
            member.defVideo = videoID;
        }
        events().defVideoChanged(userID, videoID);
    }

    /** The open videos of the meeting, each on its member's default camera. */
    public synchronized ArrayList<UsrVideoId> getWatchableVideos() {
        ArrayList<UsrVideoId> videos = new ArrayList<UsrVideoId>();
        for (String userID : mMembers.keySet()) {
            Member member = mMembers.get(userID);
            if (member.video == VSTATUS.VOPEN) {
                videos.add(new UsrVideoId(userID, member.defVideo));
            }
        }
        return videos;
    }

    public void watchVideos(ArrayList<UsrVideoId> videos) {
        Log.d(TAG, "watchVideos " + videos);
        synchronized (this) {
            mWatchedVideos = new ArrayList<UsrVideoId>(videos);
        }
        schedule();
    }

    synchronized ArrayList<UsrVideoId> getWatchedVideos() {
        return new ArrayList<UsrVideoId>(mWatchedVideos);
    }

    public synchronized VideoCfg getVideoCfg() {
        VideoCfg cfg = new VideoCfg();
        cfg.sizeType = mVideoCfg.sizeType;
        cfg.fps = mVideoCfg.fps;
        cfg.maxbps = mVideoCfg.maxbps;
        cfg.minQuality = mVideoCfg.minQuality;
        cfg.maxQuality = mVideoCfg.maxQuality;
        cfg.whRate = mVideoCfg.whRate;
        return cfg;
    }

    public synchronized void setVideoCfg(VideoCfg cfg) {
        mVideoCfg = cfg;
    }

    public synchronized void setSpeakerOut(boolean speakerOut) {
        mSpeakerOut = speakerOut;
    }

    /** The picture size of the configured video size, 16:9. */
    synchronized Size videoSize() {
        int height = SIZE_HEIGHTS[mVideoCfg.sizeType.ordinal()];
        return new Size(height * 16 / 9 / 2 * 2, height);
    }

    /** The newest picture of an open video that is watched, null when there is none. */
    private synchronized int[] videoPicture(UsrVideoId video, Size size) {
        Member member = video == null ? null : mMembers.get(video.userId);
        if (member == null || member.video != VSTATUS.VOPEN || !mWatchedVideos.contains(video)) {
            return null;
        }
        return picture(video.toString(), size.width, size.height);
    }

    /** The newest frame of an open video that is watched. */
    public boolean getVideoImg(UsrVideoId video, RawFrame frame) {
        Size size = videoSize();
        return fillFrame(frame, videoPicture(video, size), size);
    }

    /** The newest picture of an open video, as a bitmap. */
    public Bitmap getVideoBitmap(UsrVideoId video) {
        Size size = videoSize();
        return bitmap(videoPicture(video, size), size);
    }

    // ---------------------------------------------------------------- media

    void startMedia(String userID, Size size) {
        synchronized (this) {
            if (!mMembers.containsKey(userID)) {
                return;
            }
            mMediaUserID = userID;
            mMediaSize = size;
            mMediaPos = 0;
        }
        events().notifyMediaStart(userID);
        events().notifyMediaOpened(60000, size);
        schedule();
    }

    void stopMedia(MEDIA_STOP_REASON reason) {
        String userID;
        synchronized (this) {
            userID = mMediaUserID;
            mMediaUserID = null;
        }
        if (userID != null) {
            events().notifyMediaStop(userID, reason);
        }
    }

    /** The newest picture of the media userID plays, null when it plays none. */
    private synchronized int[] mediaPicture(String userID) {
        if (userID == null || !userID.equals(mMediaUserID)) {
            return null;
        }
        return picture("media:" + userID, mMediaSize.width, mMediaSize.height);
    }

    public synchronized boolean getMediaImg(String userID, RawFrame frame) {
        return fillFrame(frame, mediaPicture(userID), mMediaSize);
    }

    /** The native side of MediaUIView: the playing media's newest picture. */
    public synchronized Bitmap getMediaBitmap(String userID) {
        return bitmap(mediaPicture(userID), mMediaSize);
    }

    // ---------------------------------------------------------------- shared screen and marks

    public synchronized String getScreenSharer() {
        return mScreenSharer;
    }

    public synchronized boolean isEnableOtherMark() {
        return mEnableOtherMark;
    }

    void startScreenShareBy(String userID, Size size) {
        synchronized (this) {
            mScreenSharer = userID;
            mShareSize = size;
            mMarks.clear();
        }
        events().notifyScreenShareStarted();
        schedule();
    }

    void stopScreenShareBy() {
        synchronized (this) {
            if (TextUtils.isEmpty(mScreenSharer)) {
                return;
            }
            mScreenSharer = "";
            mCapturedScreen = null;
        }
        events().notifyScreenShareStopped();
    }

    private synchronized int[] sharedPicture() {
        if (TextUtils.isEmpty(mScreenSharer)) {
            return null;
        }
        if (mCapturedScreen != null) {
            return mCapturedScreen;
        }
        return picture("screen:" + mScreenSharer, mShareSize.width, mShareSize.height);
    }

    public synchronized boolean getShareScreenDecodeImg(RawFrame frame) {
        return fillFrame(frame, sharedPicture(), mShareSize);
    }

    /** The native side of ScreenShareUIView: the shared screen's newest picture. */
    public synchronized Bitmap getShareScreenDecodeBitmap() {
        return bitmap(sharedPicture(), mShareSize);
    }

    void setMarking(boolean started) {
        synchronized (this) {
            mMarks.clear();
        }
        if (started) {
            events().notifyScreenMarkStarted();
        } else {
            events().notifyScreenMarkStopped();
        }
    }

    void setEnableOtherMark(boolean enable) {
        synchronized (this) {
            mEnableOtherMark = enable;
        }
        events().enableOtherMark(enable);
    }

    /** A mark goes to every member, its sender included. */
    public void sendMarkData(ScreenMarkData markData) {
        synchronized (this) {
            if (mMeetID == 0) {
                return;
            }
            mMarks.add(markData);
        }
        events().sendMarkData(markData);
    }

    synchronized ArrayList<ScreenMarkData> getMarks() {
        return new ArrayList<ScreenMarkData>(mMarks);
    }

    // ---------------------------------------------------------------- screen capture (native side)

    /** Shares this device's screen: ScreenCapture asks for the permission, as the engine has it do. */
    public void startScreenShare() {
        callScreenCapture("initEnvironment", QualerexVideoSDK.getInstance().getContext());
        callScreenCapture("requestScreenSharePermission");
    }

    /** The native side of ScreenCapture: the answer to the screen-share permission request. */
    public void requestScreenSharePermissionRslt(boolean granted) {
        boolean started = granted && Boolean.TRUE.equals(callScreenCapture("startScreenCapture"));
        events().startScreenShareRslt(started ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR
                : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR);
    }

    public void stopScreenShare() {
        callScreenCapture("stopScreenCapture");
        stopScreenShareBy();
        events().stopScreenShareRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR);
    }

    /** Calls a ScreenCapture method by name, as the native engine does through JNI. */
    private static Object callScreenCapture(String name, Object... args) {
        return QualerexVideoSDK.callJava(ScreenCapture.class, ScreenCapture.getInstance(), name, args);
    }

    /** The native side of ScreenCapture: one captured frame, RGBA rows of stride bytes. */
    public void onCaptureScreen(ByteBuffer buffer, int width, int height, int stride) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * stride + x * 4;
                pixels[y * width + x] = ((buffer.get(i + 3) & 0xff) << 24) | ((buffer.get(i) & 0xff) << 16)
                        | ((buffer.get(i + 1) & 0xff) << 8) | (buffer.get(i + 2) & 0xff);
            }
        }
        String userID = getMyUserID();
        synchronized (this) {
            mScreenSharer = userID;
            mShareSize = new Size(width, height);
            mCapturedScreen = pixels;
        }
        events().notifyScreenShareData(userID, new Rect(0, 0, width, height), new Size(width, height));
    }

    // ---------------------------------------------------------------- mixers and record files

    public CRVIDEOSDK_ERR_DEF createLocMixer(String mixerID, MixerCfg cfg, ArrayList<MixerCotent> contents) {
        synchronized (this) {
            if (mMeetID == 0) {
                return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_IN_MEETING;
            }
            if (mLocMixers.containsKey(mixerID)) {
                return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MIXER_EXIST;
            }
            mLocMixers.put(mixerID, new ArrayList<MixerOutPutCfg>());
            mLocMixerCfgs.put(mixerID, cfg);
        }
        events().locMixerStateChanged(mixerID, MIXER_STATE.MIXER_RUNNING);
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    /** Each file output is written at once with the mixer's first picture and listed as a record file. */
    public CRVIDEOSDK_ERR_DEF addLocMixerOutput(String mixerID, ArrayList<MixerOutPutCfg> outputs) {
        MixerCfg cfg;
        synchronized (this) {
            if (!mLocMixers.containsKey(mixerID)) {
                return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MIXER_NOT_EXIST;
            }
            mLocMixers.get(mixerID).addAll(outputs);
            cfg = mLocMixerCfgs.get(mixerID);
        }
        for (MixerOutPutCfg output : outputs) {
            if (output.type != MIXER_OUTPUT_TYPE.MIXOT_FILE) {
                continue;
            }
            MixerOutputInfo info = new MixerOutputInfo();
            File file = new File(output.fileName);
            try {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                RawFrame frame = new RawFrame();
                fillFrame(frame, picture("mixer:" + mixerID, cfg.dstResolution.width, cfg.dstResolution.height),
                        cfg.dstResolution);
                out.write(frame.dat);
                out.close();
                info.state = MIXER_OUTPUT_STATE.OUTPUT_CREATE;
                info.fileSize = file.length();
                RecordFileShow record = new RecordFileShow();
                record.fileName = file.getName();
                record.fileSize = (int) file.length();
                record.startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                synchronized (this) {
                    mRecordFiles.remove(record);
                    mRecordFiles.add(record);
                    mRecordPaths.put(record.fileName, file);
                }
            } catch (Exception e) {
                info.state = MIXER_OUTPUT_STATE.OUTPUT_ERR;
                info.errCode = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_FILE_NOT_EXIST;
            }
            events().locMixerOutputInfo(mixerID, output.fileName, info);
        }
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    public void destroyLocMixer(String mixerID) {
        ArrayList<MixerOutPutCfg> outputs;
        synchronized (this) {
            outputs = mLocMixers.remove(mixerID);
            mLocMixerCfgs.remove(mixerID);
        }
        if (outputs == null) {
            return;
        }
        for (MixerOutPutCfg output : outputs) {
            MixerOutputInfo info = new MixerOutputInfo();
            info.state = MIXER_OUTPUT_STATE.OUTPUT_CLOSED;
            info.fileSize = new File(output.fileName).length();
            events().locMixerOutputInfo(mixerID, output.fileName, info);
        }
        events().locMixerStateChanged(mixerID, MIXER_STATE.MIXER_NULL);
    }

    public synchronized ArrayList<RecordFileShow> getAllRecordFiles() {
        return new ArrayList<RecordFileShow>(mRecordFiles);
    }

    /**
     * Uploads a listed record file to the meeting server (a POST of its bytes in base64 to
     * /records<svrPathFileName>), where the URL it reports gives them back.
     */
    public void uploadRecordFile(String fileName, String svrPathFileName) {
        RecordFileShow record = null;
        File file = null;
        synchronized (this) {
            for (RecordFileShow rfs : mRecordFiles) {
                if (rfs.fileName.equals(fileName)) {
                    record = rfs;
                    file = mRecordPaths.get(fileName);
                }
            }
        }
        byte[] data = null;
        try {
            data = file == null ? null : Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (data == null) {
            events().uploadRecordFileErr(fileName, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_FILE_NOT_EXIST.ordinal());
            return;
        }
        RecordFileShow uploaded = record;
        String path = "/records" + (TextUtils.isEmpty(svrPathFileName) ? "/" + fileName : svrPathFileName);
        QualerexVideoSDK.getInstance().post(path, null, null, Base64.getEncoder().encodeToString(data), httpCode -> {
            if (httpCode != 200) {
                events().uploadRecordFileErr(fileName, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOSERVER_RSP.ordinal());
                return;
            }
            synchronized (this) {
                uploaded.state = RECORD_FILE_STATE.RFS_Uploaded;
                uploaded.uploadPercent = 100;
            }
            events().notifyRecordFileUploadProgress(fileName, 100);
            events().notifyRecordFileStateChanged(fileName, RECORD_FILE_STATE.RFS_Uploaded);
            events().uploadRecordFileSuccess(fileName, "http://" + QualerexVideoSDK.getInstance().getServerAddr() + path);
        });
    }

    public CRVIDEOSDK_ERR_DEF startSvrMixer(HashMap<String, MixerCfg> cfgs,
            HashMap<String, ArrayList<MixerCotent>> contents, HashMap<String, ArrayList<MixerOutPutCfg>> outputs) {
        synchronized (this) {
            if (mMeetID == 0) {
                return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_IN_MEETING;
            }
            if (mSvrMixerState != MIXER_STATE.MIXER_NULL) {
                return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MIXER_EXIST;
            }
            mSvrMixerState = MIXER_STATE.MIXER_RUNNING;
        }
        events().svrMixerStateChanged(getMyUserID(), MIXER_STATE.MIXER_RUNNING, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR);
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    public void updateSvrMixerContent(HashMap<String, ArrayList<MixerCotent>> contents) {
        if (getSvrMixerState() != MIXER_STATE.MIXER_NULL) {
            events().svrMixerCfgChanged();
        }
    }

    public synchronized MIXER_STATE getSvrMixerState() {
        return mSvrMixerState;
    }

    public void stopSvrRecording() {
        synchronized (this) {
            if (mSvrMixerState == MIXER_STATE.MIXER_NULL) {
                return;
            }
            mSvrMixerState = MIXER_STATE.MIXER_NULL;
        }
        events().svrMixerStateChanged(getMyUserID(), MIXER_STATE.MIXER_NULL, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR);
    }

    // ---------------------------------------------------------------- generated frames

    /** Starts the frame clock if anything is to be sent. */
    void schedule() {
        synchronized (this) {
            if (mTicking || mMeetID == 0) {
                return;
            }
            mTicking = true;
        }
        mTickHandler.postDelayed(mTick, 1000 / Math.max(1, getVideoCfg().fps));
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            ArrayList<UsrVideoId> videos = new ArrayList<UsrVideoId>();
            ArrayList<String> speakers = new ArrayList<String>();
            String mediaUserID;
            String sharer;
            Size shareSize;
            int interval = 1000 / Math.max(1, getVideoCfg().fps);
            synchronized (QualerexVideoMeeting.this) {
                mFrameNo++;
                for (UsrVideoId video : mWatchedVideos) {
                    Member member = mMembers.get(video.userId);
                    if (member != null && member.video == VSTATUS.VOPEN) {
                        videos.add(video);
                    }
                }
                for (String userID : mMembers.keySet()) {
                    if (mMembers.get(userID).audio == ASTATUS.AOPEN) {
                        speakers.add(userID);
                    }
                }
                mediaUserID = mMediaUserID;
                mMediaPos += interval;
                sharer = mCapturedScreen == null ? mScreenSharer : "";
                shareSize = mShareSize;
                mTicking = mMeetID != 0 && (!videos.isEmpty() || !speakers.isEmpty() || mediaUserID != null
                        || !TextUtils.isEmpty(sharer));
            }
            for (UsrVideoId video : videos) {
                events().notifyVideoData(video, now);
            }
            for (String userID : speakers) {
                int level;
                int old;
                synchronized (QualerexVideoMeeting.this) {
                    Member member = mMembers.get(userID);
                    old = member.energy;
                    level = (int) ((mFrameNo + userID.length()) % 10);
                    member.energy = level;
                }
                events().micEnergyUpdate(userID, old, level);
            }
            if (mediaUserID != null) {
                events().notifyMediaData(mediaUserID, mMediaPos);
            }
            if (!TextUtils.isEmpty(sharer)) {
                events().notifyScreenShareData(sharer, new Rect(0, 0, shareSize.width, shareSize.height), shareSize);
            }
            if (mTicking) {
                mTickHandler.postDelayed(this, interval);
            }
        }
    };

    /**
     * A picture for source: its own colour with a white bar that moves with the frame count, so
     * sources and frames tell apart.
     */
    synchronized int[] picture(String source, int width, int height) {
        int hash = source.hashCode();
        int color = 0xff000000 | ((0x40 + (hash & 0x7f)) << 16) | ((0x40 + ((hash >> 8) & 0x7f)) << 8)
                | (0x40 + ((hash >> 16) & 0x7f));
        int barWidth = Math.max(1, width / 16);
        int bar = (int) (mFrameNo * barWidth % Math.max(1, width));
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = x >= bar && x < bar + barWidth ? 0xffffffff : color;
            }
        }
        return pixels;
    }

    /** ARGB pixels as a bitmap, null for none. */
    private static Bitmap bitmap(int[] pixels, Size size) {
        return pixels == null ? null
                : Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
    }

    /** Puts ARGB pixels into frame as YUV420P; false, and frame untouched, when there are none. */
    static boolean fillFrame(RawFrame frame, int[] pixels, Size size) {
        if (pixels == null) {
            return false;
        }
        int width = size.width;
        int height = size.height;
        int ySize = width * height;
        int cWidth = (width + 1) / 2;
        int cSize = cWidth * ((height + 1) / 2);
        byte[] dat = new byte[ySize + 2 * cSize];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                dat[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (x % 2 == 0 && y % 2 == 0) {
                    int c = (y / 2) * cWidth + x / 2;
                    dat[ySize + c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    dat[ySize + cSize + c] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        frame.dat = dat;
        frame.frameWidth = width;
        frame.frameHeight = height;
        frame.frameTime = System.currentTimeMillis();
        frame.fmt = com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT.VFMT_YUV420P;
        return true;
    }
}
