package com.hihonor.detectrepair.commonlibrary.logcollection.util;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.SecurityUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Encrypts a log file for the PC tool with AES (SecurityUtils.getAesCipher). The cipher file starts
 * with the random 16-byte IV.
 */
public class AesEncryptionAndDecryption {
    private static final String TAG = "AesEncryptionAndDecryption";

    /**
     * The key shared with the PC tool is not in the tree; this placeholder stands for it.
     */
    private static final String LOG_KEY = "YOUR_LOG_KEY";

    private static final int IV_LENGTH = 16;

    private static final int BUFFER_SIZE = 8192;

    private AesEncryptionAndDecryption() {
    }

    /**
     * Encrypt a file into another file.
     *
     * @param plainPath the plain file
     * @param cipherPath the encrypted file written
     * @return true when cipherPath was written
     */
    public static boolean crypt(String plainPath, String cipherPath) {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Optional<Cipher> cipher = SecurityUtils.getAesCipher(Cipher.ENCRYPT_MODE, LOG_KEY, iv);
        if (!cipher.isPresent()) {
            Log.e(TAG, "no cipher");
            return false;
        }
        try (InputStream in = Files.newInputStream(new File(plainPath).toPath());
            OutputStream fileOut = Files.newOutputStream(new File(cipherPath).toPath())) {
            fileOut.write(iv);
            try (OutputStream out = new CipherOutputStream(fileOut, cipher.get())) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "encrypt file failed");
            return false;
        }
    }
}
