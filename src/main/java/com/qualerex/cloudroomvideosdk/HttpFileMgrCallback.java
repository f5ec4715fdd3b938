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
	private Handler mMainHandler = new Handler();
	LinkedList<QualerexHttpFileMgrCallback> mCallbacks = new LinkedList<QualerexHttpFileMgrCallback>();

	private HttpFileMgrCallback() {
	}

	public static HttpFileMgrCallback getInstance() {
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new HttpFileMgrCallback();
			}
		}
		return mInstance;
	}

	public void registerCallback(QualerexHttpFileMgrCallback callback) {
		mMainHandler.post(new HttpFileMgrCallback$1(this, callback));
	}

	public void unregisterCallback(QualerexHttpFileMgrCallback callback) {
		mMainHandler.post(new HttpFileMgrCallback$2(this, callback));
	}

	@Override
	public void fileStateChanged(String fileName, HTTP_TRANSFER_STATE state) {
		mMainHandler.post(new HttpFileMgrCallback$3(this, fileName, state));
	}

	@Override
	public void fileProgress(String fileName, int finisedSize, int totalSize) {
		mMainHandler.post(new HttpFileMgrCallback$4(this, fileName, finisedSize, totalSize));
	}

	@Override
	public void fileFinished(String fileName, int rslt) {
		mMainHandler.post(new HttpFileMgrCallback$5(this, fileName, rslt));
	}
}
