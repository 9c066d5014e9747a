/*
 * Calls RemoteDiagnosisBroadcastReceiver.onReceive directly with a verify-code start broadcast and
 * checks the daily limit kept in preferences. With today's count at 9 the receiver starts
 * RemoteStartService with the code and start type 1; at 10 it starts nothing. The terms status is
 * set back to false before the second receive and again in tearDown, so each receive begins from
 * the same state.
 */
package com.hihonor.detectrepair.remotediagnosis.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.hihonor.detectrepair.commonbase.utils.PhoneInfoUtils;
import com.hihonor.detectrepair.remotediagnosis.connection.RemoteStartService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RemoteDiagnosisBroadcastReceiverTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PhoneInfoUtils.setTermsStatus(false);
    }

    @Test
    public void verifyCodeStartsTheRemoteServiceUntilTheDailyLimit() {
        // Uses the same yyyy-MM-dd form as the stored date, so the stored count of 9 counts as
        // today's.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        mContext.getSharedPreferences("diagonsistimes", 0).edit()
            .putString("remotedata", today).putInt("remotetiems", 9).commit();

        receive();
        Intent started = shadowOf(mContext).getNextStartedService();
        assertEquals(RemoteStartService.class.getName(), started.getComponent().getClassName());
        assertEquals("2468", started.getStringExtra("verify_code"));
        assertEquals(1, started.getIntExtra("start_type", 0));

        PhoneInfoUtils.setTermsStatus(false);
        // A count of 10 is the limit, so the same broadcast must now start no service.
        mContext.getSharedPreferences("diagonsistimes", 0).edit().putInt("remotetiems", 10).commit();
        receive();
        assertNull(shadowOf(mContext).getNextStartedService());
    }

    private void receive() {
        Intent intent = new Intent("com.hihonor.detectrepair.REMOTE_DIAGNOSIS_START")
            .putExtra("start_type", 1).putExtra("verify_code", "2468");
        new RemoteDiagnosisBroadcastReceiver().onReceive(mContext, intent);
    }
}
