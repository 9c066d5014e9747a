/*
 * Builds byte sequences from numbers and strings and joins them, each number in little-endian
 * order, low byte first. Every method is a stateless static helper that allocates a new array.
 * Null or empty input yields a two-byte zero array instead of failing, and toString gives an empty
 * string for null.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.recording;

import android.text.TextUtils;

import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * ByteUtils
 *
 */
public class ByteUtils {
    private static final String STRING_EMPTY = "";

    private static final int BYTE_BLOCK_SIZE_2 = 2;

    private static final int BYTE_BLOCK_SIZE_4 = 4;

    private static final int BYTE_SHIFT_AND_VALUE = 0xff;

    private static final int BYTE_SHIFT_RIGHT_DIGITS_8 = 8;

    private static final int BYTE_SHIFT_RIGHT_DIGITS_16 = 16;

    private static final int BYTE_SHIFT_RIGHT_DIGITS_24 = 24;

    private static final int DEFAULT_BYTE_VALUE = 0;

    private static final int BYTE_INDEX_0 = 0;

    private static final int BYTE_INDEX_1 = 1;

    private static final int BYTE_INDEX_2 = 2;

    private static final int BYTE_INDEX_3 = 3;

    private ByteUtils() {}

    /**
     * short to bytes
     *
     * @param v v
     * @return bytes
     */
    public static byte[] shortToBytes(short v) {
        byte[] targets = new byte[BYTE_BLOCK_SIZE_2];
        // Low byte first, and a shift of 0 leaves the value unchanged; the byte cast keeps only
        // the low 8 bits, so 0x1234 gives {0x34, 0x12}.
        targets[BYTE_INDEX_0] = (byte) (v >> BYTE_INDEX_0);
        targets[BYTE_INDEX_1] = (byte) (v >> BYTE_SHIFT_RIGHT_DIGITS_8);
        return targets;
    }

    /**
     * int to bytes
     *
     * @param v v
     * @return bytes
     */
    public static byte[] intToBytes(int v) {
        byte[] targets = new byte[BYTE_BLOCK_SIZE_4];
        // Each byte is shifted down and masked, low byte first: 0x12345678 gives {0x78, 0x56,
        // 0x34, 0x12}.
        targets[BYTE_INDEX_0] = (byte) (v & BYTE_SHIFT_AND_VALUE);
        targets[BYTE_INDEX_1] = (byte) ((v >> BYTE_SHIFT_RIGHT_DIGITS_8) & BYTE_SHIFT_AND_VALUE);
        targets[BYTE_INDEX_2] = (byte) ((v >> BYTE_SHIFT_RIGHT_DIGITS_16) & BYTE_SHIFT_AND_VALUE);
        targets[BYTE_INDEX_3] = (byte) ((v >> BYTE_SHIFT_RIGHT_DIGITS_24) & BYTE_SHIFT_AND_VALUE);
        return targets;
    }

    /**
     * string to bytes
     *
     * @param str string
     * @return bytes
     */
    public static byte[] stringToBytes(String str) {
        // A null or empty string gives two zero bytes rather than an empty array, so the length
        // does not match the string.
        if (TextUtils.isEmpty(str)) {
            return new byte[BYTE_BLOCK_SIZE_2];
        }
        return str.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * merger bytes
     *
     * @param a a
     * @param b b
     * @return bytes
     */
    public static byte[] mergerBytes(byte[] a, byte[] b) {
        // If either array is null, two zero bytes come back instead of the other array; otherwise
        // the result is a followed by b.
        if (NullUtil.isNull(a) || NullUtil.isNull(b)) {
            return new byte[BYTE_BLOCK_SIZE_2];
        }
        byte[] byteArray = new byte[a.length + b.length];
        System.arraycopy(a, DEFAULT_BYTE_VALUE, byteArray, DEFAULT_BYTE_VALUE, a.length);
        System.arraycopy(b, DEFAULT_BYTE_VALUE, byteArray, a.length, b.length);
        return byteArray;
    }

    /**
     * bytes to string
     *
     * @param bytes bytes
     * @return string
     */
    public static String toString(byte[] bytes) {
        if (NullUtil.isNull(bytes)) {
            return STRING_EMPTY;
        }
        // Non-null arrays become a bracketed list of signed decimal values, e.g. {1, -1} gives
        // "[1, -1]".
        return Arrays.toString(bytes);
    }
}
