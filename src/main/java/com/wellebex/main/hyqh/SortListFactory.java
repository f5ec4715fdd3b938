/*
 * Turns the current row of sort data into display cells, and copies pushed values into that row.
 * Both methods walk the same array of field codes in order.
 */
package com.wellebex.main.hyqh;

import com.wellebex.armo.sdk.common.busi.quote.QuoteMacsSortPacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteRtdAutoPacket;
import com.wellebex.main.hyqh.adapter.DataAdapter;

/**
 * 由排序数据生成列表的显示数据，并把实时推送并入排序数据
 */
public class SortListFactory
{
    /**
     * 排序数据当前行的显示数据：fields 所列的每个字段一项，没有的字段显示 "--"
     */
    public static DataAdapter.DataElement[] buildElements(QuoteMacsSortPacket packet, byte[] fields)
    {
        DataAdapter.DataElement[] elements = new DataAdapter.DataElement[fields.length];
        for (int i = 0; i < fields.length; i++)
        {
            String value = packet.getField(fields[i]);
            // A missing field shows as "--", so the result always has fields.length cells in
            // column order.
            elements[i] = new DataAdapter.DataElement(value == null ? "--" : value);
        }
        return elements;
    }

    /**
     * 把推送当前行（已移到该代码上）中 fields 所列的字段写入排序数据的当前行
     */
    public static void mergeAutoFields(QuoteMacsSortPacket sortPacket, QuoteRtdAutoPacket autoPacket, byte[] fields)
    {
        for (byte field : fields)
        {
            // The push packet is keyed by the field code as decimal text, so code 7 is read as
            // "7".
            String value = autoPacket.getString(String.valueOf(field));
            // A field missing from the push keeps its old sort value and is not cleared.
            if (value != null)
            {
                sortPacket.setInfoByParam(String.valueOf(field), value);
            }
        }
    }
}
