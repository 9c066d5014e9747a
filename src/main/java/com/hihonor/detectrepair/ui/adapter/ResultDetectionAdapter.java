/*
 * Shows a quick detection report in a RecyclerView where every row uses one layout. Position 0 is
 * a summary with the fault count and its repair and re-check buttons, positions 1 to the record
 * count show one detected item each, and the last position is a feedback row. onBindViewHolder
 * picks the row kind with getItemViewType and first hides the icon and both buttons, so each bind
 * method shows only what its row needs. Clicks go to three listeners set by the caller, and a
 * click whose listener is unset does nothing. The lists and the map are kept as passed, so a
 * caller that changes them calls updateAdapterView.
 */
package com.hihonor.detectrepair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.records.DetectionRecord;
import com.hihonor.detectrepair.ui.fragment.DetectionResultFragment;

import java.util.List;
import java.util.Map;

/**
 * The quick detection result list: a summary row (number of faults, repair, re-check), one row per
 * detected item with its icon and status, then the solved / unsolved feedback row.
 */
public class ResultDetectionAdapter extends RecyclerView.Adapter<ResultDetectionAdapter.RowHolder> {
    private static final int TYPE_SUMMARY = 0;

    private static final int TYPE_RECORD = 1;

    private static final int TYPE_FOOTER = 2;

    private final Context mContext;

    /**
     * The items shown in rows 1 to size; row i shows record i - 1.
     */
    private final List<DetectionRecord> mRecords;

    /**
     * Only its size and emptiness are read, for the fault count and for whether the repair button
     * appears.
     */
    private final List<SelfDetectResult> mResults;

    /**
     * Keyed by item name; a record with no entry shows no icon.
     */
    private final Map<String, DetectionResultFragment.DetectionResultItem> mIconMap;

    /**
     * When true, the summary row has no re-check button.
     */
    private final boolean mIsFromPhoneAssistant;

    private OnItemRepairClickListener mOnItemRepairClickListener;

    private OnSkipReCheckClickListener mOnSkipReCheckClickListener;

    private MyClickEvent mMyClickEvent;

    /**
     * Click of "repair" on the summary row.
     */
    public interface OnItemRepairClickListener {
        /**
         * show the faults and their fixes
         */
        void onRepairClick();
    }

    /**
     * Click of "re-check".
     */
    public interface OnSkipReCheckClickListener {
        /**
         * detect again
         */
        void onReCheckClick();
    }

    /**
     * Clicks of the feedback.
     */
    public interface MyClickEvent {
        /**
         * the problem is solved
         *
         * @param titleTv the title of the feedback row
         */
        void clickResolveItem(TextView titleTv);

        /**
         * the problem is not solved
         *
         * @param titleTv the title of the feedback row
         */
        void clickUnResolveItem(TextView titleTv);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param records the detected items
     * @param results the faults found
     * @param iconMap item name to icon
     * @param isFromPhoneAssistant whether the report comes from the phone assistant
     */
    public ResultDetectionAdapter(Context context, List<DetectionRecord> records, List<SelfDetectResult> results,
            Map<String, DetectionResultFragment.DetectionResultItem> iconMap, boolean isFromPhoneAssistant) {
        mContext = context;
        mRecords = records;
        mResults = results;
        mIconMap = iconMap;
        mIsFromPhoneAssistant = isFromPhoneAssistant;
    }

    public void setOnItemRepairClickListener(OnItemRepairClickListener listener) {
        mOnItemRepairClickListener = listener;
    }

    public void setOnSkipReCheckClickListener(OnSkipReCheckClickListener listener) {
        mOnSkipReCheckClickListener = listener;
    }

    public void setMyClickEvent(MyClickEvent myClickEvent) {
        mMyClickEvent = myClickEvent;
    }

    /**
     * Rebind the rows, e.g. after a configuration change.
     */
    public void updateAdapterView() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One summary row and one feedback row around the records: with 3 records there are 5
        // rows, the summary at 0, records at 1 to 3 and the feedback at 4.
        return mRecords.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_SUMMARY;
        }
        // With 3 records, position 3 is still a record and position 4 is the footer.
        return position <= mRecords.size() ? TYPE_RECORD : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(mContext).inflate(R.layout.result_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        // Holders are reused across row kinds, so whatever a previous row showed is hidden before
        // the bind method shows its own views.
        holder.mIcon.setVisibility(View.GONE);
        holder.mButton1.setVisibility(View.GONE);
        holder.mButton2.setVisibility(View.GONE);
        int type = getItemViewType(position);
        if (type == TYPE_SUMMARY) {
            bindSummary(holder);
        } else if (type == TYPE_RECORD) {
            // Minus one because the summary takes position 0.
            bindRecord(holder, mRecords.get(position - 1));
        } else {
            bindFooter(holder);
        }
    }

    private void bindSummary(RowHolder holder) {
        holder.mTitle.setText(mContext.getString(R.string.result_fault_count, mResults.size()));
        // Cleared because the holder may last have shown a record's status text.
        holder.mText.setText("");
        // The repair button appears only when at least one fault was found.
        if (!mResults.isEmpty()) {
            showButton(holder.mButton1, R.string.result_repair, v -> {
                if (mOnItemRepairClickListener != null) {
                    mOnItemRepairClickListener.onRepairClick();
                }
            });
        }
        if (!mIsFromPhoneAssistant) {
            showButton(holder.mButton2, R.string.result_recheck, v -> {
                if (mOnSkipReCheckClickListener != null) {
                    mOnSkipReCheckClickListener.onReCheckClick();
                }
            });
        }
    }

    private void bindRecord(RowHolder holder, DetectionRecord record) {
        // Looked up on each bind, so the icon follows the map's current content.
        DetectionResultFragment.DetectionResultItem iconItem = mIconMap.get(record.getName());
        if (iconItem != null) {
            holder.mIcon.setVisibility(View.VISIBLE);
            holder.mIcon.setImageResource(iconItem.getmDrawableRes());
        }
        // Same title rule as the detection item list: the "detect_item_" string of the name, else
        // the name itself.
        holder.mTitle.setText(DetectionItemAdapter.getTitle(mContext, record.getName()));
        holder.mText.setText(getStatusText(record.getStatus()));
    }

    private void bindFooter(RowHolder holder) {
        holder.mTitle.setText(R.string.result_solved_question);
        holder.mText.setText("");
        // The title view is handed to the listener so it can act on the feedback row's text.
        showButton(holder.mButton1, R.string.result_solved, v -> {
            if (mMyClickEvent != null) {
                mMyClickEvent.clickResolveItem(holder.mTitle);
            }
        });
        showButton(holder.mButton2, R.string.result_unsolved, v -> {
            if (mMyClickEvent != null) {
                mMyClickEvent.clickUnResolveItem(holder.mTitle);
            }
        });
    }

    /**
     * Unlike DetectionItemAdapter, the detecting and waiting states fall to the default here, so
     * any state without a final result reads as undetected.
     */
    private static int getStatusText(int status) {
        switch (status) {
            case ResultRecord.STAT_SUCCEED:
                return R.string.detect_state_normal;
            case ResultRecord.STAT_FAILED:
                return R.string.detect_state_abnormal;
            case ResultRecord.STAT_UNCOMPLETED:
                return R.string.detect_state_uncompleted;
            case ResultRecord.STAT_UNSUPPORT:
                return R.string.detect_state_unsupported;
            default:
                return R.string.detect_state_undetected;
        }
    }

    /**
     * Also used by ResultRecycleAdapter; the button is only shown here, and both adapters hide it
     * again at the start of each bind.
     */
    static void showButton(Button button, int textRes, View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(textRes);
        button.setOnClickListener(listener);
    }

    /**
     * Views of a row.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView mIcon;

        final TextView mTitle;

        final TextView mText;

        final Button mButton1;

        final Button mButton2;

        /**
         * The views are found once per inflated row and kept for every later bind of the holder.
         */
        RowHolder(View view) {
            super(view);
            mIcon = view.findViewById(R.id.row_icon);
            mTitle = view.findViewById(R.id.row_title);
            mText = view.findViewById(R.id.row_text);
            mButton1 = view.findViewById(R.id.row_button1);
            mButton2 = view.findViewById(R.id.row_button2);
        }
    }
}
