/*
 * A serializable repair action identified only by its repair id, which alone decides equality and
 * hash, so two items with the same id, or both with a null id, are equal.
 */
package com.hihonor.diagnosis.pluginsdk;

import java.io.Serializable;
import java.util.Objects;

/**
 * A repair action of a plugin result item.
 */
public class RepairItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mRepairId;

    public String getRepairId() {
        return mRepairId;
    }

    public void setRepairId(String repairId) {
        mRepairId = repairId;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RepairItem && Objects.equals(mRepairId, ((RepairItem) obj).mRepairId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mRepairId);
    }
}
