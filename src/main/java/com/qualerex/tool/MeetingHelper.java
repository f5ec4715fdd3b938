/*
 * Process-wide singleton that loads the c++_shared native library when it is first created. On
 * init it runs the base setup once, then starts the USB camera monitor and the screen capture
 * singleton.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.content.Context;

import com.qualerex.screencapture.ScreenCapture;
import com.qualerex.usbcamera.USBCameraMonitor;

@SuppressLint("HandlerLeak")
public class MeetingHelper extends BaseHelper {
	private static MeetingHelper mInstance = null;

	public static MeetingHelper getInstance() {
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new MeetingHelper();
			}
		}
		return mInstance;
	}

	private MeetingHelper() {
		try {
			System.loadLibrary("c++_shared");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean init(Context context, String szDomainName) {
		// super.init runs only while mBInit is false, but the two steps below repeat on every
		// call.
		if (!mBInit) {
			super.init(context, szDomainName);

			mBInit = true;
		}

		USBCameraMonitor.getInstance().init(context);

		ScreenCapture.getInstance();

		return true;
	}

	private static final String TAG = "MeetingHelper";

}
