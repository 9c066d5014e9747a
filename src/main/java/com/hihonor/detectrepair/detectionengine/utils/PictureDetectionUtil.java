/*
 * Finds the device's storage roots and builds picture-test directory paths from them. It also
 * scans those paths for .nomedia marker files, expands a picked file into its chain of parent
 * directories, and reads the system settings used by the picture function test. getStorageRootPath
 * splits the volumes into internal (non-removable) and external (removable) root lists.
 * getDiagnosisFullPath appends each relative path, such as those in FILE_PATHS, to every root, and
 * getExistNoMediaFilePathNames takes both pairs and builds a display string of the directories
 * that hold a .nomedia file, with roots stripped. getSelectPictureFiles and
 * isStartsWithTargetDirectory classify a picker path against the same roots, and no state is kept
 * between calls.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.storage.StorageManagerEx;
import com.hihonor.android.os.storage.StorageVolumeEx;
import com.hihonor.detectrepair.commonlibrary.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片功能测试公共方法
 */
public class PictureDetectionUtil {
    private static final String TAG = "PictureDetectionUtil";

    /**
     * Appended after every directory name in getStoragePath; getExistNoMediaFilePathNames cuts the
     * last three characters, which is this separator's length, to drop the trailing one.
     */
    private static final String DEVIDE = " | ";

    private static final String INTERNAL_STRING = "Internal Storage:";

    private static final String EXTERNAL_STRING = "External Storage:";

    private static final String BLABK_STRING = " ";

    private static final String NOMEDIA_EXTENSION = ".nomedia";

    /**
     * Any picked path containing this parent-directory segment is rejected by
     * getSelectPictureFiles before the file system is touched.
     */
    private static final String OMIT_SEPARATOR = "../";

    private static final String EMPTY_STRING = "";

    // msc.config.remove_touch_mode 是否是不支持防止误触的版本，true：不支持，false：支持
    private static final String HW_REMOVE_TOUCH_MODE = "msc.config.remove_touch_mode";

    /**
     * Initial capacity for the result lists only; they grow past it as needed.
     */
    private static final int INIT_LIST_SIZE = 10;

    /**
     * Fallback for touch_disable_mode when the setting is absent; being above zero, a missing
     * setting counts as enabled.
     */
    private static final int DEFAULT_VALUE = 1;

    /**
     * 功能测试无法显示按钮，显示文件上传成功
     */
    public static final int UI_TYPE_SD = 1;

    /**
     * 根据文件存不存在展示是否生成.nomedia文件
     */
    public static final int UI_TYPE_FILE_EXITS = 2;

    /**
     * 图片功能测试路径,加上所有的一级目录
     */
    public static final String[] FILE_PATHS =
        {"DCIM/", "DCIM/Camera/", "Pictures/", "Pictures/Screenshots/", "Pictures/WeiXin/",
                "Honor Share/", "tencent/", "tencent/MicroMsg/", "tencent/MicroMsg/Weixin/", "tencent/QQ_Images/"};

    /**
     * Concatenated directly onto a root by isStartsWithTargetDirectory, so the slashes matter:
     * root "/r" gives "/r/DCIM/Camera/", and only paths inside that folder match.
     */
    private static final String DCIM_CAMERA_DIRECTORY = "/DCIM/Camera/";

    /**
     * 选择图片的请求码
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 10;

    /**
     * System property read by isUsedSdCard.
     */
    private static final String PRIMARY_SD = "persist.sys.primarysd";

    private PictureDetectionUtil() {

    }

    /**
     * 是否使用SD卡
     *
     * @return 是否使用SD卡
     */
    public static boolean isUsedSdCard() {
        // An unset property reads as false.
        return SystemPropertiesEx.getBoolean(PRIMARY_SD, false);
    }

    /**
     * 获取存储根路径
     *
     * @param context 设备上下文
     * @return 第一是内部存储路径，第二是sd卡路径
     */
    public static Pair<List<String>, List<String>> getStorageRootPath(Context context) {
        // Both lists are created before any check, so callers always get a pair of non-null lists,
        // empty when context is null.
        List<String> internalList = new ArrayList<>(INIT_LIST_SIZE);
        List<String> externalList = new ArrayList<>(INIT_LIST_SIZE);
        Pair<List<String>, List<String>> storagePair = new Pair<>(internalList, externalList);
        if (context == null) {
            Log.e(TAG, "context is null");
            return storagePair;
        }

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            Log.e(TAG, "storageManager is null");
        }
        // Each volume's path lands in exactly one of the two lists, in the order the volume list
        // returns them.
        StorageVolume[] storageVolumes = StorageManagerEx.getVolumeList(storageManager);
        for (StorageVolume storageVolume : storageVolumes) {
            String path = StorageVolumeEx.getPath(storageVolume);
            // Removable volumes are treated as external storage and every other volume as
            // internal.
            if (storageVolume.isRemovable()) {
                externalList.add(path);
            } else {
                internalList.add(path);
            }
        }
        return storagePair;
    }

    /**
     * 完全路径汇总
     *
     * @param storagePathPair 内置，外置路径集合
     * @param paths           路径
     * @return 内置，外置完整路径
     */
    public static Pair<List<String>, List<String>> getDiagnosisFullPath(Pair<List<String>,
        List<String>> storagePathPair, String[] paths) {
        // The result lists are new; the input pair is only read.
        List<String> internalList = new ArrayList<>(INIT_LIST_SIZE);
        List<String> externalList = new ArrayList<>(INIT_LIST_SIZE);

        Pair<List<String>, List<String>> result = new Pair<>(internalList, externalList);
        if (storagePathPair == null) {
            Log.e(TAG, "storagePathPair is empty");
            return result;
        }

        if (paths == null || paths.length == 0) {
            Log.e(TAG, "paths is empty");
            return result;
        }
        List<String> internalPathList = storagePathPair.first;
        List<String> externalPathList = storagePathPair.second;
        // Relative paths form the outer loop and roots the inner one, so roots [A,B] and paths
        // [p,q] give A/p, B/p, A/q, B/q; a null root list just leaves that side empty.
        for (String path : paths) {
            if (internalPathList != null) {
                for (String internalPath : internalPathList) {
                    // Because entries in FILE_PATHS end with "/", every full path ends with a
                    // separator, e.g. "A" + "/" + "DCIM/" = "A/DCIM/", which getStoragePath relies
                    // on.
                    internalList.add(internalPath + File.separator + path);
                }
            }

            if (externalPathList != null) {
                for (String externalPath : externalPathList) {
                    externalList.add(externalPath + File.separator + path);
                }
            }
        }
        return result;
    }

    /**
     * 获取内置或者外置存储路径上存在的.nomedia文件的路径名
     *
     * @param storagePathPair     内置，外置集合
     * @param storageFullPathPair 完整路径集合
     * @return 内置或者外置存储路径上存在的.nomedia文件的路径名
     */
    public static String getExistNoMediaFilePathNames(Pair<List<String>, List<String>> storagePathPair,
        Pair<List<String>, List<String>> storageFullPathPair) {
        // Returned unchanged when either pair is null.
        String result = EMPTY_STRING;
        if (storageFullPathPair == null || storagePathPair == null) {
            Log.e(TAG, "storageFullPathPair is empty");
            return result;
        }

        List<String> internalList = storagePathPair.first;
        List<String> externalList = storagePathPair.second;
        List<String> internalDiagnosisFullPathList = storageFullPathPair.first;
        List<String> externalDiagnosisFullPathList = storageFullPathPair.second;
        // getStoragePath yields text such as "/DCIM/ | /Pictures/ | ", with a separator after
        // every entry, or "" when nothing is found.
        String internalStoragePath = getStoragePath(internalList, internalDiagnosisFullPathList);
        String internalResult = EMPTY_STRING;
        if (!TextUtils.isEmpty(internalStoragePath) && internalStoragePath.length() >= 3) {
            // Removes the trailing " | ": "/DCIM/ | " becomes "Internal Storage:/DCIM/".
            internalResult = INTERNAL_STRING + internalStoragePath.substring(0, internalStoragePath.length() - 3);
        }

        String externalStoragePath = getStoragePath(externalList, externalDiagnosisFullPathList);
        String externalResult = EMPTY_STRING;
        if (!TextUtils.isEmpty(externalStoragePath) && externalStoragePath.length() >= 3) {
            externalResult = EXTERNAL_STRING + externalStoragePath.substring(0, externalStoragePath.length() - 3);
        }
        // A space is inserted only when both halves are present; otherwise the plain concatenation
        // gives whichever exists, or "".
        if (!TextUtils.isEmpty(internalResult) && !TextUtils.isEmpty(externalResult)) {
            result = internalResult + BLABK_STRING + externalResult;
        } else {
            result = internalResult + externalResult;
        }
        return result;
    }

    /**
     * 获取存储路径
     *
     * @param storageRootList 存储路径地址
     * @param storageList     全路径列表
     * @return 全路径若文件存在，则放入到字符串中
     */
    private static String getStoragePath(List<String> storageRootList, List<String> storageList) {
        // Starts empty and is returned as "" when the full-path list is null or no marker exists.
        StringBuilder stringBuilder = new StringBuilder("");
        if (storageList == null) {
            return stringBuilder.toString();
        }
        for (String path : storageList) {
            // Full paths end with "/", so this names the marker file inside the directory, e.g.
            // "A/DCIM/.nomedia".
            String existFilePath = path + NOMEDIA_EXTENSION;
            File file = new File(existFilePath);
            if (file.exists()) {
                // Strips the root, e.g. "A/DCIM/" with root "A" becomes "/DCIM/"; a directory
                // whose root is not in the list is left out of the string.
                String realPath = filePathRemoveRoot(path, storageRootList);
                if (!TextUtils.isEmpty(realPath)) {
                    stringBuilder.append(realPath).append(DEVIDE);
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 获取系统选中的图片信息
     *
     * @param storageRootList 存储路径地址
     * @param uri             文件系统返回的uri
     * @return 选中的图片列表
     */
    public static List<String> getSelectPictureFiles(List<String> storageRootList, String uri) {
        // Returns the cumulative directory paths from the storage root down to the picked file's
        // directory, or an empty list when the path is empty, contains "../", does not exist or
        // cannot be resolved.
        List<String> result = new ArrayList<>(INIT_LIST_SIZE);

        if (TextUtils.isEmpty(uri) || uri.contains(OMIT_SEPARATOR)) {
            return result;
        }

        File file = new File(uri);
        if (!file.exists()) {
            return result;
        }

        // Resolves links and, when the path is a file, moves to its parent directory, so the rest
        // of the method always works on a directory.
        String realUri = canonicalPath(file);
        if (TextUtils.isEmpty(realUri)) {
            return result;
        }

        String storageRootRealPath = filePathRemoveRoot(realUri, storageRootList);
        // Outside every known root, only the resolved directory itself is returned.
        if (TextUtils.isEmpty(storageRootRealPath)) {
            result.add(realUri);
        } else {
            // For "A/DCIM/Camera" with root "A", the relative part is "/DCIM/Camera", rootPath is
            // "A", and the split gives "", "DCIM", "Camera", so the loop adds "A/", "A/DCIM/" and
            // "A/DCIM/Camera/".
            String rootPath = realUri.replace(storageRootRealPath, "");
            String[] realPaths = storageRootRealPath.split(File.separator);
            StringBuilder builder = new StringBuilder();
            builder.append(rootPath);
            for (String realPath : realPaths) {
                builder.append(realPath).append(File.separator);
                result.add(builder.toString());
            }
        }
        return result;
    }

    /**
     * Returns "" when canonical resolution throws or gives nothing; otherwise returns the
     * canonical path of a directory, or the parent of a file.
     */
    private static String canonicalPath(File file) {
        String realPath = null;
        try {
            realPath = file.getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, "file path err!");
        }
        if (TextUtils.isEmpty(realPath)) {
            return EMPTY_STRING;
        }
        File realFile = new File(realPath);
        if (!realFile.isDirectory()) {
            realPath = realFile.getParent();
        }
        return realPath;
    }

    /**
     * 判断是否为内置存储路径
     *
     * @param storagePathPair 内置，外置集合
     * @param result          图片结果
     * @return 是否为内置存储路径。内置存储返回true，外置存储返回false
     */
    public static boolean isExistInternalSd(Pair<List<String>, List<String>> storagePathPair, String result) {
        // An empty result or no external roots counts as internal; otherwise the result is
        // internal unless it starts with one of the external roots.
        if (isExistInternalSdPart(storagePathPair, result)) {
            return true;
        }
        List<String> storagePathList = storagePathPair.second;
        for (String externalResultPath : storagePathList) {
            if (result.startsWith(externalResultPath)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isExistInternalSdPart(Pair<List<String>, List<String>> storagePathPair, String result) {
        return TextUtils.isEmpty(result) || storagePathPair.second == null || storagePathPair.second.size() == 0;
    }

    /**
     * Returns the part after the first matching root, keeping the leading separator ("A/DCIM"
     * gives "/DCIM"); requiring a separator after the root stops root "A" from matching "AB/x",
     * and "" means no root matched.
     */
    private static String filePathRemoveRoot(String uri, List<String> storagePathList) {
        if (TextUtils.isEmpty(uri) || storagePathList == null) {
            return EMPTY_STRING;
        }
        for (String storagePath : storagePathList) {
            if (uri.startsWith(storagePath + File.separator)) {
                return uri.substring(storagePath.length());
            }
        }
        return EMPTY_STRING;
    }

    /**
     * 判断路径是否以存储根路径加目标目录开头
     *
     * @param context 设备上下文
     * @param uri     文件系统返回的uri
     * @param result  一级目录名
     * @return boolean
     */
    public static boolean isStartsWithTargetDirectory(Context context, String uri, String result) {
        if (context == null || TextUtils.isEmpty(uri) || TextUtils.isEmpty(result)) {
            return false;
        }
        // getStorageRootPath returns new lists, so merging the external roots into the first list
        // changes nothing outside this call.
        Pair<List<String>, List<String>> storagePair = getStorageRootPath(context);
        List<String> storageRootPathList = storagePair.first;
        storageRootPathList.addAll(storagePair.second);
        boolean isSameDirectory = false;
        for (String storageRootPath : storageRootPathList) {
            // This is a plain prefix test with no separator inserted, so result must start with
            // "/" to sit right after the root.
            if (uri.startsWith(storageRootPath + result)) {
                isSameDirectory = true;
                break;
            }
        }
        return isSameDirectory;
    }

    /**
     * 判断是否是dcim目录选择界面
     *
     * @param context 设备上下文
     * @param uri     文件系统返回的uri
     * @return boolean
     */
    public static boolean isDcimCameraDirectory(Context context, String uri) {
        return isStartsWithTargetDirectory(context, uri, DCIM_CAMERA_DIRECTORY);
    }

    /**
     * {@code msc.config.remove_touch_mode}为false是支持防误触
     *
     * @return boolean
     */
    public static boolean isSupportAntiMistakenTouchMode() {
        // Support is the inverse of the property, so an unset property means the mode is
        // supported.
        return !SystemPropertiesEx.getBoolean(HW_REMOVE_TOUCH_MODE, false);
    }

    /**
     * 是否开启了防误触
     *
     * @param context 设备上下文
     * @return boolean
     */
    public static boolean isEnableAntiMistakenTouch(Context context) {
        if (context == null) {
            // A null context is reported as enabled, the same as a missing setting.
            return true;
        }
        // 大于0表示开启
        int isEnable = Settings.System.getInt(context.getContentResolver(), "touch_disable_mode", DEFAULT_VALUE);

        // Any positive value means enabled; zero or negative means disabled.
        return isEnable > 0;
    }

    /**
     * 点击图库的结果
     *
     * @param requestCode 请求码
     * @param resultCode  回传码
     * @param data        返回结果
     * @return boolean
     */
    public static boolean isGalleryResult(int requestCode, int resultCode, Intent data) {
        // True only for a REQUEST_CODE_PICK_IMAGE request that returned RESULT_OK with a non-null
        // intent.
        return requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null;
    }
}
