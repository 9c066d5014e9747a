/*
 * Acts as a pass-through screen. On creation it fires a view intent for the phone service URI and
 * then finishes at once, so it never shows UI of its own.
 */
package com.hihonor.detectrepair.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * 跳转到手机服务页面
 */
public class JumpActivity extends Activity {
    private static final String TAG = "JumpActivity";
    private static final String URI = "honorphoneservice://externalapp/service";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        jumpPhoneService();
        finish();
    }

    private void jumpPhoneService() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(URI);
            intent.setData(uri);
            // If no installed app handles the URI scheme, the error is only logged, and the
            // activity still closes through the finish call in onCreate.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity error");
        }
    }
}
