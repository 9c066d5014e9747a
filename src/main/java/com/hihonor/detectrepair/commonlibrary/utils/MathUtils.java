package com.hihonor.detectrepair.commonlibrary.utils;

import java.util.Locale;

/**
 * Number formatting for the pages.
 */
public final class MathUtils {
    private static final float BYTES_PER_GIGABYTE = 1000.0F * 1000.0F * 1000.0F;

    private MathUtils() {
    }

    /**
     * Formats a value with two decimals.
     *
     * @param value value
     * @return e.g. "12.50"
     */
    public static String getFormatFloatValue(float value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Formats a number of bytes as gigabytes (1000^3 bytes) with two decimals.
     *
     * @param bytes bytes
     * @return e.g. "3.20"
     */
    public static String getGigabytes(float bytes) {
        return getFormatFloatValue(bytes / BYTES_PER_GIGABYTE);
    }
}
