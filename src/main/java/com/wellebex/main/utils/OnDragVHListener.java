package com.wellebex.main.utils;

/**
 * 由可拖动条目的 ViewHolder 实现：拖动开始时 onItemSelected，拖动结束时 onItemFinish
 */
public interface OnDragVHListener {
    void onItemSelected();

    void onItemFinish();
}
