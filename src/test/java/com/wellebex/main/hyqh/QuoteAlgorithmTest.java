/*
 * Fixes the text and colour that QuoteAlgorithm puts into StockDataModel for turnover, difference
 * percent, ratio and price change, including the cases where a divisor is zero. Colours are
 * compared as raw ints. Only the change model's colour is computed through ColorUtils.getColor
 * from the two prices.
 */
package com.wellebex.main.hyqh;

import static org.junit.Assert.assertEquals;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.main.hyqh.model.StockDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuoteAlgorithmTest {

    private static void assertModel(String code, int value, StockDataModel model) {
        assertEquals(code, model.code);
        assertEquals(value, model.value);
    }

    @Test
    public void turnoverOverTheTradingMinutes() {
        // no init reply: a day of 240 minutes
        assertModel("12.00", -859136, QuoteAlgorithm.buildTurnoverModel(1000, 50, 0, new CodeInfo("600000", 4353)));
        // With 120 given as the third argument, the same first two values give 0.10 instead of
        // 12.00.
        assertModel("0.10", -859136, QuoteAlgorithm.buildTurnoverModel(1000, 50, 120, null));
        // A first argument of zero gives "0.00" rather than an error.
        assertModel("0.00", -859136, QuoteAlgorithm.buildTurnoverModel(0, 50, 120, null));
    }

    @Test
    public void diffPercentAndRatioWithTheirZeroDenominators() {
        // Swapping the two arguments flips the sign and changes the colour. With both zero, the
        // text is "--%" rather than a division by zero.
        assertModel("50.00%", -1363127, QuoteAlgorithm.buildDiffPercentModel(30, 10));
        assertModel("-50.00%", -16601499, QuoteAlgorithm.buildDiffPercentModel(10, 30));
        assertModel("--%", -1, QuoteAlgorithm.buildDiffPercentModel(0, 0));
        // 1 over 4 is shown as 25.00%. A zero denominator gives "--" with the same colour.
        assertModel("25.00%", -859136, QuoteAlgorithm.buildRatioModel(1, 4));
        assertModel("--", -859136, QuoteAlgorithm.buildRatioModel(1, 0));
    }

    @Test
    public void changeAndChangePercent() {
        CodeInfo future = new CodeInfo("cu2601", 0x5100);
        // The colour comes from comparing 105 with 100, as ColorUtils.getColor does for these two
        // prices.
        assertModel("50.00", ColorUtils.getColor(105.0, 100.0), QuoteAlgorithm.buildChangeModel(future, 2, 4, 105, 100, 100));
        // The same prices under code type 0x1003 give "--", so the model depends on the code's
        // type.
        assertModel("--", -859136, QuoteAlgorithm.buildChangeModel(new CodeInfo("x", 0x1003), 2, 4, 105, 100, 100));
        // A zero in the fourth argument also gives "--".
        assertModel("--", -859136, QuoteAlgorithm.buildChangeModel(future, 2, 0, 105, 100, 100));
        // (105 − 100) / 100 × 100 = 5.0.
        assertEquals(5.0, QuoteAlgorithm.calcChangePercent(100, 105, 100), 1e-9);
        // A fall to 95 gives 0.0, not −5.0.
        assertEquals(0.0, QuoteAlgorithm.calcChangePercent(100, 95, 100), 1e-9);
        // A zero first argument gives 0.0 instead of dividing by zero.
        assertEquals(0.0, QuoteAlgorithm.calcChangePercent(0, 105, 100), 1e-9);
    }
}
