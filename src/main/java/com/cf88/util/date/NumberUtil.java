package com.cf88.util.date;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

    private NumberUtil() {
    }

    /**
     * Rounds half up to scale decimals, working on the value's decimal text (0.125 gives 0.13).
     * NaN and infinities are returned unchanged.
     */
    public static double fixDouble(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
