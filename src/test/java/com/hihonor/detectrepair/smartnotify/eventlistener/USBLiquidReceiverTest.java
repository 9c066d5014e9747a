package com.hihonor.detectrepair.smartnotify.eventlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.hihonor.detectrepair.smartnotify.config.NotifyConfigUpdate;
import com.hihonor.detectrepair.smartnotify.service.SmartNotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * USB liquid events reach the smart notify service, which posts the fault notification and takes
 * it away again when the port is reported dry.
 */
@RunWith(RobolectricTestRunner.class)
public class USBLiquidReceiverTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void liquidInUsbPortIsNotifiedUntilRepaired() {
        receive("1");
        NotificationManager manager = mContext.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification("820001047", 1);
        assertEquals("Liquid detected in the USB port", shadowOf(notification).getContentTitle().toString());
        assertEquals("1", NotifyConfigUpdate.getUsbLiquidState(mContext));

        receive("0");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals("0", NotifyConfigUpdate.getUsbLiquidState(mContext));
    }

    private void receive(String liquidType) {
        new USBLiquidReceiver().onReceive(mContext,
                new Intent("hihonor.intent.action.USB_LIQUID").putExtra("MSG_USBLIQUID_TYPE", liquidType));
        Intent service = shadowOf(mContext).getNextStartedService();
        assertEquals(SmartNotifyService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SmartNotifyService.class, service).create().startCommand(0, 1);
    }
}
