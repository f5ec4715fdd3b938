/*
 * Draws video frames on its own HandlerThread. The constructor starts that thread and queues
 * onRenderCreate. Later calls (updateFrame, setShowRect, requestRender, clearRender,
 * destroyRender) post work to the thread's handler, so the subclass hooks run in order on that one
 * thread. Pending redraw messages are removed before each new one is sent, so a burst of redraw
 * requests gives one redraw. destroyRender queues teardown behind any earlier work, and
 * mRenderHandler is null once that teardown has run.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

@SuppressLint("DefaultLocale")
abstract class CRGLBaseRender implements Handler.Callback {
	
	private static final String TAG = "CRGLBaseRender";
	
	protected final static int NULL_VALUE = -1;
	private final static int MSG_RENDERER_SURFACE = 2;
	private final static int MSG_RENDERER_CLEAR = 3;
	
	protected VIDEO_FORMAT mFormat = VIDEO_FORMAT.VFMT_UNKNOW;
	
	HandlerThread mRenderThread = null;
	protected Handler mRenderHandler = null;
	protected SurfaceTexture mSurfaceTexture = null;
	
	abstract protected void onRenderCreate();
	abstract protected void onRenderDestroy();
	abstract protected void onRendererSurface();
	abstract protected void onClearRender();
	abstract protected void onUpdateRenderFrame(byte[] data,int width,int height,long frameTime);
	
	public CRGLBaseRender(VIDEO_FORMAT fmtType, SurfaceTexture surfaceTexture){
		mSurfaceTexture = surfaceTexture;
		mFormat = fmtType;
		
		mRenderThread = new HandlerThread(TAG);
		mRenderThread.start();
		mRenderHandler = new Handler(mRenderThread.getLooper(),this);
		
		// Posted rather than called directly, so creation runs on the render thread ahead of any
		// frame or viewport work queued later.
		mRenderHandler.post(new Runnable(){
			public void run() {
				onRenderCreate();
			}
		});
	}
	
	/**
	 * Returns null for any format other than YUV420P, ARGB32 and H264, and callers must expect
	 * that.
	 */
	static final CRGLBaseRender createRender(VIDEO_FORMAT fmtType, SurfaceTexture surfaceTexture){
		
		CRGLBaseRender render = null;
		switch (fmtType) {
		
		case VFMT_YUV420P:
		case VFMT_ARGB32:
			render = new CRGLFrameRender(fmtType, surfaceTexture);
			break;
			
		case VFMT_H264:	
			render = new CRGLH264Render(fmtType, surfaceTexture);
			break;
			
		default:
			break;
		}
		
		QualerexVideoSDK.logInfo("createRender fmt:"+fmtType+" render:"+render);
		
		return render;
	}
	
	public HandlerThread getRenderThread(){
		return mRenderThread;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		
		case MSG_RENDERER_SURFACE:
			
			onRendererSurface();
			return true;
			
		case MSG_RENDERER_CLEAR:
			
			// A clear is followed at once by a redraw, so the cleared state reaches the surface
			// without a separate request.
			onClearRender();
			onRendererSurface();
			return true;
		}
		
		return false;
	}
	
	VIDEO_FORMAT getVideoFormat(){
		return mFormat;
	}
	
	protected final void requestRender(){
		
		// Drops any redraw still queued, so several requests made before the thread gets to them
		// give one redraw.
		mRenderHandler.removeMessages(MSG_RENDERER_SURFACE);
		mRenderHandler.sendEmptyMessage(MSG_RENDERER_SURFACE);
	}
	
	protected final void clearRender(){
		
		// The queued redraw is dropped because the clear message redraws by itself.
		mRenderHandler.removeMessages(MSG_RENDERER_SURFACE);
		mRenderHandler.sendEmptyMessage(MSG_RENDERER_CLEAR);
	}
	
	protected final void destroyRender(){
	
		mRenderHandler.removeMessages(MSG_RENDERER_SURFACE);
		mRenderHandler.post(new Runnable(){
			
			@Override
			public void run() {
				onRenderDestroy();
				mRenderHandler = null;
				
				// quitSafely, available from API 18, lets messages already due finish first, while
				// quit drops the rest of the queue.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
					mRenderThread.quitSafely();
				}else{
					mRenderThread.quit();
				}
			}
		});
	}
	
	void setShowRect(final int xOffset,final int yOffset,final int width,final int height){
	
		mRenderHandler.post(new Runnable(){

			@Override
			public void run() {
				// The viewport is set on the render thread, the same thread where onRenderCreate
				// ran, and the frame is redrawn at once with the new rectangle.
				GLES20.glViewport(xOffset, yOffset, width, height);
				onRendererSurface();
			}
		});
	}
	
	protected final void updateFrame(final byte[] data,final int width,final int height,VIDEO_FORMAT fmt,final long frameTime){
		
		mRenderHandler.post(new Runnable(){
		
			@Override
			public void run() {
				onUpdateRenderFrame(data, width, height,frameTime);
				// The frame is stored first and then a redraw is requested, so frames that arrive
				// close together can share one redraw.
				requestRender();
			}
		});
	}
}
