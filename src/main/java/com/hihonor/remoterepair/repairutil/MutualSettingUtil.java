/*
 * Helpers used by remote repair to check activities and installed packages, keep a package
 * allowlist, map activity class names to packages, toggle a power-saving global flag and classify
 * repair ids. The allowlist is a static set that every isMeetWhiteList call refills from fixed
 * entries, and addToWhiteList extends it, so added packages persist for the life of the process.
 * The repair-id checks strip a trailing _SINGLE marker and look the remainder up in fixed type
 * arrays.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * a util of MutualSetting
 *
 */
public class MutualSettingUtil {
    public static final String PACKAGE_SETTINGS = "com.android.settings";

    public static final String PACKAGE_SYSTEMMANAGER = "com.hihonor.systemmanager";

    public static final String PACKAGE_PHOTOS = "com.hihonor.photos";

    public static final String PACKAGE_DEVICEMANAGER = "com.hihonor.devicemanager";

    public static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";

    public static final String MEDIA_PACKAGE_NAME = "com.android.providers.media";

    public static final String SMS_SETTING_PACKAGE_NAME = "com.android.permissioncontroller";

    public static final String SMS_SETTING_PACKAGE_NAME_GOOGLE = "com.google.android.permissioncontroller";

    /**
     * Suffix marking single repair ids; the type name is the text before its first occurrence.
     */
    private static final String TAG_SINGLE = "_SINGLE";
    private static final String EMPTY_PACKAGE = "";

    private static final String PACKAGE_HNOUC_HIHONOR = "com.hihonor.android.hnouc";
    private static final String PACKAGE_HNOUC = "com.hihonor.ouc";
    private static final String PACKAGE_SYSTEMMANAGER_HIHONOR = "com.hihonor.systemmanager";
    private static final String PACKAGE_DSDSCARDMANAGER = "com.hihonor.android.dsdscardmanager";
    private static final String PACKAGE_DSDSCARDMANAGER_NEW = "com.hihonor.dsdscardmanager";
    private static final String TELECOM_PACKAGE_NAME = "com.android.server.telecom";
    private static final String PACKAGE_DIALER = "com.android.dialer";

    /**
     * Values written to the detect_repair_power_saving_enabled global key.
     */
    private static final int POWER_SAVING_ENABLED = 1;

    private static final int POWER_SAVING_DISABLED = 0;

    /**
     * 15 fixed entries; isMeetWhiteList copies them, plus the app market package and the contacts
     * system property, into sPackageWhiteList on every call.
     */
    private static final String[] PACKAGE_WHITELIST = new String[]{
        PACKAGE_HNOUC,
        PACKAGE_SYSTEMMANAGER_HIHONOR,
        PACKAGE_DEVICEMANAGER,
        PACKAGE_DSDSCARDMANAGER,
        PACKAGE_DSDSCARDMANAGER_NEW,
        PACKAGE_SETTINGS,
        SMS_SETTING_PACKAGE_NAME,
        SMS_SETTING_PACKAGE_NAME_GOOGLE,
        TELECOM_PACKAGE_NAME,
        PACKAGE_DIALER,
        GALLERY_PACKAGE_NAME,
        PACKAGE_PHOTOS,
        "com.hihonor.contacts",
        "com.google.android.contacts",
        "com.google.android.dialer",
    };
    /**
     * Initial capacity only; the set grows beyond it as entries are added.
     */
    private static final int INIT_SET_SIZE = 16;
    /**
     * Static and shared by isMeetWhiteList and addToWhiteList; nothing here removes entries, so
     * they accumulate for the life of the process.
     */
    private static Set<String> sPackageWhiteList = new ArraySet<>(INIT_SET_SIZE);

    /**
     * Both arrays hold the same single type, so isMutualLevelRepair and
     * isShowNoInstallAppRepair(RemoteRepairData) return the same result for the same id.
     */
    private static final String[] MUTUAL_REPAIRED_ASSOCIATE_TYPES = new String[]{
        "REPAIR_MANUAL_APPGALLERY_DETAILS"
    };
    private static final String[] MUTUAL_REPAIRED_NO_INSTALLED_SHOW_TYPES = new String[]{
        "REPAIR_MANUAL_APPGALLERY_DETAILS"
    };

    private MutualSettingUtil() {
    }

    /**
     * check activity exists
     *
     * @param context  context
     * @param activity activity class name
     * @return true if successful
     */
    public static boolean checkApplication(Context context, String activity) {
        if (context == null || activity == null) {
            return false;
        }
        try {
            Intent intent = new Intent();
            // The package comes from getPackageName, so a class outside the known prefixes is
            // looked up with an empty package; for example,
            // "com.android.settings.wifi.WifiSettings" is looked up in "com.android.settings".
            intent.setClassName(getPackageName(activity), activity);
            // MATCH_DEFAULT_ONLY limits matches to activities that accept CATEGORY_DEFAULT; a
            // non-null result means such an activity exists.
            return context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) != null;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * check activity exists
     *
     * @param context context
     * @param intent  intent
     * @return true if successful
     */
    public static boolean isActivityExist(Context context, Intent intent) {
        return context != null
            && intent != null
            && context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * 是否安装了package
     *
     * @param context     context
     * @param packageName packageName
     * @return true if successful
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false; flags 0 request no extra package details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断应用是否在系统白名单当中
     *
     * @param packageName 包名
     * @return true if successful
     */
    public static boolean isMeetWhiteList(String packageName) {
        if (NullUtil.isNull(packageName)) {
            return false;
        }
        List<String> allWhiteList = new ArrayList<>();
        allWhiteList.addAll(Arrays.asList(PACKAGE_WHITELIST));
        allWhiteList.add("com.huawei.appmarket");

        // The set ignores duplicates, so repeated calls do not grow it.
        sPackageWhiteList.addAll(allWhiteList);

        // When this system property names a contacts package, that package is also allowlisted.
        String contactsPackage = SystemPropertiesEx.get("ro.packagename.contacts");
        if (!NullUtil.isNull(contactsPackage)) {
            sPackageWhiteList.add(contactsPackage);
        }

        if (sPackageWhiteList.contains(packageName)) {
            return true;
        }

        return false;
    }

    /**
     * 加入已安装的白名单
     *
     * @param context     context
     * @param packageName packageName
     */
    public static void addToWhiteList(Context context, String packageName) {
        // Only installed packages are added, and each addition stays in the static set for later
        // isMeetWhiteList calls.
        if (!NullUtil.isNull(packageName) && isPackageInstalled(context, packageName)) {
            sPackageWhiteList.add(packageName);
        }
    }

    /**
     * 根据className获得对应的包名
     *
     * @param className className
     * @return packageName
     */
    public static String getPackageName(String className) {
        if (className == null) {
            return EMPTY_PACKAGE;
        }

        // The checks run in this order and the first substring match wins; this first one maps
        // class names under com.hihonor.android.hnouc to the different package PACKAGE_HNOUC.
        if (className.contains(PACKAGE_HNOUC_HIHONOR)) {
            return PACKAGE_HNOUC;
        }

        if (className.contains(PACKAGE_SYSTEMMANAGER_HIHONOR)) {
            return PACKAGE_SYSTEMMANAGER_HIHONOR;
        }

        if (className.contains(PACKAGE_DSDSCARDMANAGER)) {
            return PACKAGE_DSDSCARDMANAGER;
        }

        if (className.contains(PACKAGE_SETTINGS)) {
            return PACKAGE_SETTINGS;
        }

        if (className.contains("com.huawei.appmarket")) {
            return "com.huawei.appmarket";
        }

        if (className.contains(PACKAGE_DSDSCARDMANAGER_NEW)) {
            return PACKAGE_DSDSCARDMANAGER_NEW;
        }

        return EMPTY_PACKAGE;
    }

    /**
     * 开启省电模式
     *
     * @param context context
     */
    public static void setPowerSavingEnabled(Context context) {
        if (context == null) {
            return;
        }
        // Writing Settings.Global requires the WRITE_SECURE_SETTINGS permission.
        Settings.Global.putInt(context.getContentResolver(),
            "detect_repair_power_saving_enabled", POWER_SAVING_ENABLED);
    }

    /**
     * 关闭省电模式
     *
     * @param context context
     */
    public static void setPowerSavingDisabled(Context context) {
        if (context == null) {
            return;
        }
        Settings.Global.putInt(context.getContentResolver(),
            "detect_repair_power_saving_enabled", POWER_SAVING_DISABLED);
    }

    /**
     * 判断当前是否需要唤醒无安装包修复
     *
     * @param repair 当前repair
     * @return true 可以无安装包修复
     */
    public static boolean isShowNoInstallAppRepair(RemoteRepairData repair) {
        if (NullUtil.isNull(repair)) {
            return false;
        }

        String repairId = repair.getRepairId();

        // Ids without the suffix are never treated as no-install repairs.
        if (!repairId.endsWith(TAG_SINGLE)) {
            return false;
        }

        // Example: "REPAIR_MANUAL_APPGALLERY_DETAILS_SINGLE" leaves
        // "REPAIR_MANUAL_APPGALLERY_DETAILS", which is in the list, so the result is true.
        String repairTypeSingle = repairId.substring(0, repairId.indexOf(TAG_SINGLE));
        if (Arrays.asList(MUTUAL_REPAIRED_NO_INSTALLED_SHOW_TYPES).contains(repairTypeSingle)) {
            return true;
        }

        return false;
    }

    /**
     * 判断当前是否需要唤醒无安装包修复
     *
     * @param repair repair type
     * @return true if people need repair directly
     */
    public static boolean isShowNoInstallAppRepair(String repair) {
        if (NullUtil.isNull(repair)) {
            return false;
        }

        // This overload expects the bare type: "REPAIR_MANUAL_APPGALLERY_DETAILS" returns true,
        // but the same string with "_SINGLE" appended returns false.
        if (Arrays.asList(MUTUAL_REPAIRED_NO_INSTALLED_SHOW_TYPES).contains(repair)) {
            return true;
        }

        return false;
    }

    /**
     * 判断当前是否需要互联修复
     *
     * @param repair 当前repair
     * @return true if people need mutual repair directly
     */
    public static boolean isMutualLevelRepair(RemoteRepairData repair) {
        if (NullUtil.isNull(repair)) {
            return false;
        }

        String repairId = repair.getRepairId();
        if (!repairId.endsWith(TAG_SINGLE)) {
            return false;
        }

        // Same stripping as isShowNoInstallAppRepair, checked against the associate-types array
        // instead.
        String repairTypeSingle = repairId.substring(0, repairId.indexOf(TAG_SINGLE));
        if (Arrays.asList(MUTUAL_REPAIRED_ASSOCIATE_TYPES).contains(repairTypeSingle)) {
            return true;
        }

        return false;
    }
}
