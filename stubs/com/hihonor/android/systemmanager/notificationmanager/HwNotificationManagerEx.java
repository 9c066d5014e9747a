// Stand-in for the maker's framework class
// com.hihonor.android.systemmanager.notificationmanager.HwNotificationManagerEx; only the members
// this app calls, answered by Android's notification service (false when it can't be reached).
package com.hihonor.android.systemmanager.notificationmanager;

import android.app.INotificationManager;
import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;

public class HwNotificationManagerEx {
    public static IHwNotificationManager getNotificationManager() {
        return (pkg, uid) -> {
            IBinder binder = ServiceManager.getService(Context.NOTIFICATION_SERVICE);
            INotificationManager service = binder == null ? null : INotificationManager.Stub.asInterface(binder);
            try {
                return service != null && service.areNotificationsEnabledForPackage(pkg, uid);
            } catch (RuntimeException e) {
                return false;
            }
        };
    }
}
