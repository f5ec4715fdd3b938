/*
 * Holds a security code with its type, whose bit fields give the market and the kind.
 */
package com.wellebex.armo.quote;

/**
 * 代码信息：证券代码与代码类型。代码类型的高四位为市场（如 0x1000），低四位为品种。
 */
public class CodeInfo
{
    private String code;
    private int codeType;

    public CodeInfo()
    {
    }

    public CodeInfo(String code, int codeType)
    {
        this.code = code;
        this.codeType = codeType;
    }

    public String getCode()
    {
        return code;
    }

    public int getCodeType()
    {
        return codeType;
    }

    /**
     * 市场：代码类型的高四位
     */
    public int getMarket()
    {
        // Bits 12 to 15 stay in place: 0x1203 gives 0x1000, not 1.
        return codeType & 0xF000;
    }

    /**
     * 品种：代码类型的低四位
     */
    public int getKind()
    {
        // For example, 0x1203 gives 3.
        return codeType & 0x000F;
    }
}
