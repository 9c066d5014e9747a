/*
 * Launches an explicit activity given by package and class name. Either name may be a
 * comma-separated list: the setters keep the first installed package, or the first activity that
 * resolves, and store an empty string when none match. setPackageName should run before
 * setActivityName, because the activity probe builds its intents from the current package.
 */
package com.hihonor.remoterepair.repair.manual;

import android.content.Intent;

import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

/**
 * 简单场景的手动修复类
 */
public class SimpleManualRepair extends ManualRepair {
    private static final String SPLIT = ",";
    private String mPackageName;
    private String mActivityName;

    public SimpleManualRepair() {
        this(null, null);
    }

    public SimpleManualRepair(String packageName, String activityName) {
        mPackageName = packageName;
        mActivityName = activityName;
    }

    public void setPackageName(String packageName) {
        mPackageName = splitPackageName(packageName);
    }

    public void setActivityName(String activityName) {
        mActivityName = splitActivityName(activityName);
    }

    private String splitPackageName(String packageName) {
        String splitResult = "";
        // A name without a comma is kept as given, with no install check.
        if (!packageName.contains(SPLIT)) {
            return packageName;
        }
        String[] packageNames = getSplit(packageName, SPLIT);
        for (String name : packageNames) {
            if (Utils.isAppInstalled(mContext, name)) {
                splitResult = name;
                break;
            }
        }
        return splitResult;
    }

    private String splitActivityName(String activityName) {
        String splitResult = "";
        if (!activityName.contains(SPLIT)) {
            return activityName;
        }
        String[] activityNames = getSplit(activityName, SPLIT);
        for (String name : activityNames) {
            // The candidate is written to the field because createIntent reads mActivityName. The
            // setter then overwrites the field with the result: for "A,B" where only B resolves,
            // the field ends as B, and if neither resolves it ends as "".
            mActivityName = name;
            if (isActivityExist(createIntent())) {
                splitResult = name;
                break;
            }
        }
        return splitResult;
    }

    @Override
    Intent createIntent() {
        Intent intent = new Intent();
        intent.setClassName(mPackageName, mActivityName);
        return intent;
    }

    @Override
    String getPackageName() {
        return mPackageName;
    }

    /**
     * 分割字符串
     *
     * @param str       需要分割的字符串
     * @param delimiter 分割字符
     * @return 分割后的字符串数组
     */
    public String[] getSplit(String str, String delimiter) {
        if (NullUtil.isNull(str) || NullUtil.isNull(delimiter)) {
            return new String[0];
        }
        return str.split(delimiter);
    }
}
