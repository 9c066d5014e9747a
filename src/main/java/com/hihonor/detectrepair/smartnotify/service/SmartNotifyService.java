package com.hihonor.detectrepair.smartnotify.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.smartnotify.config.NotifyConfigUpdate;
import com.hihonor.detectrepair.smartnotify.eventlistener.InstantMessage;
import com.hihonor.detectrepair.smartnotify.manager.NotifyDeviceInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 智能提醒服务：接收各事件广播转发的消息。
 * 类型0为故障发生，发出该故障的系统通知(并移除被替代的故障通知)；类型3为故障恢复，移除该故障的通知；
 * 类型1为检测事件。消息中的状态(USB进液状态)保存到本地。
 */
public class SmartNotifyService extends Service {
    private static final String TAG = "SmartNotifyService";

    private static final String EXTRA_MSG = "FLAG_BRAODCAST_MSG";

    private static final String EXTRA_TYPE = "FLAG_BROADCAST_TYPE";

    private static final String EXTRA_DATA = "FLAG_BROADCAST_NOTITY_DATA";

    private static final String KEY_USB_LIQUID_STATE = "usb_liquid_state";

    private static final String CHANNEL_ID = "smart_notify";

    private static final String FAULT_DES_PREFIX = "smfault_";

    private static final String ADVICE_DES_PREFIX = "smadvice_";

    private static final int TYPE_FAULT_OCCUR = 0;

    private static final int TYPE_EVENT = 1;

    private static final int TYPE_FAULT_REPAIR = 3;

    private static final int NOTIFY_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getStringExtra(EXTRA_MSG);
            int type = intent.getIntExtra(EXTRA_TYPE, -1);
            Serializable data = intent.getSerializableExtra(EXTRA_DATA);
            Log.i(TAG, "message " + action + ", type " + type);
            if (type == TYPE_EVENT) {
                Log.i(TAG, "no check configured for " + action);
            } else if (data instanceof InstantMessage) {
                handleFaultMessage((InstantMessage) data, type);
            } else {
                Log.e(TAG, "no message data");
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handleFaultMessage(InstantMessage message, int type) {
        if (message.getNotifyDeviceInfo() != null
                && !NotifyDeviceInfoManager.getInstance(this).isNotifyEnableForDevice(message.getNotifyDeviceInfo())) {
            Log.i(TAG, "notify disabled for this device");
            return;
        }
        saveStateInfo(message.getStateInfo());
        String faultId = getFaultId(message);
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager == null || TextUtils.isEmpty(faultId)) {
            return;
        }
        if (type == TYPE_FAULT_REPAIR) {
            manager.cancel(faultId, NOTIFY_ID);
            return;
        }
        if (type != TYPE_FAULT_OCCUR) {
            Log.e(TAG, "unknown message type " + type);
            return;
        }
        if (message.getAutoRemoveFaultIds() != null) {
            for (String removeId : message.getAutoRemoveFaultIds()) {
                manager.cancel(removeId, NOTIFY_ID);
            }
        }
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.smart_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
        DetectionResult result = message.getDetectionResult();
        String title = CommonUtils.getResString(this, FAULT_DES_PREFIX
                + (result == null ? faultId : result.getFaultDescriptionId()));
        String content = result == null ? "" : CommonUtils.getResString(this, ADVICE_DES_PREFIX + result.getSuggestionId());
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.smart_notify_title) : title)
                .setContentText(content)
                .setAutoCancel(true)
                .build();
        manager.notify(faultId, NOTIFY_ID, notification);
    }

    private static String getFaultId(InstantMessage message) {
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
            JSONObject state = new JSONObject(stateInfo);
            if (state.has(KEY_USB_LIQUID_STATE)) {
                NotifyConfigUpdate.setUsbLiquidState(this, state.getString(KEY_USB_LIQUID_STATE));
            }
        } catch (JSONException e) {
            Log.e(TAG, "state info error");
        }
    }
}
