/*
 * Lets a page hand its activity results to one registered handler that opts in.
 */
package com.wellebex.gmubase.widget;

import android.content.Intent;

/**
 * 页面把 onActivityResult 交给注册者处理
 */
public interface IActivityEvent {
    boolean isNeedHandleOnActivityResult();

    void handleOnActivityResult(int requestCode, int resultCode, Intent data);
}
