/*
 * Base fragment for result screens. It reads the transaction id and the "from" value from the
 * fragment arguments in onAttach, and uploads the user's answer to a result prompt as a
 * CommitResultEntity.
 */
package com.hihonor.detectrepair.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.config.CommitResultEntity;
import com.hihonor.detectrepair.config.CommitResultTask;

/**
 * the base fragment for detect finished fragment.
 *
 */
public class FinishBaseFragment extends Fragment {
    private static final String TAG = "FinishBaseFragment";

    private static final String HWPHONE_SERVICE_PROTOCOL =
            "honorphoneservice://dispatchapp/otherservices?checkitem=&repair=0";

    private static final String TRANSACTION_ID = "transactionid";

    /**
     * Null when there are no arguments or when the arguments lack the transaction id. It is sent
     * with every upload.
     */
    protected String mTransactionId;

    /**
     * 0 when the "from" argument is absent. Subclasses read it to choose what happens after an
     * answer.
     */
    int mFrom;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The arguments are read here, so subclasses that call super.onAttach first see both
        // fields already set.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTransactionId = bundle.getString(TRANSACTION_ID);
            mFrom = bundle.getInt("from");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * upload user's action on the button that defined by tag.
     * @param tag the button's tag.
     * @param advice the advice.
     */
    protected void upLoadStatus(String tag, String advice) {
        // Nothing is uploaded when PlatformUtils reports a tablet and Utils reports a non-China
        // version.
        boolean isOsTable = PlatformUtils.isTablet() && !Utils.isChinaVersion();
        if (isOsTable) {
            Log.i(TAG, "upLoadStatus: this is oversea table, no upload status");
            return;
        }
        // Type and operate are always "1". Only the tag, the transaction id and the advice vary
        // between calls.
        String type = "1";
        String operate = "1";
        CommitResultEntity commitResultEntity = new CommitResultEntity();
        commitResultEntity.setTag(tag);
        commitResultEntity.setTransId(mTransactionId);
        Log.d(TAG, "transaction: " + mTransactionId);
        commitResultEntity.setOperate(operate);
        commitResultEntity.setType(type);
        commitResultEntity.setUseradvice(advice);
        // The task is built on the application context instead of this fragment's context.
        CommitResultTask commitResultTask = new CommitResultTask(BaseApplication.getAppContext());
        commitResultTask.commitResultUpload(commitResultEntity);
    }
}
