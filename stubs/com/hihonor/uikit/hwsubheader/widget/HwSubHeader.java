// Stand-in for the maker's UI kit widget com.hihonor.uikit.hwsubheader.widget.HwSubHeader (a list
// with group headers), as a plain RecyclerView whose adapter names each row's view type; only the
// members this app calls.
package com.hihonor.uikit.hwsubheader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HwSubHeader extends RecyclerView {
    public HwSubHeader(Context context) {
        super(context);
    }

    public HwSubHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class SubHeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public abstract int getItemType(int position);

        public abstract View getHeaderViewAsPos(int position, Context context);

        @Override
        public int getItemViewType(int position) {
            return getItemType(position);
        }
    }
}
