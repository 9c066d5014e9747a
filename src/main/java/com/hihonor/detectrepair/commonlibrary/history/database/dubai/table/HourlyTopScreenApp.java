package com.hihonor.detectrepair.commonlibrary.history.database.dubai.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HourlyTopScreenApp
 */
public class HourlyTopScreenApp {
    /**
     * Capacity 0 only sizes the starting collections. Both start empty, not null.
     */
    private static final int DEFAULT_SIZE = 0;

    private Map<String, Integer> mComponentEnergys = new HashMap<>(DEFAULT_SIZE);

    private String mPackageName;

    /**
     * Kept separately by its setter, not derived from the map or the list.
     */
    private int mTotalScreenEnergy;

    private List<HourlyTopComponentInfo> mHourlyTopComponentInfos = new ArrayList<>(DEFAULT_SIZE);

    /**
     * getPackageName
     *
     * @return String PackageName
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * setPackageName
     *
     * @param packageName package name
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * getTotalScreenEnergy
     *
     * @return int TotalScreenEnergy
     */
    public int getTotalScreenEnergy() {
        return mTotalScreenEnergy;
    }

    /**
     * setTotalScreenEnergy
     *
     * @param totalScreenEnergy total screen energy
     */
    public void setTotalScreenEnergy(int totalScreenEnergy) {
        mTotalScreenEnergy = totalScreenEnergy;
    }

    /**
     * getComponentEnergys
     *
     * @return Map<String, Integer> ComponentEnergys
     */
    public Map<String, Integer> getComponentEnergys() {
        // Returns the held map itself, so edits by a caller change this object.
        return mComponentEnergys;
    }

    /**
     * setComponentEnergys
     *
     * @param componentEnergys component energies
     */
    public void setComponentEnergys(Map<String, Integer> componentEnergys) {
        // Stores the reference as given. Null is accepted, and the getter then returns null.
        mComponentEnergys = componentEnergys;
    }

    /**
     * getHourlyTopComponentInfos
     *
     * @return List<HourlyTopComponentInfo> HourlyTopComponentInfos
     */
    public List<HourlyTopComponentInfo> getHourlyTopComponentInfos() {
        return mHourlyTopComponentInfos;
    }

    /**
     * setHourlyTopComponentInfos
     *
     * @param hourlyTopComponentInfos hourly top component infos
     */
    public void setHourlyTopComponentInfos(List<HourlyTopComponentInfo> hourlyTopComponentInfos) {
        // Stores the reference as given, null included. No copy is made.
        mHourlyTopComponentInfos = hourlyTopComponentInfos;
    }
}
