package com.hihonor.detectrepair.commonlibrary.utils.control.strategy;

import com.hihonor.detectrepair.commonlibrary.utils.control.AreaEnum;

/**
 * opta and optb matcher
 *
 */
public class AreaMatcherOnlyOptaOptb {
    AreaEnum areaEnum;

    private AreaMatcherOnlyOptaOptb(AreaEnum areaEnum) {
        this.areaEnum = areaEnum;
    }

    /**
     * Creates a matcher for the given area.
     *
     * @param ae area
     * @return AreaMatcherOnlyOptaOptb
     */
    public static AreaMatcherOnlyOptaOptb with(AreaEnum ae) {
        // Every call builds a new matcher; nothing is cached or shared between areas.
        return new AreaMatcherOnlyOptaOptb(ae);
    }

    /**
     * matches optA and optB.
     *
     * @param optA optA
     * @param optB optB
     * @return true if matched
     */
    public boolean support(String optA, String optB) {
        return match(optA, optB);
    }


    /**
     * matches optA and optB.
     *
     * @param optA optA
     * @param optB optB
     * @return true if matched
     */
    private boolean match(String optA, String optB) {
        // Both conditions must hold, and matchOptb is not evaluated when matchOpta already fails.
        return areaEnum.matchOpta(optA) && areaEnum.matchOptb(optB);
    }

}
