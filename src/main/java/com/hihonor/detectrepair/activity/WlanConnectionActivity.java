package com.hihonor.detectrepair.activity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.utils.LockDetection;

/**
 * Connects to the service WLAN chosen on the list of available WLANs (extra "wlan_name", a
 * ScanResult); the password field shows when the OS supports it.
 */
public class WlanConnectionActivity extends LockDetectionBaseActivity {
    private static final String TAG = "WlanConnectionActivity";

    private static final String EXTRA_WLAN = "wlan_name";

    private ScanResult mScanResult;

    private EditText mPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlan_connection);
        mScanResult = getIntent().getParcelableExtra(EXTRA_WLAN);
        if (mScanResult == null) {
            Log.e(TAG, "no wlan to connect");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.wlan_name)).setText(mScanResult.SSID);
        mPasswordText = findViewById(R.id.wlan_password);
        mPasswordText.setVisibility(LockDetection.isSupportShowPasswordEditText() ? View.VISIBLE : View.GONE);
        Button connectButton = findViewById(R.id.wlan_connect);
        connectButton.setOnClickListener(v -> connect());
        initActionBar();
    }

    private void connect() {
        WifiManager wifiManager = Utils.safeTypeConvert(getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE), WifiManager.class).orElse(null);
        if (wifiManager == null) {
            Log.e(TAG, "no wifi manager");
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + mScanResult.SSID + "\"";
        String password = mPasswordText.getVisibility() == View.VISIBLE ? mPasswordText.getText().toString() : "";
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        boolean isEnabled = networkId != -1 && wifiManager.enableNetwork(networkId, true);
        Log.i(TAG, "connect service wlan: " + isEnabled);
        if (isEnabled) {
            finish();
        }
    }
}
