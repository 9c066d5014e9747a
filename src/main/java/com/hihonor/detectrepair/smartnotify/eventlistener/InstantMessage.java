/*
 * Holds one fault notification as a Serializable value, which several receivers put into
 * SmartNotifyService Intents under FLAG_BROADCAST_NOTITY_DATA. The five-argument constructor fills
 * fault code, extra info, status, auto-remove IDs and detection result. Every other field starts
 * null, or false for the transparent-message flag, and changes only through its setter.
 * getInstantMessage is the factory that reads a fault broadcast's extras into a DetectionResult
 * and wraps it with status "0". The getters and setters do no validation or copying, so callers
 * share the stored references.
 */
package com.hihonor.detectrepair.smartnotify.eventlistener;

import android.content.Intent;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.detectrepair.smartnotify.config.CarePolicy;
import com.hihonor.detectrepair.smartnotify.config.NotifyDeviceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Instant message extraction
 */
public class InstantMessage implements Serializable {
    private static final String TAG = "InstantMessage";

    /**
     * A fixed ID stops Java serialization from deriving one from the class shape, so adding a
     * field does not by itself make older serialized instances unreadable.
     */
    private static final long serialVersionUID = 6982853412145698430L;
    private static final int DEFAULT_VALUE = -1;

    private String mFaultCode;
    private String mExtraInfo;
    private String mStatus;
    private DetectionResult mDetectionResult;
    private DetectionCommand mDetectionCommand;
    private String[] mAutoRemoveFaultIds;
    private String mStateInfo;
    private List<CarePolicy> mCarePolicyList;
    private NotifyDeviceInfo mNotifyDeviceInfo;
    /**
     * Neither constructor sets this; it stays false unless setFromTransparentMessage is called.
     */
    private boolean mIsFromTransparentMessage = false;
    private String mUpdateConfig;

    /**
     * Constructor
     */
    public InstantMessage(String faultCode, String extraInfo, String status,
                          String[] autoRemoveFaultIds, DetectionResult detectionResult) {
        mFaultCode = faultCode;
        mExtraInfo = extraInfo;
        mStatus = status;
        mAutoRemoveFaultIds = autoRemoveFaultIds;
        mDetectionResult = detectionResult;
    }

    /**
     * Constructor
     */
    public InstantMessage() {
        // Delegates so that every field the five-argument form sets is explicitly null;
        // getInstantMessage returns this object for a null Intent.
        this(null, null, null, null, null);
    }

    /**
     * Get mFaultCode
     *
     * @return String
     */
    public String getFaultCode() {
        return mFaultCode;
    }

    /**
     * Set mFaultCode
     *
     * @para faultCode
     */
    public void setFaultCode(String faultCode) {
        mFaultCode = faultCode;
    }

    /**
     * Get mExtraInfo
     *
     * @return String
     */
    public String getExtraInfo() {
        return mExtraInfo;
    }

    /**
     * Set mExtraInfo
     *
     * @para extraInfo
     */
    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    /**
     * Get mStatus
     *
     * @return String
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * Set mStatus
     *
     * @para status
     */
    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * Get mDetectionResult
     *
     * @return DetectionResult
     */
    public DetectionResult getDetectionResult() {
        return mDetectionResult;
    }

    /**
     * Set mDetectionResult
     *
     * @para DetectionResult
     */
    public void setDetectionResult(DetectionResult detectionResult) {
        mDetectionResult = detectionResult;
    }

    /**
     * Get mDetectionCommand
     *
     * @return DetectionCommand
     */
    public DetectionCommand getDetectionCommand() {
        return mDetectionCommand;
    }

    /**
     * Set mDetectionCommand
     *
     * @param detectionCommand detectionCommand
     */
    public void setDetectionCommand(DetectionCommand detectionCommand) {
        mDetectionCommand = detectionCommand;
    }

    /**
     * Get mAutoRemoveFaultIds
     *
     * @return String[]
     */
    public String[] getAutoRemoveFaultIds() {
        // Returns the stored array itself, so a change made by a caller is seen by this object and
        // by anything else holding the array.
        return mAutoRemoveFaultIds;
    }

    /**
     * Set mAutoRemoveFaultIds
     *
     * @param autoRemoveFaultIds autoRemoveFaultIds
     */
    public void setAutoRemoveFaultIds(String[] autoRemoveFaultIds) {
        mAutoRemoveFaultIds = autoRemoveFaultIds;
    }

    /**
     * Get mStateInfo
     *
     * @return String
     */
    public String getStateInfo() {
        return mStateInfo;
    }

    /**
     * Set mStateInfo
     *
     * @param stateInfo stateInfo
     */
    public void setStateInfo(String stateInfo) {
        mStateInfo = stateInfo;
    }

    /**
     * get mCarePolicyList
     *
     * @return mCarePolicyList
     */
    public List<CarePolicy> getCarePolicyList() {
        return mCarePolicyList;
    }

    /**
     * Set mCarePolicyList
     *
     * @param carePolicyList the smart notify care policylist
     */
    public void setCarePolicyList(List<CarePolicy> carePolicyList) {
        mCarePolicyList = carePolicyList;
    }

    /**
     * get mNotifyDeviceInfo
     *
     * @return NotifyDeviceInfo
     */
    public NotifyDeviceInfo getNotifyDeviceInfo() {
        return mNotifyDeviceInfo;
    }

    /**
     * set mNotifyDeviceInfo
     *
     * @param notifyDeviceInfo the device info to notify
     */
    public void setNotifyDeviceInfo(NotifyDeviceInfo notifyDeviceInfo) {
        mNotifyDeviceInfo = notifyDeviceInfo;
    }

    /**
     * get mIsFromTransparentMessage
     *
     * @return boolean
     */
    public boolean isFromTransparentMessage() {
        return mIsFromTransparentMessage;
    }

    /**
     * set mIsFromTransparentMessage
     *
     * @param isFromTransparentMessage whether is from transparent message
     */
    public void setFromTransparentMessage(boolean isFromTransparentMessage) {
        mIsFromTransparentMessage = isFromTransparentMessage;
    }

    /**
     * get mUpdateConfig
     *
     * @return String
     */
    public String getUpdateConfig() {
        return mUpdateConfig;
    }

    /**
     * set mUpdateConfig
     *
     * @param updateConfig the config to update
     */
    public void setUpdateConfig(String updateConfig) {
        mUpdateConfig = updateConfig;
    }

    /**
     * Get InstantMessage
     *
     * @param intent intent
     * @return InstantMessage
     */
    public static InstantMessage getInstantMessage(Intent intent) {
        if (intent == null) {
            return new InstantMessage();
        }
        DetectionResult detectionResult = null;
        // A REPLACE_TYPE of 0 selects the int-array form of description and suggestion; a missing
        // extra reads as -1, so the arrays are skipped.
        boolean isEnCodeInt = intent.getIntExtra("REPLACE_TYPE", DEFAULT_VALUE) == 0;
        try {
            // The same REPLACE_TYPE value goes to the constructor. So do the description, the
            // suggestion and the repair ID list, and each of these is null when the broadcast
            // omits it.
            detectionResult = new DetectionResult(intent.getStringExtra("FAULT_DESCRIPTION"),
                    intent.getStringExtra("FAULT_SUGGESTION"),
                    intent.getStringArrayListExtra("REPAIR_ID"),
                    intent.getIntExtra("REPLACE_TYPE", DEFAULT_VALUE));
            if (isEnCodeInt) {
                // getIntArrayExtra returns null when the extra is absent, so a type-0 broadcast
                // without these arrays passes null to both setters.
                detectionResult.setFaultDescriptionTransArray(
                        intent.getIntArrayExtra("FAULT_DESCRIPTION_EXTRA"));
                detectionResult.setRepairSuggestionTransArray(
                        intent.getIntArrayExtra("REPAIR_SUGGESTION_EXTRA"));
            }
        } catch (IndexOutOfBoundsException indexException) {
            // If the constructor throws, detectionResult stays null; if a setter throws, the
            // partly filled result is kept. In both cases a message is still returned.
            Log.e(TAG, "get array error");
        }

        // Status is always the string "0" and no auto-remove IDs are set. For example, FAULT_CODE
        // "A1" with no EXTRA_INFO gives fault code "A1", extra info null and status "0".
        return new InstantMessage(intent.getStringExtra("FAULT_CODE"),
                intent.getStringExtra("EXTRA_INFO"), String.valueOf(0), null,
                detectionResult);
    }
}
