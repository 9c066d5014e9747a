/*
 * Shows the result of an intelligent detection run inside a single fragment container. A caller
 * starts it through skipNewDetectResultActivity, which packs the result list, record list and
 * transaction id into the intent extras. onCreate keeps that bundle in mBundle, remembers the id
 * in preTransactionId and shows DetectionResultFragment with the bundle as its arguments.
 * skipResultCheckFragment later swaps in FaultDisplayFragment with the same bundle. Feedback state
 * is kept in the "languageConfig" preferences: setIsFeedBacked writes a value under a key, and
 * isFeedbacked compares the stored value with preTransactionId.
 */
package com.hihonor.detectrepair.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.detectrepair.records.DetectionRecord;
import com.hihonor.detectrepair.ui.fragment.DetectionResultFragment;
import com.hihonor.detectrepair.ui.fragment.FaultDisplayFragment;
import com.hihonor.detectrepair.utils.PhoneAssistantUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 智慧检测结果页面
 */
public class IntelligentDetectResultActivity extends BaseActivity
{
    private static final String TAG = "IntelligentDetectResultActivity";
    private static final String TRANSACTION_ID = "transactionid";
    private static final String RECORDLIST_FLAG = "recordList";
    private static final String RESULTLIST_FLAG = "resultList";
    /**
     * Extras of the launching intent, passed unchanged as arguments to both fragments; null when
     * the intent carried no extras.
     */
    private Bundle mBundle;

    // 本地记录的transactionId
    public String preTransactionId = "";

    /**
     * 跳转新的结果界面
     */
    public static void skipNewDetectResultActivity(Context context, List<SelfDetectResult> resultList,
        List<DetectionRecord> recordList, String transactionId) {
        // Lists travel only as Serializable ArrayLists. A null list, or any other List
        // implementation, fails the instanceof test and is left out of the bundle, so the
        // fragments find no entry under that key.
        Bundle bundle = new Bundle();
        if (resultList instanceof ArrayList) {
            bundle.putSerializable(RESULTLIST_FLAG, (ArrayList<SelfDetectResult>) resultList);
        }

        if (recordList instanceof ArrayList) {
            bundle.putSerializable(RECORDLIST_FLAG, (ArrayList<DetectionRecord>) recordList);
        }

        bundle.putString(TRANSACTION_ID, transactionId);
        Intent intent = new Intent(context, IntelligentDetectResultActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class runs its
        // own onCreate.
        mIsSuitBorder = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_result);
        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }

        // May be null. The transaction id is copied only when it is present and non-empty;
        // otherwise preTransactionId keeps its empty default.
        mBundle = intent.getExtras();
        if (mBundle != null) {
            String transactionId = mBundle.getString(TRANSACTION_ID);
            if (!TextUtils.isEmpty(transactionId)) {
                preTransactionId = transactionId;
            }
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        DetectionResultFragment detectionFr = new DetectionResultFragment();
        detectionFr.setArguments(mBundle);
        // Fills the same result_fragment container that skipResultCheckFragment later replaces.
        // This transaction is not put on the back stack, so pressing back while it is showing
        // leaves the activity.
        transaction.replace(R.id.result_fragment, detectionFr);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when the preference helper reports a launch from the phone
        // assistant. Returning true still lets an empty menu be shown.
        if (PhoneAssistantSPUtil.getFromPhoneAssistant()) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int optionsItemId = item.getItemId();
        switch (optionsItemId) {
            // The up arrow behaves like back, so it first pops FaultDisplayFragment if
            // skipResultCheckFragment pushed it.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.phone_assistant_home:
                PhoneAssistantUtil.homeClick(this);
                break;
            default:
                Log.i(TAG, "unknown item.getItemId :" + item);

        }
        return true;
    }

    /**
     * 跳转到故障展示界面
     */
    public void skipResultCheckFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FaultDisplayFragment faultDisplayFragment = new FaultDisplayFragment();
        if (mBundle != null) {
            faultDisplayFragment.setArguments(mBundle);
        }
        transaction.replace(R.id.result_fragment, faultDisplayFragment);
        // Adding to the back stack lets back return to DetectionResultFragment instead of closing
        // the screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 保存反馈状态
     */
    public void setIsFeedBacked(String languageConfig, String content) {
        // Mode 0 is Context.MODE_PRIVATE. IntelligentDetection writes its language keys into this
        // same "languageConfig" file, so a key equal to "langCode", "countryCode" or "detectClass"
        // would overwrite those entries.
        SharedPreferences storages = getSharedPreferences("languageConfig", 0);
        SharedPreferences.Editor editor = storages.edit();
        editor.putString(languageConfig, content);
        // commit stores the value before returning, so an isFeedbacked call made right after sees
        // it.
        editor.commit();
    }

    /**
     * 判断当前transactionId是否已反馈
     */
    public boolean isFeedbacked(String transactionId) {
        SharedPreferences storages = getSharedPreferences("languageConfig", 0);
        // A missing key yields the empty default, which makes the check below false.
        String feedbacked = storages.getString(transactionId, "");
        // True only when a value is stored under transactionId and equals preTransactionId, the id
        // this screen was opened with.
        if (!TextUtils.isEmpty(feedbacked) && feedbacked.equals(this.preTransactionId)) {
            return true;
        }
        return false;
    }
}
