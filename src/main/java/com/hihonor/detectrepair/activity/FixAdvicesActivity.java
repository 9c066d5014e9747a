/*
 * Shows, for the fault id passed in the intent extra, the fault text and the advice text looked up
 * in FaultMap after loading its resources; the action bar's back arrow closes the page.
 */
package com.hihonor.detectrepair.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.detectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.detectrepair.utils.FaultMap;
import com.hihonor.detectrepair.utils.FixAdvicesUtils;

/**
 * The fix advices of one fault: its description and its advice.
 */
public class FixAdvicesActivity extends BaseActivity {
    /**
     * setText skips a resource id equal to this, so the view keeps the text it has from the
     * layout.
     */
    private static final int UNKNOWN_ID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fix_advices);
        ViewUtils.initActionBar(getActionBar(), R.string.result_view_suggestion);
        FaultMap.loadRes(this);
        // faultId is null when the extra is absent, and it is handed unchanged to both lookups
        // below.
        String faultId = getIntent().getStringExtra(FixAdvicesUtils.EXTRA_FAULT_ID);
        setText(R.id.fix_fault, FaultMap.getFaultRes(faultId));
        setText(R.id.fix_advice, FaultMap.getAdviceRes(faultId));
    }

    private void setText(int viewId, int textRes) {
        TextView textView = findViewById(viewId);
        if (textRes != UNKNOWN_ID) {
            textView.setText(textRes);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the back arrow set up by initActionBar; finishing returns to the
        // previous page, and true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
