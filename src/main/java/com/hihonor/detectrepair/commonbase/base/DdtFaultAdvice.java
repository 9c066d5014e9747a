/*
 * Pairs a fault text with its advice text, both set only by the constructor. The three ID getters
 * return empty strings and getLevel returns 0, because nothing in this class assigns those fields.
 */
package com.hihonor.detectrepair.commonbase.base;

/**
 * 故障和建议key-value对实体
 */
public class DdtFaultAdvice {
    /**
     * 故障描述
     */
    private String mFault = "";

    /**
     * 建议描述
     */
    private String mAdvice = "";

    /**
     * 故障描述ID
     */
    private String mFaultId = "";

    /**
     * 建议描述ID
     */
    private String mAdviceId = "";

    /**
     * 维修项描述ID
     */
    private String mRepairId = "";

    /**
     * 维修建议级别
     */
    private int mLevel = 0;

    /**
     * ddt建议类构造函数
     *
     * @param fault  故障描述
     * @param advice 建议描述
     */
    public DdtFaultAdvice(String fault, String advice) {
        // The arguments are stored as given, replacing the empty-string defaults. A null argument
        // therefore makes the matching getter return null, not "".
        mFault = fault;
        mAdvice = advice;
    }

    public String getFault() {
        return mFault;
    }

    public String getAdvice() {
        return mAdvice;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public String getAdviceId() {
        return mAdviceId;
    }

    public String getRepairId() {
        return mRepairId;
    }
}
