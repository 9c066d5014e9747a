/*
 * Reads system properties and device-tree files to classify the chip vendor, derive a product
 * name, detect tablets and certain product and UI versions, and compare dotted version strings.
 * Chip detection lower-cases the platform property, falling back to the hardware property, and
 * matches it by prefix against three lists in a fixed order. The platform checks and
 * getProductName's branch choice all compare the static sProductPlatform; most getProductName
 * branches keep the first two underscore-separated parts of a board name.
 */
package com.hihonor.detectrepair.commonbase.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonbase.base.Constants;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 平台相关工具类
 */
public class PlatformUtils {
    public static final String OTHERLICON = "OTHER";

    public static final String QUALCOMM = "QUALCOMM";

    public static final String MEDIATEK = "MTK";

    public static final String SPRD = "SPRD";

    public static final String UNKNOWN = "UNKNOWN";

    private static final String TAG = "PlatformUtils";

    private static final String PROPERTY_BOARD_NAME = "ro.board.boardname";

    private static final String PLATE_FORM = "ro.board.platform";

    private static final String RO_HARDWARE = "ro.hardware";

    private static final String STR_REPLACE_REGEX = "[^0-9a-zA-Z_-]+";

    private static final String STRING_UNDERLINE = "_";

    private static final String TABLET = "tablet";

    private static final String TYPE_DEFAULT = "default";

    private static final String CHARACTERISTICS = "ro.build.characteristics";

    private static final String RO_VERSION_MAGIC = "ro.build.version.magic";

    private static final String PRODUCT_BUILD_INFO = "ro.build.product";

    private static final String DRA_PLATFORM = "DRA";

    private static final String DUA_PLATFORM = "DUA";

    private static final String MAGIC_8 = "MagicUI_8.0.0";

    // Minimum number of board name segments needed to build a product name.
    private static final int SIZE_OR_LENGTH = 2;

    private static final String EMPTY_STRING = "";

    /**
     * Prefixes tested with startsWith against the lower-cased chip string, so a value like
     * "hi3660" falls under this list.
     */
    private static final String OTHER_CHIP_LIST[] = {"k3", "hi", "denver", "oldPlatform", "miamicw", "orlando",
        "baltimore"};

    private static final String QUALCOMM_CHIP_LIST[] = {"msm", "qsc", "titanium", "sdm", "trinket",
        "qcom"};

    private static final String MTK_CHIP_LIST[] = {"mt"};

    /**
     * Read by every platform check below; while it is null those checks return false and
     * getProductName takes its last branch.
     */
    private static Constants.PlatformEnum sProductPlatform = null;

    private PlatformUtils() {
    }

    public static boolean isK3V3P() {
        return sProductPlatform == Constants.PlatformEnum.OTHERK3V3PLUS;
    }

    public static boolean isK3V3() {
        return sProductPlatform == Constants.PlatformEnum.OTHERK3V3;
    }

    public static boolean isV8R2() {
        return sProductPlatform == Constants.PlatformEnum.OTHERV8R2;
    }

    public static boolean isK3V5() {
        return sProductPlatform == Constants.PlatformEnum.OTHERK3V5;
    }

    public static boolean isOther() {
        // Matches any enum constant whose string form contains "OTHER", so it covers the specific
        // constants tested above.
        return sProductPlatform != null && sProductPlatform.toString().contains("OTHER");
    }

    /**
     * 获取芯片类型
     *
     * @return chipType
     */
    public static String getChipType() {
        String chipInfo = getChipInfo().toLowerCase(Locale.ENGLISH);
        // Order matters: the OTHER list is tried first, then MediaTek, then Qualcomm, and the
        // first prefix match wins. For example "mt6765" gives MTK, "sdm845" gives QUALCOMM, and an
        // empty or unmatched value gives UNKNOWN.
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

    private static String getChipInfo() {
        // ro.board.platform is preferred; ro.hardware is read only when it is empty.
        String chipInfo = SystemPropertiesEx.get(PLATE_FORM, "");
        if (TextUtils.isEmpty(chipInfo)) {
            chipInfo = SystemPropertiesEx.get(RO_HARDWARE, "");
        }
        return chipInfo;
    }

    private static boolean isTargetChip(String chipInfo, String[] targetList) {
        if (TextUtils.isEmpty(chipInfo)) {
            return false;
        }
        for (String targetString : targetList) {
            if (chipInfo.startsWith(targetString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * get product name.
     *
     * @return product name
     */
    public static String getProductName() {
        String boardName;
        if (isK3V3()) {
            // For "abc_def_ghi" the split gives three parts and the result is "abc_def"; a name
            // with no underscore, such as "abc", yields "default". The text is lower-cased before
            // it is returned.
            boardName = Utils.readFileByChars("/proc/device-tree/other,boardname").trim();
            Log.i(TAG, "productName = " + boardName);
            String[] result = boardName.split(STRING_UNDERLINE);
            String productName = TYPE_DEFAULT;
            if (result != null && result.length >= SIZE_OR_LENGTH) {
                productName = result[0] + STRING_UNDERLINE + result[1];
            }
            return productName.toLowerCase(Locale.US);
        }

        // This branch reads product_name instead of the board name and keeps the whole value after
        // removing each character outside letters, digits, "_" and "-", so "Ab c\n" becomes "abc".
        if (isV8R2()) {
            String productName = Utils.readFileByChars("/proc/device-tree/other,product_name");
            if (productName == null) {
                return TYPE_DEFAULT;
            }
            productName = productName.replaceAll(STR_REPLACE_REGEX, "");
            Log.i(TAG, "productName name = " + productName);
            return productName.toLowerCase(Locale.US);
        }

        // Same board-name parsing as the first branch.
        if (isK3V3P() || isK3V5()) {
            boardName = Utils.readFileByChars("/proc/device-tree/other,boardname").trim();
            String[] result = boardName.split(STRING_UNDERLINE);
            String productName = TYPE_DEFAULT;
            if (result != null && result.length >= SIZE_OR_LENGTH) {
                productName = result[0] + STRING_UNDERLINE + result[1];
            }
            return productName.toLowerCase(Locale.US);
        }
        // The fallback reads the ro.board.boardname property; unlike the branches above, its
        // result is not lower-cased.
        String[] result = SystemPropertiesEx.get(PROPERTY_BOARD_NAME).split(STRING_UNDERLINE);
        String productName = TYPE_DEFAULT;
        if (result.length >= SIZE_OR_LENGTH) {
            productName = result[0] + STRING_UNDERLINE + result[1];
        }
        return productName;
    }

    public static boolean isTablet() {
        // Only the exact value "tablet" counts; a missing property reads as "default" and gives
        // false.
        String kirinPlatform = SystemPropertiesEx.get(CHARACTERISTICS, TYPE_DEFAULT);
        return TABLET.equals(kirinPlatform);
    }

    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package Name Not Found.");
        }
        // Null when the package lookup fails.
        return packageInfo != null ? packageInfo.versionName : null;
    }

    /**
     * getDeviceType.
     *
     * @return return device type
     */
    public static String getDeviceType() {
        return SystemPropertiesEx.get(CHARACTERISTICS, TYPE_DEFAULT);
    }

    public static String getSimpleProductInfo() {
        return SystemPropertiesEx.get(PRODUCT_BUILD_INFO, EMPTY_STRING);
    }

    /**
     * 判断版本号是否比目标版本号小，如果不能比较判断为不小
     *
     * @param version version
     * @param target target version
     * @return 是否小于目标版本号
     */
    public static boolean isLowerVersion(String version, int[] target) {
        // The pattern has four groups, so groupCount() is always 4 and a target array of any other
        // length gives false; find() takes the first four dot-separated numbers anywhere in the
        // string.
        Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)");
        Matcher match = pattern.matcher(version);
        if (!match.find() || match.groupCount() != target.length) {
            return false;
        }
        int index = 0;
        for (int num : target) {
            int controlNum;
            try {
                // A part too large for int throws NumberFormatException, and the answer is then
                // false.
                controlNum = Integer.parseInt(match.group(index + 1));
            } catch (NumberFormatException e) {
                Log.e(TAG, "format version error");
                return false;
            }
            if (controlNum != target[index]) {
                return controlNum < target[index];
            }
            index++;
        }
        return false;
    }

    public static boolean isOtherPlatform() {
        String chipType = getChipType();
        return OTHERLICON.equals(chipType);
    }


    public static boolean isDraPlatform() {
        // True only when the product property starts with "DRA" or "DUA" and the magic version
        // property equals MAGIC_8 exactly.
        return (SystemPropertiesEx.get(PRODUCT_BUILD_INFO, EMPTY_STRING).startsWith(DRA_PLATFORM) || SystemPropertiesEx.get(PRODUCT_BUILD_INFO, EMPTY_STRING).startsWith(DUA_PLATFORM)) && MAGIC_8.equals(SystemPropertiesEx.get(RO_VERSION_MAGIC, EMPTY_STRING));
    }
}
