package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

/**
 * HourlyTopComponentInfo
 */
public class HourlyTopComponentInfo {
    /**
     * Plain holder with no checks. The strings stay null and the energy stays 0 until the setters
     * run.
     */
    private String mComponentType;

    private String mDesc;

    private int mEnergy;

    /**
     * getComponentType
     *
     * @return String ComponentType
     */
    public String getComponentType() {
        return mComponentType;
    }

    /**
     * setComponentType
     *
     * @param componentType component type
     */
    public void setComponentType(String componentType) {
        mComponentType = componentType;
    }

    /**
     * getDesc
     *
     * @return String Desc
     */
    public String getDesc() {
        return mDesc;
    }

    /**
     * setDesc
     *
     * @param desc description
     */
    public void setDesc(String desc) {
        mDesc = desc;
    }

    /**
     * getEnergy
     *
     * @return int Energy
     */
    public int getEnergy() {
        return mEnergy;
    }

    /**
     * setEnergy
     *
     * @param energy energy
     */
    public void setEnergy(int energy) {
        // Any int is accepted, negative values included.
        mEnergy = energy;
    }
}
