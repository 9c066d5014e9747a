/*
 * Shows the result page for a run with no faults and asks whether the problem is solved; each
 * answer button reports its answer through upLoadStatus, then either closes the activity or
 * replaces the question with a thank-you text.
 */
package com.hihonor.detectrepair.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.utils.ViewUtils;

/**
 * Result page without faults: says that no problem was found and asks whether the problem is
 * solved.
 */
public class NoFaultFragment extends FinishBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.no_fault_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.initActionBar(getActivity().getActionBar(), R.string.self_detect_title_result);
        TextView titleView = view.findViewById(R.id.row_title);
        titleView.setText(R.string.result_solved_question);
        // Both buttons share the title view, so the answer can replace the question in place; they
        // differ only in the value they report.
        view.findViewById(R.id.row_button1).setOnClickListener(v -> feedback(titleView, "solved"));
        view.findViewById(R.id.row_button2).setOnClickListener(v -> feedback(titleView, "unsolved"));
    }

    /**
     * The answer is reported before the branch, so it is sent whichever way the page continues.
     */
    private void feedback(TextView titleView, String advice) {
        upLoadStatus("iscomment", advice);
        if (mFrom == 2) {
            getActivity().finish();
        } else {
            titleView.setText(R.string.self_finish_thunks);
        }
    }
}
