/*
 * Shows the results of a detection run as a sorted, de-duplicated list in a RecyclerView, and
 * sends the user's taps on its rows to repairs, settings screens, fix advice, the support hotline
 * or a restarted detection. onViewCreated reads the result list from the fragment arguments,
 * either from a detect_result string or from a serialized list. It turns that list into
 * CheckResultItem rows through packagingData and gives them to ResultRecycleAdapter along with a
 * click listener. Optimize taps become RepairDiagnosisData entries passed to RepairTaskManager
 * together with a FaultDisplayHandler, whose messages update the adapter. Feedback taps upload the
 * answer through the base class's upLoadStatus, then either close the activity or open the phone
 * service app.
 */
package com.hihonor.detectrepair.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.activity.FixAdvicesActivity;
import com.hihonor.detectrepair.activity.IntelligentDetectResultActivity;
import com.hihonor.detectrepair.activity.IntelligentDetection;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.bigdata.BigdataUtil;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.detectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.detectionengine.support.IdGenerator;
import com.hihonor.detectrepair.ui.adapter.CheckResultItem;
import com.hihonor.detectrepair.ui.adapter.ResultRecycleAdapter;
import com.hihonor.detectrepair.utils.FaultDesFormatUtils;
import com.hihonor.detectrepair.utils.FixAdvicesUtils;
import com.hihonor.detectrepair.utils.IntentUtils;
import com.hihonor.detectrepair.utils.JsonUtil;
import com.hihonor.detectrepair.utils.PhoneAssistantUtil;
import com.hihonor.detectrepair.utils.UserExperienceUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.parsetask.RepairDiagnosisData;
import com.hihonor.remoterepair.repair.RepairTaskManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * show the all fault description
 *
 */
public class FaultDisplayFragment extends FinishBaseFragment {
    private static final String TAG = "FaultDisplayFragment";

    /**
     * Argument key for the transaction id. The base class reads the same key in onAttach, so
     * curTransactionId and mTransactionId end up holding the same argument value.
     */
    private static final String TRANSACTION_ID = "transactionid";

    /**
     * Argument key for a serialized record list. It is read only when no detect_result string is
     * present.
     */
    private static final String RECORD_LIST_FLAG = "recordList";

    /**
     * Argument key for a serialized SelfDetectResult list. It is read only when no detect_result
     * string is present.
     */
    private static final String RESULT_LIST_FLAG = "resultList";

    /**
     * Boolean argument key that is passed on to the adapter. A missing key counts as false.
     */
    private static final String IS_START_FORM_SUPPORT_SERVICE = "isStartFromSupportService";

    // detect class of the app message detection
    private static final String DETECT_CLASS_APP_MESSAGE = "app_message";

    // the top of recyclerview
    private static final String MAJOR_TIP = "MajorTip";

    // the major of recyclerview
    private static final String MAJOR_SUGGESTION = "MajorSuggestion";

    // list type
    private static final String CUSTOMER_REPAIR = "CustomerRepair";

    // list type
    private static final String OPTIMIZING_SETTING = "OptimizingSetting";

    // list type
    private static final String AUTO_REPAIR = "AutoRepair";

    // list type
    private static final String MANUAL_REPAIR = "ManualRepair";

    // Bottom of recyclerview
    private static final String BOTTOM = "Bottom";

    // type of suggestion at the bottom of recyclerview
    private static final String MINOR_SUGGESTION = "MinorSuggestion";

    // type of fault tips
    private static final String MINOR_TIP = "MinorTip";

    // default advice for various faults.
    private static final String MINOR_ADVICE = "MinorAdvice";

    // the array list initial capacity
    private static final int LIST_SIZE = 10;

    /**
     * Negative comparator result that compareData returns to place the row with the lower view
     * type first.
     */
    private static final int FLASH_BACK = -1;

    /**
     * View type codes assigned by getItemViewType. compareData sorts rows ascending by these
     * codes, so they also fix row order: customer repair rows come first (1) and minor advice rows
     * come last (8).
     */
    private static final int CUSTOMER_REPAIR1 = 1;

    private static final int MAJOR_SUGGESTION2 = 2;

    private static final int OPTIMIZING_SETTING3 = 3;

    private static final int AUTO_REPAIR4 = 4;

    private static final int MANUAL_REPAIR5 = 5;

    private static final int BOTTOM6 = 6;

    private static final int MINOR_SUGGESTION7 = 7;

    private static final int MINOR_ADVICE8 = 8;

    // message what of a completed repair item
    private static final int REPAIR_COMPLETE = 17;

    // message what of the finished repair task
    private static final int REPAIR_FINISHED = 34;

    // string builder size
    private static final int STRING_BUILDER_SIZE = 16;

    /**
     * Key passed with curTransactionId to IntelligentDetectResultActivity.setIsFeedBacked to
     * record that feedback was given.
     */
    private static final String FEEDBACK_KEY = "TransactionId";

    /**
     * Boolean extra set to true on the other-services intent when there are no faults that need
     * repair.
     */
    private static final String ALL_CHECK = "ALL_CHECK";

    /**
     * Extra key for the new job id that restartDetection puts on the detection intent.
     */
    private static final String JOB_ID = "jobId";

    /**
     * Look for support services and the URI for dialing a hotline.
     */
    private static final String SUPPORT_HOT_LINE_URI = "honorphoneservice://dispatchapp/hotline";

    /**
     * Support the package name.
     */
    private static final String SUPPORT_PKG_NAME = "com.hihonor.phoneservice";

    // context and activity
    private Context mContext;

    // fault list
    private List<CheckResultItem> mNeedRepairFaults;

    /**
     * Stays null until a non-empty result list has been shown. The lifecycle and handler callbacks
     * check for null before using it.
     */
    private ResultRecycleAdapter mRecycleAdapter;

    /**
     * Read from the arguments in onViewCreated. It is used only to record feedback on the host
     * activity.
     */
    public String curTransactionId;

    /**
     * Created lazily on the first suggestion tap, then reused for later taps.
     */
    private FixAdvicesUtils mFixAdvices;

    /**
     * True only when the arguments carry the support-service flag set to true. It is handed to the
     * adapter's constructor.
     */
    private boolean mIsStartFromSupportService;

    private boolean mIsShowHeader;

    /**
     * Created with the default Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. It is the handler that startRepair hands to RepairTaskManager.
     */
    private Handler handler = new FaultDisplayHandler(this);

    @Override
    public void onAttach(Context context) {
        // super runs first, so by the time mContext is set the base class has already read
        // mTransactionId and mFrom.
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.result_check_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title and the action bar padding are set before the argument check, so they apply
        // even without arguments. setActionTitle checks the arguments on its own.
        setActionTitle();
        setRingBorder();
        Bundle bundle = getArguments();
        if (bundle == null) {
            Log.e(TAG, "bundle is null");
            return;
        }
        curTransactionId = bundle.getString(TRANSACTION_ID);
        List<SelfDetectResult> resultList = null;
        // A detect_result string takes precedence. When it is present, the resultList and
        // recordList arguments are not read.
        if (bundle.containsKey("detect_result")) {
            PhoneAssistantUtil.getRecordFormPhoneAssistant(bundle.getString("detect_result"));
            resultList = PhoneAssistantUtil.getResultFormPhoneAssistant(bundle.getString("detect_result"));
        } else {
            // The instanceof test keeps the cast from failing on a non-list value. The element
            // types are not checked.
            if (bundle.containsKey(RESULT_LIST_FLAG) && bundle.getSerializable(RESULT_LIST_FLAG) instanceof List<?>) {
                resultList = (List<SelfDetectResult>) bundle.getSerializable(RESULT_LIST_FLAG);
            }
            if (bundle.containsKey(RECORD_LIST_FLAG) && bundle.getSerializable(RECORD_LIST_FLAG) instanceof List<?>) {
                List<?> recordList = (List<?>) bundle.getSerializable(RECORD_LIST_FLAG);
            }
        }
        // Without a result list the RecyclerView gets no layout manager or adapter, and both
        // mRecycleAdapter and mNeedRepairFaults stay null.
        if (resultList == null) {
            return;
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        mIsStartFromSupportService = bundle.containsKey(IS_START_FORM_SUPPORT_SERVICE)
            && bundle.getBoolean(IS_START_FORM_SUPPORT_SERVICE);
        // An empty list gets a layout manager but no adapter. mNeedRepairFaults stays null, so
        // isNeedRepair later returns false and a "no" tap leads to the other-services page.
        if (resultList.size() > 0) {
            final List<CheckResultItem> listItems = packagingData(resultList);
            // UserExperienceUtils receives the same sorted, de-duplicated rows that the adapter
            // shows.
            UserExperienceUtils utils = UserExperienceUtils.getInstance(mContext);
            utils.setDetectFaults(listItems);
            utils.startDetection();
            mRecycleAdapter = new ResultRecycleAdapter(mContext, listItems, false, mIsStartFromSupportService);
            // Must run after the adapter is created, because setRestartButton calls it without a
            // null check.
            setRestartButton(bundle);
            setClickListener(mRecycleAdapter);
            recyclerView.setAdapter(mRecycleAdapter);
            // Taken from the first CustomerRepair row. jumpToHardOrSoftActivity later uses it to
            // choose its destination.
            mNeedRepairFaults = getNeedRepairFaults(listItems);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRecycleAdapter != null) {
            // Rebinds every row on return to the screen, so row state changed elsewhere is
            // redrawn.
            mRecycleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enables the adapter's restart option only for app_message detections. Without a detectClass
     * argument, the adapter's setting is left as is.
     */
    private void setRestartButton(Bundle bundle) {
        if (bundle.containsKey("detectClass")) {
            String detectClass = bundle.getString("detectClass");
            mRecycleAdapter.setCanRestart(DETECT_CLASS_APP_MESSAGE.equals(detectClass));
        }
    }

    private void setActionTitle() {
        Bundle bundle = getArguments();
        // Without arguments or a detectClass key, the action bar title is left unchanged.
        if (bundle != null && bundle.containsKey("detectClass")) {
            String detectClass = bundle.getString("detectClass");
            if (DETECT_CLASS_APP_MESSAGE.equals(detectClass)) {
                ViewUtils.initActionBar(getActivity().getActionBar(), R.string.app_message_receiving_problem);
            } else {
                ViewUtils.initActionBar(getActivity().getActionBar(), R.string.self_detect_title_result);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mRecycleAdapter != null) {
            // Lets the adapter re-lay out its rows after a rotation or another configuration
            // change handled by this fragment.
            mRecycleAdapter.updateAdapterView();
        }
    }

    private void setRingBorder() {
        BorderUiUtils.setActionBarPadding(getActivity());
    }

    /**
     * Called by FaultDisplayHandler for each repair-complete message to refresh the affected rows.
     */
    private void updateAutoRepairUi(RemoteRepairData repairData) {
        if (mRecycleAdapter != null) {
            mRecycleAdapter.updateViewAfterOptimized(repairData);
        }
    }

    /**
     * Called by FaultDisplayHandler when the repair task reports that it has finished.
     */
    private void updateAutoFinished() {
        if (mRecycleAdapter != null) {
            mRecycleAdapter.updatAutoFinished();
        }
    }

    /**
     * handler repair result data
     */
    private static class FaultDisplayHandler extends Handler {
        /**
         * Holds the fragment through a weak reference, so queued messages do not keep a destroyed
         * fragment reachable. handleMessage drops the message once the fragment has been
         * collected.
         */
        WeakReference<FaultDisplayFragment> mFragment;

        FaultDisplayHandler(FaultDisplayFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RemoteRepairData data = null;
            FaultDisplayFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            // Only what values 17 and 34 change the UI. Any other value is just logged.
            switch (msg.what) {
                case REPAIR_COMPLETE:
                    Log.i(TAG, "RepairRemoteParams.REPAIRCOMPLETE:");
                    // A null payload, or one that is not a RemoteRepairData, is ignored.
                    if (msg.obj instanceof RemoteRepairData) {
                        data = (RemoteRepairData) msg.obj;
                    }
                    if (data == null) {
                        return;
                    }
                    Log.i(TAG, "RemoteRepairData info :" + data.getRepairId());
                    Log.i(TAG, "RemoteRepairData info :" + data.getRepairResultStr());
                    fragment.updateAutoRepairUi(data);
                    Log.i(TAG, data.getRepairResultStr());
                    break;
                case REPAIR_FINISHED:
                    Log.i(TAG, "RepairRemoteParams.FINISHED");
                    fragment.updateAutoFinished();
                    break;
                default:
                    Log.i(TAG, "msg.what:" + msg.what);
                    break;
            }
        }
    }

    /**
     * Connects every adapter callback to a method of this fragment. clickRepairItem only writes a
     * log entry.
     */
    private void setClickListener(final ResultRecycleAdapter adapter) {
        adapter.setMyClickEvent(new ResultRecycleAdapter.MyClickEvent() {
            @Override
            public void clickRepairItem() {
                Log.i(TAG, "I want to repair");
            }

            @Override
            public void clickOptimizeItem(List<SelfDetectResult> resultList) {
                Log.i(TAG, "clickOptimizeItem resultList size" + resultList.size());
                beforeRepair(resultList);
            }

            @Override
            public void clickSettingItem(SelfDetectResult selfDetectResult) {
                clickSetting(selfDetectResult);
            }

            @Override
            public void clickViewSuggestion(SelfDetectResult selfDetectResult) {
                clickSuggestion(selfDetectResult);
            }

            @Override
            public void clickToDial(SelfDetectResult selfDetectResult) {
                // Only the log uses the tapped result. The dial action itself is always the same.
                Log.i(TAG, "clickToDial selfDetectResult:" + selfDetectResult.toString());
                doDialHotLine();
            }

            @Override
            public void clickResolveItem(TextView textView) {
                clickYesButton(textView);
            }

            @Override
            public void clickUnResolveItem() {
                clickNoButton();
            }

            @Override
            public void restartDetect() {
                restartDetection();
            }
        });
    }

    /**
     * Starts a new app_message detection and closes the current result screen.
     */
    private void restartDetection() {
        Intent intent = new Intent(getActivity(), IntelligentDetection.class);
        // Every restart gets a fresh UUID as its job id.
        intent.putExtra(JOB_ID, IdGenerator.getUuid());
        intent.putExtra("detectClass", DETECT_CLASS_APP_MESSAGE);
        getActivity().startActivity(intent);
        // The current activity is finished after the new one starts, so the old result screen is
        // not left in the back stack.
        getActivity().finish();
        BigdataUtil.reportSimple("restart_quick_detection");
    }

    /**
     * Handles the "solved" answer. It uploads the answer, then either closes the screen or marks
     * feedback as given and shows the thanks text in the tapped view.
     */
    private void clickYesButton(TextView textView) {
        upLoadStatus("iscomment", "solved");
        // mFrom comes from the "from" argument and is 0 when that argument is absent. Only the
        // value 2 closes the activity instead of showing the thanks text.
        if (mFrom == 2) {
            getActivity().finish();
        } else {
            if (mContext instanceof IntelligentDetectResultActivity) {
                ((IntelligentDetectResultActivity) mContext).setIsFeedBacked(FEEDBACK_KEY, curTransactionId);
            }
            textView.setText(mContext.getResources().getString(R.string.self_finish_thunks));
        }
    }

    /**
     * Handles the "unsolved" answer. In a quick intelligent detection it marks feedback as given
     * and opens the phone service app. Otherwise it only closes the activity.
     */
    private void clickNoButton() {
        upLoadStatus("iscomment", "unsolved");
        if (DetectHelper.isQuickIntelligentDetection()) {
            if (mContext instanceof IntelligentDetectResultActivity) {
                ((IntelligentDetectResultActivity) mContext).setIsFeedBacked(FEEDBACK_KEY, curTransactionId);
            }
            jumpToHardOrSoftActivity();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Opens the hotline page of the support app.
     */
    private void doDialHotLine() {
        Intent hotlineIntent = new Intent();
        hotlineIntent.setAction("android.intent.action.VIEW");
        // Limiting the intent to the support package stops other apps from handling the hotline
        // URI.
        hotlineIntent.setPackage(SUPPORT_PKG_NAME);
        hotlineIntent.setData(Uri.parse(SUPPORT_HOT_LINE_URI));
        try {
            // The activity starts only when Utils.hasSystemActivity accepts the intent. The catch
            // covers a launch that still fails.
            if (Utils.hasSystemActivity(mContext, hotlineIntent)) {
                getActivity().startActivity(hotlineIntent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not get hot line activity");
        }
    }

    /**
     * Returns the need-repair list of the first CustomerRepair row. Rows without one, or a null
     * input, give an empty list.
     */
    private List<CheckResultItem> getNeedRepairFaults(List<CheckResultItem> itemList) {
        if (itemList == null) {
            return new ArrayList<>();
        }
        for (CheckResultItem item : itemList) {
            if (CUSTOMER_REPAIR.equals(item.getHandleType())) {
                return item.getNeedRepairFaults();
            }
        }
        return new ArrayList<>();
    }

    /**
     * A null list (nothing was loaded) and an empty list both count as nothing to repair.
     */
    private boolean isNeedRepair() {
        return mNeedRepairFaults != null && !mNeedRepairFaults.isEmpty();
    }

    /**
     * When faults need repair, opens the malfunction-repair page with their ids as the topic code.
     * Otherwise it opens the other-services page with ALL_CHECK set. In both branches the activity
     * starts only if Utils.hasSystemActivity accepts the intent.
     */
    private void jumpToHardOrSoftActivity() {
        try {
            if (isNeedRepair()) {
                String topicCode = generateFaultsId(mNeedRepairFaults);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("honorphoneservice://externalapp/malfunctionrepair"));
                intent.putExtra("from", "check_phone_detect_repair");
                intent.putExtra("TOPIC_CODE", topicCode);
                if (Utils.hasSystemActivity(mContext, intent)) {
                    mContext.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("honorphoneservice://dispatchapp/otherservices"));
                intent.putExtra(ALL_CHECK, true);
                if (Utils.hasSystemActivity(mContext, intent)) {
                    mContext.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity error");
        }
    }

    /**
     * Joins the fault description ids with commas, in list order. For example, ids A, B and C give
     * "A,B,C". Callers pass only non-empty lists, because isNeedRepair is checked first.
     */
    private String generateFaultsId(List<CheckResultItem> faultList) {
        int flag = 0;
        StringBuilder topicCode = new StringBuilder(STRING_BUILDER_SIZE);
        for (CheckResultItem item : faultList) {
            String faultId = item.getFaultDescriptionId();
            // flag counts the ids already appended, so a comma is written before every id except
            // the first.
            if (flag == 0) {
                topicCode.append(faultId);
            } else {
                topicCode.append(",").append(faultId);
            }
            flag++;
        }
        return topicCode.toString();
    }

    /**
     * Converts the results that have repair ids into repair diagnosis data
     * and starts the repair.
     *
     * @param resultList -  the result list.
     */
    private void beforeRepair(List<SelfDetectResult> resultList) {
        Log.i(TAG, "before repair.");
        if (resultList == null) {
            return;
        }
        final int guaranaEntityListSize = 10;
        List<RepairDiagnosisData> guaranaEntities = new ArrayList<>(guaranaEntityListSize);
        for (SelfDetectResult result : resultList) {
            List<String> repairIdList = result.getRepairId();
            // Results with no repair ids add no entries.
            if (repairIdList == null || repairIdList.size() == 0) {
                continue;
            }

            // The package comes from the "package" field of the handle action JSON. It stays empty
            // when there is no handle action.
            String packageName = "";
            if (result.getHandleAction() != null) {
                Map<String, String> map = JsonUtil.parseJson(result.getHandleAction());
                packageName = map.get("package");
            }
            // Each repair id becomes its own entry, and every entry carries the same
            // single-package list. For example, two ids with package p give two entries, each with
            // [p].
            for (String repairId : repairIdList) {
                RepairDiagnosisData guaranaEntity = new RepairDiagnosisData(repairId);
                List<String> appList = new ArrayList<>(guaranaEntityListSize);
                appList.add(packageName);
                guaranaEntity.setAssociatedItems(appList);
                guaranaEntities.add(guaranaEntity);
            }
        }
        startRepair(guaranaEntities);
    }

    /**
     * Logs each entry's remote field, then starts the repair. It passes the transaction id that
     * the base class read in onAttach and this fragment's handler, which handles what values 17
     * and 34.
     */
    private void startRepair(List<RepairDiagnosisData> guaranaEntityList) {
        for (RepairDiagnosisData guaranaEntity : guaranaEntityList) {
            Log.i(TAG, "repair id:" + guaranaEntity.getRemoteField());
        }
        RepairTaskManager.getInstance().startDiagnosisRepair(guaranaEntityList, mTransactionId, 0, handler);
    }

    /**
     * Copies each result into a CheckResultItem, sets its view type from the handle type, and
     * marks it "optimized_no". It then sorts the rows and removes duplicates.
     */
    private List<CheckResultItem> packagingData(List<SelfDetectResult> selfDetectResultList) {
        List<CheckResultItem> checkListItemList = new ArrayList<>(LIST_SIZE);
        if (selfDetectResultList != null && selfDetectResultList.size() > 0) {
            for (SelfDetectResult selfDetectResult : selfDetectResultList) {
                CheckResultItem checkResultitem = new CheckResultItem();
                checkResultitem.setHandleType(selfDetectResult.getHandleType());
                checkResultitem.setAdviseDes(selfDetectResult.getAdviseDes());
                checkResultitem.setFaultDes(selfDetectResult.getFaultDes());
                checkResultitem.setFaultDescriptionId(selfDetectResult.getFaultDescriptionId());
                checkResultitem.setRepairId(selfDetectResult.getRepairId());
                checkResultitem.setFaultExtraData(selfDetectResult.getFaultExtraData());
                checkResultitem.setAdviceExtraData(selfDetectResult.getAdviceExtraData());
                checkResultitem.setSuggestionId(selfDetectResult.getSuggestionId());
                checkResultitem.setType(getItemViewType(selfDetectResult.getHandleType()));
                checkResultitem.setClickMore(selfDetectResult.getClickMore());
                checkResultitem.setHandleAction(selfDetectResult.getHandleAction());
                checkResultitem.setState("optimized_no");
                checkListItemList.add(checkResultitem);
            }
            // The sort runs before de-duplication, so when rows repeat, the one kept is the first
            // in view-type order.
            compareData(checkListItemList);
            List<CheckResultItem> checkListItemRemoveDuplicates = removeDuplicateItems(checkListItemList);
            return checkListItemRemoveDuplicates;
        } else {
            // A null or empty input returns an empty list.
            return checkListItemList;
        }
    }

    /**
     * Keeps the rows whose formatted fault text and advice text are not both already present.
     */
    private List<CheckResultItem> removeDuplicateItems(List<CheckResultItem> items) {
        List<String> desList = new ArrayList<>(LIST_SIZE);
        List<String> relDesList = new ArrayList<>(LIST_SIZE);
        List<CheckResultItem> uiList = new ArrayList<>(LIST_SIZE);
        for (CheckResultItem item : items) {
            String desStr = FaultDesFormatUtils.formatFaultDes(item, mContext);
            String relDesStr = FaultDesFormatUtils.formatAdvicesDes(item, mContext);
            // The two texts are checked in separate lists. A row is dropped when its fault text
            // matches any earlier kept row and its advice text matches any earlier kept row, even
            // if those are two different rows.
            if (desList.contains(desStr) && relDesList.contains(relDesStr)) {
                continue;
            } else {
                desList.add(desStr);
                relDesList.add(relDesStr);
                uiList.add(item);
            }
        }
        return uiList;
    }

    /**
     * Maps a handle type string to a row view type. MajorTip shares code 2 with MajorSuggestion,
     * and MinorTip shares code 7 with MinorSuggestion.
     */
    private int getItemViewType(String handleType) {
        int viewType = 0;
        switch (handleType) {
            case MAJOR_TIP:
            case MAJOR_SUGGESTION:
                viewType = MAJOR_SUGGESTION2;
                break;
            case CUSTOMER_REPAIR:
                viewType = CUSTOMER_REPAIR1;
                break;
            case OPTIMIZING_SETTING:
                viewType = OPTIMIZING_SETTING3;
                break;
            case AUTO_REPAIR:
                viewType = AUTO_REPAIR4;
                break;
            case MANUAL_REPAIR:
                viewType = MANUAL_REPAIR5;
                break;
            case BOTTOM:
                viewType = BOTTOM6;
                break;
            case MINOR_TIP:
            case MINOR_SUGGESTION:
                viewType = MINOR_SUGGESTION7;
                break;
            case MINOR_ADVICE:
                viewType = MINOR_ADVICE8;
                break;
            // An unknown handle type gets 0, so compareData places it ahead of CustomerRepair rows
            // (1).
            default:
                break;
        }
        return viewType;
    }

    /**
     * Sorts the rows ascending by view type. Collections.sort is stable, so rows with the same
     * type keep their input order.
     */
    private void compareData(List<CheckResultItem> result) {
        Collections.sort(result, (arg0, arg1) -> {
            int num = 0;
            if (arg0.getType() < arg1.getType()) {
                num = FLASH_BACK;
            } else if (arg0.getType() > arg1.getType()) {
                num = 1;
            }
            return num;
        });
    }

    /**
     * Opens the activity named by the "package" and "activity" fields of the result's handle
     * action JSON.
     */
    private void clickSetting(SelfDetectResult selfDetectResult) {
        if (selfDetectResult == null) {
            Log.e(TAG, "it is not support!");
            return;
        }
        Log.i(TAG, "clickSettingItem selfDetectResult:" + selfDetectResult.toString());
        if (selfDetectResult.getHandleAction() != null) {
            String actionString = selfDetectResult.getHandleAction();
            Log.i(TAG, "actionString: " + actionString);
            Map<String, String> map = JsonUtil.parseJson(actionString);
            String packageName = map.get("package");
            String activityName = map.get("activity");
            // Both names must be non-empty. Otherwise only an error is logged.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(packageName, activityName);
                    // IntentUtils adds extras chosen from the fault description id before the
                    // launch.
                    IntentUtils.getIntentExtr(selfDetectResult.getFaultDescriptionId(), intent);
                    startActivity(intent);
                } catch (ActivityNotFoundException ne) {
                    Log.e(TAG, "clickSetting, Activity not found");
                }
            } else {
                Log.e(TAG, "data error!");
            }
        } else {
            Log.e(TAG, "there is not repairId.");
        }
    }

    /**
     * Opens FixAdvicesActivity for the fault description id of the tapped result.
     */
    private void clickSuggestion(SelfDetectResult selfDetectResult) {
        // The click is reported before the null checks, so it is counted even when nothing opens.
        BigdataUtil.reportSimple("suggestion_click");
        if (selfDetectResult != null) {
            Log.i(TAG, "clickViewSuggestion selfDetectResult:" + selfDetectResult.toString());
            if (selfDetectResult.getFaultDescriptionId() != null) {
                if (mFixAdvices == null) {
                    mFixAdvices = new FixAdvicesUtils();
                }
                mFixAdvices.startFixAdvicesActivity(mContext, FixAdvicesActivity.class,
                    selfDetectResult.getFaultDescriptionId());
            } else {
                Log.e(TAG, "fault id is null!");
            }
        } else {
            Log.e(TAG, "result is null!");
        }
    }
}
