/*
 * A single-method interface, so a lambda can implement it.
 */
package com.wellebex.gmubase.Interface;

/**
 * 键盘高度变化的监听，键盘收起时高度为0
 */
public interface IKeyBoardHeightChanged {
    void onChanged(int height);
}
