/*
 * ScrollView that tracks whether a finger is down, plus a short grace period after release, so
 * that isTouching can report it.
 */
package com.wellebex.main.hyqh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义ScrollView
 */
public class MyScrollView extends ScrollView {

    private Boolean touching = false;
    /**
     * Time of the last isTouching call made while touching; it stays null until such a call
     * happens.
     */
    Long lastTouchTime;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * While touching, each call refreshes lastTouchTime and returns true. After release the result
     * stays true for 200 ms from the last such call: if it was polled at 1000 ms while touching
     * and then released, it returns true at 1150 ms and false at 1250 ms.
     */
    public Boolean isTouching() {
        if(touching){
            lastTouchTime = System.currentTimeMillis();
            return touching;
        }else if(lastTouchTime != null){
            if(System.currentTimeMillis() - lastTouchTime > 200){
                return touching;
            }else{
                return true;
            }
        }
        return touching;
    }

    public void setTouching(Boolean touching) {
        this.touching = touching;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and move set touching; up or cancel clears it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE){
            setTouching(true);
        }else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
            setTouching(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
