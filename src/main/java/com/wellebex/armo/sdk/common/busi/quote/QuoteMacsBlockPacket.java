/*
 * Reuses the sort packet's request and reply handling under function 1042, so block rows are read
 * with the same field getters.
 */
package com.wellebex.armo.sdk.common.busi.quote;

/**
 * 板块数据包：板块分组的排序数据，列表中每行显示三项
 */
public class QuoteMacsBlockPacket extends QuoteMacsSortPacket
{
    public static final int FUNCTION_ID = 1042;

    /** 请求，参数由 setInfoByParam 填入 */
    public QuoteMacsBlockPacket()
    {
        super(FUNCTION_ID);
    }

    /** 应答 */
    public QuoteMacsBlockPacket(byte[] body)
    {
        super(body);
    }
}
