/*
 * Keeps one shared instance that relays the queue events of the SDK to the listeners registered
 * with it. These events are queue data init, status and queuing info, start and stop results for
 * queuing and service, user assignment, queue-up and quit outcomes, chat messages and command
 * data. Each event method captures its arguments in a Runnable and posts it. Adding and removing
 * listeners are posted the same way, so changes to the list take effect in order with the events.
 * The list is only read or changed on the handler's thread, so it needs no lock.
 */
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
	/**
	 * Created lazily in getInstance and never cleared in this class, so the same listener list
	 * serves every later caller.
	 */
	private static QueueCallback mInstance;
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that first
	 * calls getInstance, and that thread must have one.
	 */
	private Handler mMainHandler = new Handler();
	/**
	 * Registration order is delivery order; the list is only read or changed inside posted
	 * runnables.
	 */
	private final LinkedList<QualerexQueueCallback> mCallbacks = new LinkedList<QualerexQueueCallback>();

	private QueueCallback() {
	}

	public static QueueCallback getInstance() {
		// Locks on the interned TAG string so two threads can't both create an instance.
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new QueueCallback();
			}
		}
		return mInstance;
	}

	/**
	 * Returns before the listener is added; the add runs when the handler reaches it, after any
	 * event posted earlier.
	 */
	public void registerCallback(QualerexQueueCallback callback) {
		mMainHandler.post(new AddListener(callback));
	}

	/**
	 * Events posted before this call still reach the listener, since the removal waits behind them
	 * in the queue.
	 */
	public void unregisterCallback(QualerexQueueCallback callback) {
		mMainHandler.post(new RemoveListener(callback));
	}

	@Override
	public void initQueueDatRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
		// Every event method returns at once after posting; the listeners run later on the
		// handler's thread, not on the thread that raised the event.
		mMainHandler.post(new DeliverQueueDataInit(sdkErr, cookie));
	}

	@Override
	public void queueStatusChanged(QueueStatus queStatus) {
		mMainHandler.post(new DeliverQueueStatus(queStatus));
	}

	@Override
	public void queuingInfoChanged(QueuingInfo queuingInfo) {
		mMainHandler.post(new DeliverQueuingInfo(queuingInfo));
	}

	@Override
	public void startQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
		mMainHandler.post(new DeliverStartQueuing(sdkErr, cookie));
	}

	@Override
	public void stopQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
		mMainHandler.post(new DeliverStopQueuing(sdkErr, cookie));
	}

	@Override
	public void startServiceRslt(int queID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
		mMainHandler.post(new DeliverStartService(queID, sdkErr, cookie));
	}

	@Override
	public void stopServiceRslt(int queID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
		mMainHandler.post(new DeliverStopService(queID, sdkErr, cookie));
	}

	@Override
	public void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
		mMainHandler.post(new DeliverAssignResponse(sdkErr, cookie));
	}

	@Override
	public void autoAssignUser(UserInfo usr) {
		mMainHandler.post(new DeliverAutoAssign(usr));
	}

	@Override
	public void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF sdkErr, UserInfo usr, String cookie) {
		// All three arguments travel in one runnable, so listeners see this error, user and cookie
		// together even if later events arrive meanwhile.
		mMainHandler.post(new DeliverAssignRequest(sdkErr, usr, cookie));
	}

	@Override
	public void cancelAssignUser(int queID, String usrID) {
		mMainHandler.post(new DeliverAssignCancel(queID, usrID));
	}

	/**
	 * Same delivery as the Deliver classes below, written as an anonymous Runnable; the parameters
	 * are final so it can capture them.
	 */
	@Override
	public void queueUpSuccess(final int position, final String cookie) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The list seen here reflects exactly the register and unregister calls posted
				// before this event.
				for (QualerexQueueCallback callback : mCallbacks) {
					try {
						// An Exception from one listener is swallowed so the rest still get the
						// event; an Error is not caught and stops the loop.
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

	/**
	 * type and data are passed on unparsed.
	 */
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

	private class AddListener implements Runnable {
		private final QualerexQueueCallback callback;

		AddListener(QualerexQueueCallback callback) {
			this.callback = callback;
		}

		public void run() {
			// contains uses equals, so a listener registered twice is kept once and gets each
			// event once.
			if (mCallbacks.contains(callback)) {
				return;
			}
			try {
				mCallbacks.add(callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class RemoveListener implements Runnable {
		private final QualerexQueueCallback callback;

		RemoveListener(QualerexQueueCallback callback) {
			this.callback = callback;
		}

		public void run() {
			try {
				// Removes the first equal entry; removing a listener that isn't in the list
				// changes nothing.
				mCallbacks.remove(callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds the arguments of one initQueueDatRslt until the handler runs it; each Deliver class
	 * below does the same for its own event.
	 */
	private class DeliverQueueDataInit implements Runnable {
		private final CRVIDEOSDK_ERR_DEF sdkErr;
		private final String cookie;

		DeliverQueueDataInit(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
			this.sdkErr = sdkErr;
			this.cookie = cookie;
		}

		public void run() {
			for (QualerexQueueCallback callback : mCallbacks) {
				try {
					callback.initQueueDatRslt(sdkErr, cookie);
				} catch (Exception e) {
				}
			}
		}
	}

	private class DeliverQueueStatus implements Runnable {
		private final QueueStatus queStatus;

		DeliverQueueStatus(QueueStatus queStatus) {
			this.queStatus = queStatus;
		}

		public void run() {
			for (QualerexQueueCallback callback : mCallbacks) {
				try {
					callback.queueStatusChanged(queStatus);
				} catch (Exception e) {
				}
			}
		}
	}

	private class DeliverQueuingInfo implements Runnable {
		private final QueuingInfo queuingInfo;

		DeliverQueuingInfo(QueuingInfo queuingInfo) {
			this.queuingInfo = queuingInfo;
		}

		public void run() {
			for (QualerexQueueCallback callback : mCallbacks) {
				try {
					callback.queuingInfoChanged(queuingInfo);
				} catch (Exception e) {
				}
			}
		}
	}

	private class DeliverStartQueuing implements Runnable {
		private final CRVIDEOSDK_ERR_DEF sdkErr;
		private final String cookie;

		DeliverStartQueuing(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
			this.sdkErr = sdkErr;
			this.cookie = cookie;
		}

		/**
		 * The handler queue is first in, first out, so listeners get start and stop results in the
		 * order the events were posted.
		 */
		public void run() {
			for (QualerexQueueCallback callback : mCallbacks) {
				try {
					callback.startQueuingRslt(sdkErr, cookie);
				} catch (Exception e) {
				}
			}
		}
	}

	private class DeliverStopQueuing implements Runnable {
		private final CRVIDEOSDK_ERR_DEF sdkErr;
		private final String cookie;

		DeliverStopQueuing(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
			this.sdkErr = sdkErr;
			this.cookie = cookie;
		}

		public void run() {
			for (QualerexQueueCallback callback : mCallbacks) {
				try {
					callback.stopQueuingRslt(sdkErr, cookie);
				} catch (Exception e) {
				}
			}
		}
	}

	private class DeliverStartService implements Runnable {
		private final int queID;
		private final CRVIDEOSDK_ERR_DEF sdkErr;
		private final String cookie;

		DeliverStartService(int queID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
			this.queID = queID;
			this.sdkErr = sdkErr;
			this.cookie = cookie;
		}

		public void run() {
			for (QualerexQueueCallback callback : mCallbacks) {
				try {
					callback.startServiceRslt(queID, sdkErr, cookie);
				} catch (Exception e) {
				}
			}
		}
	}

	private class DeliverStopService implements Runnable {
		private final int queID;
		private final CRVIDEOSDK_ERR_DEF sdkErr;
		private final String cookie;

		DeliverStopService(int queID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
			this.queID = queID;
			this.sdkErr = sdkErr;
			this.cookie = cookie;
		}

		public void run() {
			for (QualerexQueueCallback callback : mCallbacks) {
				try {
					callback.stopServiceRslt(queID, sdkErr, cookie);
				} catch (Exception e) {
				}
			}
		}
	}

	private class DeliverAssignResponse implements Runnable {
		private final CRVIDEOSDK_ERR_DEF sdkErr;
		private final String cookie;

		DeliverAssignResponse(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
			this.sdkErr = sdkErr;
			this.cookie = cookie;
		}

		public void run() {
			for (QualerexQueueCallback callback : mCallbacks) {
				try {
					callback.responseAssignUserRslt(sdkErr, cookie);
				} catch (Exception e) {
				}
			}
		}
	}

	private class DeliverAutoAssign implements Runnable {
		private final UserInfo usr;

		DeliverAutoAssign(UserInfo usr) {
			this.usr = usr;
		}

		public void run() {
			for (QualerexQueueCallback callback : mCallbacks) {
				try {
					callback.autoAssignUser(usr);
				} catch (Exception e) {
				}
			}
		}
	}

	private class DeliverAssignRequest implements Runnable {
		private final CRVIDEOSDK_ERR_DEF sdkErr;
		private final UserInfo usr;
		private final String cookie;

		DeliverAssignRequest(CRVIDEOSDK_ERR_DEF sdkErr, UserInfo usr, String cookie) {
			this.sdkErr = sdkErr;
			this.usr = usr;
			this.cookie = cookie;
		}

		public void run() {
			for (QualerexQueueCallback callback : mCallbacks) {
				try {
					callback.reqAssignUserRslt(sdkErr, usr, cookie);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Like every Deliver class, this reads mCallbacks only on the handler's thread, so a listener
	 * changing registrations during delivery cannot disturb the loop.
	 */
	private class DeliverAssignCancel implements Runnable {
		private final int queID;
		private final String usrID;

		DeliverAssignCancel(int queID, String usrID) {
			this.queID = queID;
			this.usrID = usrID;
		}

		public void run() {
			for (QualerexQueueCallback callback : mCallbacks) {
				try {
					callback.cancelAssignUser(queID, usrID);
				} catch (Exception e) {
				}
			}
		}
	}
}
