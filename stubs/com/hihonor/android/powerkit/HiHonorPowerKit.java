// Stand-in for the maker's power-kit client com.hihonor.android.powerkit.HiHonorPowerKit; only the
// members this app calls. The power-kit service is not on plain Android: the connection never
// comes up and no usage is reported.
package com.hihonor.android.powerkit;

import android.content.Context;
import android.os.RemoteException;

import com.hihonor.android.powerkit.adapter.PowerUsageState;

import java.util.ArrayList;
import java.util.List;

public class HiHonorPowerKit {
    private HiHonorPowerKit() {
    }

    public static HiHonorPowerKit getInstance(Context context, PowerKitConnection connection) {
        return new HiHonorPowerKit();
    }

    public List<PowerUsageState> getAppPowerUsage(String packageName, long startTime, long endTime)
            throws RemoteException {
        return new ArrayList<>();
    }
}
