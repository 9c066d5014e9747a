package com.hihonor.detectrepair.commonlibrary.saveresult;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The repair action a self-detection fault id leads to, read from the asset
 * "repair_id_map.properties" (fault id = repair id).
 */
public class RepairIdMap {
    private static final String TAG = "RepairIdMap";

    private static final String MAP_FILE = "repair_id_map.properties";

    private static Properties sRepairMap;

    private RepairIdMap() {
    }

    /**
     * load the map
     */
    public static synchronized void initRepairMap() {
        Properties map = new Properties();
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            try (InputStream input = context.getAssets().open(MAP_FILE)) {
                map.load(input);
            } catch (IOException e) {
                Log.e(TAG, "load repair id map failed");
            }
        }
        sRepairMap = map;
    }

    /**
     * get the repair id of a fault
     *
     * @param faultId the fault id
     * @return the repair id, null when the fault has none
     */
    public static synchronized String getRepairId(String faultId) {
        if (sRepairMap == null) {
            initRepairMap();
        }
        return faultId == null ? null : sRepairMap.getProperty(faultId);
    }
}
