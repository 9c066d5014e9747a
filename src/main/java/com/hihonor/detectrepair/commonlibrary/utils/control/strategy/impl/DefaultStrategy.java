/*
 * Fallback policy that matches any optA and optB, always reports the default area, blocks saving
 * every file type, yet still permits uploading every fault code.
 */
package com.hihonor.detectrepair.commonlibrary.utils.control.strategy.impl;

import com.hihonor.detectrepair.commonlibrary.utils.control.AreaEnum;
import com.hihonor.detectrepair.commonlibrary.utils.control.FileEnum;
import com.hihonor.detectrepair.commonlibrary.utils.control.strategy.AbstractStrategy;

/**
 * Defauleu PollicyStrtegy<p>
 * disable save any log
 *
 */
public class DefaultStrategy implements AbstractStrategy {
    @Override
    public AreaEnum matchArea(String optA, String optB) {
        // Returns the default area for any input, including null options, so this strategy never
        // fails to match.
        return AreaEnum.DEFAULT;
    }

    @Override
    public AreaEnum matchedResult() {
        return AreaEnum.DEFAULT;
    }

    @Override
    public boolean allow(FileEnum fileEnum) {
        return false;
    }

    @Override
    public boolean allowUploadRemoteLog(String code) {
        return true;
    }
}
