/*
 * Decides whether a notification config applies to the current device by checking three config
 * fields against the device's own values. Those values are the device type, the product info and a
 * numeric version, read from a DeviceVersionInfo taken once in the constructor. Each config field
 * holds "|"-separated alternatives, and a match on any one of them passes. An empty string means
 * no restriction, and a null field rejects. The version field differs from the other two: its
 * alternatives are "op:version" comparisons rather than exact strings.
 */
package com.hihonor.detectrepair.smartnotify.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.connection.DeviceVersionInfo;
import com.hihonor.detectrepair.smartnotify.config.NotifyDeviceInfo;

/**
 * 通知设备信息管理类
 */
public class NotifyDeviceInfoManager {
    private static final String TAG = "NotifyDeviceInfoManager";
    /**
     * Operator tokens accepted before the colon in a version expression; any other token makes
     * that expression fail.
     */
    private static final String GREATER = "gt";
    private static final String GREATER_EQUAL = "ge";
    private static final String LESS = "lt";
    private static final String LESS_EQUAL = "le";
    private static final String EQUAL = "eq";
    private static final String NOT_EQUAL = "ne";
    /**
     * Regex for a literal pipe, since String.split takes a regular expression and a bare "|" would
     * split between every character.
     */
    private static final String SPLITOR = "\\|";
    private static final String EXPRESS_SPLITOR = ":";
    /**
     * Prefix removed from the target version text before parsing, so prefixed and bare numbers
     * compare alike.
     */
    private static final String MAGIC_STR = "MagicUI";

    private static NotifyDeviceInfoManager sNotifyDeviceInfoManager = null;
    /**
     * Source of the device's own type, product info and version for every check below.
     */
    private DeviceVersionInfo mDeviceVersionInfo = null;

    private NotifyDeviceInfoManager(Context context) {
        mDeviceVersionInfo = DeviceVersionInfo.getInstance(context);
    }

    /**
     * NotifyDeviceInfoManager的单例获取函数
     *
     * @param context 上下文
     * @return 单例对象
     */
    public static NotifyDeviceInfoManager getInstance(@NonNull Context context) {
        synchronized (NotifyDeviceInfoManager.class) {
            if (sNotifyDeviceInfoManager == null) {
                return new NotifyDeviceInfoManager(context);
            } else {
                return sNotifyDeviceInfoManager;
            }
        }
    }

    /**
     * 根据设备信息判断当前设备是否允许通知
     *
     * @param notifyDeviceInfo 关联信息
     * @return true:允许   false:禁止
     */
    public boolean isNotifyEnableForDevice(NotifyDeviceInfo notifyDeviceInfo) {
        if (notifyDeviceInfo == null) {
            return false;
        }
        // All three checks must pass, and && stops at the first failing one, so later device
        // values are not read.
        return (isConfigEnable(mDeviceVersionInfo.getDeviceType(), notifyDeviceInfo.getDeviceType())
            && isConfigEnable(mDeviceVersionInfo.getSimpleProductInfo(),
            notifyDeviceInfo.getProductionInfo())
            && isMagicVersionEnable(mDeviceVersionInfo.getMagicVersion(),
            notifyDeviceInfo.getMagicVersion()));
    }

    private boolean isMagicVersionEnable(String realMagicVer, String conMagicVer) {
        // A null on either side rejects before the empty-config rule is tried, so an unknown
        // device version fails even when the config sets no restriction.
        if (realMagicVer == null || conMagicVer == null) {
            return false;
        }
        if ("".equals(conMagicVer)) {
            /* 空串代表对版本无限制需求 */
            return true;
        }

        // Alternatives are OR-ed. For "ge:4.0|lt:3" and device "4.0", the first gives 4.0 >= 4.0,
        // which returns true without trying "lt:3". A device at "3.5" fails both and gets false.
        String[] expresses = conMagicVer.split(SPLITOR);
        for (String express : expresses) {
            if (express != null && parseMagicExpress(realMagicVer, express)) {
                return true;
            }
        }

        return false;
    }

    private boolean parseMagicExpress(String realMagicVer, String e) {
        boolean flag = false;
        try {
            // A non-numeric device version throws here and is caught below, so every expression
            // then yields false.
            double realMagicVerDouble = Double.valueOf(realMagicVer);
            String[] items = e.split(EXPRESS_SPLITOR);
            // An expression without a colon, such as "ge", has one item and fails; anything after
            // a second colon is ignored.
            if (items.length < 2) {
                return false;
            }
            // The prefix is removed anywhere in the target text, then the rest must parse as a
            // number or the catch leaves the result false.
            items[1] = items[1].replace(MAGIC_STR, "");
            double targetVer = Double.valueOf(items[1]);
            // eq and ne compare the normalised text of both numbers, so "4" and "4.0" are equal.
            String real = String.valueOf(realMagicVerDouble);
            String target = String.valueOf(targetVer);
            // Tokens are matched case-sensitively, so "GE" falls to default and fails.
            switch (items[0]) {
                case GREATER:
                    if (realMagicVerDouble > targetVer) {
                        flag = true;
                    }
                    break;
                case GREATER_EQUAL:
                    if (realMagicVerDouble >= targetVer) {
                        flag = true;
                    }
                    break;
                case LESS_EQUAL:
                    if (realMagicVerDouble <= targetVer) {
                        flag = true;
                    }
                    break;
                case LESS:
                    if (realMagicVerDouble < targetVer) {
                        flag = true;
                    }
                    break;
                case NOT_EQUAL:
                    if (real.equals(target) == false) {
                        flag = true;
                    }
                    break;
                case EQUAL:
                    if (real.equals(target)) {
                        flag = true;
                    }
                    break;
                default:
                    /* 不合法的情况直接返回false，禁止没识别符内的操作 */
                    break;
            }
        } catch (NumberFormatException e1) {
            Log.e(TAG, "convert magicVer to double error");
        }
        return flag;
    }

    private boolean isConfigEnable(String actualInfo, String conInfo) {
        /* 关联的config info
        1.config info是null(可能没配置)，返回false(关)
        2.config info是""(配置了空串)，返回true(开)
        */
        if (conInfo == null) {
            Log.e(TAG, "config info is null");
            return false;
        }
        if ("".equals(conInfo)) {
            /* 当关联信息配置为空串，代表对该项信息无需求，可以直接设置为true */
            return true;
        }
        // Matching is exact and case-sensitive: conInfo "A|B" accepts actualInfo "B" but not "b",
        // and a null actualInfo never matches.
        String[] conInfos = conInfo.split(SPLITOR);
        for (String curConInfo : conInfos) {
            if (curConInfo != null && curConInfo.equals(actualInfo)) {
                return true;
            }
        }
        return false;
    }
}
