/*
 * Checks whether the device lets an incoming text make a sound and records a fault with advice for
 * each condition that would silence it: Do Not Disturb, notifications turned off for the messaging
 * app, ring volume at zero, and a missing message ringtone. startDetection runs these checks in
 * order; only the last three set the overall result to 1, while Do Not Disturb is recorded without
 * affecting it. The ringtone check runs only on devices that are not Wi-Fi-only and only when the
 * messaging package equals DEFAULT_SMS_PACKAGE, and it reads one system setting per SIM slot.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.hihonor.detectrepair.detectionengine.utils.SmsRepairUtil;

/**
 * sms notification sound detection.
 *
 */
public class SmsNotificationSoundDetection extends AbstractDetection {
    /**
     * mms fault id
     */
    private static final String MMS_NOTIFICATIONS_SWITCH_FAULT = "849003004";

    /**
     * ringtone none fault id
     */
    private static final String MMS_RINGTONE_NULL_FAULT = "849003005";

    /**
     * not disturb fault id
     */
    private static final String MMS_NOT_DISTURB_FAULT = "849004001";

    /**
     * muted fault id
     */
    private static final String MMS_NOTIFICATIONS_MUTED_FAULT = "849004002";

    /**
     * mms advice id
     */
    private static final String MMS_NOTIFICATIONS_SWITCH_ADVICE = "549003004";

    /**
     * ringtone none advice id
     */
    private static final String MMS_RINGTONE_NULL_ADVICE = "549003005";

    /**
     * not disturb advice id
     */
    private static final String MMS_NOT_DISTURB_ADVICE = "549004001";

    /**
     * muted advice id
     */
    private static final String MMS_NOTIFICATIONS_MUTED_ADVICE = "549004002";

    /**
     * repair id for setting sound
     */
    private static final String REPAIR_SETTING_SOUND = "REPAIR_SETTING_SOUND";

    /**
     * repair id for setting not disturb
     */
    private static final String REPAIR_SETTING_NOT_DISTURB = "REPAIR_SETTING_NOT_DISTURB";

    /**
     * repair id for setting mms notification
     */
    private static final String REPAIR_SETTING_ALLOW_MMS_NOTIFICATIONS_SWITCH =
            "REPAIR_SETTING_ALLOW_MMS_NOTIFICATIONS_SWITCH";

    /**
     * default sms package name。
     */
    private static final String DEFAULT_SMS_PACKAGE = "com.hihonor.mms";

    /**
     * message for uri。
     */
    private static final String MESSAGE_RINGTONE_URI = "message";
    /**
     * System setting key read for the second slot; MESSAGE_RINGTONE_URI is used for the first.
     */
    private static final String MESSAGE_RINGTONE_URI_SUB1 = "messageSub1";
    /**
     * The only slot indexes that map to a ringtone setting in getMessageNotificationRingtone.
     */
    private static final int SIM_1 = 0;
    private static final int SIM_2 = 1;

    /**
     * Construct method
     *
     * @param context context
     */
    public SmsNotificationSoundDetection(Context context, int detectFlag) {
        // The parent class stores the context used by every check.
        super(context, detectFlag);
        // Module key attached to every fault saved by this detection.
        mModule = "SMS_NOTIFICATION_SOUND";
    }

    /**
     * Every check runs on each call, so one run can record several faults; there is no flag gate
     * here.
     */
    @Override
    public void startDetection() {
        boolean hasFault = false;
        if (isSystemDoNotDisturbEnabled()) {
            // Recorded together with a repair entry but, unlike the checks below, it does not set
            // hasFault.
            saveFaultAndAdvice(MMS_NOT_DISTURB_FAULT, MMS_NOT_DISTURB_ADVICE, 3);
            addFaultRepairResult(MMS_NOT_DISTURB_FAULT, REPAIR_SETTING_NOT_DISTURB, 3);
        }
        if (!isMessageNotificationEnabled()) {
            saveFaultAndAdvice(MMS_NOTIFICATIONS_SWITCH_FAULT, MMS_NOTIFICATIONS_SWITCH_ADVICE,
                    1);
            addFaultRepairResult(MMS_NOTIFICATIONS_SWITCH_FAULT, REPAIR_SETTING_ALLOW_MMS_NOTIFICATIONS_SWITCH
                    , 1);
            hasFault = true;
        }
        if (isRingVolumeZero()) {
            // 响铃音量为0
            saveFaultAndAdvice(MMS_NOTIFICATIONS_MUTED_FAULT, MMS_NOTIFICATIONS_MUTED_ADVICE,
                    1);
            addFaultRepairResult(MMS_NOTIFICATIONS_MUTED_FAULT, REPAIR_SETTING_SOUND, 1);
            hasFault = true;
        }
        // The applicability test runs first, so the per-slot ringtone lookup is skipped on
        // Wi-Fi-only devices and for other messaging apps.
        if (isCheckMessageRingtoneNone() && isMessageRingtoneNone()) {
            // 短信通知铃声为空
            saveFaultAndAdvice(MMS_RINGTONE_NULL_FAULT, MMS_RINGTONE_NULL_ADVICE, 1);
            hasFault = true;
        }
        updateResult(hasFault ? 1 : 0);
    }

    /**
     * set not disturb
     *
     * @return system set is donotdisturb
     */
    public boolean isSystemDoNotDisturbEnabled() {
        // The decision is made entirely by CommonDetectUtil.isOpenNotDisturb.
        return CommonDetectUtil.isOpenNotDisturb(mContext);
    }

    /**
     * judge mms notification switch
     *
     * @return true if not cancel mms notification
     */
    public boolean isMessageNotificationEnabled() {
        // Checks notifications for whichever messaging package SmsRepairUtil reports, not for a
        // fixed package.
        String smsAppPkg = SmsRepairUtil.getSmsPkgName();
        return CommonUtils.isNotificationEnable(mContext, smsAppPkg);
    }

    /**
     * judge if mms default ring volume zero
     *
     * @return ring volume zero return true
     */
    public boolean isRingVolumeZero() {
        // Stays false when the audio service is unavailable, so no fault is raised in that case.
        boolean isRingVolumeZero = false;
        Object object = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (object instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) object;
            // Reads the ring stream, not the notification stream, so a silenced ringer counts as
            // muted here.
            int ringCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            if (ringCurrent == 0) {
                isRingVolumeZero = true;
            }
        }
        return isRingVolumeZero;
    }

    private boolean isCheckMessageRingtoneNone() {
        // Wi-Fi-only devices have no SIM ringtone to check.
        if (DetectUtil.isWifiOnly(mContext)) {
            return false;
        }
        // Other messaging apps keep their own ringtone settings, so the check is skipped for them.
        if (!DEFAULT_SMS_PACKAGE.equals(SmsRepairUtil.getSmsPkgName())) {
            // 非荣耀短信应用不进行短信通知铃声判断
            return false;
        }
        return true;
    }

    /**
     * judge if mms default ring none
     *
     * @return ring none return true
     */
    public boolean isMessageRingtoneNone() {
        // A single slot without a ringtone is enough to report the fault; with a SIM count of 0
        // the result is false.
        int simCount = TelephonyUtil.getSimCount(mContext);
        for (int slotId = 0; slotId < simCount; slotId++) {
            // An unset setting returns null, which TextUtils.isEmpty also treats as empty.
            if (TextUtils.isEmpty(getMessageNotificationRingtone(slotId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * get message notification ring tone
     *
     * @return ring tone url
     */
    private String getMessageNotificationRingtone(int slotId) {
        ContentResolver resolver = mContext.getContentResolver();
        // A slot index other than 0 or 1 keeps this empty string and is therefore reported as
        // having no ringtone.
        String ringTone = "";
        if (slotId == SIM_1) {
            ringTone = Settings.System.getString(resolver, MESSAGE_RINGTONE_URI);
        } else if (slotId == SIM_2) {
            ringTone = Settings.System.getString(resolver, MESSAGE_RINGTONE_URI_SUB1);
        }
        return ringTone;
    }
}
