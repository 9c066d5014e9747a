/*
 * Shows nearby Wi-Fi scan results whose SSID is one of two fixed service names, with a switch that
 * turns WLAN on or off. onCreate builds the list with a header row, registers a scan-results
 * receiver and starts a scan. Each SCAN_RESULTS_AVAILABLE broadcast that arrives while the switch
 * is open runs notifyDataChanged, which refills mContentLists and hides the progress bar. Tapping
 * a row passes the chosen ScanResult to WlanConnectionActivity and closes this screen. mIsWlanOpen
 * is shared by onCreate, the switch handler and the receiver, and the receiver is unregistered in
 * onDestroy.
 */
package com.hihonor.detectrepair.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.hihonor.detectrepair.Manifest;
import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.utils.HiLogUtil;
import com.hihonor.detectrepair.commonlibrary.utils.LockDetection;
import com.hihonor.detectrepair.ui.adapter.AvailableWlanAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WLAN available list
 */
public class AvailableWlanActivity extends LockDetectionBaseActivity
        implements View.OnClickListener {
    private static final int INIT_LIST_SIZE = 10;
    private static final int INIT_AVAILABLE_WLAN_LIST_SIZE = 4;
    private static final String TAG = "AvailableWlanctivity";
    /**
     * Matching uses List.contains, so only exact, case-sensitive SSID matches are shown; every
     * other network is dropped.
     */
    private static final ArrayList<String> SERVICE_SSID =
            new ArrayList<>(
                    Arrays.asList(
                            "HonorService",
                            "Honor-Service"
                    )
            );
    /**
     * Holds the filtered results: it is given to the adapter, cleared and refilled by
     * notifyDataChanged, cleared when the switch closes, and read by onItemClick.
     */
    private List<ScanResult> mContentLists = new ArrayList<>(INIT_AVAILABLE_WLAN_LIST_SIZE);
    /**
     * Mirrors the switch; while false, the receiver discards scan results.
     */
    private boolean mIsWlanOpen = false;
    private AvailableWlanAdapter mAdapter;
    private ImageView mImageView;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private BroadcastReceiver mBroadcastReceiver;
    private WifiManager mWifiMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_wlan);
        // Null when the system service is not a WifiManager; every use below checks for null
        // first.
        mWifiMgr =
                Utils.safeTypeConvert(getSystemService(Context.WIFI_SERVICE), WifiManager.class)
                        .orElse(null);
        initView();
        LockDetection.removeNetWork(this);
        mListView.setOnItemClickListener(new AvailableWlanActivity.ClickListener());
        mImageView.setOnClickListener(this);
        // The receiver is registered whether or not Wi-Fi is on; results that arrive while the
        // switch is closed are discarded.
        getWlanList();
        // If Wi-Fi is already enabled, the screen starts in the open state and a second scan is
        // requested after the one in getWlanList.
        if (mWifiMgr != null && mWifiMgr.isWifiEnabled()) {
            mIsWlanOpen = true;
            LockDetection.setIsWlanEnabled(true);
            mListView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(R.drawable.btn_switch_on);
            mWifiMgr.startScan();
        } else {
            LockDetection.setIsWlanEnabled(false);
            mImageView.setImageResource(R.drawable.btn_switch_off);
            mListView.setVisibility(View.GONE);
            mImageView.setOnClickListener(this);
        }
        initActionBar();
    }

    private void initView() {
        mImageView = findViewById(R.id.switch_btn);
        mListView = findViewById(R.id.available_wlan_list);
        // buildListView relies on mListView already being found, hence this order.
        buildListView();
        mProgressBar = findViewById(R.id.progress_bar_base);
    }

    private void buildListView() {
        mAdapter = new AvailableWlanAdapter(getApplicationContext(), mContentLists);
        View headerView = LayoutInflater.from(this)
                .inflate(R.layout.available_wlan_item_content_header, null);
        // The header is added before setAdapter and takes position 0, which shifts every data row
        // down by one.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);
    }

    private class ClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row positions map to list index position - 1. Example: with 2 results, positions 1
            // and 2 give indexes 0 and 1, while position 3 is rejected because 2 < 3, and the
            // header at 0 is ignored.
            if (position <= 0 || mContentLists.size() < position) {
                return;
            }
            Intent intent = new Intent(AvailableWlanActivity.this, WlanConnectionActivity.class);
            intent.putExtra("wlan_name", mContentLists.get(Math.max(position - 1, 0)));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not get Available Wlan Activity");
            }
            // The screen closes even when starting the next activity failed.
            finish();
        }
    }

    // 获取附近的wlan列表
    private void getWlanList() {
        if (mWifiMgr != null) {
            // 获取当前周边无线热点
            mWifiMgr.startScan();
        }
        // 注册wlan获取监听广播
        // 创建IntentFilter对象
        if (mBroadcastReceiver == null) {
            // An existing receiver is reused rather than replaced.
            mBroadcastReceiver = new AvailableWlanBroadcastReceiver();
        }
        IntentFilter intent = new IntentFilter();
        intent.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Passing a permission means only broadcasters holding ACTIVITY_ACCESS can deliver to this
        // receiver.
        registerReceiver(mBroadcastReceiver, intent,
                Manifest.permission.ACTIVITY_ACCESS, null);
    }

    private class AvailableWlanBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.i(TAG, "onReceive");
                String action = intent.getAction();
                // 当接收到获取wlan的广播时
                if (!WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                    Log.e(TAG, "action error");
                    return;
                }
                // Ignoring results while closed keeps the list that onClick emptied from being
                // refilled.
                if (!mIsWlanOpen) {
                    return;
                }
                notifyDataChanged();
            } catch (BadParcelableException e) {
                Log.e(TAG, "The BadParcelable is illeagle");
            }
        }
    }

    private void notifyDataChanged() {
        // 获取所有的wlan
        List<ScanResult> list = new ArrayList<>(INIT_LIST_SIZE);
        if (mWifiMgr != null) {
            list = mWifiMgr.getScanResults();
        }

        // The list is cleared even when mWifiMgr is null, so the screen then shows no rows and the
        // progress bar still hides.
        mContentLists.clear();
        for (ScanResult scanResult : list) {
            // 特定wlan名则显示
            if (SERVICE_SSID.contains(scanResult.SSID)) {
                Log.i(TAG, "get network");
                mContentLists.add(scanResult);
            }
        }
        mAdapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.switch_btn) {
            return;
        }
        // Closing disables Wi-Fi, then hides and empties the list so no stale rows remain.
        if (mIsWlanOpen) {
            // 打开前状态是打开，则按钮转换成关闭状态
            Log.i(TAG, "close wlan switch");
            HiLogUtil.securityLog("关闭WLAN");
            mIsWlanOpen = false;
            mImageView.setImageResource(R.drawable.btn_switch_off);
            // 关闭wlan
            if (mWifiMgr != null) {
                mWifiMgr.setWifiEnabled(false);
            }
            mListView.setVisibility(View.GONE);
            mContentLists.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            // 打开前状态是关闭，则按钮转换成打开状态
            mIsWlanOpen = true;
            // Opening enables Wi-Fi and shows the progress bar; no scan is requested here, and the
            // bar stays until a scan-results broadcast reaches notifyDataChanged.
            Log.i(TAG, "open wlan switch");
            HiLogUtil.securityLog("开启WLAN");
            mImageView.setImageResource(R.drawable.btn_switch_on);
            // 开启wlan
            if (mWifiMgr != null) {
                mWifiMgr.setWifiEnabled(true);
            }
            // 显示附近热点
            mListView.setVisibility(View.VISIBLE);
            // 显示进度条
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // removeNetWork runs on every resume, not only in onCreate.
        LockDetection.removeNetWork(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered once and then nulled, so the guard prevents a second
        // unregister.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }
}
