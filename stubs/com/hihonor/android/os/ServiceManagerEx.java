// Stand-in for the maker's framework class com.hihonor.android.os.ServiceManagerEx; only the
// members this app calls, answered by android.os.ServiceManager (null for a service that isn't there).
package com.hihonor.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceManagerEx {
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
