/*
 * Connects CommunicationDetectionClient to a real CommunicationDetectionService inside one
 * Robolectric process. The service is set up first and its binder is registered with the shadow
 * application for that component, and only then is the client created, so its bind request
 * receives that binder. The default TelephonyManager is given one LTE signal, while subscription 2
 * in slot 1 gets its own TelephonyManager with another. A single main-looper idle delivers the
 * connection before any question is asked.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.commonbase.communication.services.CommunicationDetectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

/**
 * The client binds the communication service and gets its answers over the Messenger: the LTE
 * signal of the SIM asked for (the phone's default one when its slot has no subscription), and
 * data roaming taken as on when the phone can't be asked.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationDetectionClientTest {
    @Test
    public void clientGetsAnswersFromService() {
        Application app = RuntimeEnvironment.getApplication();
        CommunicationDetectionService service = Robolectric.setupService(CommunicationDetectionService.class);
        Intent intent = new Intent(app, CommunicationDetectionService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CommunicationDetectionService.class), service.onBind(intent));
        // The constructor arguments run rssi, rsrp, rsrq, rssnr, cqi, timing advance; the client's
        // answer for slot 0 is the second one, -95, not the -60 in first place.
        CellSignalStrengthLte lte = new CellSignalStrengthLte(-60, -95, -10, 10, 10, 1);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(lte)).build());
        // the SIM in slot 1 has subscription 2, whose signal is another
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        // Shadow.newInstanceOf builds a TelephonyManager without going through a context, here
        // only to carry slot 1's signal, and it is handed out for subscription id 2.
        TelephonyManager slot1 = Shadow.newInstanceOf(TelephonyManager.class);
        // An rsrp of -80 keeps slot 1's answer distinguishable from the default -95.
        CellSignalStrengthLte lte1 = new CellSignalStrengthLte(-60, -80, -10, 10, 10, 1);
        shadowOf(slot1).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(lte1)).build());
        shadowOf(app.getSystemService(TelephonyManager.class)).setTelephonyManagerForSubscriptionId(2, slot1);

        CommunicationDetectionClient client = new CommunicationDetectionClient(app);
        // Binding delivers its connection through the main looper, so without this idle
        // isConnected would still be false.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(client.isConnected());
        assertEquals(-95, client.getRssiFromPhone(0));
        assertEquals(-80, client.getRssiFromPhone(1));
        assertTrue(client.isUserDataRoamingEnabled());
        // Unbinds the service so the connection doesn't outlive the test.
        client.closeService();
    }
}
