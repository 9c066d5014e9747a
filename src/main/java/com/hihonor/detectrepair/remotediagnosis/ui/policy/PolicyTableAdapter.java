/*
 * Shows a table in a RecyclerView. Each inner list of strings becomes one item inflated from a
 * three-column layout, and its first three strings are bound to the three text views held by a
 * holder.
 */
package com.hihonor.detectrepair.remotediagnosis.ui.policy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.detectrepair.remotediagnosis.R;

import java.util.List;

/**
 * PolicyTableAdapter
 */
public class PolicyTableAdapter extends RecyclerView.Adapter<PolicyTableAdapter
        .PolicyTableThreeHolder> {
    /**
     * Rows to display, kept as the reference passed in, so changes to that list need a notify call
     * before the RecyclerView reflects them.
     */
    private final List<List<String>> mList;
    private final Context mContext;

    /**
     * PolicyTableAdapter
     *
     * @param context Context
     * @param list list
     */
    public PolicyTableAdapter(@NonNull Context context, List<List<String>> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public PolicyTableThreeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view; RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.rd_privacy_table_three_item,
                parent, false);
        PolicyTableThreeHolder holder = new PolicyTableThreeHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PolicyTableThreeHolder holder, int position) {
        // Each row must hold at least three strings; extra strings are ignored and fewer throw
        // IndexOutOfBoundsException.
        holder.tv1.setText(mList.get(position).get(0));
        holder.tv2.setText(mList.get(position).get(1));
        holder.tv3.setText(mList.get(position).get(2));
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // A null list counts as zero items, so the RecyclerView shows nothing instead of failing.
        if (mList != null && !mList.isEmpty()) {
            size = mList.size();
        }
        return size;
    }

    static class PolicyTableThreeHolder extends RecyclerView.ViewHolder {
        private final TextView tv1;
        private final TextView tv2;
        private final TextView tv3;

        /**
         * PolicyTableThreeHolder
         *
         * @param itemView View
         */
        public PolicyTableThreeHolder(@NonNull View itemView) {
            super(itemView);
            // View lookups happen once per holder, not on each bind.
            tv1 = itemView.findViewById(R.id.privacy_global_text1);
            tv2 = itemView.findViewById(R.id.privacy_global_text2);
            tv3 = itemView.findViewById(R.id.privacy_global_text3);
        }
    }
}
