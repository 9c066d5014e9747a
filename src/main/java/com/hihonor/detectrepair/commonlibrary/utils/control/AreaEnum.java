package com.hihonor.detectrepair.commonlibrary.utils.control;

import android.text.TextUtils;

/**
 * AreaEnum.
 */
public enum AreaEnum {
    /**
     * Default area
     */
    DEFAULT("", ""),

    /**
     * China
     */
    CHINA("753", "156"),

    /**
     * Russia
     */
    RU("10", "643"),

    /**
     * LA
     */
    LA("605", "999"),

    /**
     * CEA
     */
    CEA("461", "999"),

    /**
     * MEAFNAF
     */
    MEAFNAF("185", "999"),

    /**
     * SPCSEAS
     */
    SPCSEAS("636", "999");

    /**
     * Either code may be empty, as it is for DEFAULT.
     */
    String opta;
    String optb;

    AreaEnum(String opta, String optb) {
        this.opta = opta;
        this.optb = optb;
    }

    /**
     * If this OPTB is this enum.
     *
     * @param optb optb
     * @return matched
     */
    public boolean matchOptb(String optb) {
        // An empty code never matches, so DEFAULT matches nothing. Several areas share optb "999",
        // so matching on optb alone cannot tell them apart.
        return !TextUtils.isEmpty(this.optb) && this.optb.equals(optb);
    }

    /**
     * If this OPTA is this enum.
     *
     * @param opta opta
     * @return matched
     */
    public boolean matchOpta(String opta) {
        // An empty code never matches; DEFAULT matches no OPTA.
        return !TextUtils.isEmpty(this.opta) && this.opta.equals(opta);
    }
}
