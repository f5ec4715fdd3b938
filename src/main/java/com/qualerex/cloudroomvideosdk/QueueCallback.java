package com.qualerex.cloudroomvideosdk;

import android.os.Handler;

import com.qualerex.cloudroomvideosdk.QualerexQueue.QualerexQueueCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.ChatMsg;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;

import java.util.LinkedList;

/**
 * Fan-out point for queue events, built like MgrCallback: every registration and every event is
 * posted to mMainHandler and handed to each listener in registration order.
 */
final class QueueCallback implements QualerexQueueCallback {
	private static final String TAG = "QueueCallback";
	private static QueueCallback mInstance;
	private Handler mMainHandler = new Handler();
	LinkedList<QualerexQueueCallback> mCallbacks = new LinkedList<QualerexQueueCallback>();

	private QueueCallback() {
	}

	public static QueueCallback getInstance() {
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new QueueCallback();
			}
		}
		return mInstance;
	}

	public void registerCallback(QualerexQueueCallback callback) {
		mMainHandler.post(new QueueCallback$1(this, callback));
	}

	public void unregisterCallback(QualerexQueueCallback callback) {
		mMainHandler.post(new QueueCallback$2(this, callback));
	}

	@Override
	public void initQueueDatRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
		mMainHandler.post(new QueueCallback$3(this, sdkErr, cookie));
	}

	@Override
	public void queueStatusChanged(QueueStatus queStatus) {
		mMainHandler.post(new QueueCallback$4(this, queStatus));
	}

	@Override
	public void queuingInfoChanged(QueuingInfo queuingInfo) {
		mMainHandler.post(new QueueCallback$5(this, queuingInfo));
	}

	@Override
	public void startQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
		mMainHandler.post(new QueueCallback$6(this, sdkErr, cookie));
	}

	@Override
	public void stopQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
		mMainHandler.post(new QueueCallback$7(this, sdkErr, cookie));
	}

	@Override
	public void startServiceRslt(int queID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
		mMainHandler.post(new QueueCallback$8(this, queID, sdkErr, cookie));
	}

	@Override
	public void stopServiceRslt(int queID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
		mMainHandler.post(new QueueCallback$9(this, queID, sdkErr, cookie));
	}

	@Override
	public void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
		mMainHandler.post(new QueueCallback$10(this, sdkErr, cookie));
	}

	@Override
	public void autoAssignUser(UserInfo usr) {
		mMainHandler.post(new QueueCallback$11(this, usr));
	}

	@Override
	public void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF sdkErr, UserInfo usr, String cookie) {
		mMainHandler.post(new QueueCallback$12(this, sdkErr, usr, cookie));
	}

	@Override
	public void cancelAssignUser(int queID, String usrID) {
		mMainHandler.post(new QueueCallback$13(this, queID, usrID));
	}

	@Override
	public void queueUpSuccess(final int position, final String cookie) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (QualerexQueueCallback callback : mCallbacks) {
					try {
						callback.queueUpSuccess(position, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void queueUpFail(final CRVIDEOSDK_ERR_DEF sdkErr, final String errInfo, final String cookie) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (QualerexQueueCallback callback : mCallbacks) {
					try {
						callback.queueUpFail(sdkErr, errInfo, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void queueAlredayExist(final String cookie) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (QualerexQueueCallback callback : mCallbacks) {
					try {
						callback.queueAlredayExist(cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void queueQuitSuccess(final String info, final String cookie) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (QualerexQueueCallback callback : mCallbacks) {
					try {
						callback.queueQuitSuccess(info, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void queueQuitFail(final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (QualerexQueueCallback callback : mCallbacks) {
					try {
						callback.queueQuitFail(sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyQueueCancel(final String info) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (QualerexQueueCallback callback : mCallbacks) {
					try {
						callback.notifyQueueCancel(info);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyChatMsg(final ChatMsg chatMsg, final String cookie) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (QualerexQueueCallback callback : mCallbacks) {
					try {
						callback.notifyChatMsg(chatMsg, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyCmdData(final String type, final String data) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (QualerexQueueCallback callback : mCallbacks) {
					try {
						callback.notifyCmdData(type, data);
					} catch (Exception e) {
					}
				}
			}
		});
	}
}
