package com.hihonor.detectrepair.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/**
 * Binds a service of the app as another app does: by its action or component, resolved through
 * the manifest, the binder being what the service's onBind returns.
 */
public final class OtherApp {
    private OtherApp() {
    }

    /**
     * Binds a service
     *
     * @param intent the action or component of the service
     * @return the binder, null when nothing was bound
     */
    public static IBinder bind(Intent intent) {
        System.setProperty("robolectric.bindRealServices", "true");
        Context context = RuntimeEnvironment.getApplication();
        IBinder[] binder = new IBinder[1];
        context.bindService(intent.setPackage(context.getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return binder[0];
    }
}
