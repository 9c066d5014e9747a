package com.hihonor.detectrepair.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView as tall as all its rows, for a list inside a scrolling page.
 */
public class FullRecyclerView extends RecyclerView {
    private static final int MAX_HEIGHT = Integer.MAX_VALUE >> 2;

    public FullRecyclerView(Context context) {
        super(context);
    }

    public FullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(MAX_HEIGHT, View.MeasureSpec.AT_MOST));
    }
}
