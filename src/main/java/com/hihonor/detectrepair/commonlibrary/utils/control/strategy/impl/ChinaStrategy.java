/*
 * Area policy for China: it claims a device when optB alone matches the China area, and once
 * chosen it permits every file type and the upload of every fault code.
 */
package com.hihonor.detectrepair.commonlibrary.utils.control.strategy.impl;

import com.hihonor.detectrepair.commonlibrary.utils.control.AreaEnum;
import com.hihonor.detectrepair.commonlibrary.utils.control.FileEnum;
import com.hihonor.detectrepair.commonlibrary.utils.control.strategy.AbstractStrategy;

/**
 * China Policy
 *
 */
public class ChinaStrategy implements AbstractStrategy {
    @Override
    public AreaEnum matchArea(String optA, String optB) {
        // optA is ignored here, and null means no match.
        return AreaEnum.CHINA.matchOptb(optB) ? AreaEnum.CHINA : null;
    }

    @Override
    public AreaEnum matchedResult() {
        return AreaEnum.CHINA;
    }

    @Override
    public boolean allow(FileEnum fileEnum) {
        return true;
    }

    @Override
    public boolean allowUploadRemoteLog(String code) {
        return true;
    }
}
