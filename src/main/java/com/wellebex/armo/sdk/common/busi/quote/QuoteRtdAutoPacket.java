/*
 * Subscribes to the latest prices of a list of codes and reads the pushed rows. moveToCode
 * positions the shared row cursor. The change getters then compute from that row's field 49 and a
 * previous close that the caller supplies.
 */
package com.wellebex.armo.sdk.common.busi.quote;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.quote.fields.QuoteFieldsPacket;

import java.util.List;

/**
 * 实时行情推送包：所订阅的每个代码一行，带最新价（字段 49）
 */
public class QuoteRtdAutoPacket extends QuoteFieldsPacket
{
    public static final int FUNCTION_ID = 1040;

    /** 订阅请求：这些代码的最新价 */
    public QuoteRtdAutoPacket(List<? extends CodeInfo> codeInfos)
    {
        super(FUNCTION_ID, codeInfos, new byte[] { 49 });
    }

    /** 推送的数据 */
    public QuoteRtdAutoPacket(byte[] body)
    {
        super(body);
    }

    /**
     * 把游标移到该代码所在的行；推送中没有该代码时返回 false
     */
    public boolean moveToCode(CodeInfo codeInfo)
    {
        // Scans rows in order and stops at the first match. On a miss the cursor stays on the last
        // row, so callers must check the result before reading.
        for (int i = 0; i < getRowCount(); i++)
        {
            setIndex(i);
            if (matchesCode(codeInfo))
            {
                return true;
            }
        }
        return false;
    }

    /** 相对昨收价的涨跌，如 "-0.50" */
    public String getChangeStr(float preClose)
    {
        // A row without field 49 reads as price 0, which gives the negated close.
        return format(getNewPrice() - preClose);
    }

    /** 相对昨收价的涨跌幅，如 "1.68%"；没有昨收价时为 "--" */
    public String getChangePercentStr(float preClose)
    {
        if (preClose == 0)
        {
            return "--";
        }
        // Dividing by the absolute close keeps the sign of the change: 10.17 against a close of
        // 10.00 gives 0.17*100/10, shown as "1.70%".
        return format((getNewPrice() - preClose) * 100 / Math.abs(preClose)) + "%";
    }
}
