package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;

/**
 * The answer page of the receiver detection.
 */
public class ReceiverView extends DetectView {
    /**
     * @param context the context
     */
    public ReceiverView(Context context) {
        super(context);
    }

    /**
     * @param title the title naming the receiver being played
     */
    public void setTitleContent(String title) {
        mTitleView.setText(title);
    }
}
