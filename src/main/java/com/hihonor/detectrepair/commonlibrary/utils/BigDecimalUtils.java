package com.hihonor.detectrepair.commonlibrary.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on doubles, so that e.g. 0.1 + 0.2 gives 0.3.
 */
public final class BigDecimalUtils {
    private BigDecimalUtils() {
    }

    /**
     * Adds two numbers.
     *
     * @param value1 first number
     * @param value2 second number
     * @return value1 + value2
     */
    public static double addBigDecimal(double value1, double value2) {
        return BigDecimal.valueOf(value1).add(BigDecimal.valueOf(value2)).doubleValue();
    }

    /**
     * Subtracts a number from another.
     *
     * @param value1 first number
     * @param value2 second number
     * @return value1 - value2
     */
    public static double subtractBigDecimal(double value1, double value2) {
        return BigDecimal.valueOf(value1).subtract(BigDecimal.valueOf(value2)).doubleValue();
    }

    /**
     * Multiplies two numbers.
     *
     * @param value1 first number
     * @param value2 second number
     * @return value1 * value2
     */
    public static double multiplyBigDecimal(double value1, double value2) {
        return BigDecimal.valueOf(value1).multiply(BigDecimal.valueOf(value2)).doubleValue();
    }

    /**
     * Divides a number by another, rounded half up to the given decimals: 1136 / 2480 to 2
     * decimals gives 0.46.
     *
     * @param value1 dividend
     * @param value2 divisor
     * @param scale  decimals kept
     * @return value1 / value2, NaN when value2 is 0
     */
    public static double divideBigDecimal(double value1, double value2, int scale) {
        if (value2 == 0) {
            return Double.NaN;
        }
        return BigDecimal.valueOf(value1)
                .divide(BigDecimal.valueOf(value2), Math.max(0, scale), RoundingMode.HALF_UP)
                .doubleValue();
    }
}
