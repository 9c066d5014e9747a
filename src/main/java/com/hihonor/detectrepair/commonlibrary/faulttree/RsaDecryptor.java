/*
 * Decrypts the downloaded FaultTree.zip in the app data "faulttree" directory with an RSA private
 * key, and writes the plaintext to decryptFaultTree.zip beside it. decryptFileByRsa drives the
 * steps. decryptFile reads the package and gets the key text from getDecodedPri. The Base64 key
 * becomes a PKCS#8 spec, and getCipherFromPrivateKey makes an OAEP decrypting cipher from it.
 * getDecodedFileBytes decrypts chunk by chunk, isSaveFileSucc writes the result, and the listener
 * receives the write outcome and the output file.
 */
package com.hihonor.detectrepair.commonlibrary.faulttree;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 解密实现类.
 */
public class RsaDecryptor {
    private static final String TAG = "RsaDecryptor";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String ENCODE_PRI_FILE_NAME = "encryption.pri";
    private static final String RSA_CIPHER_ALGORITHM = "RSA/ECB/OAEPWITHSHA1AndMGF1Padding";
    /**
     * Size of each ciphertext chunk passed to doFinal. With RSA, each chunk must be one whole
     * ciphertext block, whose length equals the key's modulus in bytes.
     */
    private static final int MAX_DECRYPT_BLOCK = 256;
    private static final String CHARSET_UTF_8 = "UTF-8";
    private static final String RAR_FILE_NAME = "FaultTree.zip";
    private static final String DEFAULT_FAULT_TREE_DIR =
            CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/faulttree";
    /**
     * Path of the decrypted package; isSaveFileSucc replaces any file already there.
     */
    public static final String DECRYPT_RAR_FILE_NAME =
            DEFAULT_FAULT_TREE_DIR + File.separator + "decryptFaultTree.zip";
    private Context mContext;

    /**
     * 密钥解密库的构造函数.
     *
     * @param context 上下文
     */
    public RsaDecryptor(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Rsa解密方法.
     *
     * @param listener 监听回调
     */
    public void decryptFileByRsa(@NonNull final DecryptListener listener) {
        // Returns without calling the listener when the listener is null or FaultTree.zip is
        // missing. Otherwise the listener gets the write result, which is false when decryption
        // produced nothing.
        if (listener == null) {
            return;
        }
        File file = new File(DEFAULT_FAULT_TREE_DIR + File.separator + RAR_FILE_NAME);
        if (!file.exists()) {
            Log.e(TAG, "the rar doesn't exist!");
            return;
        }
        byte[] decryptedBytes = decryptFile(file);
        File origineFile = new File(DECRYPT_RAR_FILE_NAME);
        listener.onDecryptComplete(isSaveFileSucc(origineFile, decryptedBytes), origineFile);
    }

    private String getDecodedPri() {
        InputStream inputStream = null;
        byte[] decodedPri;
        try {
            // The asset bytes pass through SecurityUtils.decryptPris, and the output is read as
            // UTF-8 text that decryptFile treats as Base64 key data. An IOException makes the
            // method return an empty string, and the stream is closed in both cases.
            inputStream = mContext.getAssets().open(ENCODE_PRI_FILE_NAME);
            decodedPri = SecurityUtils.decryptPris(FileUtil.toByteArray(inputStream));
            return new String(decodedPri, CHARSET_UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "IOException in getDecodedPri");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "InputStream close exception, IOException");
                }
            }
        }
        return "";
    }

    private byte[] decryptFile(File file) {
        byte[] encodedData = null;
        String strPK = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            encodedData = FileUtil.toByteArray(fileInputStream);
            strPK = getDecodedPri();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception in decryptFile");
        } finally {
            FileUtil.closeStream(fileInputStream);
        }

        // strPK stays null only when FileInputStream could not open the package, because
        // getDecodedPri is then skipped; that case ends with an empty array.
        if (strPK == null) {
            return new byte[0];
        }

        byte[] keyBytes = null;
        PKCS8EncodedKeySpec keySpec = null;

        try {
            keyBytes = Base64.decode(strPK.getBytes(CHARSET_UTF_8), Base64.DEFAULT);
            keySpec = new PKCS8EncodedKeySpec(keyBytes);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            Log.e(TAG, "keyBytes decode error");
        }

        // getDecodedFileBytes returns an empty array when getCipherFromPrivateKey could not build
        // a cipher.
        return getDecodedFileBytes(getCipherFromPrivateKey(keySpec), encodedData);
    }

    private Cipher getCipherFromPrivateKey(PKCS8EncodedKeySpec enPriKeySpec) {
        Cipher cipher = null;
        try {
            // Each failure is logged and leaves cipher null instead of throwing. The cipher is
            // initialized for decryption with OAEP padding using SHA-1 and MGF1.
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey privateKey = keyFactory.generatePrivate(enPriKeySpec);
            cipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithm error");
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "InvalidKeySpec error");
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "NoSuchPadding error");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "InvalidKey error");
        }
        return cipher;
    }

    private byte[] getDecodedFileBytes(Cipher cipher, byte[] encodedDataBytes) {
        if (cipher == null || encodedDataBytes == null) {
            Log.w(TAG, "cipher or encodedDataBytes is null in getDecodedFileBytes");
            return new byte[0];
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int inputLength = encodedDataBytes.length;
        int offset = 0;
        int block = 0;
        byte[] decodedFileBytes = null;
        try {
            // Each doFinal decrypts one chunk and resets the cipher for the next. Example: 768
            // input bytes are read as chunks at offsets 0, 256 and 512; after the third chunk,
            // block is 3 and offset is 768, which ends the loop.
            while (inputLength - offset > 0) {
                byte[] cache;

                if (inputLength - offset > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(encodedDataBytes, offset, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(encodedDataBytes, offset, inputLength - offset);
                }
                if (cache != null) {
                    outputStream.write(cache, 0, cache.length);
                }
                block++;
                offset = block * MAX_DECRYPT_BLOCK;
            }
            // If any chunk fails to decrypt, the exception skips this line and the method returns
            // null rather than partial output.
            decodedFileBytes = outputStream.toByteArray();
            outputStream.flush();
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "the IllegalBlockSizeException is ");
        } catch (BadPaddingException e) {
            Log.e(TAG, "the BadPaddingException is ");
        } catch (IOException e) {
            Log.e(TAG, "the close IOException is :");
        } finally {
            FileUtil.closeStream(outputStream);
        }

        return decodedFileBytes;
    }

    private boolean isSaveFileSucc(File file, byte[] decryptedFileBytes) {
        FileOutputStream fileOutputStream = null;
        // When NullUtil.isNull flags the bytes, an earlier output file is left in place and false
        // is returned.
        if (NullUtil.isNull(decryptedFileBytes)) {
            return false;
        }

        // An old file is removed first. A failed delete is only logged, and FileOutputStream then
        // writes the same path from the start.
        if (file.exists()) {
            if (!file.delete()) {
                Log.e(TAG, "delete failure");
            }
        }

        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(decryptedFileBytes, 0, decryptedFileBytes.length);
            fileOutputStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "SaveFile IOException");
            return false;
        } finally {
            FileUtil.closeStream(fileOutputStream);
        }

        return true;
    }
}
