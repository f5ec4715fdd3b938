/*
 * Listens to every global layout pass of the activity's BaseLayout and reacts to the soft keyboard
 * opening or closing, judged from the window's visible display frame. Each pass first reports
 * keyboard height changes to an optional listener and tracks rotation and orientation. It then
 * adjusts the layout for the focused view: a WebView focus resizes the BaseLayout height.
 * Otherwise, in pan mode, the nearest scroll container is scrolled so the focus sits above the
 * keyboard and is scrolled back on close; in resize mode, the BaseLayout bottom margin is shifted.
 * Fields carry state from one pass to the next, and hideSoftInputWindow restores the frozen height
 * the WebView branch records.
 */
package com.wellebex.gmubase.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.wellebex.gmubase.Interface.IKeyBoardHeightChanged;
import com.wellebex.gmubase.widget.BaseLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;

/**
 * 键盘布局处理类
 */
public class GlobalLayoutForSoftInputDisplayedAdapter implements ViewTreeObserver.OnGlobalLayoutListener
{

    /**
     * Bottom edge of the visible frame seen by the last WebView adjustment; the WebView branch
     * only re-lays out when computeUsableHeight differs from it, and hideSoftInputWindow refreshes
     * it.
     */
    int usableHeightPrevious;
    /**
     * The BaseLayout's own params, cast on the assumption that its parent is a FrameLayout; they
     * are edited in place and take effect on the following requestLayout.
     */
    FrameLayout.LayoutParams frameLayoutParams;
    PageBaseActivity mActivity;
    private IKeyBoardHeightChanged mKeyBoardListener;
    private int mOldScrollX = 0;
    private int mOldScrollY = 0;
    private boolean mOldScrollContainer = true;
    private boolean mScrolled = false;
    private View mSoftInputAttachedWindow = null;
    /**
     * Visible-frame bottom from the previous pass, used as the baseline for keyboard deltas; -1
     * means no baseline yet, so nothing is reported.
     */
    private int mLastActivityBottom = -1;
    private int mLastActivityRight = -1;
    /**
     * Vertical scroll applied in pan mode, kept so it can be undone exactly when the keyboard
     * closes.
     */
    private int mHeightDifference = Integer.MIN_VALUE;
    /**
     * Set only when the ancestor walk reaches the BaseLayout or its content; the close branch
     * scrolls back only through this view.
     */
    private View mViewParent = null;
    /**
     * Last height sent to the listener, so the same value is not reported twice; -1 forces the
     * next nonzero report.
     */
    private int mLastKeyBoardHeight = -1;
    /**
     * Visible bottom at the previous pass; 0 means the resize branch has not recorded one yet.
     */
    private int mPreviousBottom;

    /**
     * Registers itself on the BaseLayout's tree observer, so the activity's base layout must
     * already exist when this is constructed.
     */
    public GlobalLayoutForSoftInputDisplayedAdapter(PageBaseActivity activity)
    {
        this.mActivity = activity;
        BaseLayout baseLayout = mActivity.getBaseLayout();
        frameLayoutParams = (FrameLayout.LayoutParams) baseLayout.getLayoutParams();
        ViewTreeObserver viewTreeObserver = baseLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);
    }



    /**
     * Display rotation from the previous pass; -1 until the first pass runs.
     */
    private int mLastRotation = -1;

    public void setKeyBoardStateListener(IKeyBoardHeightChanged keyBoardListener)
    {
        mKeyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout()
    {
        // With no activity nothing can be measured.
        if (mActivity == null)
        {
            return;
        }
        WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
        Rect rect = new Rect();
        // rect.bottom drops by roughly the keyboard height while the keyboard covers the window.
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        //处理键盘状态变化的回调
        Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // Below API 17 point stays 0,0, so thresholds such as point.y / 4 become 0 and any nonzero
        // change counts.
        if (Build.VERSION.SDK_INT >= 17)
        {
            display.getRealSize(point);
        }

        if (mKeyBoardListener != null) {
            // A width change, or a portrait screen whose visible bottom is above the screen width,
            // resets the baseline to the current bottom, so the delta below is 0 and nothing is
            // reported this pass.
            if (mLastActivityRight != rect.right || (point.x < point.y && rect.bottom < point.x)) {
                mLastActivityBottom = rect.bottom;
                mLastKeyBoardHeight = -1;
            }
            if (mLastActivityBottom != -1) {
                int heightDifference = mLastActivityBottom - rect.bottom;
                // The delta is against the previous pass. Example: point.y 2000, baseline bottom
                // 2000, now 1200 gives 800 > 500, so 800 is reported. On close, 1200 to 2000 gives
                // -800, which is clamped to 0.
                if(heightDifference != 0 && Math.abs(heightDifference) > point.y / 4){
                    if (heightDifference < 0){
                        heightDifference = 0;
                    }
                    // A 0 report is suppressed while the visible bottom is still at or below four
                    // fifths of the screen height.
                    if (heightDifference == 0 && rect.bottom <= point.y * 4/5){
                        //键盘收起但可见区域仍较小时，跳过此设置
                    }else{
                        if (heightDifference != mLastKeyBoardHeight) {
                            mKeyBoardListener.onChanged(heightDifference);
                            mLastKeyBoardHeight = heightDifference;
                        }
                    }
                }
            }

            mLastActivityBottom = rect.bottom;
            mLastActivityRight = rect.right;
        }

        // A rotation between passes clears the activity's recorded touch-down, which the pan
        // branch below depends on.
        int current = mActivity.getWindowManager().getDefaultDisplay().getRotation();

        // A value of -1 means no rotation has been recorded yet. mLastRotation is updated on
        // every pass.
        if(mLastRotation != current && mLastRotation != -1){
            mActivity.resetTouchDown();
        }
        mLastRotation = current;

        int screenOrientationNow = mActivity.getResources().getConfiguration().orientation;
        // isScreenChanged stays set until the WebView branch sees the keyboard closed.
        if (screenOrientation != screenOrientationNow && screenOrientation != -1) {
            isScreenChanged = true;
        }

        final int lastTouchDownY = mActivity.getLastTouchDownY();
        final View currentFocus = mActivity.getCurrentFocus();
        //get the focus's position and get the change of Height;
        if (currentFocus == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Remembers the focused view as the one the keyboard is attached to, for
        // hideSoftInputWindow.
        if (inputMethodManager.isActive()) {
            mSoftInputAttachedWindow = currentFocus;
        }

        location = new int[2];
        currentFocus.getLocationOnScreen(location);
        locationY = location[1];


        //当前页面含有webView时的处理
        if (currentFocus.getClass().getName().contains("WebView")){
            int usableHeightNow = computeUsableHeight();
            if (usableHeightNow != usableHeightPrevious) {
                if(frameLayoutParams != null){
                    int baseLayoutHeight =  mActivity.getBaseLayout().getHeight(); //获取屏幕根部的包裹高度（不包括NavigationBar）以后续做比较使用。
                    // Example: BaseLayout 1800 high, visible bottom 1000, so the difference is 800
                    // > 450 and the layout height becomes 1000.
                    int heightDifference = baseLayoutHeight - usableHeightNow;
                    if(isScreenChanged){
                        if(screenOrientationNow == Configuration.ORIENTATION_PORTRAIT){                //若当前为竖屏则获取BaseLayout的最大高度
                            // After an orientation change the frozen height keeps the larger value
                            // in portrait and the smaller one in landscape.
                            mFrozenBaseLayoutHeight = Math.max(mFrozenBaseLayoutHeight,baseLayoutHeight);
                        }else{
                            mFrozenBaseLayoutHeight = Math.min(mFrozenBaseLayoutHeight,baseLayoutHeight); //若为横屏则获取BaseLayout的最小高度
                        }
                    }
                    if (heightDifference > (baseLayoutHeight / 4)) {                                //键盘弹出
                        if (!isScreenChanged) {                                                     //避免反复的屏幕切换下事情的发生
                            // Freezing the full height here lets the close branch restore it, even
                            // though frameLayoutParams.height shrinks.
                            mFrozenBaseLayoutHeight = baseLayoutHeight;                             //BaseLayout的高度凝固，因为此后计算需要是固定的。
                            isScreenChanged = false;
                        }
                        frameLayoutParams.height = baseLayoutHeight - heightDifference;             //键盘高度减掉焦点以下的Height
                    } else {                                                                        //键盘收起
                        if (mFrozenBaseLayoutHeight != -1) {
                            frameLayoutParams.height = mFrozenBaseLayoutHeight;                     //采用之前屏幕切换计算的数值
                        } else {
                            frameLayoutParams.height = baseLayoutHeight;                            //高度不变。
                        }
                        isScreenChanged = false;                                                    //恢复默认状态
                    }
                    mActivity.getBaseLayout().requestLayout();
                    usableHeightPrevious = usableHeightNow;
                }
            }
            // Orientation is recorded only on WebView passes, so the change check above compares
            // against the last WebView pass.
            screenOrientation = screenOrientationNow;
        }
        else
        {
            //键盘弹出时的处理
            if ((attributes.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            {
                View parent = (View) currentFocus.getParent();
                if (parent != null)
                {
                    int decorViewHeight = mActivity.getWindow().getDecorView().getHeight();

                    // The keyboard is treated as open when the visible bottom is above four fifths
                    // of the decor view height.
                    if (rect.bottom < decorViewHeight * 4 / 5)
                    {//键盘弹出
                        //如果没有过滚动，并且最后一次touch时的height 的高度大于rect.bottom则进行滚动
                        if (!mScrolled)
                        {
                            // The margin of 150 px keeps the touched point above the keyboard.
                            // Example: touch at 1500, visible bottom 1000, so the view scrolls by
                            // 650. WXEditText is left to the focus-position check below.
                            if (lastTouchDownY + 150 > rect.bottom && !currentFocus.getClass().getName().contains("WXEditText"))
                            {
                                if (android.os.Build.VERSION.SDK_INT < 16)
                                {
                                    mOldScrollContainer = true;
                                }
                                else
                                {
                                    // The parent's original scroll-container flag is saved so it
                                    // can be written back on close.
                                    mOldScrollContainer = parent.isScrollContainer();
                                }


                                boolean scrollable = mOldScrollContainer;
                                // Walks up the ancestors until one is a scroll container or the
                                // BaseLayout or its content is reached; only that last case forces
                                // scrolling on and records mViewParent.
                                while (!scrollable)
                                {
                                    scrollable = parent.isScrollContainer();
                                    if (parent == mActivity.getBaseLayout().getContent()
                                        || parent == mActivity.getBaseLayout())
                                    {
                                        parent.setScrollContainer(true);//给予parentView滑动权限。
                                        mViewParent = parent;
                                        break;
                                    }
                                    if(!scrollable)
                                    parent = (View) parent.getParent();
                                }
                                mScrolled = true;
                                int heightDifference = lastTouchDownY + 150 - rect.bottom;
                                // mOldScrollX stays 0 in the code shown, so only vertical scroll
                                // is applied.
                                parent.scrollBy(mOldScrollX, heightDifference);
                                mHeightDifference = heightDifference;
                                parent.requestLayout();
                            }
                        }
                        //判断输入框是否被遮挡
                        if (!mScrolled && locationY + 150 > rect.bottom && currentFocus.getClass().getName().contains("WXEditText"))
                        {
                            if (android.os.Build.VERSION.SDK_INT < 16)
                            {
                                mOldScrollContainer = true;
                            }
                            else
                            {
                                mOldScrollContainer = parent.isScrollContainer();
                            }

                            boolean scrollable = mOldScrollContainer;
                            while (!scrollable)
                            {
                                scrollable = parent.isScrollContainer();
                                if (parent == mActivity.getBaseLayout().getContent()
                                    || parent == mActivity.getBaseLayout())
                                {
                                    parent.setScrollContainer(true);
                                    mViewParent = parent;
                                    break;
                                }
                                if(!scrollable)
                                    parent = (View) parent.getParent();
                            }
                            mScrolled = true;
                            int heightDifference = locationY + 150 - rect.bottom;
                            parent.scrollBy(mOldScrollX, heightDifference);
                            mHeightDifference = heightDifference;
                            parent.requestLayout();
                        }
                    }
                    else
                    {//键盘收起
                        if (mScrolled)
                        {
                            mScrolled = false;
                            if (mViewParent != null)
                            {
                                // Reverses the earlier scroll and resets the saved state, so the
                                // next keyboard opening starts fresh.
                                mViewParent.scrollBy(mOldScrollX, -mHeightDifference);
                                mViewParent.setScrollContainer(mOldScrollContainer);
                                mHeightDifference = Integer.MIN_VALUE;
                                mViewParent = null;
                            }
                        }


                    }
                }
                // Pan passes also record the bottom, so switching to resize mode starts from the
                // current frame.
                mPreviousBottom = rect.bottom;
            }
            // 可见区域底部变化时调整BaseLayout的底部边距
            else if ((attributes.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            {
                // The first resize pass only takes a baseline.
                if (mPreviousBottom == 0)
                {
                    mPreviousBottom = rect.bottom;
                }
                if (mPreviousBottom == rect.bottom)
                {
                    return;
                }
                else
                {
                    // distance approximates the layout's bottom on screen. If it is already above
                    // a shrinking visible bottom, or already below a growing one, only the
                    // baseline moves.
                    int distance = mActivity.getBaseLayout().getBottom() + rect.top;
                    int heightDiff = mPreviousBottom - rect.bottom;
                    if (distance != 0 && heightDiff > 0 && distance <= rect.bottom)
                    {
                        mPreviousBottom = rect.bottom;
                        return;
                    }
                    if (distance != 0 && heightDiff < 0 && distance >= rect.bottom)
                    {
                        mPreviousBottom = rect.bottom;
                        return;
                    }

                    // Example: previous bottom 2000, now 1200, so the bottom margin grows by 800;
                    // reopening the frame to 2000 subtracts 800 again.
                    frameLayoutParams.bottomMargin = frameLayoutParams.bottomMargin + heightDiff;
                    mActivity.getBaseLayout().requestLayout();
                    mPreviousBottom = rect.bottom;
                }
            }
        }
    }

    /**
     * Returns the visible frame's bottom coordinate, not a height, compared against
     * usableHeightPrevious.
     */
    final int computeUsableHeight() {
        Rect r = new Rect();
        mActivity.getBaseLayout().getWindowVisibleDisplayFrame(r);
        return  r.bottom;
    }

    private int[] location;
    private int locationY;
    /**
     * -1 means no frozen height has been recorded.
     */
    int mFrozenBaseLayoutHeight = -1;
    private boolean isScreenChanged = false;
    /**
     * -1 means no orientation has been recorded yet.
     */
    private int screenOrientation = -1;

    /**
     * Hides the keyboard only when an attached view was recorded. The layout restore is posted to
     * the UI thread, and refreshing usableHeightPrevious there stops the next WebView pass from
     * reapplying a resize for the same frame.
     */
    public void hideSoftInputWindow()
    {
        if (mActivity != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputMethodManager && inputMethodManager.isActive() && null != mSoftInputAttachedWindow)
            {
                inputMethodManager.hideSoftInputFromWindow(mSoftInputAttachedWindow.getWindowToken(), 0);
                mSoftInputAttachedWindow = null;
            }
            mActivity.runOnUiThread(new Runnable() //在键盘收起时改变布局
            {
                @Override
                public void run() {
                    if(mFrozenBaseLayoutHeight != -1 && frameLayoutParams != null){
                        frameLayoutParams.height = mFrozenBaseLayoutHeight;
                    }
                    if( mActivity.getBaseLayout() != null){
                        mActivity.getBaseLayout().requestLayout();
                        usableHeightPrevious = computeUsableHeight();
                    }
                }
            });
        }
    }



}
