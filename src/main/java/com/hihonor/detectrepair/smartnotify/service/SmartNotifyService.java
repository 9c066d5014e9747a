/*
 * A started service that handles one broadcast message per start. Fault messages are posted or
 * cancelled as notifications, while detection events run checks in the background and notify any
 * fault those checks find. Control leaves onStartCommand along three paths, and each ends in
 * stopSelf for its own startId: at once for fault messages, from EventCheckListener.onFinished for
 * detection items, or from the pooled task for fault trees. Every notification shares one id and
 * uses the fault id as its tag, so each fault has one notification and cancelling by fault id
 * removes it.
 */
package com.hihonor.detectrepair.smartnotify.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.utils.ThreadPoolManager;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;
import com.hihonor.detectrepair.smartnotify.config.NotifyConfigUpdate;
import com.hihonor.detectrepair.smartnotify.eventlistener.InstantMessage;
import com.hihonor.detectrepair.smartnotify.manager.NotifyDeviceInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能提醒服务：接收各事件广播转发的消息。
 * 类型0为故障发生，发出该故障的系统通知(并移除被替代的故障通知)；类型3为故障恢复，移除该故障的通知；
 * 类型1为检测事件：运行该事件的检测项(带消息的附加信息)或智能提醒故障树，发现的故障如类型0一样通知。
 * 消息中的状态(USB进液状态)保存到本地。
 */
public class SmartNotifyService extends Service {
    private static final String TAG = "SmartNotifyService";

    private static final String EXTRA_MSG = "FLAG_BRAODCAST_MSG";

    private static final String EXTRA_TYPE = "FLAG_BROADCAST_TYPE";

    private static final String EXTRA_DATA = "FLAG_BROADCAST_NOTITY_DATA";

    /**
     * Key read from the state info JSON, e.g. {"usb_liquid_state":"2"} saves "2".
     */
    private static final String KEY_USB_LIQUID_STATE = "usb_liquid_state";

    private static final String CHANNEL_ID = "smart_notify";

    /**
     * A prefix joined to an id to form a string resource name, e.g. smfault_ plus id X looks up
     * smfault_X.
     */
    private static final String FAULT_DES_PREFIX = "smfault_";

    private static final String ADVICE_DES_PREFIX = "smadvice_";

    private static final int TYPE_FAULT_OCCUR = 0;

    private static final int TYPE_EVENT = 1;

    private static final int TYPE_FAULT_REPAIR = 3;

    /**
     * Shared by every notification; notifications are told apart by their fault id tag.
     */
    private static final int NOTIFY_ID = 1;

    private static final int SMART_NOTIFY_DETECTION_FLAG = 3;

    /**
     * 各检测事件的检测项
     */
    private static final Map<String, List<String>> EVENT_DETECTIONS = new HashMap<>();

    /**
     * 各检测事件的智能提醒故障树(模块、故障id、结果保存名)
     */
    private static final Map<String, DetectionCommand> EVENT_FAULT_TREES = new HashMap<>();

    static {
        // An action can map to several items, as the data check maps to two. An action found in
        // neither map is only logged, then the service stops.
        EVENT_DETECTIONS.put("hihonor.intent.action.PA_CHECK", Collections.singletonList("SmartCarePA"));
        EVENT_DETECTIONS.put("hihonor.intent.action.MIC_BLOCK", Collections.singletonList("SmartCareMicStem"));
        EVENT_DETECTIONS.put("hihonor.intent.action.HI_DATA_CHECK",
                Arrays.asList("SmartCareData", "NetIssueWhenCalling"));
        // This action runs through the fault tree, not through detection items.
        EVENT_FAULT_TREES.put("hihonor.intent.action.SCREEN_CRACK",
                new DetectionCommand("LCD", "842002001", "lcdDrop", null));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getStringExtra(EXTRA_MSG);
            // Defaults to -1 when the extra is missing. That matches no type, so a message payload
            // goes to the fault handler, where it is logged as unknown only after its state info
            // is saved.
            int type = intent.getIntExtra(EXTRA_TYPE, -1);
            Serializable data = intent.getSerializableExtra(EXTRA_DATA);
            Log.i(TAG, "message " + action + ", type " + type);
            // Returns without stopSelf here; the background path stops the service when it ends,
            // so the service stays alive while the checks run.
            if (type == TYPE_EVENT) {
                // A missing or non-message payload still runs the checks, only without extra info.
                runEventChecks(action, data instanceof InstantMessage ? (InstantMessage) data : null, startId);
                return START_NOT_STICKY;
            } else if (data instanceof InstantMessage) {
                handleFaultMessage((InstantMessage) data, type);
            } else {
                Log.e(TAG, "no message data");
            }
        }
        // Reached for null intents and for fault messages, which finish before this line. stopSelf
        // with a startId stops only if that is the latest start, so an older start finishing does
        // not end a newer one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void runEventChecks(String action, InstantMessage message, int startId) {
        String extraInfo = message == null ? null : message.getExtraInfo();
        if (EVENT_DETECTIONS.containsKey(action)) {
            DetectTaskManager.getInstance().startDetections(EVENT_DETECTIONS.get(action),
                    new EventCheckListener(startId), SMART_NOTIFY_DETECTION_FLAG, extraInfo);
        } else if (EVENT_FAULT_TREES.containsKey(action)) {
            // The fault tree runs on a pool thread, and its notifications are posted from there
            // too.
            ThreadPoolManager.getInstance().execute(() -> {
                List<DetectionResult> results = new FaultTreeInstance(this)
                        .getSmartNotifyDetectionResult(Collections.singletonList(EVENT_FAULT_TREES.get(action)));
                for (DetectionResult result : results) {
                    notifyFoundFault(result);
                }
                stopSelf(startId);
            });
        } else {
            Log.i(TAG, "no check configured for " + action);
            stopSelf(startId);
        }
    }

    private void notifyFoundFault(DetectionResult result) {
        // The message carries only the result here, so getFaultId falls back to the result's
        // description id when no fault code is set.
        handleFaultMessage(new InstantMessage(null, null, "0", null, result), TYPE_FAULT_OCCUR);
    }

    private void handleFaultMessage(InstantMessage message, int type) {
        // The device filter applies only when the message names a device range; without one, any
        // device gets the notice.
        if (message.getNotifyDeviceInfo() != null
                && !NotifyDeviceInfoManager.getInstance(this).isNotifyEnableForDevice(message.getNotifyDeviceInfo())) {
            Log.i(TAG, "notify disabled for this device");
            return;
        }
        // State is saved before the id and type checks, so a message with no fault id, or of an
        // unknown type, still updates the stored USB state.
        saveStateInfo(message.getStateInfo());
        String faultId = getFaultId(message);
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Without a fault id there is no tag to post or cancel under, so nothing more happens.
        if (manager == null || TextUtils.isEmpty(faultId)) {
            return;
        }
        if (type == TYPE_FAULT_REPAIR) {
            // A repair cancels under the same tag and id that the occurrence was posted with.
            manager.cancel(faultId, NOTIFY_ID);
            return;
        }
        if (type != TYPE_FAULT_OCCUR) {
            Log.e(TAG, "unknown message type " + type);
            return;
        }
        // Superseded faults are cleared first, so only the newer fault's notice stays.
        if (message.getAutoRemoveFaultIds() != null) {
            for (String removeId : message.getAutoRemoveFaultIds()) {
                manager.cancel(removeId, NOTIFY_ID);
            }
        }
        // Creating a channel that already exists with this id does not make a second one, so this
        // runs before every post.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.smart_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
        DetectionResult result = message.getDetectionResult();
        // The title resource is smfault_ plus the result's description id, or plus the fault code
        // when no result came, e.g. code F1 with no result looks up smfault_F1.
        String title = CommonUtils.getResString(this, FAULT_DES_PREFIX
                + (result == null ? faultId : result.getFaultDescriptionId()));
        String content = result == null ? "" : CommonUtils.getResString(this, ADVICE_DES_PREFIX + result.getSuggestionId());
        // When the title resource resolves to empty text, the generic title string is shown.
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.smart_notify_title) : title)
                .setContentText(content)
                .setAutoCancel(true)
                .build();
        // Posting again under a tag that already has a notice replaces that fault's earlier
        // notice.
        manager.notify(faultId, NOTIFY_ID, notification);
    }

    /**
     * 检测事件的检测项结果：记录中的故障(描述id、建议id、修复项)如类型0一样通知
     */
    private class EventCheckListener implements DetectionListenerInterface {
        private final int mStartId;

        EventCheckListener(int startId) {
            mStartId = startId;
        }

        @Override
        public void onDetectionBegin(String itemName) {
        }

        @Override
        public void onDetectionComplete(String itemName, ResultRecord record) {
            Log.i(TAG, itemName + " ends with status " + record.getStatus() + ", fault " + record.getFaultId());
            // Only records with a fault id raise a notice; items without a fault produce just the
            // log line.
            if (!TextUtils.isEmpty(record.getFaultId())) {
                // The repair items are copied into a new list, so the notice's result does not
                // share the record's list.
                notifyFoundFault(new DetectionResult(record.getFaultId(), record.getRepairId(),
                        new ArrayList<>(record.getRepairItems()), -1));
            }
        }

        @Override
        public void onFinished() {
            // Stops the service when the task manager reports completion, using the start that
            // launched these checks.
            stopSelf(mStartId);
        }
    }

    private static String getFaultId(InstantMessage message) {
        // A fault code in the message wins over the result's description id.
        if (!TextUtils.isEmpty(message.getFaultCode())) {
            return message.getFaultCode();
        }
        DetectionResult result = message.getDetectionResult();
        return result == null ? null : result.getFaultDescriptionId();
    }

    private void saveStateInfo(String stateInfo) {
        if (TextUtils.isEmpty(stateInfo)) {
            return;
        }
        try {
            // State info that is not a JSON object is logged and dropped; keys other than the USB
            // state are ignored.
            JSONObject state = new JSONObject(stateInfo);
            if (state.has(KEY_USB_LIQUID_STATE)) {
                NotifyConfigUpdate.setUsbLiquidState(this, state.getString(KEY_USB_LIQUID_STATE));
            }
        } catch (JSONException e) {
            Log.e(TAG, "state info error");
        }
    }
}
