/*
 * Decides whether a repair item is shown by checking its associated package names. The first
 * installed package shows the item. A null context, null repair data, a null list or no installed
 * package hides it.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;

import java.util.List;

/**
 * 关联应用过滤：修复项关联的应用至少安装了一个才显示
 */
public class AssociatedAppUtil {
    private AssociatedAppUtil() {
    }

    /**
     * 按关联应用过滤
     *
     * @param context 上下文
     * @param repairData 修复数据
     * @return DisplayFilter.NORMAL_DISPLAY 或 DisplayFilter.HIDED
     */
    public static int filterForApp(Context context, RemoteRepairData repairData) {
        List<String> packages = repairData == null ? null : repairData.getAssociatedItems();
        if (context == null || packages == null) {
            return DisplayFilter.HIDED;
        }
        // An empty list skips the loop and hides the item. The check stops at the first installed
        // package, so for ["a","b"] with a installed, b is never queried.
        for (String packageName : packages) {
            if (AppInstalledSingle.getInstance().isAppInstalled(context, packageName)) {
                return DisplayFilter.NORMAL_DISPLAY;
            }
        }
        return DisplayFilter.HIDED;
    }
}
