package com.hihonor.detectrepair.commonlibrary.utils;

import java.math.BigInteger;

/**
 * Compares dotted version names such as "10.1.0.123" part by part.
 */
public class CompareVersionUtil {
    private static final String VERSION_SPLIT = "\\.";

    private static final int LOWER = -1;

    private static final int EQUAL = 0;

    private static final int HIGHER = 1;

    private CompareVersionUtil() {
    }

    /**
     * Compare two version names. Parts are compared as numbers when both are numbers and as text
     * otherwise; a missing part counts as 0, so "1.2" equals "1.2.0". A null version is the lowest.
     *
     * @param version the version to compare
     * @param other the version it is compared with
     * @return -1 when version is lower than other, 0 when equal, 1 when higher
     */
    public static int compareVersion(String version, String other) {
        if (version == null || other == null) {
            return version == null ? (other == null ? EQUAL : LOWER) : HIGHER;
        }
        String[] parts = version.trim().split(VERSION_SPLIT);
        String[] otherParts = other.trim().split(VERSION_SPLIT);
        int length = Math.max(parts.length, otherParts.length);
        for (int i = 0; i < length; i++) {
            String part = i < parts.length ? parts[i] : "0";
            String otherPart = i < otherParts.length ? otherParts[i] : "0";
            int result = comparePart(part, otherPart);
            if (result != EQUAL) {
                return result;
            }
        }
        return EQUAL;
    }

    private static int comparePart(String part, String otherPart) {
        int result;
        if (isNumber(part) && isNumber(otherPart)) {
            result = new BigInteger(part).compareTo(new BigInteger(otherPart));
        } else {
            result = part.compareTo(otherPart);
        }
        return result == 0 ? EQUAL : (result < 0 ? LOWER : HIGHER);
    }

    private static boolean isNumber(String part) {
        return !part.isEmpty() && part.chars().allMatch(Character::isDigit);
    }
}
