/*
 * Compresses a USB log source into a temporary zip, encrypts that zip to a path taken from
 * FieldLogFilePath, and lets callers wait for the encrypted file to appear.
 * isEncryptAndCompressFile drives the sequence: isCompressedFile zips and deletes the source, then
 * the private encrypt step writes the output and deletes the plain zip. getApkLogZip reads the
 * path stored on the shared FieldLogFilePath instance, so createUsbEncryptionFilePath must have
 * been called first or it returns empty.
 */
package com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.AesEncryptionAndDecryption;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.LogCompressUtil;

import java.io.File;
import java.util.Optional;

/**
 * field log utils.
 *
 */
public class FieldLogUtils {
    private static final String TAG = "FieldLogUtils";
    private static final int SLEEP_TIME = 100; // 重试睡眠时间
    private static final int WAIT_TIMES = 10; // 重试次数

    private FieldLogUtils() {
    }

    /**
     * 判断加密和压缩状态
     *
     * @param usbLogZipPlainPath 源文件路径
     * @return 结果
     */
    public static boolean isEncryptAndCompressFile(String usbLogZipPlainPath) {
        boolean result = false;
        String plainZipPath = FieldLogConstant.USB_COMPRESS_FILE;
        // Creating this path also stores it on the singleton, where getApkLogZip later finds it.
        String encrpytedPath = FieldLogFilePath.getInstance().createUsbEncryptionFilePath();
        // Encryption runs only after compression succeeds; otherwise false is returned and nothing
        // is encrypted.
        if (isCompressedFile(usbLogZipPlainPath, plainZipPath)) {
            //压缩和加密都通过才算通过
            result = isEncryptPlainWithAes(plainZipPath, encrpytedPath);
            Log.i(TAG, "usb connection encryAndCompressFile result : " + result);
        }
        return result;
    }

    /**
     * 检测压缩状态
     *
     * @param usbLogFilePath 源文件路径
     * @param usbLogZipPath 压缩文件地址
     * @return 结果
     */
    public static boolean isCompressedFile(@NonNull String usbLogFilePath,
        @NonNull String usbLogZipPath) {
        LogCompressUtil compressUtil = new LogCompressUtil();
        //第三个参数flag=false为压缩
        boolean result = compressUtil.isCompressedFiles(usbLogFilePath, usbLogZipPath, false);
        // The source is deleted whether or not compression succeeded.
        FileUtils.deleteDirOrFile(new File(usbLogFilePath));
        File usbLogZip = new File(usbLogZipPath);
        // An empty or missing zip has length 0, so it is removed and reported as failure even if
        // the compressor returned true.
        if (usbLogZip.length() < 1) {
            boolean deleteResult = usbLogZip.delete();
            Log.d(TAG, "encryptAndCompressLogs delete succeed : " + deleteResult);
            return false;
        }
        return result;
    }

    /**
     * 尝试获取压缩加密文件
     *
     * @return File
     */
    public static Optional<String> getApkLogZip() {
        String usbLogZipPath = FieldLogFilePath.getInstance().getUsbEncryptionFile();
        if (usbLogZipPath == null) {
            return Optional.empty();
        }
        File usbLogZip = new File(usbLogZipPath);
        int count = 0;
        // Checks up to WAIT_TIMES times with SLEEP_TIME ms between checks, so the wait is at most
        // about 10 × 100 ms = 1 s before giving up.
        while (count < WAIT_TIMES) {
            if (usbLogZip.exists()) {
                return Optional.ofNullable(usbLogZipPath);
            } else {
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    Log.e(TAG, "thread error");
                    Thread.currentThread().interrupt();
                    return Optional.empty();
                }
            }
            count++;
        }
        return Optional.empty();
    }

    /**
     * delete
     *
     * @param dirOrFile need be deleted
     */
    public static void deleteDirOrFile(File dirOrFile) {
        if (dirOrFile == null) {
            return;
        }
        // Children are deleted first because File.delete fails on a non-empty directory; delete
        // results are not checked.
        if (dirOrFile.isDirectory() && dirOrFile.listFiles() != null) {
            File[] files = dirOrFile.listFiles();
            for (File file : files) {
                deleteDirOrFile(file);
            }
        }
        dirOrFile.delete();
    }

    /**
     * As called from isEncryptAndCompressFile, the first argument is the plain zip to read and the
     * second is the encrypted output to write.
     */
    private static boolean isEncryptPlainWithAes(String usbLogZipPath, String usbLogZipPlainPath) {
        // 加密后删除原文件
        boolean isEncrypted = AesEncryptionAndDecryption.crypt(usbLogZipPath, usbLogZipPlainPath);
        // The plain zip is deleted even when encryption fails; a failed delete is only logged and
        // does not change the returned result.
        boolean result = new File(usbLogZipPath).delete();
        if (!result) {
            Log.w(TAG, "delete file error!");
        }
        return isEncrypted;
    }
}
