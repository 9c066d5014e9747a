/*
 * Shows the result list after a one-key detection and routes the user's follow-up actions.
 * Arguments come either as one JSON string under "detect_result", parsed into records and results,
 * or as serialized lists under "recordList" and "resultList". If records or results are missing,
 * no adapter is created and the page stays empty. Otherwise an icon map keyed by item name is
 * built, and an adapter gets copies of both lists. The adapter's callbacks upload solved or
 * unsolved comments, switch to a repair page or restart quick detection. The bt_next button is
 * only wired when the phone-assistant flag is set, and it sends a JSON summary of the records
 * through a view intent.
 */
package com.hihonor.detectrepair.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.activity.IntelligentDetectResultActivity;
import com.hihonor.detectrepair.activity.QuickIntelligentDetection;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.detectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.detectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.detectrepair.config.FullRecyclerView;
import com.hihonor.detectrepair.records.DetectionRecord;
import com.hihonor.detectrepair.ui.adapter.ResultDetectionAdapter;
import com.hihonor.detectrepair.utils.PhoneAssistantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键检测结果页面
 */
public class DetectionResultFragment extends FinishBaseFragment {
    /**
     * Only the initial map capacity; the HashMap grows as addData puts its 20 entries.
     */
    private static final int LIST_SIZE = 10;
    private static final String TAG = "DetectionResultFragment";
    private static final String ALL_CHECK = "ALL_CHECK";
    private static final String RECORDLIST_FLAG = "recordList";
    private static final String RESULT_LIST_FLAG = "resultList";
    private Context mContext;
    private FullRecyclerView mRecy;
    private ResultDetectionAdapter mDetectionAdapter;
    /**
     * Item name to icon holder; filled by addData and handed to the adapter as this same map
     * object.
     */
    private Map<String, DetectionResultItem> mItemIconMap = new HashMap<>(LIST_SIZE);
    // 检测一键诊断归类信息页面传过来的信息
    private ArrayList<DetectionRecord> mRecordList = null;
    /**
     * Per-item results for the list, read from the arguments together with mRecordList in
     * onViewCreated.
     */
    private List<SelfDetectResult> resultList = null;


    /**
     * Holds only a drawable resource id for the adapter to read.
     */
    public static class DetectionResultItem {
        int mDrawableRes;

        DetectionResultItem(int drawableRes, String name) {
            mDrawableRes = drawableRes;
        }

        public int getmDrawableRes() {
            return mDrawableRes;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, the layout manager, resource lookups and starting activities.
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_detection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar title and border are set before the argument checks, so they appear even
        // when the list is never built.
        ActionBar actionBar = getActivity().getActionBar();
        ViewUtils.initActionBar(actionBar, R.string.self_detect_title_result);
        setRingBorder();
        //获取到跳转进来的数据
        boolean isFromPhoneAssistant = false;
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("detect_result")) {
            // The same JSON string is parsed twice, once for the records and once for the results.
            mRecordList = PhoneAssistantUtil.getRecordFormPhoneAssistant(bundle.getString("detect_result"));
            resultList = PhoneAssistantUtil.getResultFormPhoneAssistant(bundle.getString("detect_result"));
            isFromPhoneAssistant = true;
            // 重置来自手机管家的标记
            PhoneAssistantSPUtil.setFromPhoneAssistant(false);
        } else {
            // 获取自检异常，未检测信息
            if (bundle.containsKey(RECORDLIST_FLAG) && bundle.getSerializable(RECORDLIST_FLAG) instanceof ArrayList) {
                // The instanceof checks guard the raw cast; a missing key or a value of the wrong
                // type leaves the field null.
                mRecordList = (ArrayList) bundle.getSerializable(RECORDLIST_FLAG);
            }
            if (mRecordList == null) {
                // Without records, the method returns before results are read, leaving the page
                // without an adapter.
                return;
            }
            // 获取自检异常的检测信息
            if (bundle.containsKey(RESULT_LIST_FLAG) && bundle.getSerializable(RESULT_LIST_FLAG) instanceof List) {
                resultList = (List) bundle.getSerializable(RESULT_LIST_FLAG);
            }
        }
        if (resultList == null) {
            // Both argument paths end here; a null result list stops the setup before the views
            // are initialised.
            return;
        }
        initView(view);
        // The adapter gets copies of both lists, so changes it makes do not reach mRecordList or
        // resultList, which dealRecord reads.
        mDetectionAdapter = new ResultDetectionAdapter(mContext,
                new ArrayList<>(mRecordList), new ArrayList<>(resultList),
                mItemIconMap, isFromPhoneAssistant);
        setClickListener(mDetectionAdapter);
        mRecy.setAdapter(mDetectionAdapter);
        initListener(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面恢复时刷新列表
        if (mDetectionAdapter != null) {
            // The adapter is null when setup stopped early, so the refresh is skipped.
            mDetectionAdapter.notifyDataSetChanged();
        }
    }

    private void initListener(View view) {
        // The repair callback only acts when the host is IntelligentDetectResultActivity; other
        // hosts ignore the tap.
        mDetectionAdapter.setOnItemRepairClickListener(() -> {
            Activity curActivity = getActivity();
            if (curActivity instanceof IntelligentDetectResultActivity) {
                ((IntelligentDetectResultActivity) curActivity).skipResultCheckFragment();
            }
        });

        mDetectionAdapter.setOnSkipReCheckClickListener(() -> {
            // A recheck starts quick detection anew and finishes this activity, passing the "from"
            // extra only when the phone-assistant flag is set.
            Intent intent = new Intent(getActivity(), QuickIntelligentDetection.class);
            if (PhoneAssistantSPUtil.getFromPhoneAssistant()) {
                intent.putExtra("from", "check_phone_assistant_device_right");
            }
            getActivity().startActivity(intent);
            getActivity().finish();
        });

        Button button = view.findViewById(R.id.bt_next);
        // Only the button depends on the flag; the two adapter callbacks above are always
        // installed.
        if (!PhoneAssistantSPUtil.getFromPhoneAssistant()) {
            button.setVisibility(View.GONE);// 非手机管家自检，隐藏此按钮
            return;
        }
        button.setOnClickListener((view1 -> {
            dealRecord();// 处理结果上报
            // The flag is cleared after dealRecord returns, even when dealRecord sent nothing.
            PhoneAssistantSPUtil.setFromPhoneAssistant(false);
        }));
    }

    /**
     * 结果上报
     */
    private void dealRecord() {
        ArrayList<String> normal = new ArrayList<>();
        ArrayList<String> abnormal = new ArrayList<>();
        ArrayList<String> undetect = new ArrayList<>();
        // Statuses sort into buckets: 2 is normal, 3 is abnormal and -1 is undetected. Any other
        // status stops the method with nothing sent; for example, records with statuses 2, 3 and
        // -1 give one entry per bucket, while 2 then 0 returns at the second record.
        for (DetectionRecord item : mRecordList) {
            if (item.getStatus() == 2) {
                normal.add(item.toJsonString());
            } else if (item.getStatus() == 3) {
                abnormal.add(item.toJsonString());
            } else if (item.getStatus() == -1) {
                undetect.add(item.toJsonString());
            } else {
                return;
            }
        }
        List<String> abnormalResults = new ArrayList<>();
        // Every result goes into the abnormal_result array, whatever its content.
        for (SelfDetectResult selfDetectResult : resultList) {
            abnormalResults.add(selfDetectResult.toJsonString());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The arrays hold JSON strings, so the payload nests encoded strings rather than
            // objects.
            jsonObject.put("normal", new JSONArray(normal));
            jsonObject.put("abnormal", new JSONArray(abnormal));
            jsonObject.put("undetect", new JSONArray(undetect));
            jsonObject.put("abnormal_result", new JSONArray(abnormalResults));
        } catch (JSONException e) {
            // On failure the keys put before it remain, and the partial object is still sent.
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("honorphoneservice://externalapp/phoneinspectreport"));
        intent.putExtra("detect_result", jsonObject.toString());

        try {
            // The activity starts only when Utils.hasSystemActivity accepts the intent; an
            // ActivityNotFoundException is still caught and only logged.
            if (Utils.hasSystemActivity(mContext, intent)) {
                mContext.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not get phone assistant activity");
        }
    }

    private void initView(View view) {
        mRecy = (FullRecyclerView) view.findViewById(R.id.recyclerView);
        // FullRecyclerView gets a fixed size and no nested scrolling.
        mRecy.setHasFixedSize(true);
        mRecy.setNestedScrollingEnabled(false);
        mRecy.setLayoutManager(new LinearLayoutManager(mContext));
        // The icon map is filled here, before the adapter that receives it is constructed.
        addData();
    }

    private void addData() {
        // Clearing first means repeated calls rebuild the map rather than add to it.
        mItemIconMap.clear();
        DetectionResultItem detectionResultItem1 = new DetectionResultItem(
                R.drawable.icon_list_call, "call");
        DetectionResultItem detectionResultItem2 = new DetectionResultItem(
                R.drawable.icon_list_system, "system_performance");
        DetectionResultItem detectionResultItem3 = new DetectionResultItem(
                R.drawable.icon_list_gravity, "gravity");
        DetectionResultItem detectionResultItem4 = new DetectionResultItem(
                R.drawable.icon_list_charge, "charge");
        DetectionResultItem detectionResultItem5 = new DetectionResultItem(
                R.drawable.icon_list_bluetooth, "bluetooth");
        DetectionResultItem detectionResultItem6 = new DetectionResultItem(
                R.drawable.icon_list_wifi, "wifi");
        DetectionResultItem detectionResultItem7 = new DetectionResultItem(
                R.drawable.icon_list_distance, "proximity");
        DetectionResultItem detectionResultItem8 = new DetectionResultItem(
                R.drawable.icon_list_key, "keyboard");
        DetectionResultItem detectionResultItem9 = new DetectionResultItem(
                R.drawable.icon_list_fingerprint, "finger_print");
        DetectionResultItem detectionResultItem10 = new DetectionResultItem(
                R.drawable.ic_microphone_gray, "micro_phone");
        DetectionResultItem detectionResultItem11 = new DetectionResultItem(
                R.drawable.icon_list_nfc, "nfc");
        DetectionResultItem detectionResultItem12 = new DetectionResultItem(
                R.drawable.ic_speaker_gray, "loud_speaker");
        DetectionResultItem detectionResultItem13 = new DetectionResultItem(
                R.drawable.ic_receiver_gray, "telephone_receiver");
        DetectionResultItem detectionResultItem14 = new DetectionResultItem(
                R.drawable.icon_list_fingertouch_quick, "finger_touch");
        DetectionResultItem detectionResultItem15 = new DetectionResultItem(
                R.drawable.ic_flash_light_gray, "flash_light");
        DetectionResultItem detectionResultItem16 = new DetectionResultItem(
                R.drawable.icon_list_camera_front_quick, "front_camera");
        DetectionResultItem detectionResultItem17 = new DetectionResultItem(
                R.drawable.icon_list_camera_rear_quick, "rear_camera");
        DetectionResultItem detectionResultItem18 = new DetectionResultItem(
                R.drawable.icon_list_vibrator, "vibrator");
        DetectionResultItem detectionResultItem19 = new DetectionResultItem(
                R.drawable.icon_list_light, "light");
        DetectionResultItem detectionResultItem20 = new DetectionResultItem(
                R.drawable.icon_list_charging, "charging_mmi");
        // Each key repeats the name given to its item.
        mItemIconMap.put("call", detectionResultItem1);
        mItemIconMap.put("system_performance", detectionResultItem2);
        mItemIconMap.put("gravity", detectionResultItem3);
        mItemIconMap.put("charge", detectionResultItem4);
        mItemIconMap.put("bluetooth", detectionResultItem5);
        mItemIconMap.put("wifi", detectionResultItem6);
        mItemIconMap.put("proximity", detectionResultItem7);
        mItemIconMap.put("keyboard", detectionResultItem8);
        mItemIconMap.put("finger_print", detectionResultItem9);
        mItemIconMap.put("micro_phone", detectionResultItem10);
        mItemIconMap.put("nfc", detectionResultItem11);
        mItemIconMap.put("loud_speaker", detectionResultItem12);
        mItemIconMap.put("telephone_receiver", detectionResultItem13);
        mItemIconMap.put("finger_touch", detectionResultItem14);
        mItemIconMap.put("flash_light", detectionResultItem15);
        mItemIconMap.put("front_camera", detectionResultItem16);
        mItemIconMap.put("rear_camera", detectionResultItem17);
        mItemIconMap.put("vibrator", detectionResultItem18);
        mItemIconMap.put("light", detectionResultItem19);
        mItemIconMap.put("charging_mmi", detectionResultItem20);
    }

    private void setRingBorder() {
        BorderUiUtils.setActionBarPadding(getActivity());
    }

    private void clickYesButton(TextView titleTv) {
        // The solved answer uploads a comment status. When mFrom is 2 the activity finishes;
        // otherwise the title changes to the thanks text.
        upLoadStatus("iscomment", "solved");
        if (mFrom == 2) {
            getActivity().finish();
        } else {
            titleTv.setText(mContext.getResources().getString(R.string.self_finish_thunks));
        }
    }

    private void clickNoButton(TextView titleTv) {
        // The unsolved answer also opens the other-services page before the title changes, unless
        // mFrom is 2, which finishes the activity instead.
        upLoadStatus("iscomment", "unsolved");
        if (mFrom == 2) {
            getActivity().finish();
        } else {
            jumpToHardOrSoftActivity();
            titleTv.setText(mContext.getResources().getString(R.string.self_finish_thunks));
        }
    }

    private void jumpToHardOrSoftActivity() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("honorphoneservice://dispatchapp/otherservices"));
            // ALL_CHECK is sent as true with the deep-link view intent.
            intent.putExtra(ALL_CHECK, true);
            if (Utils.hasSystemActivity(mContext, intent)) {
                mContext.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity error");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDetectionAdapter != null) {
            // The adapter rebuilds its views for the new configuration; it is skipped when no
            // adapter was created.
            mDetectionAdapter.updateAdapterView();
        }
    }

    private void setClickListener(ResultDetectionAdapter resultDetectionAdapter) {
        // Routes the adapter's resolved and unresolved taps to the yes and no handlers, which
        // receive the title view to update.
        resultDetectionAdapter.setMyClickEvent(new ResultDetectionAdapter.MyClickEvent() {
            @Override
            public void clickResolveItem(TextView titleTv) {
                clickYesButton(titleTv);
            }

            @Override
            public void clickUnResolveItem(TextView titleTv) {
                clickNoButton(titleTv);
            }
        });
    }
}
