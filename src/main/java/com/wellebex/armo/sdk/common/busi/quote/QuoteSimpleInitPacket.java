/*
 * Holds the quote initialization reply and publishes it through a static reference that each newly
 * built packet replaces, so readers see the latest one. getSimpleSecuType scans its rows for a
 * code type.
 */
package com.wellebex.armo.sdk.common.busi.quote;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.quote.protocol.simpleinit.SimpleSecuType;

import java.text.DecimalFormat;

/**
 * 行情初始化应答：每行一个证券类型（code_type、total_time 交易分钟数）。
 * 最近收到的一个为当前的初始化信息，未收到时 getInstance() 为 null。
 */
public class QuoteSimpleInitPacket extends TablePacket
{
    public static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    private static QuoteSimpleInitPacket instance;

    public QuoteSimpleInitPacket(byte[] body)
    {
        super(body);
        instance = this;
    }

    public static QuoteSimpleInitPacket getInstance()
    {
        return instance;
    }

    /** 该代码类型的证券类型，没有时为 null */
    public SimpleSecuType getSimpleSecuType(int codeType)
    {
        // Moves the shared row cursor. Code types are matched as decimal text, so 4352 matches the
        // column value "4352".
        for (int i = 0; i < getRowCount(); i++)
        {
            setIndex(i);
            if (String.valueOf(codeType).equals(getString("code_type")))
            {
                SimpleSecuType secuType = new SimpleSecuType();
                // Short.parseShort throws NumberFormatException when total_time is not a number
                // within -32768..32767.
                secuType.totalTime = Short.parseShort(getString("total_time"));
                return secuType;
            }
        }
        return null;
    }
}
