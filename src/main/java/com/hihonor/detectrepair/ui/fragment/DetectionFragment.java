/*
 * Base fragment for detection screens, tying the page lifecycle to a bound presenter and to the
 * self-test result upload. On attach it fetches a transaction id and stores it in the
 * "count_fault" preferences. After the view is created it applies the saved language and asks the
 * presenter to load configuration, so attachPresenter must run before onViewCreated. Subclasses
 * record start and end times through the setters, then either call uploadDetectResult or read
 * getDataBundle, which carry the same id, times and self_test_result.xml path. On destroy the
 * presenter is told the UI is gone.
 */
package com.hihonor.detectrepair.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.LanguageUtil;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.config.CommitResultEntity;
import com.hihonor.detectrepair.config.CommitResultTask;
import com.hihonor.detectrepair.taskmanageradapter.saveresult.SaveResultManager;
import com.hihonor.detectrepair.ui.DetectionUi;
import com.hihonor.detectrepair.ui.presenter.DmPresenter;

/**
 * 检测fragment基类
 */
public abstract class DetectionFragment extends Fragment implements DetectionUi {
    private static final String TAG = "DetectionFragment";
    private static final String COUNT_FAULT = "count_fault";
    private static final String TRANSACTION_ID = "transaction_id";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int SELF_DETECTION = 0;
    private static final long SECOND = 1000L;

    /**
     * Package-private and possibly null; set only through attachPresenter, and every use checks
     * for null first.
     */
    DmPresenter mPresenter;
    /**
     * Both times are strings in DATE_FORMAT, since uploadDetectResult parses them with that
     * pattern to get the run length; they stay null until a subclass calls the setters.
     */
    private String mStartTime;
    private String mEndTime;
    private String mTransactionId;

    /**
     * 绑定业务层代理
     *
     * @param presenter 业务层接口
     */
    public void attachPresenter(DmPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An empty Optional gives null, and saving a null string through SharedPreferences.Editor
        // removes the key instead of storing a value.
        mTransactionId = Utils.getDetectNumber(0).orElse(null);
        saveTransactionId(TRANSACTION_ID, mTransactionId);
    }

    /**
     * onViewCreated会在onAttach生命周期之后调用
     * 用作处理触发逻辑，保证mPresenter先绑定，后触发业务处理
     *
     * @param view               onCreateView()方法中创建的view
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Manual fragments skip both the language change and the configuration load.
        if (this instanceof ManualFragment) {
            return;
        }
        changeLanguage();
        if (mPresenter != null) {
            Log.i(TAG, "onViewCreated, start to trigger configuration loading");
            mPresenter.loadConfig();
        } else {
            Log.e(TAG, " mPresenter=null,do not trigger detection");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Passes this fragment so the presenter can tell which UI was destroyed.
            mPresenter.onDetectUiDestroyed(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The saved language is applied again on every pause, not only at creation.
        changeLanguage();
    }

    /**
     * 上传检测结果
     *
     * @param tag        1. 选项：iscomment 2. 选项：notiscomment
     * @param userAdvice 1. 存在选项：solved,unsolved 2. 不存在为null
     */
    protected void uploadDetectResult(String tag, String userAdvice) {
        // Overseas tablets return before any entity is built or any XML is written.
        if (PlatformUtils.isTablet() && !Utils.isChinaVersion()) {
            Log.i(TAG, "uploadDetectResult: this is oversea table, no upload detect result");
            return;
        }
        CommitResultEntity commitResultEntity = new CommitResultEntity();
        //tag 1. 选项：iscomment 2. 选项：notiscomment
        commitResultEntity.setTag(tag);
        commitResultEntity.setTransId(mTransactionId);
        Log.d(TAG, "transaction: " + mTransactionId);
        commitResultEntity.setOperate("1");
        commitResultEntity.setType("1");
        commitResultEntity.setDetectionStartDate(mStartTime);
        commitResultEntity.setDetectionEndDate(mEndTime);
        // Advice is attached for a comment upload, or for any upload that has advice.
        if ("iscomment".equalsIgnoreCase(tag) || userAdvice != null) {
            commitResultEntity.setUseradvice(userAdvice);
        }
        // Only the non-comment upload attaches the self-test result file from the log directory,
        // which the self run's results are saved to first, in the form of the other runs' files.
        if ("notiscomment".equalsIgnoreCase(tag)) {
            // Run length in milliseconds; for example, an end time 90 seconds after the start
            // gives 90000, which becomes 90 after dividing by SECOND, and a negative gap is
            // clamped to 0.
            long totalTime = DateUtil.dateStr2Lng(mEndTime, DATE_FORMAT)
                    - DateUtil.dateStr2Lng(mStartTime, DATE_FORMAT);
            // The XML is written before the upload task is created, so the entity's file name and
            // path refer to a file that has just been saved.
            SaveResultManager.getInstance().totalTime(Math.max(0L, totalTime / SECOND))
                    .filePath(ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "self_test_result.xml")
                    .saveXml(BaseApplication.getAppContext(), SELF_DETECTION,
                            DetectResultSaver.DetectionType.SELF_DETECTION_TYPE);
            commitResultEntity.setFileName("self_test_result.xml");
            commitResultEntity.setFilePath(ParametersUtils.getLogFileDir()
                    + Constants.SEPARATOR
                    + "self_test_result.xml");
        }
        // The final advice value is always set as passed, null included.
        commitResultEntity.setUseradvice(userAdvice);
        new CommitResultTask(BaseApplication.getAppContext()).commitResultUpload(commitResultEntity);
    }

    /**
     * 获取数据包裹
     *
     * @return Bundle类型数据包裹
     */
    protected Bundle getDataBundle() {
        // Carries the same fields as a non-comment upload, keyed for a Bundle; detect_type 0
        // matches SELF_DETECTION.
        Bundle data = new Bundle();
        data.putString("TransactionId", getTransactionId());
        data.putString("type", "1");
        data.putString("operate", "1");
        data.putString("tag", "notiscomment");
        data.putString("filename", "self_test_result.xml");
        data.putString("FILE_PATH", ParametersUtils.getLogFileDir()
                + Constants.SEPARATOR
                + "self_test_result.xml");
        data.putString("UserAdvice", null);
        data.putInt("detect_type", 0);
        data.putString("DetectionDate", getStartTime());
        data.putString("DetCloseDate", getEndTime());
        return data;
    }

    /**
     * 保存此次诊断事务ID
     *
     * @param key   SP中的key
     * @param value 此次诊断事务ID
     */
    public void saveTransactionId(String key, String value) {
        // getContext() is only non-null while attached, so this is safe to call from onAttach
        // after super.onAttach.
        SharedPreferences sp = getContext().getSharedPreferences(
                COUNT_FAULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the id is stored before onAttach returns.
        editor.commit();
    }

    private void changeLanguage() {
        Log.i(TAG, "DetectionFragment changeLanguage");
        SharedPreferences shareData = this.getActivity().getSharedPreferences(
                "languageConfig", Context.MODE_PRIVATE);
        if (shareData != null) {
            String lang = shareData.getString("langCode", "");
            String country = shareData.getString("countryCode", "");
            Log.i(TAG, "language:" + lang + "     country:" + country);

            // The locale changes only when both the language and country codes are saved and
            // non-empty; otherwise the current locale stays.
            if (!TextUtils.isEmpty(lang) && !TextUtils.isEmpty(country)) {
                LanguageUtil.changeLanguage(this.getActivity(), lang, country, null);
            }
        }
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }
}
