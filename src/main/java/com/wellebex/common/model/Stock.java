package com.wellebex.common.model;

import com.wellebex.armo.quote.CodeInfo;

import java.text.DecimalFormat;

/**
 * A security with its name and prices.
 */
public class Stock {
    private CodeInfo codeInfo;
    private String stockName;
    private float prevClosePrice;
    private float newPrice;

    public CodeInfo getCodeInfo() {
        return codeInfo;
    }

    public void setCodeInfo(CodeInfo codeInfo) {
        this.codeInfo = codeInfo;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setPrevClosePrice(float prevClosePrice) {
        this.prevClosePrice = prevClosePrice;
    }

    public void setNewPrice(float newPrice) {
        this.newPrice = newPrice;
    }

    /** The change against the previous close, e.g. "-0.50". */
    public String getUpDownNum() {
        return new DecimalFormat("#0.00").format(newPrice - prevClosePrice);
    }

    /** The change as shown in a quote list, "+" before a rise. */
    public String getSignedUpDownNum() {
        String change = getUpDownNum();
        return newPrice > prevClosePrice ? "+" + change : change;
    }

    /** The change in percent of the previous close, e.g. "1.68%"; "--" without a close. */
    public String getUpDownPercent() {
        if (prevClosePrice == 0) {
            return "--";
        }
        return new DecimalFormat("#0.00").format((newPrice - prevClosePrice) * 100 / prevClosePrice) + "%";
    }
}
