package com.wellebex.trade.constant;

/**
 * Values the futures trade keeps while the app runs, shared by every trade view in the process.
 */
public class TradeRunTimeValue {
    /**
     * True while a trade is running (set through the middle-view listener).
     */
    public static boolean tradeRunFlag = false;
}
