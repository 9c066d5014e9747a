/*
 * Answers audio hardware questions for the detection code: how many microphones the device has,
 * which microphones to test, whether an earpiece or wired headset is present, and how the
 * fold-screen tip setting is kept. getMicNumber chooses a reader by the chip type from
 * PlatformUtils. The readers query AudioManager.getParameters for the mic_num and mic_type keys
 * and parse the count as hexadecimal. getMicDetectList decodes the mic_type bitmask into MicBean
 * entries, while getAudioMicrophones counts built-in microphones from MicrophoneInfo instead. All
 * fields are constants, so the only writes are to SharedPreferences and a global setting in
 * setUseReceiverInFoldScreen.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MicrophoneInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.detectrepair.detectionengine.detections.interaction.mic.MicBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * AudioUtils
 *
 */
public class AudioUtils {
    /**
     * single mic flag
     */
    private static final char FLAG_SINGLE_MIC = '1';

    /**
     * dual mic flag
     */
    private static final char FLAG_DUAL_MIC = '3';

    /**
     * tri mic flag
     */
    private static final char FLAG_TRI_MIC = '7';

    /**
     * quad mic flag
     */
    private static final char FLAG_QUAD_MIC = 'f';

    private static final String TAG = "AudioUtils";

    private static final int QUALCOMM_MIC_INFO_EXTRA_LENGTH = 8;

    private static final int QUALCOMM_MIC_INFO_EXTRA_INDEX_SUB = 2;

    /**
     * Bits of the mic_type mask read by getMicDetectList: main is bit 1 (2), sub is bit 0 (1),
     * second sub is bit 2 (4) and second main is bit 3 (8).
     */
    private static final int MIC_TYPE_MAIN_MIC = 0x01 << 1;

    private static final int MIC_TYPE_SUB_MIC = 0x01;

    private static final int MIC_TYPE_SUB_MIC_2 = 0x01 << 2;

    private static final int MIC_TYPE_MAIN_MIC_2 = 0x01 << 3;

    /**
     * mic_num is parsed as hexadecimal, so "a" gives 10 and "10" gives 16.
     */
    private static final int MIC_NUMBER_RADIX = 16;

    private static final int MIC_NUMBER_SINGLE_MIC = 1;

    private static final int MIC_NUMBER_DUAL_MIC = 2;

    private static final int MIC_NUMBER_TRI_MIC = 3;

    /**
     * Returned by getMicNumberOtherPlatform when there is no context or AudioManager to query.
     */
    private static final int MIC_NUMBER_OTHER_DEFAULT_VALUE = 2;

    private static final String MIC_NUMBER_EXTRA_DUAL_MIC = "1";

    /**
     * Key forms with '=' are used only before Android O by getMicNumberOtherPlatform; every other
     * reader always sends the '#' forms.
     */
    private static final String OTHER_AUDIO_PARAMETERS_MIC_NUM = "hardware_info=mic_num";

    private static final String OTHER_AUDIO_PARAMETERS_MIC_TYPE = "hardware_info=mic_type";

    private static final String OTHER_AUDIO_PARAMETERS_MIC_NUM_O = "hardware_info#mic_num";

    private static final String OTHER_AUDIO_PARAMETERS_MIC_TYPE_O = "hardware_info#mic_type";

    /**
     * Matched case-insensitively against the short product name; a match makes getMicNumber return
     * 1 without querying audio parameters.
     */
    private static final String[] SINGLE_MIC_PRODUCTS = {
        "BTV", "Beethoven", "HDN", "Haydn", "CMR",
        "Cameron", "SHT", "Schubert", "CPN", "Chopin"
    };

    /**
     * Written to the global tip setting while the tip is suppressed.
     */
    private static final int NO_NEED_TIP_COUNT = 3;

    /**
     * Default for property reads, so a value equal to it means the property is unset.
     */
    private static final String MIC_NUMBER_EXTRA_ERR_VALUE = "NA";

    private static final int MIC_NUMBER_QUAD_MIC = 4;

    private AudioUtils() {}

    /**
     * get mic number
     *
     * @param context context
     * @return mic number
     */
    public static int getMicNumber(Context context) {
        // A null context or a listed product returns 1 before any platform query runs.
        if (context == null || isSingleMic()) {
            return MIC_NUMBER_SINGLE_MIC;
        }
        switch (PlatformUtils.getChipType()) {
            case "QUALCOMM":
                return getMicNumberQualcomm(context);
            case "MTK":
                return getMicNumberMtkPlatform(context);
            case "OTHER":
                int micNum = getMicNumberOtherPlatform(context);
                // On "OTHER" a reading of 1, which also comes back when either parameter is empty,
                // is reported as 2; a 0 from a failed parse passes through unchanged.
                return micNum == MIC_NUMBER_SINGLE_MIC ? MIC_NUMBER_DUAL_MIC : micNum;
            default:
                // For an unknown chip type all three readers run and the largest wins, e.g.
                // Qualcomm 1, MTK 2 and other 3 give 3.
                int qualcommMicNumber = getMicNumberQualcomm(context);
                int mtkMicNumber = getMicNumberMtkPlatform(context);
                int otherMicNumber = getMicNumberOtherPlatform(context);
                return Math.max(Math.max(otherMicNumber, qualcommMicNumber), mtkMicNumber);
        }
    }

    /**
     * get mic number
     *
     * @param context context
     * @return mic number
     */
    public static int getMicNumberMtkPlatform(Context context) {
        int micNumber = MIC_NUMBER_SINGLE_MIC;
        if (NullUtil.isNull(context)) {
            return micNumber;
        }
        String dualMicProp =
                CommonUtils.getSystemPropertyString(
                        "ro.vendor.mtk_dual_mic_support", MIC_NUMBER_EXTRA_ERR_VALUE);
        if (dualMicProp.contentEquals(MIC_NUMBER_EXTRA_ERR_VALUE)) {
            dualMicProp =
                    CommonUtils.getSystemPropertyString(
                            "ro.mtk_dual_mic_support", MIC_NUMBER_EXTRA_ERR_VALUE);
        }
        // Exactly "1" means dual mic and returns 2 without asking the audio HAL.
        if (dualMicProp.equals(MIC_NUMBER_EXTRA_DUAL_MIC)) {
            micNumber = MIC_NUMBER_DUAL_MIC;
            return micNumber;
        }

        AudioManager manager = Utils.safeTypeConvert(
                    context.getSystemService(Context.AUDIO_SERVICE), AudioManager.class).orElse(null);
        if (NullUtil.isNull(manager)) {
            return micNumber;
        }
        // mic_type is only checked for null here, never parsed; the count comes from mic_num
        // alone.
        String strNum = manager.getParameters(OTHER_AUDIO_PARAMETERS_MIC_NUM_O);
        String strType = manager.getParameters(OTHER_AUDIO_PARAMETERS_MIC_TYPE_O);
        Log.i(TAG, "Mic num:" + strNum + " Mic type:" + strType);
        if (NullUtil.isNull(strNum) || NullUtil.isNull(strType)) {
            return micNumber;
        }
        try {
            // A failed hex parse keeps the starting value of 1; e.g. "3" gives 3.
            micNumber = Integer.valueOf(strNum, MIC_NUMBER_RADIX);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parse mic number error.");
        }
        return micNumber;
    }

    /**
     * get mic number
     *
     * @param context context
     * @return mic number
     */
    public static int getMicNumberQualcomm(Context context) {
        int micNumber = MIC_NUMBER_SINGLE_MIC;
        if (NullUtil.isNull(context)) {
            return micNumber;
        }
        AudioManager manager = Utils.safeTypeConvert(
                    context.getSystemService(Context.AUDIO_SERVICE), AudioManager.class).orElse(null);
        if (NullUtil.isNull(manager)) {
            return micNumber;
        }
        // Same query and parsing as the MTK fallback path, so a null string or a parse failure
        // yields 1.
        String strNum = manager.getParameters(OTHER_AUDIO_PARAMETERS_MIC_NUM_O);
        String strType = manager.getParameters(OTHER_AUDIO_PARAMETERS_MIC_TYPE_O);
        Log.i(TAG, "Mic num:" + strNum + " Mic type:" + strType);
        if (NullUtil.isNull(strNum) || NullUtil.isNull(strType)) {
            return micNumber;
        }
        try {
            micNumber = Integer.valueOf(strNum, MIC_NUMBER_RADIX);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parse mic number error.");
        }
        return micNumber;
    }

    /**
     * get mic number for other platform
     *
     * @param context context
     * @return number
     */
    public static int getMicNumberOtherPlatform(Context context) {
        if (context == null) {
            return MIC_NUMBER_OTHER_DEFAULT_VALUE;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return MIC_NUMBER_OTHER_DEFAULT_VALUE;
        }

        String micNumStr;
        String micTypeStr;
        // The '#' keys are sent on Android O and later, the '=' keys on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            micNumStr = audioManager.getParameters(OTHER_AUDIO_PARAMETERS_MIC_NUM_O);
            micTypeStr = audioManager.getParameters(OTHER_AUDIO_PARAMETERS_MIC_TYPE_O);
        } else {
            micNumStr = audioManager.getParameters(OTHER_AUDIO_PARAMETERS_MIC_NUM);
            micTypeStr = audioManager.getParameters(OTHER_AUDIO_PARAMETERS_MIC_TYPE);
        }
        Log.i(TAG, "Mic num:" + micNumStr + " Mic type:" + micTypeStr);
        // An empty answer for either key means a single microphone.
        if (micNumStr.isEmpty() || micTypeStr.isEmpty()) {
            return MIC_NUMBER_SINGLE_MIC;
        }
        // Starting at 0 means a parse failure returns 0 here, unlike the Qualcomm and MTK readers,
        // which return 1.
        int number = 0;
        try {
            number = Integer.valueOf(micNumStr, MIC_NUMBER_RADIX);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parse mic number error.");
        }
        return number;
    }

    /**
     * get mic detect list
     *
     * @param context context
     * @return mic detect list
     */
    public static ArrayList<MicBean> getMicDetectList(Context context) {
        ArrayList<MicBean> list = new ArrayList<>();
        if (NullUtil.isNull(context)) {
            return list;
        }
        AudioManager audioManager = Utils.safeTypeConvert(
                    context.getSystemService(Context.AUDIO_SERVICE), AudioManager.class).orElse(null);
        if (NullUtil.isNull(audioManager)) {
            return list;
        }
        String strNum = audioManager.getParameters(OTHER_AUDIO_PARAMETERS_MIC_NUM_O);
        String strType = audioManager.getParameters(OTHER_AUDIO_PARAMETERS_MIC_TYPE_O);
        Log.i(TAG, "Mic num:" + strNum + " Mic type:" + strType);
        if (NullUtil.isNull(strNum) || NullUtil.isNull(strType)) {
            return list;
        }
        try {
            // mic_type is parsed as decimal, unlike mic_num. Each set bit adds one MicBean in the
            // order checked, not in order of its first argument: "10" (bits 1 and 3) gives (0,0)
            // then (1,0), and "5" (bits 0 and 2) gives (2,0) then (3,0). A parse failure happens
            // before any add, so the list stays empty.
            int micType = Integer.parseInt(strType);
            if ((micType & MIC_TYPE_MAIN_MIC) != 0) {
                list.add(new MicBean(0, 0));
            }
            if ((micType & MIC_TYPE_SUB_MIC) != 0) {
                list.add(new MicBean(2, 0));
            }
            if ((micType & MIC_TYPE_MAIN_MIC_2) != 0) {
                list.add(new MicBean(1, 0));
            }
            if ((micType & MIC_TYPE_SUB_MIC_2) != 0) {
                list.add(new MicBean(MIC_NUMBER_TRI_MIC, 0));
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "parse mic number error.");
        }
        return list;
    }

    /**
     * get audio microphones
     *
     * @param context context
     * @return audio microphones
     */
    public static int getAudioMicrophones(Context context) {
        // -1 means the count could not be read: before Android P, with no context or AudioManager,
        // or when getMicrophones fails.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            return -1;
        }
        if (context == null) {
            return -1;
        }
        AudioManager audioManager = null;
        if (context.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager == null) {
            return -1;
        }
        List<MicrophoneInfo> microphones = null;
        try {
            microphones = audioManager.getMicrophones();
        } catch (IOException e) {
            Log.e(TAG, "getMicrophones IOException");
        }
        if (microphones == null) {
            Log.d(TAG, "microphoneInfoList is null");
            return -1;
        }
        // Non-built-in entries are removed in place through the iterator, so the size counts only
        // built-in microphones.
        Iterator<MicrophoneInfo> iterator = microphones.iterator();
        while (iterator.hasNext()) {
            MicrophoneInfo info = iterator.next();
            if (info.getType() != AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                iterator.remove();
            }
        }
        return microphones.size();
    }

    private static boolean isSingleMic() {
        // Both sides are uppercased with Locale.ENGLISH, so "haydn" matches "Haydn" whatever the
        // default locale's case rules are.
        String product = Utils.getProductNameShort().toUpperCase(Locale.ENGLISH);
        for (String singleMicProduct : SINGLE_MIC_PRODUCTS) {
            if (TextUtils.equals(product, singleMicProduct.toUpperCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is receiver exists boolean.
     *
     * @return the boolean
     */
    public static boolean isReceiverExists() {
        // The property defaults to true, so an earpiece is assumed unless the property says
        // otherwise.
        return CommonUtils.getSystemPropertyBoolean("msc.earpiece_available", true);
    }

    /**
     * Checks whether a wired headset is plugged in.
     *
     * @param context context
     * @return is wired headset
     */
    public static boolean getWiredHeadSet(Context context) {
        // Stays false when the audio service is not an AudioManager.
        boolean isHeadSetOn = false;
        Object obj = context.getSystemService(Context.AUDIO_SERVICE);
        if (obj instanceof AudioManager) {
            isHeadSetOn = ((AudioManager) obj).isWiredHeadsetOn();
        }
        return isHeadSetOn;
    }

    /**
     * Restores the saved FoldScreen_Tip_Record_X value when the earpiece is used,
     * otherwise saves the current value and sets it to the no-tip count.
     *
     * @param context context
     * @param useReceiver if use earpiece
     */
    public static void setUseReceiverInFoldScreen(Context context, boolean useReceiver) {
        // -1 marks an absent global setting; with nothing to save or restore the method returns
        // early.
        int assistNumber = CommonUtils.getGlobalIntSetting(context, "FoldScreen_Tip_Record_X", -1);
        SharedPreferences sp = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (assistNumber < 0 || NullUtil.isNull(sp)) {
            return;
        }
        // The preference holds the global value captured before suppression; it is never cleared
        // here, so later restores always use the first value saved.
        int phoneNumber = sp.getInt("FoldScreen_Tip_Record_X", -1);
        // Suppression also runs when the earpiece is used but nothing was saved yet. E.g. global 0
        // with nothing saved and useReceiver false saves 0 and sets the global to 3; a later call
        // with useReceiver true restores 0.
        if (!useReceiver || phoneNumber < 0) {
            if (phoneNumber < 0) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("FoldScreen_Tip_Record_X", assistNumber);
                // commit writes synchronously, so the saved value is stored before the global
                // setting is overwritten.
                editor.commit();
            }
            Settings.Global.putInt(context.getContentResolver(), "FoldScreen_Tip_Record_X", NO_NEED_TIP_COUNT);
        } else {
            Settings.Global.putInt(context.getContentResolver(), "FoldScreen_Tip_Record_X", phoneNumber);
        }
    }
}
