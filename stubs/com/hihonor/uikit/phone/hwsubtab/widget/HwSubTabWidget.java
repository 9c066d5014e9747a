// Stand-in for the maker's UI kit widget com.hihonor.uikit.phone.hwsubtab.widget.HwSubTabWidget
// (a row of tabs over a pager), as a horizontal LinearLayout of TextViews; only the members this
// app calls.
package com.hihonor.uikit.phone.hwsubtab.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.uikit.hwsubtab.widget.HwSubTab;
import com.hihonor.uikit.hwsubtab.widget.HwSubTabListener;

public class HwSubTabWidget extends LinearLayout {
    private static final int TAB_PADDING = 24;

    public HwSubTabWidget(Context context) {
        this(context, null);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public HwSubTab newSubTab(CharSequence text) {
        return new HwSubTab(text);
    }

    public void addSubTab(HwSubTab subTab, boolean setSelected) {
        final int position = getChildCount();
        subTab.setPosition(position);
        TextView tabView = new TextView(getContext());
        tabView.setText(subTab.getText());
        tabView.setGravity(Gravity.CENTER);
        tabView.setPadding(TAB_PADDING, TAB_PADDING, TAB_PADDING, TAB_PADDING);
        tabView.setOnClickListener(view -> {
            setSubTabSelected(position);
            HwSubTabListener listener = subTab.getSubTabListener();
            if (listener != null) {
                listener.onSubTabSelected(subTab);
            }
        });
        addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (setSelected) {
            setSubTabSelected(position);
        }
    }

    public void setSubTabSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                TextView tabView = (TextView) getChildAt(i);
                tabView.setSelected(i == position);
                tabView.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
    }
}
