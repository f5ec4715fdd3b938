/*
 * Keeps a singleton list of VideoUIView instances and turns it into the set of videos the meeting
 * should watch. Adding or removing a view that has a UsrVideoId schedules one watchVideos pass 10
 * ms later through mMainHandler. That pass collects the ids of visible views without duplicates.
 * It calls the meeting's watchVideos only when the list differs from the last one sent, which is
 * kept in mWatchedVideoIDs. The TAG string is the lock for singleton creation and for the list
 * edits. A successful meeting entry forgets the last list and re-sends, and exiting forgets it and
 * cancels pending work.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

import java.util.ArrayList;
import java.util.LinkedList;

@SuppressLint("HandlerLeak")
final class SDKUIHelper 
{
    private static final String TAG = "VideoWatchHelper";
    private static final int MSG_WATCH_VIDEOS = 10000;
    private static SDKUIHelper mInstance = null;
    private LinkedList<VideoUIView> mVideoUIViews;
    
    /**
     * Handler() binds to the looper of the thread that creates the helper; MSG_WATCH_VIDEOS is the
     * only message it acts on.
     */
    private Handler mMainHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case MSG_WATCH_VIDEOS:
                    watchVideos();
                    break;
            }
        }
    };
    
    public static SDKUIHelper getInstance()
    {
        // The TAG string literal is the lock object here and in the list blocks below, so lazy
        // creation and list edits do not interleave.
        synchronized (TAG)
        {
            if (mInstance == null)
                mInstance = new SDKUIHelper();
            
            return mInstance;
        }
    }
    
    private SDKUIHelper()
    {
        mVideoUIViews = new LinkedList<VideoUIView>();
    }
    
    void addVideoUIView(VideoUIView videoUIView)
    {
        if(videoUIView == null)
            return;
        
        synchronized (TAG) 
        {
            // Adding a view that is already listed changes nothing and schedules no update.
            if(mVideoUIViews.contains(videoUIView))
            {
                return;
            }
            mVideoUIViews.add(videoUIView);
        }
        
        // A view without a UsrVideoId does not affect the watched set, because watchVideos skips
        // such views.
        if(videoUIView.getUsrVideoId() == null)
            return;
            
        updateWatchVideos();
    }
    
    void removeVideoUIView(VideoUIView videoUIView)
    {
        if(videoUIView == null)
            return;
        
        synchronized (TAG) 
        {
            // Removing a view that is not listed is a no-op.
            if(!mVideoUIViews.contains(videoUIView))
            {
                return;
            }
            mVideoUIViews.remove(videoUIView);
        }
        
        if(videoUIView.getUsrVideoId() == null)
            return;
            
        updateWatchVideos();
    }
    
    void updateWatchVideos()
    {
        // coalesce bursts of changes into one delayed watch request
        if(mMainHandler.hasMessages(MSG_WATCH_VIDEOS))
            return;
        // If three views are added within 10 ms, the first call posts the message, the next two
        // find it pending, and watchVideos runs once.
        mMainHandler.sendEmptyMessageDelayed(MSG_WATCH_VIDEOS, 10);
    }
    
    /**
     * The last list passed to the meeting; each new list is compared against it so unchanged lists
     * are not sent again.
     */
    ArrayList<UsrVideoId> mWatchedVideoIDs = new ArrayList<UsrVideoId>();
    final void watchVideos()
    {
        // Does nothing until the SDK reports successful initialisation.
        if(!QualerexVideoSDK.getInstance().isInitSuccess())
            return;

        ArrayList<UsrVideoId> visibleVideoIds = new ArrayList<UsrVideoId>();
        synchronized (TAG) 
        {
            for(VideoUIView videoUIView : mVideoUIViews)
            {
                if(videoUIView == null || videoUIView.getVisibility() != View.VISIBLE)
                    continue;
                
                UsrVideoId usrVideoId = videoUIView.getUsrVideoId();
                if(usrVideoId == null)
                    continue;

                if(visibleVideoIds.contains(usrVideoId))
                    continue;
                
                // Each added entry pairs the id's userId with the view's getCamID.
                visibleVideoIds.add(new UsrVideoId(usrVideoId.userId, videoUIView.getCamID()));
            }
        }
        
        // ArrayList.equals also compares order, so the same ids in a different view order still
        // trigger a new call.
        if(mWatchedVideoIDs.equals(visibleVideoIds))
        {
            return;
        }
        QualerexVideoMeeting.getInstance().watchVideos(visibleVideoIds);
        mWatchedVideoIDs.clear();
        mWatchedVideoIDs.addAll(visibleVideoIds);
    }
    
    void notifyVideoData(final UsrVideoId video, long timeNow)
    {
        // Hidden views are skipped; each visible view receives every notification.
        for(VideoUIView videoUIView : mVideoUIViews)
        {
            if(videoUIView == null || videoUIView.getVisibility() != View.VISIBLE)
                continue;
                
            videoUIView.notifyVideoData(video, timeNow);
        }
        
    }
    
    void clearMessage()
    {
        // Cancels a pending watch pass first, then each view's own pending work.
        mMainHandler.removeMessages(MSG_WATCH_VIDEOS);
        
        for(VideoUIView videoUIView : mVideoUIViews)
        {
            if(videoUIView == null)
                continue;
            videoUIView.clearMessage();
        }
    }
    
    void clearVideoUIView(String userID)
    {
        // A null or empty user id does nothing.
        if(TextUtils.isEmpty(userID))
            return;
        
        for(VideoUIView videoUIView : mVideoUIViews)
        {
            if(videoUIView == null)
                continue;

            UsrVideoId usrVideoId = videoUIView.getUsrVideoId();
            if(usrVideoId == null)
                continue;
            
            if(!userID.equals(usrVideoId.userId))
            {
                continue;
            }
            
            // Every view showing that user is cleared, not only the first match.
            videoUIView.clear();
        }
    }

    void enterMeetingRslt(CRVIDEOSDK_ERR_DEF sdkErr) 
    {
        // A failed entry leaves the watched list and views untouched.
        if(sdkErr != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR)
            return;
        
        // after entering successfully, watch the videos again
        mWatchedVideoIDs.clear();
        // Clearing first makes the equality check fail, unless no visible view has an id, in which
        // case nothing is sent.
        watchVideos();
    }
    
    void exitMeeting() 
    {
        // Forgetting the list means the next watchVideos sends even an unchanged set.
        mWatchedVideoIDs.clear();
        clearMessage();
    }
}
