/*
 * Checks whether the installed version of one app is older than the version the app store reports,
 * and if so records a fault, an advice and a repair action. startDetection passes the package to
 * the store query helper. Its callback either parses the JSON reply or marks failure. Parsing
 * fills in the store version, fills in the app name only when none was given, and reads the local
 * versionName from PackageManager. The comparison runs only when both versions are present.
 * mResult holds 0 until a callback runs, so getResult is meaningful only afterwards.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.detectrepair.commonlibrary.connection.NetError;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.AppStoreInfoUtils;
import com.hihonor.detectrepair.commonlibrary.utils.CompareVersionUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App version check against the app store.
 *
 */
public class AppBasicInfoDetection {
    /**
     * Default repair action for the version fault; setRepairId replaces it before detection.
     */
    private static final String REPAIR_ID = "REPAIR_APPGALLERY_SEARCH";

    private static final String NAME = "name";

    private static final String VERSION = "version";

    private static final String FAULT_ID_APP_VERSION = "847001032";

    private static final String ADVICE_ID_APP_VERSION = "547001032";

    private static final String TAG = "AppBasicInfoDetection";

    /**
     * Only a compare result of exactly -1 (local below store) raises the fault; every other value
     * counts as a pass.
     */
    private static final int LOWER_VERSION = -1;

    /**
     * Capacity for the three fault extras: app name, local version, store version.
     */
    private static final int INITIAL_LIST_SIZE = 3;

    private String mSingleAppName;

    private String mSingleAppPackage;

    private String mStoreAppVersionName;

    private String mLocalAppVersionName;

    private String mRepairId = REPAIR_ID;

    private Context mContext;

    private int mDetectFlag;

    private int mResult;

    private String mModule;

    /**
     * Constructor.
     *
     * @param context Activity application context.
     * @param detectFlag 0: self detection, others: operation detection.
     * @param module module name.
     * @param singleAppPackage app pkg name.
     * @param singleAppName app name.
     */
    public AppBasicInfoDetection(Context context, int detectFlag, String module,
            String singleAppPackage, String singleAppName) {
        this.mContext = context;
        this.mDetectFlag = detectFlag;
        this.mModule = module;
        this.mSingleAppPackage = singleAppPackage;
        this.mSingleAppName = singleAppName;
    }

    /**
     * Set repair id.
     *
     * @param repairId repair id.
     */
    public void setRepairId(String repairId) {
        mRepairId = repairId;
    }

    /**
     * Start app version detection.
     */
    public void startDetection() {
        queryInfoFromAppStore(mSingleAppPackage);
    }

    private void queryInfoFromAppStore(String pkg) {
        AppStoreInfoUtils.syncQueryInfoFromAppStore(mContext, pkg, new HttpCallBack() {
            @Override
            public void fail(NetError netError) {
                Log.e(TAG, "netError");
                // -1 means the check could not be completed, which is distinct from "version is
                // outdated".
                mResult = -1;
            }

            @Override
            public void succ(String response) {
                if (!TextUtils.isEmpty(response)) {
                    checkAppInfo(response);
                } else {
                    Log.e(TAG, "response is null");
                    mResult = -1;
                }
            }
        });
    }

    private void checkAppInfo(String response) {
        try {
            JSONObject applicationInfoJson = new JSONObject(response);
            // optString gives an empty string rather than null when "version" is absent.
            mStoreAppVersionName = applicationInfoJson.optString(VERSION);
            // A caller-supplied name takes precedence; the store's name only fills a blank.
            if (TextUtils.isEmpty(mSingleAppName)) {
                mSingleAppName = applicationInfoJson.optString(NAME);
            }
            Log.i(TAG, "mStoreAppVersionName:" + mStoreAppVersionName);
            // Yields an empty string when the package is not installed.
            mLocalAppVersionName = getLocalAppVersionName(mContext, mSingleAppPackage);
            // A JSON null value comes back from optString as the text "null", so that text is
            // rejected as well.
            if (!NullUtil.isNull(mLocalAppVersionName)
                    && !(NullUtil.isNull(mStoreAppVersionName)
                            || "null".equals(mStoreAppVersionName))) {
                checkVersion();
                // The result is 0 whether or not the app is outdated; an outdated version shows up
                // only through the saved fault records.
                mResult = 0;
            } else {
                mResult = -1;
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
            mResult = -1;
        }
    }

    private void checkVersion() {
        int result = CompareVersionUtil.compareVersion(mLocalAppVersionName, mStoreAppVersionName);
        if (result == LOWER_VERSION) {
            List<String> faultExtras = new ArrayList<>(INITIAL_LIST_SIZE);
            faultExtras.add(mSingleAppName);
            faultExtras.add(mLocalAppVersionName);
            faultExtras.add(mStoreAppVersionName);
            // All three records go under the same fault ID in mModule, through the saver selected
            // by mDetectFlag.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(mModule, FAULT_ID_APP_VERSION, faultExtras,
                            3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(mModule, FAULT_ID_APP_VERSION, ADVICE_ID_APP_VERSION,
                            3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairResult(mModule, FAULT_ID_APP_VERSION, mRepairId,
                            "", 3);
        } else {
            Log.i(TAG, "checkVersion pass");
        }
    }

    public int getResult() {
        return mResult;
    }

    /**
     * Returns the empty string when the package is unknown or no PackageInfo comes back; otherwise
     * returns versionName as declared.
     */
    private String getLocalAppVersionName(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
        }
        return "";
    }
}
