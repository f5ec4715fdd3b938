/*
 * Builds quote field requests and reads their replies as a table with one row per code. Request
 * constructors append one row per code, each carrying the code, its type and the same comma-joined
 * field list. Reply getters read the current row, which subclasses choose by moving the cursor,
 * and turn price text into floats by dividing by 1000.
 */
package com.wellebex.armo.sdk.common.busi.quote.fields;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.TablePacket;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 行情字段包（功能号 1039）：请求一组代码的指定字段，应答每个代码一行。
 * 列：code、code_type，以及以字段号命名的字段列：1 名称，2 昨收价，49 最新价；
 * 价格以千分之一为单位的整数文字传送（3050.5 传为 3050500）。
 */
public class QuoteFieldsPacket extends TablePacket
{
    /** 行情子系统号 */
    public static final int SUB_SYSTEM_NO = 103;
    public static final int FUNCTION_ID = 1039;

    public QuoteFieldsPacket(List<? extends CodeInfo> codeInfos, byte[] fields)
    {
        this(FUNCTION_ID, codeInfos, fields);
    }

    /**
     * 请求：每个代码一行，fields 为所要的字段号（逗号分隔）
     */
    protected QuoteFieldsPacket(int functionId, List<? extends CodeInfo> codeInfos, byte[] fields)
    {
        super(SUB_SYSTEM_NO, functionId);
        StringBuilder fieldList = new StringBuilder();
        // Puts commas only between entries: {1, 2, 49} becomes "1,2,49", and an empty array gives
        // an empty string.
        for (byte field : fields)
        {
            fieldList.append(fieldList.length() > 0 ? "," : "").append(field);
        }
        // An empty code list yields a request with no rows.
        for (CodeInfo codeInfo : codeInfos)
        {
            appendRow();
            setInfoByParam("code", codeInfo.getCode());
            setInfoByParam("code_type", String.valueOf(codeInfo.getCodeType()));
            setInfoByParam("fields", fieldList.toString());
        }
    }

    protected QuoteFieldsPacket(int functionId)
    {
        super(SUB_SYSTEM_NO, functionId);
    }

    /** 应答 */
    public QuoteFieldsPacket(byte[] body)
    {
        super(body);
    }

    /** 当前行的代码，没有该行时为 null */
    public CodeInfo getCodeInfo()
    {
        String code = getString("code");
        // Integer.parseInt throws NumberFormatException when the row has a code but no numeric
        // code_type.
        return code == null ? null : new CodeInfo(code, Integer.parseInt(getString("code_type")));
    }

    /** 当前行是否为该代码 */
    public boolean matchesCode(CodeInfo codeInfo)
    {
        // Returns false for a null argument or null code. The type is compared as decimal text to
        // match the form of the reply column.
        return codeInfo != null && codeInfo.getCode() != null && codeInfo.getCode().equals(getString("code"))
                && String.valueOf(codeInfo.getCodeType()).equals(getString("code_type"));
    }

    public String getStockName()
    {
        return getString("1");
    }

    public float getPreClosePrice()
    {
        return getPrice("2");
    }

    public float getNewPrice()
    {
        return getPrice("49");
    }

    public String getNewPriceStr()
    {
        return format(getNewPrice());
    }

    protected float getPrice(String field)
    {
        String value = getString(field);
        // Missing or empty text reads as 0. "3050500" gives 3050.5, and non-numeric text throws
        // NumberFormatException.
        return value == null || value.isEmpty() ? 0 : Float.parseFloat(value) / 1000;
    }

    protected static String format(float value)
    {
        // Shows two decimals using DecimalFormat's default half-even rounding and the default
        // locale's symbols, so 3050.5 becomes "3050.50".
        return new DecimalFormat("#0.00").format(value);
    }
}
