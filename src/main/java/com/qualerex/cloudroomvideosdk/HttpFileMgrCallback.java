/*
 * Keeps one shared instance that relays the SDK's HTTP file transfer state, progress and finish
 * events to the listeners registered with it. Adding and removing listeners is posted to the same
 * queue as the events, so changes take effect in order with them. A listener registered before an
 * event is posted gets that event, and events queued before an unregister still reach the
 * listener. The list is only touched on the handler's thread, so it needs no lock.
 */
package com.qualerex.cloudroomvideosdk;

import android.os.Handler;

import com.qualerex.cloudroomvideosdk.QualerexHttpFileMgr.QualerexHttpFileMgrCallback;
import com.qualerex.cloudroomvideosdk.model.HTTP_TRANSFER_STATE;

import java.util.LinkedList;

/**
 * Fan-out point for HTTP file transfer events, built like MgrCallback: every registration and
 * every event is posted to mMainHandler and handed to each listener in registration order.
 */
final class HttpFileMgrCallback implements QualerexHttpFileMgrCallback {
	private static final String TAG = "HttpFileMgrCallback";
	private static HttpFileMgrCallback mInstance;
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that first
	 * calls getInstance, and that thread must have one.
	 */
	private Handler mMainHandler = new Handler();
	private final LinkedList<QualerexHttpFileMgrCallback> mCallbacks = new LinkedList<QualerexHttpFileMgrCallback>();

	private HttpFileMgrCallback() {
	}

	public static HttpFileMgrCallback getInstance() {
		// Locks on the interned TAG string so two threads can't both create an instance.
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new HttpFileMgrCallback();
			}
		}
		return mInstance;
	}

	public void registerCallback(QualerexHttpFileMgrCallback callback) {
		mMainHandler.post(new AddListener(callback));
	}

	public void unregisterCallback(QualerexHttpFileMgrCallback callback) {
		mMainHandler.post(new RemoveListener(callback));
	}

	@Override
	public void fileStateChanged(String fileName, HTTP_TRANSFER_STATE state) {
		mMainHandler.post(new DeliverFileState(fileName, state));
	}

	@Override
	public void fileProgress(String fileName, int finishedSize, int totalSize) {
		mMainHandler.post(new DeliverFileProgress(fileName, finishedSize, totalSize));
	}

	@Override
	public void fileFinished(String fileName, int rslt) {
		mMainHandler.post(new DeliverFileFinished(fileName, rslt));
	}

	private class AddListener implements Runnable {
		private final QualerexHttpFileMgrCallback callback;

		AddListener(QualerexHttpFileMgrCallback callback) {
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
		private final QualerexHttpFileMgrCallback callback;

		RemoveListener(QualerexHttpFileMgrCallback callback) {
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

	private class DeliverFileState implements Runnable {
		private final String fileName;
		private final HTTP_TRANSFER_STATE state;

		DeliverFileState(String fileName, HTTP_TRANSFER_STATE state) {
			this.fileName = fileName;
			this.state = state;
		}

		public void run() {
			// An Exception from one listener is swallowed so the later listeners still get the
			// event. A registerCallback or unregisterCallback called from inside a callback is
			// only posted, so the list never changes during this loop.
			for (QualerexHttpFileMgrCallback callback : mCallbacks) {
				try {
					callback.fileStateChanged(fileName, state);
				} catch (Exception e) {
				}
			}
		}
	}

	private class DeliverFileProgress implements Runnable {
		private final String fileName;
		private final int finishedSize;
		private final int totalSize;

		DeliverFileProgress(String fileName, int finishedSize, int totalSize) {
			this.fileName = fileName;
			this.finishedSize = finishedSize;
			this.totalSize = totalSize;
		}

		public void run() {
			// The sizes are passed on exactly as received; no percentage is worked out here.
			for (QualerexHttpFileMgrCallback callback : mCallbacks) {
				try {
					callback.fileProgress(fileName, finishedSize, totalSize);
				} catch (Exception e) {
				}
			}
		}
	}

	private class DeliverFileFinished implements Runnable {
		private final String fileName;
		private final int rslt;

		DeliverFileFinished(String fileName, int rslt) {
			this.fileName = fileName;
			this.rslt = rslt;
		}

		public void run() {
			for (QualerexHttpFileMgrCallback callback : mCallbacks) {
				try {
					callback.fileFinished(fileName, rslt);
				} catch (Exception e) {
				}
			}
		}
	}
}
