/*
 * Carries one security type's trading minutes, filled by QuoteSimpleInitPacket.getSimpleSecuType.
 */
package com.wellebex.armo.sdk.common.busi.quote.protocol.simpleinit;

/**
 * 初始化应答中的一个证券类型：一天的交易分钟数
 */
public class SimpleSecuType
{
    public short totalTime;
}
