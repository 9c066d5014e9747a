/*
 * Runs a manual receiver test that plays a looping voice clip through each output device listed by
 * the audio manager, one device at a time, and records a result for each. initData takes audio
 * focus, saves the stream volume and audio mode, and builds the fault table. getDetectItemList
 * then builds the device list or aborts early. startDetect waits 200 ms, routes output to the
 * current device and plays the clip at full volume. saveDdtResultSaver maps mCurrentResult and the
 * device count to fault and advice ids. onDetectFinish moves on until no devices remain, and
 * onPause restores the saved volume, mode and speakerphone state.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RawRes;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.recording.RecordHelper;
import com.hihonor.detectrepair.detectionengine.detections.interaction.speaker.FaultBean;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.ReceiverView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the fragment of Receiver manual detection
 */
public class ReceiverFragment extends CommonStyleBaseFragment {
    private static final String TAG = "ReceiverFragment";

    /**
     * Fallback used when the "receiver_test_content" parameter is empty, so the test still runs
     * with a single "receiver" item.
     */
    private static final String DEFAULT_DEVICE_INFO = "receiver";

    private static final String DETECT_ITEM_RECEIVER = "receiver";

    /**
     * Audio parameter queried in eraseFailureMode; only a reply exactly equal to
     * RESULT_CLEAR_SUCCESS lets the erase go ahead.
     */
    private static final String AUDIO_CAPABILITY = "audio_capability#dual_receiver_support";

    private static final String DETECT_ITEM_EP_RECEIVER = "ep_receiver";

    /**
     * Joins result code, device count and item name into mFaultMap keys, for example
     * "2#1#receiver".
     */
    private static final String DELIMITER = "#";

    private static final int LIST_SIZE = 10;

    /**
     * Result codes matched against mCurrentResult. Their numeric order matters, because
     * getQuickDetectionResult keeps the largest code seen.
     */
    private static final int NOISE = 3;

    private static final int NO_VOICE = 1;

    private static final int LOW_VOICE = 2;

    private static final int FORCE_FAIL = 4;

    private static final int NORMAL = 0;

    private static final String PARAM = "param";

    private static final String RECEIVER_CONFIG = "receiver";

    /**
     * Used in eraseFailureMode as the expected reply to the AUDIO_CAPABILITY query, not to check
     * an erase.
     */
    private static final String RESULT_CLEAR_SUCCESS = "true";

    /**
     * Parameter keys for reading and clearing the ep receiver failure mode flag.
     */
    private static final String GET_FAILURE_MODE = "getEpReceiverFailureMode";

    private static final String ERASE_FAILURE_MODE = "eraseEpReceiverFailureMode";

    private static final String RECEIVER_TEST_CONTENT = "receiver_test_content";

    /**
     * Stream whose volume is saved in initData, raised to maximum in startPlay and put back in
     * onPause.
     */
    private static final int AUDIO_STREAM = 3;

    private static final String PARAM_EP_RECEIVER = "ep_receiver";

    /**
     * Config key; in quick intelligent detection, a value containing "1" removes ep_receiver from
     * the item list.
     */
    private static final String NOT_DETECT_MODE = "not_detect_mode";

    private static final String SPLIT_COMMA = ",";

    /**
     * Device counts that form the middle part of fault-map keys. setFaultIdAndAdvice uses
     * mDetectItemList.size(), so only lists of one or two items can find an entry.
     */
    private static final int TWO_RECEIVER = 2;

    private static final int ONE_RECEIVER = 1;

    private ReceiverView mReceiverView;

    /**
     * Saved in initData before any change and written back in onPause.
     */
    private int mPreMediaVolume;

    private MediaPlayer mPlayer;

    private int mPreMode;

    /**
     * Speakerphone state saved before the first item forces it off; onPause restores it.
     */
    private boolean isSpeakOn;

    private AudioManager mAudioManager;

    private ArrayList<String> mDetectItemList;

    /**
     * Index of the item now playing; used to name the recording file.
     */
    private int mReceiverDetectionIndex = 0;

    /**
     * Keyed "result#deviceCount#item" and filled once in initFaultAndAdviceMap.
     */
    private HashMap<String, FaultBean> mFaultMap = new HashMap<>(LIST_SIZE);

    /**
     * In quick intelligent detection, result codes are gathered here instead of being written as
     * fault ids. The largest one decides the final verdict.
     */
    private List<Integer> mQuickDetectResultList = new ArrayList<>();

    /**
     * Cleared by isPhonyInUsing when the audio mode is not normal, so that onPause leaves mode and
     * speakerphone alone.
     */
    private boolean mIsNeedResetParam = true;

    /**
     * Only a full focus loss ends the test through setState(-1); other focus changes are just
     * logged.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener =
            focusChange -> {
                Log.i(TAG, "lost audio focus" + focusChange);
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    setState(-1);
                }
            };

    /**
     * Carries the delayed start posted by startDetect; stopDetect clears it so a pending start
     * cannot fire after stopping.
     */
    private Handler mReceiverTestHandler = new Handler();

    @Override
    protected DetectView getDetectView() {
        // Keeps the view in mReceiverView so setTitleContext can update its title.
        mReceiverView = new ReceiverView(mContext);
        return mReceiverView;
    }

    @Override
    protected void initData() {
        setModule(DETECT_ITEM_RECEIVER);
        // Quick intelligent detection reports under a different module name and does not show its
        // own result.
        if (DetectHelper.isQuickIntelligentDetection()) {
            setModule("telephone_receiver");
            setIsShowResult(false);
        }

        // The instanceof check leaves mAudioManager null if the service is not an AudioManager.
        // Later steps check for null, and getDetectItemList turns this case into a no-voice
        // failure.
        Object tAudioService = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (tAudioService instanceof AudioManager) {
            mAudioManager = (AudioManager) tAudioService;
        }
        if (!NullUtil.isNull(mAudioManager)) {
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // Volume and mode are read before any test change, so onPause can restore the state
            // the user had.
            mPreMediaVolume = mAudioManager.getStreamVolume(AUDIO_STREAM);
            mPreMode = mAudioManager.getMode();
            Log.i(TAG, "initial data,vol:" + mPreMediaVolume + ",mode:" + mPreMode);
        }

        // Runs before the fault table is built and before the base class initialises.
        eraseFailureMode();
        initFaultAndAdviceMap();
        super.initData();
    }

    /**
     * Acts only on a final test with an ep receiver configured and dual-receiver support reported.
     * It logs the flag before and after the erase so the effect shows in the log.
     */
    private void eraseFailureMode() {
        if (isNeedEraseFailureMode()) {
            String hasDualReceiver = mAudioManager.getParameters(AUDIO_CAPABILITY);
            Log.i(TAG, "eraseFailureMode: hasDualReceiver = " + hasDualReceiver);
            if (RESULT_CLEAR_SUCCESS.equals(hasDualReceiver)) {
                String epReceiverFailureFlag = mAudioManager.getParameters(GET_FAILURE_MODE);
                Log.i(TAG, "eraseFailureMode: ep receiver failure mode flag before erase = "
                        + epReceiverFailureFlag);
                mAudioManager.setParameters(ERASE_FAILURE_MODE);
                epReceiverFailureFlag = mAudioManager.getParameters(GET_FAILURE_MODE);
                Log.i(TAG, "eraseFailureMode: ep receiver failure mode flag after erase = "
                        + epReceiverFailureFlag);
            }
        } else {
            Log.i(TAG, "no need to erase failure mode");
        }
    }

    private boolean isNeedEraseFailureMode() {
        return DetectHelper.isFinalTest() && hasEpReviver();
    }

    /**
     * Keys come from string concatenation of the int codes. For example, LOW_VOICE with two
     * devices on ep_receiver gives "2#2#ep_receiver". One-device keys exist only for "receiver",
     * and NORMAL entries carry no advice id.
     */
    private void initFaultAndAdviceMap() {
        mFaultMap.put(NORMAL + DELIMITER + ONE_RECEIVER + DELIMITER + DETECT_ITEM_RECEIVER,
                new FaultBean("816002007", null));
        mFaultMap.put(NORMAL + DELIMITER + TWO_RECEIVER + DELIMITER + DETECT_ITEM_RECEIVER,
                new FaultBean("816002014", null));
        mFaultMap.put(NORMAL + DELIMITER + TWO_RECEIVER + DELIMITER + DETECT_ITEM_EP_RECEIVER,
                new FaultBean("816002019", null));

        mFaultMap.put(NOISE + DELIMITER + ONE_RECEIVER + DELIMITER + DETECT_ITEM_RECEIVER,
                new FaultBean("816002001", "516002001"));
        mFaultMap.put(NOISE + DELIMITER + TWO_RECEIVER + DELIMITER + DETECT_ITEM_RECEIVER,
                new FaultBean("816002015", "516002015"));
        mFaultMap.put(NOISE + DELIMITER + TWO_RECEIVER + DELIMITER + DETECT_ITEM_EP_RECEIVER,
                new FaultBean("816002020", "516002020"));

        mFaultMap.put(LOW_VOICE + DELIMITER + ONE_RECEIVER + DELIMITER + DETECT_ITEM_RECEIVER,
                new FaultBean("816002002", "516002002"));
        mFaultMap.put(LOW_VOICE + DELIMITER + TWO_RECEIVER + DELIMITER + DETECT_ITEM_RECEIVER,
                new FaultBean("816002016", "516002016"));
        mFaultMap.put(LOW_VOICE + DELIMITER + TWO_RECEIVER + DELIMITER + DETECT_ITEM_EP_RECEIVER,
                new FaultBean("816002021", "516002021"));

        mFaultMap.put(NO_VOICE + DELIMITER + ONE_RECEIVER + DELIMITER + DETECT_ITEM_RECEIVER,
                new FaultBean("816002003", "516002003"));
        mFaultMap.put(NO_VOICE + DELIMITER + TWO_RECEIVER + DELIMITER + DETECT_ITEM_RECEIVER,
                new FaultBean("816002017", "516002017"));
        mFaultMap.put(NO_VOICE + DELIMITER + TWO_RECEIVER + DELIMITER + DETECT_ITEM_EP_RECEIVER,
                new FaultBean("816002022", "516002022"));

        mFaultMap.put(FORCE_FAIL + DELIMITER + ONE_RECEIVER + DELIMITER + DETECT_ITEM_RECEIVER,
                new FaultBean("816002009", "516002009"));
        mFaultMap.put(FORCE_FAIL + DELIMITER + TWO_RECEIVER + DELIMITER + DETECT_ITEM_RECEIVER,
                new FaultBean("816002018", "516002018"));
        mFaultMap.put(FORCE_FAIL + DELIMITER + TWO_RECEIVER + DELIMITER + DETECT_ITEM_EP_RECEIVER,
                new FaultBean("816002023", "516002023"));
    }

    /**
     * Returns the number of items to test, or 0 from any early exit. The checks run in order: a
     * missing audio manager records a no-voice failure, no receiver or a non-normal audio mode
     * leaves through errorExit, and side detection with the switch not set gives state 3.
     */
    @Override
    protected int getDetectItemList() {
        mDetectItemList = new ArrayList<>(LIST_SIZE);

        if (mAudioManager == null) {
            setNoVoiceFault();
            setState(3);
            return 0;
        }
        if (!AudioUtils.isReceiverExists()) {
            Log.i(TAG, "no receiver");
            errorExit();
            return 0;
        }
        if (isPhonyInUsing()) {
            Toast.makeText(mContext, R.string.dt_mmi_unable_record_toast, Toast.LENGTH_SHORT).show();
            errorExit();
            return 0;
        }
        if (isSideDetect() && !ParametersUtils.isItemValueOk("MMIReceiverTestSwitch")) {
            Log.i(TAG, "detected in auto audio test");
            setState(3);
            return 0;
        }
        String[] audioDevicesInfo = getAudioDevicesInfo();
        if (NullUtil.isNull(audioDevicesInfo)) {
            return 0;
        }
        // A value such as "receiver,ep_receiver" gives two items. Entries are not trimmed one by
        // one, so "receiver, ep_receiver" yields " ep_receiver", which matches neither name and
        // plays nothing.
        mDetectItemList = praseAudioDevicesInfo(audioDevicesInfo);
        if (isNeedRemoveDetectItem()) {
            // remove(Object) drops only the first matching entry.
            mDetectItemList.remove(DETECT_ITEM_EP_RECEIVER);
        }
        return mDetectItemList.size();
    }

    private boolean hasEpReviver() {
        // Plain substring test on the "param" config value; an absent key gives "" and therefore
        // false.
        return getCaliConfigParam(mContext, PARAM).contains(PARAM_EP_RECEIVER);
    }

    private boolean isNeedRemoveDetectItem() {
        String notDetectMode = getCaliConfigParam(mContext, NOT_DETECT_MODE);
        return DetectHelper.isQuickIntelligentDetection() && notDetectMode.contains(String.valueOf(NO_VOICE));
    }

    /**
     * Returns "" when the key is absent or cannot be read as a string, so callers can call
     * contains without a null check.
     */
    private static String getCaliConfigParam(Context context, String key) {
        JSONObject jsonObject = Utils.getModuleProductDetectConfig(RECEIVER_CONFIG, context);
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getString(key);
            }
        } catch (JSONException ex) {
            Log.e(TAG, "config json without key:" + key);
        }
        return "";
    }

    private String[] getAudioDevicesInfo() {
        if (mAudioManager == null) {
            Log.e(TAG, "mAudioManager is null");
            return new String[0];
        }
        String audioDeviceInfos = mAudioManager.getParameters(RECEIVER_TEST_CONTENT);
        Log.i(TAG, "getAudioDevicesInfo: receiver_test_content = " + audioDeviceInfos);
        if (TextUtils.isEmpty(audioDeviceInfos)) {
            audioDeviceInfos = DEFAULT_DEVICE_INFO;
        }
        if (TextUtils.isEmpty(audioDeviceInfos)) {
            return new String[0];
        }
        // trim removes only outer whitespace before the comma split.
        return audioDeviceInfos.trim().split(SPLIT_COMMA);
    }

    private ArrayList<String> praseAudioDevicesInfo(String[] audioDeviceInfos) {
        ArrayList<String> audioDeviceList = new ArrayList<>();
        if (NullUtil.isNull(audioDeviceInfos)) {
            return audioDeviceList;
        }
        // Copied into an ArrayList because Arrays.asList is fixed-size and getDetectItemList may
        // remove an item afterwards.
        audioDeviceList.addAll(Arrays.asList(audioDeviceInfos));
        return audioDeviceList;
    }

    @Override
    protected void onDetectDoing() {
        super.onDetectDoing();
        setTitleContext();
    }

    /**
     * Numbers the title only when there is more than one item. The index comes from the remaining
     * count: with two items and mRemainderCount 1, the index is 1 and the title shows "2".
     */
    private void setTitleContext() {
        if (isMultiReceiver()) {
            int index = mDetectItemList.size() - mRemainderCount;
            if (index >= mDetectItemList.size() || index < 0) {
                Log.e(TAG, "detect index is out of bounds.");
                return;
            }
            mReceiverView.setTitleContent(mContext.getString(R.string.dt_mmi_manual_multi_speaker_title,
                String.valueOf(index + 1)));
        } else {
            mReceiverView.setTitleContent(mContext.getString(R.string.dt_mmi_manual_speaker_title));
        }
    }

    private boolean isMultiReceiver() {
        return mDetectItemList.size() > 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back while the audio mode is not normal ends the test. It also clears
        // mIsNeedResetParam as a side effect of isPhonyInUsing.
        if (isPhonyInUsing()) {
            setState(-1);
        }
    }

    @Override
    protected void startDetect() {
        // Any recording from the previous item is stopped before the 200 ms delayed start, and
        // stopDetect can cancel that start.
        stopRecording();

        mReceiverTestHandler.postDelayed(() -> {
            startDetectInner();
        }, 200);
    }

    private void startDetectInner() {
        stopPlay();
        if (NullUtil.isNull(mDetectItemList)) {
            return;
        }

        // Same index formula as setTitleContext: two items with mRemainderCount 2 give index 0.
        int index = mDetectItemList.size() - mRemainderCount;
        if (index >= mDetectItemList.size() || index < 0) {
            Log.e(TAG, "detect index is out of bounds");
            return;
        }
        mReceiverDetectionIndex = index;
        String currentDetectItem = mDetectItemList.get(index);

        if (mAudioManager != null && index == 0) {
            // The speakerphone state is saved on the first item, before it is forced off, so that
            // onPause can restore it.
            isSpeakOn = mAudioManager.isSpeakerphoneOn();
        }
        // Only the two known device names route output through the mmi_test parameters and play
        // audio; any other item is just logged.
        if (currentDetectItem.equals(DETECT_ITEM_RECEIVER) || currentDetectItem.equals(DETECT_ITEM_EP_RECEIVER)) {
            if (mAudioManager != null) {
                mAudioManager.setSpeakerphoneOn(false);
                String parameters = "mmi_test=" + "on" + ";output_device=" + currentDetectItem;
                Log.i(TAG, "AudioManager set parameters: " + parameters);
                mAudioManager.setParameters(parameters);
            }
            Log.i(TAG, "play receiver: " + currentDetectItem);
            startPlay(getAudioFile());
        } else {
            Log.i(TAG, "currentDetectItem : " + currentDetectItem);
        }
    }

    /**
     * Requests focus and turns the speakerphone off before checking that mRemainderCount lies in
     * 1..size; outside that range it returns without playing. The clip loops until stopPlay, and a
     * recording named by mReceiverDetectionIndex starts only after playback has begun.
     */
    private void startPlay(@RawRes int id) {
        if (mAudioManager == null) {
            return;
        }
        Log.i(TAG, "Enter into startPlay");
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mAudioManager.setSpeakerphoneOn(false);
        int audioMaxVolume = mAudioManager.getStreamMaxVolume(AUDIO_STREAM);

        if (NullUtil.isNull(mDetectItemList) || (mRemainderCount <= 0)
            || (mRemainderCount > mDetectItemList.size())) {
            return;
        }
        setAudioVolume(audioMaxVolume);
        Log.i(TAG, "Mode:" + mAudioManager.getMode() + " Vol:" + mAudioManager.getStreamVolume(AUDIO_STREAM));

        AssetFileDescriptor inputStream = null;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The descriptor is closed in the finally block; the player no longer needs it once
            // setDataSource has returned.
            inputStream = getResources().openRawResourceFd(id);
            mPlayer.setDataSource(
                    inputStream.getFileDescriptor(), inputStream.getStartOffset(), inputStream.getLength());
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
            if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
                RecordHelper.getInstance().start(RecordHelper.getReceiverRecordFileName(mReceiverDetectionIndex));
            }
        } catch (IllegalArgumentException e) {
            // A failed set-up releases the player and clears the field, so stopPlay treats it as
            // never started.
            mPlayer.release();
            mPlayer = null;
        } catch (IOException e) {
            mPlayer.release();
            mPlayer = null;
            Log.e(TAG, "inputStream error");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, "inputStream close fail");
            }
        }
    }

    /**
     * Does nothing when no player exists. startDetectInner calls it before each start, so only one
     * player is live at a time.
     */
    private void stopPlay() {
        Log.i(TAG, "ReceiverActivity stopPlay");
        if (mPlayer == null) {
            return;
        }
        mPlayer.setLooping(false);
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }

    /**
     * Side detection ignores the saved language. Otherwise an empty "langCode" falls back to the
     * locale. Only "zh" selects the Chinese clip; for example, "fr" or an empty value gets the
     * English clip.
     */
    private int getAudioFile() {
        String lang;
        if (!isSideDetect()) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("languageConfig",
                    Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                lang = sharedPreferences.getString("langCode", "");
                if (TextUtils.isEmpty(lang)) {
                    lang = Locale.getDefault().getLanguage();
                }
            } else {
                lang = Locale.getDefault().getLanguage();
            }
        } else {
            lang = Locale.getDefault().getLanguage();
        }
        if (TextUtils.isEmpty(lang)) {
            return R.raw.receiver_test_en;
        } else if ("zh".equals(lang)) {
            return R.raw.receiver_test_zh;
        } else {
            return R.raw.receiver_test_en;
        }
    }

    private void setAudioVolume(int audioMaxVolume) {
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AUDIO_STREAM, audioMaxVolume, 8);
        }
    }

    private void setAudioMode (int mode) {
        if (mAudioManager != null) {
            mAudioManager.setMode(mode);
        }
    }

    /**
     * Writes the given state through the audio manager; the parameter shadows the isSpeakOn field,
     * which onPause passes in.
     */
    private void setSpeakerphoneOn (boolean isSpeakOn) {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(isSpeakOn);
        }
    }

    /**
     * Switches the mmi_test routing off and releases the focus taken in initData and startPlay.
     */
    private void resetAudioParameter() {
        if (mAudioManager != null) {
            mAudioManager.setParameters("mmi_test=off");
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        } else {
            Log.w(TAG, "setAudioParameter fail");
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        if (mDetectItemList == null || mDetectItemList.isEmpty()) {
            onDetectFinish();
            return;
        }
        int index = mDetectItemList.size() - mRemainderCount;
        if (index >= mDetectItemList.size() || index < 0) {
            Log.e(TAG, "detect index is out of bounds");
            return;
        }
        String currentDetectItem = mDetectItemList.get(index);
        if (currentDetectItem.equals(DETECT_ITEM_RECEIVER) || currentDetectItem.equals(DETECT_ITEM_EP_RECEIVER)) {
            saveCasedResult(DETECT_ITEM_RECEIVER, currentDetectItem);
        }
        onDetectFinish();
    }

    /**
     * NORMAL is recorded only when the saver does not report -3 for the module's fail count. A
     * result of -1 marks the item failed without adding fault ids, and unknown codes change
     * nothing.
     */
    private void saveCasedResult(String module, String item) {
        switch (mCurrentResult) {
            case NORMAL:
                if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getTimesOfFailItem(
                        module) != -3) {
                    DetectResultSaverFactory
                            .getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 0);
                    setFaultIdAndAdvice(module, item, mCurrentResult, 0);
                }
                break;
            case NO_VOICE:
                setFaultIdAndAdvice(module, item, mCurrentResult, 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 1);
                mFaultCode = "816002002";
                ModuleInfo.save(new ModuleInfo(null, module, "HW_FAIL"));
                break;
            case LOW_VOICE:
                setFaultIdAndAdvice(module, item, mCurrentResult, 1);
                mFaultCode = "816002002";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 1);
                ModuleInfo.save(new ModuleInfo(null, module, "HW_LOW_VOICE"));
                break;
            case NOISE:
                setFaultIdAndAdvice(module, item, mCurrentResult, 1);
                mFaultCode = "816002002";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 1);
                ModuleInfo.save(new ModuleInfo(null, module, "HW_NOISE"));
                break;
            case FORCE_FAIL:
                setFaultIdAndAdvice(module, item, mCurrentResult, 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 1);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 1);
                break;
            default:
                Log.i(TAG, "currentResult : nothing be cased !");
                break;
        }
    }

    /**
     * In quick intelligent detection, only the code is stored and no fault ids are written.
     * Otherwise, NOISE on a single receiver looks up "3#1#receiver". The advice id is added only
     * when it is non-empty, so NORMAL records a fault id alone.
     */
    private void setFaultIdAndAdvice(String module, String item, int faultCode, int result) {
        if (NullUtil.isNull(mFaultMap)) {
            return;
        }

        if (DetectHelper.isQuickIntelligentDetection()) {
            mQuickDetectResultList.add(faultCode);
            return;
        }

        // The device count is the full list size, so a list of three items matches no key and only
        // logs an error.
        String key = faultCode + DELIMITER + mDetectItemList.size() + DELIMITER + item;
        FaultBean faultException = mFaultMap.get(key);
        if (NullUtil.isNull(faultException)) {
            Log.e(TAG, "setFaultIdAndAdvice: unknown fault map key");
            return;
        }

        DetectResultSaver detectSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        detectSaver.addFaultId(module, faultException.getFaultId(), result);
        if (faultException.getAdviceId() != null && !faultException.getAdviceId().isEmpty()) {
            detectSaver.addFaultAdvice(module, faultException.getFaultId(), faultException.getAdviceId(), result);
        }
    }

    /**
     * Nothing is set up here; results are written per item in saveCasedResult.
     */
    @Override
    protected void initDdtResultSaver() {}

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
        setAudioVolume(mPreMediaVolume);
        if (mIsNeedResetParam) {
            Log.i(TAG, "onPause: reset mPreMode = " + mPreMode + ", SpeakerphoneOn = " + isSpeakOn);
            setAudioMode(mPreMode);
            setSpeakerphoneOn(isSpeakOn);
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Log.e(TAG, "onPause: thread sleep error");
        }
        resetAudioParameter();
    }

    @Override
    protected void stopDetect() {
        mReceiverTestHandler.removeCallbacksAndMessages(null);
        stopPlay();
        stopRecording();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecording();
    }

    /**
     * Acts only when RecordHelper reports that recording applies to mDetectFlag, matching the
     * check that started it.
     */
    private void stopRecording() {
        if (RecordHelper.getInstance().isNeedToRecord(mDetectFlag)) {
            RecordHelper.getInstance().stopRecord();
        }
    }

    /**
     * Treats any audio mode other than normal as a phone being in use. It clears mIsNeedResetParam
     * as a side effect, so later restores skip mode and speakerphone.
     */
    private boolean isPhonyInUsing() {
        boolean result = false;
        if (mAudioManager != null) {
            result = mAudioManager.getMode() != AudioManager.MODE_NORMAL;
            if (result) {
                mIsNeedResetParam = false;
            }
        }
        return result;
    }

    /**
     * Quick intelligent detection keeps the host activity open. Otherwise the activity is finished
     * unless it is already finishing or destroyed.
     */
    private void errorExit() {
        setState(-1);
        if (DetectHelper.isQuickIntelligentDetection()) {
            return;
        }
        Activity activity = getActivity();
        if ((activity == null) || (activity.isFinishing()) || (activity.isDestroyed())) {
            return;
        }
        activity.finish();
    }

    /**
     * Writes the no-voice fault directly for the "receiver" module, without going through
     * mFaultMap, and sets mCurrentResult to NO_VOICE.
     */
    private void setNoVoiceFault() {
        mCurrentResult = NO_VOICE;
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_ITEM_RECEIVER,
                "816002003", "516002003", 1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(DETECT_ITEM_RECEIVER, 1);
        mFaultCode = "816002003";
        ModuleInfo.save(new ModuleInfo(null, DETECT_ITEM_RECEIVER, "HW_FAIL"));
    }

    @Override
    protected void onDetectFinish() {
        if (mDetectFlag == 0) {
            // move on to the next receiver while items remain
            mRemainderCount--;
            if (mRemainderCount > 0) {
                setState(1);
                return;
            }
        }
        saveQuickIntelligentDetectionResult();
        super.onDetectFinish();
    }

    /**
     * Runs only for mDetectFlag 0. NO_VOICE, LOW_VOICE and NOISE all collapse into one no-voice
     * fault, while FORCE_FAIL reaches the default branch and is only logged.
     */
    private void saveQuickIntelligentDetectionResult() {
        if (mDetectFlag != 0) {
            return;
        }

        int quickDetectionResult = getQuickDetectionResult();
        switch (quickDetectionResult) {
            case NORMAL:
                Log.i(TAG, "quick detect result normal");
                break;
            case NO_VOICE:
            case LOW_VOICE:
            case NOISE:
                Log.i(TAG, "quick detect result abnormal");
                setNoVoiceFault();
                break;
            default:
                Log.w(TAG, "quick detect result: " + quickDetectionResult);
                break;
        }
    }

    /**
     * With no gathered results it falls back to mCurrentResult. Otherwise it returns the largest
     * code: for example, [0, 2, 3] gives 3, which is NOISE.
     */
    private int getQuickDetectionResult() {
        if (mQuickDetectResultList == null || mQuickDetectResultList.isEmpty()) {
            return mCurrentResult;
        }

        int quickDetectionResult = 0;
        for (Integer result : mQuickDetectResultList) {
            if (result > quickDetectionResult) {
                quickDetectionResult = result;
            }
        }
        return quickDetectionResult;
    }
}
