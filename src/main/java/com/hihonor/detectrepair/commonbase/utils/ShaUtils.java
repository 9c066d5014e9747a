package com.hihonor.detectrepair.commonbase.utils;

import android.util.Base64;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

/**
 * SHA-256 digests, for identifiers that must not leave the phone in plain form.
 */
public final class ShaUtils {
    private static final String TAG = "ShaUtils";

    private static final String SHA_256 = "SHA-256";

    private ShaUtils() {
    }

    /**
     * Gets the SHA-256 digest of a text in Base64.
     *
     * @param text text
     * @return the digest, empty when text is null or the digest is not available
     */
    public static Optional<String> shaBase64(String text) {
        if (text == null) {
            return Optional.empty();
        }
        try {
            byte[] digest = MessageDigest.getInstance(SHA_256).digest(text.getBytes(StandardCharsets.UTF_8));
            return Optional.of(Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "no sha-256");
            return Optional.empty();
        }
    }
}
