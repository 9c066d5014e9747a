/*
 * Coordinates a quick detection run between DetectionLoader, DetectTaskManager and every attached
 * DetectionUi. Loaded configuration records are cached and pushed to the UIs, and detections are
 * started with a DetectionCallBack that forwards each result to the UIs under the mUiLocks
 * monitor. The callback runs two passes. In the first pass, the "sim" item's result is not shown;
 * instead the saved results are scanned for SIM or airplane faults, which set the fragment's
 * filter flag and clear that module's result. When the last item reports, the filtered detection
 * list is started once more. formatResult separately filters raw self-detection results, maps
 * fault ids to description and advice resources, and sorts them by handle-type weight.
 */
package com.hihonor.detectrepair.ui.presenter;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.bigdata.BigdataUtil;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.RepairIdMap;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.hihonor.detectrepair.records.DetectionLoader;
import com.hihonor.detectrepair.records.DetectionRecord;
import com.hihonor.detectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.detectrepair.taskmanageradapter.ParametersUtils;
import com.hihonor.detectrepair.ui.DetectionUi;
import com.hihonor.detectrepair.ui.fragment.QuickDetectionFragment;
import com.hihonor.detectrepair.utils.FaultMap;
import com.hihonor.detectrepair.utils.ResourceUtils;
import com.hihonor.detectrepair.whitelist.SelfDetectFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Presenter for quick detection
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class QuickPresenter implements DmPresenter {
    private static final String TAG = "QuickPresenter";
    /**
     * These are only initial capacities for the lists and maps and do not limit their sizes.
     */
    private static final int LIST_SIZE = 10;
    private static final int MAP_SIZE = 10;
    /**
     * handleCompatibility treats this resource id as "no resource resolved".
     */
    private static final int UNKNOWN_ID = -1;

    /**
     * These fault-description ids choose the resource lookup in handleCompatibility and decide, in
     * updateDetectItems, whether the second pass must be filtered.
     */
    private static final String AIRPLANE_MODE_ON = "804001001";
    private static final String POWER_KEY_HANGUP = "804003006";
    private static final String DT_CARD_ABSENT = "804001002";
    private static final String DT_CARD_NOT_ACTIVE = "804001004";
    private static final String DT_CARD_NOT_READY = "804001005";
    private static final String SIM1_CARD_NOT_ACTIVE = "804001018";
    private static final String SIM1_CARD_NOT_READY = "804001019";
    private static final String SIM1_CARD_PIN_OR_PUK_LOCKED = "804001020";
    private static final String SIM2_CARD_NOT_ACTIVE = "804001024";
    private static final String SIM2_CARD_NOT_READY = "804001025";
    private static final String SIM2_CARD_PIN_OR_PUK_LOCKED = "804001026";
    private static final String SAVE_MODE = "847001006";
    private static final String SAVE_MODE_CLICK = "1";
    private static final String SAVE_MODE_MANUAL = "ManualRepair";

    private static final String POWER_KEY_HANGUP_ACTION =
            "{\"activity\":\"com.android.phone.MSimCallFeaturesSetting\","
                    + "\"package\":\"com.android.phone\"}";
    private static final String SAVE_MODE_ACTION =
            "{\"activity\":\"com.hihonor.systemmanager.power"
                    + ".ui.HwPowerManagerActivity\","
                    + "\"package\":\"com.hihonor.systemmanager\"}";
    // Prefix of fault description string resource names
    private static final String FAULT_RES_ID_PREFIX = "fault_";
    // Suffix of the alternative fault description string resource names
    private static final String FAULT_RES_ID_NEW = "_new";
    /**
     * This atomic id triggers the first-pass check in DetectionCallBack and names the saved module
     * result that gets cleared.
     */
    private static final String COMMUNICATION_SIM_TEST = "sim";
    /**
     * This empty array serves only as a monitor; every read and write of mUis synchronizes on it.
     */
    private final byte[] mUiLocks = new byte[0];
    private DetectionLoader mDetectionLoader;
    private Context mContext;
    /**
     * Maps a handle type to its sort weight; lower weights sort first, so MajorTip results lead
     * and MinorTip results trail.
     */
    private Map<String, Integer> mTypeMap = new HashMap<>(MAP_SIZE);
    /**
     * Starts as an empty list and is replaced only by a non-empty load, so loadConfig reads
     * "empty" as "not loaded yet".
     */
    private List<DetectionRecord> mDetectionRecords;
    private List<DetectionUi> mUis = new ArrayList<>(LIST_SIZE);

    /**
     * QuickPresenter Constructor
     *
     * @param context context
     */
    public QuickPresenter(Context context) {
        mContext = context;
        mDetectionLoader = new DetectionLoader(this, context, true);
        mDetectionRecords = new ArrayList<>(LIST_SIZE);
        mTypeMap.put("MajorTip", 1);
        mTypeMap.put("CustomerRepair", 2);
        mTypeMap.put("AutoRepair", 3);
        mTypeMap.put("ManualRepair", 4);
        mTypeMap.put("MinorTip", 5);
        // Resetting the shared task manager means each new presenter starts from a clean run
        // state.
        DetectTaskManager.getInstance().reset();
    }

    /**
     * configuration loading callback
     *
     * @param detectItems loaded detection records
     */
    @Override
    public void onLoadConfigurationComplete(List<DetectionRecord> detectItems) {
        // A null load returns without notifying the UIs. An empty load keeps the current records
        // but still notifies them.
        if (detectItems == null) {
            Log.e(TAG, "onLoadConfigurationComplete, records=null");
            return;
        }
        Log.i(TAG, "onConfiguration complete, record size : " + detectItems.size());
        if (detectItems.size() > 0) {
            mDetectionRecords = detectItems;

        }
        uiOnItemsLoadComplete();
    }

    @Override
    public void attachDetectUi(DetectionUi detectionUi) {
        synchronized (mUiLocks) {
            mUis.add(detectionUi);
        }
    }

    @Override
    public void onDetectUiDestroyed(DetectionUi detectionUi) {
        synchronized (mUiLocks) {
            // attachDetectUi does not reject duplicates, and remove drops only the first
            // occurrence of a UI.
            if (mUis.contains(detectionUi)) {
                mUis.remove(detectionUi);
                Log.i(TAG, "detect ui has been destroyed, release reference");
            }
        }
    }

    @Override
    public void loadConfig() {
        // Empty records start an asynchronous load that later calls onLoadConfigurationComplete.
        // Loaded or null records are replayed to the UIs at once.
        if (mDetectionRecords != null) {
            if (mDetectionRecords.isEmpty()) {
                mDetectionLoader.startLoadConfigurations();
            } else {
                uiOnItemsLoadComplete();
            }
        } else {
            uiOnItemsLoadComplete();
        }
    }

    @Override
    public void startDetection(String name) {
        List<String> names = new ArrayList<>(1);
        names.add(name);
        // With a count of 1, onFinished proceeds after this single completion.
        DetectTaskManager.getInstance().startDetections(names, new DetectionCallBack(names.size()),
                0);
    }

    @Override
    public void startDetections(List<String> names) {
        // The callback count equals the number of names; for example, with 5 names onFinished does
        // nothing until five onDetectionComplete calls have arrived.
        DetectTaskManager.getInstance()
                .startDetections(names, new DetectionCallBack(names.size()),
                        0);
    }

    @Override
    public void loadDetectItem(String mFaultId) {
        // Sets up the log directory, system states, repair map and fault resources in a fixed
        // order before any detection runs.
        ParametersUtils.getInstance().initLogFileDir(mContext);
        // 1. Save system states
        Utils.saveSystemStates(mContext);

        // 2. Load repair id map
        RepairIdMap.initRepairMap();

        // 3. Load fault resources
        FaultMap.loadRes(mContext);

        Utils.setDetectionFlag(0);
    }

    @Override
    public void uploadDetectResult() {
        synchronized (mUiLocks) {
            mUis.forEach(detectionUi -> detectionUi.onUploadDetectionResult());
        }
    }

    private void uiUpdateDetectionResult(String atomicItem, ResultRecord result) {
        synchronized (mUiLocks) {
            mUis.forEach(detectionUi -> detectionUi.updateDetectionResult(atomicItem, result));
        }
    }

    private void uiOnItemsLoadComplete() {
        synchronized (mUiLocks) {
            mUis.forEach(detectionUi -> detectionUi.onItemsLoadComplete(mDetectionRecords));
        }
    }

    /**
     * Format result to show in result UI
     *
     * @param results original result
     * @return List<SelfDetectResult>
     */
    public List<SelfDetectResult> formatResult(List<SelfDetectResult> results) {
        // Null or empty input yields a new empty list rather than the input itself.
        if (results == null || results.size() == 0) {
            return new ArrayList<>(MAP_SIZE);
        }
        // The whitelist filter runs first, then resource mapping, which may drop entries, and then
        // the sort, so only displayable results are ordered.
        SelfDetectFilter filter =
                SelfDetectFilter.getInstance(BaseApplication.getAppContext());
        results = filter.filter(results);
        results = handleCompatibility(results);
        // sort the records using the handle type weight
        Collections.sort(results, (info, info2) -> {
            String handleType1 = info.getHandleType();
            String handleType2 = info2.getHandleType();
            return mTypeMap.get(handleType1) - mTypeMap.get(handleType2);
        });
        return results;
    }

    /**
     * Builds a new list. A result without a description resource is dropped unless
     * isCustomizedProcess accepts it.
     */
    private List<SelfDetectResult> handleCompatibility(List<SelfDetectResult> results) {
        List<SelfDetectResult> resultsList = new ArrayList<>(MAP_SIZE);
        List<String> specialFaultId = getSpecialHandlingFaultIdList();
        for (SelfDetectResult result : results) {
            String faultId = result.getFaultDescriptionId();
            int faultDesRes;
            int faultAdviseRes;
            // Looks up the plain name-based string resource, for example "fault_804001002",
            // instead of the FaultMap description.
            if (DT_CARD_ABSENT.equals(faultId)) {
                faultAdviseRes = FaultMap.getAdviceRes(faultId);
                faultDesRes = ResourceUtils.findStringRes(FAULT_RES_ID_PREFIX + faultId);
            } else if (specialFaultId.contains(faultId)) {
                faultAdviseRes = FaultMap.getAdviceRes(faultId);
                faultDesRes = ResourceUtils
                        .findStringRes(FAULT_RES_ID_PREFIX + faultId + FAULT_RES_ID_NEW);
            } else if (getNoAdvicesFaultIdList().contains(faultId)) {
                faultDesRes = FaultMap.getFaultRes(faultId);
                // Advice is set to 0, not UNKNOWN_ID, so setAdviseDes(0) is still called for these
                // ids.
                faultAdviseRes = 0;
            } else {
                faultDesRes = FaultMap.getFaultRes(faultId);
                faultAdviseRes = FaultMap.getAdviceRes(faultId);
            }
            if (faultDesRes == UNKNOWN_ID) {
                // For the two customized ids, an unresolved description becomes the placeholder 1
                // instead of dropping the result.
                if (isCustomizedProcess(result)) {
                    faultDesRes = 1;
                } else {
                    continue;
                }
            }
            result.setFaultDes(faultDesRes);
            // If advice is unresolved and the id is not customized, setAdviseDes is skipped, so
            // the result keeps whatever advice it already held.
            if (faultAdviseRes != UNKNOWN_ID) {
                result.setAdviseDes(faultAdviseRes);
            } else if (isCustomizedProcess(result)) {
                result.setAdviseDes(1);
            }
            resultsList.add(result);
        }
        return resultsList;
    }

    /**
     * Builds a fresh list on each call; handleCompatibility fetches it once per formatResult call.
     */
    private List<String> getSpecialHandlingFaultIdList() {
        List<String> fault = new ArrayList<>(LIST_SIZE);
        fault.add(AIRPLANE_MODE_ON);
        fault.add(DT_CARD_NOT_ACTIVE);
        fault.add(SIM1_CARD_NOT_ACTIVE);
        fault.add(SIM1_CARD_PIN_OR_PUK_LOCKED);
        fault.add(SIM2_CARD_NOT_ACTIVE);
        fault.add(SIM2_CARD_PIN_OR_PUK_LOCKED);
        return fault;
    }

    /**
     * These fault ids get a FaultMap description but advice 0.
     */
    private List<String> getNoAdvicesFaultIdList() {
        List<String> fault = new ArrayList<>(LIST_SIZE);
        fault.add("816001003");
        fault.add("816002003");
        fault.add("844001001");
        fault.add("816003007");
        fault.add("848001006");
        fault.add("842002003");
        fault.add("816003005");
        fault.add("816003006");
        fault.add("842001001");
        fault.add("845001001");
        fault.add("845002002");
        fault.add("845003002");
        fault.add("845004002");
        fault.add("845005002");
        fault.add("845006005");
        return fault;
    }

    /**
     * Null-safe; matches only the two fixed ids.
     */
    private boolean isCustomizedProcess(SelfDetectResult result) {
        if (result == null || result.getFaultDescriptionId() == null) {
            return false;
        }
        String id = result.getFaultDescriptionId();
        return "820001091".equals(id) || "820001094".equals(id);
    }

    /**
     * Each instance counts the completions still expected for one batch it was started with.
     */
    class DetectionCallBack implements DetectionListenerInterface {
        /**
         * AtomicInteger keeps the decrements consistent if completions arrive on different
         * threads.
         */
        private AtomicInteger mCallCount;

        DetectionCallBack(int callCount) {
            mCallCount = new AtomicInteger(callCount);
        }

        @Override
        public void onDetectionBegin(String itemName) {
            BigdataUtil.reportSimple("item_" + itemName);
        }

        @Override
        public void onDetectionComplete(String atomicId, ResultRecord result) {
            // Decrements before branching, so a diverted sim result still counts toward
            // onFinished.
            mCallCount.decrementAndGet();
            // Only in the first pass is the sim result kept from the UIs and used to decide the
            // filter. In the second pass it is forwarded like any other result.
            if (COMMUNICATION_SIM_TEST.equals(atomicId) && !QuickDetectionFragment
                    .isUpdatedPreDetections()) {
                Log.d(TAG, "Need to enter the update detection process");
                updateDetectItems();
            } else {
                uiUpdateDetectionResult(atomicId, result);
            }
        }

        private void updateDetectItems() {
            // Only a SelfResultSaver provides results here; any other saver type, or no results,
            // ends the method with no flag change.
            DetectResultSaver detectResultSaver =
                    DetectResultSaverFactory.getDetectResultSaver(0);
            List<SelfDetectResult> selfDetectionResult = null;
            SelfResultSaver mSelfResultSaver = null;
            if (detectResultSaver instanceof SelfResultSaver) {
                mSelfResultSaver = (SelfResultSaver) detectResultSaver;
                selfDetectionResult = mSelfResultSaver.getSelfDetectionResult();
            }
            if (selfDetectionResult == null || selfDetectionResult.size() == 0) {
                Log.d(TAG, "selfDetectionResult is null or it's empty");
                return;
            }
            // This list also includes the NOT_READY ids, which have no special resource handling
            // in handleCompatibility.
            List<String> faultIds = new ArrayList<>(MAP_SIZE);
            faultIds.add(AIRPLANE_MODE_ON);
            faultIds.add(DT_CARD_ABSENT);
            faultIds.add(SIM1_CARD_PIN_OR_PUK_LOCKED);
            faultIds.add(SIM2_CARD_PIN_OR_PUK_LOCKED);
            faultIds.add(DT_CARD_NOT_READY);
            faultIds.add(SIM1_CARD_NOT_READY);
            faultIds.add(SIM2_CARD_NOT_READY);
            faultIds.add(DT_CARD_NOT_ACTIVE);
            faultIds.add(SIM1_CARD_NOT_ACTIVE);
            faultIds.add(SIM2_CARD_NOT_ACTIVE);
            for (SelfDetectResult selfDetectResult : selfDetectionResult) {
                String id = selfDetectResult.getFaultDescriptionId();
                // The first matching result sets the filter flag and clears the sim module result,
                // then stops, so the clear happens at most once.
                if (faultIds.contains(id)) {
                    QuickDetectionFragment.setIsNeedFilterList(true);
                    mSelfResultSaver.clearModuleResult(COMMUNICATION_SIM_TEST);
                    break;
                }
            }
        }

        @Override
        public void onFinished() {
            // Ignores calls made while completions are still outstanding for this batch.
            if (mCallCount.get() != 0) {
                return;
            }
            // After the first pass, run the filtered detection list once.
            if (QuickDetectionFragment.isUpdatedPreDetections()) {
                Log.d(TAG, "onFinished");
            } else {
                // The flag is set before the re-run starts, so the second batch's callbacks
                // forward sim results and end with the log branch. This limits the run to exactly
                // two passes.
                QuickDetectionFragment.setIsUpdatedPreDetections(true);
                // A new DetectionCallBack is created with a count equal to the size of the
                // filtered list.
                startDetections(QuickDetectionFragment.filterDetectionsList());
            }
        }
    }

}
