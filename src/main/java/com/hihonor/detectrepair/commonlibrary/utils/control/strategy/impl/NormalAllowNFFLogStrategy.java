/*
 * Permits only NFF log and NFF report files, and any fault code except 904 and 909, for a fixed
 * list of regions. matchArea stores the first listed region whose optA and optB checks both pass,
 * and matchedResult returns that stored value, so it stays null until matchArea finds a match.
 */
package com.hihonor.detectrepair.commonlibrary.utils.control.strategy.impl;

import com.hihonor.detectrepair.commonlibrary.utils.control.AreaEnum;
import com.hihonor.detectrepair.commonlibrary.utils.control.FileEnum;
import com.hihonor.detectrepair.commonlibrary.utils.control.strategy.AbstractStrategy;
import com.hihonor.detectrepair.commonlibrary.utils.control.strategy.AreaMatcherOnlyOptaOptb;

import java.util.Arrays;

/**
 *
 * NFF logs are allowed in normal phone sales scenarios except the areas that do not support the policy.
 *
 */
public class NormalAllowNFFLogStrategy implements AbstractStrategy {
    AreaEnum matchedArea;

    /**
     *normal areas
     */
    private final AreaEnum[] supportAreas = {
            AreaEnum.LA, AreaEnum.CEA, AreaEnum.MEAFNAF,
            AreaEnum.SPCSEAS, AreaEnum.RU
    };

    @Override
    public AreaEnum matchArea(String optA, String optB) {
        // List order breaks ties: if LA and RU both accept the options, LA is stored, and a miss
        // overwrites any earlier match with null.
        matchedArea = Arrays.stream(supportAreas).filter(ae -> areaSupport(optA, optB, ae)).findFirst().orElse(null);
        return matchedArea;
    }

    private boolean areaSupport(String optA, String optB, AreaEnum ae) {
        return AreaMatcherOnlyOptaOptb.with(ae).support(optA, optB);
    }

    @Override
    public boolean allow(FileEnum fileEnum) {
        return Arrays.asList(
                FileEnum.NFF_LOG,
                FileEnum.NFF_REPORT).contains(fileEnum);
    }

    @Override
    public AreaEnum matchedResult() {
        return matchedArea;
    }

    @Override
    public boolean allowUploadRemoteLog(String code) {
        // 904,909 mask
        return !Arrays.asList("904", "909").contains(code);
    }
}
