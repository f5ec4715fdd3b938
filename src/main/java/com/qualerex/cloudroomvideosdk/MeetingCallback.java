/*
 * Fans out meeting events from the SDK to any number of registered QualerexVideoCallback
 * listeners. It re-posts each event through one Handler, so delivery and every change to the
 * listener list run on that Handler's thread. A single lazily created instance holds the list.
 * registerCallback and unregisterCallback only queue their change, and each event method queues a
 * Runnable that walks the list and calls the same method on every listener. A few events update
 * SDKUIHelper before the listeners run. Because all work shares one queue, an event reaches the
 * listeners registered when its Runnable runs, not those registered when the event arrived.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;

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
import java.util.LinkedList;

//允许多处监听会议事件
//所有回调在主线程调用
@SuppressLint("HandlerLeak")
final class MeetingCallback implements QualerexVideoCallback{
	/**
	 * Set once by getInstance and never reset in this class, so all callers share one listener
	 * list and one Handler.
	 */
	private static MeetingCallback mInstance;
	/**
	 * Also used as the lock object in getInstance.
	 */
	private static final String TAG = "MeetingCallback";
	
	/**
	 * Private, so getInstance is the only way to obtain an instance and the Handler is created
	 * exactly once.
	 */
	private MeetingCallback() { }
	
	/**
	 * Built with the no-argument Handler constructor, which binds to the Looper of the
	 * constructing thread. That is the thread that first calls getInstance, so that call must come
	 * from a thread with a Looper, normally the main thread, or construction throws. Runnables
	 * posted here from one thread run in the order they were posted.
	 */
	private Handler mMainHandler = new Handler();

	/**
	 * Kept in registration order. Every read and write happens inside Runnables on mMainHandler,
	 * so the loops in the event methods never overlap a change made through registerCallback or
	 * unregisterCallback. A register or unregister call made from inside a listener is only
	 * queued, and takes effect after the current event has reached every listener.
	 */
	LinkedList<QualerexVideoCallback> mCallbacks = new LinkedList<QualerexVideoCallback>();

	/**
	 * The change is queued rather than applied at once. Events whose Runnables are already waiting
	 * run first, so the new listener misses them and receives only events queued after its
	 * registration.
	 */
	public void registerCallback(final QualerexVideoCallback callback){
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				// The duplicate test uses equals, so registering the same listener twice keeps one
				// entry and it is called once per event. A null listener passes this test and is
				// stored.
				if (!mCallbacks.contains(callback)) {
					try {
						mCallbacks.add(callback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Also queued: events posted before this call still reach the listener after the caller has
	 * asked to remove it.
	 */
	public void unregisterCallback(final QualerexVideoCallback callback){
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				try {
					// Removes the first entry equal to the listener, and the duplicate test in
					// registerCallback keeps that to at most one. A listener that was never
					// registered leaves the list unchanged.
					mCallbacks.remove(callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Lazily creates the shared instance. The lock stops two threads from each constructing one,
	 * and the first caller's thread decides which Looper mMainHandler uses.
	 */
	public static MeetingCallback getInstance() {
		// TAG is a string constant, so every caller locks the same object.
		synchronized(TAG){
	        if (mInstance == null) {
	        	mInstance = new MeetingCallback();
	        }
		}
	    return mInstance;
	}

	/**
	 * Each event method follows this pattern: arguments are captured as final parameters, one
	 * Runnable is posted, and on the Handler thread the same method is called on every listener.
	 */
	@Override
	public void audioDevChanged() {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				// Listeners are called in the order they were registered.
				for (QualerexVideoCallback callback : mCallbacks) {
					// Each call is wrapped on its own, so an exception from one listener is
					// dropped silently and the rest still get the event. This also covers a null
					// entry, whose call throws NullPointerException.
					try {
						callback.audioDevChanged();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyAllAudioClose(final String userID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyAllAudioClose(userID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void openVideoRslt(final String devID, final boolean bSuccess) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.openVideoRslt(devID, bSuccess);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Both old and new status are forwarded as received, with no filtering when they are equal and
	 * no SDKUIHelper step, unlike videoStatusChanged.
	 */
	@Override
	public void audioStatusChanged(final String userID, final ASTATUS oldStatus, final ASTATUS newStatus) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.audioStatusChanged(userID, oldStatus, newStatus);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void defVideoChanged(final String userID, final short videoID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.defVideoChanged(userID, videoID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void enterMeetingRslt(final CRVIDEOSDK_ERR_DEF errCode) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				// SDKUIHelper sees the result before any listener, so its state is already updated
				// when listeners react. It is called outside the per-listener try, so an exception
				// here ends the Runnable before any listener is reached.
				SDKUIHelper.getInstance().enterMeetingRslt(errCode);
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.enterMeetingRslt(errCode);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void setNickNameRsp(final CRVIDEOSDK_ERR_DEF sdkErr, final String userID, final String newName) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.setNickNameRsp(sdkErr, userID, newName);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyNickNameChanged(final String userID, final String oldName, final String newName) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyNickNameChanged(userID, oldName, newName);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Has no body and posts nothing, so registered listeners never receive this event through this
	 * class.
	 */
	@Override
	@Deprecated
	public void stopMeetingRslt(final CRVIDEOSDK_ERR_DEF errCode) {
	}

	/**
	 * Forwarded as-is; this class keeps no meeting state of its own, so a drop does not clear the
	 * listener list.
	 */
	@Override
	public void meetingDropped() {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.meetingDropped();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void meetingStopped() {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.meetingStopped();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Each level update posts its own Runnable, so a burst of updates queues one Runnable per
	 * update. Old and new levels are passed on unchanged, even when equal.
	 */
	@Override
	public void micEnergyUpdate(final String userID, final int oldLevel, final int newLevel) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.micEnergyUpdate(userID, oldLevel, newLevel);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyRoomStateChanged(final boolean lock) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyRoomStateChanged(lock);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyLockRoomFail(final boolean isLock) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyLockRoomFail(isLock);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void netStateChanged(final int level) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.netStateChanged(level);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * changedRect and frameSize are the same object instances for every listener, read only when
	 * the Runnable runs, so a change made to them by one listener is seen by the listeners after
	 * it.
	 */
	@Override
	public void notifyScreenShareData(final String userID, final Rect changedRect,
			final Size frameSize) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyScreenShareData(userID, changedRect, frameSize);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void startScreenShareRslt(final CRVIDEOSDK_ERR_DEF sdkErr) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.startScreenShareRslt(sdkErr);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void stopScreenShareRslt(final CRVIDEOSDK_ERR_DEF sdkErr) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.stopScreenShareRslt(sdkErr);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void startScreenMarkRslt(final CRVIDEOSDK_ERR_DEF sdkErr) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.startScreenMarkRslt(sdkErr);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void stopScreenMarkRslt(final CRVIDEOSDK_ERR_DEF sdkErr) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.stopScreenMarkRslt(sdkErr);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyScreenShareStarted() {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyScreenShareStarted();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyScreenShareStopped() {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyScreenShareStopped();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyVideoData(final UsrVideoId usrVideoID, final long frameTime) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				// Each frame notification reaches SDKUIHelper first, then the listeners. At a high
				// frame rate this queues one Runnable per frame on the Handler thread.
				SDKUIHelper.getInstance().notifyVideoData(usrVideoID, frameTime);
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyVideoData(usrVideoID, frameTime);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyScreenMarkStarted() {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyScreenMarkStarted();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyScreenMarkStopped() {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyScreenMarkStopped();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void enableOtherMark(final boolean bEnable) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.enableOtherMark(bEnable);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void sendMarkData(final ScreenMarkData mkData) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.sendMarkData(mkData);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * The list reference is handed to every listener without copying and is read only when the
	 * Runnable runs, so changes made to it between the event and delivery are visible to
	 * listeners.
	 */
	@Override
	public void sendAllMarkData(final ArrayList<ScreenMarkData> mkDatList) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.sendAllMarkData(mkDatList);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Takes no arguments; listeners decide what clearing means for their own mark state.
	 */
	@Override
	public void clearAllMarks() {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.clearAllMarks();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void userEnterMeeting(final String userID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.userEnterMeeting(userID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void userLeftMeeting(final String userID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.userLeftMeeting(userID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void videoDevChanged(final String userID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.videoDevChanged(userID);;
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void videoStatusChanged(final String userID, final VSTATUS oldStatus,
			final VSTATUS newStatus) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				// The UI view for userID is cleared only when video leaves the open states. For
				// example, VOPEN or VOPENING moving to any status other than those two clears it,
				// while VOPENING to VOPEN or VOPEN to VOPENING does not. The clear runs before
				// listeners see the change.
				if ((oldStatus == VSTATUS.VOPEN || oldStatus == VSTATUS.VOPENING)
						&& newStatus != VSTATUS.VOPEN && newStatus != VSTATUS.VOPENING) {
					SDKUIHelper.getInstance().clearVideoUIView(userID);
				}
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.videoStatusChanged(userID, oldStatus, newStatus);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * totalTime and picSZ are forwarded unchanged; picSZ is shared by reference across listeners
	 * like the other object arguments.
	 */
	@Override
	public void notifyMediaOpened(final int totalTime, final Size picSZ) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMediaOpened(totalTime, picSZ);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyMediaPause(final String userID, final boolean bPause) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMediaPause(userID, bPause);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyMediaStart(final String userID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMediaStart(userID);;
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyMediaStop(final String userID, final MEDIA_STOP_REASON reason) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMediaStop(userID, reason);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * curPos is forwarded as received, one Runnable per position update, with no coalescing of
	 * queued updates.
	 */
	@Override
	public void notifyMediaData(final String userID, final int curPos) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMediaData(userID, curPos);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * sendTime arrives as an int and is passed on without conversion.
	 */
	@Override
	public void notifyIMmsg(final String fromUserID, final String text, final int sendTime) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyIMmsg(fromUserID, text, sendTime);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void sendIMmsgRlst(final String taskID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.sendIMmsgRlst(taskID, sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifySwitchToPage(final MAIN_PAGE mainPage, final SubPage subPage) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifySwitchToPage(mainPage, subPage);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyVideoWallMode(final VIDEO_WALL_MODE wallMode) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyVideoWallMode(wallMode);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyMainVideo(final String userID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMainVideo(userID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyInitBoards(final ArrayList<SubPageInfo> boards) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyInitBoards(boards);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * All five board page values are forwarded together in one call, so listeners receive them as
	 * one consistent set.
	 */
	@Override
	public void notifyInitBoardPageDat(final SubPage subPage, final int boardPageNO, final String bkImgID, final String elementDatas,
			final String operatorID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyInitBoardPageDat(subPage, boardPageNO, bkImgID, elementDatas, operatorID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyCreateBoard(final SubPageInfo board, final String operatorID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyCreateBoard(board, operatorID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyCloseBoard(final SubPage boardID, final String operatorID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyCloseBoard(boardID, operatorID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Board add, modify and delete events posted from the same thread reach each listener in that
	 * order, because they share one Handler queue.
	 */
	@Override
	public void notifyAddBoardElement(final SubPage boardID, final int boardPageNO, final String elementData, final String operatorID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyAddBoardElement(boardID, boardPageNO, elementData, operatorID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyModifyBoardElement(final SubPage boardID, final int boardPageNO, final String elementData, final String operatorID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyModifyBoardElement(boardID, boardPageNO, elementData, operatorID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * elementIDs is delivered by reference in the same way as the other list arguments.
	 */
	@Override
	public void notifyDelBoardElement(final SubPage boardID, final int boardPageNO, final ArrayList<String> elementIDs, final String operatorID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyDelBoardElement(boardID, boardPageNO, elementIDs, operatorID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyMouseHotSpot(final SubPage boardID, final int boardPageNO, final int x, final int y, final String operatorID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMouseHotSpot(boardID, boardPageNO, x, y, operatorID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyBoardCurPageNo(final SubPage boardID, final int boardPageNO, final int totalPageNO, final int totalStep,
			final String operatorID) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyBoardCurPageNo(boardID, boardPageNO, totalPageNO, totalStep, operatorID);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void recordErr(final CRVIDEOSDK_ERR_DEF err) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.recordErr(err);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * state is a raw int here, unlike svrRecordStateChanged, which forwards a RECORD_STATE value.
	 */
	@Override
	public void recordStateChanged(final int state) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.recordStateChanged(state);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void cancelUploadRecordFileErr(final int err) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.cancelUploadRecordFileErr(err);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * fileName and state are forwarded as one call, so a listener tracking several files can key
	 * its updates by fileName.
	 */
	@Override
	public void notifyRecordFileStateChanged(final String fileName, final RECORD_FILE_STATE state) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyRecordFileStateChanged(fileName, state);;
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void uploadRecordFileSuccess(final String fileName, final String fileUrl) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.uploadRecordFileSuccess(fileName, fileUrl);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * percent is forwarded without any range check; values are whatever the SDK reported.
	 */
	@Override
	public void notifyRecordFileUploadProgress(final String fileName, final int percent) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyRecordFileUploadProgress(fileName, percent);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void uploadRecordFileErr(final String fileName, final int err) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.uploadRecordFileErr(fileName, err);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void svrRecordStateChanged(final RECORD_STATE state, final CRVIDEOSDK_ERR_DEF err) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.svrRecordStateChanged(state, err);
					} catch (Exception e) {
					}
				}
			}
		});
	}
	
	@Override
	public void svrRecContentsChanged() {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.svrRecContentsChanged();
					} catch (Exception e) {
					}
				}
			}
		});
	}
	
	@Override
	public void notifyAudioPCMData(final int aSide, final byte[] audioDat) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyAudioPCMData(aSide, audioDat);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void getNetDiskSummaryRslt(final DiskSummary statRs) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.getNetDiskSummaryRslt(statRs);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * The file list is passed by reference to all listeners, not copied.
	 */
	@Override
	public void getNetDiskFileListRslt(final ArrayList<FileInfo> list) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.getNetDiskFileListRslt(list);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyNetDiskFileDeleteRslt(final String fileID, final boolean isSucceed) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyNetDiskFileDeleteRslt(fileID, isSucceed);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * isUpload tells listeners the direction of the transfer; percent is passed on unchanged.
	 */
	@Override
	public void notifyNetDiskTransforProgress(final String fileID, final int percent, final boolean isUpload) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyNetDiskTransforProgress(fileID, percent, isUpload);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * dir is passed back with the result, so a listener can match the result to the directory it
	 * asked for.
	 */
	@Override
	public void listNetDiskDocFileRslt(final String dir, final CRVIDEOSDK_ERR_DEF sdkERR, final NetDiskDocDir docDir) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.listNetDiskDocFileRslt(dir, sdkERR, docDir);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void getNetDiskDocFilePageInfoRslt(final String svrPathFileName, final CRVIDEOSDK_ERR_DEF sdkErr,
			final NetDiskDocFilePageInfo docFilePageInfo) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.getNetDiskDocFilePageInfoRslt(svrPathFileName, sdkErr, docFilePageInfo);;
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void deleteNetDiskDocFileRslt(final String svrPathFileName, final CRVIDEOSDK_ERR_DEF sdkErr) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.deleteNetDiskDocFileRslt(svrPathFileName, sdkErr);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyNetDiskDocFileTrsfProgress(final String svrPathFileName, final int percent) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyNetDiskDocFileTrsfProgress(svrPathFileName, percent);;
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * mixerID lets listeners with several local mixers tell whose output info this is; info is
	 * shared by reference.
	 */
	@Override
	public void locMixerOutputInfo(final String mixerID, final String nameOrUrl, final MixerOutputInfo info) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.locMixerOutputInfo(mixerID, nameOrUrl, info);;
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void locMixerStateChanged(final String mixerID, final MIXER_STATE state) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.locMixerStateChanged(mixerID, state);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * The error code travels with the new state, so listeners get both in one call rather than as
	 * separate events.
	 */
	@Override
	public void svrMixerStateChanged(final String operatorID, final MIXER_STATE state, final CRVIDEOSDK_ERR_DEF err) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.svrMixerStateChanged(operatorID, state, err);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Carries no data; listeners must query the configuration themselves after this notice.
	 */
	@Override
	public void svrMixerCfgChanged() {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.svrMixerCfgChanged();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void svrMixerOutputInfo(final MixerOutputInfo info) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.svrMixerOutputInfo(info);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void sendMeetingCustomMsgRslt(final String taskID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.sendMeetingCustomMsgRslt(taskID, sdkErr, cookie);;
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * fromUserID and text are forwarded as received, on the Handler thread like every other event.
	 */
	@Override
	public void notifyMeetingCustomMsg(final String fromUserID, final String text) {
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				for (QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMeetingCustomMsg(fromUserID, text);;
					} catch (Exception e) {
					}
				}
			}
		});
	}
}
