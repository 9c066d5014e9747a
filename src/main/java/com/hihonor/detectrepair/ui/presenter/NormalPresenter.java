package com.hihonor.detectrepair.ui.presenter;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.activity.IntelligentDetection;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.records.DetectionRecord;
import com.hihonor.detectrepair.whitelist.SelfDetectFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of a self-service class detection (IntelligentDetection with a detectClass): loads
 * the items of its class, as SelfServiceDetectList.xml lists them, and runs them through the
 * engine as SimplePresenter does. The faults found are prepared and formatted for the result page
 * as the quick detection's are.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class NormalPresenter extends SimplePresenter {
    private static final String TAG = "NormalPresenter";

    private final Context mContext;

    private final String mDetectClass;

    private final QuickPresenter mResultFormatter;

    /**
     * Constructor
     *
     * @param context the IntelligentDetection of the class
     */
    public NormalPresenter(Context context) {
        super(context);
        mContext = context;
        mDetectClass = context instanceof IntelligentDetection ? ((IntelligentDetection) context).getDetectClass()
                : null;
        mResultFormatter = new QuickPresenter(context);
    }

    @Override
    public void loadConfig() {
        List<DetectionRecord> records = new ArrayList<>();
        for (String name : SelfDetectFilter.getInstance(mContext).getDetections(mDetectClass)) {
            records.add(new DetectionRecord(name, DetectionRecord.TYPE_AUTO));
        }
        Log.i(TAG, "class " + mDetectClass + " has " + records.size() + " items");
        onLoadConfigurationComplete(records);
    }

    @Override
    public void loadDetectItem(String faultId) {
        mResultFormatter.loadDetectItem(faultId);
    }

    /**
     * Format result to show in result UI
     *
     * @param results original result
     * @return the whitelisted faults with their texts, sorted by handle type
     */
    public List<SelfDetectResult> formatResult(List<SelfDetectResult> results) {
        return mResultFormatter.formatResult(results);
    }
}
