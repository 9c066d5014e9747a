package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.detectrepair.detectionengine.R;

/**
 * The answer page of a sound detection: a title and one button per answer, 0 normal, 1 no
 * voice, 2 low voice, 3 noise.
 */
public class DetectView extends LinearLayout {
    /**
     * Hears the answer of the user
     */
    public interface OnAnswerListener {
        /**
         * @param answer 0 normal, 1 no voice, 2 low voice, 3 noise
         */
        void onAnswer(int answer);
    }

    private static final int[] ANSWER_BUTTONS = {R.id.detect_answer_normal, R.id.detect_answer_no_voice,
        R.id.detect_answer_low_voice, R.id.detect_answer_noise};

    protected TextView mTitleView;

    private OnAnswerListener mListener;

    /**
     * @param context the context
     */
    public DetectView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.dt_detect_view, this, true);
        mTitleView = findViewById(R.id.detect_view_title);
        for (int i = 0; i < ANSWER_BUTTONS.length; i++) {
            final int answer = i;
            findViewById(ANSWER_BUTTONS[i]).setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onAnswer(answer);
                }
            });
        }
    }

    public void setOnAnswerListener(OnAnswerListener listener) {
        mListener = listener;
    }
}
