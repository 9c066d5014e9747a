package com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items;

import java.io.Serializable;

/**
 * One repair action of a fault: its repair id and an optional extra text.
 */
public class RepairItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mRepairId;

    private String mExtra;

    /**
     * Constructor
     *
     * @param repairId the repair id
     */
    public RepairItem(String repairId) {
        mRepairId = repairId;
    }

    /**
     * Constructor
     *
     * @param repairId the repair id
     * @param extra the extra text
     */
    public RepairItem(String repairId, String extra) {
        mRepairId = repairId;
        mExtra = extra;
    }

    public String getRepairId() {
        return mRepairId;
    }

    public String getExtra() {
        return mExtra;
    }
}
