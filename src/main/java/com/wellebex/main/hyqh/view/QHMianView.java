package com.wellebex.main.hyqh.view;

/**
 * 行情首页：每个分组的一行最多取 POP_COUNT 条排序数据
 */
public class QHMianView
{
    public static final int POP_COUNT = 6;
}
