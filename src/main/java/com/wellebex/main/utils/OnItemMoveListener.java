/*
 * Called during drag sorting with an item's old and new positions.
 */
package com.wellebex.main.utils;

/**
 * 拖动排序时，由列表的 Adapter 实现，交换数据中两个位置的条目
 */
public interface OnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
