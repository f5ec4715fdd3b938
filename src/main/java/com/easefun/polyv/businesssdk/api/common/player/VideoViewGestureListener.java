/*
 * Turns touch gestures over PolyvBaseVideoView into numbered gesture actions sent through the
 * view's listenerNotifier. It reads and writes the view's gestureType, lastTouchX and lastTouchY,
 * so a drag keeps its first classified kind across onScroll calls until a confirmed single tap or
 * a double tap resets gestureType to -1. A confirmed single tap calls the view's handleClick only
 * when no sub-video is showing.
 */
package com.easefun.polyv.businesssdk.api.common.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.easefun.polyv.foundationsdk.utils.PolyvControlUtils;

final class VideoViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PolyvBaseVideoView videoView;

    VideoViewGestureListener(PolyvBaseVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        //子视频显示时，单击交给子视频处理
        if (videoView.subVideoView != null && videoView.subVideoView.isShow()) {
            // While the sub-video is showing, the tap is passed to it as action 6; false is
            // returned either way.
            videoView.subVideoView.handleGestureAction(6, false, false);
            return false;
        }
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The edge checks run only while no gesture kind is set yet. A drag starting in the status
        // bar is ignored, and so is one that starts within navigation-bar height of the display's
        // right edge in landscape. A drag that has already started keeps working across these
        // areas.
        if (videoView.gestureType == -1) {
            //从状态栏区域开始的滑动不处理
            if (e1.getRawY() <= PolyvControlUtils.getStatusBarHeight(videoView.context)) {
                return false;
            }
            //横屏的时候，要考虑右边虚拟导航栏
            if (PolyvControlUtils.hasVirtualNavigationBar(videoView.context)
                    && videoView.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && videoView.context instanceof Activity
                    && e1.getX() + PolyvControlUtils.getNavigationBarHeight(videoView.context) >= PolyvControlUtils.getDisplayWH((Activity) videoView.context)[0]) {
                return false;
            }
        }

        if (!videoView.isGestureEnabled()) {
            return false;
        }

        // An anchor coordinate of exactly 0 counts as unset, so the first scroll event anchors at
        // the drag's start point e1.
        if (videoView.lastTouchX == 0 || videoView.lastTouchY == 0) {
            videoView.lastTouchX = e1.getX();
            videoView.lastTouchY = e1.getY();
        }

        //父布局宽和高
        int windowWidth = ((ViewGroup) videoView.getParent()).getMeasuredWidth();
        // The thresholds scale with the measured parent size. With width 1000 and height 600, a
        // horizontal move needs more than 10 px and a vertical move more than 30 px, and a 35 px
        // horizontal move gives notchNum 3. The direction is vertical when |slideAngle| exceeds
        // 45·π/180 (about 0.785); for distanceX 3 and distanceY 4 it is 0.8, so vertical. If both
        // distances are 0, slideAngle is NaN and neither branch runs.
        int windowHeight = ((ViewGroup) videoView.getParent()).getMeasuredHeight();
        //中心点
        int middleScreen = windowWidth / 2;
        //手指水平滑动距离
        float fSlide = Math.abs(videoView.lastTouchX - e2.getX());
        //手指滑动最小值，触发事件的最小阈值
        double notchMin = windowWidth * 0.01;
        //竖直滑动距离是否超过高度的5%
        boolean isVerticalSlide = Math.abs(videoView.lastTouchY - e2.getY()) > windowHeight * 0.05;
        //水平滑动距离是否满足条件
        boolean isRegular = fSlide > notchMin;
        //滑动格数
        int notchNum = Math.max(1, (int) (fSlide / notchMin));
        //滑动方向的竖直分量比例
        double slideAngle = distanceY / Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));

        //竖直方向滑动
        if (Math.abs(slideAngle) > 45d * Math.PI / 180 && isVerticalSlide) {
            //判断左右
            if (((videoView.lastTouchX > middleScreen && (videoView.gestureType == -1 || videoView.gestureType == 2 || videoView.gestureType == 3)) || (videoView.lastTouchX <= middleScreen && (videoView.gestureType == 2 || videoView.gestureType == 3)))) {
                //右侧上滑/下滑
                if (videoView.lastTouchY > e2.getY()) {
                    // lastTouchX decides the side only while gestureType is -1. Once 2/3 (right)
                    // or 0/1 (left) is set, the drag stays on that side even after crossing the
                    // middle. Here, a move toward smaller y sets 2, otherwise 3.
                    videoView.gestureType = 2;
                    videoView.listenerNotifier.notifyOnGestureAction(2, true, false);
                } else {
                    videoView.gestureType = 3;
                    videoView.listenerNotifier.notifyOnGestureAction(3, true, false);
                }
            } else if (((videoView.lastTouchX <= middleScreen && (videoView.gestureType == -1 || videoView.gestureType == 0 || videoView.gestureType == 1)) || (videoView.lastTouchX > middleScreen && (videoView.gestureType == 0 || videoView.gestureType == 1)))) {
                //左侧上滑/下滑
                if (videoView.lastTouchY > e2.getY()) {
                    // On the left side, a move toward smaller y sets 0, otherwise 1.
                    videoView.gestureType = 0;
                    videoView.listenerNotifier.notifyOnGestureAction(0, true, false);
                } else {
                    videoView.gestureType = 1;
                    videoView.listenerNotifier.notifyOnGestureAction(1, true, false);
                }
            }
            // The anchor moves only after a threshold is passed, so small moves add up against the
            // old anchor until they cross it.
            videoView.lastTouchX = e2.getX();
            videoView.lastTouchY = e2.getY();
        } else if (Math.abs(slideAngle) <= 45d * Math.PI / 180 && isRegular) {
            //判断左右
            if (videoView.gestureType == -1 || videoView.gestureType == 4 || videoView.gestureType == 5) {
                // Horizontal actions fire only when no vertical kind is set, so a drag that began
                // vertical never becomes 4 or 5. A leftward move sets 4, a rightward move 5, each
                // passing notchNum.
                if (videoView.lastTouchX > e2.getX()) {
                    videoView.gestureType = 4;
                    videoView.listenerNotifier.notifyOnGestureAction(4, true, false, notchNum);
                } else {
                    videoView.gestureType = 5;
                    videoView.listenerNotifier.notifyOnGestureAction(5, true, false, notchNum);
                }
            }
            videoView.lastTouchX = e2.getX();
            videoView.lastTouchY = e2.getY();
        }
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        videoView.listenerNotifier.notifyOnGestureAction(7, false, false);
        // Clearing gestureType lets the next drag be classified afresh.
        videoView.gestureType = -1;
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // Action 6 is reported for every confirmed single tap, even when onSingleTapUp already
        // passed 6 to a showing sub-video.
        videoView.listenerNotifier.notifyOnGestureAction(6, false, false);

        if (videoView.subVideoView == null || !videoView.subVideoView.isShow()) {
            videoView.handleClick();
        }
        videoView.gestureType = -1;
        return false;
    }
}
