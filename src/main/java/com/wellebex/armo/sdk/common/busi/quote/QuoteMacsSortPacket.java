/*
 * Requests and reads a sorted list of codes. Request parameters are added after construction
 * through setInfoByParam, and reply rows expose their fields by number through getField.
 */
package com.wellebex.armo.sdk.common.busi.quote;

import com.wellebex.armo.sdk.common.busi.quote.fields.QuoteFieldsPacket;

/**
 * 排序数据包：一个分组（请求参数 block）中的代码按涨幅从高到低排列，最多 count 个，
 * 每行带名称、昨收价、最新价（字段 1、2、49）
 */
public class QuoteMacsSortPacket extends QuoteFieldsPacket
{
    public static final int FUNCTION_ID = 1041;

    /** 请求，参数由 setInfoByParam 填入 */
    public QuoteMacsSortPacket()
    {
        super(FUNCTION_ID);
    }

    /**
     * Lets subclasses such as the block packet reuse this request shape under another function
     * number.
     */
    protected QuoteMacsSortPacket(int functionId)
    {
        super(functionId);
    }

    /** 应答 */
    public QuoteMacsSortPacket(byte[] body)
    {
        super(body);
    }

    /** 当前行的一个字段，没有时为 null */
    public String getField(byte field)
    {
        // The field number's decimal text is the column name, so field 49 reads column "49".
        return getString(String.valueOf(field));
    }
}
