package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

/**
 * Texture view that shows one user's video. While attached to a window it is listed with
 * SDKUIHelper, which watches its video and hands it the video's frame notices.
 */
public class VideoUIView extends CRGLTextureView
{
    private UsrVideoId mUsrVideoId = null;

    public VideoUIView(Context context) {
        super(context);
    }

    public VideoUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoUIView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public VideoUIView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        SDKUIHelper.getInstance().addVideoUIView(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        SDKUIHelper.getInstance().removeVideoUIView(this);
    }

    /**
     * Shows another video: the old picture is cleared and the watched list is updated. The same
     * video again changes nothing.
     */
    public void setUsrVideoId(UsrVideoId usrVideoId)
    {
        if (usrVideoId == null ? mUsrVideoId == null : usrVideoId.equals(mUsrVideoId))
            return;
        mUsrVideoId = usrVideoId;
        clear();
        SDKUIHelper.getInstance().updateWatchVideos();
    }

    public UsrVideoId getUsrVideoId()
    {
        return mUsrVideoId;
    }

    public short getCamID()
    {
        return mUsrVideoId == null ? 0 : mUsrVideoId.videoID;
    }

    /**
     * A new frame of video is ready: only this view's video is drawn, on the main thread with the
     * newest frame.
     */
    void notifyVideoData(UsrVideoId video, long timeNow)
    {
        if (video == null || !video.equals(mUsrVideoId))
            return;
        mMainHandler.removeCallbacks(mVideoDataRunnable);
        mMainHandler.post(mVideoDataRunnable);
    }

    private final RawFrame mVideoFrame = new RawFrame();
    private final Runnable mVideoDataRunnable = new Runnable()
    {
        @Override
        public void run() {
            if (getVisibility() != View.VISIBLE || mUsrVideoId == null)
                return;
            if (!QualerexVideoMeeting.getInstance().getVideoImg(mUsrVideoId, mVideoFrame))
                return;
            if (mVideoFrame.dat == null || mVideoFrame.dat.length <= 0)
                return;
            update(mVideoFrame.dat, mVideoFrame.frameWidth, mVideoFrame.frameHeight,
                    mVideoFrame.fmt, mVideoFrame.frameTime);
        }
    };

    @Override
    protected void onTextureLayoutChanged(int picLeft, int picTop, int picRight, int picBottom)
    {
    }

    @Override
    protected Bitmap getDrawingBitmap()
    {
        if (mUsrVideoId == null || isPicEmpty())
            return null;
        return QualerexVideoMeeting.getInstance().getVideoBitmap(mUsrVideoId);
    }

    @Override
    protected void clearMessage()
    {
        mMainHandler.removeCallbacks(mVideoDataRunnable);
    }
}
