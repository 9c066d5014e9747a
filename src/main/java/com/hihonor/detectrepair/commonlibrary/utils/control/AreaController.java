package com.hihonor.detectrepair.commonlibrary.utils.control;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.detectrepair.commonlibrary.utils.control.strategy.AbstractStrategy;
import com.hihonor.detectrepair.commonlibrary.utils.control.strategy.impl.ChinaStrategy;
import com.hihonor.detectrepair.commonlibrary.utils.control.strategy.impl.DefaultStrategy;
import com.hihonor.detectrepair.commonlibrary.utils.control.strategy.impl.NormalAllowNFFLogStrategy;

import java.util.Arrays;
import java.util.List;

/**
 * Area controller.
 *
 */
public class AreaController {

    /**
     * List order is match priority: ChinaStrategy is tried before NormalAllowNFFLogStrategy. A new
     * list is built on every call.
     */
    private static List<AbstractStrategy> getStrategyList() {
        return Arrays.asList(
            new ChinaStrategy(),
            new NormalAllowNFFLogStrategy()
        );
    }

    /**
     * Is allow create this file by different country.
     *
     * @param fileEnum file type
     * @return if allow upload with this area.
     */
    public static boolean allowUpload(FileEnum fileEnum) {
        return matchStrategy().allow(fileEnum);
    }

    /**
     * If this log should upload.
     *
     * @param logType string
     * @return boolean, true represent allowed.
     */
    public static boolean allowUploadLog(@LogType String logType) {
        return matchStrategy().allowUploadRemoteLog(logType);
    }

    /**
     * Is allow create this file by different country.
     *
     * @return if allow upload with this area.
     */
    public static boolean allowAnyUpload() {
        // True if the matched strategy allows at least one FileEnum value. matchStrategy() runs
        // once, when the method reference is created.
        return Arrays.stream(FileEnum.values()).anyMatch(matchStrategy()::allow);
    }

    @NonNull
    public static AbstractStrategy matchStrategy() {
        // The OPTA and OPTB values are read on every call, so a changed value takes effect on the
        // next check.
        return matchStrategy(CountryUtils.getOPTA(), CountryUtils.getOPTB());
    }

    @NonNull
    private static AbstractStrategy matchStrategy(String opta, String optb) {
        // The first strategy whose matchArea returns non-null wins. DefaultStrategy is used when
        // none match.
        return getStrategyList()
            .stream()
            .filter(strategy -> strategy.matchArea(opta, optb) != null)
            .findFirst()
            .orElse(new DefaultStrategy());
    }
}
