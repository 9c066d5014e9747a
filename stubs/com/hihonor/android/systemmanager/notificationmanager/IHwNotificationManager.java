// Stand-in for the maker's framework interface
// com.hihonor.android.systemmanager.notificationmanager.IHwNotificationManager; only the members
// this app calls.
package com.hihonor.android.systemmanager.notificationmanager;

import android.os.RemoteException;

public interface IHwNotificationManager {
    boolean areNotificationsEnabledForPackage(String pkg, int uid) throws RemoteException;
}
