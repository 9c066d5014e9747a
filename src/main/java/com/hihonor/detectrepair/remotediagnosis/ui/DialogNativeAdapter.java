/*
 * Feeds a dialog list from two parallel arrays, titles and contents, with one row per contents
 * entry. Row 0 is a summary header that shows the number of titles minus one. Every other row
 * shows the title and content at its own index, so titles needs at least as many entries as
 * contents. Row views are reused through a ViewHolder stored as the view's tag.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.remotediagnosis.R;

public class DialogNativeAdapter extends BaseAdapter {
    private Context mContext;

    private String[] mTitles;

    private String[] mContents;

    private static final int LAST_ITEM = 1;

    /**
     * 构造函数
     * @param context Context
     * @param titles 展示的标题
     * @param contents 展示的内容
     */
    public DialogNativeAdapter(@NonNull Context context, @NonNull String[] titles, String[] contents) {
        mContext = context;
        mTitles = titles;
        mContents = contents;
    }

    @Override
    public int getCount() {
        // Row count comes from contents alone, and row 0 is the header.
        return mContents.length;
    }

    @Override
    public Object getItem(int itemNum) {
        return mContents[itemNum];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int itemNum, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.rd_privacy_dialog_list_item, null);
            holder = new ViewHolder();
            holder.mTextViewSubTitle = convertView.findViewById(R.id.title_content);
            holder.mTextViewContent = convertView.findViewById(R.id.content);
            holder.mTextViewContentTitle = convertView.findViewById(R.id.content_title);
            holder.mDivider = convertView.findViewById(R.id.divider);
            holder.mLinearLayout = convertView.findViewById(R.id.linearLayout_content);
            convertView.setTag(holder);
        } else {
            Object object = convertView.getTag();
            if (object instanceof ViewHolder) {
                holder = (ViewHolder) object;
            }
        }

        if (holder != null) {
            // Visibility is reset on every bind because a reused view may last have been the
            // header or the last row.
            holder.mTextViewSubTitle.setVisibility(View.GONE);
            holder.mLinearLayout.setVisibility(View.VISIBLE);
            if (itemNum == 0) {
                holder.mLinearLayout.setVisibility(View.GONE);
                holder.mDivider.setVisibility(View.GONE);
                holder.mTextViewSubTitle.setVisibility(View.VISIBLE);
                // For example, 4 titles give a header count of 3.
                String subTitle = mContext.getString(R.string.rd_dialog_native_content_description, mTitles.length - LAST_ITEM);
                holder.mTextViewSubTitle.setText(subTitle);
            } else {
                holder.mTextViewContent.setText(mContents[itemNum]);
                holder.mTextViewContentTitle.setText(mTitles[itemNum]);
                // The last row hides its divider, and every other content row shows one.
                if (itemNum == mContents.length - LAST_ITEM) {
                    holder.mDivider.setVisibility(View.GONE);
                } else {
                    holder.mDivider.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        private TextView mTextViewContent;
        private LinearLayout mLinearLayout;
        private TextView mTextViewSubTitle;
        private TextView mTextViewContentTitle;
        private View mDivider;
    }
}
