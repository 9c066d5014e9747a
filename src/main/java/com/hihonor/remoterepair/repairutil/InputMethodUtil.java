/*
 * Resolves which input method package a remote repair task should target, and writes input method
 * settings. The current method comes from Settings.Secure as a package/service component string,
 * and the default is chosen by the region system property. A static flag, set by
 * initInputMethodFlag or setDefaultMethodSelected, decides whether getTargetPackage returns the
 * default or the current package. initInputMethodRepairData stores that package on matching tasks,
 * so the flag must be set before it runs.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.provider.Settings;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * util of input method
 *
 */
public class InputMethodUtil {
    private static final String TAG = "InputMethodUtil";
    private static final String REGION_CN = "CN";
    private static final String SPLIT = "/";
    private static final String EMPTY = "";
    private static final int MAP_SIZE = 1;
    private static final String SYSTEM_PROPERTIES_REGION = "ro.product.locale.region";
    private static final String SECURE_DB_SWITHER = "secure_keyboard";
    /**
     * Component strings in package/service form; getInputMethodPackage keeps the part before the
     * slash.
     */
    private static final String DEFAULT_INPUTMETHOD_OVERSEA =
        "com.touchtype.swiftkey/com.touchtype.KeyboardService";
    private static final String DEFAULT_INPUTMETHOD_CHINA =
        "com.baidu.input_hihonor/com.baidu.input_hihonor.ImeService";

    // 安全键盘开关状态
    // SECURE_IME_ON: 安全键盘开启
    private static final int SECURE_IME_ON = 1;
    /**
     * Shared by all callers in the process; initInputMethodFlag resets it to false each time it
     * runs.
     */
    private static boolean sDefaultMethodSelected = false;

    /**
     * 获取当前输入法
     *
     * @param context 上下文
     * @return 输入法
     */
    public static String getCurrentInputMethod(Context context) {
        if (null == context) {
            return EMPTY;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    /**
     * 获取当前输入法包名
     *
     * @param context 上下文
     * @return 输入法
     */
    public static Optional<String> getCurrentInputMethodPackage(Context context) {
        if (null == context) {
            return Optional.empty();
        }
        return getInputMethodPackage(getCurrentInputMethod(context));
    }

    /**
     * 获取默认输入法
     *
     * @return 输入法
     */
    public static String getDefaultInputMethod() {
        // An unset property yields the empty default, so it picks the oversea method; the
        // comparison ignores case, so "cn" also picks the China method.
        String curRegion = SystemPropertiesEx.get(SYSTEM_PROPERTIES_REGION, EMPTY);
        if (REGION_CN.equalsIgnoreCase(curRegion)) {
            return DEFAULT_INPUTMETHOD_CHINA;
        }
        return DEFAULT_INPUTMETHOD_OVERSEA;
    }

    /**
     * 获取默认输入法的包名
     *
     * @return 输入法
     */
    public static Optional<String> getDefaultInputMethodPackage() {
        return getInputMethodPackage(getDefaultInputMethod());
    }

    private static Optional<String> getInputMethodPackage(String input) {
        if (NullUtil.isNull(input)) {
            return Optional.empty();
        }
        String packageName = input;
        // Example: "com.baidu.input_hihonor/com.baidu.input_hihonor.ImeService" gives
        // "com.baidu.input_hihonor"; a string without a slash is used whole.
        if (input.contains(SPLIT)) {
            packageName = input.split(SPLIT)[0];
        }

        Log.i(TAG, "getInputMethodPackage: " + packageName);
        return Optional.ofNullable(packageName);
    }

    /**
     * 切换至安全输入法
     *
     * @param context 上下文
     */
    public static void switchToSecureInputMethod(Context context) {
        if (null == context) {
            return;
        }
        // Writes 1 under the secure_keyboard key; writing Settings.Secure requires the
        // WRITE_SECURE_SETTINGS permission.
        Settings.Secure.putInt(context.getContentResolver(), SECURE_DB_SWITHER, SECURE_IME_ON);
    }

    /**
     * 切换至默认输入法
     *
     * @param context 上下文
     */
    public static void setDefaultInputMethod(Context context) {
        if (null == context) {
            return;
        }
        // Stores the full package/service string, not only the package.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
            getDefaultInputMethod());
    }

    /**
     * initInputMethodFlag
     *
     * @param repairDataList List of own repair tasks
     */
    public static void initInputMethodFlag(List<RemoteRepairData> repairDataList) {
        // Reset first, so a null list or one without type 108 leaves the flag false instead of
        // keeping an earlier value.
        sDefaultMethodSelected = false;
        if (null == repairDataList) {
            return;
        }
        for (RemoteRepairData repairData : repairDataList) {
            // 108: 设置默认输入法
            if (repairData.getType() == 108) {
                sDefaultMethodSelected = true;
                break;
            }
        }
    }

    /**
     * 初始化输入法相关的类型的修复数据
     *
     * @param context        context
     * @param repairDataList list of own repair tasks
     */
    public static void initInputMethodRepairData(Context context, List<RemoteRepairData> repairDataList) {
        if (null == context || null == repairDataList) {
            return;
        }
        for (RemoteRepairData repairData : repairDataList) {
            int type = repairData.getType();
            // For types 109 and 106, the associated items and sub-items become a one-element list
            // holding the target package, and the new-items map marks it true; if no package
            // resolves, the task is left unchanged.
            if (type == 109
                || type == 106) {
                InputMethodUtil.getTargetPackage(context).ifPresent(packageName -> {
                    List<String> itemList = Arrays.asList(packageName);
                    // Capacity 1, because the map only ever holds the single target package.
                    Map<String, Boolean> newItems = new HashMap<>(MAP_SIZE);
                    newItems.put(packageName, true);
                    repairData.setAssociatedItems(itemList);
                    repairData.setAssociatedSubItems(itemList);
                    repairData.setNewAssociatedItems(newItems);
                });
            }
        }
    }

    /**
     * 获取需要的目标输入法包名
     *
     * @param context context
     * @return 输入法包名
     */
    public static Optional<String> getTargetPackage(Context context) {
        if (null == context) {
            return Optional.empty();
        }

        Log.i(TAG, "sDefaultMethodSelected: " + sDefaultMethodSelected);
        // When the flag is true the package comes from the region default; otherwise it comes from
        // the currently set method.
        return sDefaultMethodSelected ? getDefaultInputMethodPackage()
            : getCurrentInputMethodPackage(context);
    }

    /**
     * 设置修复数据为是否是默认输入法
     *
     * @param methodSelected 是否是默认输入法
     */
    public static void setDefaultMethodSelected(boolean methodSelected) {
        sDefaultMethodSelected = methodSelected;
    }
}
