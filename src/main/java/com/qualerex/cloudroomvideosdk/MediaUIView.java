/*
 * Shows one user's media stream in a GL texture view, driven by meeting notifications. While
 * attached to a window the view registers a meeting callback. Start and stop notifications clear
 * the view and set or reset the tracked user id. Each data notification replaces any pending
 * MediaDataRunnable on mMainHandler with a fresh post. When that runnable runs, it pulls the
 * newest raw frame for the reported user and passes it to update. getDrawingBitmap offers a bitmap
 * for the tracked user instead, and clearMessage drops a redraw that has not yet run.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

public class MediaUIView extends CRGLTextureView
{
    private static final String TAG = "MediaUIView";
    public MediaUIView(Context context) {
        super(context);
    }

    public MediaUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaUIView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public MediaUIView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Paired with the unregistration in onDetachedFromWindow, so a detached view stops
        // receiving meeting notifications.
        QualerexVideoMeeting.getInstance().registerCallback(mCallback);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        QualerexVideoMeeting.getInstance().unregisterCallback(mCallback);
    }
    
    /**
     * Set by notifyMediaStart and reset to null by notifyMediaStop; while it is null or empty,
     * getDrawingBitmap returns null.
     */
    String mMediaUserID = null;
    
    private CRMeetingCallback mCallback = new CRMeetingCallback()
    {
        @Override
        public void notifyMediaOpened(int mediatype, Size size) 
        {
        }
    
        @Override
        public void notifyMediaData(String userId, int timeNow) 
        {
            // redraw on the main thread with the newest frame only
            mMainHandler.removeCallbacks(mMediaDataRunnable);
            // The same runnable object is reused, so a burst of notifications leaves one pending
            // run, and that run reads the frame for the last reported user.
            mMediaDataRunnable.userID = userId;
            mMainHandler.post(mMediaDataRunnable);
        }
    
        @Override
        public void notifyMediaPause(String userId, boolean isPause) 
        {
        }
    
        @Override
        public void notifyMediaStart(String userId) 
        {
            MediaUIView.this.clear();
            mMediaUserID = userId;
        }
    
        @Override
        public void notifyMediaStop(String userId, MEDIA_STOP_REASON reason) 
        {
            MediaUIView.this.clear();
            mMediaUserID = null;
        }
    };

    @Override
    protected void onTextureLayoutChanged(int picLeft, int picTop, int picRight, int picBottom)
    {
    }
    
    @Override
    protected Bitmap getDrawingBitmap() 
    {              
        if (TextUtils.isEmpty(mMediaUserID))
            return null;
        
        // A zero or negative picture width or height also yields null, so no bitmap is fetched
        // until both are positive.
        if(getPicWidth() <= 0 || getPicHeight() <= 0)
        {
            return null;
        }
        
        return getMediaBitmap(mMediaUserID);

    }
    
    /**
     * A single shared instance lets removeCallbacks in notifyMediaData and clearMessage find the
     * pending post.
     */
    MediaDataRunnable mMediaDataRunnable = new MediaDataRunnable();
    class MediaDataRunnable implements Runnable
    {
        /**
         * The same RawFrame is passed to every getMediaImg call rather than a new one per run.
         */
        RawFrame mediaFrame = new RawFrame();
        String userID = null;

        private MediaDataRunnable() {}

        @Override
        public void run() {
            // While the view is not visible, the run returns without fetching, and that frame is
            // not drawn later.
            if (getVisibility() != View.VISIBLE)
            {
                return;
            }
            
            // A false return means no frame was obtained, so nothing is drawn.
            if(!QualerexVideoMeeting.getInstance().getMediaImg(userID, mediaFrame))
            {
                return;
            }
            
            // Even after a successful fetch, a null or zero-length data array is ignored.
            boolean bDrawable = (mediaFrame.dat != null && mediaFrame.dat.length > 0);
            if (!bDrawable)
            {
                return;
            }

            // The frame is always passed as YUV420P, with its own width, height and timestamp.
            MediaUIView.this.update(mediaFrame.dat,
                    mediaFrame.frameWidth, mediaFrame.frameHeight,
                    VIDEO_FORMAT.VFMT_YUV420P, mediaFrame.frameTime);
        }
        
    }
    @Override
    protected void clearMessage()
    {
        mMainHandler.removeCallbacks(mMediaDataRunnable);
    }
    private Bitmap getMediaBitmap(String picUserID) {
        return QualerexVideoMeeting.getInstance().getMediaBitmap(picUserID);
    }
}
