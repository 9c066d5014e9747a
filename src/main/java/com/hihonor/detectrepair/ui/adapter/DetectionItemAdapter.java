package com.hihonor.detectrepair.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.records.DetectionRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测项列表适配器: the rows of one type of detection items (automatic or manual), each with
 * its title (string "detect_item_" + item name, else the name) and the status of its result.
 */
public class DetectionItemAdapter extends BaseAdapter {
    private static final String TITLE_PREFIX = "detect_item_";

    private final Context mContext;

    private final String mType;

    private final List<DetectionRecord> mRecords = new ArrayList<>();

    /**
     * Constructor
     *
     * @param context context
     * @param type the type of the items shown, DetectionRecord.TYPE_AUTO or TYPE_MANUAL
     */
    public DetectionItemAdapter(Context context, String type) {
        mContext = context;
        mType = type;
    }

    /**
     * Show the records of this adapter's type.
     *
     * @param records the records of all items
     */
    public void setRecords(List<DetectionRecord> records) {
        mRecords.clear();
        if (records != null) {
            for (DetectionRecord record : records) {
                if (TextUtils.equals(mType, record.getType())) {
                    mRecords.add(record);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The records shown.
     *
     * @return the records
     */
    public List<DetectionRecord> getRecords() {
        return mRecords;
    }

    /**
     * Set the status of the row of an item.
     *
     * @param name the item name
     * @param status the status, a ResultRecord status
     * @return whether a row of that item is shown
     */
    public boolean updateStatus(String name, int status) {
        for (DetectionRecord record : mRecords) {
            if (TextUtils.equals(name, record.getName())) {
                record.setStatus(status);
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return mRecords.size();
    }

    @Override
    public DetectionRecord getItem(int position) {
        return mRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.detection_item, parent, false);
        }
        DetectionRecord record = getItem(position);
        ((TextView) view.findViewById(R.id.item_title)).setText(getTitle(mContext, record.getName()));
        ((TextView) view.findViewById(R.id.item_status)).setText(getStatusText(record.getStatus()));
        return view;
    }

    /**
     * The title of an item: string "detect_item_" + item name, else the name.
     *
     * @param context context
     * @param name the item name
     * @return the title
     */
    static String getTitle(Context context, String name) {
        String title = CommonUtils.getResString(context, TITLE_PREFIX + name);
        return TextUtils.isEmpty(title) ? name : title;
    }

    private int getStatusText(int status) {
        switch (status) {
            case ResultRecord.STAT_UNDETECT:
                return R.string.detect_state_undetected;
            case ResultRecord.STAT_DETECTING:
                return R.string.detect_state_detecting;
            case ResultRecord.STAT_SUCCEED:
                return R.string.detect_state_normal;
            case ResultRecord.STAT_FAILED:
                return R.string.detect_state_abnormal;
            case ResultRecord.STAT_UNCOMPLETED:
                return R.string.detect_state_uncompleted;
            case ResultRecord.STAT_UNSUPPORT:
                return R.string.detect_state_unsupported;
            default:
                return R.string.detect_state_waiting;
        }
    }
}
