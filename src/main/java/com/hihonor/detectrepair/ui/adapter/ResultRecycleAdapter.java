/*
 * Shows the fault rows of a result page in a RecyclerView, followed by one feedback row, all built
 * from the row layout and holder of ResultDetectionAdapter. The buttons of a row depend on its
 * item's type: customer repair rows offer repair and dial, setting and manual repair rows open
 * settings, auto repair rows offer optimization, and any other type offers advice. Repair progress
 * comes in through updateViewAfterOptimized and updatAutoFinished, which change item states or the
 * finished flag and rebind. The constructor also gathers every customer repair item into the
 * need-repair list of the first one. Clicks go to one MyClickEvent set by the caller and are
 * dropped while it is unset.
 */
package com.hihonor.detectrepair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.ui.adapter.ResultDetectionAdapter.RowHolder;
import com.hihonor.detectrepair.utils.FaultDesFormatUtils;
import com.hihonor.detectrepair.utils.JsonUtil;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fault list of a result page: one row per fault with its description, its advice and the
 * action of its handle type, then a feedback row (solved / unsolved, restart).
 */
public class ResultRecycleAdapter extends RecyclerView.Adapter<RowHolder> {
    /**
     * Handle type of faults repaired by the service; these are gathered onto the first such row.
     */
    private static final String CUSTOMER_REPAIR = "CustomerRepair";

    /**
     * Handle type of the faults that the optimize button sends on.
     */
    private static final String AUTO_REPAIR = "AutoRepair";

    /**
     * Item states written by updateViewAfterOptimized and read by bindAutoRepair; a null or other
     * state shows the plain optimize label.
     */
    private static final String STATE_OPTIMIZED = "optimized_yes";

    private static final String STATE_FAILED = "optimized_fail";

    private static final String STATE_UNSUPPORTED = "optimized_unsupport";

    private static final String KEY_RESULT = "result";

    /**
     * View types taken from CheckResultItem.getType; only these four values get their own buttons,
     * and every other value gets the view-advice button.
     */
    private static final int TYPE_CUSTOMER_REPAIR = 1;

    private static final int TYPE_OPTIMIZING_SETTING = 3;

    private static final int TYPE_AUTO_REPAIR = 4;

    private static final int TYPE_MANUAL_REPAIR = 5;

    /**
     * Marks only the view type of the feedback row; onBindViewHolder finds that row by its
     * position.
     */
    private static final int TYPE_FEEDBACK = -1;

    private final Context mContext;

    /**
     * Never null: a null list from the caller is replaced by an empty one, which leaves just the
     * feedback row.
     */
    private final List<CheckResultItem> mItems;

    /**
     * When true, customer repair rows have no dial button.
     */
    private final boolean mIsStartFromSupportService;

    /**
     * Chooses the second feedback button: restart when true, unsolved when false.
     */
    private boolean mCanRestart;

    /**
     * Once set by updatAutoFinished, auto repair buttons stay disabled.
     */
    private boolean mIsAutoFinished;

    private MyClickEvent mMyClickEvent;

    /**
     * Clicks of the rows.
     */
    public interface MyClickEvent {
        /**
         * repair by the service
         */
        void clickRepairItem();

        /**
         * optimize the auto repair faults
         *
         * @param resultList the faults to optimize
         */
        void clickOptimizeItem(List<SelfDetectResult> resultList);

        /**
         * open the settings page of a fault
         *
         * @param selfDetectResult the fault
         */
        void clickSettingItem(SelfDetectResult selfDetectResult);

        /**
         * view the advices of a fault
         *
         * @param selfDetectResult the fault
         */
        void clickViewSuggestion(SelfDetectResult selfDetectResult);

        /**
         * dial the service hotline
         *
         * @param selfDetectResult the fault
         */
        void clickToDial(SelfDetectResult selfDetectResult);

        /**
         * the problem is solved
         *
         * @param titleTv the title of the feedback row
         */
        void clickResolveItem(TextView titleTv);

        /**
         * the problem is not solved
         */
        void clickUnResolveItem();

        /**
         * detect again
         */
        void restartDetect();
    }

    /**
     * Constructor
     *
     * @param context context
     * @param items the fault rows
     * @param isShowHeader unused header flag
     * @param isStartFromSupportService whether the detection was started by the support service
     */
    public ResultRecycleAdapter(Context context, List<CheckResultItem> items, boolean isShowHeader,
            boolean isStartFromSupportService) {
        mContext = context;
        mItems = items == null ? new ArrayList<>() : items;
        mIsStartFromSupportService = isStartFromSupportService;
        // Each CustomerRepair item, the first one included, is added to the first one's
        // need-repair list: with items A, B, C where A and C are customer repair, A's list becomes
        // [A, C] and C's stays empty.
        CheckResultItem firstCustomerRepair = null;
        for (CheckResultItem item : mItems) {
            if (CUSTOMER_REPAIR.equals(item.getHandleType())) {
                if (firstCustomerRepair == null) {
                    firstCustomerRepair = item;
                }
                firstCustomerRepair.getNeedRepairFaults().add(item);
            }
        }
    }

    public void setCanRestart(boolean canRestart) {
        mCanRestart = canRestart;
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

    /**
     * Mark the faults of a finished repair with what the repair answered: optimized when it
     * succeeded, failed or unsupported otherwise.
     *
     * @param data the repair result
     */
    public void updateViewAfterOptimized(RemoteRepairData data) {
        if (data == null) {
            return;
        }
        // The repair result string is parsed as JSON, and its "result" value decides the new
        // state.
        String result = JsonUtil.parseJson(data.getRepairResultStr()).get(KEY_RESULT);
        // Success maps to optimized, failure to failed, and any other value, a missing one
        // included, to unsupported.
        String state = RepairResultToJsonUtil.RESULT_SUCC.equals(result) ? STATE_OPTIMIZED
                : RepairResultToJsonUtil.RESULT_FAIL.equals(result) ? STATE_FAILED : STATE_UNSUPPORTED;
        for (CheckResultItem item : mItems) {
            // An item matches when its repair id contains the repair's id, so one repair can mark
            // several items; items without a repair id are skipped.
            if (item.getRepairId() != null && item.getRepairId().contains(data.getRepairId())) {
                item.setState(state);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The auto repair task is finished.
     */
    public void updatAutoFinished() {
        mIsAutoFinished = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra position for the feedback row, so an empty list still shows it.
        return mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is its view type.
        return position < mItems.size() ? mItems.get(position).getType() : TYPE_FEEDBACK;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(mContext).inflate(R.layout.result_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        // Reset for a reused holder: both buttons hidden and the first enabled again, since
        // bindAutoRepair may have disabled it.
        holder.mButton1.setVisibility(View.GONE);
        holder.mButton2.setVisibility(View.GONE);
        holder.mButton1.setEnabled(true);
        if (position >= mItems.size()) {
            bindFeedback(holder);
            return;
        }
        CheckResultItem item = mItems.get(position);
        // Both texts come from FaultDesFormatUtils for every fault row, before the type decides
        // the buttons.
        holder.mTitle.setText(FaultDesFormatUtils.formatFaultDes(item, mContext));
        holder.mText.setText(FaultDesFormatUtils.formatAdvicesDes(item, mContext));
        switch (item.getType()) {
            case TYPE_CUSTOMER_REPAIR:
                ResultDetectionAdapter.showButton(holder.mButton1, R.string.result_repair, v -> {
                    if (mMyClickEvent != null) {
                        mMyClickEvent.clickRepairItem();
                    }
                });
                // Dial is offered only when the detection was not started by the support service.
                if (!mIsStartFromSupportService) {
                    ResultDetectionAdapter.showButton(holder.mButton2, R.string.result_dial, v -> {
                        if (mMyClickEvent != null) {
                            mMyClickEvent.clickToDial(item);
                        }
                    });
                }
                break;
            // Both types share one settings button.
            case TYPE_OPTIMIZING_SETTING:
            case TYPE_MANUAL_REPAIR:
                ResultDetectionAdapter.showButton(holder.mButton1, R.string.result_settings, v -> {
                    if (mMyClickEvent != null) {
                        mMyClickEvent.clickSettingItem(item);
                    }
                });
                break;
            case TYPE_AUTO_REPAIR:
                bindAutoRepair(holder, item);
                break;
            default:
                ResultDetectionAdapter.showButton(holder.mButton1, R.string.result_view_suggestion, v -> {
                    if (mMyClickEvent != null) {
                        mMyClickEvent.clickViewSuggestion(item);
                    }
                });
                break;
        }
    }

    private void bindAutoRepair(RowHolder holder, CheckResultItem item) {
        // Label order: optimized, then failed, then unsupported, else the plain optimize text.
        boolean isOptimized = STATE_OPTIMIZED.equals(item.getState());
        int label = isOptimized ? R.string.result_optimized : STATE_FAILED.equals(item.getState())
                ? R.string.result_optimize_failed : STATE_UNSUPPORTED.equals(item.getState())
                ? R.string.result_optimize_unsupported : R.string.result_optimize;
        ResultDetectionAdapter.showButton(holder.mButton1, label, v -> {
            if (mMyClickEvent == null) {
                return;
            }
            // The click sends every auto repair fault not yet optimized, not just this row: with
            // three AutoRepair rows in states optimized_yes, optimized_fail and null, the last two
            // are sent. Matching is by handle type, so rows of another view type can be included.
            List<SelfDetectResult> toOptimize = new ArrayList<>();
            for (CheckResultItem row : mItems) {
                if (AUTO_REPAIR.equals(row.getHandleType()) && !STATE_OPTIMIZED.equals(row.getState())) {
                    toOptimize.add(row);
                }
            }
            mMyClickEvent.clickOptimizeItem(toOptimize);
        });
        // Applied after showButton and undone at the next bind's reset; the button is disabled
        // once this row is optimized or the auto task has finished.
        holder.mButton1.setEnabled(!isOptimized && !mIsAutoFinished);
    }

    private void bindFeedback(RowHolder holder) {
        holder.mTitle.setText(R.string.result_solved_question);
        holder.mText.setText("");
        ResultDetectionAdapter.showButton(holder.mButton1, R.string.result_solved, v -> {
            if (mMyClickEvent != null) {
                mMyClickEvent.clickResolveItem(holder.mTitle);
            }
        });
        // Restart takes the place of the unsolved button when allowed.
        if (mCanRestart) {
            ResultDetectionAdapter.showButton(holder.mButton2, R.string.result_restart, v -> {
                if (mMyClickEvent != null) {
                    mMyClickEvent.restartDetect();
                }
            });
        } else {
            ResultDetectionAdapter.showButton(holder.mButton2, R.string.result_unsolved, v -> {
                if (mMyClickEvent != null) {
                    mMyClickEvent.clickUnResolveItem();
                }
            });
        }
    }
}
