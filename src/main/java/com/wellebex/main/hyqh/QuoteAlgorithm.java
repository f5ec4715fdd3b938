/*
 * Stateless static helpers that turn raw quote figures into display cells. Each build method
 * returns a new StockDataModel: code is text made with the shared
 * QuoteSimpleInitPacket.decimalFormat, and value is a fixed or computed int. calcChangePercent
 * returns a bare double instead. Only buildTurnoverModel reads outside state, taking the session
 * length for the code's type from the QuoteSimpleInitPacket singleton; the other methods use just
 * their arguments.
 */
package com.wellebex.main.hyqh;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.quote.QuoteSimpleInitPacket;
import com.wellebex.armo.sdk.common.busi.quote.protocol.simpleinit.SimpleSecuType;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.main.hyqh.model.StockDataModel;

/**
 * 行情使用的一些算法类（换手率，委比，涨跌幅等）
 *
 */
public class QuoteAlgorithm
{
    /**
     * 换手率
     */
    public static StockDataModel buildTurnoverModel(double totalbase, double volume, int time, CodeInfo codeInfo)
    {
        StockDataModel model = new StockDataModel();
        // Session length used when codeInfo is null, the packet instance is absent, or the type
        // reports no positive totalTime.
        short tradeMinutes = 240;
        if ((codeInfo != null) && QuoteSimpleInitPacket.getInstance() != null)
        {
            SimpleSecuType secuType = QuoteSimpleInitPacket.getInstance().getSimpleSecuType(codeInfo.getCodeType());
            if (secuType != null && secuType.totalTime > 0)
            {
                tradeMinutes = secuType.totalTime;
            }
        }
        double turnOver = 0.0;
        if (volume != 0 && totalbase != 0)
        {
            // Scales the volume seen over time to a whole session, then divides by totalbase:
            // volume 1000, 240 minutes, time 60 and totalbase 100000 give 4000 / 100000 = 0.04.
            // Time 0 skips the scaling, and zero volume or base leaves 0.
            if (time == 0)
                turnOver = (volume * tradeMinutes) / totalbase;
            else
                turnOver = ((float) volume * tradeMinutes / time) / totalbase;
        }
        model.code = QuoteSimpleInitPacket.decimalFormat.format(turnOver);
        model.value = -859136;
        return model;
    }

    /**
     * 委比
     */
    public static StockDataModel buildDiffPercentModel(int buySum, int saleSum)
    {
        StockDataModel model = new StockDataModel();
        /*
         * 买卖份数之和为0时不计算，防止分母为0。
         */
        String entrustRatio = "--";
        if (buySum + saleSum != 0)
        {
            entrustRatio = QuoteSimpleInitPacket.decimalFormat.format(((float) (buySum - saleSum) / (buySum + saleSum)) * 100);
        }
        // The value depends only on the sign of buySum - saleSum. Buy 300 and sale 100 give (200 /
        // 400) * 100 = 50, formatted, plus '%'. When both sums are 0, the text becomes '--%'.
        int value = (buySum - saleSum == 0) ? -1 : (buySum - saleSum > 0) ? -1363127 : -16601499;
        model.code = entrustRatio + "%";
        model.value = value;
        return model;
    }

    /**
     * 两数之比（百分比）
     */
    public static StockDataModel buildRatioModel(double low, double high)
    {
        StockDataModel model = new StockDataModel();
        String ratio = "--";
        if (high != 0)
        {
            // Low 25 over high 200 yields 12.5, formatted, plus '%'; high 0 leaves '--'.
            ratio = QuoteSimpleInitPacket.decimalFormat.format((low / high) * 100) + "%";
        }
        model.code = ratio;
        model.value = -859136;
        return model;
    }

    /**
     * 涨跌幅
     */
    public static StockDataModel buildChangeModel(CodeInfo codeInfo, double divRate, double divValue, double nowPrice, double highestPrice,
            double closePrice)
    {
        StockDataModel model = new StockDataModel();
        // ClosePrice 10, divRate 2 and divValue 4 give 10 / 2 * 4 / 4 = 5. It is computed before
        // the guard but used only in the else branch, and codeInfo must be non-null.
        double dblChange = ((closePrice / divRate) * divValue) / 4;
        // 市场为4096且类型为3，或divRate与divValue之积为零时，不做计算
        if ((codeInfo.getMarket() == 4096 && codeInfo.getKind() == 3) || 0 == (divRate * divValue))
        {
            model.value = -859136;
            model.code = "--";
        }
        else
        {
            model.value = ColorUtils.getColor(nowPrice, highestPrice);
            model.code = QuoteSimpleInitPacket.decimalFormat.format(dblChange);
        }

        return model;
    }

    /**
     * 计算涨跌幅，差值为负时返回0
     * 
     * @param preClose
     *            昨收价
     * @param close
     *            现价
     * @param basePrice
     *            基准价
     * @return 涨跌幅
     */
    public static double calcChangePercent(double preClose, double close, double basePrice)
    {
        double rt = 0.00;
        // Only a non-negative gain over basePrice counts: preClose 10, close 11 and basePrice 10.5
        // give 0.5 * 100 / 10 = 5.0.
        if (preClose != 0 && (close - basePrice >= 0))
        {
            rt = ((close - basePrice) * 100) / preClose;
        }
        return rt;
    }

}
