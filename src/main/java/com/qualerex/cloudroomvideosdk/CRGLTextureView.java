/*
 * Lays out a TextureView inside a RelativeLayout and feeds it video frames. Once the TextureView
 * reports its SurfaceTexture, update() creates a render for the frame format and forwards each
 * frame to it. updateTextureSize fits the picture to the view by scale type. For H264 it moves the
 * TextureView itself, and for other formats it sets the GL viewport. Losing the surface destroys
 * the render, and the next update after a new surface recreates it. Snapshots come from the
 * subclass's getDrawingBitmap and are saved to a file or to Base64.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

abstract class CRGLTextureView extends RelativeLayout implements TextureView.SurfaceTextureListener{
	
    private final static String TAG="CRGLTextureView";
    protected final static int MSG_REV_PIC_DATA = 20;
    
    public final static int SCALE_TYPE_CENTERINSIDE = 0;
    public final static int SCALE_TYPE_CENTERCROP = 1;
    public final static int SCALE_TYPE_FITXY = 2;
    
    /**
     * Non-null only between the first frame after a surface becomes available and the surface's
     * destruction.
     */
    private CRGLBaseRender mGLFrameRender		= null;
	private SurfaceTexture 	mSurfaceTexture		= null;
	
	protected int			  mCacheFrameCount	= 0;
	
    private int mScaleType = SCALE_TYPE_CENTERINSIDE;
    
    /**
     * Size of the last frame passed to update(); zero means there is no picture, as isPicEmpty
     * reports.
     */
    private int					mPicFrameWidth	  = 0;
    private int					mPicFrameHeight   = 0;
    private long				mPicFrameTime	  = 0;
    private VIDEO_FORMAT		mPicFrameFormat   = VIDEO_FORMAT.VFMT_YUV420P;
    private	TextureView			mTextureView	  = null;

    private static boolean		checkHardwareAccelerated = true;
	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the view.
	 */
	protected	Handler mMainHandler = new Handler();
	
	public CRGLTextureView(Context context) {
		super(context);
		init();
	}
	
	public CRGLTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CRGLTextureView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		init();
	}
	
	@SuppressLint("NewApi")
	public CRGLTextureView(Context context, AttributeSet attrs,int defStyle,int defStyleRes) {
		super(context, attrs,defStyle,defStyleRes);
		init();
	}
	
	private void init(){
		
	    setBackgroundResource(android.R.color.black);
	    setGravity(Gravity.CENTER);
	    
		addTextureView();
	}
	
	private void addTextureView(){
		mTextureView = new TextureView(getContext());
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	    
	    addView(mTextureView, 0, lp);
	    mTextureView.setSurfaceTextureListener(this);
	    
	    if(checkHardwareAccelerated){
			QualerexVideoSDK.logInfo("CRGLTextureViewaddTextureView isHardwareAccelerated:"+mTextureView.isHardwareAccelerated());
	    }
	}
	
    public void setZOrderMediaOverlay(boolean mediaOverlay) {
	} 
	
	protected abstract void onTextureLayoutChanged(int left,int top,int right,int bottom);
	
	/**
	 * CENTERINSIDE and CENTERCROP both keep the aspect ratio; only FITXY stretches.
	 */
	public boolean isKeepAspectRatio() {
		return mScaleType!=SCALE_TYPE_FITXY;
	}
	
	public void setKeepAspectRatio(boolean keep) {
		setScaleType(keep?SCALE_TYPE_CENTERINSIDE:SCALE_TYPE_FITXY);
	}
	
	public int getScaleType(){
		return mScaleType;
	}
	
	/**
	 * Layout is recomputed only when the type actually changes.
	 */
	public void setScaleType(int scaleType){
		if(mScaleType!=scaleType){
			mScaleType = scaleType;
			updateTextureSize();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		
		Log.i(TAG, "onSurfaceTextureAvailable:"+this+"  "+width + "x"+height);
		mSurfaceTexture = surface;
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		
		Log.i(TAG, "onSurfaceTextureDestroyed "+this);
		mSurfaceTexture = null;
		destroyFrameRender();
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		mSurfaceTexture = surface;
		updateTextureSize();
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
	
	protected boolean isTextureAvailable(){
		return (mSurfaceTexture!=null);
	}
	
	protected void update(byte[] data, int width, int height, VIDEO_FORMAT fmt, long frameTime){
		
		boolean sizeChanged = false;
		// Compared before the fields are overwritten, so a change of format alone also counts as a
		// change.
		if(mPicFrameWidth!=width || mPicFrameHeight!=height || mPicFrameFormat != fmt){
			sizeChanged = true;	
		}
		
		mPicFrameWidth = width;
		mPicFrameHeight = height;
		mPicFrameTime = frameTime;
		mPicFrameFormat = fmt;
		
		// Size and time are kept even with no surface, so a later layout still has the picture
		// size; the frame data itself is dropped.
		if(mSurfaceTexture == null)
			return;
		
		if(mGLFrameRender == null)
			createFrameRender(fmt);
		// createFrameRender already lays out, so a new render on a changed size lays out twice.
		if(sizeChanged)
			updateTextureSize();
		
		// createRender gives null for unsupported formats, and such frames are dropped here.
		if(mGLFrameRender == null)
			return;
		
		mGLFrameRender.updateFrame(data, width, height,fmt,frameTime);
	}
	
	@Override
	protected void finalize() throws Throwable {
		destroyFrameRender();
	}
	
	private void createFrameRender(VIDEO_FORMAT fmt){
		
		if(mGLFrameRender == null && mSurfaceTexture!=null){
			mGLFrameRender = CRGLBaseRender.createRender(fmt, mSurfaceTexture);
			updateTextureSize();
		}
	}
 
	private void destroyFrameRender(){
		
		if(mGLFrameRender!=null){
			// destroyRender only queues the teardown; nulling the field here lets the next update
			// create a fresh render at once.
			mGLFrameRender.destroyRender();
			mGLFrameRender = null;
		}
	}
	
	public void clear(){
		
		mPicFrameWidth = 0;
		mPicFrameHeight = 0;
		mPicFrameTime = 0;
		clearMessage();
		if(mGLFrameRender == null){
			return;
		}
		
		mGLFrameRender.clearRender();
		
		// When hidden, only the clear's own redraw runs; when visible, one more redraw is queued.
		if(getVisibility()!=View.VISIBLE){
			
			return;
		}
		
		mGLFrameRender.requestRender();
	}
	
	private void updateTextureSize(){
			
		int textureWidth  = getWidth();
		int textureHeight = getHeight();
		int realWidth = textureWidth;
		int realHeight = textureHeight;
		
		// With FITXY or no picture yet, the real size stays equal to the view and both offsets are
		// 0.
		if(isKeepAspectRatio() && mPicFrameWidth>0 && mPicFrameHeight>0){
		
			boolean fullWidth = false;

			// Example: view 1080x1920, picture 640x480 gives 1080/640*480 = 810, which fits, so
			// centre-inside keeps full width and yOffset is (1920-810)/2 = 555.
			realHeight = (int)( textureWidth/(float)mPicFrameWidth*mPicFrameHeight );
			// Centre-inside fills the width unless the height would overflow, and centre-crop
			// fills the width unless the height would fall short. Crop example: view 1080x1920,
			// picture 640x480: height 810 < 1920, so height is filled and width is 1920/480*640 =
			// 2560, giving xOffset (1080-2560)/2 = -740.
			if((realHeight>textureHeight && mScaleType==SCALE_TYPE_CENTERINSIDE)
				|| (realHeight<textureHeight && mScaleType==SCALE_TYPE_CENTERCROP) ){
				
				fullWidth = false;
			}else{
				
				fullWidth = true;
			}
			
			if(fullWidth){

				realWidth = textureWidth;
				realHeight = (int)( textureWidth/(float)mPicFrameWidth*mPicFrameHeight );
			}else{

				realHeight = textureHeight;
				realWidth  = (int)( textureHeight/(float)mPicFrameHeight*mPicFrameWidth );
			}
			
			if(textureWidth>0 && textureHeight>0){
				
				// Snaps sizes within 5% of the view to the full view. Example: realWidth 1040 on
				// 1080 gives |1-0.963| = 0.037, so the width becomes 1080 and no thin bars appear.
				if(Math.abs(1-(float)realWidth/textureWidth) <= 0.05){
					
					realWidth = textureWidth;
				}
				
				if(Math.abs(1-(float)realHeight/textureHeight) <= 0.05){
					
					realHeight = textureHeight;
				}
			}
		}

		// Offsets are negative under centre-crop, so the H264 layout below extends past the view's
		// bounds.
		int xOffset 	= (textureWidth - realWidth)/2;
		int yOffset 	= (textureHeight - realHeight)/2;
		
		if(mGLFrameRender!=null){
			
			// H264 resizes and offsets the TextureView and draws to its whole surface; other
			// formats keep the TextureView full size and narrow the GL viewport to the picture
			// rectangle.
			if(mPicFrameFormat==VIDEO_FORMAT.VFMT_H264){
				
				mTextureView.layout(xOffset, yOffset, textureWidth-xOffset, textureHeight-yOffset);
				mGLFrameRender.setShowRect(0, 0, textureWidth, textureHeight);
			}else{
	
				mTextureView.layout(0, 0, textureWidth, textureHeight);
				mGLFrameRender.setShowRect(xOffset, yOffset, realWidth, realHeight);
			}
		}
		
		// Subclasses get the picture's bounds even when there is no render yet.
		onTextureLayoutChanged(xOffset,yOffset,textureWidth-xOffset,textureHeight-yOffset);
		
		CRLog.i("updateTextureViewSize texture:"+textureWidth+"x"+textureHeight+" View:"+textureWidth+"x"+textureHeight+" picSize:"+mPicFrameWidth+"x"+mPicFrameHeight);
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){
		
		super.onSizeChanged (w, h, oldw, oldh);
		updateTextureSize();
	}
	
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b){

		super.onLayout (changed, l, t, r, b);
		updateTextureSize();
	}
	
	protected void resetTextureView(){
		
		// The new TextureView reports its surface through onSurfaceTextureAvailable, and until
		// then update() only records sizes.
		mSurfaceTexture = null;
		removeView(mTextureView);
		addTextureView();
	}
	
	protected abstract Bitmap getDrawingBitmap();
	
	/**
	 * Returns 0 on success and -1 on any exception, including a null bitmap. The bitmap is
	 * compressed at quality 100 and recycled afterwards, so getDrawingBitmap must hand over a
	 * bitmap the caller may recycle.
	 */
	public int savePicToFile(String filePath,@SuppressWarnings("SameParameterValue") final Bitmap.CompressFormat format){

		Bitmap frame = null;
		BufferedOutputStream bos = null;
		try {

			frame = getDrawingBitmap();
			File file = new File(filePath);
			bos = new BufferedOutputStream(new FileOutputStream(file));
			frame.compress(format, 100, bos);
			bos.flush();
			return 0;
		}catch (Exception e) {
			e.printStackTrace();
			return -1;
		}finally {
			try {
				if (null != frame) {
					frame.recycle();
				}
				if (bos!=null) {
					bos.close();
				}
			}catch (Exception ignored) {
			}
		}
	}
	
	/**
	 * Returns null if getting or compressing the bitmap fails; Base64.DEFAULT breaks the output
	 * into lines.
	 */
	public String savePicToBase64(final Bitmap.CompressFormat format){
		
		Bitmap frame = null;
		ByteArrayOutputStream bos = null;
		String base64 = null;
		
		try {
		
			frame = getDrawingBitmap();
			
			bos = new ByteArrayOutputStream();
			frame.compress(format, 100, bos);
			
			base64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {

			try {
				if (null != frame) {
					frame.recycle();
				}
				if (bos!=null) {
					bos.close();
				}
			}catch (Exception ignored) {
			}
		}
        
		return base64;
	}
	
    public int getPicWidth(){
    	return mPicFrameWidth;
    }
    
    public int getPicHeight(){
    	return mPicFrameHeight;
    }
    
    public long getPicFrameTime(){
    	return mPicFrameTime;
    }
    
    /**
     * Empty whenever either dimension is zero or negative, which is the state after clear().
     */
    public boolean isPicEmpty(){
    	return !(mPicFrameWidth>0 && mPicFrameHeight>0);
    }
    
	protected abstract void clearMessage();
}
