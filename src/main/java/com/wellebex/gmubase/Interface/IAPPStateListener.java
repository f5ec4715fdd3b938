/*
 * Two callbacks without arguments, one for each direction of the switch.
 */
package com.wellebex.gmubase.Interface;

/**
 * 应用前后台切换的监听，由 HybridCore 通知
 */
public interface IAPPStateListener {
    void onAPPEnterBackground();

    void onEnterForeground();
}
