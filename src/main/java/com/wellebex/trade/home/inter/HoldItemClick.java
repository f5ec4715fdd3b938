package com.wellebex.trade.home.inter;

/**
 * Called when a position row is swiped sideways and held.
 */
public interface HoldItemClick {
    void setClick(int position);
}
