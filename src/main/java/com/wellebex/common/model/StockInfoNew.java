package com.wellebex.common.model;

import com.wellebex.armo.quote.CodeInfo;

/**
 * A security a quote view watches: its code and name.
 */
public class StockInfoNew extends CodeInfo {
    private String stockName;

    public StockInfoNew(String code, int codeType, String stockName) {
        super(code, codeType);
        this.stockName = stockName;
    }

    public String getStockName() {
        return stockName;
    }
}
