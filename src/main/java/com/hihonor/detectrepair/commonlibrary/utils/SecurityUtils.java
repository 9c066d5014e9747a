/*
 * Decrypts a packed byte blob with AES in CFB mode. decryptPris splits the input into an 8-byte
 * seed, a 16-byte IV and the ciphertext. generateSeed turns the seed into a key string and
 * generateIvs adjusts the IV, both through isGeneratedDecryptBytes, which lowers each byte by one
 * in place. getAesCipher then builds the cipher, using getKeySpec to fit the key string's UTF-8
 * bytes to 16 bytes. The caught failures are logged and come back as an empty Optional or an empty
 * byte array.
 */
package com.hihonor.detectrepair.commonlibrary.utils;

import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The type Security utils.
 *
 */
public class SecurityUtils {
    /**
     * CFB works as a stream mode, so no padding is used and the plaintext is exactly as long as
     * the ciphertext.
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CFB/NoPadding";
    private static final String ALGORETHM_AES = "AES";
    private static final String TAG = "SecurityUtils";
    /**
     * Appended to the decoded seed text to form the key string before the per-byte adjustment.
     */
    private static final String PACKET_HIDED_PRI_INFO = "PLACEHOLDER_SECRET";
    /**
     * The blob must reach 26 bytes, the 24-byte header plus at least two data bytes; shorter input
     * returns an empty array.
     */
    private static final int MIN_PRI_FILE_LENGTH = 26;
    private static final String CHARSET_UTF_8 = "UTF-8";
    /**
     * AES key length: the key is always fitted to 16 bytes, which is AES-128.
     */
    private static final int BYTE_ARRAY_INIT_SIZE = 16;
    private static final int SEED_INDEX_IN_PRI_FILE = 8;
    /**
     * Bytes 0 to 7 hold the seed, bytes 8 to 23 hold the IV, and the ciphertext starts at byte 24.
     */
    private static final int IV_INDEX_IN_PRI_FILE = 24;

    private SecurityUtils() {
    }

    /**
     * Gets spec key.
     *
     * @param keyParam the key param
     * @return the spec key
     */
    public static Optional<SecretKeySpec> getKeySpec(String keyParam) {
        SecretKeySpec key;
        try {
            // The key string's UTF-8 bytes are copied into a 16-byte array: a 5-byte key is
            // followed by 11 zero bytes, and a 20-byte key loses its last 4 bytes.
            byte[] rawKey = keyParam.getBytes(CHARSET_UTF_8);
            byte[] finalKey = new byte[BYTE_ARRAY_INIT_SIZE];
            System.arraycopy(rawKey, 0, finalKey, 0, Math.min(rawKey.length, finalKey.length));
            key = new SecretKeySpec(finalKey, ALGORETHM_AES);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "occur unsupported encoding error.");
            return Optional.empty();
        }
        return Optional.of(key);
    }

    /**
     * Decrypt pris byte [ ].
     *
     * @param data the data
     * @return the byte [ ]
     */
    public static byte[] decryptPris(byte[] data) {
        Cipher cipher;
        try {
            if (data.length < MIN_PRI_FILE_LENGTH) {
                Log.e(TAG, "invalid pri file.");
                return new byte[0];
            }
            // copyOfRange returns fresh arrays, so the in-place byte changes made in generateSeed
            // and generateIvs do not alter the caller's data.
            byte[] seed = Arrays.copyOfRange(data, 0, SEED_INDEX_IN_PRI_FILE);
            byte[] iv = Arrays.copyOfRange(data, SEED_INDEX_IN_PRI_FILE,
                    IV_INDEX_IN_PRI_FILE);
            byte[] srcData = Arrays.copyOfRange(data, IV_INDEX_IN_PRI_FILE, data.length);

            cipher = getAesCipher(Cipher.DECRYPT_MODE, generateSeed(seed),
                    generateIvs(iv)).orElse(null);
            if (cipher == null) {
                Log.e(TAG, "cipher is null.");
                return new byte[0];
            }
            // Only the bytes after the header are decrypted; caught cipher errors return an empty
            // array, like the other failure paths.
            return cipher.doFinal(srcData);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "Illegal block size error.");
            return new byte[0];
        } catch (BadPaddingException e) {
            Log.e(TAG, "Bad padding error.");
            return new byte[0];
        }
    }

    /**
     * Decodes the seed as UTF-8, appends the fixed suffix, re-encodes the result and lowers every
     * byte by one. Any non-ASCII character re-encodes to bytes of 0x80 or more, which are negative
     * as Java bytes, so such a seed yields the empty string.
     */
    private static String generateSeed(byte[] seed) {
        if (NullUtil.isNull(seed)) {
            return "";
        }
        try {
            String unEncodeSeed = new String(seed, CHARSET_UTF_8) + PACKET_HIDED_PRI_INFO;
            byte[] encodedSeed = unEncodeSeed.getBytes(CHARSET_UTF_8);
            if (isGeneratedDecryptBytes(encodedSeed)) {
                return new String(encodedSeed, CHARSET_UTF_8);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException");
        }
        return "";
    }

    /**
     * Lowers each IV byte by one in place, so 0x31 becomes 0x30; if any byte is negative, an empty
     * array is returned instead.
     */
    private static byte[] generateIvs(byte[] iv) {
        if (!isGeneratedDecryptBytes(iv)) {
            return new byte[0];
        }
        return iv;
    }

    /**
     * Checks and modifies in one pass: bytes before the first negative one are already decremented
     * when false is returned, and a zero byte becomes -1 and is accepted.
     */
    private static boolean isGeneratedDecryptBytes(byte[] bytes) {
        if (NullUtil.isNull(bytes)) {
            return false;
        }

        for (int index = 0; index < bytes.length; index++) {
            if (bytes[index] < 0) {
                return false;
            }
            bytes[index] = ((byte) (bytes[index] - 1));
        }
        return true;
    }

    /**
     * Gets aes cipher.
     *
     * @param algorithmMode  the algorithm mode
     * @param keyStr         the key str
     * @param ivArrayOrEmpty the iv array or empty
     * @return the aes cipher
     */
    public static Optional<Cipher> getAesCipher(int algorithmMode, String keyStr, byte[] ivArrayOrEmpty) {
        // A null key string or IV array is rejected before any key or cipher object is built.
        if (NullUtil.isNull(keyStr) || NullUtil.isNull(ivArrayOrEmpty)) {
            Log.e(TAG, "Fault tree error");
            return Optional.empty();
        }

        SecretKeySpec secretKeySpec;
        Cipher cipher = null;
        try {
            // The IV goes to IvParameterSpec unchanged. For AES, cipher.init throws
            // InvalidAlgorithmParameterException when the IV is not 16 bytes, and that exception
            // is caught below.
            secretKeySpec = getKeySpec(keyStr).orElse(null);
            if (secretKeySpec != null) {
                cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
                cipher.init(algorithmMode, secretKeySpec, new IvParameterSpec(ivArrayOrEmpty));
            } else {
                return Optional.empty();
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No such Algorithm.");
            return Optional.empty();
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "No such padding error.");
            return Optional.empty();
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key.");
            return Optional.empty();
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "Invalid algorithm parameter.");
            return Optional.empty();
        }
        return Optional.ofNullable(cipher);
    }
}
