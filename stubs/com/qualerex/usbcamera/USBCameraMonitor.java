/*
 * Stand-in for the engine's USB camera monitor (a device service, not to be had here): it keeps
 * the context it is started with; this machine has no USB cameras to report.
 */
package com.qualerex.usbcamera;

import android.content.Context;

public class USBCameraMonitor {
    private static final USBCameraMonitor mInstance = new USBCameraMonitor();
    private Context mContext = null;

    public static USBCameraMonitor getInstance() {
        return mInstance;
    }

    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();
    }
}
