package com.hihonor.detectrepair.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hihonor.detectrepair.R;

import java.util.List;

/**
 * The service WLANs found by a scan, one row with its name each.
 */
public class AvailableWlanAdapter extends BaseAdapter {
    private final Context mContext;

    private final List<ScanResult> mScanResults;

    /**
     * Constructor
     *
     * @param context context
     * @param scanResults the shown scan results; refilled in place by the caller
     */
    public AvailableWlanAdapter(Context context, List<ScanResult> scanResults) {
        mContext = context;
        mScanResults = scanResults;
    }

    @Override
    public int getCount() {
        return mScanResults.size();
    }

    @Override
    public ScanResult getItem(int position) {
        return mScanResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.available_wlan_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.wlan_name)).setText(getItem(position).SSID);
        return view;
    }
}
