package com.wellebex.common.model;

/**
 * A back-hand (反手) order kept by the futures-trade view per contract.
 */
public class FutureFanShouMessage {
}
