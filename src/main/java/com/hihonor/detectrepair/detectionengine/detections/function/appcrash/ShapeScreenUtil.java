package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

/**
 * Screen shape of the device: fold screen and notch screen.
 */
public final class ShapeScreenUtil {
    /**
     * Notch size of the device as "left,top,right,bottom"; all zero for a screen without notch.
     */
    private static final String PROP_NOTCH_SIZE = "msc.config.notch_size";

    private static final String NOTCH_SIZE_NONE = "0,0,0,0";

    private ShapeScreenUtil() {
    }

    /**
     * whether the device has a fold screen
     *
     * @return true for a fold screen device
     */
    public static boolean isFoldScreenDevice() {
        return HwFoldScreenManagerEx.isFoldable();
    }

    /**
     * whether the device has a notch screen
     *
     * @return true when the notch size is set and not all zero
     */
    public static boolean isNotchScreenDevice() {
        String notchSize = SystemPropertiesEx.get(PROP_NOTCH_SIZE, NOTCH_SIZE_NONE);
        return !NullUtil.isNull(notchSize) && !NOTCH_SIZE_NONE.equals(notchSize);
    }
}
