package com.hihonor.detectrepair.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.utils.LockDetection;
import com.hihonor.detectrepair.commonlibrary.utils.ThreadPoolManager;
import com.hihonor.detectrepair.remotediagnosis.ui.WirelessTestActivity;

import java.util.ArrayList;

/**
 * Connects to the service WLAN chosen on the list of available WLANs (extra "wlan_name", a
 * ScanResult); the password field shows when the OS supports it. Once connected, the lock
 * detection config is fetched from the server, and the wireless detection runs the items it
 * configures for this product and region.
 */
public class WlanConnectionActivity extends LockDetectionBaseActivity {
    private static final String TAG = "WlanConnectionActivity";

    private static final String EXTRA_WLAN = "wlan_name";

    private static final String EXTRA_FIELD_DIAGNOSE = "field_diagnose";

    private static final String EXTRA_START_TIME = "ddt_test_start_time";

    private static final String PASSWORD_KEY_MANAGEMENT = "PSK";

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
        boolean isPasswordShown = mPasswordText.getVisibility() == View.VISIBLE;
        String password = isPasswordShown ? mPasswordText.getText().toString() : "";
        // A WPA (pre-shared key) network asks for its password instead of being added as open.
        if (TextUtils.isEmpty(password) && isPasswordShown && mScanResult.capabilities != null
                && mScanResult.capabilities.contains(PASSWORD_KEY_MANAGEMENT)) {
            mPasswordText.setError(getString(R.string.wlan_password_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        boolean isEnabled = networkId != -1 && wifiManager.enableNetwork(networkId, true);
        Log.i(TAG, "connect service wlan: " + isEnabled);
        if (isEnabled) {
            ThreadPoolManager.getInstance().execute(() -> LockDetection.getInstance()
                    .getLockDetectionConfigToRenew(getApplicationContext(), this::startConfiguredDetection));
        }
    }

    /**
     * Runs on a worker thread once the server answered: unpacks a renewed config, reads the config
     * kept last and, when it supports this product and region, starts the wireless detection of
     * its items; otherwise tells the user. The page ends either way.
     */
    private void startConfiguredDetection(boolean isRenewed) {
        if (isRenewed) {
            LockDetection.getInstance().decompressFile();
        }
        Intent[] detection = new Intent[1];
        LockDetection.getInstance().parseLockDetectionConfig((version, products, scenes, items) -> {
            if (LockDetection.getInstance().isProductAndRegionSupport(products)) {
                detection[0] = new Intent(this, WirelessTestActivity.class)
                        .putExtra(LockDetection.KEY_CONGIG_VERSION, version)
                        .putStringArrayListExtra(LockDetection.KEY_CONGIG_DETECT_ITEMS, new ArrayList<>(items))
                        .putExtra(EXTRA_FIELD_DIAGNOSE, items.toArray(new String[0]))
                        .putExtra(EXTRA_START_TIME, System.currentTimeMillis());
            }
        });
        runOnUiThread(() -> {
            if (detection[0] == null) {
                Toast.makeText(this, R.string.lock_detection_not_support, Toast.LENGTH_LONG).show();
            } else {
                startActivity(detection[0]);
            }
            finish();
        });
    }
}
