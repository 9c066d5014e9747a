package com.hihonor.detectrepair.remotediagnosis;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.detectrepair.MmiTestManager;
import com.hihonor.detectrepair.commonlibrary.utils.TpLcdSnParser;

/**
 * Tells another app the serial number of this phone's screen (touch panel and LCD), read from the
 * display service as the wireless test reads it.
 */
public class PhoneSnService extends Service {
    private final IPhoneSn.Stub mBinder = new IPhoneSn.Stub() {
        @Override
        public String getRemoteTpLcdSn() {
            return new TpLcdSnParser().parseTpLcdSn(PhoneSnService.this, MmiTestManager.displayGetInfo(0));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
