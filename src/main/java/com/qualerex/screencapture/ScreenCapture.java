/*
 * Mirrors the device screen into an ImageReader through MediaProjection and passes each RGBA
 * frame, with its size and row stride, to the QualerexVideoMeeting singleton. initEnvironment must
 * run first to store the context and system services. requestScreenSharePermission then either
 * reports a cached grant or opens PermissionActivity, and onActivityResult caches the grant and
 * reports the outcome. startScreenCapture builds the projection, a capture thread, the reader and
 * a virtual display, and frames then arrive on that thread. Starts and stops are counted so
 * teardown happens only on the last stop, and all shared fields are guarded by synchronizing on
 * TAG.
 */
package com.qualerex.screencapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 桌面采集类
 *
 */
@SuppressLint("NewApi")
public class ScreenCapture {
    static String TAG = "ScreenCapture";
    static final int REQUEST_MEDIA_PROJECTION = 1101;
    /**
     * MediaProjection and the virtual display calls need API level 21 or higher, so every capture
     * path checks this flag first.
     */
    static final boolean SUPPORT_SCREEN_CAPTURE = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

	/**
	 * Limit in pixels for the longer screen side; larger screens are scaled down to it in
	 * startScreenCapture.
	 */
	private static final int MAX_SHARE = 1920;

    private static ScreenCapture mInstance = null;

    Context mContext = null;


    /**
     * A no-argument Handler binds to the Looper of the thread that first calls getInstance, and
     * permission requests are posted to that thread.
     */
    private Handler mMainHandler = new Handler();
    private HandlerThread mCaptureThread = null;
    private Handler mCaptureHandler = null;
    private int mWindowWidth = -1;
    private int mWindowHeight = -1;
    private int mScreenDensity = -1;
    private VirtualDisplay mVirtualDisplay = null;

    private WindowManager mWindowManager = null;
	private ImageReader mImageReader = null;

    MediaProjectionManager mMediaProjectionManager = null;
    private MediaProjection mMediaProjection = null;
    /**
     * Together with mResultData, this caches the user's grant so later starts and permission
     * requests can reuse it.
     */
    int mResultCode = 0;
    Intent mResultData = null;

    /**
     * Number of successful startScreenCapture calls not yet matched by stopScreenCapture.
     */
    private int mCaptureCount = 0;

    private ScreenCapture() {

    }

    public static ScreenCapture getInstance() {
        // Every method that touches shared state locks the same TAG object, including the frame
        // callback on the capture thread.
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new ScreenCapture();
            }
            return mInstance;
        }
    }

    /**
     * 初始化，外部在init完成后，再调用具体的接口
     *
     * @param context
     */
    private void initEnvironment(Context context) {
        synchronized (TAG) {
            // Only the first successful call stores a context; a null context or an old platform
            // leaves mContext null, so a later call can still initialize.
            if (mContext != null) {
                return;
            }

            if (context == null) {
                Log.w(TAG, "initEnvironment fail, context is null");
                return;
            }

            if (!SUPPORT_SCREEN_CAPTURE) {
                return;
            }

            try {
                // Keeps the application context, so the stored reference does not depend on the
                // lifetime of whatever context was passed in.
                mContext = context.getApplicationContext();
                mWindowManager = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
                mMediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            } catch (Exception e) {

            }
        }
    }

	/**
	 * 捕获到一帧的回调
	 */
    final void onCaptureScreen(ImageReader reader) {
    	Image image = null;
		try {
			// Takes the newest frame and drops any older ones, and returns null when nothing is
			// ready yet.
			image = reader.acquireLatestImage();
			if (image == null) {
				return;
			}

			int width = image.getWidth();
			int height = image.getHeight();
			final Image.Plane[] planes = image.getPlanes();
			// RGBA_8888 uses a single plane holding all four channels of each pixel.
			final ByteBuffer buffer = planes[0].getBuffer();

			// Rows can be padded, so the row stride in bytes can exceed width times four and must
			// be passed on.
			int rowStride = planes[0].getRowStride();

			((Buffer) buffer).position(0);
			onCaptureScreen(buffer, width, height, rowStride);
		} catch (Exception e) {
		} finally {
			// Closing lets the reader deliver its next frame, because it holds only one image. The
			// buffer becomes invalid after close, so the consumer must use it before this method
			// returns.
			if (image != null)
				image.close();
		}
	}

    /**
     * 停止桌面捕获
     */
    private boolean stopScreenCapture() {
        synchronized (TAG) {
            boolean stopped = false;
            // Example: two starts set the count to 2; the first stop leaves 1 and returns false,
            // and the second reaches 0, releases everything and returns true. Resetting to 0 keeps
            // extra stops from driving the count negative.
            if (--mCaptureCount <= 0) {
                releaseCapture();
                mCaptureCount = 0;
                stopped = true;
            }
            Log.d(TAG, "stopScreenCapture mCaptureCount:" + mCaptureCount);
            return stopped;
        }
    }

    /**
     * 释放VirtualDisplay
     */
    private void releaseCapture() {
        Log.d(TAG, "releaseCapture");
        try {
            if (mCaptureThread != null) {
                // Quitting the looper stops further frame callbacks, and join waits at most 2000
                // ms for the thread to end.
                mCaptureThread.quit();
                mCaptureThread.join(2000);
            }
        } catch (Exception e) {
        }
        mCaptureHandler = null;
        mCaptureThread = null;

        if (!SUPPORT_SCREEN_CAPTURE) {
            return;
        }

        try {
            // Each release has its own try, so a failure in one step does not skip the others.
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
        } catch (Exception e) {

        }
        try {
            if (mMediaProjection != null) {
                mMediaProjection.stop();
            }
        } catch (Exception e) {

        }
        // Clearing the projection lets the next startScreenCapture rebuild the whole pipeline,
        // since it rebuilds only when mMediaProjection is null.
        mVirtualDisplay = null;
        mMediaProjection = null;
        try {
			if (mImageReader != null)
				mImageReader.close();
		} catch (Exception e) {

		}
		mImageReader = null;
    }

    /**
     * 申请桌面分享权限
     */
    private void requestScreenSharePermission() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TAG) {
                    if (!SUPPORT_SCREEN_CAPTURE) {
                        requestScreenSharePermissionRslt(false);
                        return;
                    }
                    // A grant cached from an earlier onActivityResult is reported at once, without
                    // asking the user again.
                    if (mResultCode == Activity.RESULT_OK && mResultData != null) {
                        requestScreenSharePermissionRslt(true);
                        return;
                    }
                    try {
                        // The capture intent is handed over through a static field on
                        // PermissionActivity before that activity is started.
                        PermissionActivity.mScreenCaptureIntent = mMediaProjectionManager.createScreenCaptureIntent();
                        Intent intent = new Intent(mContext, PermissionActivity.class);
                        // Starting an activity from the application context, rather than an
                        // Activity, requires the new-task flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        requestScreenSharePermissionRslt(false);
                        return;
                    }
                }
            }
        });
    }

    /**
     * 开始桌面捕获
     */
    private boolean startScreenCapture() {
        synchronized (TAG) {
            boolean rslt  = true;
            if (SUPPORT_SCREEN_CAPTURE && mMediaProjection == null) {

                mCaptureCount = 0;
                try {
                    mWindowWidth = mWindowManager.getDefaultDisplay().getWidth();
                    mWindowHeight = mWindowManager.getDefaultDisplay().getHeight();
                    DisplayMetrics metrics = new DisplayMetrics();
                    mWindowManager.getDefaultDisplay().getMetrics(metrics);
                    mScreenDensity = metrics.densityDpi;
                    // Uses the grant cached by onActivityResult. If any step from here to the
                    // virtual display throws, rslt becomes false and the partial setup is
                    // released.
                    mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);

                    int width = mWindowWidth;
                    int height = mWindowHeight;
                    // Example: for a 1080x2400 screen the height is larger, so rate = 1920/2400 =
                    // 0.8, which gives 864x1920 and keeps the aspect ratio.
                    if (width > MAX_SHARE || height > MAX_SHARE) {
	                    float rate = (float)MAX_SHARE / mWindowWidth;
	                    if (mWindowWidth < mWindowHeight) {
		                    rate = (float)MAX_SHARE / mWindowHeight;
	                    }
	                    width = (int)(mWindowWidth * rate + 0.5);
	                    height = (int)(mWindowHeight * rate + 0.5);
                    }

                    // Frame callbacks and the projection callback run on this thread's looper, not
                    // on the caller's thread.
                    mCaptureThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_URGENT_DISPLAY);
                    mCaptureThread.start();
                    mCaptureHandler = new Handler(mCaptureThread.getLooper());
                    // Adding 16 and clearing the low five bits rounds to the nearest multiple of
                    // 32; for example 1080 becomes 1088 and 1070 becomes 1056. The height is not
                    // aligned.
                    width = (width + 0x10) & (~0x1F);   //宽度对齐到32的倍数
                    // With maxImages set to 1, only one frame can be held at a time, so each frame
                    // must be closed before the next is acquired.
                    mImageReader = ImageReader.newInstance(width, height,
                    		PixelFormat.RGBA_8888, 1);
                    mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
						@Override
						public void onImageAvailable(ImageReader reader) {
							// The lock keeps frame handling from running while start, stop or
							// release change the shared fields.
							synchronized (TAG) {
								onCaptureScreen(reader);
							}
						}
					}, mCaptureHandler);
                    // Android 14 refuses a virtual display to a projection with no callback.
                    mMediaProjection.registerCallback(new MediaProjection.Callback() {
                    }, mCaptureHandler);
                    // The display is created at the aligned width and scaled height and renders
                    // into the reader's surface. The auto-mirror flag makes it show the default
                    // display's content.
                    mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG, width, height, mScreenDensity,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                            mImageReader.getSurface(), null, null);

                } catch (Exception e) {
					Log.d(TAG, "startScreenCapture fail:" + e.toString());
					e.printStackTrace();
                    rslt = false;
                }
            } else if (!SUPPORT_SCREEN_CAPTURE) {
                rslt = false;
            }

            // On failure, release undoes any partial setup and the count stays unchanged. Each
            // success, whether it built the pipeline or reused it, adds one to the count.
            if (!rslt) {
            	releaseCapture();
            } else {
                mCaptureCount++;
            }
            Log.d(TAG, "startScreenCapture rslt:" + rslt + " mCaptureCount:" + mCaptureCount);
            return rslt;
        }
    }

    /**
     * 用户在桌面捕捉权限页面设置完成后，处理对应的结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码(用户同意或者拒绝)
     * @param data        Intent 数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (TAG) {
            // Results for other request codes are ignored.
            if (requestCode == REQUEST_MEDIA_PROJECTION) {
                Log.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
                // A denial is reported but leaves any earlier cached grant in place.
                if (resultCode != Activity.RESULT_OK) {
                    requestScreenSharePermissionRslt(false);
                    return;
                }
                mResultCode = resultCode;
                mResultData = data;
                requestScreenSharePermissionRslt(true);
            }
        }
    }

	/**
	 * 处理采集一帧的数据
	 *
	 * @param buffer 采集的数据
	 * @param width  分辨率宽
	 * @param height 分辨率高
	 * @param stride 每行数据的字节数
	 */
	private void onCaptureScreen(ByteBuffer buffer, int width, int height, int stride) {
		// Runs on the capture thread while holding the TAG lock, with the buffer positioned at its
		// start.
		QualerexVideoMeeting.getInstance().onCaptureScreen(buffer, width, height, stride);
	}

    /**
     * 处理屏幕捕捉权限设置完成的结果
     *
     * @param rslt 结果，true:表示申请权限成功，false:表示未申请权限成功
     */
    final void requestScreenSharePermissionRslt(boolean rslt) {
        // Can be called from the permission handler's thread or from the thread that delivers
        // onActivityResult.
        QualerexVideoMeeting.getInstance().requestScreenSharePermissionRslt(rslt);
    }

}
