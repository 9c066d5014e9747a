/*
 * Reports facts about the device read from system properties, device-tree files, a global setting
 * and the package manager. The chip family comes from ro.board.platform, or ro.hardware as a
 * fallback, matched by prefix against three lists. Board-specific checks compare a cached platform
 * enum, sProductPlatform, which also decides where getProductName reads the product name from.
 * Other helpers read the device type and build product, get the app's version name, compare dotted
 * version strings, and check a global setting for a pending system update. All methods are static,
 * and the class cannot be instantiated.
 */
package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取到芯片的一些信息
 *
 */
public class PlatformUtils {
    /**
     * 高通
     */
    public static final String QUALCOMM = "QUALCOMM";
    /**
     * MTK
     */
    public static final String MEDIATEK = "MTK";
    /**
     * 展锐
     */
    public static final String SPRD = "SPRD";
    /**
     * 其他
     */
    public static final String OTHERLICON = "OTHER";
    /**
     * 未知
     */
    public static final String UNKNOWN = "UNKNOWN";
    private static final String TAG = "PlatformUtils";
    // k3
    private static final String[] OTHER_CHIP_LIST = {"k3", "hi", "denver", "oldPlatform", "miamicw", "orlando",
            "baltimore"};
    // 高通
    private static final String[] QUALCOMM_CHIP_LIST = {"msm", "qsc", "titanium", "sdm", "trinket",
            "qcom", "lahaina", "bengal", "holi", "taro"};
    // mtk
    private static final String[] MTK_CHIP_LIST = {"mt"};
    /**
     * Global setting read by hasNewSystemSoftwareVersion; a missing entry reads as 0, and any
     * nonzero value makes it return true.
     */
    private static final String SYS_VERSION_SETTINGS_KEY = "hnouc_rom_status";
    /**
     * Primary source for the chip name; ro.hardware is read only when this property is empty.
     */
    private static final String PLATE_FORM = "ro.board.platform";
    private static final String RO_HARDWARE = "ro.hardware";
    private static final String TABLET = "tablet";
    /**
     * Build characteristics property: isTablet compares its whole value with "tablet", and
     * getDeviceType returns it as is.
     */
    private static final String CHARACTERISTICS = "ro.build.characteristics";
    /**
     * Minimum number of underscore-separated parts a board name needs before it is cut to its
     * first two parts.
     */
    private static final int SIZE_OR_LENGTH = 2;
    private static final String PROPERTY_BOARD_NAME = "ro.board.boardname";
    private static final String EMPTY_STRING = "";
    /**
     * Matches runs of any character other than ASCII letters, digits, underscore and hyphen; for
     * example "ab c.1" becomes "abc1" once they are deleted.
     */
    private static final String STR_REPLACE_REGEX = "[^0-9a-zA-Z_-]+";
    private static final String PRODUCT_BUILD_INFO = "ro.build.product";
    private static final String STRING_UNDERLINE = "_";
    private static final String TYPE_DEFAULT = "default";
    /**
     * Cached platform enum that the isK3V3, isK3V3P, isV8R2, isK3V5 and isOther checks and
     * getProductName branch on; it starts as null, and while it is null each of those checks
     * returns false.
     */
    private static Constants.PlatformEnum sProductPlatform = null;

    private PlatformUtils() {
    }

    /**
     * @return 是否K3V3P芯片
     */
    public static boolean isK3V3P() {
        return sProductPlatform == Constants.PlatformEnum.OTHERK3V3PLUS;
    }

    /**
     * @return 是否K3V3芯片
     */
    public static boolean isK3V3() {
        return sProductPlatform == Constants.PlatformEnum.OTHERK3V3;

    }

    /**
     * @return 是否V8R2芯片
     */
    public static boolean isV8R2() {
        return sProductPlatform == Constants.PlatformEnum.OTHERV8R2;
    }

    /**
     * @return 是否K3V5芯片
     */
    public static boolean isK3V5() {
        return sProductPlatform == Constants.PlatformEnum.OTHERK3V5;
    }

    /**
     * @return 是否DRA平台
     */
    public static boolean isDraPlatform() {
        // Returns a constant false, whatever sProductPlatform or the system properties hold.
        return false;
    }

    /**
     * @return 是否其他芯片，包括K3V3 和 V8R2
     */
    public static boolean isOther() {
        // Counts any enum constant whose toString() contains "OTHER"; a null cache counts as not
        // other.
        if (sProductPlatform != null) {
            return (sProductPlatform.toString().contains("OTHER"));
        }
        return false;
    }

    /**
     * 获取芯片信息
     *
     * @return 芯片信息
     */
    public static String getChipType() {
        // The lists are tried in the order other, MTK, Qualcomm, and the first prefix match wins:
        // "mt6765" gives "MTK", "sdm845" gives "QUALCOMM", and an empty or unmatched string gives
        // "UNKNOWN".
        String chipInfo = getChipInfo();
        // Lower-cased with a fixed English locale so the prefix match does not depend on the
        // device language.
        chipInfo = chipInfo.toLowerCase(Locale.ENGLISH);
        if (isTargetChip(chipInfo, OTHER_CHIP_LIST)) {
            return OTHERLICON;
        }
        if (isTargetChip(chipInfo, MTK_CHIP_LIST)) {
            return MEDIATEK;
        }
        if (isTargetChip(chipInfo, QUALCOMM_CHIP_LIST)) {
            return QUALCOMM;
        }
        return UNKNOWN;
    }

    /**
     * get chip info from system properties
     *
     * @return chip info
     */
    private static String getChipInfo() {
        // If both properties are empty, the result is the empty string.
        String chipInfo = SystemPropertiesEx.get(PLATE_FORM, EMPTY_STRING);
        if (TextUtils.isEmpty(chipInfo)) {
            chipInfo = SystemPropertiesEx.get(RO_HARDWARE, EMPTY_STRING);
        }
        return chipInfo;
    }

    /**
     * True when chipInfo starts with any entry of chipList; an empty chipInfo never matches, so
     * getChipType falls through to UNKNOWN.
     */
    private static boolean isTargetChip(String chipInfo, String[] chipList) {
        if (!TextUtils.isEmpty(chipInfo)) {
            for (String chip : chipList) {
                if (chipInfo.startsWith(chip)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * name="productName"
     *
     * @return productName
     */
    public static String getProductName() {
        String productName = TYPE_DEFAULT;
        // K3V3, K3V3P and K3V5 boards read the device-tree board name and keep its first two
        // underscore-separated parts, so "ABC_DE_V2" becomes "abc_de" after lower-casing; with
        // fewer than two parts the result is "default".
        if (isK3V3()) {
            String productFullName = Utils.readFileByChars("/proc/device-tree/other,boardname").trim();
            Log.i(TAG, "productName = " + productFullName);
            String[] split = productFullName.split("_");
            if (split != null && split.length >= 2) {
                productName = split[0] + "_" + split[1];
            }
            return productName.toLowerCase(Locale.US);
        } else if (isV8R2()) {
            String productFullName = Utils.readFileByChars("/proc/device-tree/other,product_name");
            if (productFullName == null) {
                return TYPE_DEFAULT;
            }
            productName = productFullName.replaceAll(STR_REPLACE_REGEX, "");
            Log.i(TAG, "productName name = " + productName);
            return productName.toLowerCase(Locale.US);
        } else if (isK3V3P() || isK3V5()) {
            String productFullName = Utils.readFileByChars("/proc/device-tree/other,boardname").trim();
            String[] list = productFullName.split("_");
            if (list != null && list.length >= 2) {
                productName = list[0] + "_" + list[1];
            }
            return productName.toLowerCase(Locale.US);
        } else {
            // Without a recognised cached platform, the name comes from ro.board.boardname; unlike
            // the device-tree branches, this path is not lower-cased.
            String[] list = SystemPropertiesEx.get(PROPERTY_BOARD_NAME).split("_");
            if (list.length >= SIZE_OR_LENGTH) {
                productName = list[0] + "_" + list[1];
            }
        }
        return productName;
    }

    /**
     * 获取平板标志
     *
     * @return 平板标志
     */
    public static boolean isTablet() {
        // True only when ro.build.characteristics is exactly "tablet"; an unset property reads as
        // "default" and gives false.
        return TABLET.equals(SystemPropertiesEx.get(CHARACTERISTICS, TYPE_DEFAULT));
    }

    /**
     * 获取应用当前版本号
     *
     * @param context 上下文
     * @return 当前版本号
     */
    public static String getAppVersionName(Context context) {
        // Looks up this app's own package; when it cannot be found the method returns null, so
        // callers must handle a null version name.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "Package Name Not Found.");
        }
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    /**
     * 获取设备类型
     *
     * @return phone pad
     */
    public static String getDeviceType() {
        return SystemPropertiesEx.get(CHARACTERISTICS, TYPE_DEFAULT);
    }

    /**
     * Gets simple product information.
     *
     * @return the simple product info
     */
    public static String getSimpleProductInfo() {
        // Returns ro.build.product, or the empty string when it is unset.
        String productInfo = SystemPropertiesEx.get(PRODUCT_BUILD_INFO, EMPTY_STRING);
        return productInfo;
    }

    /**
     * 版本号比较
     *
     * @param version 待比较的版本号
     * @param versions 定义的版本号
     * @return 是否小于定义的版本号
     */
    public static boolean isLowerVersion(String version, int[] versions) {
        Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)").matcher(version);
        boolean lower = false;
        if (matcher.find() && matcher.groupCount() == versions.length) {
            int[] vers = versions;
            for (int i = 0; i < vers.length; i++) {
                int u;
                try {
                    // A part too large for int, such as an eleven-digit number, throws
                    // NumberFormatException, and the method returns false.
                    u = Integer.parseInt(matcher.group(i + 1));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "format version error");
                    return false;
                }
                if (u != vers[i]) {
                    if (u < vers[i]) {
                        lower = true;
                    }
                    return lower;
                }
                lower = false;
            }
        }
        return false;
    }

    /**
     * 是否是其他平台
     *
     * @return 是否是其他平台
     */
    public static boolean isOtherPlatform() {
        // Re-reads system properties through getChipType on each call, whereas isOther only
        // consults the cached enum.
        return OTHERLICON.equals(getChipType());
    }

    /**
     * 判断是否有新版本
     *
     * @param context 上下文
     * @return true 版本升级提示 false 版本升级未提示
     */
    public static boolean hasNewSystemSoftwareVersion(Context context) {
        if (context == null) {
            return false;
        }
        // A null context has already returned false above; here any nonzero value, not just 1,
        // counts as a pending update.
        int state = Settings.Global.getInt(context.getContentResolver(), SYS_VERSION_SETTINGS_KEY, 0);
        return state != 0;
    }
}
