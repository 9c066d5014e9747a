package com.hihonor.detectrepair.detectionengine.calibrations.fragment.tetonscreen;

import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationConstants;

/**
 * Tells whether the product calibrates its teton screen after sale.
 */
public class TetonScreenUtil {
    private TetonScreenUtil() {
    }

    /**
     * @return whether the product config has a "cal_teton_screen" entry
     */
    public static boolean isSupportTetonScreen() {
        if (BaseApplication.getAppContext() == null) {
            return false;
        }
        return Utils.getModuleProductDetectConfig(CalibrationConstants.CAL_TETON_SCREEN,
                BaseApplication.getAppContext()).length() > 0;
    }
}
