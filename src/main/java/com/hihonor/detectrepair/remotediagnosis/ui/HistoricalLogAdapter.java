/*
 * Shows the history of log records as a sectioned RecyclerView list. The constructor regroups the
 * incoming records into a pending section and a success section, each led by a header row of type
 * 1, and keeps the result as the single list that every position lookup reads. getItemType reports
 * each row's type, onCreateViewHolder inflates a header or an item layout for that type, and
 * onBindViewHolder fills the row. Item rows show the file name plus a localized date and a size
 * reformatted to a display unit. Pending rows also get a feedback button that hands their record
 * to the MyClickEvent set by the host.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.detectrepair.remotediagnosis.been.HistoricalLogInfo;
import com.hihonor.uikit.hwsubheader.widget.HwSubHeader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 远程诊断历史反馈日志适配器
 */

public class HistoricalLogAdapter extends HwSubHeader.SubHeaderRecyclerAdapter {
    /**
     * Initial capacity only; the lists grow past it as needed.
     */
    private static final int LIST_SIZE = 10;

    /**
     * Multiplier per unit step used in toByteString: 1000 on SDK levels above O_MR1, 1024 on O_MR1
     * and below.
     */
    private static final int BYTE_NUM_VERSION_HIGH = 1000;
    private static final int BYTE_NUM_VERSION_LOW = 1024;
    /**
     * Divides out the factor of 100 that getLocalSize adds when it strips the dot from a number
     * with two decimals.
     */
    private static final int BYTE_SWITCH_RATIO = 100;
    /**
     * Offset from the dot that covers the dot plus two decimal digits, so indexOf('.') + 3 is
     * where the unit begins.
     */
    private static final int NUM_END_INDEX = 3;
    private static final String STRING_SPACE = " ";
    private static final String DATA_FORMAT_TYPE = "yy/MM/dd HH:mm";
    private static final String FEEDBACK_FAIL = "fail";
    private static final String FEEDBACK_SUCCESS = "success";
    private static final String FEEDBACK_PENDING = "pending";
    /**
     * Returned by getItemType for positions outside the list; onCreateViewHolder handles neither
     * this value nor any type other than 0 and 1.
     */
    private static final int ITEM_TYPE_ERROR = -1;

    private static final String TAG = "HistoricalLogAdapter";
    private Context mContext;

    private List<HistoricalLogInfo> mHistoricalLogInfoLists;

    /**
     * Records whose state is neither pending nor success, such as fail, are dropped here, and
     * within each section the input order is kept.
     */
    HistoricalLogAdapter(Context context, List<HistoricalLogInfo> logInfoLists) {
        mContext = context;
        // 类型1表示分组标题
        HistoricalLogInfo headerInfoSuccess = new HistoricalLogInfo(1,
                FEEDBACK_SUCCESS);
        HistoricalLogInfo headerInfoPending = new HistoricalLogInfo(1,
                FEEDBACK_PENDING);
        //区分待反馈和反馈状态分组的集合
        List<HistoricalLogInfo> infosSuccess = new ArrayList<>(LIST_SIZE);
        List<HistoricalLogInfo> infosPending = new ArrayList<>(LIST_SIZE);

        infosSuccess.add(headerInfoSuccess);
        infosPending.add(headerInfoPending);

        // getState() has equals called on it for each record, so every record needs a non-null
        // state.
        for (HistoricalLogInfo info : logInfoLists) {
            if (info.getState().equals(FEEDBACK_PENDING)) {
                infosPending.add(info);
            }
            if (info.getState().equals(FEEDBACK_SUCCESS)) {
                infosSuccess.add(info);
            }
        }
        mHistoricalLogInfoLists = new ArrayList<>(LIST_SIZE);
        // A size of 1 means the section holds only its header, so an empty section is left out
        // entirely; the pending section comes first. With two pending records and no success
        // records the list is header, pending, pending.
        if (infosPending.size() > 1) {
            mHistoricalLogInfoLists.addAll(infosPending);
        }
        if (infosSuccess.size() > 1) {
            mHistoricalLogInfoLists.addAll(infosSuccess);
        }
    }

    @Override
    public int getItemType(int position) {
        // Positions outside the list would otherwise throw from get.
        if (position < 0 || position >= mHistoricalLogInfoLists.size()) {
            return ITEM_TYPE_ERROR;
        }
        return mHistoricalLogInfoLists.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder ,viewType = " + viewType);
        // 类型1为分组标题，类型0为日志条目
        if (viewType == 1) {
            View headerView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.his_subheader_header, parent, false);
            Log.i(TAG, "onCreateViewHolder header");
            return new HeaderViewHolder(headerView);
        } else if (viewType == 0) {
            Log.i(TAG, "onCreateViewHolder item");
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.historical_log_list_item, parent, false);
            return new ItemViewHolder(itemView);
        }
        // Any other view type yields no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder ，the position = " + position);
        // The holder's class, fixed by the view type in onCreateViewHolder, selects which binder
        // fills the row; both binders read the same record from the grouped list.
        HistoricalLogInfo logInfo = mHistoricalLogInfoLists.get(position);
        if (holder instanceof HeaderViewHolder) {
            Log.i(TAG, "onBindViewHolder for header");
            bindHeaderView((HeaderViewHolder) holder, logInfo);
        }
        if (holder instanceof ItemViewHolder) {
            Log.i(TAG, "onBindViewHolder for item");
            bindItemView((ItemViewHolder) holder, logInfo, position);
        }
    }

    private void bindHeaderView(HeaderViewHolder holder, HistoricalLogInfo headerInfo) {
        int state;
        // The state string is first mapped to 1 for success, 0 for pending and -1 otherwise, and
        // that number picks the section title; an unknown state leaves the title empty but still
        // shows the header.
        switch (headerInfo.getState()) {
            case FEEDBACK_SUCCESS:
                state = 1;
                break;
            case FEEDBACK_PENDING:
                state = 0;
                break;
            default:
                state = -1;
                break;
        }
        String mTxtState = "";
        switch (state) {
            case 0:
                mTxtState = mContext.getResources().getString(R.string.rd_state_feedback_log_pending);
                break;
            case 1:
                mTxtState = mContext.getResources().getString(R.string.rd_state_feedback_log_succeed);
                break;
            default:
                break;
        }
        holder.logStat.setText(mTxtState);
        holder.logStat.setVisibility(View.VISIBLE);
        holder.itemView.setVisibility(View.VISIBLE);
    }

    /**
     * Date and size are joined by one space on the row's second line; either part can be empty
     * when its source is empty or the date fails to parse.
     */
    private void bindItemView(ItemViewHolder holder, HistoricalLogInfo itemInfo, int pos) {
        holder.logName.setText(itemInfo.getFileName());
        StringBuilder timeAndSize =
                new StringBuilder().append(getLocalDate(itemInfo.getDate())).append(STRING_SPACE)
                        .append(getLocalSize(itemInfo.getSize()));
        holder.logDateSize.setText(timeAndSize);
        //显示一键反馈按钮
        if (itemInfo.getState().equals(FEEDBACK_PENDING)) {
            holder.spaceArea.setVisibility(View.GONE);
            holder.buttonArea.setVisibility(View.VISIBLE);
            holder.feedbackBn.setVisibility(View.VISIBLE);
            // The listener looks up the record at the position captured when the row was bound and
            // passes it to mMyClickEvent, so setMyClickEvent must be called before any button is
            // pressed.
            holder.feedbackBn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMyClickEvent.onFeedBackPressed(mHistoricalLogInfoLists.get(pos));
                }
            });
            //反馈成功后设置显示
        } else {
            // Rows that are not pending drop the button area from the layout but keep the spacer
            // invisible, so the spacer still takes up room.
            holder.buttonArea.setVisibility(View.GONE);
            holder.spaceArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 数组元素的个数，里面包括一个header和n个item
     *
     * @return 返回一个int数，表示数组个数
     */
    @Override
    public int getItemCount() {
        return mHistoricalLogInfoLists.size();
    }

    /**
     * 获取本地化格式的日期时间
     *
     * @param timeStamp 日期字符串，格式为 yy/MM/dd HH:mm
     * @return 返回本地化格式的日期时间
     */
    private String getLocalDate(String timeStamp) {
        // Parses the stored text with the yy/MM/dd HH:mm pattern in the default locale and
        // reformats it as a long date with a short time for that locale. Empty input, or text that
        // fails to parse, yields an empty string, and the parse error is only logged.
        String tagDate = "";
        if (!TextUtils.isEmpty(timeStamp)) {
            DateFormat df = DateFormat.getDateTimeInstance(
                    DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
            String dataFormat = DATA_FORMAT_TYPE;
            try {
                Date tagDateItem =
                        new SimpleDateFormat(dataFormat).parse(timeStamp);
                tagDate = df.format(tagDateItem);
                Log.i(TAG, "tagDate : " + tagDate);
            } catch (ParseException e) {
                Log.e(TAG, "parse error !");
            }
        }
        return tagDate;
    }

    /**
     * 获取正确的显示单位的文件大小
     *
     * @param size 带单位的文件大小字符串
     * @return 文件最终的大小
     */
    private String getLocalSize(String size) {
        String num = "";
        String unit = "";
        if (!TextUtils.isEmpty(size)) {
            // Keeps the number up to two digits after the first dot and treats the rest as the
            // unit, so "12.34MB" gives num "12.34" and unit "MB". Input without a dot, or without
            // two decimals, is returned unchanged.
            if (size.contains(".") && size.length() >= size.indexOf(".") + NUM_END_INDEX
                    && Character.isDigit(size.charAt(size.indexOf('.') + NUM_END_INDEX - 1))) {
                num = size.substring(0, size.indexOf('.') + NUM_END_INDEX);
                unit = size.substring(size.indexOf('.') + NUM_END_INDEX);
            } else {
                //如果不带小数点，直接返回；如果带一位小数点，直接返回；
                return size;
            }
        } else {
            // 空的大小直接返回
            return size;
        }

        // Dropping the dot multiplies the number by 100: "12.34MB" gives 1234, and with a base of
        // 1000 toByteString returns 1234 × 1000 × 1000 / 100 = 12340000 bytes, which Formatter
        // then writes out in a unit of its own choosing.
        Long longNum = Long.valueOf(num.replace(".", ""));
        long resultSize = toByteString(longNum, unit);

        String sizeString = Formatter.formatFileSize(mContext, resultSize);
        Log.i(TAG, "num : " + size + " size : " + num + " unit : " + unit + " sizeString : " + sizeString);

        return sizeString;
    }

    /**
     * Scales the value by the first letter of the unit, using the SDK-dependent base: G applies it
     * three times, M twice, K once, and anything else not at all. It then divides by 100 to undo
     * the dot removal, so "1.50KB" with base 1024 gives 150 × 1024 / 100 = 1536 bytes.
     */
    private long toByteString(Long size, String unit) {
        long resultSize;
        int baseByte = Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 ? BYTE_NUM_VERSION_LOW : BYTE_NUM_VERSION_HIGH;
        Log.i(TAG, "baseByte : " + baseByte);

        if (unit.startsWith("G")) {
            resultSize = size * baseByte * baseByte * baseByte;
        } else if (unit.startsWith( "M")) {
            resultSize = size * baseByte * baseByte;
        } else if (unit.startsWith("K")) {
            resultSize = size * baseByte;
        } else {
            resultSize = size;
        }

        Log.i(TAG, "resultSize : " + resultSize);

        return resultSize / BYTE_SWITCH_RATIO;
    }

    @Override
    public View getHeaderViewAsPos(int i, Context context) {
        // Returns no header view for any position; header rows are built through
        // onCreateViewHolder like the other rows.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions themselves.
        return position;
    }

    /**
     * Holds the title view of a section header row.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView logStat;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            logStat = itemView.findViewById(R.id.log_state);
        }
    }

    /**
     * Caches the views of one log row so that binding does not search the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout cardView;
        private TextView logName;
        private TextView logDateSize;
        private TextView feedbackBn;
        private LinearLayout buttonArea;
        private LinearLayout spaceArea;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.item_card);
            logName = itemView.findViewById(R.id.log_file_name);
            logDateSize = itemView.findViewById(R.id.dateAndsize);
            buttonArea = itemView.findViewById(R.id.bt_area);
            feedbackBn = itemView.findViewById(R.id.feedback_click);
            spaceArea = itemView.findViewById(R.id.space_area);
        }
    }

    /**
     * Callback for the feedback button; it stays null until setMyClickEvent is called.
     */
    private MyClickEvent mMyClickEvent;

    void setMyClickEvent(MyClickEvent clickEvent) {
        mMyClickEvent = clickEvent;
    }

    /**
     * Implemented by the host to start feedback for the record whose button was pressed.
     */
    public interface MyClickEvent {
        void onFeedBackPressed(HistoricalLogInfo log);
    }
}
